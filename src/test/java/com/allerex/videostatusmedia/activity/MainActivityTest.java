/*
 * Checks MainActivity's shell. The tab strip holds Home, Trending, Category and Download in that
 * order. The upload menu item starts UploadActivity. The apps menu item opens a dialog whose list
 * fills from the server with three entries, the first showing its title and description.
 */
package com.allerex.videostatusmedia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void startShowsTheFourScreensAndLeadsToUpload() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Home", "Trending", "Category", "Download"};
        // The order matters, since CategoryTest opens the Category tab by pager index 2.
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_upload);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Depth-first search for the first RecyclerView under a view, so no id from the dialog's
     * layout is needed. It returns null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void moreAppsMenuShowsTheServedApps() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_apps);
        // The dialog is not taken to exist right after the click, so the test waits before reading
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = findList(dialog.getWindow().getDecorView());
        // Three child views mean all three served apps are bound. The text checks then read only
        // the first row.
        waitFor(() -> apps.getChildCount() == 3);
        assertEquals("Photo Frames", ((TextView) apps.getChildAt(0).findViewById(R.id.adTxtTitle)).getText().toString());
        assertEquals("Put your photos in colourful frames.",
                ((TextView) apps.getChildAt(0).findViewById(R.id.adTxtDesc)).getText().toString());
    }
}
