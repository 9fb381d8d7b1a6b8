/*
 * Plain @Keep bean for a filter category: a name that starts null and two long flags, isads and
 * ispro, that both start at 1; unlike the other models here it is not Serializable.
 */
package com.dp.status.video.filter;

import androidx.annotation.Keep;

@Keep
public class FilterModel {
    private String cat_name;
    private long isads = 1;
    private long ispro = 1;

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) { this.cat_name = cat_name; }

    public long getIsads() {
        return this.isads;
    }


    public long getIspro() {
        return this.ispro;
    }

    public void setIsads(long isads) {
        this.isads = isads;
    }

    public void setIspro(long ispro) {
        this.ispro = ispro;
    }
}
