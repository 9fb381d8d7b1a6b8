/*
 * Serializable bean of text settings: format, label, replace key, text transform, type, value, a
 * separator and an is_time flag. Each is set through its setter after the no-argument constructor.
 * The accessors keep the underscored field names, so is_time is read through getIs_time. @Keep
 * stops code shrinking from removing or renaming the class.
 */
package com.dp.status.video.videomaker;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class TextJsonData implements Serializable {

    private String format;
    private String label;
    private String replace_key;
    private String text_transform;
    private String type;
    private boolean is_time;
    private String value;
    private String separator;

    public TextJsonData() {
    }

    public String getFormat() {
        return format;
    }

    public boolean getIs_time() {
        return is_time;
    }

    public String getLabel() {
        return label;
    }

    public String getReplace_key() {
        return replace_key;
    }

    public String getText_transform() {
        return text_transform;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIs_time(boolean is_time) {
        this.is_time = is_time;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReplace_key(String replace_key) {
        this.replace_key = replace_key;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setText_transform(String text_transform) {
        this.text_transform = text_transform;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
