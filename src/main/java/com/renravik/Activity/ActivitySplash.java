/*
 * Shows a portrait, fullscreen splash screen while an interstitial ad loads, then opens
 * CalculationActivity. onCreate starts the ad load and schedules SplashTimeoutTask to run 3000 ms
 * later. When it runs, the task shows the ad if it has loaded, and otherwise opens the calculation
 * screen at once. The interstitialAd field is shared by the load callback, the show callbacks and
 * the task. When a shown ad is dismissed or fails to show, the callbacks call openCalculation, so
 * a run that shows an ad still ends on the calculation screen.
 */
package com.renravik.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.ecoderstudio.renravik.R;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Null until a load succeeds, set back to null if the load fails, and cleared again once the
     * ad is on screen.
     */
    public InterstitialAd interstitialAd;
    /**
     * Kept as a field so onDestroy can cancel the pending timeout task.
     */
    public Handler handler;


    /**
     * Calling finish removes the splash from the back stack, so pressing Back from the calculation
     * screen does not return here.
     */
    public void openCalculation() {
        startActivity(new Intent(this, CalculationActivity.class));
        finish();
    }

    /**
     * Loading is asynchronous, and the ad unit id is read from a string resource; only one of the
     * two load callbacks fires per request.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this,
                getString(R.string.admob_inter),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("TAG", "onAdFailedToLoad");
                        // A null field makes the timeout task skip the ad and open the calculation
                        // screen directly.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The callback is attached before any show call, so dismissal and show
                        // failure both continue to the calculation screen.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                openCalculation();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                openCalculation();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        loadInterstitialAd();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-argument Handler runs the task on the main thread after 3000 ms, once; an ad that
        // loads later is never shown. onDestroy removes the task if the splash goes first.
        handler = new Handler();
        handler.postDelayed(new SplashTimeoutTask(), 3000L);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the timeout task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it can read interstitialAd and call openCalculation on the
     * enclosing activity.
     */
    public class SplashTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (interstitialAd != null) {
                // The activity is not finished here; navigation waits for the dismiss or
                // show-failure callback.
                interstitialAd.show(ActivitySplash.this);
            } else {
                openCalculation();

            }
        }
    }
}
