/*
 * Exercises UploadActivity's form. Checks on name, email, title, language and the picked video run
 * in a fixed order, each reporting through a toast. A file of 8 MiB is refused before any request.
 * A valid upload shows progress, posts the fields and file size, then clears the form. A server
 * failure or a file that can no longer be opened reports one error and keeps the form.
 */
package com.allerex.videostatusmedia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest extends AppTestSupport {

    private UploadActivity activity;

    /**
     * Sets all four fields every time, so an empty string clears a value left by an earlier call.
     */
    private void fill(String name, String email, String title, String language) {
        ((EditText) activity.findViewById(R.id.uploadEdtUserName)).setText(name);
        ((EditText) activity.findViewById(R.id.uploadEdtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.uploadEdtVideoTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.uploadEdtVideoLanguage)).setText(language);
    }

    /**
     * Reads the latest toast, so a click that shows none returns the text of an earlier toast.
     */
    private String toastAfterUpload() {
        activity.findViewById(R.id.uploadBtnNewVideo).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the size matters here, so setLength gives an exact byte count without writing any
     * content.
     */
    private static File clip(long size) throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            file.setLength(size);
        }
        return video;
    }

    /** Picks the video through the picker, as the user would. */
    private void pick(File video) throws Exception {
        // With the permission granted, the click goes straight to the picker and not to a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.uploadRLSelectVideo).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the picker the way the system would, with the file's URI as the result data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    private void open() {
        activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
    }

    @Test
    public void checksRunInTheirOrderAndAVideoOverEightMegabytesIsRefused() throws Exception {
        open();
        assertEquals("Please enter user name", toastAfterUpload());
        fill("Asha", "", "", "");
        assertEquals("Please enter email address", toastAfterUpload());
        // This address has an @ but no domain, so it passes the empty check and fails the format
        // check.
        fill("Asha", "asha@", "", "");
        assertEquals("Please enter valid email", toastAfterUpload());
        fill("Asha", "asha@example.com", "", "");
        assertEquals("Please enter video title", toastAfterUpload());
        fill("Asha", "asha@example.com", "Rain", "");
        assertEquals("Please enter video language", toastAfterUpload());
        fill("Asha", "asha@example.com", "Rain", "Hindi");
        assertEquals("Please select video", toastAfterUpload());

        // Without the storage permission the picker waits for it, and a refusal is told.
        activity.findViewById(R.id.uploadRLSelectVideo).performClick();
        // Request code 2 is the one the activity asked with, and it is handed back in the refusal
        // below.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // A provider's stream, a pipe for one, may tell of no bytes available before it is read.
        File large = clip(8 * 1024 * 1024);
        // Since available() reports 0, the refusal shows the size is not taken from it. 8 * 1024 *
        // 1024 = 8388608 bytes is already refused.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.fromFile(large),
                new FilterInputStream(new FileInputStream(large)) {
                    @Override
                    public int available() {
                        return 0;
                    }
                });
        pick(large);
        assertEquals("Please select less then 8 MB", toastAfterUpload());
        // The refusal comes before the request: the progress view never shows and the server
        // records no upload.
        assertEquals(View.GONE, activity.findViewById(R.id.uploadLLProgressView).getVisibility());
        assertEquals(0, server.uploads().size());
    }

    @Test
    public void pickedVideoIsUploadedWithProgressAndTheFormIsCleared() throws Exception {
        open();
        fill("Asha", "asha@example.com", "Rain", "Hindi");
        pick(clip(300000));
        View progress = activity.findViewById(R.id.uploadLLProgressView);
        activity.findViewById(R.id.uploadBtnNewVideo).performClick();
        // Progress appears at once on the click, before the server answers.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);

        assertEquals("Upload video successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.uploadEdtUserName)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.uploadEdtVideoTitle)).getText().toString());
        Map<String, String> upload = server.uploads().get(0);
        assertEquals("Asha", upload.get("name"));
        assertEquals("asha@example.com", upload.get("email"));
        assertEquals("Rain", upload.get("title"));
        assertEquals("Hindi", upload.get("lang"));
        // The size is posted as text and equals the byte count the clip was made with.
        assertEquals("300000", upload.get("file_size"));
    }

    @Test
    public void serverFailureIsToldAndTheFormIsKept() throws Exception {
        // Failing is set before open, so the single upload gets an error reply.
        server.setFailing(true);
        open();
        fill("Asha", "asha@example.com", "Rain", "Hindi");
        File video = clip(1000);
        pick(video);
        View progress = activity.findViewById(R.id.uploadLLProgressView);
        activity.findViewById(R.id.uploadBtnNewVideo).performClick();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Something went wrong, Please try after sometime", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", ((EditText) activity.findViewById(R.id.uploadEdtUserName)).getText().toString());

        // A picked video that can no longer be opened fails the same way.
        server.setFailing(false);
        // After the delete, opening the picked file fails. The upload count of 0 below shows
        // nothing reached the server.
        assertTrue(video.delete());
        // Without the reset, the same text left by the first failure would pass the check below.
        ShadowToast.reset();
        activity.findViewById(R.id.uploadBtnNewVideo).performClick();
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals("Something went wrong, Please try after sometime", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.uploads().size());
    }
}
