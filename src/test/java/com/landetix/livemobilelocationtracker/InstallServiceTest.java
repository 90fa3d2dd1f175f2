/*
 * Starts InstallService with offer extras and checks that it posts one record to the backend's
 * postback collection and then stops itself; without the extras it must stop straight away.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {

    @Test
    public void postsTheOfferToTheBackendThenStops() throws Exception {
        TestSupport.useBackend();
        Intent intent = new Intent().putExtra("packageName", "com.example.offer")
                .putExtra("offerName", "Offer Café").putExtra("offerType", "4");
        ServiceController<InstallService> controller = Robolectric.buildService(InstallService.class, intent).create().startCommand(0, 1);
        // Waits for stopSelf before querying, since the service stops only after posting.
        TestSupport.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());

        JSONArray posted = TestSupport.query("postback", new JSONObject().put("packagename", "com.example.offer"));
        assertEquals(1, posted.length());
        // The accented name must arrive unchanged, and the string extra 4 is stored as the integer
        // realoffertype.
        assertEquals("Offer Café", posted.getJSONObject(0).getString("offername"));
        assertEquals(4, posted.getJSONObject(0).getInt("realoffertype"));
    }

    @Test
    public void stopsAtOnceWithoutItsExtras() {
        InstallService service = Robolectric.buildService(InstallService.class, new Intent()).create().startCommand(0, 1).get();
        // Asserted right after startCommand with no wait, so the stop happens within the start
        // call.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
