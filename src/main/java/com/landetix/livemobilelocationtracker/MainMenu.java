/*
 * Runs the app's main menu screen: it opens the live-location and compass screens, offers rate and
 * share actions and a one-time ad-free purchase, and shows native and interstitial ads unless the
 * stored "adfree" preference is true. That flag in the default SharedPreferences picks the layout
 * and decides whether ads and billing load at all. Purchase handling sets it, then recreates the
 * activity so the ad-free layout loads. Two interstitials share pendingAction: the live-location
 * ad sits in front of the first button, and the exit ad plays on back press before LastActivity is
 * opened for a result that can finish this screen. Billing runs in order: connect, query the
 * product, launch the flow from the button, then handlePurchase and acknowledgement. The progress
 * dialog shown in onCreate is dismissed by whichever ad callbacks the isLoaded intent extra
 * selects.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class MainMenu extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private LinearLayout liveLocationButton;

    private LinearLayout compassButton;

    private ActionBar actionBar;

    Typeface typeface;

    /**
     * Shown in onCreate while the first ad loads, when ads are enabled. Every dismiss call is
     * wrapped in try/catch, so a failure there is only printed.
     */
    ProgressDialog progressDialog;

    SharedPreferences prefs;

    /**
     * True between onPause and onResume.
     */
    boolean paused = false;

    /**
     * Created in onCreate. It supplies adHolder and receives the sync and log tasks, so it must
     * exist before any of those tasks run.
     */
    AddressResolver addressResolver;

    String countryCode = null;

    /**
     * Stays 0 until a menu button is tapped, then becomes 1 for live location or 2 for compass.
     * The live-location ad's dismissal opens Main only when it is 1, and onBackPressed shows the
     * exit ad only when it is non-zero.
     */
    int pendingAction;

    /**
     * interstitialAd is the exit ad shown from onBackPressed, and liveLocationAd plays before the
     * live-location screen. Each is null until loaded and is set back to null after a failed load,
     * a dismissal or a failed show, so a non-null value is a loaded ad that has not been
     * dismissed.
     */
    InterstitialAd interstitialAd, liveLocationAd;


    /**
     * adContainer holds the inflated native ad. adContainerParent is made visible and
     * adPlaceholder hidden only once an ad arrives.
     */
    private LinearLayout adContainer, adContainerParent, adPlaceholder;

    /**
     * Kept so onDestroy can release it.
     */
    private NativeAd nativeAd;

    private BillingClient billingClient;


    private List<ProductDetails> productDetails;

    /**
     * First product returned by the query. The ad-free button does nothing while it is null.
     */
    private ProductDetails productDetail;

    /**
     * Result of the latest product query, not of a purchase. The ad-free button requires its code
     * to be OK.
     */
    private BillingResult billingResult;

    private model.AdHolder adHolder = null;

    /**
     * The product id that is queried, compared case-insensitively against purchases, and saved as
     * static_productid before the purchase flow starts.
     */
    private String adFreeProductId = "ads_free";

    /**
     * Copied from the purchase in handlePurchase for PurchaseLogTask. Holds "NA" until a purchase
     * is handled.
     */
    String orderId = "NA";

    String purchaseToken = "NA";

    int appVersion;

    long purchaseTime;

    int purchaseState;

    /**
     * Looked up in onCreate. It is hidden when ad-free is already stored or is granted later, and
     * each hide is wrapped in try/catch.
     */
    View adFreeButton = null;

    /**
     * Filled from productDetail only when the ad-free button is tapped. handlePurchase logs a
     * purchase only if currencyCode and productName were set this way in the same activity
     * instance.
     */
    String price, currencyCode, productName, productTitle;

    /**
     * Loads the interstitial that plays before the live-location screen. It is called only from
     * onCreate, so at most one live-location ad is requested per activity instance. Both load
     * outcomes dismiss the progress dialog that onCreate showed for this path.
     */
    private void loadLiveLocationAd() {
        InterstitialAd.load(this,"YOUR_LIVE_LOCATION_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        liveLocationAd = null;

                        // The exit ad load is chained here, because onCreate loads it directly
                        // only when isLoaded is true.
                        if (interstitialAd == null) {
                            loadInterstitialAd();
                        }
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        liveLocationAd = ad;

                        liveLocationAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                liveLocationAd = null;

                                if (interstitialAd == null) {
                                    loadInterstitialAd();
                                }

                                // Only a dismissal that follows a live-location tap opens Main,
                                // and it passes isLoaded=true where the direct path passes false.
                                if (pendingAction == 1) {
                                    try {
                                        new EventLogTask(MainMenu.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainMenu.class.getSimpleName(), "Live Location", System.currentTimeMillis() + "", "LiveLocation_MM_LL2");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(MainMenu.this, Main.class);
                                    intent.putExtra("isLoaded", true);
                                    intent.putExtra("adnxt", true);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                // Clearing the ad first sends performClick down the listener's
                                // no-ad branch, so the user still reaches Main and the failed ad
                                // is not retried.
                                liveLocationAd = null;
                                liveLocationButton.performClick();

                            }

                        });

                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the exit interstitial used by onBackPressed. Dismissing it opens LastActivity with
     * request code 1, the same step onBackPressed takes when no ad is shown. A failed show clears
     * the field and calls onBackPressed again, which then takes the no-ad branch.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this,"YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // No retry here; while this stays null, onBackPressed goes straight to
                        // LastActivity.
                        interstitialAd = null;

                    }


                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);

                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                interstitialAd = null;

                                final Intent lastactivity = new Intent(MainMenu.this, LastActivity.class);
                                startActivityForResult(lastactivity, 1);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                interstitialAd = null;
                                onBackPressed();
                            }

                        });
                    }
                });
    }

    /**
     * Binds a loaded native ad to the inflated layout. Each asset view is registered with the
     * NativeAdView, then filled from the ad or hidden when the ad lacks that asset.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView nativeAdTitle = (android.widget.TextView) adView.findViewById(R.id.native_ad_title);
        android.widget.TextView nativeAdBody = (android.widget.TextView) adView.findViewById(R.id.native_ad_body);


        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);


        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adView.setMediaView(nativeAdMedia);

        adView.setHeadlineView(nativeAdTitle);

        adView.setBodyView(nativeAdBody);

        adView.setCallToActionView(nativeAdCallToAction);

        adView.setIconView(nativeAdIcon);

        ((android.widget.TextView) adView.getHeadlineView()).
                setText(nativeAd.getHeadline());

        // A missing body or call-to-action is set INVISIBLE and keeps its space in the layout,
        // while a missing icon is set GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).
                    setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).
                    setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The video callback only calls the superclass on video end and adds no behaviour.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });

        }

        // Called after every asset view is registered and filled, so the ad is attached to the
        // finished view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Asks the billing client for details of the single one-time ("inapp") product
     * adFreeProductId. The callback always records the result code for the ad-free button. It
     * replaces productDetail only when the list is non-empty, so an empty or null list keeps the
     * previous value, which is null on a fresh activity.
     */
    private void queryInAppProducts() {
        // Query in app products
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(adFreeProductId)
                        .setProductType("inapp")
                        .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {


                // Process the result
                MainMenu.this.billingResult = billingResult;
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    productDetails = productDetailsList;
                    productDetail = productDetailsList.get(0);
                }
            }
        });
    }

    /**
     * Builds the billing client with this activity as the purchase listener, then connects. Only a
     * setup with code OK triggers the product query, so a failed setup leaves productDetail null
     * and the ad-free button inert.
     */
    private void startBillingConnection() {
        // Create a new BillingClient.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        // Start the setup. This is asynchronous
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryInAppProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Requests one native ad with the AdChoices icon at the bottom right. On success it swaps the
     * placeholder for the ad container and inflates the unified ad layout. On failure the
     * placeholder stays. When the isLoaded extra is true this load owns the progress dialog, so
     * both outcomes dismiss it.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(MainMenu.this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Show the ad.

                if (getIntent().getBooleanExtra("isLoaded", false))
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                nativeAd = unifiedNativeAd;


                adContainerParent.setVisibility(View.VISIBLE);

                adPlaceholder.setVisibility(View.GONE);

                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativexmlbtad_unified, null);

                populateNativeAdView(unifiedNativeAd, adView);


                adContainer.setBackgroundColor(ContextCompat.getColor(MainMenu.this, R.color.nativeborder));

                // Clearing first keeps the container to a single ad view.
                adContainer.removeAllViews();
                adContainer.addView(adView);


            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                if (getIntent().getBooleanExtra("isLoaded", false))
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                .build()).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Grants ad-free for a completed purchase of adFreeProductId. Only the first product of the
     * purchase is compared, and only the PURCHASED state counts, so a pending purchase changes
     * nothing. On a grant it commits the flag synchronously, copies the purchase fields, queues
     * the purchase log, hides the button and acknowledges the purchase if needed.
     */
    void handlePurchase(Purchase purchase) {
        try {
            // A purchase with an empty product list returns here. An exception thrown by this
            // check is only printed, and processing continues.
            if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() == 0) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (purchase.getProducts() != null && purchase.getProducts().get(0) != null
                && purchase.getProducts().get(0).equalsIgnoreCase(adFreeProductId)
                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Grant entitlement to the user.

            // Enable ad free
            prefs.edit().putBoolean("adfree", true).commit();

            try {
                orderId = purchase.getOrderId();

                purchaseToken = purchase.getPurchaseToken();

                // The version sent with the purchase log is the constant 282, the same value
                // ProductLogTask receives as a string.
                appVersion = 282;

                purchaseTime = purchase.getPurchaseTime();

                purchaseState = purchase.getPurchaseState();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // currencyCode and productName are set only by the ad-free button handler,
                        // so a purchase delivered without that tap in this activity instance is
                        // not logged.
                        if (orderId != null &&
                                currencyCode != null && productName != null) {
                            new PurchaseLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price, currencyCode, productName, orderId, purchaseToken, "" + appVersion, "" + purchaseTime, "" + purchaseState, productTitle);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            try {
                adFreeButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only unacknowledged purchases are acknowledged here, and the acknowledgement
            // callback recreates the activity. An already acknowledged purchase only hides the
            // button, and the layout changes at the next onCreate.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }

        } else {
            purchase.getPurchaseState();
        }
    }

    /**
     * An OK code with a list passes each purchase to handlePurchase. ITEM_ALREADY_OWNED grants
     * ad-free without a Purchase object, but only when the flag is not yet stored. Any other
     * response code, such as a user cancel, changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (!prefs.getBoolean("adfree", false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches do the same work: grant, hide the button and recreate so
                        // the ad-free layout loads. They run when static_productid equals
                        // adFreeProductId or was never saved and reads as the default "NA"; any
                        // other stored value leaves ad-free off.
                        if (prefs != null && prefs.getString("static_productid", "NA").
                                equalsIgnoreCase(adFreeProductId)) {
                            prefs.edit().putBoolean("adfree", true).commit();
                            try {
                                adFreeButton.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                recreate();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (prefs != null && prefs.getString("static_productid", "NA").
                                equalsIgnoreCase("NA")) {
                            prefs.edit().putBoolean("adfree", true).commit();
                            try {
                                adFreeButton.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            try {
                                recreate();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Recreates the activity after any acknowledgement response, whatever its code, so onCreate
     * reads the stored flag and picks the ad-free layout.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        try {
            recreate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Syncs the stored objectId, or "NA" when none is stored, through addressResolver off the main
     * thread. Failures are only printed.
     */
    private class ObjectSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                addressResolver.syncObject(prefs.getString("objectId", "NA"));

            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Expects nine strings in the order handlePurchase passes them: price, currency, product name,
     * order id, token, app version, purchase time, purchase state, title. A price that fails to
     * parse is logged as 0.0, while the raw string is still passed on. A non-numeric version, time
     * or state throws inside the outer try, so nothing is logged. For example, "1.99" becomes 1.99
     * and "282" becomes 282.
     */
    private class PurchaseLogTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {

                double price = 0;

                try {
                    price = Double.valueOf(params[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                addressResolver.logPurchase(adFreeProductId, params[0], params[1], params[2], price, params[3], params[4],
                        Integer.valueOf(params[5]), Long.valueOf(params[6]), Integer.valueOf(params[7]),
                        params[8], Main.class.getSimpleName());


            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Expects price, currency, name, title and version strings in the order the ad-free click
     * passes them. The version is parsed with Integer.valueOf, so "282" becomes 282 and a
     * non-numeric value skips the log.
     */
    private class ProductLogTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            try {

                addressResolver.logProduct(adFreeProductId, params[0], params[1], params[2], params[3],
                        Integer.valueOf(params[4]), MainMenu.class.getSimpleName());

            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Order matters here. prefs must be read before setContentView, because the adfree flag
     * selects the layout. progressDialog and addressResolver must exist before any ad load or task
     * that uses them starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_main_menu_adfree);
        } else {
            setContentView(R.layout.activity_main_menu);
        }

        actionBar = getSupportActionBar();

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");

        final SpannableString s =
                new SpannableString("Live Location");
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        actionBar.setTitle(s);

        try {
            countryCode = prefs.getString("countrycode", "NA");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        addressResolver = new AddressResolver(this);

        adHolder = addressResolver.getAdHolder();


        adContainer = findViewById(R.id.adview);

        adContainerParent = (LinearLayout) findViewById(R.id.adviewparent);

        adPlaceholder = (LinearLayout) findViewById(R.id.stubiconL);

        // Ad-free users skip every ad load, so the ad container views above are only used when ads
        // are enabled.
        if (!prefs.getBoolean("adfree", false)) {

            // With isLoaded true, the native ad callbacks dismiss this dialog.
            if (getIntent().getBooleanExtra("isLoaded", false))
                try {progressDialog.show();}catch (Exception ex){ex.printStackTrace();}
            loadNativeAd();
        }


        liveLocationButton = (LinearLayout) findViewById(R.id.livelocation);

        compassButton = (LinearLayout) findViewById(R.id.compass);

        // The else belongs to the inner if. Without ad-free, isLoaded false shows the dialog and
        // loads the live-location ad, whose callbacks dismiss it and later load the exit ad.
        // isLoaded true loads only the exit ad. Ad-free users load neither.
        if (!prefs.getBoolean("adfree", false))
        if (!getIntent().getBooleanExtra("isLoaded", false)) {
            try {
                progressDialog.show();
                loadLiveLocationAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            loadInterstitialAd();
        }

        // pendingAction is set before the ad is shown, so the ad's dismissal callback knows to
        // open Main. With no ready ad, the listener logs the event and opens Main directly with
        // isLoaded false.
        liveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = 1;

                if (liveLocationAd != null) {
                    liveLocationAd.show(MainMenu.this);
                    return;
                }

                try {
                    new EventLogTask(MainMenu.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainMenu.class.getSimpleName(), "Live Location", System.currentTimeMillis() + "", "LiveLocation_MM_LL2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MainMenu.this, Main.class);
                intent.putExtra("isLoaded", false);
                intent.putExtra("adnxt", true);
                startActivity(intent);

            }
        });

        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compass never shows an ad first, but the non-zero pendingAction still enables
                // the exit ad on back press.
                pendingAction = 2;

                try {
                    new EventLogTask(MainMenu.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MainMenu.class.getSimpleName(), "Compass", System.currentTimeMillis() + "", "Compass_MM_LL2");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MainMenu.this, GPSCompass.class);
                intent.putExtra("latitude", 0.0d);
                intent.putExtra("longitude", 0.0d);
                intent.putExtra("mainmenu", "mainmenu");
                startActivity(intent);
            }
        });

        // The rate, share and ad-free entries each have img and txt children, so every lookup is
        // scoped to its own item view.
        View rateapp = findViewById(R.id.rate);

        ImageView rateIcon = (ImageView) rateapp.findViewById(R.id.img);
        TextView rateLabel = (TextView) rateapp.findViewById(R.id.txt);

        rateLabel.setText("Rate");

        rateIcon.setBackground(getResources().getDrawable(R.drawable.ic_rate));

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.landetix.livemobilelocationtracker")));
            }
        });


        View shareapp = findViewById(R.id.share);

        ImageView shareIcon = (ImageView) shareapp.findViewById(R.id.img);
        TextView shareLabel = (TextView) shareapp.findViewById(R.id.txt);

        shareLabel.setText("Share");

        shareIcon.setBackground(getResources().getDrawable(R.drawable.ic_share));

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareSub = "Live Location";
                String shareBody =
                        shareSub + "\n" + "\n" + "https://play.google.com/store/apps/details?id=com.landetix.livemobilelocationtracker";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });

        // Billing starts only when ad-free is off. Ad-free users never build the client, and
        // onDestroy's null check then skips endConnection.
        try {
            if (!prefs.getBoolean("adfree", false)) {
                startBillingConnection();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        adFreeButton = findViewById(R.id.adfree);

        ImageView adFreeIcon = (ImageView) adFreeButton.findViewById(R.id.img);
        TextView adFreeLabel = (TextView) adFreeButton.findViewById(R.id.txt);

        adFreeLabel.setText("Ad Free");

        if (prefs.getBoolean("adfree", false)) {
            try {
                adFreeButton.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Does nothing until the connection, the product query and an OK result are all in place.
        // It fills the price fields, queues ProductLogTask and then launches the purchase flow for
        // productDetail.
        adFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (billingClient == null || billingResult == null ||
                            billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetail == null) return;

                    String pID = productDetail.getProductId();
                    // Price comes from micros: 1990000 micros divided by 1000000d gives 1.99,
                    // which is stored as the string "1.99".
                    String price = String.valueOf(productDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000d);

                    if (adFreeProductId.equals(pID)) {

                        MainMenu.this.price = price;
                        currencyCode = productDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                        productName = productDetail.getName();
                        productTitle = productDetail.getTitle();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new ProductLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, price, currencyCode, productName, productTitle, "282");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        // "productDetail" was retrieved by calling queryProductDetailsAsync()
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams
                                        .newBuilder()
                                        .setProductDetails(productDetail)
                                        .build());
                        BillingFlowParams billingFlowParams =
                                BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productList)
                                        .build();

                        // Committed before the flow launches, so a later ITEM_ALREADY_OWNED
                        // response can be matched to this product.
                        prefs.edit().putString("static_productid", adFreeProductId).commit();

                        billingClient.launchBillingFlow(MainMenu.this, billingFlowParams);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        try {
            // Runs on the thread pool so the object sync does not block startup.
            new ObjectSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The privacy item opens DisplayPData. The click listener returns false, leaving the click
     * unconsumed, so the normal options-item dispatch also runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.policy, menu);

        menu.findItem(R.id.privacypolicy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(MainMenu.this, DisplayPData.class);
                startActivity(intent);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Shows the exit ad only after a menu button has been tapped and an ad is ready; the ad's
     * dismissal then opens LastActivity. Otherwise LastActivity opens at once. super.onBackPressed
     * is never called, so this screen closes only through onActivityResult.
     */
    @Override
    public void onBackPressed() {

        if (pendingAction != 0 && interstitialAd != null) {
            interstitialAd.show(MainMenu.this);
            return;
        }

        final Intent lastactivity = new Intent(MainMenu.this, LastActivity.class);
        startActivityForResult(lastactivity, 1);
    }


    /**
     * Request code 1 is LastActivity. A result code of 1 from it finishes this screen, and any
     * other result keeps the menu open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    finish();
                }

                break;
        }
    }


    /**
     * Releases the native ad and the billing connection and dismisses the dialog before calling
     * super, so neither the ad nor the dialog outlives the activity.
     */
    @Override
    protected void onDestroy() {
        try {
            if (nativeAd != null)
                nativeAd.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (billingClient != null) {
            billingClient.endConnection();
        }

        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * Marks the activity as paused until onResume clears the flag.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
    }


}
