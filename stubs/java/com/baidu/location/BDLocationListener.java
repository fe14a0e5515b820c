// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which no registry
// serves: only what LocationManager uses, under the names it uses.
package com.baidu.location;

public interface BDLocationListener {

    /**
     * Receives a location fix.
     */
    void onReceiveLocation(BDLocation location);
}
