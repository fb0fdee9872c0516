package com.allerex.videostatusmedia.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.i;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ak;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import c.l;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.adapter.FeedAdapter;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.VideoItem;
import com.allerex.videostatusmedia.model.VideoListResponse;
import com.google.android.gms.ads.g;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed of videos from vid_trend.php with type "VST". It pages on scroll and reloads from page 1 on
 * swipe-to-refresh.
 */
public class TrendingFragment extends i {

    private VideoApi apiService;
    private RecyclerView recyclerView;
    private RecyclerView.i layoutManager;
    private FeedAdapter adapter;
    private List<VideoItem> videos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton scrollUpButton;
    private View errorView;
    private TextView errorText;

    /**
     * A single placeholder instance, so the success callback can find and remove the same object
     * it added.
     */
    private final VideoItem loadingItem = new VideoItem(1);
    private boolean isLoading = false;
    /**
     * Paging triggers when totalItemCount <= lastVisibleItem + 6. With 30 rows, that happens once
     * lastVisibleItem reaches 24.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 6;

    /**
     * loadedCount counts server entries only. Paging ends when it reaches totalVideos.
     */
    private int loadedCount = 0;
    private boolean hasPendingRequest = false;
    private boolean hasMorePages = false;
    private int pageNumber = 1;
    private int totalVideos = 0;

    private g interstitialAd;
    int selectedPosition = 0;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        apiService = ServiceLocator.getClient().a(VideoApi.class);

        interstitialAd = new g(k());
        interstitialAd.a(a(R.string.ad_interstitial));
        interstitialAd.a(new com.google.android.gms.ads.c.a()
                .b("67E5ABAD9CA184D75006C06FEFF87D2A")
                .a());

        interstitialAd.a(new com.google.android.gms.ads.a() {
            @Override
            public void c() {
                // Load the next interstitial.
                interstitialAd.a(new com.google.android.gms.ads.c.a()
                        .b("67E5ABAD9CA184D75006C06FEFF87D2A")
                        .a());
                Intent intent = new Intent(TrendingFragment.this.k(), Video2Activity.class);
                // selectedPosition must still point at the clicked entry in videos when this
                // callback runs.
                intent.putExtra("video", (Serializable) videos.get(selectedPosition));
                TrendingFragment.this.a(intent);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_trending, container, false);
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
        adapter = new FeedAdapter(k(), videos);
        layoutManager = new LinearLayoutManager(k());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new ak());
        recyclerView.setOnTouchListener(new NoOpTouchListener());
        recyclerView.a(new PaginationScrollListener());

        initErrorViews(v);

        adapter.setClickListener(new FeedAdapter.FeedClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every n-th click shows an interstitial instead of opening the video directly.
                int list_click = AppPreferences.getInstance().getInt("list_click", 1);
                // Same "list_click" key as HomeFragment, so clicks in either feed advance one
                // shared counter. With a count of 2, the first click stores 2 and opens the video,
                // and the second stores 1 and lands here.
                if (list_click == AppPreferences.getInstance().getInterstitialAdCount()) {
                    AppPreferences.getInstance().putValue("list_click", 1);
                    // Kept for the interstitialAd listener, which opens this entry later.
                    selectedPosition = position;

                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    }
                } else {
                    AppPreferences.getInstance().putValue("list_click", list_click + 1);
                    Intent intent = new Intent(k(), Video2Activity.class);
                    intent.putExtra("video", (Serializable) videos.get(position));
                    a(intent);
                }
            }
        });

        swipeRefreshLayout.setRefreshing(true);
        loadVideos();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.b() {
            @Override
            public void a() {
                // Holding isLoading true blocks the scroll listener from paging until the reload
                // succeeds.
                isLoading = true;
                scrollUpButton.setVisibility(View.GONE);
                videos.clear();
                resetAdapter();
                pageNumber = 1;
                loadVideos();
            }
        });
        return v;
    }

    private void initErrorViews(View v) {
        errorView = v.findViewById(R.id.home_error);
        Button netRef = (Button) v.findViewById(R.id.net_retry);
        errorText = (TextView) v.findViewById(R.id.net_txt_error_title);
        netRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                errorView.setVisibility(View.GONE);
                // Sends the current pageNumber again, so a failed page is retried, not skipped.
                loadVideos();
            }
        });
        errorView.setVisibility(View.GONE);
    }

    private void showError(String message) {
        errorText.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void loadVideos() {

        // An empty list always restarts at page 1, whatever pageNumber held.
        if (videos.size() == 0) {
            pageNumber = 1;
        }

        apiService.postPathWithTypePage("vid_trend.php", "VST",
                pageNumber)
                .a(new c.d<VideoListResponse>() {

                    @Override
                    public void a(c.b<com.allerex.videostatusmedia.model.VideoListResponse> call,
                                  l<com.allerex.videostatusmedia.model.VideoListResponse> response) {
                        com.allerex.videostatusmedia.model.VideoListResponse data = response.c();

                        if (!response.b()) {
                            hideRefreshing();
                            showError("Please try after sometime");
                            return;
                        }
                        // Success arrives as a string and is compared ignoring case.
                        if (!data.getSuccess().equalsIgnoreCase("true")) {
                            hideRefreshing();
                            showError("Please check connectivity");
                            return;
                        }
                        totalVideos = data.getTotal();
                        // Added before insertAds, so it counts only entries in the response.
                        loadedCount += data.getData().size();
                        // Remove loading item.
                        if (videos.contains(loadingItem)) {
                            videos.remove(loadingItem);
                            // The placeholder was last, so the size after removal is its former
                            // index. For example, 21 entries become 20 and 20 is passed.
                            adapter.d(videos.size());
                        }
                        // Must follow the placeholder removal so new entries are not placed after
                        // it.
                        Utility.insertAds(data.getData(), videos);
                        hideRefreshing();
                        scrollUpButton.setVisibility(View.GONE);
                        isLoading = false;
                        resetAdapter();
                    }

                    @Override
                    public void a(c.b<VideoListResponse> call, Throwable t) {
                        t.printStackTrace();
                        hideRefreshing();
                        resetAdapter();
                        showError("Check internet or try after some time");
                    }
                });
    }

    private void hideRefreshing() {
        if (swipeRefreshLayout.b())
            swipeRefreshLayout.setRefreshing(false);
    }

    private void resetAdapter() {
        if (recyclerView != null && adapter != null) {
            recyclerView.getRecycledViewPool().a();
            adapter.c();
        }
    }

    private void scrollToTop() {
        if (recyclerView != null)
            recyclerView.c(0);
    }

    class PaginationScrollListener extends RecyclerView.n {

        @Override
        public void a(RecyclerView view, int dx, int dy) {
            super.a(view, dx, dy);
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).n();
            // Evaluated on every scroll. Rows 0 to 2 take the first branch, and row 3 onward takes
            // the second.
            if (firstVisibleItem < 3) {
                scrollUpButton.b();
            } else {
                scrollUpButton.a();
            }
            // With no network, scrolling neither adds the placeholder nor advances the page.
            if (Utility.isNetworkAvailable(k())) {

                totalItemCount = layoutManager.G();
                lastVisibleItem = ((LinearLayoutManager) layoutManager).o();
                // The isLoading guard stops repeated scroll events from requesting the same page
                // twice.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Both are 0 until the first response, so nothing extra is requested before a
                    // total is known.
                    if (loadedCount >= totalVideos) {
                        isLoading = false;
                        return;
                    }
                    isLoading = true;
                    videos.add(loadingItem);
                    // Posted so it runs after the scroll callback. videos.size() - 1 is read at
                    // that time.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.c(videos.size() - 1);
                        }
                    });
                    pageNumber = pageNumber + 1;
                    loadVideos();
                }
            }

        }
    }

    /**
     * Returns false so touches are not consumed and normal RecyclerView handling still applies.
     */
    class NoOpTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

}
