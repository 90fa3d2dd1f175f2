/*
 * Robolectric tests of the ad-free purchase started from MainMenu's adfree button, run against the
 * test backend and the test billing client. Each test registers the ads_free product and may grant
 * it. It then clicks the button and checks the adfree preference, the button's visibility, and the
 * ProductView and Purchase objects logged to the backend. Logging happens off the main thread, so
 * the backend checks poll with TestSupport.waitUntil.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.useBackend();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTest();
    }

    private static JSONArray logged(String className, String productName) {
        try {
            // Filtering by productName with a distinct title per test ("No Ads A", "No Ads B")
            // keeps each count to that test's own records. Checked exceptions become
            // AssertionError so the helper can be called inside waitUntil's lambda.
            return TestSupport.query(className, new JSONObject().put("productName", productName));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private View clickAdFree() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Idling the main looper runs the work the activity posted during setup before the button
        // is looked up; the second idle runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        View adFree = menu.findViewById(R.id.adfree);
        adFree.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return adFree;
    }

    @Test
    public void grantedPurchaseSetsAdFreeHidesTheButtonAndLogsBoth() throws Exception {
        // logObject copies these two values into adid and userobject on every logged object.
        prefs.edit().putString("adId", "ad-1").putString("objectId", "user-1").commit();
        BillingClient.registerProductForTest("ads_free", "No Ads A", "$1.99", "USD");
        BillingClient.grantPurchaseForTest("ads_free");
        View adFree = clickAdFree();
        assertTrue(prefs.getBoolean("adfree", false));
        assertEquals(View.GONE, adFree.getVisibility());

        // Both objects are logged asynchronously, so the test polls until exactly one of each
        // exists before reading them.
        TestSupport.waitUntil(() -> logged("ProductView", "No Ads A").length() == 1 && logged("Purchase", "No Ads A").length() == 1);
        JSONObject view = logged("ProductView", "No Ads A").getJSONObject(0);
        assertEquals("ads_free", view.getString("productId"));
        // The registered price "$1.99" is logged as priceString "1.99" here and as the number 1.99
        // on the purchase.
        assertEquals("1.99", view.getString("priceString"));
        assertEquals("USD", view.getString("currency"));
        assertEquals("No Ads A", view.getString("productTitle"));
        assertEquals(282, view.getInt("appVersion"));
        assertEquals("MainMenu", view.getString("activity"));
        assertEquals("ad-1", view.getString("adid"));
        assertEquals("user-1", view.getString("userobject"));
        JSONObject purchase = logged("Purchase", "No Ads A").getJSONObject(0);
        assertEquals("ads_free", purchase.getString("productId"));
        assertEquals(1.99, purchase.getDouble("price"), 1e-9);
        assertEquals("GPA.0000-0000-0000-00001", purchase.getString("orderId"));
        assertEquals("test-purchase-token-1", purchase.getString("purchaseToken"));
        assertEquals(1, purchase.getInt("purchaseState"));
        assertEquals("user-1", purchase.getString("userobject"));
    }

    @Test
    public void unpaidAdFreeChangesNothing() {
        BillingClient.registerProductForTest("ads_free", "No Ads B", "$1.99", "USD");
        View adFree = clickAdFree();
        assertFalse(prefs.getBoolean("adfree", false));
        assertEquals(View.VISIBLE, adFree.getVisibility());
        // The product view is logged even when no purchase is granted, while the Purchase count
        // for this title stays at zero.
        TestSupport.waitUntil(() -> logged("ProductView", "No Ads B").length() == 1);
        assertEquals(0, logged("Purchase", "No Ads B").length());
    }
}
