// Stand-in for Google Play services location (com.google.android.gms.location): the fused location
// provider. The stand-in (made by LocationServices) hands on to android.location.LocationManager's
// GPS provider; Robolectric's ShadowLocationManager feeds it in tests.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {

    /**
     * Registers the callback for GPS fixes, delivered on the looper (the calling thread's when
     * null), each wrapped in a LocationResult. Registering the same callback again replaces its
     * request. Throws SecurityException without a location permission.
     */
    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);

    /** Unregisters the callback; the task always succeeds. */
    Task<Void> removeLocationUpdates(LocationCallback callback);

    /**
     * The last known GPS fix (the network one when GPS has none), or a null result. Throws
     * SecurityException without a location permission.
     */
    Task<Location> getLastLocation();
}
