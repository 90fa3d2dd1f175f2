/*
 * Covers the offer path. NativeAdLoader fetches an offer of one type from the backend and reports
 * onOfferLoaded or onOfferFailed with the type. AdScheduler holds a loaded offer and opens
 * LastActivity with its fields as extras, but only when ready and not paused. LastActivity shows
 * those extras, and its button starts InstallService and opens the tracking link.
 */
package com.landetix.livemobilelocationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Holds every field the tests compare, in one fixed key order so JSON strings can be compared;
     * the package name and tracking path are built from the type, so type 4 gives com.example.4.
     */
    private static JSONObject offer(String title, String type) throws Exception {
        return new JSONObject().put("title", title).put("description", title + " body").put("buttonText", "Install")
                .put("iconUrl", "https://localhost:1/i.png").put("imageUrl", "https://localhost:1/m.png")
                .put("packageName", "com.example." + type).put("trackingUrl", "https://localhost:1/t" + type)
                .put("offerType", type);
    }

    /** Loads an offer of the type; its callback notes each call in calls as "method id". */
    private static NativeAdLoader load(String type, List<String> calls) {
        NativeAdLoader loader = new NativeAdLoader(RuntimeEnvironment.getApplication(), type);
        // A dynamic proxy implements NativeAdCallback, so every callback method is recorded
        // without a hand-written class; the first argument is expected to be the offer type.
        loader.setCallback((NativeAdCallback) Proxy.newProxyInstance(NativeAdCallback.class.getClassLoader(),
                new Class<?>[]{NativeAdCallback.class}, (p, m, a) -> {
                    calls.add(m.getName() + " " + a[0]);
                    return null;
                }));
        loader.loadOffer();
        // Returns once any callback has fired, whether load or failure.
        TestSupport.waitUntil(() -> !calls.isEmpty());
        return loader;
    }

    @Test
    public void exitOfferShowsItsExtrasAndItsButtonOpensTheOffer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LastActivity.class)
                .putExtra("butttext", "Get it").putExtra("offerName", "Exit offer").putExtra("offerDesc", "A fine app")
                .putExtra("offerImageUrl", "https://localhost:1/i.png").putExtra("proimageurl", "https://localhost:1/m.png")
                .putExtra("packageName", "com.example.exit").putExtra("trackingUrl", "https://localhost:1/track")
                .putExtra("offerType", 2);
        LastActivity activity = Robolectric.buildActivity(LastActivity.class, intent).setup().get();
        assertEquals("Exit offer", ((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("A fine app", ((TextView) activity.findViewById(R.id.native_ad_body)).getText().toString());
        TextView button = activity.findViewById(R.id.native_ad_call_to_action);
        assertEquals("Get it", button.getText().toString());

        button.performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.example.exit", service.getStringExtra("packageName"));
        assertEquals("Exit offer", service.getStringExtra("offerName"));
        // The integer extra 2 reaches the service as the string 2.
        assertEquals("2", service.getStringExtra("offerType"));
        // The same click also opens the tracking URL with ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost:1/track", view.getDataString());

        activity.findViewById(R.id.cancel).performClick();
        // Cancel finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loaderPicksAnOfferOfItsTypeOrFails() throws Exception {
        TestSupport.useBackend();
        TestSupport.seed("Offer", offer("Two", "2"));
        TestSupport.seed("Offer", offer("Four", "4"));

        // Other tests may store offers of type "4" too; the pick is random, so load until it is ours.
        List<String> calls = new ArrayList<>();
        NativeAdLoader.Offer o = null;
        // Stops at the first load whose title is Four or after 100 tries; calls is cleared each
        // round, so it holds only the last load's callback.
        for (int i = 0; i < 100 && (o == null || !"Four".equals(o.title)); i++) {
            calls.clear();
            o = load("4", calls).offer;
        }
        assertEquals(Arrays.asList("onOfferLoaded 4"), calls);
        // Rebuilt in the key order of offer(), with the numeric type turned back into a string, so
        // one string comparison checks every field.
        JSONObject fields = new JSONObject().put("title", o.title).put("description", o.description)
                .put("buttonText", o.buttonText).put("iconUrl", o.iconUrl).put("imageUrl", o.imageUrl)
                .put("packageName", o.packageName).put("trackingUrl", o.trackingUrl).put("offerType", "" + o.offerType);
        assertEquals(offer("Four", "4").toString(), fields.toString());

        calls.clear();
        // No offer of type 9 is seeded here, so this load is expected to fail.
        load("9", calls);
        // Pointing the server preference at localhost port 1 makes the next load of type 4 fail as
        // well, so the loader takes its server address from this preference.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", "https://localhost:1").commit();
        load("4", calls);
        assertEquals(Arrays.asList("onOfferFailed 9", "onOfferFailed 4"), calls);
    }

    @Test
    public void schedulerShowsTheLoadedOfferOnlyWhenReadyAndNotPaused() throws Exception {
        TestSupport.useBackend();
        TestSupport.seed("Offer", offer("Scheduled", "7"));
        Application app = RuntimeEnvironment.getApplication();
        AdScheduler scheduler = new AdScheduler(app, "7");
        scheduler.showAd();
        // Showing before any load opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        scheduler.loadAd();
        // Paused after loading, so the next showAd must still open nothing.
        scheduler.setPaused(true);
        scheduler.showAd();
        assertNull(shadowOf(app).getNextStartedActivity());

        scheduler.setPaused(false);
        // No wait follows loadAd, so the offer must be ready by the time the pause is lifted.
        scheduler.showAd();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LastActivity.class.getName(), shown.getComponent().getClassName());
        // Maps each LastActivity extra back to the offer field it carries, such as offerName to
        // title and proimageurl to imageUrl.
        JSONObject extras = new JSONObject().put("title", shown.getStringExtra("offerName"))
                .put("description", shown.getStringExtra("offerDesc")).put("buttonText", shown.getStringExtra("butttext"))
                .put("iconUrl", shown.getStringExtra("offerImageUrl")).put("imageUrl", shown.getStringExtra("proimageurl"))
                .put("packageName", shown.getStringExtra("packageName")).put("trackingUrl", shown.getStringExtra("trackingUrl"))
                .put("offerType", "" + shown.getIntExtra("offerType", -1));
        assertEquals(offer("Scheduled", "7").toString(), extras.toString());
    }
}
