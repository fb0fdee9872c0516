/*
 * Shows a paged feed of trending videos, fetched from the "vid_trend.php" endpoint through
 * VideoApi with type "VST", in a RecyclerView. Loading starts in onCreateView. The scroll listener
 * fetches further pages near the end of the list, and pull-to-refresh empties the list and
 * restarts at page 1. Every request ends in loadVideos's callback, which merges the page into
 * videos through Utility.insertAds and redraws, or shows the error view. A tap opens
 * Video2Activity, and each n-th tap, counted in AppPreferences, shows a loaded interstitial first;
 * its close listener then opens the video.
 */
package com.allerex.videostatusmedia.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.adapter.FeedAdapter;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.VideoItem;
import com.allerex.videostatusmedia.model.VideoListResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class TrendingFragment extends Fragment {

    private VideoApi apiService;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FeedAdapter adapter;
    /**
     * The feed as displayed, with the loading placeholder at the end during a page fetch; adapter
     * click positions index into this list.
     */
    private List<VideoItem> videos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton scrollUpButton;
    private View errorView;
    private TextView errorText;

    /**
     * A single placeholder object, so the contains and remove checks in onResponse always refer to
     * the entry the scroll listener added.
     */
    private final VideoItem loadingItem = new VideoItem(1);
    /**
     * Blocks the scroll listener from starting a request while one begun by scrolling or
     * refreshing is still pending; only a successful response clears it.
     */
    private boolean isLoading = false;
    /**
     * Paging triggers when the item count is at most the last visible position plus 6: with 30
     * items, last visible 24 loads, and 23 does not.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 6;

    /**
     * Server items received since the last refresh, compared with totalVideos to decide whether
     * more pages exist.
     */
    private int loadedCount = 0;
    private boolean hasPendingRequest = false;
    private boolean hasMorePages = false;
    /**
     * Page number for the next request, raised by the scroll listener and reset to 1 on refresh or
     * an empty list.
     */
    private int pageNumber = 1;
    /**
     * Stays 0 until a successful response, so the check loadedCount >= totalVideos stops all
     * paging before the first page arrives.
     */
    private int totalVideos = 0;

    private InterstitialAd interstitialAd;
    /**
     * Saved in onItemClick before the ad is shown, because onAdClosed opens the video at this
     * position.
     */
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate, once per fragment instance, rather than with each created view.
        apiService = ServiceLocator.getClient().create(VideoApi.class);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        // The first interstitial is requested early so one may be ready when the counter next
        // reaches its limit.
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("676BA9C88DE1A3A21ED4B726D905B7FF")
                .build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice("676BA9C88DE1A3A21ED4B726D905B7FF")
                        .build());
                // Opens the video only after the ad closes, using the position that onItemClick
                // saved.
                Intent intent = new Intent(getActivity(), Video2Activity.class);
                intent.putExtra("video", videos.get(selectedPosition));
                startActivity(intent);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_trending, container, false);
        // A new empty list per created view, which makes loadVideos begin at page 1.
        videos = new ArrayList<>();
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.trending_swipe_ref_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        recyclerView = (RecyclerView) v.findViewById(R.id.trending_recyclerview);
        scrollUpButton = (FloatingActionButton) v.findViewById(R.id.fabScrollUp);
        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollToTop();
            }
        });
        adapter = new FeedAdapter(getActivity(), videos);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Returns false for every event, so touches still reach the RecyclerView's own scrolling
        // and clicks.
        recyclerView.setOnTouchListener(new NoOpTouchListener());
        recyclerView.addOnScrollListener(new PaginationScrollListener());

        initErrorViews(v);

        adapter.setClickListener(new FeedAdapter.FeedClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every n-th click shows an interstitial, when one is loaded, before the video.
                int list_click = AppPreferences.getInstance().getInt("list_click", 1);
                // With an ad count of 2, the first tap stores 2 and opens the video; the second
                // reads 2, resets to 1 and shows the ad. HomeFragment uses the same "list_click"
                // key, so the count runs across both screens.
                if (list_click == AppPreferences.getInstance().getInterstitialAdCount()) {
                    // Reset before the isLoaded check, so the count starts over whether or not an
                    // ad is ready.
                    AppPreferences.getInstance().putValue("list_click", 1);
                    selectedPosition = position;

                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        // No ad to show, offline or after a failed load: the video opens at once.
                        Intent intent = new Intent(getActivity(), Video2Activity.class);
                        intent.putExtra("video", videos.get(position));
                        startActivity(intent);
                    }
                } else {
                    AppPreferences.getInstance().putValue("list_click", list_click + 1);
                    Intent intent = new Intent(getActivity(), Video2Activity.class);
                    intent.putExtra("video", videos.get(position));
                    startActivity(intent);
                }
            }
        });

        // Spinner on before the first request; every callback path hides it again through
        // hideRefreshing.
        swipeRefreshLayout.setRefreshing(true);
        loadVideos();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Raised before clearing so a scroll during the refresh cannot add a placeholder
                // or request a page.
                isLoading = true;
                scrollUpButton.setVisibility(View.GONE);
                videos.clear();
                resetAdapter();
                pageNumber = 1;
                // Counted afresh, or paging would stop early after a refresh.
                loadedCount = 0;
                loadVideos();
            }
        });
        return v;
    }

    /**
     * Retry hides the error and calls loadVideos again; with an empty list the request falls back
     * to page 1.
     */
    private void initErrorViews(View v) {
        errorView = v.findViewById(R.id.home_error);
        Button netRef = (Button) v.findViewById(R.id.net_retry);
        errorText = (TextView) v.findViewById(R.id.net_txt_error_title);
        netRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                errorView.setVisibility(View.GONE);
                loadVideos();
            }
        });
        errorView.setVisibility(View.GONE);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Enqueued asynchronously; Retrofit on Android delivers the callback on the main thread, where
     * the list and views are changed.
     */
    private void loadVideos() {

        // Nothing is shown yet, so the request restarts from page 1 whatever the counter holds.
        if (videos.size() == 0) {
            pageNumber = 1;
        }

        apiService.postPathWithTypePage("vid_trend.php", "VST",
                pageNumber)
                .enqueue(new Callback<VideoListResponse>() {

                    @Override
                    public void onResponse(Call<VideoListResponse> call,
                                           Response<VideoListResponse> response) {
                        VideoListResponse data = response.body();

                        // Tested before data is used, because an unsuccessful response has no
                        // parsed body.
                        if (!response.isSuccessful()) {
                            hideRefreshing();
                            showError("Please try after sometime");
                            return;
                        }
                        if (!data.getSuccess().equalsIgnoreCase("true")) {
                            hideRefreshing();
                            showError("Please check connectivity");
                            return;
                        }
                        totalVideos = data.getTotal();
                        // Counted before insertAds, so only server items move loadedCount toward
                        // totalVideos.
                        loadedCount += data.getData().size();
                        // Remove loading item.
                        if (videos.contains(loadingItem)) {
                            videos.remove(loadingItem);
                            // The placeholder was the last entry, so its old index equals the new
                            // size: 11 entries put it at 10, and after removal the size is 10.
                            adapter.notifyItemRemoved(videos.size());
                        }
                        Utility.insertAds(data.getData(), videos);
                        hideRefreshing();
                        scrollUpButton.setVisibility(View.GONE);
                        isLoading = false;
                        // The whole list is redrawn after the new page is merged in.
                        resetAdapter();
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        t.printStackTrace();
                        hideRefreshing();
                        // The list is redrawn as it stands before the error view appears.
                        resetAdapter();
                        showError("Check internet or try after some time");
                    }
                });
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Empties the recycled view pool so that notifyDataSetChanged rebinds every row on a new view
     * holder; the null checks guard fields set in onCreateView.
     */
    private void resetAdapter() {
        if (recyclerView != null && adapter != null) {
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollToTop() {
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    class PaginationScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // Hidden near the top, while the first visible row is one of the first three, and
            // shown further down.
            if (firstVisibleItem < 3) {
                scrollUpButton.hide();
            } else {
                scrollUpButton.show();
            }
            // No placeholder and no request without a network; a later scroll tries again.
            if (Utility.isNetworkAvailable(getActivity())) {

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Once every reported item is in, for example 25 of 25, paging stops until a
                    // refresh zeroes loadedCount.
                    if (loadedCount >= totalVideos) {
                        isLoading = false;
                        return;
                    }
                    isLoading = true;
                    videos.add(loadingItem);
                    // Posted instead of notified directly, since RecyclerView rejects adapter
                    // changes made during a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(videos.size() - 1);
                        }
                    });
                    // videos now holds the placeholder, so loadVideos does not reset this raised
                    // page to 1.
                    pageNumber = pageNumber + 1;
                    loadVideos();
                }
            }

        }
    }

    class NoOpTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

}
