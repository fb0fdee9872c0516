/*
 * Hosts the app's four tab pages and the toolbar menu. A FragmentPagerAdapter creates each tab's
 * fragment from its position and takes the titles from TAB_TITLES, and the TabLayout builds its
 * tabs from that adapter. The menu either opens the upload screen or fetches the more-apps list
 * from the server and shows it in a dialog built entirely in code.
 */
package com.allerex.videostatusmedia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.adapter.AppsAdapter;
import com.allerex.videostatusmedia.fragments.CategoryFragment;
import com.allerex.videostatusmedia.fragments.DownloadFragment;
import com.allerex.videostatusmedia.fragments.HomeFragment;
import com.allerex.videostatusmedia.fragments.TrendingFragment;
import com.allerex.videostatusmedia.helper.ServiceLocator;
import com.allerex.videostatusmedia.helper.VideoApi;
import com.allerex.videostatusmedia.model.ContentItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen: the Home, Trending, Category and Download tabs, with menu items for the upload
 * screen and the more-apps list.
 */
public class MainActivity extends BaseActivity {

    /**
     * The order must match the positions in getItem, and the array's length is the page count.
     */
    private static final int[] TAB_TITLES = {R.string.tab_home, R.string.tab_trending, R.string.tab_category, R.string.tab_download};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ViewPager viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // FragmentPagerAdapter calls getItem only when a page's fragment doesn't yet exist in the
        // fragment manager, so each branch builds a new instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new TrendingFragment();
                    case 2:
                        return new CategoryFragment();
                    // Position 3, and any other position not matched above, ends here.
                    default:
                        return new DownloadFragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_upload) {
            startActivity(new Intent(this, UploadActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_apps) {
            showApps();
            return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the more-apps list and shows it through AppsAdapter in a dialog.
     */
    private void showApps() {
        // A service is created on each call; ServiceLocator reuses the Retrofit client unless the
        // base URL setting has changed.
        VideoApi apiService = ServiceLocator.getClient().create(VideoApi.class);
        apiService.postTypeList("apps_list.php", "apps").enqueue(new Callback<List<ContentItem>>() {
            @Override
            public void onResponse(Call<List<ContentItem>> call, Response<List<ContentItem>> response) {
                // A non-2xx status or an empty body shows a toast and no dialog.
                if (!response.isSuccessful() || response.body() == null) {
                    showToast("Please try after sometime");
                    return;
                }
                // The list view is created in code and passed to the dialog, so no layout file is
                // needed for it.
                RecyclerView appsList = new RecyclerView(MainActivity.this);
                appsList.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                appsList.setAdapter(new AppsAdapter(response.body(), MainActivity.this));
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.action_apps)
                        .setView(appsList)
                        .show();
            }

            @Override
            public void onFailure(Call<List<ContentItem>> call, Throwable t) {
                // Network errors and unreadable answers end here.
                t.printStackTrace();
                showToast("Check internet or try after some time");
            }
        });
    }
}
