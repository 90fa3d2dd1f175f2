/*
 * Sells a single one-time in-app product through Google Play Billing and unlocks features by
 * writing preference flags. onCreate starts the billing connection. When setup succeeds,
 * queryProductDetails fetches the product and shows its price. The buy button copies the price
 * details into fields, logs the product in the background and launches the billing flow. Play
 * reports the result to onPurchasesUpdated, which passes each purchase to handlePurchase. For a
 * completed purchase, handlePurchase sets the flags, records the purchase in the background, then
 * restarts at SplashPage. The purchase is recorded only if the buy button captured the price
 * fields first in this same instance.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.List;

/**
 * Acts as its own purchase listener, registered in startBillingConnection, and as the listener for
 * acknowledgement results passed in handlePurchase.
 */
public class UpgradeProInappSale extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private BillingClient billingClient;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Null until the product query answers; the buy button does nothing unless this holds an OK
     * response.
     */
    BillingResult productResult;
    /**
     * The first product from the query; it stays null when the query returns an empty list.
     */
    ProductDetails productDetails;

    /**
     * Serves three roles: the product id sent to the query, a preference key, and the id compared
     * against a purchase's first product.
     */
    String productId="unlock_premium";
    LinearLayout onSaleLayout;

    private ImageView closeButton;
    private TextView priceText;
    private android.widget.TextView policyText,restoreText;
    private Button buyButton;

    /**
     * Filled only by a buy click. handlePurchase skips recording when currencyCode or productName
     * is still null, so a purchase delivered without a click in this instance is not recorded.
     */
    String priceValue=null;
    String currencyCode=null;
    String productName=null;
    String productTitle=null;

    /**
     * Keeps these defaults until a purchased purchase overwrites them in handlePurchase.
     */
    String orderId = "NA";
    int versionCode;
    String purchaseToken="NA";
    long purchaseTime;
    int purchaseState;

    private List<ProductDetails> productList;

    Gson gson;

    /**
     * Requests one "inapp" product and is called only after billing setup succeeds. The callback
     * runs off the main thread, so the price label is updated through runOnUiThread.
     */
    private void queryProductDetails() {
        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Stored even when the list is empty, so the buy button can see OK while
                // productDetails is still null; its inner null check covers that case.
                productResult=billingResult;
                if (productDetailsList != null && !productDetailsList.isEmpty()) {
                    UpgradeProInappSale.this.productList=productDetailsList;
                    productDetails= productDetailsList.get(0);
                    String priceStr=productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // For example, a formatted price of "$4.99" is shown as "$4.99 /
                            // Lifetime".
                            priceText.setText(priceStr  + " / Lifetime");
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the client with this activity as the purchase listener. Nothing reconnects after a
     * disconnect, so the product is queried only after the first successful setup.
     */
    private void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Unlocks features for a purchase of productId that is in the PURCHASED state. A purchase in
     * any other state, such as pending, falls to the else branch and changes nothing.
     */
    void handlePurchase(Purchase purchase) {
        try{
            // Stops early when the purchase has an empty product list; any exception thrown by
            // this check is printed and ignored.
            if(purchase!=null && purchase.getProducts()!=null && purchase.getProducts().size()==0) return;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the first product id is compared, and the comparison ignores case.
        if(purchase.getProducts()!=null && purchase.getProducts().get(0)!=null && purchase.getProducts().get(0).equalsIgnoreCase(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Each flag is written with commit, so it is on disk before the next step; the restore
            // button later checks these same keys.
            prefs.edit().putBoolean(productId,true).commit();
            prefs.edit().putBoolean("adfree",true).commit();
            prefs.edit().putBoolean("get_address",true).commit();
            prefs.edit().putBoolean("upgrade_pro",true).commit();
            try {
                orderId = purchase.getOrderId();
                purchaseToken = purchase.getPurchaseToken();
                // Fixed here instead of being read from the package, and passed on to the record
                // task as text.
                versionCode=282;
                purchaseTime=purchase.getPurchaseTime();
                purchaseState=purchase.getPurchaseState();
            } catch(Exception e){
                e.printStackTrace();
            }
            // The AsyncTask is started from the main thread. Its onPostExecute shows nothing more
            // and restarts the app at SplashPage with the task cleared.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Example: if the user bought without tapping buy in this instance,
                        // currencyCode is null, so nothing is recorded and this path does not
                        // restart at SplashPage.
                        if (orderId != null && currencyCode != null && productName!=null) new PurchaseRecordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,priceValue, currencyCode, productName, orderId, purchaseToken, versionCode+"", purchaseTime+"", purchaseState+"", productTitle);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Google Play refunds purchases that are not acknowledged within three days, so
            // unacknowledged ones are acknowledged here; the reply goes to
            // onAcknowledgePurchaseResponse.
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,this);
            }
        } else {
            purchase.getPurchaseState();
        }
    }

    /**
     * The purchases list may be null even on other codes, so it is iterated only when the response
     * is OK and the list is non-null. A cancel by the user is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Runs only when the productId flag is not already set. The flags are written, then
            // the app restarts at SplashPage after 100 ms; if the flag is already true, nothing
            // happens.
            runOnUiThread(new Runnable() {
                public void run() {
                    if(!prefs.getBoolean(productId,false)){
                        // This literal is the same string as productId, so the check above and
                        // this write use one key.
                        prefs.edit().putBoolean("unlock_premium",true).commit();
                        prefs.edit().putBoolean("adfree",true).commit();
                        prefs.edit().putBoolean("get_address",true).commit();
                        prefs.edit().putBoolean("upgrade_pro",true).commit();

                        // Created on the main thread, so the delayed runnable is posted to the
                        // main looper.
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try{
                                            Intent startIntent=new Intent(UpgradeProInappSale.this,SplashPage.class);
                                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(startIntent);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        },100);
                    }
                }
            });
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }

    /**
     * When the offer was opened from SplashPage, Main is opened first and then the screen closes.
     * If "activityname" is absent, the resulting exception is caught and ordinary back navigation
     * runs.
     */
    @Override
    public void onBackPressed() {
        try{
            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                Intent mainIntent=new Intent(UpgradeProInappSale.this, Main.class);
                // Copies the "ad1" extra into Main's "isLoaded" extra, which defaults to false
                // when "ad1" is missing.
                if(getIntent().hasExtra("ad1")){
                    if(getIntent().getBooleanExtra("ad1",false)){
                        mainIntent.putExtra("isLoaded",true);
                    }else{
                        mainIntent.putExtra("isLoaded",false);
                    }
                }else{
                    mainIntent.putExtra("isLoaded",false);
                }
                startActivity(mainIntent);
                super.onBackPressed();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_upgrade_pro_offer);
        getSupportActionBar().hide();
        typeface = Typeface.createFromAsset(getAssets(), "Sansation_Regular.ttf");
        prefs = PreferenceManager.getDefaultSharedPreferences(UpgradeProInappSale.this);
        gson = new Gson();
        try{
            // Marks the offer as shown and counts each time it is opened from SplashPage; opening
            // it from other screens leaves the counter unchanged.
            if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")){
                prefs.edit().putBoolean("isUpgradeShown",true).commit();
                prefs.edit().putInt("upgradesplashcount",prefs.getInt("upgradesplashcount",0)+1).commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        closeButton = (ImageView) findViewById(R.id.close);
        priceText = (TextView) findViewById(R.id.bottomtxt2);
        policyText = (android.widget.TextView) findViewById(R.id.policy);
        restoreText = (android.widget.TextView) findViewById(R.id.restoretxt);
        buyButton = (Button) findViewById(R.id.button);
        onSaleLayout=(LinearLayout)findViewById(R.id.onsale);

        onSaleLayout.bringToFront();
        buyButton.setTypeface(typeface);

        closeButton.bringToFront();
        // Created before billing starts so the record task can show it later.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // The price label stays at its layout value until the asynchronous query fills it in.
        startBillingConnection();

        // Follows the same routing as onBackPressed, but closes with finish instead of the default
        // back behaviour.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(getIntent().getStringExtra("activityname").equalsIgnoreCase("SplashPage")) {
                        Intent mainIntent=new Intent(UpgradeProInappSale.this, Main.class);
                        if(getIntent().hasExtra("ad1")){
                            if(getIntent().getBooleanExtra("ad1",false)){
                                mainIntent.putExtra("isLoaded",true);
                            }else{
                                mainIntent.putExtra("isLoaded",false);
                            }
                        }else{
                            mainIntent.putExtra("isLoaded",false);
                        }
                        startActivity(mainIntent);
                        finish();
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });

        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent=new Intent(UpgradeProInappSale.this, DisplayPData.class);
                startActivity(startIntent);
            }
        });

        // Does not query Play. It only checks the four local flags; if any flag is set, the app
        // restarts at SplashPage, otherwise a toast reports that there is nothing to restore.
        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (billingClient != null) {
                    if (prefs.getBoolean("adfree", false) ||
                            prefs.getBoolean("get_address", false) || prefs.getBoolean("upgrade_pro", false) || prefs.getBoolean("unlock_premium", false)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent startIntent=new Intent(UpgradeProInappSale.this,SplashPage.class);
                                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(startIntent);
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(UpgradeProInappSale.this, "No purchases to restore.",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });

        // Requires a successful product query. The click stores the price fields that
        // handlePurchase later needs, logs the product, then opens the Play purchase sheet; the
        // outcome arrives in onPurchasesUpdated.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (billingClient != null && productResult != null && productResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                        if (productDetails != null) {
                            String productDetailsId = productDetails.getProductId();
                            // The price in micros is divided by one million, so 4990000 becomes
                            // "4.99".
                            String productPrice=String.valueOf(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000d);
                            if (productId.equals(productDetailsId)) {
                                priceValue=productPrice;
                                currencyCode=productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                productName=productDetails.getName();
                                productTitle=productDetails.getTitle();
                                // The click already runs on the main thread, so this runnable
                                // executes at once.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            new PurchaseLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,priceValue, currencyCode, productName, productTitle, "282");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                ImmutableList productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

                                BillingFlowParams billingFlowParams =
                                        BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                                billingClient.launchBillingFlow(UpgradeProInappSale.this, billingFlowParams);
                            }
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shown by PurchaseRecordTask before it runs and dismissed after it finishes.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onDestroy() {
        // Releases the Play connection so the client does not outlive the activity.
        if(billingClient!=null) billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Its parameters are in this order: price, currency, name, orderId, token, version, time,
     * state and title. Its background step catches every exception, so onPostExecute always runs.
     */
    private class PurchaseRecordTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            AddressResolver addressResolver=null;
            try {
                addressResolver =new AddressResolver(UpgradeProInappSale.this);
                double priceValue=0.0;
                try {
                    // If parsing fails, the numeric price stays 0.0 while the raw string is still
                    // passed on.
                    priceValue=Double.valueOf(params[0]);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The launching screen's "activityname" extra is sent along with the purchase
                // data.
                addressResolver.logPurchase(productId, params[0], params[1], params[2], priceValue, params[3], params[4], Integer.valueOf(params[5]), Long.valueOf(params[6]), Integer.valueOf(params[7]),
                        params[8],getIntent().getStringExtra("activityname"));
            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            try{
                progressDialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The redirect happens even when logging failed, and it clears the task so the app
            // restarts from SplashPage.
            Intent startIntent=new Intent(UpgradeProInappSale.this,SplashPage.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startIntent);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Its parameters are in this order: price, currency, name, title and version. It runs in the
     * background only, with no progress dialog and no redirect.
     */
    private class PurchaseLogTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            AddressResolver addressResolver=null;
            try {
                addressResolver =new AddressResolver(UpgradeProInappSale.this);
                addressResolver.logProduct(productId,params[0], params[1], params[2], params[3] , Integer.valueOf(params[4]),getIntent().getStringExtra("activityname"));
            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            return null;
        }
    }

}
