/*
 * Builds and posts a status-bar notification from a title, message, publish time and target
 * intent, optionally with a picture fetched from a web address. The entry point wraps the intent
 * in a pending intent. It then picks the big-picture layout when the image downloads and decodes,
 * and the big-text layout otherwise. Both layouts share the builder, ringtone and time parsing. A
 * static check reports whether the app's package is in the foreground, and a parser turns the
 * publish time string into epoch milliseconds. The no-argument constructor leaves the context
 * unset, so only the context constructor suits posting notifications.
 */
package com.allerex.videostatusmedia.helper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.allerex.videostatusmedia.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationHelper {

    private static String TAG = "NotificationHelper";

    private Context context;

    public NotificationHelper() {
    }

    public NotificationHelper(Context mContext) {
        context = mContext;
    }


    /**
     * Showing notification with text only
     */
    public void showNotification(String title, String message, String publishedDate, Intent intent) {
        // Passing a null image address sends this call down the text-only path.
        showNotificationWithImage(title, message, publishedDate, intent, null);
    }


    /**
     * Showing notification with text and image
     */
    public void showNotificationWithImage(String title, String message, String publishedDate, Intent intent, String imageUrl) {
        // An empty or null message posts nothing at all.
        if (TextUtils.isEmpty(message))
            return;

        // notification icon
        final int icon = R.mipmap.ic_launcher_logo;

        // If the target activity is already in the task, the activities above it are closed and
        // the existing instance receives the intent instead of a new one being created.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent with
        // that code and creates a new one carrying this intent's extras.
        final PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(
                        context);

        // The default notification sound is attached to every notification this class posts.
        final Uri ringTone = getDefaultRingtoneUri();

        if (!TextUtils.isEmpty(imageUrl)) {

            // The length and WEB_URL checks keep malformed strings from reaching the network
            // fetch; such an address gets the text-only layout.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {

                Bitmap bitmap = downloadBitmap(imageUrl);

                if (bitmap != null) {

                    buildBigPictureNotification(bitmap, mBuilder, icon, title, message, publishedDate, resultPendingIntent, ringTone);

                } else {

                    buildNotification(mBuilder, icon, title, message, publishedDate, resultPendingIntent, ringTone);

                }

            } else {

                buildNotification(mBuilder, icon, title, message, publishedDate, resultPendingIntent, ringTone);

            }


        } else {

            buildNotification(mBuilder, icon, title, message, publishedDate, resultPendingIntent, ringTone);

        }
    }

    private void buildNotification(
            NotificationCompat.Builder mBuilder,
            int icon,
            String title,
            String message,
            String publishedDate,
            PendingIntent resultPendingIntent,
            Uri ringtone) {

        // The big-text style lets the full message show when the notification is expanded.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.bigText(message);

        // setWhen and setSmallIcon are each called twice, and the later call wins. So the time
        // shown comes from publishedDate, and the icon is the launcher logo either way.
        final Notification notification = mBuilder
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(ringtone)
                .setStyle(bigTextStyle)
                .setWhen(parseDateToMillis(publishedDate))
                .setSmallIcon(R.mipmap.ic_launcher_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Text notifications share id 100, so each one replaces the previous text notification.
        // Picture notifications use 101 and do not replace these.
        mNotificationManager.notify(100, notification);

    }

    private void buildBigPictureNotification(
            Bitmap bitmap,
            NotificationCompat.Builder mBuilder,
            int icon,
            String title,
            String message,
            String publishedDate,
            PendingIntent resultPendingIntent,
            Uri ringtone) {

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        bigPictureStyle.setBigContentTitle(title);

        // The summary strips HTML markup from the message, while the content text set below keeps
        // the raw string.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());

        bigPictureStyle.bigPicture(bitmap);

        final Notification notification = mBuilder
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(ringtone)
                .setStyle(bigPictureStyle)
                .setWhen(parseDateToMillis(publishedDate))
                .setSmallIcon(R.mipmap.ic_launcher_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(101, notification);

    }

    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        // The fetch runs on the calling thread and blocks it until the image arrives or fails. An
        // IOException, or a body that BitmapFactory cannot decode, yields null.
        try {

            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection on both the success and the failure
            // path.
            if (connection != null) connection.disconnect();
        }

        return bitmap;
    }

    /**
     * Method checks if the app is in background or not
     */
    public static boolean isAppInBackground(Context context) {

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The flag starts as background and flips only on a match, so finding no match returns
        // true.
        boolean isInBackground = true;

        // From Lollipop on, the app counts as foreground when any process at foreground importance
        // lists this package. Earlier versions compare the package of the top activity of the most
        // recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {

                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    for (String activeProcess : processInfo.pkgList) {

                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }

                    }

                }

            }

        } else {

            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }

        }

        return isInBackground;
    }


    //Get time in Millis
    public static long parseDateToMillis(String time) {

        // The string "0" returns the current time. Anything else must match the pattern below,
        // parsed in the device's default time zone, or the method returns 0.
        if (time.equalsIgnoreCase("0")) {

            return System.currentTimeMillis();

        } else {

            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

            try {
                return inputFormat.parse(time).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return 0;

    }

    private Uri getDefaultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }


}
