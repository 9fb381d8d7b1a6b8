package com.dp.status.video.videomaker;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.json.JSONArray;

@Keep
public class ImageJsonData implements Serializable {
    private int Height;
    private int Width;
    private String ImagePath;
    private String name;
    private JSONArray Prefix, Postfix;
    private boolean IsCrop = false;
    private String SelectedPath = null;

    /**
     * The arguments take width before height, the reverse of the field order. IsCrop starts false
     * and SelectedPath null.
     */
    public ImageJsonData(int width, int height, String path, JSONArray prefix, JSONArray postfix,
                         String name) {
        this.Height = height;
        this.Width = width;
        this.ImagePath = path;
        this.name = name;
        this.Prefix = prefix;
        this.Postfix = postfix;
    }

    public int getHeight() {
        return Height;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public String getName() {
        return name;
    }

    public JSONArray getPostfix() {
        return Postfix;
    }

    public JSONArray getPrefix() {
        return Prefix;
    }

    public String getSelectedPath() {
        return SelectedPath;
    }

    public int getWidth() {
        return Width;
    }

    public void setName(String n) {
        name = n;
    }

    public void setSelectedPath(String s) {
        SelectedPath = s;
    }
}
