/*
 * Runs one Baidu location request and remembers the city it finds. A caller gets a new manager
 * from getInstance with a callback and a context. It may call requestPermission on Android 6.0 and
 * later, then calls startLocation, which builds a fresh LocationClient with a LocationListener. On
 * a result, the listener stops the client and, if the result counts as success, saves the city
 * name and code through AppUtils. It then passes the location and the flag to the callback, and
 * the static getters read the saved values back.
 */
package com.lormevio.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lormevio.utils.AppUtils;

import java.lang.ref.SoftReference;

/**
 * <p>
 * 用于处理定位
 */
public class LocationManager {

    /**
     * Called from LocationListener for each handled result; success is false for server, network
     * and criteria errors.
     */
    public interface LocationCallback {
        void onLocationResult(BDLocation location, boolean success);
    }

    /**
     * Public fields; startLocation replaces locClient and locListener on every call, and the
     * listener stops whichever client locClient holds when it fires.
     */
    public LocationClient locClient;
    public LocationListener locListener;
    public LocationCallback callback;
    /**
     * Held softly, so the context must stay reachable while locating: startLocation and the
     * listener dereference get() without a null check.
     */
    private SoftReference<Context> contextRef;

    private LocationManager(LocationCallback callback, Context context) {
        this.callback = callback;
        this.contextRef = new SoftReference<>(context);
    }

    /**
     * Not a singleton: every call builds a separate manager with its own client state.
     */
    public static LocationManager getInstance(LocationCallback callback, Context context) {
        return new LocationManager(callback, context);
    }

    /**
     * 在android 6.0上需要动态申请权限
     */

    public void requestPermission(Activity ac) {
        // Runtime permissions start after LOLLIPOP_MR1 (API 22); on older versions nothing is
        // requested. Only fine location is checked, but both fine and coarse are requested, and
        // 100 is the request code the activity's permission result callback receives.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int result = ContextCompat.checkSelfPermission(ac, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    //没有授权，请求授权
                    ActivityCompat.requestPermissions(
                            ac,
                            new String[]{
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                            },
                            100
                    );
                }
            }
        }

    }

    /**
     * 执行一次定位
     */
    public void startLocation() {
        // The application context is used so the client does not hold the caller's context; each
        // call stops the previous client and creates a new client and listener.
        if (locClient != null) {
            // Stops the client from an earlier call before it is replaced.
            locClient.stop();
        }
        locClient = new LocationClient(contextRef.get().getApplicationContext());
        locListener = new LocationListener();
        locClient.registerLocationListener(locListener);

        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(1000);
        option.a(true);
        option.b(true);
        option.c(true);
        option.f(true);
        option.g(false);
        option.d(true);
        option.e(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    /**
     * 获取上次定位到的城市名
     */
    public static String getLastCityName(Context context){
        // Returns the empty default until LocationListener has saved a successful result.
        return AppUtils.getString(context,"LAST_LOCATION_CITY_NAME","");
    }

    /**
     * 获取最近定位到的城市代码
     */
    public static String getLastCityCode(Context context){
        // Written together with the city name, so both values come from the same result.
        return AppUtils.getString(context,"LAST_LOCATION_CITY_CODE","");
    }

    /**
     * Inner class, so it reads the enclosing manager's locClient, contextRef and callback.
     */
    public class LocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Success is true for GPS, network, offline and any unlisted type, and false only for
            // server error, network exception and criteria exception. For example, TypeServerError
            // saves nothing but still reaches the callback with false.
            boolean success = false;
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps定位成功");
                success = true;

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                success = true;

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                sb.append("\ndescribe : ");
                sb.append("离线定位成功，离线定位结果也是有效的");
                success = true;

            } else if (location.getLocType() == BDLocation.TypeServerError) {
                sb.append("\ndescribe : ");
                sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");

            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                sb.append("\ndescribe : ");
                sb.append("网络不同导致定位失败，请检查网络是否通畅");

            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                sb.append("\ndescribe : ");
                sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

            } else {
                // 其他返回码也按定位成功处理
                success = true;
            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());// 位置语义化信息
            // Stops the client on the result it handles, ending the request started in
            // startLocation.
            locClient.stop();

            if (success) {
                // Stored under the keys that getLastCityName and getLastCityCode read.
                AppUtils.putString(contextRef.get(),"LAST_LOCATION_CITY_NAME", location.getCity());
                AppUtils.putString(contextRef.get(),"LAST_LOCATION_CITY_CODE", location.getCityCode());
            }

            // The callback runs for both outcomes, after the city values are stored.
            if (callback != null) {
                callback.onLocationResult(location, success);
            }
        }
    }
}
