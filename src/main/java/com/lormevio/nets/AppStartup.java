/*
 * Seeds default car-insurance settings, rate tables and discovery-page entries into local config
 * stores on first run, then asks the server for newer data at startup. initConfigCache guards each
 * seed with a string flag in AppUtils storage, so each seed is written at most once per flag key.
 * requestAppStart reads the cached rate and discovery versions and posts them with the app
 * version. On a success response it stores any returned app-update, rate and discovery data, then
 * invokes the callback. Results arrive on HttpClient's worker thread, so every toast, the
 * discovery save and the callback are posted to the main-thread handler.
 */
package com.lormevio.nets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormevio.utils.AppUtils;
import com.lormevio.insurance.LormevioInsurance;
import com.lormevio.model.DiscoverInfo;
import com.lormevio.model.InsuranceProduct;
import com.lormevio.update.AppUpdateCache;
import com.lormevio.update.DiscoveryConfig;
import com.lormevio.update.InsuranceConfig;
import com.lormevio.update.UpdateException;

import org.json.JSONObject;

/**
 * 用于app启动时调用
 */
public final class AppStartup {

    /**
     * Read once when the class initializes, so later changes to LormevioInsurance.debugMode do not
     * switch the host or logging.
     */
    private static final boolean DEBUG = LormevioInsurance.debugMode;
    /**
     * Bound to the main looper so code running on any thread can show toasts and run callbacks on
     * the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化 内置配置缓存
     */
    public static void initConfigCache(final Context context) {
        // 初始化 用户配置
        if ( "false".equals(AppUtils.getString(context, "IS_CAR_INSURANCE_CONFIG_CACHE", "false")) ){
            // A flag that was never stored reads as the default "false", so this block runs until
            // the flag becomes "true". If any setter throws UpdateException, the flag write below
            // is skipped and the whole default set is retried on the next call.
            try {
                InsuranceConfig.getInstance().setCarPrice("");
                InsuranceConfig.getInstance().setDsfzrxPeifuIndex("0");
                InsuranceConfig.getInstance().setSeatsType("1");
                InsuranceConfig.getInstance().setJqxChecked(true);
                InsuranceConfig.getInstance().setDsfzrxChecked(true);
                InsuranceConfig.getInstance().setCshhxIndex("0");
                InsuranceConfig.getInstance().setClssxChecked(true);
                InsuranceConfig.getInstance().setQcdqxChecked(true);
                InsuranceConfig.getInstance().setWgzrxChecked(true);
                InsuranceConfig.getInstance().setCsryzrxChecked(false);
                InsuranceConfig.getInstance().setBlddpsxChecked(false);
                InsuranceConfig.getInstance().setZrssxChecked(false);
                InsuranceConfig.getInstance().setCshhxChecked(false);
                InsuranceConfig.getInstance().setBlddpsxIndex("0");
                // Written after every setter succeeds, so the flag records only a fully applied
                // default set.
                AppUtils.putString(context, "IS_CAR_INSURANCE_CONFIG_CACHE", "true");
            } catch (final UpdateException e) {
                // Posted to the main looper because Toast must be shown from a looper thread, and
                // this method does not fix which thread calls it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "初始化用户配置失败,错误信息：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // 初始化 费率配置
        if( "false".equals(AppUtils.getString(context, "IS_CAR_INSURANCE_RATE_CONFIG_CACHE_1", "false")) ) {
            // Seeds the rate table with insurancever 1, the version requestAppStart reports until
            // the server sends a replacement. The flag is read with a "false" default, so renaming
            // the key makes this seed run again on installed apps.
            InsuranceConfig.getInstance().saveRateConfig("{\"insurancever\":1,\"thirdpartyinsurance\":[{\"seatminnum\":0,\"seatmaxnum\":6,\"costlist\":[{\"insureprice\":\"785\",\"peifuprice\":\"50000\"},{\"insureprice\":\"1099\",\"peifuprice\":\"100000\"},{\"insureprice\":\"1240\",\"peifuprice\":\"150000\"},{\"insureprice\":\"1335\",\"peifuprice\":\"200000\"},{\"insureprice\":\"1492\",\"peifuprice\":\"300000\"},{\"insureprice\":\"1772\",\"peifuprice\":\"500000\"},{\"insureprice\":\"2308\",\"peifuprice\":\"1000000\"}]},{\"seatminnum\":7,\"seatmaxnum\":-1,\"costlist\":[{\"insureprice\":\"672\",\"peifuprice\":\"50000\"},{\"insureprice\":\"941\",\"peifuprice\":\"100000\"},{\"insureprice\":\"1062\",\"peifuprice\":\"150000\"},{\"insureprice\":\"1142\",\"peifuprice\":\"200000\"},{\"insureprice\":\"1277\",\"peifuprice\":\"300000\"},{\"insureprice\":\"1517\",\"peifuprice\":\"500000\"},{\"insureprice\":\"1976\",\"peifuprice\":\"1000000\"}]}],\"robberyinsurance\":[{\"seatminnun\":0,\"seatmaxnum\":6,\"basecost\":\"120\",\"rate\":\"0.0049\"},{\"seatminnum\":7,\"seatmaxnum\":-1,\"basecost\":\"140\",\"rate\":\"0.0044\"}],\"carlossinsurance\":{\"baselostpay\":\"459\",\"lostrate\":\"0.010880\"},\"forceinsurance\":\"950\",\"personnelinsurance\":\"50\",\"specialinsurance\":\"0.2\",\"noliabilityinsurance\":\"0.2\",\"burning\":\"0.0015\",\"glassbreakage\":[\"0.0025\",\"0.0015\"],\"scratchesinsurance\":[{\"carminvalue\":0,\"carmaxvalue\":300000,\"costlist\":[{\"insureprice\":\"400\",\"peifuprice\":\"2000\"},{\"insureprice\":\"570\",\"peifuprice\":\"5000\"},{\"insureprice\":\"760\",\"peifuprice\":\"10000\"},{\"insureprice\":\"1140\",\"peifuprice\":\"20000\"}]},{\"carminvalue\":300001,\"carmaxvalue\":500000,\"costlist\":[{\"insureprice\":\"585\",\"peifuprice\":\"2000\"},{\"insureprice\":\"900\",\"peifuprice\":\"5000\"},{\"insureprice\":\"1170\",\"peifuprice\":\"10000\"},{\"insureprice\":\"1780\",\"peifuprice\":\"20000\"}]},{\"carminvalue\":500001,\"carmaxvalue\":-1,\"costlist\":[{\"insureprice\":\"850\",\"peifuprice\":\"2000\"},{\"insureprice\":\"1100\",\"peifuprice\":\"5000\"},{\"insureprice\":\"1500\",\"peifuprice\":\"10000\"},{\"insureprice\":\"2250\",\"peifuprice\":\"20000\"}]}]}");
            AppUtils.putString(context, "IS_CAR_INSURANCE_RATE_CONFIG_CACHE_1", "true");
        }

        // 初始化 发现页配置
        if( "false".equals(AppUtils.getString(context, "IS_DISCOVERY_CONFIG_CACHE_3", "false")) ) {
            // Seeds the discovery list with discoverver 3, which requestAppStart sends until a
            // server copy is saved over it.
            DiscoveryConfig.getInstance().saveConfig(context, "{\"discoverver\":3,\"discoverlist\":[{\"type\":0,\"logincheck\":0,\"title\":\"精品推荐\",\"img\":\"http://api.example/image/home/skin/chexian/discovery_recommend.jpg\",\"target\":\"http://api.example/query/down.html\"},{\"type\":0,\"logincheck\":0,\"title\":\"贷款\",\"img\":\"http://api.example/image/home/skin/chexian/discovery_loan.jpg\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.insurance.LoanWebActivity;S.WEBPAGE_TITLE=;S.WEBPAGE_URL=http://www.loan.example/5/dk/?qd=chexian&xt=az&wz=;end\",\"android_param\":\"1\"},{\"type\":1,\"logincheck\":0,\"title\":\"车险咨询\",\"img\":\"http://api.example/image/home/skin/chexian/insurance_wiki.jpg\",\"target\":\"intent:#Intent;component=pkg/com.lormevio.insurance.InsuranceWikiActivity;end \"}]}");
            AppUtils.putString(context, "IS_DISCOVERY_CONFIG_CACHE_3", "true");
        }
    }

    /**
     * 向服务器发起app启动
     * @param cb 启动成功后的回调
     */
    public static void requestAppStart(final Context context, final StartCallback cb) {
        final String releaseVersion = AppUtils.getAppVersionName(context);
        final InsuranceProduct insuranceProduct = InsuranceConfig.getInstance().getRateConfig();
        final DiscoverInfo discoverInfo = DiscoveryConfig.getInstance().getDiscoverInfo(context);

        // If either store returns null, its version is sent as "0".
        String insuranceVer = (insuranceProduct == null ? "0" : String.valueOf(insuranceProduct.getInsuranceVer()));
        String discoverVer = (discoverInfo == null ? "0" : String.valueOf(discoverInfo.getDiscoverVer()));
        // HttpClient.post writes this string as the raw request body.
        String params =
                "source=" + AppUtils.getSmInfo(context).getSource() +
                "&releaseVersion=" + releaseVersion +
                        "&insurancever=" + insuranceVer +
                        "&discoverver=" + discoverVer;

        // DEBUG only switches the host; the path is the same for both.
        final String api = (DEBUG ? "https://test.api.example" : "https://api.example") + "/carinsurance/start.go";
        // onResult runs on the worker thread that HttpClient.postAsync starts, not on the main
        // thread.
        HttpClient.postAsync(api, params, new HttpClient.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // HttpClient.post returns null on any connection, HTTP-error or I/O failure, so
                // those cases end here silently and cb is never called.
                if (TextUtils.isEmpty(result)) {
                    if(DEBUG) {
                        Log.i("AppStart", "result null");
                    }
                    return;
                }

                try {
                    if(DEBUG) {
                        Log.i("AppStart", "result：" + result);
                    }

                    JSONObject rst = new JSONObject(result);
                    // optInt yields 0 when "code" is absent or not numeric, which takes the
                    // non-success branch.
                    int code = rst.optInt("code");
                    final String desc = rst.optString("desc");
                    // Only code 1 goes on to parsing. Any other code shows desc as a toast when it
                    // is non-empty, and the callback is skipped.
                    if (code != 1/*失败*/) {
                        if (!TextUtils.isEmpty(desc)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        /****解析解析*****/
                        JSONObject results = rst.optJSONObject("results");
                        if (results != null) {
                            // 解析 升级包数据
                            JSONObject config = results.optJSONObject("config");
                            JSONObject app = results.optJSONObject("app");
                            if (app != null) {
                                // Update info is stored whenever "app" is present, whether or not
                                // "config" exists.
                                AppUpdateCache.saveConfig(context, app.toString());
                            }

                            if (config != null) {
                                JSONObject insuranceCost = config.optJSONObject("insurancecost");
                                final JSONObject discover = config.optJSONObject("discover");
                                // 解析 费率配置
                                if (insuranceCost != null) {
                                    // The rate config is saved directly on this worker thread,
                                    // unlike the discovery config.
                                    InsuranceConfig.getInstance().saveRateConfig(insuranceCost.toString());
                                }
                                // 解析 发现页配置
                                if (discover != null) {
                                    // Saved on the main thread. Because cb.onStarted is posted
                                    // afterwards to the same looper, it runs after this save
                                    // completes.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DiscoveryConfig.getInstance().saveConfig(context, discover.toString());
                                        }
                                    });
                                }
                            }
                        }

                        // Fires for every code-1 response, even when "results" is missing.
                        if (cb != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onStarted();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // A JSON parse error or any other exception thrown while parsing or saving
                    // shows this toast, and cb is not called.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "更新配置文件失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * onStarted is invoked on the main thread after a code-1 start response.
     */
    public interface StartCallback {
        void onStarted();
    }
}
