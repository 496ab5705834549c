// Stand-in for Google Maps' UiSettings: the map draws no controls, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
