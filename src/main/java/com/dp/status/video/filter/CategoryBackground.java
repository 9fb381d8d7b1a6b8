/*
 * Serializable bean for one background category: numeric fields count, h, w, order and opacity,
 * plus a category name and a set of two-letter string fields, all exposed through plain getters
 * and setters with no validation. @Keep stops code shrinking from removing or renaming its
 * members. Nothing is computed, so each getter returns exactly what was last set or the field's
 * initializer.
 */
package com.dp.status.video.filter;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryBackground implements Serializable {
    /**
     * count, h, order and w have no initializer, so they read 0 until set.
     */
    private long count;
    private long h;
    /**
     * opacity is the only numeric field with a non-zero default, so a fresh object reports 100.
     */
    private long opacity = 100;
    private long order;
    private long w;
    /**
     * id and every two-letter field start as empty strings, so their getters return "" rather than
     * null on a fresh object.
     */
    private String id = "";
    /**
     * cat_name is the only String with no initializer, so getCat_name returns null until
     * setCat_name is called, and callers need to guard against that.
     */
    private String cat_name;
    private String th = "";
    private String ms = "";
    private String en = "";
    private String ar = "";
    private String da = "";
    private String de = "";
    private String el = "";
    private String es = "";
    private String fa = "";
    private String fr = "";
    private String hi = "";
    private String in = "";
    private String it = "";
    private String iw = "";
    private String ja = "";
    private String ko = "";
    private String nl = "";
    private String pl = "";
    private String pt = "";
    private String ro = "";
    private String ru = "";
    private String sv = "";
    private String sk = "";
    private String tr = "";
    private String zh = "";


    public String getAr() {
        return this.ar;
    }

    public String getCat_name() {
        return this.cat_name;
    }

    public long getCount() {
        return this.count;
    }

    public String getDa() {
        return this.da;
    }

    public String getDe() {
        return this.de;
    }

    public String getEl() {
        return this.el;
    }

    public String getEn() {
        return this.en;
    }

    public String getEs() {
        return this.es;
    }

    public String getFa() {
        return this.fa;
    }

    public String getFr() {
        return this.fr;
    }

    /**
     * getH and getW return whatever longs were set; this class enforces no relation between them.
     */
    public long getH() {
        return this.h;
    }

    public String getHi() {
        return this.hi;
    }

    public String getId() {
        return this.id;
    }

    public String getIn() {
        return this.in;
    }

    public String getIt() {
        return this.it;
    }

    public String getIw() {
        return this.iw;
    }

    public String getJa() {
        return this.ja;
    }

    public String getKo() {
        return this.ko;
    }

    public String getMs() {
        return this.ms;
    }

    public String getNl() {
        return this.nl;
    }

    public long getOpacity() {
        return this.opacity;
    }

    public long getOrder() {
        return this.order;
    }

    public String getPl() {
        return this.pl;
    }

    public String getPt() {
        return this.pt;
    }

    public String getRo() {
        return this.ro;
    }

    public String getRu() {
        return this.ru;
    }

    public String getSk() { return this.sk; }

    public String getSv() {
        return this.sv;
    }

    public String getTh() {
        return this.th;
    }

    public String getTr() {
        return this.tr;
    }

    public long getW() {
        return this.w;
    }

    public String getZh() {
        return this.zh;
    }

    /**
     * Each String setter stores the given reference as is, including null, so after setAr(null)
     * getAr returns null even though the field started empty.
     */
    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setH(long h) {
        this.h = h;
    }

    public void setHi(String hi) {
        this.hi = hi;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setIw(String iw) {
        this.iw = iw;
    }

    public void setJa(String ja) {
        this.ja = ja;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    /**
     * No clamping is done: a value of 250 or -5 is kept and returned unchanged by getOpacity.
     */
    public void setOpacity(long opacity) {
        this.opacity = opacity;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setRo(String ro) {
        this.ro = ro;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public void setTh(String th) {
        this.th = th;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public void setW(long w) {
        this.w = w;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }
}
