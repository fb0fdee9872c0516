/*
 * Robolectric tests of push handling. push hands a RemoteMessage to a freshly built
 * MyFirebaseMessagingService, as the push service would, and returns the shadow of the shared
 * notification manager. Every message carries a JSON string under the key data. When a thumb loads
 * from the test server, a picture notification with id 101 is posted; otherwise a text
 * notification with id 100 is posted. Both open an intent that carries the VideoItem. The token
 * test refreshes through MyFirebaseInstanceIDService, then expects the same token at the server,
 * in AppPreferences and in a local broadcast.
 */
package com.allerex.videostatusmedia.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.allerex.videostatusmedia.AppTestSupport;
import com.allerex.videostatusmedia.helper.AppPreferences;
import com.allerex.videostatusmedia.model.VideoItem;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service's part: hands a data message to the app's messaging service. */
    private ShadowNotificationManager push(RemoteMessage message) {
        // Each push builds a new service, but the notification manager is shared. Later posts with
        // the same id replace earlier ones, which the third push in the first test relies on.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static RemoteMessage message(String json) {
        // The JSON goes under the key data. The empty-map test shows that a message without it
        // posts nothing.
        return new RemoteMessage(Collections.singletonMap("data", json), "New video");
    }

    private static VideoItem opened(Notification notification) {
        // The VideoItem travels as a Serializable extra named video, read from the content intent
        // without sending it.
        return (VideoItem) shadowOf(notification.contentIntent).getSavedIntent().getSerializableExtra("video");
    }

    @Test
    public void messageWithAThumbPostsThePictureNotificationAndOneWithoutTheTextOne() {
        ShadowNotificationManager notifications = push(message(
                "{\"id\":\"7\",\"title\":\"Seven\",\"thumb\":\"" + server.baseUrl() + "media/thumb1.png\"}"));
        Notification picture = notifications.getNotification(101);
        assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("Seven", picture.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("7", opened(picture).getId());
        // The picture notification is posted instead of the text one, not beside it.
        assertNull(notifications.getNotification(100));

        Notification text = push(message("{\"id\":\"8\",\"title\":\"Eight\"}")).getNotification(100);
        // Without a thumb, the body is the fixed text and the title is not checked.
        assertEquals("New video available", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("8", opened(text).getId());

        // A thumb that is no web address still gets the text notification.
        assertEquals("9", opened(push(message("{\"id\":\"9\",\"title\":\"Nine\",\"thumb\":\"no thumb\"}")).getNotification(100)).getId());
    }

    @Test
    public void messageWithNoDataPostsNothing() {
        assertTrue(push(new RemoteMessage(Collections.<String, String>emptyMap(), "Hello")).getAllNotifications().isEmpty());
    }

    @Test
    public void refreshedTokenIsSavedRegisteredAndBroadcast() throws Exception {
        // Collects the token of each broadcast in the order received.
        final List<String> broadcast = new ArrayList<>();
        // The receiver is registered before the refresh so that the broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The server registration and the broadcast may complete after onTokenRefresh returns, so
        // both are awaited together.
        waitFor(() -> server.tokens().size() == 1 && broadcast.size() == 1);
        String token = server.tokens().get(0);
        assertNotNull(token);
        // The token must match in all three places: the server, the preferences under fcm_token,
        // and the broadcast.
        assertEquals(token, AppPreferences.getInstance().getString("fcm_token", null));
        assertEquals(token, broadcast.get(0));
    }
}
