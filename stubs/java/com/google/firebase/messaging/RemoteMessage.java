// Stand-in for Firebase's RemoteMessage, written for this project: a message's data payload and
// its optional notification body. A run or a test builds one with the public constructor.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Takes the data map and body directly, whereas Firebase's RemoteMessage is built from an
     * Android Bundle.
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
