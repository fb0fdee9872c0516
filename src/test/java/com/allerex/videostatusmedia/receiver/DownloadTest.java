/*
 * Robolectric tests of the download flow from a share button to the downloads list. A
 * Video2Activity share button enqueues one DownloadManager request, and VideoDatabaseHelper
 * records it under that download id (the refer id). completeDownload then plays DownloadManager's
 * part: it copies the file from the test server, marks the request successful and broadcasts
 * completion. The tests check the notification with id 100, and then the share path, which differs
 * by whether the app is in front. The last two tests seed the table directly through record and
 * temporary files, then check the list on the pager's fourth page. server and waitFor are
 * inherited from AppTestSupport.
 */
package com.allerex.videostatusmedia.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.activity.MainActivity;
import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.helper.VideoDatabaseHelper;
import com.allerex.videostatusmedia.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTestSupport {

    /**
     * The Robolectric application serves as the context for every system service here, and its
     * shadow is where activities started by the app are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setProcesses replaces the whole list, so each call overrides the previous state. The single
     * process for this package is reported as foreground or cached, so code that reads its
     * importance sees the chosen state.
     */
    private void setAppInFront(boolean inFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /**
     * Opens a video and taps one of its share buttons, which downloads it; returns the download id.
     */
    private long downloadThrough(int buttonId) {
        VideoItem item = new VideoItem();
        item.setId("5");
        item.setTitle("Five");
        // The video URL points at the test server, so completeDownload can fetch real bytes from
        // it.
        item.setVideo(server.baseUrl() + "media/video1.mp4");
        Intent intent = new Intent(app, Video2Activity.class).putExtra("video", item);
        Robolectric.buildActivity(Video2Activity.class, intent).setup().get().findViewById(buttonId).performClick();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The click must enqueue exactly one request, or the id probe below could return the wrong
        // download.
        assertEquals(1, manager.getRequestCount());
        // The shadow exposes requests only by id, so ids are probed upward from 0; with one
        // request enqueued, the first id holding one is this download's.
        long id = 0;
        while (manager.getRequest(id) == null) id++;
        return id;
    }

    /**
     * DownloadManager's part, which it does not play under Robolectric: fetch the file to the
     * requested destination, mark the download successful and broadcast its completion.
     */
    private void completeDownload(long id) throws Exception {
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets the copy succeed even if a file already sits at the
            // destination.
            Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set before the broadcast, so any query of the download made on receipt
        // already reads it as successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Completion counts as handled once any notification is posted, since the callers assert
        // on it right after.
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    private Notification notification() {
        // Returns null when no notification with id 100 was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    /**
     * Index 3 is the pager's fourth page. The wait is needed because its views need not exist when
     * setCurrentItem returns.
     */
    private RecyclerView openDownloads(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(3);
        waitFor(() -> activity.findViewById(R.id.download_recyclerView) != null);
        return (RecyclerView) activity.findViewById(R.id.download_recyclerView);
    }

    private File existingFile() throws Exception {
        // Three bytes are written, so the file both exists and is non-empty.
        File file = File.createTempFile("download", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    /**
     * Inserts a downloaded row without DownloadManager. The video field is the file's absolute
     * path, and referId stands in for the download id that findDownloadByReferId looks up.
     */
    private void record(VideoDatabaseHelper database, String id, File file, long referId) {
        VideoItem item = new VideoItem();
        item.setId(id);
        item.setTitle("Video " + id);
        item.setVideo(file.getAbsolutePath());
        database.insertDownloaded(item, referId);
    }

    @Test
    public void completedDownloadIsNotifiedSharedInTheBackgroundAndListed() throws Exception {
        long id = downloadThrough(R.id.video2_whatsapp);
        // The row is written when the download is enqueued, keyed by its id, and already holds the
        // destination path.
        VideoItem recorded = new VideoDatabaseHelper(app).findDownloadByReferId(id);
        assertEquals("5", recorded.getId());
        // The file appears only once completeDownload fetches it.
        assertFalse(new File(recorded.getVideo()).exists());

        setAppInFront(false);
        completeDownload(id);
        assertTrue(new File(recorded.getVideo()).length() > 0);
        assertEquals("Download Completed", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // In the background the app starts the share itself. The WhatsApp button aims the send at
        // com.whatsapp, with the downloaded file as its stream.
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals(recorded.getVideo(), ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openDownloads(activity);
        // The completed download now shows as the list's single row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void inFrontTheNotificationCarriesTheReferIdAndTheVideoScreenShares() throws Exception {
        long id = downloadThrough(R.id.video2_share);
        setAppInFront(true);
        completeDownload(id);
        // getNextStartedActivity gives null when nothing was started, so in front the app does not
        // share on its own.
        assertNull(shadowOf(app).getNextStartedActivity());

        // getSavedIntent reads the intent inside the PendingIntent without sending it.
        Intent opens = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(id, opens.getLongExtra("refer_id", -1));
        Video2Activity screen = Robolectric.buildActivity(Video2Activity.class, opens).setup().get();
        // Opening the screen with the refer id starts a chooser at once, with no button press.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(new VideoDatabaseHelper(app).findDownloadByReferId(id).getVideo(),
                ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void recordWhoseFileIsGoneIsDroppedFromTheListAndTheTable() throws Exception {
        VideoDatabaseHelper database = new VideoDatabaseHelper(app);
        File gone = existingFile();
        // Row 11 keeps an existing file; row 12's file is deleted below, after it was recorded, so
        // the row still points at a missing path.
        record(database, "1", existingFile(), 11);
        record(database, "2", gone, 12);
        gone.delete();

        RecyclerView list = openDownloads(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Loading the list shows only row 11 and removes row 12 from the table as well.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", database.findDownloadByReferId(11).getId());
        // The check reads getId because the lookup is expected to return an empty item, not null,
        // when no row matches.
        assertNull(database.findDownloadByReferId(12).getId());
    }

    @Test
    public void deleteAfterConfirmingRemovesFileRowAndEntryAndShowsTheEmptyView() throws Exception {
        VideoDatabaseHelper database = new VideoDatabaseHelper(app);
        File file = existingFile();
        record(database, "1", file, 11);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openDownloads(activity);
        View empty = activity.findViewById(R.id.screen_no_download);
        assertEquals(View.GONE, empty.getVisibility());
        // getChildAt(0) needs the row view laid out, so its appearance is awaited first.
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.video_delete).performClick();
        // The delete click only asks; the file stays until the dialog's positive button is
        // pressed.
        assertTrue(file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file's removal is awaited before the table, list and empty view are checked.
        waitFor(() -> !file.exists());
        assertTrue(database.getAllDownloads().isEmpty());
        assertNull(database.findDownloadByReferId(11).getId());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
