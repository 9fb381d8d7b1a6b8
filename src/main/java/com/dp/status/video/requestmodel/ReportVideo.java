/*
 * Body for reporting an item: its id, a free-text description and a report type, sent under these
 * field names.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class ReportVideo {

    String _id;
    String description;
    String type;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }
}
