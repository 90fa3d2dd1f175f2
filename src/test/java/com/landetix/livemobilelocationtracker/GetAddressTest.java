/*
 * Tests the GetAddress screen, which reads its latitude and longitude fields when its button is
 * clicked. Preferences written before the activity is built choose its path. Invalid input sets an
 * error on the field. Locked users go to one of two upgrade screens, chosen by the country code
 * and the JSON under adHolder. Ad-free users get a geocoded address or NA. Lock events reach the
 * backend's Event collection.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetAddressTest {

    /**
     * The default preferences of the test application, where the tests store the keys GetAddress
     * reads.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void find(GetAddress activity, String latitude, String longitude) {
        ((EditText) activity.findViewById(R.id.latitude)).setText(latitude);
        ((EditText) activity.findViewById(R.id.longitude)).setText(longitude);
        activity.findViewById(R.id.getaddress).performClick();
    }

    /**
     * Commits the country code, builds a new activity and searches a valid point, returning the
     * intent it started or null.
     */
    private static Intent findLocked(String countryCode) {
        // commit writes synchronously, so the value is stored before the activity is created.
        prefs().edit().putString("countrycode", countryCode).commit();
        GetAddress activity = Robolectric.buildActivity(GetAddress.class).setup().get();
        find(activity, "12.5", "77.25");
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counts FALock events logged by GetAddress for the given ad id.
     */
    private static int lockEvents(String adId) {
        try {
            return TestSupport.query("Event", new JSONObject().put("name", "FALock")
                    .put("className", "GetAddress").put("adid", adId)).length();
        } catch (Exception e) {
            // Rethrown unchecked so callers need not handle the query's checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void lockedFindChecksTheFieldsLogsAndOpensTheInappUpgrade() {
        TestSupport.useBackend();
        prefs().edit().putString("countrycode", "in").putString("adId", "ga-locked")
                .putString("adHolder", "{\"inappCountries\":[\"in\"]}").commit();
        GetAddress activity = Robolectric.buildActivity(GetAddress.class).setup().get();

        // A whole number such as 12 is refused as a latitude, and likewise 77 as a longitude.
        find(activity, "12", "77.25");
        assertEquals("Enter Latitude", ((EditText) activity.findViewById(R.id.latitude)).getError().toString());
        find(activity, "12.5", "77");
        assertEquals("Enter Longitude", ((EditText) activity.findViewById(R.id.longitude)).getError().toString());
        // Neither refused search may open another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        find(activity, "12.5", "77.25");
        // The country in is listed under inappCountries, so a valid search opens UpgradeProInapp.
        assertEquals(UpgradeProInapp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitUntil(() -> lockEvents("ga-locked") == 1);
    }

    @Test
    public void otherCountriesGetTheSaleScreenWithTheOfferFlagOnlyForOfferCountries() {
        TestSupport.useBackend();
        prefs().edit().putString("adHolder", "{\"inappCountries\":[\"in\"],\"offerCountries\":[\"us\"]}").commit();

        Intent offer = findLocked("us");
        assertEquals(UpgradeProInappSale.class.getName(), offer.getComponent().getClassName());
        // us is under offerCountries, so the sale screen gets offer set to true; fr is in neither
        // list and gets the sale screen with no offer extra at all.
        assertTrue(offer.getBooleanExtra("offer", false));

        Intent plain = findLocked("fr");
        assertEquals(UpgradeProInappSale.class.getName(), plain.getComponent().getClassName());
        assertFalse(plain.hasExtra("offer"));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void adfreeShowsTheGeocodedAddressOrNA() {
        TestSupport.useBackend();
        prefs().edit().putBoolean("adfree", true).commit();
        // found is static and answers every Geocoder, so setting it here decides what the next
        // lookups return.
        FixedGeocoder.found = List.of(FixedGeocoder.address("1 Main Street", "Springfield"));
        GetAddress activity = Robolectric.buildActivity(GetAddress.class).setup().get();
        TextView shown = activity.findViewById(R.id.address2);

        find(activity, "12.5", "77.25");
        TestSupport.waitUntil(() -> shown.getText().length() > 0);
        // The address lines are joined with a comma and a space.
        assertEquals("1 Main Street, Springfield", shown.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        FixedGeocoder.found = List.of();
        find(activity, "12.5", "77.25");
        // An empty result list shows NA.
        TestSupport.waitUntil(() -> shown.getText().toString().equals("NA"));
    }
}
