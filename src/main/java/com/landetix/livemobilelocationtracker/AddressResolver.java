package com.landetix.livemobilelocationtracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import model.AdHolder;
import model.AddressResult;

/**
 * Client of the app's backend, a Parse-style REST service whose base URL is the "server"
 * preference. It registers the user object, keeps its country lists, looks up number prefixes and
 * logs products and purchases. Every network call is synchronous, so callers run it in the
 * background. Address lookups are handed to the platform Geocoder.
 */
public class AddressResolver {

    static final String DEFAULT_SERVER = "https://api.example/parse";
    static final String USER_CLASS = "UserObject";
    static final String NUMBER_CLASS = "NumberInfo";
    static final String PURCHASE_CLASS = "Purchase";
    static final String PRODUCT_CLASS = "ProductView";
    /** Preference that keeps the user object's JSON, read back as an AdHolder. */
    static final String AD_HOLDER_PREF = "adHolder";

    private static final int TIMEOUT = 30000;

    private final Context context;
    private final SharedPreferences prefs;

    public AddressResolver(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Creates the user object for this ad id and stores its "objectId" in the preferences.
     */
    public void registerAdId(String adId) throws IOException, JSONException {
        JSONObject user = new JSONObject();
        user.put("adid", adId);
        user.put("source", context.getPackageName());
        user.put("countrycode", prefs.getString("countrycode", "NA"));
        JSONObject created = createObject(USER_CLASS, user);
        prefs.edit().putString("objectId", created.getString("objectId")).commit();
    }

    /**
     * Reads the user object and keeps its JSON for getAdHolder. Without a registered objectId
     * ("NA") nothing is asked; an unknown object leaves the kept JSON as it was.
     */
    public void syncObject(String objectId) throws IOException {
        if (objectId == null || objectId.equalsIgnoreCase("NA")) {
            return;
        }
        String response = request("GET", "/classes/" + USER_CLASS + "/" + objectId, null, null);
        if (response != null) {
            prefs.edit().putString(AD_HOLDER_PREF, response).commit();
        }
    }

    /**
     * The country lists from the last synced user object, or null when none was kept.
     */
    public AdHolder getAdHolder() {
        String json = prefs.getString(AD_HOLDER_PREF, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AdHolder.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a number prefix key such as "9876_91" in the "NumberInfo" class. The answer is
     * {"status":"success","number":…,"provider":…,"circle":…,"code":…} for a known key and
     * {"status":"error"} for an unknown one or a failed request. Number and code default to the
     * two parts of the key.
     */
    public String fetchNumberInfo(String adId, String key) {
        try {
            JSONObject where = new JSONObject();
            where.put("key", key);
            JSONArray results = queryObjects(NUMBER_CLASS, where, adId);
            if (results.length() > 0) {
                JSONObject info = results.getJSONObject(0);
                int separator = key.lastIndexOf('_');
                JSONObject answer = new JSONObject();
                answer.put("status", "success");
                answer.put("number", info.has("number") ? info.get("number")
                        : (separator < 0 ? key : key.substring(0, separator)));
                if (info.has("provider")) {
                    answer.put("provider", info.get("provider"));
                }
                if (info.has("circle")) {
                    answer.put("circle", info.get("circle"));
                }
                if (info.has("code")) {
                    answer.put("code", info.get("code"));
                } else if (separator >= 0) {
                    answer.put("code", key.substring(separator + 1));
                }
                return answer.toString();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return "{\"status\":\"error\"}";
    }

    /**
     * Geocodes the typed latitude and longitude. Null when either is not a number or no address
     * is found.
     */
    public AddressResult resolveAddress(Context context, String latitude, String longitude) {
        double lat, lng;
        try {
            lat = Double.parseDouble(latitude.trim());
            lng = Double.parseDouble(longitude.trim());
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return resolveAddress(context, lat, lng);
    }

    /**
     * Asks the platform Geocoder for the first address at the point and joins its lines with
     * ", ". Null when there is no geocoder, no address or the lookup fails.
     */
    private AddressResult resolveAddress(Context context, double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) {
                    if (line.length() > 0) {
                        line.append(", ");
                    }
                    line.append(address.getAddressLine(i));
                }
            }
            return line.length() > 0 ? new AddressResult(line.toString()) : null;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a completed purchase to the "Purchase" class. productName is the product's name,
     * productTitle its title; priceString is the price as the store gave it, price its value.
     */
    public void logPurchase(String productId, String priceString, String currency, String productName,
                            double price, String orderId, String purchaseToken, int appVersion,
                            long purchaseTime, int purchaseState, String productTitle,
                            String activityName) throws IOException, JSONException {
        JSONObject purchase = new JSONObject();
        purchase.put("productId", productId);
        purchase.put("priceString", priceString);
        purchase.put("currency", currency);
        purchase.put("productName", productName);
        purchase.put("price", price);
        purchase.put("orderId", orderId);
        purchase.put("purchaseToken", purchaseToken);
        purchase.put("appVersion", appVersion);
        purchase.put("purchaseTime", purchaseTime);
        purchase.put("purchaseState", purchaseState);
        purchase.put("productTitle", productTitle);
        purchase.put("activity", activityName);
        logObject(PURCHASE_CLASS, purchase);
    }

    /**
     * Posts a product the user is about to buy to the "ProductView" class.
     */
    public void logProduct(String productId, String priceString, String currency, String productName,
                           String productTitle, int appVersion, String activityName)
            throws IOException, JSONException {
        JSONObject product = new JSONObject();
        product.put("productId", productId);
        product.put("priceString", priceString);
        product.put("currency", currency);
        product.put("productName", productName);
        product.put("productTitle", productTitle);
        product.put("appVersion", appVersion);
        product.put("activity", activityName);
        logObject(PRODUCT_CLASS, product);
    }

    /**
     * Adds this user's ad id and object id (as InstallService sends them) and creates the object.
     */
    JSONObject logObject(String className, JSONObject fields) throws IOException, JSONException {
        fields.put("adid", prefs.getString("adId", "NA"));
        fields.put("userobject", prefs.getString("objectId", "NA"));
        return createObject(className, fields);
    }

    /**
     * POST /classes/{className}; answers the backend's reply with the new "objectId".
     */
    JSONObject createObject(String className, JSONObject fields) throws IOException, JSONException {
        String response = request("POST", "/classes/" + className, fields, null);
        if (response == null) {
            throw new IOException("No such class: " + className);
        }
        return new JSONObject(response);
    }

    /**
     * GET /classes/{className}?where={json}; the objects equal to where on its keys (all objects
     * when where is null).
     */
    JSONArray queryObjects(String className, JSONObject where, String installationId)
            throws IOException, JSONException {
        String path = "/classes/" + className;
        if (where != null) {
            path += "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        }
        String response = request("GET", path, null, installationId);
        if (response == null) {
            return new JSONArray();
        }
        return new JSONObject(response).getJSONArray("results");
    }

    /**
     * One request to the backend. Answers the response body, or null for 404; any other error
     * status throws.
     */
    private String request(String method, String path, JSONObject body, String installationId)
            throws IOException {
        HttpsURLConnection conn = null;
        try {
            String server = prefs.getString("server", DEFAULT_SERVER);
            conn = (HttpsURLConnection) new URL(server + path).openConnection();
            conn.setReadTimeout(TIMEOUT);
            conn.setConnectTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setRequestProperty("X-Parse-Application-Id", prefs.getString("live_", "NA"));
            conn.setRequestProperty("Content-Type", "application/json");
            if (installationId != null) {
                conn.setRequestProperty("X-Parse-Installation-Id", installationId);
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + method + " " + path);
            }
            return readStream(conn.getInputStream());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
