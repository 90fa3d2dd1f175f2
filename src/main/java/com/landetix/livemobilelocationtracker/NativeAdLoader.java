package com.landetix.livemobilelocationtracker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Random;

/**
 * Loads a custom offer of one type from the backend's "Offer" class and wires its view: the
 * image goes through Picasso, and a click opens the offer's tracking URL and starts
 * InstallService for the postback.
 */
public class NativeAdLoader {

    static final String OFFER_CLASS = "Offer";

    /**
     * One offer as the backend keeps it.
     */
    public static class Offer {
        public String title;
        public String description;
        public String buttonText;
        public String iconUrl;
        public String imageUrl;
        public String packageName;
        public String trackingUrl;
        public int offerType;
    }

    /** The offer picked by the last loadOffer, or null. */
    public volatile Offer offer;

    private final Context context;
    private final String offerType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdCallback callback;

    /**
     * A loader of no particular type, used only to register clicks.
     */
    public NativeAdLoader(Context context) {
        this(context, null);
    }

    public NativeAdLoader(Context context, String offerType) {
        this.context = context;
        this.offerType = offerType;
    }

    public void setCallback(NativeAdCallback callback) {
        this.callback = callback;
    }

    /**
     * Asks the backend for the offers of this loader's type and picks one at random. Runs on the
     * calling (background) thread; the callback then hears onOfferLoaded, or onOfferFailed when
     * there is none or the request fails, on the main thread.
     */
    public void loadOffer() {
        Offer picked = null;
        try {
            JSONObject where = null;
            if (offerType != null) {
                where = new JSONObject();
                where.put("offerType", offerType);
            }
            JSONArray offers = new AddressResolver(context).queryObjects(OFFER_CLASS, where, null);
            if (offers.length() > 0) {
                picked = toOffer(offers.getJSONObject(new Random().nextInt(offers.length())));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        offer = picked;

        final NativeAdCallback listener = callback;
        if (listener != null) {
            final boolean loaded = picked != null;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loaded) {
                        listener.onOfferLoaded(offerType);
                    } else {
                        listener.onOfferFailed(offerType);
                    }
                }
            });
        }
    }

    private static Offer toOffer(JSONObject json) {
        Offer result = new Offer();
        result.title = json.optString("title", null);
        result.description = json.optString("description", null);
        result.buttonText = json.optString("buttonText", null);
        result.iconUrl = json.optString("iconUrl", null);
        result.imageUrl = json.optString("imageUrl", null);
        result.packageName = json.optString("packageName", null);
        result.trackingUrl = json.optString("trackingUrl", null);
        result.offerType = json.optInt("offerType", -1);
        return result;
    }

    /**
     * Load failures are only logged, and the view keeps its previous content.
     */
    public void loadImage(String url, ImageView v) {
        try {
            Picasso.with(context).load(url).into(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A click on the view opens the loaded offer, as registerOfferClick does.
     */
    public void registerCallToAction(View v) {
        Offer current = offer;
        if (current != null) {
            registerOfferClick(v, current.packageName, current.trackingUrl, current.offerType, callback);
        }
    }

    /**
     * A click tells the listener (when there is one), opens the tracking URL and starts
     * InstallService with the package name, the offer name and the offer type.
     */
    public void registerOfferClick(View button, final String packageName, final String trackingUrl,
                                   final int offerType, final NativeAdCallback listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOffer(packageName, trackingUrl, offerType, listener);
            }
        });
    }

    private void openOffer(String packageName, String trackingUrl, int offerType, NativeAdCallback listener) {
        if (listener != null) {
            listener.onOfferClicked(packageName);
        }
        if (trackingUrl != null && trackingUrl.length() > 0) {
            try {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl));
                if (!(context instanceof Activity)) {
                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(view);
                if (listener != null) {
                    listener.onOfferOpened(packageName);
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (packageName != null) {
            Intent service = new Intent(context, InstallService.class);
            service.putExtra("packageName", packageName);
            service.putExtra("offerName", offerName());
            service.putExtra("offerType", String.valueOf(offerType));
            context.startService(service);
        }
    }

    /**
     * The loaded offer's title; a loader without an offer (the exit offer screen) takes the
     * "offerName" its activity was started with.
     */
    private String offerName() {
        Offer current = offer;
        if (current != null) {
            return current.title;
        }
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            return ((Activity) context).getIntent().getStringExtra("offerName");
        }
        return null;
    }
}
