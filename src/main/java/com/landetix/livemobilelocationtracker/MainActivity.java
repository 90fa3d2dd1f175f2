/*
 * Shows one location on a Google map as a green marker and surrounds it with ads. onCreate styles
 * the action bar and, when SplashPage.showAds is set, requests a Facebook native ad. It then
 * starts loading the map, and depending on the "show" and "showmap" extras shows a blocking
 * loading dialog while an AdMob or Facebook interstitial loads; the "showmap" path also starts an
 * AdScheduler in the background. onMapReady places the marker from the latitude and longitude
 * extras, and tapping the marker opens CurrentLocation. The paused flag, kept by onResume and
 * onPause, stops interstitials from showing while the activity is not in front.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements InterstitialAdListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback{

    private GoogleMap map;
    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;
    NativeAdLoader offerLoader;
    /**
     * Read from intent extras in onMapReady, each defaulting to -1.0. onMarkerClick passes them on
     * as strings.
     */
    double latitude,longitude;
    /**
     * Set only when the intent has no "showmap" extra. Marker taps do nothing while it is null or
     * empty.
     */
    public String address;
    AdRequest adRequest;
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    private InterstitialAd facebookInterstitial;
    /**
     * Counts the marker taps that opened CurrentLocation. onMarkerClick uses it to decide which
     * tap carries the "showmap" flag.
     */
    int clickCount = 0;

    ProgressDialog loadingDialog;
    SharedPreferences preferences, secondaryPreferences;
    /**
     * Created by scheduleAds. onResume and onPause pass the paused state to it, and onError can
     * show its ad.
     */
    AdScheduler adScheduler;

    /**
     * Builds a scheduler for the given type and loads its ad on a background AsyncTask. The ad is
     * shown later, through isAdReady and showAd.
     */
    void scheduleAds(String type){
        adScheduler = new AdScheduler(this, type);
        new AdScheduleTask().execute();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if(address != null && address.length() > 0){
            Intent myIntent = new Intent(MainActivity.this, CurrentLocation.class);
            myIntent.putExtra("latitude", "" + latitude);
            myIntent.putExtra("longitude", "" + longitude);
            // When "show" is present and false, the first tap marks the next screen with
            // "showmap"; when "show" is true, only the second tap does. Example with show=true: on
            // tap 1 clickCount is 0, so no flag is added; on tap 2 clickCount is 1, so "showmap"
            // is added. If "show" is absent, the flag is never set.
            if(clickCount == 0 && getIntent().hasExtra("show") && getIntent().getBooleanExtra("show", false) == false){
                myIntent.putExtra("showmap", "yes");
            }
            if(clickCount == 1 && getIntent().hasExtra("show") && getIntent().getBooleanExtra("show", false) == true){
                myIntent.putExtra("showmap", "yes");
            }
            myIntent.putExtra("formatAddress", address);
            startActivity(myIntent);
            clickCount++;
        }
        // Returning false lets the map run its default marker behaviour: it opens the info window
        // and centres the camera.
        return false;
    }

    /**
     * Builds a fresh AdMob interstitial each time it is called. The listener shows the ad as soon
     * as it loads unless the activity is paused. On close or load failure it dismisses the loading
     * dialog that onCreate showed.
     */
    void loadGoogleInterstitial() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try{
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                try{
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // While paused, the loaded ad is dropped instead of shown later. The dialog is
                // dismissed so it does not block the screen when the user returns.
                if(!paused){
                    interstitialAd.show();
                } else {
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
    /**
     * The activity itself is the listener, so the InterstitialAdListener methods below receive
     * this ad's events.
     */
    private void loadFacebookInterstitial(){
        facebookInterstitial = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Set the listener to this activity
        facebookInterstitial.setAdListener(this);
        // Initiate a request to load an ad.
        facebookInterstitial.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // If dismissal fails, for example because the dialog is already gone, the error is caught
        // and only printed.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After dismissing the dialog, a failed Facebook interstitial falls back to the scheduler's
     * ad. That ad is shown only if it has finished loading and the activity is in front.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

        try {
            loadingDialog.dismiss();
        } catch (Exception e){
            e.printStackTrace();
        }

        try{
            if(adScheduler != null){
                if(adScheduler.isAdReady() && !paused){
                    adScheduler.showAd();
                }
            }
        } catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The dialog is dismissed whether or not the ad is shown. While paused, the loaded
        // interstitial is left unshown.
        try {
            loadingDialog.dismiss();
        } catch (Exception e){e.printStackTrace();}
        try{
            if(!paused){
                facebookInterstitial.show();
            }
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * True between onPause and onResume. Ad callbacks check it so interstitials appear only while
     * the activity is in the foreground.
     */
    boolean paused = false;
    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial if one was created, before the activity goes away.
        if(facebookInterstitial != null){
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    Typeface font;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if(getIntent() != null && getIntent().hasExtra("fromnumloc") && getIntent().getStringExtra("fromnumloc").equals("numloc")){
            setContentView(R.layout.showonmap);
        } else {
            setContentView(R.layout.showonmap);
        }

        // The font file must exist in assets; otherwise createFromAsset throws and onCreate
        // aborts.
        font = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d74727")));
        SpannableString s = new SpannableString("Live Location");
        // The span covers the whole title, from index 0 to its length.
        s.setSpan(new ActionbarCus("", font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both fields point at the same default shared preferences.
        secondaryPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Native ads are requested only when SplashPage.showAds is set. Otherwise adContainer
        // stays null.
        if(SplashPage.showAds){

            if(getIntent().hasExtra("fromnumloc") && getIntent().getStringExtra("fromnumloc").equals("numloc")){
                adContainer = (LinearLayout) findViewById(R.id.adview);
                loadFacebookNativeAd();
            } else {
                adContainer = (LinearLayout) findViewById(R.id.adview);
                loadFacebookNativeAd();
            }

        }
        // getMapAsync hands the map to onMapReady on the main thread once it is ready.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // The "show" path uses the AdMob interstitial. The dialog is created in any case, but it
        // is shown and the ad is requested only when ads are enabled.
        if(getIntent().hasExtra("show") && getIntent().getBooleanExtra("show", false)){
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            if(SplashPage.showAds){
                loadingDialog.show();
                loadGoogleInterstitial();
            }


        }

        // The "showmap" path uses the Facebook interstitial. It starts the scheduler with type "2"
        // whether or not ads are enabled.
        if(getIntent().hasExtra("showmap")){
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            if(SplashPage.showAds){
                loadingDialog.show();
                loadFacebookInterstitial();
            }
            scheduleAds("2");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;


        // A screen opened with "showmap" gets a plain map, with no my-location layer and no marker
        // tap handling, so onMarkerClick never runs there.
        if(!getIntent().hasExtra("showmap")){
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(this);
        }

        // Without Play services the marker and camera steps are skipped. checkPlayServices may
        // instead show a resolution dialog or finish the activity.
        if (checkPlayServices()) {
            // Missing extras give -1.0, which places the marker at (-1, -1).
            latitude = getIntent().getDoubleExtra("latitude", -1.0);
            longitude = getIntent().getDoubleExtra("longitude", -1.0);
            if(!getIntent().hasExtra("showmap")){
                address = getIntent().getStringExtra("address");
            }

            // The Google Map object can now be used.
            LatLng latlng = new LatLng(latitude, longitude);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latlng)
                    .icon(bitmap);
            Marker drawMarker = map.addMarker(markerOptions);

            if(!getIntent().hasExtra("showmap")){
                drawMarker.setTitle("Your Location");
                if(getIntent().hasExtra("address") && getIntent().getStringExtra("address").length() > 0){
                    drawMarker.setSnippet(getIntent().getStringExtra("address"));
                }
            }

            // Jumps straight to zoom 17 centred on the marker, then animates out to zoom 13 over
            // 2500 ms, so the view widens around the point.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));

            map.animateCamera(CameraUpdateFactory.zoomTo(13), 2500, null);

        }

    }
    /**
     * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
     * platform error dialog with request code 123, plus a toast if they cancel it. Any other
     * problem finishes the activity. In both failure cases false is returned.
     */
    private boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if(GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, status,
                        123, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Toast.makeText(MainActivity.this,
                                        "Missing Google Play services", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resumed state on to the scheduler, so its ads can show again.
        paused = false;
        if(adScheduler != null){
            adScheduler.setPaused(false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if(adScheduler != null){
            adScheduler.setPaused(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fallback offer from NativeAdLoader for the given type. loadOffer runs on a background task,
     * and the callback fills a small card in adContainer from offerLoader.offer, registering its
     * button as the call to action.
     */
    void loadNativeOffer(String offerType){
        offerLoader = new NativeAdLoader(this, offerType);
        offerLoader.setCallback(new NativeAdCallback() {
            @Override
            public void onOfferLoaded(String id) {
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.customnativesmallxml, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIconView = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);

                Button nativeAdCallToAction = ((Button) nativeAdView.findViewById(R.id.native_ad_call_to_action));
                nativeAdCallToAction.setText(offerLoader.offer.buttonText);

                nativeAdTitle.setText(offerLoader.offer.title);
                nativeAdBody.setText(offerLoader.offer.description);

                offerLoader.loadImage(offerLoader.offer.iconUrl, nativeAdIconView);

                offerLoader.registerCallToAction(nativeAdCallToAction);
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
        // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new OfferLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class OfferLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(offerLoader != null){
                    offerLoader.loadOffer();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }
    private class AdScheduleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{
                if(adScheduler != null){
                    adScheduler.loadAd();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Requests a Facebook native ad. On error it falls back to loadNativeOffer("2"). On success it
     * fills the small native layout and registers only the call-to-action button for clicks.
     */
    private void loadFacebookNativeAd(){
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
               loadNativeOffer("2");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Detaches any earlier registration before registerViewForInteraction below binds
                // the container again.
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                adContainer.setVisibility(View.VISIBLE);
                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                // Inflate the Ad view.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.nativesmallxml, adContainer, false);
                adContainer.addView(nativeAdView);

                ImageView nativeAdIconView = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
                RelativeLayout adChoicesHolder = (RelativeLayout) nativeAdView.findViewById(R.id.adChoices);

                // Set the Text.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIconView);

                // Add adChoices icon
                if (adChoicesView == null) {
                    // Created only for the first native ad that loads. Later loads reuse the
                    // existing view instead of adding a second one to the holder.
                    adChoicesView = new AdChoicesView(MainActivity.this, nativeAd, true);
                    adChoicesHolder.addView(adChoicesView);
                }

                // Only the call-to-action button is registered for clicks.
                List<View> clickableViews = new ArrayList<View>();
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
        // Request an ad
        nativeAd.loadAd();

    }

    /**
     * Null until the first native ad loads. onAdLoaded checks it to avoid adding a second
     * AdChoices view.
     */
    private AdChoicesView adChoicesView;

}
