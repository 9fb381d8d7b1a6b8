/*
 * Serializable holder for one image slot: its size, path, name, the prefix and postfix JSON
 * arrays, and a path chosen later through setSelectedPath. The two arrays travel as text through
 * the custom writeObject and readObject, after the default fields.
 */
package com.dp.status.video.videomaker;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

@Keep
public class ImageJsonData implements Serializable {
    private int Height;
    private int Width;
    private String ImagePath;
    private String name;
    // JSONArray is not Serializable: writeObject and readObject carry these as their JSON text
    private transient JSONArray Prefix, Postfix;
    private boolean IsCrop = false;
    private String SelectedPath = null;

    /**
     * Width comes before height in the arguments, the reverse of the field order.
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

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, Prefix first; readObject must read them back in this
        // same order. A null array is written as null and read back as null.
        out.writeObject(Prefix == null ? null : Prefix.toString());
        out.writeObject(Postfix == null ? null : Postfix.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            String prefix = (String) in.readObject(), postfix = (String) in.readObject();
            Prefix = prefix == null ? null : new JSONArray(prefix);
            Postfix = postfix == null ? null : new JSONArray(postfix);
        } catch (JSONException e) {
            // Wrapping keeps the declared IOException contract, so malformed stored text fails
            // deserialization as a stream error.
            throw new IOException(e);
        }
    }
}
