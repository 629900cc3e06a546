/*
 * Initializes the Mobile Ads SDK when the app process starts and stores the application object in
 * a static field. When initialization completes, it builds a request configuration listing two
 * test device ids and installs it globally for later ad requests.
 */
package com.renravik.Activity;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.ecoderstudio.renravik.R;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {


    public MyApplication() {
    }

    /**
     * Assigned in onCreate, so it stays null until the Application has been created.
     */
    public static MyApplication instance ;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                // Holds two ids: a literal string and one read from a string resource.
                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                testDeviceIds.add(getString(R.string.admob_device_id));
                RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
                builder.setTestDeviceIds(testDeviceIds);
                RequestConfiguration configuration = builder.build();
                MobileAds.setRequestConfiguration(configuration);
            }

        });
    }
}
