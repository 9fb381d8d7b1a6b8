/*
 * Holds one followable account's name, profile URL, id and follow flag as a plain bean; the fields
 * have no access modifier, so code in the same package can read them without the getters.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

@Keep
public class FollowModel {

    String name, profileUrl, _id;
    /**
     * False until setFollowed is called.
     */
    boolean isFollowed;

    public String getName() {
        return name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String get_id() {
        return _id;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
