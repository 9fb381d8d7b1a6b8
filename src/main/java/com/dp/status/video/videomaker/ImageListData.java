/*
 * Serializable image entry filled through setters after the no-argument constructor: dimensions,
 * name, image path, a crop flag that defaults to false, and a selected path that defaults to null.
 * @Keep stops code shrinking from removing or renaming the class.
 */
package com.dp.status.video.videomaker;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ImageListData implements Serializable {

    private int Height;
    private int Width;
    private String name;
    private String ImagePath;
    private boolean IsCrop = false;
    private String SelectedPath = null;

    public ImageListData() {
    }

    public int getHeight() {
        return Height;
    }

    public String getName() {
        return name;
    }

    public String getSelectedPath() {
        return SelectedPath;
    }

    public int getWidth() {
        return Width;
    }

    public boolean isCrop() {
        return IsCrop;
    }

    public void setCrop(boolean isCrop) {
        IsCrop = isCrop;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public void setImagePath(String path) {
        ImagePath = path;
    }

    public void setName(String n) {
        name = n;
    }

    public void setSelectedPath(String selectedPath) {
        SelectedPath = selectedPath;
    }

    public void setWidth(int width) {
        Width = width;
    }
}
