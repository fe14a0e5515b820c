// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
// serves: only what LocationManager calls, under the names it calls. After start() it reports
// ONE fix to the registered listener, posted on the main looper. The fix is read from system
// properties when started: stub.location.type (a BDLocation type code; TypeServerError when unset),
// stub.location.city (city name) and stub.location.citycode (city code). stop() drops a fix not
// yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private LocationClientOption option;
    private Runnable pendingFix;

    /**
     * The stand-in needs nothing from the context.
     */
    public LocationClient(Context context) {
    }

    /**
     * Registers the listener that gets the fix.
     */
    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the options.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Starts: takes the fix from the system properties and posts it to the listener.
     */
    public void start() {
        final BDLocation location = new BDLocation(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                Integer.getInteger("stub.location.type", BDLocation.TypeServerError),
                System.getProperty("stub.location.city"),
                System.getProperty("stub.location.citycode"));
        pendingFix = new Runnable() {
            @Override
            public void run() {
                pendingFix = null;
                listener.onReceiveLocation(location);
            }
        };
        handler.post(pendingFix);
    }

    /**
     * Stops: a fix not yet delivered is dropped.
     */
    public void stop() {
        handler.removeCallbacks(pendingFix);
        pendingFix = null;
    }
}
