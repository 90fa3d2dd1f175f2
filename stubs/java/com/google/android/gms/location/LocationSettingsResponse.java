// Stand-in for Google Play services location (com.google.android.gms.location): the success answer of
// SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    public LocationSettingsResponse() {
    }
}
