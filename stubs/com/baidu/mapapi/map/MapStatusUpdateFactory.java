// Stand-in for the Baidu map SDK's MapStatusUpdateFactory, which cannot run here (no Baidu services).
package com.baidu.mapapi.map;

/**
 * Makes MapStatusUpdates.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
