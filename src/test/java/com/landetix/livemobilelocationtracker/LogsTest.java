/*
 * Sends one event through EventLogTask and one purchase through AddressResolver.logPurchase. It
 * then checks that the backend holds a record with every field, including the adId preference
 * stored as adid.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Test
    public void eventsAndPurchasesReachTheBackend() throws Exception {
        TestSupport.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        // This stored adId is attached to both logged records.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("adId", "ad-logs").commit();

        // The four arguments become className, name, time and tag in that order; get blocks up to
        // 15 seconds for the task to finish.
        new EventLogTask(app).execute("MainMenu", "Compass", "1700000000000", "Compass_MM").get(15, TimeUnit.SECONDS);
        assertEquals(1, TestSupport.query("Event", new JSONObject().put("className", "MainMenu").put("name", "Compass")
                .put("time", "1700000000000").put("tag", "Compass_MM").put("adid", "ad-logs")).length());

        // The backend is queried immediately afterwards, so the record must be stored by the time
        // logPurchase returns.
        new AddressResolver(app).logPurchase("adfree", "$1.99", "USD", "Ad Free", 1.99, "GPA.logs", "token-logs",
                7, 1700000000001L, 1, "Ad Free (App)", "MainMenu");
        assertEquals(1, TestSupport.query("Purchase", new JSONObject().put("productId", "adfree").put("priceString", "$1.99")
                .put("currency", "USD").put("productName", "Ad Free").put("price", 1.99).put("orderId", "GPA.logs")
                .put("purchaseToken", "token-logs").put("appVersion", 7).put("purchaseTime", 1700000000001L)
                .put("purchaseState", 1).put("productTitle", "Ad Free (App)").put("activity", "MainMenu")
                .put("adid", "ad-logs")).length());
    }
}
