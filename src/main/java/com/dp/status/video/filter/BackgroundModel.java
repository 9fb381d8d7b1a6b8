/*
 * Serializable bean holding one background entry's string fields and numeric flags, read and
 * written only through plain getters and setters; @Keep stops code shrinking from removing or
 * renaming its members.
 */
package com.dp.status.video.filter;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BackgroundModel implements Serializable {

    private String id = "";
    private String align = "";
    private String url = "";
    private String turl = "";
    private String size = "";
    /**
     * The three Long fields are boxed and their setters accept null, so getIsads, getIsedit and
     * getColor can return null, and unboxing that result would throw; isads and isedit start at 1,
     * color at 2.
     */
    private Long isads = 1L;
    private Long isedit = 1L;
    private Long color = 2L;
    /**
     * mode and png are primitives, so they always hold a number, defaulting to 2 and 0.
     */
    private long mode = 2L;
    private long png = 0L;

    public String getAlign() {
        return this.align;
    }

    public Long getColor() {
        return this.color;
    }

    public String getId() {
        return this.id;
    }

    public Long getIsads() {
        return this.isads;
    }

    public Long getIsedit() {
        return this.isedit;
    }

    public long getMode() {
        return this.mode;
    }

    public long getPng() {
        return this.png;
    }

    public String getSize() {
        return this.size;
    }

    public String getTurl() {
        return this.turl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setColor(Long color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsads(Long isads) {
        this.isads = isads;
    }

    public void setIsedit(Long isedit) {
        this.isedit = isedit;
    }

    public void setMode(long mode) {
        this.mode = mode;
    }

    public void setPng(long png) {
        this.png = png;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
