/*
 * Request body naming a target id. setFollowed writes the field that is serialized as isFollowed.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class FollowRequest {

    String _id;
    boolean isFollowed;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setFollowed(boolean followed) {
        this.isFollowed = followed;
    }
}
