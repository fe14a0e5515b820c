// Stand-in for the maker's YyStat statistics SDK (com.youyu.yystat), which no registry serves: only
// the calls the app makes. It keeps the config given to init and writes each event to
// android.util.Log under the tag "YyStat".
package com.youyu.yystat;

import android.content.Context;
import android.util.Log;

import com.youyu.yystat.config.StatConfig;

import java.util.Map;

public class YyStat {

    private static final String TAG = "YyStat";

    private static StatConfig config;

    public static void init(Context context, StatConfig statConfig) {
        config = statConfig;
        Log.i(TAG, "init " + config);
    }

    /**
     * Writes the event id and its parameters (none when params is null) to the log.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + (params == null ? "" : " " + params));
    }
}
