/*
 * Drives SearchDetails with a lookup intent and checks the labels it fills, the search counter,
 * the toast and the live-location link. One case is a US number with code 1 that was found; the
 * other is an Indian number with code 91 that was not. Every launch goes through open, which
 * points the app at the local backend and writes the preferences the screen needs before it
 * starts.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The preferences are written with commit, which writes synchronously, before setup() runs the
     * activity. adHolder lists "us" as an ad country, and countryCode picks the user's country.
     * The intent carries the provider, circle and number, the dialling code and whether the lookup
     * found a result.
     */
    private static SearchDetails open(String countryCode, int code, boolean result) {
        TestSupport.useBackend();
        prefs().edit().putString("countrycode", countryCode).putString("adHolder", "{\"countryCodes\":[\"us\"]}").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetails.class)
                .putExtra("provider", "Airtel").putExtra("circle", "New York").putExtra("number", "212")
                .putExtra("code", code).putExtra("result", result);
        return Robolectric.buildActivity(SearchDetails.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void usNumberShowsItsCountryCountsTheSearchAndOffersLiveLocation() {
        // This first launch is discarded. Robolectric starts each test with empty preferences, so
        // two launches take searchCount from 0 to 2.
        open("us", 1, true);
        SearchDetails details = open("us", 1, true);
        assertEquals("United States", text(details, R.id.locationName));
        assertEquals("New York", text(details, R.id.name));
        assertEquals("212", text(details, R.id.numbertxt));
        assertEquals(2, prefs().getInt("searchCount", 0));
        // A found number shows no toast at all, so the latest toast text is null.
        assertNull(ShadowToast.getTextOfLatestToast());

        assertEquals(View.VISIBLE, details.findViewById(R.id.lnNlayout).getVisibility());
        details.findViewById(R.id.lnN).performClick();
        // Clicking lnN must start Main, the live-location screen.
        assertEquals(Main.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherCodeShowsTheNetworkAndAMissShowsNoDataFound() {
        // With code 91 the labels swap roles: the provider goes into name under "Network: ", and
        // the circle goes into locationName under "Circle", whereas the US case puts the circle
        // into name.
        SearchDetails details = open("in", 91, false);
        assertEquals("Network: ", text(details, R.id.network));
        assertEquals("Airtel", text(details, R.id.name));
        assertEquals("New York", text(details, R.id.locationName));
        assertEquals("Circle", text(details, R.id.location));
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        // A miss both shows the "No Data Found" toast and hides the live-location row.
        assertEquals(View.GONE, details.findViewById(R.id.lnNlayout).getVisibility());
    }
}
