// Stand-in for Google Play services' location LocationListener: receives the fixes the fused provider stand-in hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
