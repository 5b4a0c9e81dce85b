// Stand-in for the Baidu map SDK's BaiduMap, which cannot run here (no Baidu services).
package com.baidu.mapapi.map;

/**
 * The map controller of a MapView. No map is drawn: it keeps the last location data and map
 * status it was given, which getLocationData() and getMapStatus() read back.
 */
public class BaiduMap {

    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Kept only while the location layer is enabled, as the real map shows it only then.
     */
    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            locationData = data;
        }
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /**
     * Moves to the new status at once (there is no animation without a renderer).
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null && update.status != null) {
            mapStatus = update.status;
        }
    }

    public MapStatus getMapStatus() {
        // Null until animateMapStatus sets a status here; the real map always reports its current
        // status.
        return mapStatus;
    }
}
