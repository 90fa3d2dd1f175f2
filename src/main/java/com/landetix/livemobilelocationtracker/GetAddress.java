/*
 * Lets the user type a latitude and longitude and see the resolved address, but only when the
 * stored "adfree" preference is true; otherwise the lookup button leads to an upgrade screen and
 * an adaptive banner ad is shown. onCreate reads preferences, builds the views and wires both
 * buttons, taking country lists from the AdHolder supplied by AddressResolver to choose which
 * upgrade screen opens. GeocodeTask shows the shared ProgressDialog, resolves the address on a
 * pool thread and then fills the address panel on the main thread. The options menu offers the
 * same upgrade routing from an animated action view.
 */
package com.landetix.livemobilelocationtracker;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdSize;
import model.AdHolder;
import model.AddressResult;

public class GetAddress extends AppCompatActivity {
    TextView addressText;
    Button  getAddressButton, clearButton;
    AppCompatEditText latitudeInput, longitudeInput;
    Typeface typeface;
    /**
     * Set by GeocodeTask in doInBackground, on a pool thread.
     */
    AddressResult geocodeResult = null;
    LinearLayout addressLayout;
    /**
     * Last address shown in addressText; set only when a lookup returns non-null.
     */
    String addressResult = null;
    ProgressDialog progressDialog;
    MenuItem upgradeMenuItem=null;
    AddressResolver addressResolver=null;
    SharedPreferences prefs;
    private ActionBar actionBar;
    LinearLayout bannerContainer=null;
    AdView adView;

    static String opaqueKey="w3WQpNsAsDaZddmgwg9uO";

    /**
     * Read once in onCreate from the "countrycode" preference, defaulting to "NA", then matched
     * against the AdHolder country lists.
     */
    String countryCode=null;
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    private  AdHolder adHolder=null;

    /**
     * Converts the screen width from pixels to density-independent units, because the adaptive
     * banner size is requested by width in dp; for example 1080 px at density 2.75 gives 392 after
     * int truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The size has to be set on the AdView before loadAd is called.
     */
    private void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Needs bannerContainer to be set first; removeAllViews leaves this new AdView as the
     * container's only child.
     */
    void initAdView() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        loadAdRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The adfree layout is used without any banner lookup, since bannerContainer is fetched
        // only in the non-adfree branch further down.
        if(prefs.getBoolean("adfree",false)){
            setContentView(R.layout.activity_get_address_adfree);
        }else{
            setContentView(R.layout.activity_get_address);
        }

        actionBar = getSupportActionBar();

        typeface= Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        SpannableString actionBarTitle = new SpannableString("Find Address");
        // The span covers the whole title, so ActionbarCus draws every character with the loaded
        // typeface.
        actionBarTitle.setSpan(new ActionbarCus("", typeface), 0, actionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set ActionBar title
        actionBar.setTitle(actionBarTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // The AdHolder is taken once here; when it is null, every upgrade route falls through to
        // UpgradeProInappSale with no "offer" or "monthly" extra.
        addressResolver = new AddressResolver(this);
        adHolder = addressResolver.getAdHolder();
        // SharedPreferences.getString throws ClassCastException when the stored value is not a
        // String; the catch then leaves countryCode null.
        try {
            countryCode = prefs.getString("countrycode", "NA");
        }catch(Exception e){
            e.printStackTrace();
        }
        latitudeInput = (AppCompatEditText) this.findViewById(R.id.latitude);
        longitudeInput = (AppCompatEditText) this.findViewById(R.id.longitude);
        getAddressButton = (Button) this.findViewById(R.id.getaddress);
        clearButton = (Button) this.findViewById(R.id.clear);

        latitudeInput.setTypeface(typeface);
        longitudeInput.setTypeface(typeface);
        getAddressButton.setTypeface(typeface);
        clearButton.setTypeface(typeface);
        addressLayout = (LinearLayout) this.findViewById(R.id.address);
        addressText = (TextView) this.findViewById(R.id.address2);

        if(!prefs.getBoolean("adfree",false)) {
            bannerContainer = this.findViewById(R.id.banner_container);
            initAdView();
        }
        getAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCurrentFocus returns null when no view has focus; the catch absorbs the
                // resulting exception, so the click still goes on.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Both fields need at least three characters, so "12" is rejected and "12."
                // passes; no number parsing happens here and the raw text reaches the resolver.
                // Latitude is checked first, so only one error shows at a time.
                if (latitudeInput != null && latitudeInput.getText() != null && latitudeInput.getText().toString().length() > 2) {
                    if (longitudeInput != null && longitudeInput.getText() != null && longitudeInput.getText().toString().length() > 2) {
                        // Non-adfree users never get a lookup: the click is logged and an upgrade
                        // screen opens instead.
                        if(!prefs.getBoolean("adfree", false)){
                            try {
                                new EventLogTask(GetAddress.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GetAddress.class.getSimpleName(), "FALock", "" + System.currentTimeMillis(), "FALock_GA_LL2");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // Countries in the in-app list go to UpgradeProInapp; all others go to
                            // UpgradeProInappSale, with "activityname" naming this screen as the
                            // caller.
                            if(adHolder!=null && (countryCode!=null && adHolder.getInappCountries().contains(countryCode))) {
                                final Intent i = new Intent(GetAddress.this, UpgradeProInapp.class);
                                i.putExtra("activityname", GetAddress.class.getSimpleName());
                                startActivity(i);

                            }else{
                                final Intent i = new Intent(GetAddress.this, UpgradeProInappSale.class);
                                i.putExtra("activityname", GetAddress.class.getSimpleName());
                                // "offer" is added only when the offer list exists and holds
                                // countryCode.
                                if(adHolder!=null &&(countryCode!=null && adHolder.getOfferCountries()!=null && adHolder.getOfferCountries().contains(countryCode))) {

                                    i.putExtra("offer",true);
                                }
                                // This check rereads the preference instead of using countryCode,
                                // with the same "NA" default.
                                if(adHolder!=null && (adHolder.getMonthlyCountries()!=null && adHolder.getMonthlyCountries().contains(prefs.getString("countrycode","NA")))){
                                    i.putExtra("monthly",true);
                                }
                                startActivity(i);

                            }
                        }else {
                            try {
                                new EventLogTask(GetAddress.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GetAddress.class.getSimpleName(), "FA", "" + System.currentTimeMillis(), "FA_GA_LL2");
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            // No arguments are passed; the task reads the two input fields itself.
                            new GeocodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    } else {
                        longitudeInput.setError("Enter Longitude");
                    }
                } else {
                    latitudeInput.setError("Enter Latitude");
                }
            }

        });
        // Only the inputs are emptied; an address already shown stays visible.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                latitudeInput.setText("");
                longitudeInput.setText("");
            }

        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.policy, menu);
        // The privacy item is always hidden here; the upgrade item stays visible only for
        // non-adfree users.
        menu.findItem(R.id.privacypolicy).setVisible(false);
        upgradeMenuItem = menu.findItem(R.id.upgrade);
        if (!prefs.getBoolean("adfree",false)) {
            View actionView = upgradeMenuItem.getActionView();
            RelativeLayout upgrade=(RelativeLayout)actionView.findViewById(R.id.upgrade);
            // The shake animation targets the inner upgrade layout, not the whole action view.
            Animator anim = AnimatorInflater.loadAnimator(this,R.animator.shake);
            anim.setTarget(upgrade);
            anim.start();
            // Clicks on the custom action view are handled by this listener, which repeats the
            // lookup button's routing but logs under "VIP".
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        new EventLogTask(GetAddress.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GetAddress.class.getSimpleName(), "VIP", "" + System.currentTimeMillis(), "VIP_GA_LL2");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // Same choice as the lookup button: the in-app list wins, otherwise the sale
                    // screen opens with optional "offer" and "monthly" flags.
                    if(adHolder!=null && (countryCode!=null && adHolder.getInappCountries().contains(countryCode))) {
                        final Intent i = new Intent(GetAddress.this, UpgradeProInapp.class);
                        i.putExtra("activityname", GetAddress.class.getSimpleName());
                        startActivity(i);

                    }else{
                        final Intent i = new Intent(GetAddress.this, UpgradeProInappSale.class);
                        i.putExtra("activityname", GetAddress.class.getSimpleName());
                        if(adHolder!=null &&(countryCode!=null && adHolder.getOfferCountries()!=null && adHolder.getOfferCountries().contains(countryCode))) {
                            i.putExtra("offer",true);
                        }
                        if(adHolder!=null && (adHolder.getMonthlyCountries()!=null && adHolder.getMonthlyCountries().contains(prefs.getString("countrycode","NA")))){
                            i.putExtra("monthly",true);
                        }
                        startActivity(i);

                    }
                }
            });
        } else {
            upgradeMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Each ad object is destroyed only if it exists, and any exception is caught so
        // super.onDestroy still runs.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground on the pool
     * thread; the shared dialog is shown before the lookup and dismissed after it.
     */
    private class GeocodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The resolver receives the raw text of both fields; a null result maps to a null
            // return, which onPostExecute treats as not found.
            geocodeResult = addressResolver.resolveAddress(GetAddress.this, latitudeInput.getText().toString(), longitudeInput.getText().toString());
            if (geocodeResult != null) {
                return geocodeResult.getAddress();
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // Dismiss is wrapped because it can fail once the window is gone, and that failure
                // must not stop the panel update below.
                progressDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Found or not, the panel becomes visible; a null lookup shows "NA" in place of an
            // address.
            if (result != null) {
                addressResult = result;


                addressLayout.setVisibility(View.VISIBLE);
                addressText.setText(addressResult);

            }else{

                addressLayout.setVisibility(View.VISIBLE);
                addressText.setText("NA");

            }


        }

        /**
         * The dialog was made non-cancelable in onCreate, so it stays up until onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressDialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
