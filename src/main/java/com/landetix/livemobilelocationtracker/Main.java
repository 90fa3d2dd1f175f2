/*
 * Turns one device location fix into an address and hands both to MainActivity. onCreate builds a
 * non-cancelable progress dialog. When fine location is already granted it starts updates at once;
 * otherwise it asks for both location permissions and lets onRequestPermissionsResult start
 * updates on a grant or finish on a refusal. The first LocationResult removes the callback and
 * starts ResolveAddressTask. Its background step geocodes the fix, and its main-thread step
 * dismisses the dialog, starts MainActivity with latitude, longitude and address, and finishes
 * this screen.
 */
package com.landetix.livemobilelocationtracker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import model.AddressResult;

/**
 * Live Location: asks for the location permission, takes one fix, resolves its address in the
 * background, then opens the map with latitude, longitude and address, and finishes.
 */
public class Main extends AppCompatActivity {

    ProgressDialog progressDialog;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown only once updates are requested and dismissed only in onPostExecute,
        // so the screen stays blocked until the address attempt ends.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, decides; an empty array from a cancelled request
        // finishes the screen just like a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            finish();
        }
    }

    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        // The 10 s interval and 5 s fastest interval matter only until the first fix arrives,
        // since the callback removes itself then.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One fix is enough: updates stop and the address is looked up.
                fusedClient.removeLocationUpdates(locationCallback);
                new ResolveAddressTask().execute(locationResult.getLastLocation());
            }
        };
        progressDialog.show();
        // Both callers run on the main thread, so Looper.myLooper() is the main looper and
        // onLocationResult runs there, where it may start the AsyncTask.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private class ResolveAddressTask extends AsyncTask<Location, Void, String> {
        Location location;

        @Override
        protected String doInBackground(Location... params) {
            // The field is written in the background and read in onPostExecute; AsyncTask runs the
            // two steps in that order.
            location = params[0];
            // The coordinates go through text, so 12.5 becomes "12.5", because the public
            // resolveAddress parses strings.
            AddressResult result = new AddressResolver(Main.this).resolveAddress(Main.this, "" + location.getLatitude(), "" + location.getLongitude());
            // A null result (no geocoder, no address or a failed lookup) becomes an empty address
            // rather than null, so the map screen always gets a string.
            return result != null ? result.getAddress() : "";
        }

        @Override
        protected void onPostExecute(String address) {
            progressDialog.dismiss();
            Intent intent = new Intent(Main.this, MainActivity.class);
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            intent.putExtra("address", address);
            startActivity(intent);
            finish();
        }
    }
}
