/*
 * Model of one entry item with type, title, image, target and parameters; only some fields have
 * getters, and logincheck and param can be seen only through toString.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;

@JsonObject
public class HomeEntryItem {
    private int type;
    private int logincheck;
    private String title;
    private String img;
    private String target;
    private String param;
    private String android_param;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getTarget() {
        return target;
    }

    public String getAndroidParam() {
        return android_param;
    }

    /**
     * Prints all seven fields, including logincheck and param, which have no getters; the label
     * text differs from the class name.
     */
    @Override
    public String toString() {
        return "GjjHomeEntryItemData{" +
                "type=" + type +
                ", logincheck=" + logincheck +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", target='" + target + '\'' +
                ", param='" + param + '\'' +
                ", android_param='" + android_param + '\'' +
                '}';
    }
}
