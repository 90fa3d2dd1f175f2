package com.landetix.livemobilelocationtracker;

/**
 * Events of a custom offer from the backend. The id is the offer type for loads and failures and
 * the offer's package name for clicks and opens.
 */
public interface NativeAdCallback {

    void onOfferLoaded(String id);

    void onOfferFailed(String id);

    void onOfferClicked(String id);

    void onOfferOpened(String id);

    void onOfferClosed(String id);
}
