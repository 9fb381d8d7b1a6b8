/*
 * Holds a user's id, name and profile image URL. It is Serializable so it can travel in intents,
 * and @Keep preserves the field names used as JSON keys.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserModel implements Serializable {

    String _id, name, profileUrl;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
