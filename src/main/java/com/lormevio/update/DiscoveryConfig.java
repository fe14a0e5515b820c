package com.lormevio.update;

import android.app.Activity;
import android.content.Context;

import com.lormevio.insurance.R;
import com.lormevio.model.DiscoverInfo;
import com.lormevio.utils.AppUtils;
import com.lormevio.utils.JsonUtils;

/**
 * The discovery tab's config, saved in AppUtils' preferences. Listeners get "DiscoveryUpdate"
 * after each save.
 */
public class DiscoveryConfig {

    private static final DiscoveryConfig instance = new DiscoveryConfig();

    private static final String KEY_DISCOVERY_CONFIG = "DISCOVERY_CONFIG";

    private final MessageDispatcher dispatcher = new MessageDispatcher();

    private DiscoveryConfig() {
    }

    public static DiscoveryConfig getInstance() {
        return instance;
    }

    public void addListener(MessageListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeListener(MessageListener listener) {
        dispatcher.removeListener(listener);
    }

    public void saveConfig(Context context, String json) {
        AppUtils.putString(context, KEY_DISCOVERY_CONFIG, json);
        dispatcher.dispatch("DiscoveryUpdate");
    }

    /**
     * The saved config, null when none is saved.
     */
    public DiscoverInfo getDiscoverInfo(Context context) {
        return JsonUtils.fromJson(AppUtils.getString(context, KEY_DISCOVERY_CONFIG), DiscoverInfo.class);
    }

    /**
     * An entry image's height: the screen width times the ratio R.fraction.discovery_image_ratio.
     */
    public static int getImageHeight(Activity activity) {
        int width = AppUtils.getDisplayMetrics(activity).widthPixels;
        return (int) (width * activity.getResources().getFraction(R.fraction.discovery_image_ratio, 1, 1));
    }
}
