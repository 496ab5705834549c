// Stand-in for Google Maps' CircleOptions: the centre and radius (metres) of a circle to add.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    // Nothing is drawn, so the colour is not kept.
    public CircleOptions strokeColor(int color) {
        return this;
    }
}
