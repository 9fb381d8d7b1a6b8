// Stand-in for FCM's RemoteMessage: the message's data bundle, with FCM's "gcm.notification.*" keys as its notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    public Notification getNotification() {
        return data.containsKey("gcm.notification.body") ? new Notification(data.getString("gcm.notification.body")) : null;
    }

    /**
     * Only the body is kept; the real Notification also has a title and other fields.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
