// Stand-in for Google Play services location (com.google.android.gms.location): checks the device's
// location settings. The stand-in (made by LocationServices) succeeds while LocationManager's GPS
// provider is enabled, and otherwise fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose
// resolution opens the location source settings.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public interface SettingsClient {

    Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest);
}
