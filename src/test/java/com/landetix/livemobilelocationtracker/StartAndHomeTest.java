/*
 * Covers the launch path and the main menu. The splash test runs SplashPage three times in one
 * test, changing preferences between runs, and checks which screen it opens and which values it
 * writes or keeps. The menu tests launch MainMenu with and without adfree. They check the intent
 * each button starts, the sync of a seeded UserObject through the local backend, and the "Please
 * wait..." dialog.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets up SplashPage, requires that it finishes itself, and returns the one intent it started;
     * each call pops that intent from the shadow's queue.
     */
    private static Intent splash() {
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheUpgradeOnFirstRunThenTheMenu() {
        // First run on empty preferences: no adfree and no isUpgradeShown, so the splash opens
        // UpgradeProInapp, tags it with activityname "SplashPage", and stores countrycode "us" and
        // an adId.
        Intent first = splash();
        assertEquals(UpgradeProInapp.class.getName(), first.getComponent().getClassName());
        assertEquals("SplashPage", first.getStringExtra("activityname"));
        String adId = prefs().getString("adId", null);
        assertEquals("us", prefs().getString("countrycode", null));
        assertNotNull(adId);

        // Second run: adfree true goes straight to MainMenu and turns the static showAds off.
        // countrycode is changed to "in" here so the next run can show whether the splash rewrites
        // it.
        prefs().edit().putBoolean("adfree", true).putString("countrycode", "in").commit();
        assertEquals(MainMenu.class.getName(), splash().getComponent().getClassName());
        assertFalse(SplashPage.showAds);

        // Third run: not ad-free, but the upgrade screen was already shown, so the splash again
        // opens MainMenu, now with showAds on. Since "in" and the first adId are still stored, the
        // splash keeps values that already exist.
        prefs().edit().putBoolean("adfree", false).putBoolean("isUpgradeShown", true).commit();
        assertEquals(MainMenu.class.getName(), splash().getComponent().getClassName());
        assertTrue(SplashPage.showAds);
        assertEquals("in", prefs().getString("countrycode", null));
        assertEquals(adId, prefs().getString("adId", null));
    }

    @Test
    public void menuOpensItsScreensAndSyncsTheUserObject() throws Exception {
        TestSupport.useBackend();
        // Seeds a UserObject with two lists and stores its objectId, so the menu syncs that
        // object. An AddressResolver on the menu then exposes the synced holder once it is
        // non-null, and both lists must come back in order.
        String objectId = TestSupport.seed("UserObject", new JSONObject()
                .put("countryCodes", new JSONArray(Arrays.asList("in", "us")))
                .put("inappCountries", new JSONArray(Arrays.asList("gb"))));
        prefs().edit().putString("objectId", objectId).commit();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        AddressResolver resolver = new AddressResolver(menu);
        TestSupport.waitUntil(() -> resolver.getAdHolder() != null);
        assertEquals(Arrays.asList("in", "us"), resolver.getAdHolder().getCountryCodes());
        assertEquals(Arrays.asList("gb"), resolver.getAdHolder().getInappCountries());

        // The latest dialog is the menu's progress dialog, which is already dismissed once the
        // sync has finished.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf(wait).getMessage().toString());
        assertFalse(wait.isShowing());

        menu.findViewById(R.id.livelocation).performClick();
        assertEquals(Main.class.getName(), started(menu));
        menu.findViewById(R.id.compass).performClick();
        assertEquals(GPSCompass.class.getName(), started(menu));
        menu.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + menu.getPackageName(), rate.getDataString());
        menu.findViewById(R.id.share).performClick();
        // Share starts a chooser; the text of the wrapped intent must end with the details link
        // for this package.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith("details?id=" + menu.getPackageName()));

        // The options menu item opens DisplayPData, and back opens LastActivity instead of only
        // closing the menu.
        shadowOf(menu).getOptionsMenu().performIdentifierAction(R.id.privacypolicy, 0);
        assertEquals(DisplayPData.class.getName(), started(menu));
        menu.onBackPressed();
        assertEquals(LastActivity.class.getName(), started(menu));
    }

    @Test
    public void adFreeMenuUsesItsLayoutWithoutAdsOrWaiting() {
        // With adfree set the menu uses a layout without adviewparent, hides the adfree view and
        // shows no dialog.
        prefs().edit().putBoolean("adfree", true).commit();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertNull(menu.findViewById(R.id.adviewparent));
        assertEquals(View.GONE, menu.findViewById(R.id.adfree).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
