package com.landetix.livemobilelocationtracker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.UUID;

/**
 * Launcher: sets the ads flag, stores the country code and an ad id when missing, then opens the
 * upgrade screen on a first run without "adfree", or the home menu, and finishes.
 */
public class SplashPage extends AppCompatActivity {

    /** On while the "adfree" preference is unset; the other screens read it before loading ads. */
    static boolean showAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showAds = !prefs.getBoolean("adfree", false);
        if (!prefs.contains("countrycode")) {
            prefs.edit().putString("countrycode", Locale.getDefault().getCountry().toLowerCase(Locale.ROOT)).commit();
        }
        if (!prefs.contains("adId")) {
            prefs.edit().putString("adId", UUID.randomUUID().toString()).commit();
        }
        Intent intent;
        if (showAds && !prefs.getBoolean("isUpgradeShown", false)) {
            intent = new Intent(this, UpgradeProInapp.class);
            intent.putExtra("activityname", SplashPage.class.getSimpleName());
        } else {
            intent = new Intent(this, MainMenu.class);
        }
        startActivity(intent);
        finish();
    }
}
