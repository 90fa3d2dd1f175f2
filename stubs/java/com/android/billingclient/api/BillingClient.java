// Stand-in for Google Play Billing Library (com.android.billingclient.api): the billing client. No
// billing service is reached. startConnection answers OK on the main looper; the client then answers
// unpaid: queryProductDetailsAsync lists no product and launchBillingFlow ends in USER_CANCELED with
// no purchases, unless a test's own call made it know a product (registerProductForTest) or granted a
// purchase (grantPurchaseForTest); acknowledgePurchase answers OK. The three *ForTest methods are
// stand-in only; the app never calls them. All listeners are called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // ---- what tests made the stand-in know (static: shared by every client) ----

    private static final Map<String, ProductDetails> REGISTERED_PRODUCTS = new LinkedHashMap<String, ProductDetails>();
    private static final Set<String> GRANTED_PRODUCTS = new HashSet<String>();
    private static int purchaseCounter = 0;

    /**
     * Stand-in only, for tests: makes queryProductDetailsAsync know a one-time ("inapp") product.
     * The price in micros is read from the digits of formattedPrice (e.g. "$4.99" gives 4990000).
     */
    public static void registerProductForTest(String productId, String name, String formattedPrice, String currencyCode) {
        registerProductForTest(productId, name, formattedPrice, parseMicros(formattedPrice), currencyCode);
    }

    /** Stand-in only, for tests: as above with the price in micros given. */
    public static void registerProductForTest(String productId, String name, String formattedPrice,
                                              long priceAmountMicros, String currencyCode) {
        ProductDetails details = new ProductDetails(productId, ProductType.INAPP, name, name, "",
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode));
        synchronized (BillingClient.class) {
            REGISTERED_PRODUCTS.put(productId, details);
        }
    }

    /**
     * Stand-in only, for tests: from now on, every billing flow for this product ends in OK with one
     * new, unacknowledged, purchased Purchase of it.
     */
    public static void grantPurchaseForTest(String productId) {
        synchronized (BillingClient.class) {
            GRANTED_PRODUCTS.add(productId);
        }
    }

    /** Stand-in only, for tests: forgets all registered products and granted purchases. */
    public static void resetForTest() {
        synchronized (BillingClient.class) {
            REGISTERED_PRODUCTS.clear();
            GRANTED_PRODUCTS.clear();
            purchaseCounter = 0;
        }
    }

    private static long parseMicros(String formattedPrice) {
        if (formattedPrice == null) {
            return 0L;
        }
        String s = formattedPrice.replaceAll("[^0-9.,]", "");
        if (s.indexOf('.') < 0) {
            s = s.replace(',', '.');      // "4,99" as a decimal comma
        } else {
            s = s.replace(",", "");        // "1,499.00" with grouping commas
        }
        try {
            return Math.round(Double.parseDouble(s) * 1000000d);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // ---- the client ----

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED,
                            "Service connection is disconnected."), new ArrayList<ProductDetails>());
                }
            });
            return;
        }
        final List<ProductDetails> found = new ArrayList<ProductDetails>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = REGISTERED_PRODUCTS.get(product.getProductIdInternal());
                if (details != null && details.getProductType().equals(product.getProductTypeInternal())) {
                    found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Answers OK (the flow is shown); the outcome follows on the PurchasesUpdatedListener:
     * USER_CANCELED with a null list, or OK with one purchase per granted product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            final BillingResult disconnected = result(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Service connection is disconnected.");
            notifyPurchases(disconnected, null);
            return disconnected;
        }
        List<Purchase> purchases = new ArrayList<Purchase>();
        synchronized (BillingClient.class) {
            for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsListInternal()) {
                String productId = p.getProductDetailsInternal().getProductId();
                if (GRANTED_PRODUCTS.contains(productId)) {
                    purchases.add(newPurchase(activity.getPackageName(), productId, ++purchaseCounter));
                }
            }
        }
        if (purchases.isEmpty()) {
            notifyPurchases(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
        } else {
            notifyPurchases(result(BillingResponseCode.OK, ""), Collections.unmodifiableList(purchases));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult r = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(r);
            }
        });
    }

    private void notifyPurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    private static Purchase newPurchase(String packageName, String productId, int n) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-0000-0000-" + String.format(java.util.Locale.ROOT, "%05d", n));
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", "test-purchase-token-" + n);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }
}
