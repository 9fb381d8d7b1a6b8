/*
 * Setter-only body that registers a device: its id, the app version, a device token and the device
 * version. All are strings sent under these field names.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class RegisterDevice {

    String deviceId;
    String appVersion;
    String deviceToken;
    String deviceVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
