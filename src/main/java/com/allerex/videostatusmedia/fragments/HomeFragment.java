/*
 * Shows a paged feed of videos in a RecyclerView, fetched from the "vid_default.php" endpoint
 * through VideoApi with type "VSD". onCreateView builds the list and starts the first load.
 * PaginationScrollListener asks for the next page when the user nears the end, and
 * swipe-to-refresh clears the list and starts again from page 1. Every request goes through
 * loadVideos, which merges the items into videos with Utility.insertAds and redraws the list, or
 * shows the error view. Taps open Video2Activity, and every n-th tap, counted in AppPreferences,
 * first shows an interstitial whose close listener then opens the chosen video.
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
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.VideoItem;
import com.allerex.videostatusmedia.model.VideoListResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeFragment extends Fragment {

    private VideoApi apiService;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FeedAdapter adapter;
    /**
     * Holds the feed in display order, including the loading placeholder while a page is fetched;
     * click positions from the adapter index into this list.
     */
    private List<VideoItem> videos;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton scrollUpButton;
    private View errorView;
    private TextView errorText;

    /**
     * One fixed placeholder instance, appended at the end while a page loads; because it is always
     * this same object, contains and remove in onResponse find it.
     */
    private final VideoItem loadingItem = new VideoItem(1);
    /**
     * True from the start of a scroll or refresh request until a successful response; while it is
     * true, the scroll listener starts no further request.
     */
    private boolean isLoading = false;
    /**
     * A page is requested once the last visible position is within visibleThreshold of the item
     * count: with 20 items, last visible 14 gives 20 <= 20 and loads, while last visible 13 does
     * not.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 6;

    /**
     * Counts only the items the server returned since the last refresh; paging stops once it
     * reaches totalVideos.
     */
    private int loadedCount = 0;
    private boolean hasPendingRequest = false;
    private boolean hasMorePages = false;
    /**
     * Page sent with the next request; the scroll listener raises it, and it goes back to 1 on
     * refresh or whenever the list is empty.
     */
    private int pageNumber = 1;
    /**
     * Set from each successful response; it is 0 until then, so 0 >= 0 in the scroll listener
     * blocks paging until a first page has loaded.
     */
    private int totalVideos = 0;

    private InterstitialAd interstitialAd;
    /**
     * Position tapped when an interstitial was shown; onAdClosed reads it to open that video, so
     * it must be set before show().
     */
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs once per fragment instance, so the same client survives
        // a recreated view.
        apiService = ServiceLocator.getClient().create(VideoApi.class);

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        // The first ad starts loading here, so it may be ready by the time the n-th tap comes.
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
                // Runs only after the ad is dismissed, opening the video stored in
                // selectedPosition by onItemClick.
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
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // A fresh list each time the view is created, so a recreated view starts empty and
        // loadVideos asks for page 1.
        videos = new ArrayList<>();

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.home_swipe_ref_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        recyclerView = (RecyclerView) v.findViewById(R.id.home_recyclerview);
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

        // The listener returns false and consumes no event, so the RecyclerView scrolls and
        // handles taps as usual.
        recyclerView.setOnTouchListener(new NoOpTouchListener());
        recyclerView.addOnScrollListener(new PaginationScrollListener());

        initErrorViews(v);

        adapter.setClickListener(new FeedAdapter.FeedClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every n-th click shows an interstitial, when one is loaded, before the video.
                int list_click = AppPreferences.getInstance().getInt("list_click", 1);
                // Example with an ad count of 3: stored values 1 and 2 open the video and become 2
                // and 3; the third tap reads 3, resets to 1 and goes to the ad. TrendingFragment
                // uses the same key, so taps on both screens add to one count.
                if (list_click == AppPreferences.getInstance().getInterstitialAdCount()) {
                    // Reset before the interstitialAd.isLoaded() check, so the cycle restarts
                    // whichever way that check goes.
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

        // The spinner shows before the first load; hideRefreshing turns it off on success, error
        // and failure alike.
        swipeRefreshLayout.setRefreshing(true);

        loadVideos();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set first so that a scroll during the refresh adds no placeholder and requests
                // no page; onResponse clears it on success.
                isLoading = true;
                scrollUpButton.setVisibility(View.GONE);
                videos.clear();
                // Notified straight after clear so the RecyclerView drops the old rows before the
                // new page arrives.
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
     * The retry button hides the error and repeats loadVideos with the current pageNumber, which
     * falls back to 1 when the list is empty.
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
     * The request is enqueued and the callback runs later, on the main thread with Retrofit on
     * Android, so all list and view changes happen there.
     */
    private void loadVideos() {

        // An empty list has nothing to continue from, so the request starts over at page 1,
        // whatever the counter holds.
        if (videos.size() == 0) {
            pageNumber = 1;
        }

        apiService.postPathWithTypePage("vid_default.php", "VSD",
                pageNumber)
                .enqueue(new Callback<VideoListResponse>() {

                    @Override
                    public void onResponse(Call<VideoListResponse> call,
                                           Response<VideoListResponse> response) {
                        VideoListResponse data = response.body();

                        // Checked first because an unsuccessful response carries no parsed body,
                        // so data cannot be read.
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
                        // Counted from the server items before insertAds runs, so anything it
                        // merges into videos does not move loadedCount toward totalVideos.
                        loadedCount += data.getData().size();
                        // Remove loading item.
                        if (videos.contains(loadingItem)) {
                            videos.remove(loadingItem);
                            // The placeholder was last, so its old index equals the new size: with
                            // 21 entries it sat at 20, and after removal the size is 20.
                            adapter.notifyItemRemoved(videos.size());
                        }
                        Utility.insertAds(data.getData(), videos);
                        LogUtil.logInfo(Collections.singletonList(videos).toString());
                        hideRefreshing();
                        scrollUpButton.setVisibility(View.GONE);
                        // Cleared only on success, which lets the scroll listener ask for the next
                        // page again.
                        isLoading = false;
                        resetAdapter();
                    }

                    @Override
                    public void onFailure(Call<VideoListResponse> call, Throwable t) {
                        t.printStackTrace();
                        hideRefreshing();
                        // The list is redrawn as it stands, and the error view then offers a
                        // retry.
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
     * Clearing the recycled view pool before notifyDataSetChanged gives every row a new view
     * holder instead of a reused one; the null checks guard fields that onCreateView sets.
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
            // The scroll-up button stays hidden while one of the first three rows is at the top.
            if (firstVisibleItem < 3) {
                scrollUpButton.hide();
            } else {
                scrollUpButton.show();
            }

            // Offline, no placeholder is added and no page requested; a later scroll with the
            // network back resumes paging.
            if (Utility.isNetworkAvailable(getActivity())) {

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Everything the server reported is in: with totalVideos 40 and loadedCount
                    // 40, paging ends until a refresh resets loadedCount.
                    if (loadedCount >= totalVideos) {
                        isLoading = false;
                        return;
                    }
                    isLoading = true;
                    videos.add(loadingItem);

                    // Deferred to the next main-thread turn because RecyclerView rejects adapter
                    // notifications made from inside a scroll callback.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(videos.size() - 1);
                        }
                    });
                    // The placeholder was just added, so videos is not empty and loadVideos keeps
                    // this raised page number.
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
