// Stand-in for the Baidu map SDK's MapStatusUpdate, which cannot run here (no Baidu services).
package com.baidu.mapapi.map;

/**
 * A change of the map's status, made by MapStatusUpdateFactory.
 */
public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
