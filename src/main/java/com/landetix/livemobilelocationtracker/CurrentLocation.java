/*
 * Screen that shows the latitude, longitude and address passed in its intent extras and surrounds
 * them with ads. onCreate always requests a Facebook native ad into adContainer, and falls back to
 * a NativeAdLoader offer if that request errors. A true "show" extra starts an AdMob interstitial,
 * and any "showmap" extra starts a Facebook interstitial plus a scheduled custom ad. A progress
 * dialog covers an interstitial load, and the ad callbacks dismiss it. The paused flag, set in
 * onPause and cleared in onResume, keeps the asynchronous callbacks from showing an interstitial
 * while the activity is not in the foreground.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class CurrentLocation extends AppCompatActivity implements InterstitialAdListener {

    private ActionBar actionBar;
    Typeface typeface;
    private LinearLayout adContainer;
    private NativeAd nativeAd;
    private LinearLayout nativeAdLayout;
    private AdChoicesView adChoicesView;
    /**
     * Filled once in onCreate from the latitude, longitude and formatAddress extras.
     */
    private TextView latitudeView, longitudeView, addressView;
    /**
     * Shared by both interstitial paths; when both "show" and "showmap" are present, the second
     * branch in onCreate replaces the dialog made by the first.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned by loadCustomAd before LoadNativeAdTask starts, because the task reads this field
     * rather than receiving the loader.
     */
    NativeAdLoader nativeAdLoader;

    private InterstitialAd interstitialAd;
    /**
     * Set by scheduleAds, then read by onError as the fallback when the Facebook interstitial
     * fails; it stays null unless "showmap" was passed.
     */
    AdScheduler adScheduler;
    /**
     * Read by the ad callbacks, which can arrive after the user has left the screen.
     */
    boolean paused = false;

    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    com.google.android.gms.ads.AdRequest adRequest;

    /**
     * Requests the native ad and builds its views only inside onAdLoaded; an error hands off to
     * loadCustomAd("4") instead.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                loadCustomAd("4");
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Clears any earlier view registration of nativeAd before
                // registerViewForInteraction binds it again at the end of this callback.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }

                adContainer.setVisibility(View.VISIBLE);

                // Add the Ad view into the ad container.
                final LayoutInflater inflater = LayoutInflater.from(CurrentLocation.this);
                // Inflated with attachToRoot false so it takes adContainer's layout params, then
                // added explicitly on the next line.
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                adContainer.addView(nativeAdLayout);

                // Look up the ad views.
                ImageView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.adChoices);

                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // The null check means the activity creates at most one AdChoicesView; a later
                // load reuses it and adds nothing to the new layout's container.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(CurrentLocation.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);
                }

                // Register the CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    /**
     * Attaches the callback before starting the background load; onOfferLoaded then fills a
     * separate custom layout from the offer fields of this same loader, and that layout has no
     * AdChoices view.
     */
    void loadCustomAd(String offerType) {
        nativeAdLoader = new NativeAdLoader(CurrentLocation.this, offerType);
        nativeAdLoader.setCallback(new NativeAdCallback() {
            @Override
            public void onOfferLoaded(String id) {

                final LayoutInflater inflater = LayoutInflater.from(CurrentLocation.this);
                nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                adContainer.addView(nativeAdLayout);

                ImageView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
                android.widget.TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
                android.widget.TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeAdLoader.offer.buttonText);
                nativeAdTitle.setText(nativeAdLoader.offer.title);
                nativeAdBody.setText(nativeAdLoader.offer.description);

                nativeAdLoader.loadImage(nativeAdLoader.offer.iconUrl, nativeAdIcon);
                nativeAdLoader.registerCallToAction(nativeAdCallToAction);
            }

            @Override
            public void onOfferFailed(String id) {

            }

            @Override
            public void onOfferClicked(String id) {

            }

            @Override
            public void onOfferOpened(String id) {

            }

            @Override
            public void onOfferClosed(String id) {

            }
        });

        // The thread pool executor lets this load run alongside AdScheduleTask, which uses the
        // default serial executor.
        new LoadNativeAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Builds and loads an AdMob interstitial; the progress dialog stays up while the ad is showing
     * and is dismissed when the ad closes or fails to load.
     */
    void loadAdMobInterstitial() {
        // Create an ad.
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(CurrentLocation.this);
        adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        // Create ad request.
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Begin loading your interstitial.
        adMobInterstitial.loadAd(adRequest);

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Any exception from dismiss is logged and does not propagate.
                try {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                try {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If the ad loads while the activity is paused, it is not shown and nothing
                // retries; only the dialog is cleared.
                if (paused) {
                    try {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {
                    adMobInterstitial.show();

                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case finishes the activity but still falls through to super, whose result is
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.currentlocation);

        actionBar = getSupportActionBar();
        ColorDrawable color = new ColorDrawable(Color.parseColor("#d74727"));
        actionBar.setBackgroundDrawable(color);

        // The span below covers the whole title and passes an empty family name, because the
        // typeface is supplied directly.
        typeface = Typeface.createFromAsset(getAssets(),"Sansation_Regular.ttf");
        SpannableString s = new SpannableString("Live Address");
        s.setSpan(new ActionbarCus("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);

        latitudeView = findViewById(R.id.txtView2);
        longitudeView = findViewById(R.id.longitude2);
        addressView = findViewById(R.id.address2);

        // The extra must be present and true; the dialog is created either way, but it is shown
        // and the AdMob load started only when SplashPage.showAds is set.
        if (getIntent().hasExtra("show")) {
            if (getIntent().getBooleanExtra("show", false)) {
                progressDialog = new ProgressDialog(CurrentLocation.this);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                if (SplashPage.showAds) {
                    progressDialog.show();
                    loadAdMobInterstitial();
                }
            }
        }

        // adContainer must be assigned before loadNativeAd, since both native ad paths add their
        // layouts to it.
        adContainer = findViewById(R.id.adview);
        loadNativeAd();
        // Only the presence of "showmap" is checked, not its value; scheduleAds runs even when
        // SplashPage.showAds is false.
        if (getIntent().hasExtra("showmap")) {
            progressDialog = new ProgressDialog(CurrentLocation.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);

            if (SplashPage.showAds) {
                progressDialog.show();
                loadFacebookInterstitial();
            }
            scheduleAds("2");
        }

        // A non-empty latitude is the only condition for filling all three views; longitude and
        // address are copied as given.
        if (getIntent().hasExtra("latitude")) {
            if (getIntent().getStringExtra("latitude").length() > 0) {
                latitudeView.setText(getIntent().getStringExtra("latitude"));
                longitudeView.setText(getIntent().getStringExtra("longitude"));
                addressView.setText(getIntent().getStringExtra("formatAddress"));
            }
        }
    }

    /**
     * Creates the scheduler on the main thread, then runs its load on AsyncTask's default serial
     * executor.
     */
    void scheduleAds(String offerType) {
        adScheduler = new AdScheduler(this, offerType);
        new AdScheduleTask().execute();
    }

    private class AdScheduleTask extends AsyncTask<Void, Void, Void> {


        /**
         * Exceptions from load are logged, and the task returns null either way. There is no
         * onPostExecute, so the result is used only through the scheduler's own state.
         */
        protected Void doInBackground(Void... params) {

            try {
                if (adScheduler != null)
                    adScheduler.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Has no onPostExecute; the visible result comes from the NativeAdCallback set in
     * loadCustomAd.
     */
    private class LoadNativeAdTask extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... params) {

            try {
                if (nativeAdLoader != null)
                    nativeAdLoader.loadOffer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * The activity itself is the listener, so onInterstitialDismissed, onError and onAdLoaded
     * below serve this interstitial, while the native ad uses its own anonymous listener.
     */
    private void loadFacebookInterstitial() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {

        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Fall back to the custom interstitial when the Facebook one fails.
        try {
            if (adScheduler != null) {
                // If the scheduler is still loading or not ready, nothing is shown and the screen
                // stays as it is.
                if (adScheduler.isAdReady()) {
                    if (!paused)
                        adScheduler.showAd();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Unlike the AdMob path, the dialog is dismissed before the interstitial appears rather
        // than when it closes.
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (!paused)
                interstitialAd.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    protected void onDestroy() {
        // Releases the two Facebook ad objects before the activity is torn down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
