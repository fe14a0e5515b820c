// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry serves:
// the type codes and the getters LocationManager reads, under the names it reads. A fix of the
// stand-in LocationClient carries its time, type code, city name and city code; the other getters
// answer 0 or null (not known).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final String time;
    private final int locType;
    private final String city;
    private final String cityCode;

    BDLocation(String time, int locType, String city, String cityCode) {
        this.time = time;
        this.locType = locType;
        this.city = city;
        this.cityCode = cityCode;
    }

    /** Time of the fix, yyyy-MM-dd HH:mm:ss. */
    public String getTime() {
        return time;
    }

    /** Latitude. */
    public double getLatitude() {
        return 0;
    }

    /** Longitude. */
    public double getLongitude() {
        return 0;
    }

    /** Altitude. */
    public double getAltitude() {
        return 0;
    }

    /** Speed. */
    public float getSpeed() {
        return 0;
    }

    /** Radius. */
    public float getRadius() {
        return 0;
    }

    /** Type code: one of the Type* constants. */
    public int getLocType() {
        return locType;
    }

    /** Number of satellites. */
    public int getSatelliteNumber() {
        return 0;
    }

    /** Direction. */
    public float getDirection() {
        return 0;
    }

    /** Address. */
    public String getAddrStr() {
        return null;
    }

    /** City name. */
    public String getCity() {
        return city;
    }

    /** City code. */
    public String getCityCode() {
        return cityCode;
    }

    /** Location description. */
    public String getLocationDescribe() {
        return null;
    }

    /** Operator. */
    public int getOperators() {
        return 0;
    }
}
