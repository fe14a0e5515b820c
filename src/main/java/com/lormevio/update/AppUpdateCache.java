/*
 * Caches the app update config in two forms. saveConfig stores the raw string through AppUtils
 * under LOCAL_APP_UPDATE_CONFIG and marks the static parsed copy as stale. loadConfig parses the
 * string into an AppVersionInfo again only when needed.
 */
package com.lormevio.update;

import android.content.Context;

import com.lormevio.model.AppVersionInfo;
import com.lormevio.utils.AppUtils;
import com.lormevio.utils.JsonUtils;

public class AppUpdateCache {

    private static AppVersionInfo cachedConfig;

    private static boolean dirty=false;

    public static void saveConfig(Context context,String config) {
        dirty=true;
        AppUtils.putString(context,"LOCAL_APP_UPDATE_CONFIG",config);
    }

    public static AppVersionInfo loadConfig(Context context){
        // Re-reads when nothing is cached or a save happened since the last read. For example,
        // saveConfig followed by two loadConfig calls parses once, and the second call returns the
        // cached object.
        if(cachedConfig ==null||dirty) {
            dirty=false;
            cachedConfig = JsonUtils.fromJson(AppUtils.getString(context, "LOCAL_APP_UPDATE_CONFIG"), AppVersionInfo.class);
        }
        return cachedConfig;
    }
}
