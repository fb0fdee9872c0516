/*
 * Tests Video2Activity. Opening it raises the server's view count and plays the remote URL, or
 * plays the local file once the database lists the video as downloaded. Like, unlike and favourite
 * are stored in VideoDatabaseHelper, posted to the server and shown again on reopening. The
 * related list holds other videos of the same first category and opens one on tap.
 */
package com.allerex.videostatusmedia.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.helper.VideoDatabaseHelper;
import com.allerex.videostatusmedia.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Video2ActivityTest extends AppTestSupport {

    /**
     * Builds the item from the server's stored record, so the item's counts match the server's
     * before any action. The video URL points at the server's media path.
     */
    private VideoItem item(String id) {
        Map<String, Object> record = server.video(id);
        VideoItem item = new VideoItem();
        item.setId(id);
        item.setTitle((String) record.get("title"));
        item.setVideo(server.baseUrl() + "media/" + record.get("video"));
        item.setLikes((Integer) record.get("likes"));
        item.setUnlikes((Integer) record.get("unlikes"));
        item.setFavorites((Integer) record.get("favorites"));
        return item;
    }

    private Video2Activity open(VideoItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video2Activity.class).putExtra("video", item);
        return Robolectric.buildActivity(Video2Activity.class, intent).setup().get();
    }

    /**
     * Reads a counter straight from the server record, so only what the app actually posted
     * changes it.
     */
    private int count(String id, String name) {
        return (Integer) server.video(id).get(name);
    }

    @Test
    public void openingCountsTheViewAndPlaysTheDownloadedFileWhenThereIsOne() throws Exception {
        int views = count("5", "viewCount");
        Video2Activity activity = open(item("5"));
        // views is read before open, so exactly one increment has to come from opening.
        waitFor(() -> count("5", "viewCount") == views + 1);
        VideoView player = (VideoView) activity.findViewById(R.id.video2_player);
        assertEquals(item("5").getVideo(), shadowOf(player).getVideoURIString());

        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        VideoItem downloaded = item("5");
        downloaded.setVideo(file.getAbsolutePath());
        new VideoDatabaseHelper(activity).insertDownloaded(downloaded, 7L);
        // The second open passes the plain server item, so the local path can only come from the
        // database row stored for id 5.
        activity = open(item("5"));
        player = (VideoView) activity.findViewById(R.id.video2_player);
        assertEquals(file.getAbsolutePath(), shadowOf(player).getVideoURIString());
    }

    @Test
    public void likeUnlikeAndFavoriteAreKeptPostedAndShownAfterReopening() throws Exception {
        int likes = count("5", "likes"), unlikes = count("5", "unlikes"), favorites = count("5", "favorites");
        Video2Activity activity = open(item("5"));
        // A second helper on the same context reads the database the activity writes.
        VideoDatabaseHelper database = new VideoDatabaseHelper(activity);

        activity.findViewById(R.id.video2_like).performClick();
        assertTrue(database.isLiked("5"));
        assertTrue(activity.findViewById(R.id.video2_like).isSelected());
        waitFor(() -> count("5", "likes") == likes + 1);

        // Unlike takes the like back.
        activity.findViewById(R.id.video2_unlike).performClick();
        assertFalse(database.isLiked("5"));
        assertTrue(database.isUnliked("5"));
        // Both server counters move: the like is withdrawn and the unlike is added.
        waitFor(() -> count("5", "likes") == likes && count("5", "unlikes") == unlikes + 1);

        activity.findViewById(R.id.video2_favorite).performClick();
        assertTrue(database.isFavorite("5"));
        waitFor(() -> count("5", "favorites") == favorites + 1);

        // Reopening starts from the server item again, so the selected states can only come from
        // the stored flags.
        activity = open(item("5"));
        assertFalse(activity.findViewById(R.id.video2_like).isSelected());
        assertTrue(activity.findViewById(R.id.video2_unlike).isSelected());
        assertTrue(activity.findViewById(R.id.video2_favorite).isSelected());

        // A second tap takes the favourite back.
        activity.findViewById(R.id.video2_favorite).performClick();
        assertFalse(database.isFavorite("5"));
        // Back to the count read at the start, so the withdrawal is posted too.
        waitFor(() -> count("5", "favorites") == favorites);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void relatedVideosAreListedAndATapOpensThatOne() throws Exception {
        Video2Activity activity = open(item("5"));
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.video2_related);
        // The related adapter's private list is named videos, unlike the feed adapters' items.
        List<VideoItem> videos = (List<VideoItem>) field(related.getAdapter(), "videos");
        waitFor(() -> related.getChildCount() > 0);
        // Only the first category of each record is compared.
        String category = ((List<String>) server.video("5").get("cats")).get(0);
        for (VideoItem video : videos) {
            // The open video itself must be left out of its related list.
            assertFalse(video.getId().equals("5"));
            assertEquals(category, ((List<String>) server.video(video.getId()).get("cats")).get(0));
        }

        related.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Video2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(videos.get(0).getId(), ((VideoItem) opened.getSerializableExtra("video")).getId());
    }
}
