/*
 * Body carrying one item id; it is used for counting views and for likes.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class VideoView {

    String _id;

    public void set_id(String _id) {
        this._id = _id;
    }
}
