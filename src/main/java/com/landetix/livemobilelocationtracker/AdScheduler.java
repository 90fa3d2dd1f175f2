package com.landetix.livemobilelocationtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Full-screen custom offer of one type: loads it from the backend in the background and, once it
 * is ready and the host screen is in the foreground, shows it in LastActivity. Each load is shown
 * once.
 */
public class AdScheduler {

    private final Context context;
    private final NativeAdLoader loader;
    private volatile boolean ready = false;
    private volatile boolean paused = false;

    public AdScheduler(Context context, String type) {
        this.context = context;
        this.loader = new NativeAdLoader(context, type);
    }

    /**
     * Loads an offer of this type. Synchronous, so it runs in a background task.
     */
    public void loadAd() {
        loader.loadOffer();
        ready = loader.offer != null;
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Mirrors the host screen's paused state; showAd does nothing while paused.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Opens LastActivity with the loaded offer, when one is ready and the host is not paused.
     */
    public void showAd() {
        NativeAdLoader.Offer offer = loader.offer;
        if (!ready || paused || offer == null) {
            return;
        }
        // No screen hands the scheduler a callback, so no earlier listener is left in place.
        LastActivity.listener = null;

        Intent intent = new Intent(context, LastActivity.class);
        intent.putExtra("butttext", offer.buttonText);
        intent.putExtra("offerName", offer.title);
        intent.putExtra("offerDesc", offer.description);
        intent.putExtra("offerImageUrl", offer.iconUrl);
        intent.putExtra("proimageurl", offer.imageUrl);
        intent.putExtra("packageName", offer.packageName);
        intent.putExtra("trackingUrl", offer.trackingUrl);
        intent.putExtra("offerType", offer.offerType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        ready = false;
    }
}
