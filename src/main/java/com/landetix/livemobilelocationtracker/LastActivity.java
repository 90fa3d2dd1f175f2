/*
 * Shows a full-screen offer card built entirely from intent extras. It inflates the native ad
 * layout into the ad container, fills in the title, body and button text, and loads the icon and
 * the fitted promo image with Picasso. The button is handed to NativeAdLoader.registerOfferClick
 * along with the package name, tracking URL, offer type and the shared static listener. The cancel
 * image just finishes the activity.
 */
package com.landetix.livemobilelocationtracker;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class LastActivity extends AppCompatActivity{

    private LinearLayout adContainer;
    private LinearLayout nativeAdView;
    /**
     * Static so a caller can set it before starting this activity. onCreate passes it unchanged to
     * registerOfferClick, so it is null there if nobody set it.
     */
    static NativeAdCallback listener;
    ImageView cancelButton;

    /**
     * Any exception thrown while building the request is caught and printed, and the view is left
     * as it was.
     */
    public void loadImage(String url, ImageView v){
        try{
            Picasso.with(this).load(url).into(v);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadTransformedImage(String url, ImageView v){
        try{
            // fit() waits for the view to be measured and scales the image to that size, so the
            // media image fills its slot.
            Picasso.with(this).load(url).fit().into(v);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);

        adContainer = (LinearLayout) findViewById(R.id.adview);
        cancelButton = (ImageView) findViewById(R.id.cancel);
        // Inflated with attachToRoot false so the container's layout params are applied, then
        // added explicitly on the next line.
        nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.customnativexml, adContainer, false);
        adContainer.addView(nativeAdView);

        ImageView nativeAdIconView = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        ImageView nativeAdMedia = (ImageView) nativeAdView.findViewById(R.id.native_ad_media);
        Button nativeAdCallToAction = ((Button) nativeAdView.findViewById(R.id.native_ad_call_to_action));
        nativeAdCallToAction.setText(getIntent().getStringExtra("butttext"));

        nativeAdTitle.setText(getIntent().getStringExtra("offerName"));
        nativeAdBody.setText(getIntent().getStringExtra("offerDesc"));

        loadImage(getIntent().getStringExtra("offerImageUrl"), nativeAdIconView);
        loadTransformedImage(getIntent().getStringExtra("proimageurl"), nativeAdMedia);

        NativeAdLoader nativeAdLoader = new NativeAdLoader(this);
        // An intent without an "offerType" extra passes -1 here.
        nativeAdLoader.registerOfferClick(nativeAdCallToAction, getIntent().getStringExtra("packageName"), getIntent().getStringExtra("trackingUrl"), getIntent().getIntExtra("offerType",-1), listener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
