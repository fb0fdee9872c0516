/*
 * Handles the system's download-complete broadcast for videos queued through DownloadManager. It
 * looks up the stored video by the download id, then either passes that id to the video screen
 * (app in the foreground) or shares the video right away using the share target saved under the id
 * (app in the background). In both cases it posts a "Download Completed" notification. It then
 * asks DownloadManager for the download's status and, on success, has the media scanner index the
 * saved file so it shows up in galleries.
 */
package com.allerex.videostatusmedia.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.app.MyApplication;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.NotificationHelper;
import com.allerex.videostatusmedia.helper.Utility;
import com.allerex.videostatusmedia.helper.VideoDatabaseHelper;
import com.allerex.videostatusmedia.model.VideoItem;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    NotificationHelper notificationHelper;
    DownloadManager downloadManager;
    VideoDatabaseHelper downloadDatabase;

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three helpers are rebuilt on every broadcast, since a receiver instance is not kept
        // between broadcasts.
        downloadDatabase = new VideoDatabaseHelper(context);
        notificationHelper = new NotificationHelper(context);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // If the extra is missing, the id is -1, and the database lookup and the query below
            // run with that value.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            VideoItem videoObj = downloadDatabase.findDownloadByReferId(downloadId);
            Intent videoIntent = new Intent(context, Video2Activity.class);
            // In the foreground the activity gets the download id. Otherwise the video is shared
            // at once, to the target stored under that id, or to none if none was stored.
            if(!NotificationHelper.isAppInBackground(context)) {
                videoIntent.putExtra("refer_id", downloadId);
            }else {
                // The preference key is the download id as text, e.g. id 42 is read from key "42".
                // If no key was stored, SHARE_NONE is used.
                int shareTarget = AppPreferences.getInstance().getInt(String.valueOf(downloadId), Utility.SHARE_NONE);
                Utility.shareVideoTo(context, videoObj, shareTarget);
            }
            // The video is attached in both branches, so opening the notification always shows
            // this item.
            videoIntent.putExtra("video", videoObj);
            notificationHelper.showNotification(videoObj.getTitle(), "Download Completed", "0", videoIntent);

            try {

                DownloadManager.Query query = new DownloadManager.Query();
                //set the query filter to our previously Enqueued download
                query.setFilterById(downloadId);
                assert downloadManager != null;

                //Query the download manager about downloads that have been requested.
                Cursor cursor = downloadManager.query(query);
                // The query is filtered to one id, so the last row is the row for this download.
                // An empty cursor skips scanning but is still closed.
                if (cursor.moveToLast()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        // COLUMN_LOCAL_URI holds a URI string, so it is parsed and reduced to its
                        // path before building the File.
                        String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        if (path != null) {
                            File file = new File(Uri.parse(path).getPath());
                            LogUtil.logInfo("Inside Scanner : " + file.getAbsolutePath());
                            Utility.scanMediaFile(MyApplication.getInstance().getApplicationContext(), file);
                        }
                    }
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
