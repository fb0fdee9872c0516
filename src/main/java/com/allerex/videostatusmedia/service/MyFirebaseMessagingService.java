/*
 * Turns incoming Firebase data messages into "New video available" notifications. The data payload
 * is turned into a JSONObject, its "data" object is mapped to a VideoItem with Gson, and that item
 * travels in the intent that opens the video screen. Items with a thumbnail URL get a notification
 * showing the image. Others get a text-only one. Parsing errors are printed and the message is
 * dropped.
 */
package com.allerex.videostatusmedia.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allerex.videostatusmedia.activity.Video2Activity;
import com.allerex.videostatusmedia.helper.LogUtil;
import com.allerex.videostatusmedia.helper.NotificationHelper;
import com.allerex.videostatusmedia.model.VideoItem;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Replaced by a new helper for each notification shown.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null) return;

        // The notification part is only logged. Only the data map creates a notification.
        if (remoteMessage.getNotification() != null) {
            LogUtil.logInfo("Notification Body : " + remoteMessage.getNotification().getBody());

        }

        if (remoteMessage.getData().size() > 0) {
            try {
                // The map's string form is parsed as JSON. If it does not parse, the message is
                // dropped in the catch below.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleMessageData(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleMessageData(JSONObject json) {
        try {
            // Throws if there is no "data" object. The broad catch then drops the message with no
            // notification.
            JSONObject data = json.getJSONObject("data");
            VideoItem itemObj = new Gson().fromJson(data.toString(), VideoItem.class);

            Intent videoIntent = new Intent(getApplicationContext(), Video2Activity.class);
            videoIntent.putExtra("video", itemObj);
            // A null or empty thumb leads to the plain notification.
            if (TextUtils.isEmpty(itemObj.getThumb())) {
                showNotification(getApplicationContext(), itemObj.getTitle(), "New video available", videoIntent);
            } else {
                showNotificationWithImage(getApplicationContext(), itemObj.getTitle(), "New video available", videoIntent, itemObj.getThumb());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showNotification(Context context, String title, String message, Intent intent) {
        notificationHelper = new NotificationHelper(context);

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK makes the
        // video screen start in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.showNotification(title, message, "0", intent);
    }

    private void showNotificationWithImage(Context context, String title, String message, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.showNotificationWithImage(title, message, "0", intent, imageUrl);
    }

}
