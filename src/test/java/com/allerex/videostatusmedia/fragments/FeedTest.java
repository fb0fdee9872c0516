/*
 * Tests the Home and Trending feeds inside MainActivity through their adapters' lists. Home lists
 * newest first and Trending by view count, with an ad row after every sixth video. A scroll to the
 * end adds one loading row until the next page replaces it. Refresh starts again at page one, and
 * a failed load shows a retry view. Video clicks count toward an interstitial through the
 * list_click preference.
 */
package com.allerex.videostatusmedia.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.MainActivity;
import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.model.VideoItem;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTestSupport {

    private MainActivity activity;

    /**
     * Both feeds live in the one activity, so after a single setup any feed's list is found by id.
     */
    private RecyclerView open(int listId) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (RecyclerView) activity.findViewById(listId);
    }

    @SuppressWarnings("unchecked")
    private static List<VideoItem> items(RecyclerView list) throws Exception {
        return (List<VideoItem>) field(list.getAdapter(), "items");
    }

    /**
     * Counts rows of one slot: 1 counts loading rows, and 3, 4 and 5 the ad kinds.
     */
    private static int count(List<VideoItem> items, int slot) {
        int n = 0;
        for (VideoItem item : items) if (item.getSlot() == slot) n++;
        return n;
    }

    /** Scrolls to the end and waits for the next page: 20 videos with an ad row after every 6th. */
    private static void loadNextPage(RecyclerView list, List<VideoItem> items) throws Exception {
        waitFor(() -> list.getChildCount() > 0);
        list.scrollBy(0, 100000);
        // Right after the scroll, before the reply, exactly one loading row has been appended.
        assertEquals(1, count(items, 1));
        // Page one's 11 rows grow to 23: 10 more videos plus ad rows after the 12th and 18th
        // video.
        waitFor(() -> items.size() == 23);
        assertEquals(0, count(items, 1));
        // Every ad kind counts, since the home test below finds slot 3 for the first ad and slot 4
        // for the second.
        assertEquals(3, count(items, 3) + count(items, 4) + count(items, 5));
    }

    @Test
    public void homeShowsNewestFirstThenTheNextPageOnScroll() throws Exception {
        RecyclerView list = open(R.id.home_recyclerview);
        List<VideoItem> items = items(list);
        waitFor(() -> items.size() == 11);
        assertEquals("25", items.get(0).getId());
        // Row 6 is the ad, so rows 0 to 5 are the first six videos and row 7 the seventh.
        assertEquals(3, items.get(6).getSlot());
        assertEquals("19", items.get(7).getId());
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(items.get(0).getTitle(),
                ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText().toString());

        loadNextPage(list, items);
        // Row 11 is page two's first video, after 10 videos and one ad. Row 13 is the ad after
        // video 12.
        assertEquals("15", items.get(11).getId());
        assertEquals(4, items.get(13).getSlot());
    }

    /** Loads a second page, refreshes, and checks that paging works again from page one. */
    private void refreshAfterAPage(RecyclerView list, List<VideoItem> items, int refreshId) throws Exception {
        waitFor(() -> items.size() == 11);
        loadNextPage(list, items);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(refreshId);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        // Back to 11 rows means page one replaced the list rather than being appended. The
        // isRefreshing check shows the spinner stopped.
        waitFor(() -> items.size() == 11);
        assertFalse(refresh.isRefreshing());
        // A second page loads again, which needs the page count reset by the refresh.
        loadNextPage(list, items);
    }

    @Test
    public void bothFeedsStartAgainAtPageOneOnRefreshAndStillPage() throws Exception {
        RecyclerView list = open(R.id.trending_recyclerview);
        List<VideoItem> items = items(list);
        waitFor(() -> items.size() == 11);
        // Rows 0 to 5 are the videos before the first ad, so view counts must not rise across
        // them.
        for (int i = 1; i < 6; i++) {
            assertTrue(items.get(i - 1).getViewCount() >= items.get(i).getViewCount());
        }
        String first = items.get(0).getId();
        refreshAfterAPage(list, items, R.id.trending_swipe_ref_layout);
        assertEquals(first, items.get(0).getId());

        RecyclerView home = (RecyclerView) activity.findViewById(R.id.home_recyclerview);
        refreshAfterAPage(home, items(home), R.id.home_swipe_ref_layout);
        assertEquals("25", items(home).get(0).getId());
    }

    @Test
    public void failedCallShowsTheErrorViewAndRetryLoads() throws Exception {
        server.setFailing(true);
        RecyclerView list = open(R.id.home_recyclerview);
        View home = activity.findViewById(R.id.home_recyclerview).getRootView();
        // Searched from the list's grandparent, so the error view found belongs to the Home page.
        View errorView = ((View) list.getParent().getParent()).findViewById(R.id.home_error);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals("Please try after sometime",
                ((TextView) errorView.findViewById(R.id.net_txt_error_title)).getText().toString());
        // The failed first load leaves no rows at all, not even a loading row.
        assertEquals(0, items(list).size());

        server.setFailing(false);
        errorView.findViewById(R.id.net_retry).performClick();
        // Retry hides the error at once, before the reply arrives.
        assertEquals(View.GONE, errorView.getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(home.isShown());
    }

    @Test
    public void everyNthClickGoesThroughTheInterstitialAndStillOpensTheVideo() throws Exception {
        RecyclerView list = open(R.id.home_recyclerview);
        List<VideoItem> items = items(list);
        waitFor(() -> list.getChildCount() > 1);

        // The default interstitial count is 4: the fourth click in a row shows the ad.
        AppPreferences.getInstance().putValue("list_click", 4);
        list.getChildAt(1).findViewById(R.id.video_container).performClick();
        // Even on the ad's turn, the clicked row's video is started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(items.get(1).getId(), ((VideoItem) opened.getSerializableExtra("video")).getId());
        assertEquals(1, AppPreferences.getInstance().getInt("list_click", 0));

        list.getChildAt(0).findViewById(R.id.video_container).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(items.get(0).getId(), ((VideoItem) opened.getSerializableExtra("video")).getId());
        assertEquals(2, AppPreferences.getInstance().getInt("list_click", 0));
    }

    @Test
    public void theNthClickOpensTheVideoAtOnceWhenNoInterstitialIsLoaded() throws Exception {
        open(R.id.home_recyclerview);
        // Offline, or after a failed load, the feeds' interstitial never becomes loaded.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment || fragment instanceof TrendingFragment) {
                // A new, never-loaded InterstitialAd replaces each feed's own, written by
                // reflection into the private field interstitialAd.
                setField(fragment, "interstitialAd", new InterstitialAd(activity));
            }
        }
        for (int listId : new int[]{R.id.home_recyclerview, R.id.trending_recyclerview}) {
            RecyclerView list = (RecyclerView) activity.findViewById(listId);
            waitFor(() -> list.getChildCount() > 0);
            // Set to 4 before each list, so each feed's click lands on the ad's turn.
            AppPreferences.getInstance().putValue("list_click", 4);
            list.getChildAt(0).findViewById(R.id.video_container).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(items(list).get(0).getId(), ((VideoItem) opened.getSerializableExtra("video")).getId());
            // The count restarts at 1 even though no ad showed.
            assertEquals(1, AppPreferences.getInstance().getInt("list_click", 0));
        }
    }
}
