/*
 * Request body pairing an existing user id with a device token for a repeat login.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class LoginAgainRequest {

    String _id;
    String deviceToken;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
