/*
 * Drives the splash screen on Robolectric's paused main looper, where its timed hand-off runs only
 * as the test moves the clock on. At 2.9 s the splash must still be open with an interstitial
 * loaded. At 3.0 s it must have started CalculationActivity and be finishing. Left early, it must
 * start nothing.
 */
package com.renravik.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void splashShowsTheLoadedAdThenOpensTheCalculatorAfterThreeSeconds() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The interstitial stub delivers its load through a posted runnable, so this idle also
        // sets interstitialAd.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(splash.interstitialAd != null && !splash.isFinishing());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CalculationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeThreeSecondsOpensNothing() {
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Idling past the full delay shows the pending start was dropped rather than merely not
        // yet due.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
