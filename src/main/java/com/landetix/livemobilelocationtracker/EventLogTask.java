package com.landetix.livemobilelocationtracker;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts one usage event to the backend's "Event" class. The four arguments are the screen's class
 * name, the event name, the time in milliseconds as text and a tag.
 */
public class EventLogTask extends AsyncTask<String, Void, Void> {

    static final String EVENT_CLASS = "Event";

    private final Context context;

    public EventLogTask(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            JSONObject event = new JSONObject();
            event.put("className", params[0]);
            event.put("name", params[1]);
            event.put("time", params[2]);
            event.put("tag", params[3]);
            new AddressResolver(context).logObject(EVENT_CLASS, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
