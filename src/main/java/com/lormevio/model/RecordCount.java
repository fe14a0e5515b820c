/*
 * Holds four paging counters, tr, tp, ps and pn, which start at 0, 1, 20 and 1 on a new instance;
 * ps has no getter or setter and appears only in toString.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;

@JsonObject
public class RecordCount {
    private int tr = 0;
    private int tp = 1;
    private int ps = 20;
    private int pn = 1;

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    @Override
    public String toString() {
        return "RecordCount{" +
                "tr=" + tr +
                ", tp=" + tp +
                ", ps=" + ps +
                ", pn=" + pn +
                '}';
    }
}
