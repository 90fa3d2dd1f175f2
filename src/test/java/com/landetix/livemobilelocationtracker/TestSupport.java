package com.landetix.livemobilelocationtracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

/**
 * Runs the main looper until a condition holds, while background tasks finish on their threads;
 * starts the backend replacement once and points the app's "server" setting at it.
 */
final class TestSupport {
    private static BackendServer backend;

    private TestSupport() {
    }

    /** Starts the backend (once per JVM) and sets the "server" preference to it. */
    static String useBackend() {
        try {
            if (backend == null) {
                backend = new BackendServer();
                backend.start();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server", backend.getBaseUrl()).commit();
        return backend.getBaseUrl();
    }

    /** Stores an object of a class in the backend over HTTP; answers its objectId. */
    static String seed(String className, JSONObject object) throws Exception {
        return new JSONObject(http("POST", "/classes/" + className, object.toString())).getString("objectId");
    }

    /** The objects of a class whose fields equal those of where. */
    static JSONArray query(String className, JSONObject where) throws Exception {
        String path = "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8");
        return new JSONObject(http("GET", path, null)).getJSONArray("results");
    }

    private static String http(String method, String path, String body) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(useBackend() + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
