// Stand-in for Google Play services location (com.google.android.gms.location): entry point to the
// fused location client and the settings client. Both stand-ins work on the device's
// android.location.LocationManager (GPS provider); no Play services app is involved.
package com.google.android.gms.location;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Hands out location and settings clients that work on the device's LocationManager rather than
 * through Google Play services as the library does, and each call returns a new client with its
 * own callback map.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new LocationManagerClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new LocationManagerClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new LocationManagerSettings(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new LocationManagerSettings(context);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The fused client on LocationManager's GPS provider. */
    private static final class LocationManagerClient implements FusedLocationProviderClient {

        private final Context context;
        private final Map<LocationCallback, LocationListener> listeners =
                Collections.synchronizedMap(new IdentityHashMap<LocationCallback, LocationListener>());

        LocationManagerClient(Context context) {
            this.context = context;
        }

        private void checkPermission() {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
            }
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
            checkPermission();
            if (looper == null) {
                looper = Looper.myLooper();
                if (looper == null) {
                    throw new IllegalStateException("invalid null looper");
                }
            }
            removeLocationUpdates(callback);
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            };
            listeners.put(callback, listener);
            // Only the GPS provider is asked, with the request's interval as minimum time and no
            // minimum distance; the priority and fastest interval are ignored, unlike the
            // library's fused provider.
            locationManager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    request.getInterval(), 0f, listener, looper);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager(context).removeUpdates(listener);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Location> getLastLocation() {
            checkPermission();
            LocationManager lm = locationManager(context);
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return Tasks.forResult(location);
        }
    }

    /** The settings client: satisfied while the GPS provider is enabled. */
    private static final class LocationManagerSettings implements SettingsClient {

        private final Context context;

        LocationManagerSettings(Context context) {
            this.context = context;
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
            // The answer rests only on whether GPS is enabled, and the settings request is
            // ignored, whereas the library checks the request against the device's settings.
            if (locationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return Tasks.forResult(new LocationSettingsResponse());
            }
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", resolution)));
        }
    }
}
