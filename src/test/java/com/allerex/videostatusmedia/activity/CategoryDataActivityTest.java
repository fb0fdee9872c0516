/*
 * Drives CategoryDataActivity for one category. It checks the title, that both pages hold only
 * videos tagged with that category, and that a tapped row opens Video2Activity with that video. It
 * also checks that a failed call shows the error view and that retry reloads the list.
 */
package com.allerex.videostatusmedia.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.model.CategoryItem;
import com.allerex.videostatusmedia.model.VideoItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryDataActivityTest extends AppTestSupport {

    private CategoryDataActivity open() {
        // Built through Gson like a server reply. Its id 11 is what each video's cats list is
        // checked against.
        CategoryItem hindi = new Gson().fromJson("{\"id\":\"11\",\"category\":\"Hindi\",\"image\":\"\"}", CategoryItem.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDataActivity.class).putExtra("cat_info", hindi);
        return Robolectric.buildActivity(CategoryDataActivity.class, intent).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheCategoryVideosPagesOnScrollAndOpensATappedOne() throws Exception {
        CategoryDataActivity activity = open();
        assertEquals("Hindi", activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.category_data_recyclerview);
        // The same list object is watched while pages arrive, so the adapter has to add to it
        // rather than replace it.
        List<VideoItem> items = (List<VideoItem>) field(list.getAdapter(), "items");
        // 12 videos are tagged Hindi: 10 on the first page with an ad row after the 6th.
        waitFor(() -> items.size() == 11 && list.getChildCount() > 0);
        // A scroll far past the end reaches the last row and asks for page two. The 12 videos,
        // with ad rows after the 6th and 12th, give 14 rows.
        list.scrollBy(0, 100000);
        waitFor(() -> items.size() == 14);
        int videos = 0;
        for (VideoItem item : items) {
            assertTrue(item.getSlot() != 1);
            // Slot values below 3 other than 1 are videos. Slot 1, the loading row, must be gone
            // once paging ends.
            if (item.getSlot() < 3) {
                videos++;
                assertTrue(((List<String>) server.video(item.getId()).get("cats")).contains("11"));
            }
        }
        assertEquals(12, videos);

        list.scrollToPosition(0);
        // Row 0 is a video, and the wait lets layout bind it before its container is clicked.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.video_container) != null);
        list.getChildAt(0).findViewById(R.id.video_container).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(items.get(0).getId(), ((VideoItem) opened.getSerializableExtra("video")).getId());
    }

    @Test
    public void failedCallShowsTheErrorViewAndRetryLoads() throws Exception {
        server.setFailing(true);
        CategoryDataActivity activity = open();
        View errorView = activity.findViewById(R.id.category_data_error);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertEquals("Please try after sometime",
                ((TextView) errorView.findViewById(R.id.net_txt_error_title)).getText().toString());

        server.setFailing(false);
        errorView.findViewById(R.id.net_retry).performClick();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.category_data_recyclerview);
        // Counted by the adapter: 10 videos plus one ad row make 11.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, errorView.getVisibility());
    }
}
