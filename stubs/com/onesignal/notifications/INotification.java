// Stand-in for OneSignal's notification: its additional data.
package com.onesignal.notifications;

import org.json.JSONObject;

public class INotification {
    private final JSONObject additionalData;

    INotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
