/*
 * Shows one category's videos in a list that grows a page at a time. onCreate reads the
 * CategoryItem from the intent, builds the views and requests page 1. The scroll listener asks for
 * the next page when the user nears the end, adding the shared placeholder row first. Each
 * successful answer drops the placeholder, appends the new videos with ad rows through
 * Utility.insertAds, and clears isLoading so the listener can fire again. pageNumber, loadedCount
 * and totalVideos are shared between the listener and the callback. The retry button repeats
 * loadVideos with whichever page was last requested.
 */
package com.allerex.videostatusmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.adapter.FeedAdapter;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.CategoryItem;
import com.allerex.videostatusmedia.model.VideoItem;
import com.allerex.videostatusmedia.model.VideoListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Videos of the category passed under "cat_info", newest first, paged on scroll like the feeds.
 */
public class CategoryDataActivity extends BaseActivity {

    private VideoApi apiService;
    private CategoryItem category;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FeedAdapter adapter;
    /**
     * The adapter reads this list directly, so every change here must be followed by a notify call
     * on adapter.
     */
    private final List<VideoItem> videos = new ArrayList<>();
    private View errorView, progressView;
    private TextView errorText;

    // The same placeholder object is added while a page loads and removed when it arrives.
    private final VideoItem loadingItem = new VideoItem(1);
    /**
     * Starts true so scrolling can't request page 2 before page 1 has arrived; only a successful
     * answer sets it false.
     */
    private boolean isLoading = true;
    /**
     * loadedCount counts server videos only, never ad or placeholder rows, and is compared with
     * totalVideos from the last answer to stop paging; visibleThreshold is how many rows before
     * the end the next page is requested.
     */
    private int loadedCount = 0, totalVideos = 0, pageNumber = 1, visibleThreshold = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_data);
        // The extra must be present, since category is dereferenced here for the title and again
        // in every request.
        category = (CategoryItem) getIntent().getSerializableExtra("cat_info");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(category.getCategory());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        apiService = ServiceLocator.getClient().create(VideoApi.class);

        progressView = findViewById(R.id.category_data_progress);
        errorView = findViewById(R.id.category_data_error);
        errorText = (TextView) errorView.findViewById(R.id.net_txt_error_title);
        errorView.findViewById(R.id.net_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the same page again.
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                loadVideos();
            }
        });
        errorView.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.category_data_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        adapter = new FeedAdapter(this, videos);
        adapter.setClickListener(new FeedAdapter.FeedClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CategoryDataActivity.this, Video2Activity.class);
                intent.putExtra("video", videos.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // With 20 rows and visibleThreshold 6, nothing happens while the last visible
                // position is 13 (20 > 19); at 14 (20 > 20 is false) the next page is requested.
                // The check also stops paging once loadedCount reaches totalVideos.
                if (isLoading || loadedCount >= totalVideos
                        || layoutManager.getItemCount() > layoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    return;
                }
                isLoading = true;
                videos.add(loadingItem);
                // Posted, since the adapter may not be changed inside a scroll callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemInserted(videos.size() - 1);
                    }
                });
                // The page number is advanced before the request, so a retry after a failure asks
                // for this new page again.
                pageNumber = pageNumber + 1;
                loadVideos();
            }
        });

        loadVideos();
    }

    private void loadVideos() {
        apiService.postCategoryVideos("category_videos.php", category.getId(), "latest", pageNumber)
                .enqueue(new Callback<VideoListResponse>() {
                    @Override
                    public void onResponse(Call<VideoListResponse> call, Response<VideoListResponse> response) {
                        progressView.setVisibility(View.GONE);
                        VideoListResponse data = response.body();
                        // A non-2xx status, an empty body or a success value other than "true" (in
                        // any case) all show the same message.
                        if (!response.isSuccessful() || data == null || !data.getSuccess().equalsIgnoreCase("true")) {
                            showError("Please try after sometime");
                            return;
                        }
                        totalVideos = data.getTotal();
                        // Counted before ads are mixed in, so it stays comparable with the
                        // server's total.
                        loadedCount += data.getData().size();
                        // Drops the placeholder the scroll listener added, before the new rows are
                        // appended at the end.
                        videos.remove(loadingItem);
                        Utility.insertAds(data.getData(), videos);
                        isLoading = false;
                        // A full refresh, because removing the placeholder and appending rows
                        // changes positions throughout the tail of the list.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        t.printStackTrace();
                        progressView.setVisibility(View.GONE);
                        showError("Check internet or try after some time");
                    }
                });
    }

    private void showError(String message) {
        errorText.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
