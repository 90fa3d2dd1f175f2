/*
 * Shows a compass heading from the orientation sensor, both as text and by rotating an image, plus
 * a single location fix in degrees, minutes and seconds, and a banner ad unless the adfree
 * preference is set. onCreate builds the views and progress dialog, then ensurePermissions either
 * asks for location access or creates the callback and request and checks location settings. A
 * settings success, or an accepted resolution dialog returning through onActivityResult, calls
 * startLocationUpdates, and the callback stops updates after the first new fix. The
 * requestingLocation flag keeps those two paths from starting updates twice, while onResume and
 * onPause register and drop the sensor listener.
 */
package com.landetix.livemobilelocationtracker;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GPSCompass extends AppCompatActivity implements SensorEventListener {

    ImageView compassImage;
    TextView directionText;

    SensorManager sensorManager;

    /**
     * Rotation in degrees where the last compass animation ended; the next animation starts from
     * it.
     */
    Float currentAzimuth = 0F;
    /**
     * Request code for the settings resolution dialog, matched again in onActivityResult.
     */
    final int resolutionRequestCode = 4;
    /**
     * True from the moment updates are started until stopLocationUpdates clears it; both start
     * paths check it before starting.
     */
    boolean requestingLocation = false;
    /**
     * Counts permission prompts so askPermissions stops asking after two.
     */
    int permissionAttempts = 0;

    ProgressDialog progressDialog;
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedClient;
    LocationRequest locationRequest;
    private Location lastLocation;
    private LatLng lastLatLng;
    LinearLayout bannerContainer = null;
    AdView adView;
    private NativeAd nativeAd;
    SharedPreferences prefs;
    String countryCode = null;
    TextView latitudeText;
    TextView longitudeText;
    private ActionBar actionBar;
    private Typeface typeface;

    static String storedValue = "3GrujNWN2TCNwaV30i";


    private void createLocationCallback() {
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // A fix with the same latitude and longitude as the last one is ignored, leaving
                // updates running and the wait dialog showing.
                if ((lastLocation != null) && (locationResult != null) && (lastLocation.getLatitude() == locationResult.getLastLocation().getLatitude()) && (lastLocation.getLongitude() == locationResult.getLastLocation().getLongitude())) {
                    return;
                }

                lastLocation = locationResult.getLastLocation();
                // Updates stop after the first new fix, so the screen shows one position rather
                // than following it.
                stopLocationUpdates();

                if (lastLocation != null) {
                    lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    double lat = lastLatLng.latitude;
                    double longi = lastLatLng.longitude;
                    // formatCoordinates puts one space between the latitude and longitude parts
                    // and none inside either, so index 0 is latitude and index 1 is longitude, for
                    // example 12°30'0"N and 45°0'0"E.
                    latitudeText.setText("Lat: " + formatCoordinates(lat, longi).split(" ")[0]);
                    longitudeText.setText("Lng: " + formatCoordinates(lat, longi).split(" ")[1]);
                    try {
                        // The dialog was shown by startLocationUpdates; a failure to dismiss it is
                        // only logged.
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Reached when the result carries no location, after the dialog has been
                        // closed.
                        Toast.makeText(GPSCompass.this, "Location details unavailable", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
    }

    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for fixes about every 10 seconds but accepts them as often as every 5, at balanced
        // power accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    private void ensurePermissions() {
        // Access is requested only when neither fine nor coarse location is granted; either one is
        // enough to continue.
        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            askPermissions(1, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            // The callback and request must exist before the settings check, which reads
            // locationRequest, and before startLocationUpdates, which passes both to the fused
            // client.
            createLocationCallback();
            createLocationRequest();
            checkLocationSettings();
        }
    }


    private AdSize adSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to dp for the adaptive banner; for example 1080
        // pixels at density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public static String formatCoordinates(double latitude, double longitude) {
        try {
            // Rounding to whole arc-seconds first keeps the seconds field below 60. For example,
            // 12.5 gives 45000, which is 12°30'0". For -33.8688 it gives -121928, which is
            // 33°52'8" S, since division truncates toward zero and the remainder is taken as an
            // absolute value. The hemisphere follows the sign of the whole value, so -0.5 is S.
            int secondsLat = (int) Math.round(latitude * 3600);
            int degLat = secondsLat / 3600;
            int remainderLat = secondsLat % 3600;
            int minLat = Math.abs(remainderLat) / 60;
            int secLat = Math.abs(remainderLat) % 60;

            int secondsLong = (int) Math.round(longitude * 3600);
            int degLong = secondsLong / 3600;
            int remainderLong = secondsLong % 3600;
            int minLong = Math.abs(remainderLong) / 60;
            int secLong = Math.abs(remainderLong) % 60;

            String north_south = (secondsLat >= 0) ? "N" : "S";
            String east_west = (secondsLong >= 0) ? "E" : "W";


            // Degrees are printed as absolute values because the hemisphere letter already carries
            // the sign.
            return Math.abs(degLat) + "°" + minLat + "'" + secLat + "\"" + north_south + " " + Math.abs(degLong) + "°" + minLong + "'" + secLong + "\"" + east_west;


        } catch (Exception ex) {
            // The fallback prints each value with five decimals in an eight-character field,
            // separated by two spaces.
            return String.format("%8.5f", latitude) + "  " + String.format("%8.5f", longitude);
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = adSize();
        // The size is set before loading and comes from the width in the current orientation.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Both listeners are registered against this activity, so Play services drops them when
        // the activity stops.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize location requests here.
                if (requestingLocation==false) {
                    // Setting the flag first stops onActivityResult from starting a second set of
                    // updates.
                    requestingLocation=true;
                    startLocationUpdates();
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    int statusCode = ((ApiException) e).getStatusCode();
                    // Only resolvable failures are acted on: RESOLUTION_REQUIRED opens the system
                    // dialog whose answer arrives in onActivityResult under resolutionRequestCode,
                    // and SETTINGS_CHANGE_UNAVAILABLE just clears the flag so no updates start.
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                ((ResolvableApiException) e).startResolutionForResult(GPSCompass.this, resolutionRequestCode);
                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            requestingLocation=false;
                            break;
                    }
                }
            }
        });

    }

    void setupBanner() {
        // A new AdView replaces anything already in bannerContainer, which onCreate must have
        // looked up first; onDestroy destroys this view.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        loadAd();
    }


    /**
     * permissions and grantResults are parallel arrays; the first entry matching permissionType
     * decides, and a permission not in the list counts as denied.
     */
    public boolean hasPermissionGranted(String permissions[], int[] grantResults, String permissionType) {
        for (int i = 0; i < permissions.length; ++i) {
            if (permissionType.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }


    public void askPermissions(int reqCode, String... perm) {

        // At most two prompts per activity instance, after which calls do nothing. Exactly the
        // first two entries of perm are requested, so callers must pass at least two.
        if (permissionAttempts < 2) {
            ++permissionAttempts;
            ActivityCompat.requestPermissions(this, new String[]{perm[0], perm[1]}, reqCode);
        }
    }


    protected void startLocationUpdates() {

        requestingLocation = true;
        try {
            // Fine access is tried first, then coarse; both paths show the wait dialog and request
            // updates delivered on the calling thread's Looper, which is the main thread here
            // because every caller runs in a main-thread callback.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());

            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                try {
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        } catch (Exception ex) {
            // A failed request, such as one refused for missing permission, only logs and closes
            // the wait dialog.
            ex.printStackTrace();
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopLocationUpdates() {
        // Clearing the flag lets a later settings success or resolution result start updates
        // again.
        requestingLocation = false;
        // The completion listener is empty, so nothing waits for the removal to finish.
        fusedClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings dialog's result is handled: OK starts updates unless they are already
        // running, and cancel shows a toast.
        if (requestCode == resolutionRequestCode) {

            if (resultCode == Activity.RESULT_OK) {

                if (requestingLocation==false) {
                    requestingLocation=true;
                    startLocationUpdates();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                try {
                    Toast.makeText(GPSCompass.this, "Location Services not Enabled", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_s_compass);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(this.getAssets(), "Sansation_Regular.ttf");


        final SpannableString s =
                new SpannableString("Compass");
        // The title text is spanned with an ActionbarCus built from the typeface loaded out of
        // assets.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        compassImage = (ImageView) findViewById(R.id.imgcompass);

        // initialize your android device sensor capabilities
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        directionText = (TextView) findViewById(R.id.direction);
        latitudeText = (TextView) findViewById(R.id.latitude);
        longitudeText = (TextView) findViewById(R.id.longitude);

        // The dialog must exist before ensurePermissions, since the callback and
        // startLocationUpdates show and dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);


        try {
            // Falls back to "NA" when no country code has been stored.
            countryCode = prefs.getString("countrycode", "NA");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The banner is set up only when adfree is false or absent; otherwise bannerContainer and
        // adView stay null.
        if (prefs.getBoolean("adfree", false) == false) {

            bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
            setupBanner();
        }
        // fusedClient must be set before ensurePermissions, which can lead through the settings
        // check to startLocationUpdates and the callback.
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        ensurePermissions();
    }

    @Override
    protected void onDestroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.destroy();
            }
            // locationCallback is created only once permission was held, so removal is attempted
            // only when updates could have been requested; the catch keeps an exception here from
            // skipping super.onDestroy.
            if (locationCallback != null) {
                stopLocationUpdates();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 matches the request made by ensurePermissions; a grant of either permission
            // re-runs it so it now takes its setup path, while a full denial does nothing further.
            case 1: {

                if (hasPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ensurePermissions();
                } else if (hasPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ensurePermissions();
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // for the system's orientation sensor registered listeners
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering from all sensors while paused stops readings from arriving off screen.
        sensorManager.unregisterListener(this);
    }



    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

            // values[0] is the azimuth in degrees; rounding gives whole numbers, so 44.6 becomes
            // 45 and shows as "45.0 °NE" because Float.toString keeps one decimal.
            float azimuth = Math.round(event.values[0]);

            // A reading of exactly 0 changes no text.
            if (azimuth != 0) {

                // 360 matches none of the ranges below, so this separate check labels it N.
                if (azimuth == 360) {
                    directionText.setText(Float.toString(azimuth) + " °N");
                }
                // The ranges are open and tested in order, so edge values such as 22, 67 or 157
                // leave the previous text, and 271 to 291 read W because that branch comes before
                // NW.
                if (azimuth > 0 && azimuth < 22) {
                    directionText.setText(Float.toString(azimuth) + " °N");
                } else if (azimuth > 157 && azimuth < 202) {
                    directionText.setText(Float.toString(azimuth) + " °S");
                } else if (azimuth > 68 && azimuth < 112) {
                    directionText.setText(Float.toString(azimuth) + " °E");
                } else if (azimuth > 248 && azimuth < 292) {
                    directionText.setText(Float.toString(azimuth) + " °W");
                } else if (azimuth > 23 && azimuth < 67) {
                    directionText.setText(Float.toString(azimuth) + " °NE");
                } else if (azimuth > 113 && azimuth < 157) {
                    directionText.setText(Float.toString(azimuth) + " °SE");
                } else if (azimuth > 202 && azimuth < 247) {
                    directionText.setText(Float.toString(azimuth) + " °SW");
                } else if (azimuth > 270 && azimuth < 360) {
                    directionText.setText(Float.toString(azimuth) + " °NW");
                }
            }
        }

        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentAzimuth,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(120);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        compassImage.startAnimation(ra);
        // Storing the end angle lets the next animation start where this one stopped; a heading of
        // 90 leaves the image at -90.
        currentAzimuth = -degree;
    }
}
