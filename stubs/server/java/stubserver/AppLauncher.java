/*
 * Drives one launch from start to finish on the test thread. The stub server is started first and
 * its address is written into AppPreferences, and only after that is MainActivity built. The test
 * then pumps the main looper by hand: first until the feed has rows, then for a fixed time budget
 * so that images can arrive. At that point it reads the action bar title, the tab titles and the
 * feed rows, and draws the decor view into a bitmap.
 */
package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.MainActivity;
import com.allerex.videostatusmedia.helper.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, not a test: starts the server replacement, launches the app's launcher
 * activity under Robolectric against it, prints what the first screen shows and writes a PNG of it
 * to target/launch.png. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer();
        // Port 0 binds a free port. The return value is not needed, because baseUrl() reads the
        // bound port back.
        server.start(0);
        // The server routes on the last path segment only, so the "api/" and "old/" prefixes reach
        // the same handlers.
        AppPreferences.getInstance().putValue("api_base_url", server.baseUrl() + "api/");
        AppPreferences.getInstance().putValue("api_old_base_url", server.baseUrl() + "old/");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.home_recyclerview);
        // The wait is capped at 15 s and does not fail on timeout: if the feed is still empty
        // then, no row lines are printed.
        long deadline = System.currentTimeMillis() + 15000;
        while (feed.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            // Runs whatever has been posted to the main looper so far. The 20 ms sleep gives
            // background threads, such as network calls, time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Lets Picasso deliver the thumbnails (it batches them on the main looper's clock).
        for (int i = 0; i < 20; i++) {
            // Twenty rounds move the looper clock forward 2 s in total, while costing about 0.4 s
            // of real time in sleeps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        StringBuilder tabTitles = new StringBuilder();
        // The separator is added only before the second and later titles, so three tabs print as
        // "A | B | C".
        for (int i = 0; i < tabs.getTabCount(); i++) tabTitles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        System.out.println("Tabs: " + tabTitles);
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView title = (TextView) feed.getChildAt(i).findViewById(R.id.video_title);
            // A row without a video_title view is printed as "(ad)".
            System.out.println("Row " + i + ": " + (title != null ? title.getText() : "(ad)"));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout that setup() performed. At least
        // one pass of layout must have run for the size to be non-zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
        server.stop();
    }
}
