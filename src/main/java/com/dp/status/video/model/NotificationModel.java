/*
 * Carries one notification that links two UserModel references, along with its own id and a follow
 * flag. Because it is Serializable, writing it out also writes both UserModel values, so each of
 * them must itself be serializable when non-null.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NotificationModel implements Serializable {
    private UserModel userId;
    private UserModel followingUserId;
    private String _id;
    /**
     * Unlike the other fields, this one is package-private, and it stays false until setFollowed
     * runs.
     */
    boolean isFollowed;

    public NotificationModel (){

    }

    public UserModel getFollowingUserId() {
        return followingUserId;
    }

    public UserModel getUserId() {
        return userId;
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

    public void setFollowingUserId(UserModel followingUserId) {
        this.followingUserId = followingUserId;
    }

    public void setUserId(UserModel userId) {
        this.userId = userId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
