/*
 * Body for one page of a text search: the query, the page number and the page size.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

@Keep
public class SearchModel {

    String search;
    int page;
    int limit;

    public void setSearch(String search) {
        this.search = search;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
