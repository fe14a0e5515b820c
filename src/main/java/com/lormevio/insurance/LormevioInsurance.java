/*
 * Process-wide setup that runs once at app start. It clears the debug flag, starts Fresco image
 * loading, configures Umeng and YyStat analytics from the app's SmInfo, and then loads the
 * insurance coverage configuration and the startup config cache.
 */
package com.lormevio.insurance;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.lormevio.utils.AppUtils;
import com.lormevio.nets.AppStartup;
import com.lormevio.update.InsuranceConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.youyu.yystat.YyStat;
import com.youyu.yystat.config.StatConfig;

public class LormevioInsurance extends Application {

    /**
     * Starts true, and onCreate sets it to false before any setup step runs.
     */
    public static boolean debugMode = true;

    @Override
    public void onCreate() {
        super.onCreate();
        debugMode = false;
        Fresco.initialize(this);
        initUmengAnalytics();
        initYystat(getApplicationContext());
        // 在应用启动的时候获取险种配置信息
        InsuranceConfig.getInstance().init(getApplicationContext());
        AppStartup.initConfigCache(getApplicationContext());
    }

    private void initUmengAnalytics() {
        // The app key and channel for Umeng both come from SmInfo, which initYystat reads again
        // for the version code and channel.
        AppUtils.SmInfo smInfo = AppUtils.getSmInfo(getApplicationContext());
        // 友盟统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this
                , smInfo.getAppKey(), smInfo.getChannel()));
        if (debugMode) {
            Log.d("LormevioInsurance", "sm:" + smInfo.toString());
        }
    }

    private void initYystat(Context context) {
        AppUtils.SmInfo smInfo = AppUtils.getSmInfo(context);
        StatConfig.StatConfigBuilder builder = new StatConfig.StatConfigBuilder();
        // The version is SmInfo's numeric version code as a string, the device id comes from
        // AppUtils, and the user id and extra fields are left empty.
        builder.setAppId("yy_chexian")
                .setAppName(context.getResources().getString(R.string.app_name))
                .setVersion(String.valueOf(smInfo.getVersionCode()))
                .setChannel(smInfo.getChannel())
                .setDeviceId(AppUtils.getDeviceId(context))
                .setUserId("")
                .setExtra("");
        YyStat.init(this, builder.build(context));
    }
}
