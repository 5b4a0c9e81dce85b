// Stand-in for the Baidu location SDK's LocationClientOption, which cannot run here (no Baidu
// services).
package com.baidu.location;

/**
 * How a LocationClient locates.
 */
public class LocationClientOption {

    boolean openGps;

    /**
     * True: fixes come from GPS; false: from the network provider.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * The coordinate system asked for. Not used here: the stand-in has no Baidu conversion, so
     * fixes keep the device's (WGS84) coordinates.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * Milliseconds between fixes in the real SDK. Not used here: the stand-in passes on every fix
     * the device gives, at the device's own rate.
     */
    public void setScanSpan(int scanSpan) {
    }
}
