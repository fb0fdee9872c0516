/*
 * Fetches the category listing from "category_list.php" and shows it in four sections: horizontal
 * custom and celebrity lists, a vertical category list, and a tag group of languages. The four
 * lists belong to the fragment and are given to the adapters once in onCreateView; loadCategories
 * clears them, refills them from a successful response and notifies the adapters, so they must be
 * changed in place and never replaced. A progress container shows while loading, the content
 * container stays hidden until data arrives, and failures show an error view whose retry button
 * loads again. Tapping a language tag opens CategoryDataActivity with the matching item.
 */
package com.allerex.videostatusmedia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.CategoryDataActivity;
import com.allerex.videostatusmedia.adapter.CategoryAdapter;
import com.allerex.videostatusmedia.adapter.CelebrityAdapter;
import com.allerex.videostatusmedia.adapter.CustomCategoryAdapter;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.CategoriesResponse;
import com.allerex.videostatusmedia.model.CategoryItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class CategoryFragment extends Fragment {

    private Toast toast = null;

    private VideoApi apiService;
    private CategoriesResponse categoryResponse;
    private RecyclerView customRecycler, categoryRecycler, peopleRecycler;
    private TagGroup tagGroup;
    private CustomCategoryAdapter customAdapter;
    private CategoryAdapter categoryAdapter;
    private CelebrityAdapter peopleAdapter;
    private ArrayList<CategoryItem> customList = new ArrayList<>();
    private ArrayList<CategoryItem> categoryList = new ArrayList<>();
    private ArrayList<CategoryItem> tagList = new ArrayList<>();
    private ArrayList<CategoryItem> peopleList = new ArrayList<>();
    private LinearLayout categoryContainer, progressContainer;
    private View errorView;
    private TextView errorTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API service is created once per fragment instance, so it survives view recreation.
        apiService =
                ServiceLocator.getClient().create(VideoApi.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initViews(view);
        // The previous response is dropped; the next load's callback sets it again.
        categoryResponse = null;
        categoryContainer = (LinearLayout) view.findViewById(R.id.cat_container);
        progressContainer = (LinearLayout) view.findViewById(R.id.catProgressBarContainer);

        customRecycler = (RecyclerView) view.findViewById(R.id.cat_rv_custom_category);
        categoryRecycler = (RecyclerView) view.findViewById(R.id.cat_rv_category);
        tagGroup = (TagGroup) view.findViewById(R.id.cat_tg_language);
        peopleRecycler = (RecyclerView) view.findViewById(R.id.cat_rv_people);

        // Each adapter gets the same list object that loadCategories later fills, which is why
        // those lists are cleared and refilled rather than reassigned.
        customAdapter = new CustomCategoryAdapter(getActivity(), customList);
        categoryAdapter = new CategoryAdapter(getActivity(), categoryList);
        peopleAdapter = new CelebrityAdapter(getActivity(), peopleList);

        customRecycler.setAdapter(customAdapter);
        categoryRecycler.setAdapter(categoryAdapter);
        peopleRecycler.setAdapter(peopleAdapter);

        customRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        peopleRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Nested scrolling is turned off on all three lists, so scrolling is left to the enclosing
        // layout.
        customRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setNestedScrollingEnabled(false);
        peopleRecycler.setNestedScrollingEnabled(false);

        // The content stays hidden until the first successful response makes it visible.
        categoryContainer.setVisibility(View.GONE);

        loadCategories();

        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                // The tags were set in tagList order, so the clicked tag's position is its tagList
                // index.
                int index = Arrays.asList(tagGroup.getTags()).indexOf(tag);
                Intent intent = new Intent(getActivity(), CategoryDataActivity.class);
                intent.putExtra("cat_info", tagList.get(index));
                startActivity(intent);
            }
        });


        return view;
    }

    /**
     * Finds the shared error view and wires its retry button: show progress, hide the error, and
     * load again. The error view starts hidden.
     */
    private void initViews(View view) {
        errorView = view.findViewById(R.id.cat_error);
        Button button = ((Button) view.findViewById(R.id.net_retry));
        errorTitle = (TextView) view.findViewById(R.id.net_txt_error_title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                errorView.setVisibility(View.GONE);
                loadCategories();
            }
        });
        errorView.setVisibility(View.GONE);
    }

    private void showError(String error) {
        errorTitle.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    private void loadCategories() {
        // All four lists and the tag group are emptied before each request, so a retry replaces
        // the earlier data instead of adding to it.
        categoryList.clear();
        tagList.clear();
        peopleList.clear();
        customList.clear();
        // Calling setTags with no arguments leaves the tag group empty.
        tagGroup.setTags();
        apiService.postPath("category_list.php").enqueue(new Callback<CategoriesResponse>() {
            @Override
            public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                // The body is read before the status check; a non-2xx reply returns at once with
                // the error shown.
                categoryResponse = response.body();
                if (!response.isSuccessful()) {
                    hideProgress();
                    showError("Please try after sometime");
                    return;
                }

                if (categoryResponse == null){
                    hideProgress();
                    showError("Please try after sometime");
                }else if (!categoryResponse.getSuccess().equalsIgnoreCase("true")){
                    hideProgress();
                    showError("Please try after sometime");
                }else {
                    // Logs the whole response body as JSON through Gson.
                    LogUtil.logDebug("Data : " + new Gson().toJson(response.body()));
                    categoryList.addAll(categoryResponse.getCategories());
                    tagList.addAll(categoryResponse.getLanguages());
                    peopleList.addAll(categoryResponse.getCelebrities());
                    customList.addAll(categoryResponse.getCustoms());

                    // Tags are set in tagList order so that click indexes line up with list
                    // entries.
                    List<String> tags = new ArrayList<>();
                    for (CategoryItem item : tagList) {
                        tags.add(item.getCategory());
                    }
                    tagGroup.setTags(tags);
                    hideProgress();
                    // The content is shown first, and then all three adapters are told to redraw
                    // from the refilled lists.
                    categoryContainer.setVisibility(View.VISIBLE);
                    customAdapter.notifyDataSetChanged();
                    categoryAdapter.notifyDataSetChanged();
                    peopleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                t.printStackTrace();
                hideProgress();
                // The lists were cleared when the load started, so notifying here makes the
                // sections show empty behind the error view.
                customAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
                peopleAdapter.notifyDataSetChanged();
                showError("Check internet or try after some time");
            }
        });
    }

    private void hideProgress(){
        // Hides only from VISIBLE; an INVISIBLE container is left as it is.
        if (progressContainer.getVisibility() == View.VISIBLE)
            progressContainer.setVisibility(View.GONE);
    }

    private void showProgress(){
        // Shows only from GONE, so a container that is INVISIBLE stays hidden.
        if (progressContainer.getVisibility() == View.GONE)
            progressContainer.setVisibility(View.VISIBLE);
    }
}
