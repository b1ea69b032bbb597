/*
 * Home screen that routes taps on six buttons to other screens, with a banner ad and an
 * interstitial ad. For four of the buttons, a click shows the interstitial when one is loaded and
 * stores the button id in pendingId; the interstitial's close listener then requests a fresh ad
 * and calls onClickId to open the screen for that id. When no ad is loaded those clicks open their
 * screen at once. Settings always opens directly, and More Apps opens a store page with a web
 * fallback.
 */
package com.melbeno.internet.speedcheck.speedtest.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melbeno.internet.speedcheck.speedtest.free.DataUsageMwa.Usage;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener{

    //interstitial shown before opening a screen
    InterstitialAd mInterstitialAd;

    //id of the button clicked while the interstitial was shown
    int pendingId = -1;

    /**
     * Every button uses this activity as its click listener, so the switch on the view id in
     * onClick is the single dispatch point.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_first);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        findViewById( R.id.btn_testSpeed).setOnClickListener(this);

        findViewById( R.id.btn_Results).setOnClickListener(this);

        findViewById(R.id.btn_Usage).setOnClickListener(this);

        findViewById(R.id.btn_Settings).setOnClickListener(this);

        findViewById(R.id.btn_LinkSpeed).setOnClickListener(this);

        findViewById(R.id.btn_MoreApps).setOnClickListener(this);


        //Adview for banner ad
        AdView mAdView = findViewById(R.id.adViewMain3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        // The first interstitial is requested here, before any click; until it has loaded,
        // isLoaded returns false and every click navigates directly.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //admob interstitial listner
        mInterstitialAd.setAdListener(new AdListener() {
            // Runs on every close, so pendingId must already hold the button id. The next ad is
            // requested first so later clicks can show one again; until it loads, isLoaded is
            // false and clicks navigate directly.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                //open the screen for the pending click
                onClickId(pendingId);
                super.onAdClosed();
            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.first, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //speed test
            case R.id.btn_testSpeed:


                // show() only starts the full-screen ad; onAdClosed runs later, after the user
                // dismisses it, so pendingId is already set when it is read even though it is
                // assigned after show().
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    pendingId=v.getId();

                } else {
                    startActivity(new Intent(FirstActivity.this, Loku_MainActivity.class));
                }


                break;

            // Same ad-or-navigate pattern as the speed test button, targeting Results.
            case R.id.btn_Results:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    pendingId=v.getId();
                } else {

                    startActivity(new Intent(FirstActivity.this, Results.class));
                }



                break;

            case R.id.btn_Usage:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    pendingId=v.getId();
                } else {
                    startActivity(new Intent(FirstActivity.this, Usage.class));
                }

                break;

            // Settings never waits for an interstitial, so it never touches pendingId.
            case R.id.btn_Settings:

                startActivity(new Intent(FirstActivity.this, SettingActivity.class));
                break;


            case R.id.btn_LinkSpeed:


                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    pendingId=v.getId();
                } else {

                    startActivity(new Intent(FirstActivity.this, AnalyseActivity.class));
                }

               break;


            case R.id.btn_MoreApps:

            // The market: scheme needs an installed store app to handle it; without one,
            // startActivity throws ActivityNotFoundException and the https URL is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://store/apps/developer?id=Sample+Developer")));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
             }

                break;




        }
    }

    /**
     * Opens the screen matching a button id without checking for an ad, and is called from
     * onAdClosed with pendingId. An id that matches no case, such as the initial -1, opens
     * nothing.
     */
    private void onClickId(int id) {

        switch (id) {

            //speed test
            case R.id.btn_testSpeed:



                startActivity(new Intent(FirstActivity.this, Loku_MainActivity.class));
                break;

            case R.id.btn_Results:


                startActivity(new Intent(FirstActivity.this, Results.class));

                break;

            case R.id.btn_Usage:


                startActivity(new Intent(FirstActivity.this, Usage.class));
                break;

            case R.id.btn_Settings:

                startActivity(new Intent(FirstActivity.this, SettingActivity.class));
                break;


            case R.id.btn_LinkSpeed:



                startActivity(new Intent(FirstActivity.this, AnalyseActivity.class));

                break;


            case R.id.btn_MoreApps:

                try {
                    // Same store-app-then-web fallback as in onClick, with its own URLs.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=sampledeveloper")));

                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=1234567890123456789")));
                }

                break;




        }

    }
}
