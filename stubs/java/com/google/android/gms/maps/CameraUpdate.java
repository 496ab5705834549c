// Stand-in for Google Maps' CameraUpdate: a target and zoom, or bounds to fit into the map (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    // Bounds are fitted into width x height pixels less the padding, or into the map's own size when none is given.
    CameraPosition Apply(int mapWidth, int mapHeight, float density) {
        if (bounds == null) {
            return new CameraPosition(target, zoom);
        }
        int w = Math.max(1, (width > 0 ? width : mapWidth) - 2 * padding);
        int h = Math.max(1, (height > 0 ? height : mapHeight) - 2 * padding);
        double west = GoogleMap.X(bounds.southwest.longitude), east = GoogleMap.X(bounds.northeast.longitude);
        double north = GoogleMap.Y(bounds.northeast.latitude), south = GoogleMap.Y(bounds.southwest.latitude);
        double scale = Math.min(w / (east - west), h / (south - north)) / (256 * density);
        float fit = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
        return new CameraPosition(new LatLng(GoogleMap.Lat((north + south) / 2), GoogleMap.Lng((west + east) / 2)), fit);
    }
}
