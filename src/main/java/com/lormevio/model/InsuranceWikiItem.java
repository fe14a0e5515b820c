/*
 * Model of one insurance article with getters for link, title, date and image; aid, descrip and
 * insurancever have no getters.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;

@JsonObject
public class InsuranceWikiItem {
    private String aid;
    private String arcurl;
    private String ntitle;
    private String descrip;
    private String ndate;
    private String img;
    private int insurancever;

    public String getArcUrl() {
        return arcurl;
    }

    public String getTitle() {
        return ntitle;
    }

    public String getDate() {
        return ndate;
    }

    public String getImg() {
        return img;
    }

    /**
     * Lists every field except insurancever, under a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "InsuranceWikiData{" +
                "aid='" + aid + '\'' +
                ", arcurl='" + arcurl + '\'' +
                ", ntitle='" + ntitle + '\'' +
                ", descrip='" + descrip + '\'' +
                ", ndate='" + ndate + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
