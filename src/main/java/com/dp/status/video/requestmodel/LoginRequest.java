/*
 * Setter-only body for a login: account id, url, name, login type, email, the registered device id
 * and a device token. Nothing here reads the fields back, so they matter only when serialized
 * under these names.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class LoginRequest {

    String id;
    String url;
    String name;
    String type;
    String email;
    String registerDeviceId;
    String deviceToken;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRegisterDeviceId(String registerDeviceId) {
        this.registerDeviceId = registerDeviceId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
