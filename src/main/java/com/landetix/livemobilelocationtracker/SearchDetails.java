/*
 * Shows the result of a phone number lookup that arrives in the launching Intent's extras.
 * onCreate reads provider, circle, number and an int code, bumps a search counter kept in the
 * default SharedPreferences, and fills the detail text views. Codes 1, 10 and 55 get a fixed
 * country label; every other code gets a network and circle layout. When the "adfree" preference
 * is not set, setupAdView, loadAd and adSize build an adaptive banner that goes into its container
 * only once it loads. A live-location button appears only when the AddressResolver's AdHolder
 * lists the stored country code, and onDestroy releases the ad objects.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import model.AdHolder;

public class SearchDetails extends AppCompatActivity {
    private View detailsView;
    public String provider;
    public String circle;
    SharedPreferences prefs;
    AddressResolver addressResolver;
    private TextView nameView;
    private TextView locationNameView;
    private TextView countryView;
    public String number;
    private TextView networkView;
    private TextView numberView;
    public int code;
    ProgressDialog progressDialog;
    int searchCount;
    Typeface typeface;
    private Button liveLocationButton;
    private View liveLocationLayout;
    private ActionBar actionBar;
    AdView adView;
    private LinearLayout adViewLayout, adViewParent;
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    static String keyFirst = "fObkzvrwUqNiKVNSFgmbtJG";
    static String keySecond = "gYnxiKOkDvYMMb2px";
    String countryCode = null;
    AdHolder adHolder = null;
    LinearLayout bannerContainer = null;
    boolean flagSet = false;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 3.0 gives 360 dp, which the SDK turns into an anchored banner size for the current
     * orientation.
     */
    private com.google.android.gms.ads.AdSize adSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int)(widthPixels / density);

        // Adaptive banner size for the screen width in dp
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs adView to exist with its unit id set, which setupAdView does first; the size is
     * applied before loadAd because the request is sized from it.
     */
    private void loadAd() {
        com.google.android.gms.ads.AdRequest adRequest =
                new com.google.android.gms.ads.AdRequest.Builder().build();

        com.google.android.gms.ads.AdSize adSize = adSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    /**
     * Builds the AdView in code and hands it a listener that puts it into bannerContainer only on
     * a successful load, so a failed request leaves the container as it was. bannerContainer must
     * already be assigned, as onCreate does before calling this.
     */
    void setupAdView() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clearing the container first keeps adView from being added while it is already a
                // child, which would throw, so a repeated onAdLoaded is harmless.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
            }
        });
        loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details);
        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        SpannableString s = new SpannableString("Search Details");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        detailsView=findViewById(R.id.details);
        nameView=(TextView)detailsView.findViewById(R.id.name);
        locationNameView=(TextView)detailsView.findViewById(R.id.locationName);
        networkView=(TextView)detailsView.findViewById(R.id.network);
        countryView=(TextView)detailsView.findViewById(R.id.location);
        numberView=(TextView)detailsView.findViewById(R.id.numbertxt);

        // Missing extras leave these strings null and code at -1, and -1 takes the generic
        // provider and circle branch below.
        provider =getIntent().getStringExtra("provider");
        circle=getIntent().getStringExtra("circle");
        number=getIntent().getStringExtra("number");
        code=getIntent().getIntExtra("code",-1);
        // commit() writes the new count synchronously, so the read into searchCount a few lines
        // down sees it; the first search stores 1.
        prefs.edit().putInt("searchCount", prefs.getInt("searchCount", 0) + 1).commit();

        try {
            // A stored value of another type throws here; countryCode then stays null and the
            // live-location block below is skipped.
            countryCode = prefs.getString("countrycode", "NA");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        addressResolver = new AddressResolver(this);
        adHolder = addressResolver.getAdHolder();

        searchCount = prefs.getInt("searchCount", 0);

        // For codes 1, 10 and 55 the circle becomes the name and a fixed country name fills the
        // location. Any other code shows the provider and puts the circle in the location slot,
        // leaving countryView's layout text unless the list below sets it.
        if(code==1)
        {
            networkView.setText("Location:");
            nameView.setText(circle);
            locationNameView.setText("United States");
            countryView.setText("Country");
            numberView.setText(number);

        }
        else if(code==10){
            networkView.setText("Location:");
            nameView.setText(circle);
            locationNameView.setText("Canada");
            countryView.setText("Country");
            numberView.setText(number);
        }
        else if(code==55){
            networkView.setText("Location:");
            nameView.setText(circle);
            locationNameView.setText("Brazil");
            countryView.setText("Country");
            numberView.setText(number);
        }
        else{
            networkView.setText("Network: ");
            nameView.setText(provider);
            locationNameView.setText(circle);
            numberView.setText(number);
        }
        // The generic branch above never sets countryView, so for these codes its heading is set
        // here; codes 1, 10 and 55 already set it.
        if(code==234||code==27||code==254||code==233||code==256||code==260||code==44||code==39||code==49||code==353||code==31||code==92||code==63||code==964||code==20||code==880||code==94||code==216||code==255||code==62||code==66||code==84||code==971||code==974||code==385||code==34||code==57){
            countryView.setText("Country");
        }
        countryView.setVisibility(View.VISIBLE);
        locationNameView.setVisibility(View.VISIBLE);
        detailsView.setVisibility(View.VISIBLE);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // "result" defaults to false, so a missing extra also raises the "No Data Found" toast,
        // while the details stay visible with whatever extras did arrive.
        if (!getIntent().getBooleanExtra("result", false)) {
            Toast.makeText(this, "No Data Found", Toast.LENGTH_SHORT).show();
        }

        // The banner is only set up while ad removal has not been bought; the try keeps a missing
        // layout view or an ad error from ending onCreate early, and it hides adViewLayout while
        // showing bannerContainer before loading.
        if(!prefs.getBoolean("adfree", false)) {
            adViewLayout = (LinearLayout) findViewById(R.id.adview);
            adViewParent = (LinearLayout) findViewById(R.id.adviewparent);
            bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
            try {
                adViewLayout.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                setupAdView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The button stays hidden unless the stored country code is in the AdHolder's list; with
        // the default "NA", only a list containing "NA" would show it.
        if(adHolder != null && countryCode != null) {
            if (adHolder.getCountryCodes() != null && adHolder.getCountryCodes().contains(countryCode)) {
                liveLocationButton = (Button) findViewById(R.id.lnN);
                liveLocationButton.setTypeface(typeface);
                liveLocationLayout = findViewById(R.id.lnNlayout);
                liveLocationLayout.setVisibility(View.VISIBLE);
                liveLocationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The event is logged on the thread pool, and a failure to start it is
                            // caught so the navigation below still runs.
                            new EventLogTask(SearchDetails.this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            NumberLoc.class.getSimpleName(), "LiveLocation", "" + System.currentTimeMillis(), "LiveLocation_SD_LL2");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Main is told where the user came from through "from" set to "SD", with
                        // isLoaded false.
                        Intent intent = new Intent(SearchDetails.this, Main.class);
                        intent.putExtra("from", "SD");
                        intent.putExtra("isLoaded", false);
                        startActivity(intent);
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Either ad object may be null, when ads are turned off or nativeAd was never set here, so
        // each is checked before destroy and before super.onDestroy.
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public  boolean  onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id)
        {
            // The Up arrow enabled in onCreate just finishes, returning to the previous screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }



}
