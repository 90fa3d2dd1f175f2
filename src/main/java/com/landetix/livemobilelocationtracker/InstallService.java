/*
 * Sends one JSON postback about an offer install to a remote server, then stops itself.
 * onStartCommand copies the package name, offer name and offer type from the starting intent into
 * fields, loads the default shared preferences, and runs PostbackTask. That task's background
 * thread calls sendPostback, which adds the stored ad id, user object id, server base URL and
 * application id from preferences, POSTs the body and reads the response. The service stops when
 * the task finishes, when the request throws, or at once if the intent lacks a required extra.
 */
package com.landetix.livemobilelocationtracker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class InstallService extends Service{

    /**
     * Filled in onStartCommand before the task starts. offerType stays null when the intent has no
     * "offerType" extra, and sendPostback tolerates that.
     */
    String packageName,offerName,offerType;
    SharedPreferences prefs;
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    /**
     * Joins every line of the stream with the line breaks dropped. On a read error it returns
     * whatever text was gathered before the failure.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    void sendPostback(){
        HttpsURLConnection conn = null;
        InputStream instream = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("source", this.getPackageName());
            // Missing preference values fall back to "NA", so these two keys are present in the
            // body even before the app has stored them.
            jsonObject.put("adid", prefs.getString("adId","NA"));
            jsonObject.put("userobject", prefs.getString("objectId","NA"));
            jsonObject.put("packagename", packageName);
            jsonObject.put("points",0);
            jsonObject.put("offertype",0);
            jsonObject.put("offername",offerName);
            // An absent or non-numeric offerType makes parseInt throw. The exception is caught
            // here, so the postback is still sent, just without "realoffertype".
            try{
                int type = Integer.parseInt(offerType);
                jsonObject.put("realoffertype", type);
            } catch (Exception e){
                e.printStackTrace();
            }
            // The endpoint is the stored server base URL with "/classes/postback" appended. A
            // stored URL that is not https makes the cast throw, which lands in the catch below
            // and stops the service.
            conn = (HttpsURLConnection) new URL(prefs.getString("server", "https://api.example/parse") + "/classes/postback").openConnection();

            conn.setReadTimeout(120000 /*milliseconds*/);
            conn.setConnectTimeout(120000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("X-Parse-Application-Id", prefs.getString("live_", "NA"));
            conn.setRequestProperty("Content-Type", "application/json");

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

            wr.write(jsonObject.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            conn.connect();
            // Reading the status code forces the request to complete before the body is read. The
            // response text is consumed and then ignored.
            conn.getResponseCode();
            instream = conn.getInputStream();
            readStream(instream);
        } catch (Exception e)
        {
            // Stops the service on failure. onPostExecute also calls stopSelf once the task
            // returns.
            stopSelf();
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs sendPostback on a worker thread, because Android rejects network calls on the main
     * thread. onPostExecute then runs on the main thread and ends the service whether or not the
     * send worked.
     */
    class PostbackTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try{
                sendPostback();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The packageName and offerName extras are both required; without either one the service
        // stops without sending anything. offerType is optional.
        if(intent != null && intent.hasExtra("packageName") && intent.hasExtra("offerName")){
            try{
                prefs = PreferenceManager.getDefaultSharedPreferences(this);

                packageName = intent.getStringExtra("packageName");
                offerName = intent.getStringExtra("offerName");
                offerType = intent.getStringExtra("offerType");
                new PostbackTask().execute();
            } catch (Exception e){
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
