/*
 * Tests the Category tab of MainActivity. Once loaded, it fills a custom-category list, a category
 * list, a people list and a language tag group, and hides the progress view. Each kind of entry
 * starts CategoryDataActivity with its own CategoryItem. A failed load hides content and progress,
 * shows an error view, and its retry fills the lists.
 */
package com.allerex.videostatusmedia.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.CategoryDataActivity;
import com.allerex.videostatusmedia.activity.MainActivity;
import com.allerex.videostatusmedia.model.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.gujun.android.taggroup.TagGroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends AppTestSupport {

    private MainActivity activity;

    /**
     * Index 2 is the Category tab, following the tab order MainActivityTest checks.
     */
    private View openCategoryTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        return activity.findViewById(R.id.cat_container);
    }

    /**
     * Takes the next started intent, so each tap must be followed by exactly one call here, in the
     * same order.
     */
    private CategoryItem openedCategory() {
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryDataActivity.class.getName(), opened.getComponent().getClassName());
        return (CategoryItem) opened.getSerializableExtra("cat_info");
    }

    @Test
    public void categoriesAreFilledAndEachKindOpensItsVideos() throws Exception {
        View container = openCategoryTab();
        waitFor(() -> container.getVisibility() == View.VISIBLE);
        RecyclerView customs = (RecyclerView) activity.findViewById(R.id.cat_rv_custom_category);
        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.cat_rv_category);
        RecyclerView people = (RecyclerView) activity.findViewById(R.id.cat_rv_people);
        TagGroup tags = (TagGroup) activity.findViewById(R.id.cat_tg_language);
        // Counts come from the adapters, which hold every entry whether or not its row is laid
        // out.
        assertEquals(2, customs.getAdapter().getItemCount());
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(3, people.getAdapter().getItemCount());
        assertArrayEquals(new String[]{"Hindi", "English", "Punjabi"}, tags.getTags());
        assertEquals(View.GONE, activity.findViewById(R.id.catProgressBarContainer).getVisibility());

        // Child 1 is the second tag, English by the order above, which opens id 12.
        tags.getChildAt(1).performClick();
        assertEquals("12", openedCategory().getId());

        // Rows exist as children only after layout, so the wait is needed before clicking. Four
        // category children means the whole list is laid out.
        waitFor(() -> categories.getChildCount() == 4 && people.getChildCount() > 0 && customs.getChildCount() > 0);
        categories.getChildAt(2).findViewById(R.id.category_item_container).performClick();
        assertEquals("3", openedCategory().getId());
        people.getChildAt(0).findViewById(R.id.category_item_container).performClick();
        assertEquals("21", openedCategory().getId());
        customs.getChildAt(1).findViewById(R.id.category_item_container).performClick();
        assertEquals("32", openedCategory().getId());
    }

    @Test
    public void failedLoadShowsTheErrorAndRetryFillsTheLists() throws Exception {
        // Set before the tab opens, so its first load fails.
        server.setFailing(true);
        View container = openCategoryTab();
        View errorView = activity.findViewById(R.id.cat_error);
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        // On failure the content and the progress view are both hidden, leaving only the error
        // view.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.catProgressBarContainer).getVisibility());

        server.setFailing(false);
        errorView.findViewById(R.id.net_retry).performClick();
        waitFor(() -> container.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, errorView.getVisibility());
        // Three tags again shows that retry reloaded the data and did not just hide the error.
        assertEquals(3, ((TagGroup) activity.findViewById(R.id.cat_tg_language)).getTags().length);
    }
}
