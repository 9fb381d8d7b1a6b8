/*
 * Body carrying an item id together with a type string.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class VideoStatusModel {

    String _id;
    String type;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
