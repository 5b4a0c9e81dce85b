// Stand-in for the Baidu map SDK's MapStatus, which cannot run here (no Baidu services).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Where the map looks: its centre and zoom level.
 */
public class MapStatus {

    public final LatLng target;
    public final float zoom;

    private MapStatus(Builder builder) {
        this.target = builder.target;
        this.zoom = builder.zoom;
    }

    public static class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(this);
        }
    }
}
