// Stand-in for the Baidu location SDK's BDLocation, which cannot run here (no Baidu services).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * One fix, made from an Android Location, or a failure with only a type.
 */
public class BDLocation {

    /** A GPS fix. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had (no permission, provider off). */
    public static final int TypeCriteriaException = 62;
    /** A network fix. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction;

    BDLocation(int locType) {
        this.locType = locType;
    }

    BDLocation(Location location) {
        this(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        direction = location.getBearing();
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees clockwise from north. */
    public float getDirection() {
        return direction;
    }
}
