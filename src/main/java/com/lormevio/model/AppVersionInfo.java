/*
 * Read-only model of the stored app update config, which AppUpdateCache builds with
 * JsonUtils.fromJson; the fields have no setters or initial values, so they stay null unless that
 * parsing fills them.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;

@JsonObject
public class AppVersionInfo {

    private String type;
    private String content;
    private String url;
    private String appversion;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getAppversion() {
        return appversion;
    }

}
