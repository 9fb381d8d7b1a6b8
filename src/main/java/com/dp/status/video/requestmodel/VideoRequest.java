/*
 * Body for a filtered page of items. loadTemplates fills the category id, type and hashtags from
 * the opened template's category, plus an empty user id, limit 10, page 1, the language list and
 * the ids already held. It leaves search null, which Gson omits by default; ints left unset are
 * sent as 0.
 */
package com.dp.status.video.requestmodel;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class VideoRequest {

    String categoryId;
    String userId;
    String type;
    ArrayList<String> hashTag;
    int limit;
    ArrayList<String> ids;
    int page;
    ArrayList<String> languageId;
    String search;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHashTag(ArrayList<String> hashTag) {
        this.hashTag = hashTag;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setLanguageId(ArrayList<String> languageId) {
        this.languageId = languageId;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
