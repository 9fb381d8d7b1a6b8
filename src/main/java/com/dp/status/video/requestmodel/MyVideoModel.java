/*
 * Body for one page of a user's items. loadTemplates fills it with the user id, a limit of 10 and
 * pageNumber.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class MyVideoModel {

    String userId;
    int limit;
    int page;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
