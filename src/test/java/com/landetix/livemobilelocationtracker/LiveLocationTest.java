/*
 * Follows a location from the start screen to the map and on to the address screen. Main asks for
 * fine location; once it is granted and a reading arrives, Main opens MainActivity with the point
 * and its geocoded address, then finishes. The map marks the point, and a marker tap opens
 * CurrentLocation with the values as strings. Offers seeded in the backend must appear in each
 * screen's adview box, and the static SplashPage.showAds flag decides whether ads are shown.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveLocationTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the ad box holds an offer, and checks it is one of the backend's offers of the type. */
    private static void assertOfferShown(android.app.Activity activity, String offerType) throws Exception {
        ViewGroup box = activity.findViewById(R.id.adview);
        // Waits for the first child view, then reads its title.
        TestSupport.waitUntil(() -> box.getChildCount() > 0);
        String shown = ((TextView) box.getChildAt(0).findViewById(R.id.native_ad_title)).getText().toString();
        assertTrue(shown, TestSupport.query("Offer", new JSONObject().put("offerType", offerType).put("title", shown)).length() > 0);
    }

    /**
     * Seeds a backend offer whose package name is built from the type, so type 2 gives
     * com.example.2.
     */
    private static void seedOffer(String offerType, String title) throws Exception {
        TestSupport.seed("Offer", new JSONObject().put("offerType", offerType).put("title", title)
                .put("description", "Try it").put("buttonText", "Install").put("packageName", "com.example." + offerType));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void aGrantedFixAndItsAddressOpenTheMap() {
        Context context = RuntimeEnvironment.getApplication();
        FixedGeocoder.found = List.of(FixedGeocoder.address("1 Market Street", "Springfield"));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Consumed here so that the next started activity seen below can only be the map screen.
        shadowOf(main).getNextStartedActivity(); // the permission request

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After granting in the shadow, the result callback is called directly with request code
        // 1, as the system would after the dialog.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // peek leaves the intent in place for getNextStartedActivity on the next line.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(12.5, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(77.25, map.getDoubleExtra("longitude", 0), 0);
        // The FixedGeocoder lines are joined with a comma and a space to form the address extra.
        assertEquals("1 Market Street, Springfield", map.getStringExtra("address"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMapMarksThePointAndATapOpensTheAddress() throws Exception {
        TestSupport.useBackend();
        seedOffer("2", "Offer Two");
        // A static field, so its value carries into later tests; the last test sets it back to
        // true.
        SplashPage.showAds = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("latitude", 12.5).putExtra("longitude", 77.25).putExtra("address", "1 Market Street");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        Marker marker = map.getMarkers().get(0);
        assertEquals(12.5, marker.getPosition().latitude, 0);
        assertEquals(77.25, marker.getPosition().longitude, 0);
        // The marker icon is expected at hue 120, titled Your Location, with the address as its
        // snippet.
        assertEquals(120f, marker.getIconForTest().getHueForTest(), 0);
        assertEquals("Your Location", marker.getTitle());
        assertEquals("1 Market Street", marker.getSnippet());

        map.performMarkerClick(marker);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrentLocation.class.getName(), details.getComponent().getClassName());
        // The doubles come back as strings, and the address extra is renamed formatAddress.
        assertEquals("12.5", details.getStringExtra("latitude"));
        assertEquals("77.25", details.getStringExtra("longitude"));
        assertEquals("1 Market Street", details.getStringExtra("formatAddress"));

        // The map screen shows offers of type 2.
        assertOfferShown(activity, "2");
    }

    @Test
    public void theAddressScreenShowsTheExtrasAndLoadsItsOffers() throws Exception {
        TestSupport.useBackend();
        seedOffer("4", "Offer Four");
        seedOffer("2", "Offer Two");
        // Ads off: no Facebook interstitial fails, so the loaded offer stays ready instead of being shown.
        SplashPage.showAds = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentLocation.class)
                .putExtra("latitude", "12.5").putExtra("longitude", "77.25")
                .putExtra("formatAddress", "1 Market Street").putExtra("showmap", "yes");
        CurrentLocation activity = Robolectric.buildActivity(CurrentLocation.class, intent).setup().get();
        assertEquals("12.5", text(activity, R.id.txtView2));
        assertEquals("77.25", text(activity, R.id.longitude2));
        assertEquals("1 Market Street", text(activity, R.id.address2));
        // The address screen shows an offer of type 4, and its adScheduler must also end with an
        // ad ready.
        assertOfferShown(activity, "4");
        TestSupport.waitUntil(() -> activity.adScheduler.isAdReady());
        SplashPage.showAds = true;

        // An empty latitude and no other extras leave the three placeholder texts.
        intent = new Intent(RuntimeEnvironment.getApplication(), CurrentLocation.class).putExtra("latitude", "");
        CurrentLocation empty = Robolectric.buildActivity(CurrentLocation.class, intent).setup().get();
        assertEquals("Latitude", text(empty, R.id.txtView2));
        assertEquals("Longitude", text(empty, R.id.longitude2));
        assertEquals("Address", text(empty, R.id.address2));
    }
}
