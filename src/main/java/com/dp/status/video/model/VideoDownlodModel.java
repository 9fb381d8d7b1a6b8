package com.dp.status.video.model;

import android.net.Uri;

import androidx.annotation.Keep;

import java.io.File;
import java.io.Serializable;

@Keep
public class VideoDownlodModel implements Serializable {

    /**
     * DATA is public, so it can be set directly as well as through setDATA. getDATA returns the
     * same field. Uri is not Serializable, so it is written as its string.
     */
    public transient Uri DATA;
    private File filePath;
    private String title;

    public Uri getDATA() {
        return DATA;
    }

    public File getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setDATA(Uri DATA) {
        this.DATA = DATA;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        out.writeObject(DATA == null ? null : DATA.toString());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        DATA = uri == null ? null : Uri.parse(uri);
    }
}
