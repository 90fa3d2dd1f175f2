/*
 * Sells the single one-time product "unlock_premium" through Play Billing and records the order.
 * onCreate opens a BillingClient connection; once setup succeeds, queryProductDetails caches the
 * product details and the last BillingResult and shows the price. The purchase button logs the
 * product with SaveOrderTask and launches the billing flow. Results come back to
 * onPurchasesUpdated, which passes each purchase to handlePurchase to set four premium preference
 * flags, log the purchase with SaveAndSplashTask, acknowledge it and restart the app at
 * SplashPage. When the "activityname" extra is SplashPage, closing or going back may show an
 * interstitial before continuing to Main.
 */
package com.landetix.livemobilelocationtracker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class UpgradeProInapp extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private Button purchaseButton;
    private TextView bottomText;
    InterstitialAd interstitialAd;
    private ImageView closeButton;
    private BillingClient billingClient;
    private ProductDetails productDetails;
    private List<ProductDetails> productList;
    /**
     * The one product that is queried and compared with purchase product ids; as a preference key
     * it is also the flag checked on ITEM_ALREADY_OWNED.
     */
    private String productId = "unlock_premium";
    /**
     * Result of the last product details query; the purchase button requires it to be OK, so
     * clicks before the query returns do nothing.
     */
    private BillingResult billingResult;

    Typeface typeface;
    private android.widget.TextView policyView;
    private android.widget.TextView restoreView;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    com.google.gson.Gson gson;

    /**
     * Set by the purchase button from the product details and read later by handlePurchase. If a
     * purchase arrives before the button has run in this instance, currencyCode and productName
     * are still null and the purchase log is skipped.
     */
    String priceValue = null;
    String currencyCode =null;
    String productName = null;
    String productTitle = null;
    /**
     * Copied from a granted purchase in handlePurchase and passed to SaveAndSplashTask as strings;
     * orderId and purchaseToken start as "NA".
     */
    int purchaseState;
    int appCode;
    long purchaseTime;
    String orderId = "NA";
    String purchaseToken = "NA";

    /**
     * Loads in the background, so interstitialAd stays null until onAdLoaded and a close or back
     * press before then goes straight to Main. The callbacks reset it to null after dismissal or a
     * show failure, so the same ad is never shown twice.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000002", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd=null;
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd=ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialAd=null;
                        try {
                            // After dismissal, a SplashPage launch continues to Main with isLoaded
                            // true and any other launcher just finishes; a missing "activityname"
                            // extra throws here and the catch finishes instead.
                            if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                                Intent intent = new Intent(UpgradeProInapp.this, Main.class);
                                intent.putExtra("isLoaded", true);
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        interstitialAd=null;
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_upgrade_pro);

        ActionBar actionBar = getSupportActionBar();
        // The screen runs without an action bar.
        actionBar.hide();

        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new com.google.gson.Gson();
        // Counts only SplashPage launches, incrementing "upgradesplashcount" from 2 to 3 for
        // example. A missing extra throws on equalsIgnoreCase and the catch skips counting.
        try {
            if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                prefs.edit().putBoolean("isUpgradeShown", true).commit();
                prefs.edit().putInt("upgradesplashcount", prefs.getInt("upgradesplashcount", 0) + 1).commit();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        closeButton = (ImageView) findViewById(R.id.close);
        bottomText = (TextView) findViewById(R.id.bottomtxt2);
        policyView = (android.widget.TextView) findViewById(R.id.policy);
        restoreView = (android.widget.TextView) findViewById(R.id.restoretxt);

        purchaseButton = (Button)findViewById(R.id.button);
        purchaseButton.setTypeface(typeface);

        closeButton.bringToFront();

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // The connection and product query finish later, so productDetails and the price text are
        // filled in after onCreate returns.
        startBillingConnection(); // Initialize BillingClient

        // The interstitial is only preloaded for SplashPage launches without an "ad1" extra, the
        // same conditions under which close and back try to show it.
        if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage") && !getIntent().hasExtra("ad1")) {
            loadInterstitial();
        }

        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                        // A ready interstitial is shown and its dismissal callback does the
                        // navigation; otherwise Main starts right away, with isLoaded true only
                        // when "ad1" is present and true.
                        if (interstitialAd != null && (!getIntent().hasExtra("ad1"))) {
                            interstitialAd.show(UpgradeProInapp.this);
                        }
                        else {
                            Intent intent = new Intent(UpgradeProInapp.this, Main.class);
                            if (getIntent().hasExtra("ad1") && getIntent().getBooleanExtra("ad1", false)) {
                                intent.putExtra("isLoaded", true);
                            }
                            else {
                                intent.putExtra("isLoaded", false);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                    else {
                        finish();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        policyView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                android.content.Intent intent = new android.content.Intent(UpgradeProInapp.this, DisplayPData.class);
                startActivity(intent);
            }
        });

        restoreView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                // Restore does not query Play; it only checks the four local flags. If any is set
                // it restarts the app at SplashPage in a fresh task, otherwise it shows a toast
                // saying there is nothing to restore.
                if (billingClient != null) {
                    if (!prefs.getBoolean("adfree", false) && !prefs.getBoolean("get_address", false) && !prefs.getBoolean("upgrade_pro", false) && !prefs.getBoolean("unlock_premium", false)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpgradeProInapp.this, "No purchases to restore.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(UpgradeProInapp.this, SplashPage.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        });

        purchaseButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                try {
                    // The click is silently ignored unless the client exists, the product query
                    // returned OK and product details are cached.
                    if (billingClient != null && billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                        String productDetailsId = productDetails.getProductId();
                        // Converts micros to units, so 1990000 micros / 1E06 gives 1.99 and the
                        // string "1.99"; any exception in this handler is caught below and no flow
                        // is launched.
                        String currentPrice = String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1E06);

                        if (productId.equals(productDetailsId)) {
                            priceValue = currentPrice;
                            currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            productName = productDetails.getName();
                            productTitle = productDetails.getTitle();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Logs the product about to be bought before the flow
                                        // starts; "282" is the fifth parameter, which
                                        // SaveOrderTask parses as an int.
                                        new SaveOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                priceValue, currencyCode, productName, productTitle, "282");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The flow gets a one-element list built from the cached details, and
                            // its outcome arrives later in onPurchasesUpdated rather than here.
                            ImmutableList productDetailsList = ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build());

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsList)
                                    .build();

                            // Launch the billing flow
                            billingClient.launchBillingFlow(UpgradeProInapp.this, billingFlowParams);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * setListener(this) sends purchase updates to onPurchasesUpdated. If setup does not return OK,
     * no query runs and productDetails stays null, which keeps the purchase button inert.
     */
    private void startBillingConnection(){
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; load the product details.
                    queryProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Asks for productId as an "inapp" product only. The listener stores the result and posts the
     * price text change with runOnUiThread.
     */
    private void queryProductDetails() {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build());

        // Build the ProductDetailsQueryParams object
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // Stored even when the list is empty, so a non-OK result also blocks the purchase
                // button.
                UpgradeProInapp.this.billingResult = billingResult;
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    // Keep the first product and show its price
                    UpgradeProInapp.this.productList = productDetailsList;
                    // Only the first entry is used, which with a single queried id is that
                    // product; a price of "$1.99" would show as "$1.99 / Lifetime".
                    productDetails = productDetailsList.get(0);
                    String formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomText.setText(formattedPrice + " / Lifetime");
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult3, @Nullable List<Purchase> purchases) {
        // An OK result with a list passes each purchase on, a user cancel does nothing, and
        // ITEM_ALREADY_OWNED grants locally. Other response codes are ignored.
        if (billingResult3.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult3.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (billingResult3.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            runOnUiThread(new Runnable() {
                public void run() {

                    // The "unlock_premium" key is the same as productId, so nothing happens when
                    // the flag is already set. Otherwise all four flags are committed and the app
                    // restarts at SplashPage 100 ms later in a cleared task.
                    if(!prefs.getBoolean(productId, false)) {
                        // If the product is already owned by the user, add it to the user's account
                        prefs.edit().putBoolean("unlock_premium", true).commit();
                        prefs.edit().putBoolean("adfree", true).commit();
                        prefs.edit().putBoolean("get_address", true).commit();
                        prefs.edit().putBoolean("upgrade_pro", true).commit();
                        // This runs inside runOnUiThread, so the Handler binds to the main looper
                        // and the delayed restart runs there too.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            Intent intent = new Intent(UpgradeProInapp.this, SplashPage.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, 100);
                    }
                }
            });
        }
    }

    /**
     * Returns early for a purchase with an empty product list. Only the first product id is
     * compared with productId, and only the PURCHASED state grants flags; PENDING purchases get no
     * flags and no acknowledgement here.
     */
    void handlePurchase(Purchase purchase) {
        try {
            if (purchase != null && purchase.getProducts() != null && purchase.getProducts().size() == 0) {
                return;
            }
        }
        catch (Exception e) {e.printStackTrace();}

        // Grant entitlement to the user.
        if (purchase.getProducts() != null && purchase.getProducts().get(0) != null && purchase.getProducts().get(0).equalsIgnoreCase(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Sets the same four flags that restore and ITEM_ALREADY_OWNED check, each with its
            // own synchronous commit.
            prefs.edit().putBoolean("unlock_premium", true).commit();
            prefs.edit().putBoolean("adfree", true).commit();
            prefs.edit().putBoolean("get_address", true).commit();
            prefs.edit().putBoolean("upgrade_pro", true).commit();

            // Copies the order data into fields read by the runnable posted below; appCode is set
            // to 282.
            try {
                orderId = purchase.getOrderId();
                purchaseToken = purchase.getPurchaseToken();
                appCode = 282;
                purchaseTime = purchase.getPurchaseTime();
                purchaseState = purchase.getPurchaseState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Logging and the restart inside SaveAndSplashTask only happen when the
                        // purchase button set currencyCode and productName earlier in this
                        // instance; otherwise the flags are saved but this method starts no
                        // restart.
                        if (orderId != null && currencyCode != null && productName != null) {
                            new SaveAndSplashTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, priceValue, currencyCode, productName,
                                    orderId, purchaseToken, "" + appCode, "" + purchaseTime, "" + purchaseState, productTitle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases are not granted here.
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }

    /**
     * Params come in a fixed order: price, currency, name, orderId, token, appCode, time, state
     * and title. A price that fails to parse is logged as 0.0, while a parse failure on params 5
     * to 7 skips logPurchase, and onPostExecute still dismisses the dialog and restarts.
     */
    private class SaveAndSplashTask extends android.os.AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                AddressResolver addressResolver=new AddressResolver(UpgradeProInapp.this);
                double purchasePrice = 0;
                try {
                    purchasePrice = Double.valueOf(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addressResolver.logPurchase(productId, params[0], params[1],
                        params[2], purchasePrice,
                        params[3], params[4], Integer.valueOf(params[5]),
                        Long.valueOf(params[6]), Integer.valueOf(params[7]),
                        params[8], getIntent().getStringExtra("activityname"));
            }
            catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1) {e1.printStackTrace();}
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Shown in onPreExecute; both calls are wrapped so a dialog error cannot stop the
                // restart below.
                progressDialog.dismiss();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // CLEAR_TASK drops this and every other activity in the task, so the app starts fresh
            // from SplashPage with the new flags.
            Intent intent = new Intent(UpgradeProInapp.this, SplashPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog.show();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Params are price, currency, name, title and a code string parsed as int; a parse or logging
     * failure is only printed, and the task shows no UI.
     */
    private class SaveOrderTask extends android.os.AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                AddressResolver addressResolver=new AddressResolver(UpgradeProInapp.this);
                addressResolver.logProduct(productId, params[0], params[1],
                        params[2], params[3], Integer.valueOf(params[4]),
                        getIntent().getStringExtra("activityname"));
            }
            catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1) {e1.printStackTrace();}
            }
            return null;
        }
    }

    /**
     * For SplashPage launches this follows the close button: a ready interstitial is shown and its
     * dismissal navigates, otherwise Main starts and super finishes. Any other launcher, or a
     * missing extra, falls through to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            if (getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                try {
                    if (interstitialAd != null &&(!getIntent().hasExtra("ad1"))) {
                        interstitialAd.show(this);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(UpgradeProInapp.this, Main.class);
                if (getIntent().hasExtra("ad1") && getIntent().getBooleanExtra("ad1", false)) {
                    intent.putExtra("isLoaded", true);
                }
                else{
                    intent.putExtra("isLoaded", false);
                }
                startActivity(intent);
                super.onBackPressed();
                return;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(billingClient !=null)
        {
            // Releases the billing connection opened in onCreate before the activity goes away.
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
