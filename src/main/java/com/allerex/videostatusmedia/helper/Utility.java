/*
 * Stateless static helpers for base URLs, connectivity, ad placement in lists, number formatting,
 * sharing, file deletion and media scanning. The share helpers can be called from contexts that
 * aren't activities, so every share intent they start runs in a new task.
 */
package com.allerex.videostatusmedia.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.allerex.videostatusmedia.R;
import com.allerex.videostatusmedia.app.MyApplication;
import com.allerex.videostatusmedia.model.VideoItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers shared by the screens, the receiver and the services.
 */
public class Utility {

    /**
     * Where shareVideoTo sends a finished download: 0 nowhere, 1 WhatsApp, 2 any app the user picks.
     */
    public static final int SHARE_NONE = 0, SHARE_WHATSAPP = 1, SHARE_ANY = 2;

    /**
     * Base URL of upload.php. The default comes from resources and the "api_old_base_url" setting
     * overrides it.
     */
    public static String getApiOldBaseUrl() {
        return AppPreferences.getInstance().getString("api_old_base_url",
                MyApplication.getInstance().getString(R.string.api_old_base_url));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Appends a page of videos to the list and puts an ad row after every getListNativePosition()
     * videos of the whole list, cycling banner (3), app-install (4) and content (5) ads.
     */
    public static void insertAds(List<VideoItem> page, List<VideoItem> videos) {
        // Must be positive, because the modulo below divides by it.
        long position = AppPreferences.getInstance().getListNativePosition();
        int count = 0, ads = 0;
        // Counts the video rows and the ad rows (slot 3 or above) already in the list, so the
        // spacing and the ad rotation continue from earlier pages.
        for (VideoItem item : videos) {
            if (item.getSlot() >= 3) ads++;
            else count++;
        }
        for (VideoItem item : page) {
            videos.add(item);
            count++;
            // With position 5, a list of 10 videos and 2 ads plus a page of 7 gets an ad after the
            // 15th video, of type 3 + 2 % 3 = 5, and ads becomes 3.
            if (count % position == 0) {
                videos.add(new VideoItem(3 + ads++ % 3));
            }
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 950 stays "950", 1500 becomes "1.5K" and 2300000 "2.3M".
     */
    public static String formatCount(int count) {
        if (count < 1000) return String.valueOf(count);
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        if (count < 1000000) return String.format(Locale.US, "%.1fK", count / 1000f);
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    public static void shareToWhatsApp(Context context, Uri uri) {
        Intent intent = shareIntent(uri);
        intent.setPackage("com.whatsapp");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a downloaded video (its video field holds the local path) to the target that was
     * chosen when the download started.
     */
    public static void shareVideoTo(Context context, VideoItem video, int target) {
        // SHARE_NONE, or any other value, shares nothing.
        if (target == SHARE_WHATSAPP) {
            shareToWhatsApp(context, Uri.parse(video.getVideo()));
        } else if (target == SHARE_ANY) {
            Intent chooser = Intent.createChooser(shareIntent(Uri.parse(video.getVideo())), "Share video");
            // The chooser is a separate intent, so it needs the new-task flag as well as the
            // intent it wraps.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    private static Intent shareIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiver and the services share from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void deleteFileAt(String path) {
        File file = new File(path);
        // A missing file is skipped, and the result of delete is not checked.
        if (file.exists()) file.delete();
    }

    /**
     * Lets the gallery and other apps see a finished download.
     */
    public static void scanMediaFile(Context context, File file) {
        // No MIME types and no completion callback are passed.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
