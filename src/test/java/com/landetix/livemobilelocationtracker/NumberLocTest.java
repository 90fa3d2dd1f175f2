/*
 * Tests the NumberLoc search, which looks up a number prefix in the backend's NumberInfo
 * collection. The key is the prefix, an underscore and the calling code. It then opens
 * SearchDetails with provider, circle, prefix, code and a result flag. The stored country code
 * chooses the calling code; an Indian number is looked up by four digits and a UK number by five.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NumberLocTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens NumberLoc for a stored country (the spinner's own selection clears the field first). */
    private static NumberLoc open(String countryCode) {
        TestSupport.useBackend();
        prefs().edit().putString("countrycode", countryCode).putString("adId", "nl-test").commit();
        NumberLoc activity = Robolectric.buildActivity(NumberLoc.class).setup().get();
        // Runs that queued main-thread work before search types a number, so the clearing cannot
        // erase it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types a number, clicks Search and runs the delayed lookup. */
    private static void search(NumberLoc activity, String number) {
        ((EditText) activity.findViewById(R.id.list_edit)).setText(number);
        activity.findViewById(R.id.searchnum).performClick();
        // Robolectric's paused main looper does not move on its own; idleFor advances its clock
        // 100 ms so the delayed lookup runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits for the lookup to open a screen and requires it to be SearchDetails.
     */
    private static Intent details(NumberLoc activity) {
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchDetails.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void indianNumberLooksUpItsFourDigitPrefixAndOpensTheDetails() throws Exception {
        // For 9876543210 with country in, the key is the first four digits 9876 followed by _91.
        TestSupport.seed("NumberInfo", new JSONObject().put("key", "9876_91").put("provider", "Airtel").put("circle", "Delhi NCR"));
        NumberLoc activity = open("in");
        search(activity, "9876543210");
        Intent intent = details(activity);
        assertEquals("Airtel", intent.getStringExtra("provider"));
        assertEquals("Delhi NCR", intent.getStringExtra("circle"));
        // The number extra is the prefix, not the full number.
        assertEquals("9876", intent.getStringExtra("number"));
        assertEquals(91, intent.getIntExtra("code", -1));
        assertTrue(intent.getBooleanExtra("result", false));
    }

    @Test
    public void unknownPrefixOpensNoDataAndAnEmptyNumberIsRefused() {
        NumberLoc india = open("in");
        search(india, "1234567890");
        Intent intent = details(india);
        // Nothing is seeded for 1234, so provider and circle fall back to NA and result is false.
        assertEquals("NA", intent.getStringExtra("provider"));
        assertEquals("NA", intent.getStringExtra("circle"));
        assertFalse(intent.getBooleanExtra("result", true));

        NumberLoc southAfrica = open("za");
        search(southAfrica, "");
        EditText field = southAfrica.findViewById(R.id.list_edit);
        // An empty field with country za gets an error and opens no screen.
        assertEquals("Enter The Mobilenumber", field.getError().toString());
        assertNull(shadowOf(southAfrica).getNextStartedActivity());
    }

    @Test
    public void ukNumberRetriesWithTheFiveDigitPrefix() throws Exception {
        // Only the five-digit key 77009_44 is seeded, so a match shows the lookup reached the
        // longer prefix.
        TestSupport.seed("NumberInfo", new JSONObject().put("key", "77009_44").put("provider", "Vodafone UK").put("circle", "United Kingdom"));
        NumberLoc activity = open("gb");
        search(activity, "7700900123");
        Intent intent = details(activity);
        assertEquals("Vodafone UK", intent.getStringExtra("provider"));
        assertEquals(44, intent.getIntExtra("code", -1));
        assertTrue(intent.getBooleanExtra("result", false));
    }
}
