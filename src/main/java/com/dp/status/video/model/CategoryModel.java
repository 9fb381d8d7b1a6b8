/*
 * Holds one category: its id, name, type, icon, hashtag list and show flag, with getters only. It
 * is Serializable so it can travel in intent extras, and @Keep preserves the field names.
 */
package com.dp.status.video.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class CategoryModel implements Serializable {

    String _id, name, type, icon;
    ArrayList<String> hashTag;
    boolean cat_show;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<String> getHashTag() {
        return hashTag;
    }

    public boolean isCat_show() {
        return cat_show;
    }
}
