/*
 * Static helpers over an Android Context. They cover strings kept in one private preferences file,
 * the app's own package version and manifest meta-data, and thin wrappers over the display,
 * input-method and connectivity services. getSmInfo joins the manifest meta-data with the version
 * code from getPackageInfo into an immutable SmInfo. Lookups of the app's own package turn the
 * checked NameNotFoundException into IllegalStateException, so callers need no try blocks. Nothing
 * is cached: each call fetches its preferences or system service anew.
 */
package com.lormevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class AppUtils {

    /**
     * The one SharedPreferences file of the app.
     */
    private static final String PREFERENCES_NAME = "lormevio_insurance";

    /**
     * defValue comes back only when key is absent; a value of another type stored under key makes
     * SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * null when nothing is stored under key.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a following getString already sees value.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The versionName of this app's package, e.g. "1.2.3".
     */
    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * App key, channel and source from the manifest's meta-data UMENG_APPKEY, UMENG_CHANNEL and
     * APP_SOURCE; the version code from the package info.
     */
    public static SmInfo getSmInfo(Context context) {
        Bundle metaData;
        try {
            // Without GET_META_DATA the returned info.metaData is null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // APP_SOURCE is read with get and String.valueOf because a numeric manifest value is
        // stored as an Integer, which getString would return as null; a value of 3 becomes "3",
        // and an absent key becomes "null".
        return new SmInfo(metaData.getString("UMENG_APPKEY"), metaData.getString("UMENG_CHANNEL"),
                String.valueOf(metaData.get("APP_SOURCE")), getPackageInfo(context).versionCode);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 are enough, since versionName and versionCode are filled without extra
            // flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place with the size and density of the display as this activity's
        // window manager reports it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Focuses view and opens the soft keyboard on it.
     */
    public static void showSoftInput(Context context, View view) {
        // Focus comes first because showSoftInput expects the view that currently has focus;
        // SHOW_IMPLICIT lets the system decline to open the keyboard.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Immutable; its constructor is package-private, so only classes of this package can build
     * one, as getSmInfo does.
     */
    public static class SmInfo {
        private final String appKey;
        private final String channel;
        private final String source;
        private final int versionCode;

        SmInfo(String appKey, String channel, String source, int versionCode) {
            this.appKey = appKey;
            this.channel = channel;
            this.source = source;
            this.versionCode = versionCode;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }

        public String getSource() {
            return source;
        }

        public int getVersionCode() {
            return versionCode;
        }

        @Override
        public String toString() {
            return "SmInfo{" +
                    "appKey='" + appKey + '\'' +
                    ", channel='" + channel + '\'' +
                    ", source='" + source + '\'' +
                    ", versionCode=" + versionCode +
                    '}';
        }
    }
}
