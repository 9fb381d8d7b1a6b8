/*
 * Holds an image URL, a title and a description, with getters and setters. @Keep preserves the
 * field names that reflective JSON mapping, such as Gson, matches.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

@Keep
public class PurchaseModel {

    String imgurl, title, description;

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
