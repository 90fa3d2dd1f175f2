/*
 * Tests the upgrade screens UpgradeProInapp and UpgradeProInappSale against the BillingClient test
 * hooks and the local backend. Each test registers a product, and optionally grants a purchase,
 * before the screen starts; the screen reads the price when it opens. buy clicks the purchase
 * button and then requires four things: a restart of SplashPage, the four premium flags set, and
 * exactly one Purchase record in the backend. Other tests cover an unpaid attempt, Restore, the
 * policy link and the close button for each caller.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The field is created anew for each test, and Robolectric starts every test with empty
     * preferences, so the flags read below start false.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.useBackend();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTest();
    }

    /**
     * The activityname extra tells the screen who opened it. Idling the main looper afterwards
     * lets posted work, such as filling in the price, run before the assertions.
     */
    private static <T extends Activity> T start(Class<T> screen, String from) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("activityname", from)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String price(Activity activity) {
        return ((TextView) activity.findViewById(R.id.bottomtxt2)).getText().toString();
    }

    /** Buys with a granted purchase; answers the purchase logged for this product name. */
    private JSONObject buy(Activity activity, String name) throws Exception {
        // Purchasing completes asynchronously, so waitUntil keeps idling for up to 15 seconds
        // until some activity has been started.
        activity.findViewById(R.id.button).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashPage.class.getName(), restart.getComponent().getClassName());
        assertTrue(prefs.getBoolean("adfree", false) && prefs.getBoolean("unlock_premium", false)
                && prefs.getBoolean("get_address", false) && prefs.getBoolean("upgrade_pro", false));
        // The backend is started once per JVM and keeps its objects, so each test uses its own
        // product name, "Lifetime A", "Lifetime B" or "Lifetime Sale", to keep the count of
        // exactly one free of other tests' purchases.
        JSONArray logged = TestSupport.query("Purchase", new JSONObject().put("productName", name));
        assertEquals(1, logged.length());
        return logged.getJSONObject(0);
    }

    @Test
    public void lifetimePurchaseGrantsLogsAndRestartsSplash() throws Exception {
        BillingClient.registerProductForTest("unlock_premium", "Lifetime A", "$4.99", "USD");
        BillingClient.grantPurchaseForTest("unlock_premium");
        UpgradeProInapp upgrade = start(UpgradeProInapp.class, "SplashPage");
        // Opening the screen from SplashPage sets isUpgradeShown; the GetAddress case below leaves
        // it false.
        assertTrue(prefs.getBoolean("isUpgradeShown", false));
        // The shown price is the registered price string followed by " / Lifetime", for example
        // "$4.99" becomes "$4.99 / Lifetime".
        assertEquals("$4.99 / Lifetime", price(upgrade));

        JSONObject purchase = buy(upgrade, "Lifetime A");
        assertEquals("unlock_premium", purchase.getString("productId"));
        // The logged priceString keeps only the number: "$4.99" becomes "4.99", and in the sale
        // test "€2,49" becomes "2.49", with the comma read as the decimal point.
        assertEquals("4.99", purchase.getString("priceString"));
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("GPA.0000-0000-0000-00001", purchase.getString("orderId"));
        // The log records the caller passed in activityname.
        assertEquals("SplashPage", purchase.getString("activity"));

        // With a purchase kept, Restore starts the app anew.
        upgrade.findViewById(R.id.restoretxt).performClick();
        assertEquals(SplashPage.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidBuySetsNothingAndRestoreHasNothing() throws Exception {
        BillingClient.registerProductForTest("unlock_premium", "Lifetime B", "$4.99", "USD");
        UpgradeProInapp upgrade = start(UpgradeProInapp.class, "GetAddress");
        upgrade.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("adfree", false) || prefs.getBoolean("unlock_premium", false));
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isUpgradeShown", false));
        assertEquals(0, TestSupport.query("Purchase", new JSONObject().put("productName", "Lifetime B")).length());

        upgrade.findViewById(R.id.restoretxt).performClick();
        // With nothing bought, Restore only shows this toast.
        assertEquals("No purchases to restore.", ShadowToast.getTextOfLatestToast());
        upgrade.findViewById(R.id.policy).performClick();
        assertEquals(DisplayPData.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeOpensMainOnlyFromSplash() {
        UpgradeProInapp fromSplash = start(UpgradeProInapp.class, "SplashPage");
        fromSplash.findViewById(R.id.close).performClick();
        Intent main = shadowOf(fromSplash).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The default of true makes this fail when the isLoaded extra is missing, so Main must
        // receive an explicit false.
        assertFalse(main.getBooleanExtra("isLoaded", true));
        assertTrue(fromSplash.isFinishing());

        UpgradeProInapp fromAddress = start(UpgradeProInapp.class, "GetAddress");
        fromAddress.findViewById(R.id.close).performClick();
        // Opened from GetAddress, close starts nothing and only finishes the screen.
        assertNull(shadowOf(fromAddress).getNextStartedActivity());
        assertTrue(fromAddress.isFinishing());
    }

    @Test
    public void salePurchaseShowsPriceGrantsAndLogs() throws Exception {
        BillingClient.registerProductForTest("unlock_premium", "Lifetime Sale", "€2,49", "EUR");
        BillingClient.grantPurchaseForTest("unlock_premium");
        UpgradeProInappSale sale = start(UpgradeProInappSale.class, "SplashPage");
        assertEquals("€2,49 / Lifetime", price(sale));
        // A purchase granted through the hook but not yet bought does not count: before buy,
        // Restore still reports nothing.
        sale.findViewById(R.id.restoretxt).performClick();
        assertEquals("No purchases to restore.", ShadowToast.getTextOfLatestToast());

        JSONObject purchase = buy(sale, "Lifetime Sale");
        assertEquals("2.49", purchase.getString("priceString"));
        assertEquals("EUR", purchase.getString("currency"));
    }
}
