/*
 * Ties one InterstitialHelper to the activity's lifecycle: built in onCreate, asked for ON_ENTRY
 * there and ON_RESUME on each resume, and told in onDestroy.
 */
package com.renravio.foodforlovewallpapers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher activity: shows the continue dialog on entry and asks for an interstitial on every
 * resume.
 */
public class MainActivity extends Activity {

    /**
     * Package-private, so the test in the same package can read the helper the activity built.
     */
    InterstitialHelper interstitialHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialHelper = new InterstitialHelper(this, BuildConfig.DEBUG);
        interstitialHelper.CallInterstitial(this, InterstitialHelper.INTERSTITIAL_ON_ENTRY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate on launch, so ON_RESUME comes right after ON_ENTRY.
        interstitialHelper.CallInterstitial(this, InterstitialHelper.INTERSTITIAL_ON_RESUME);
    }

    @Override
    protected void onDestroy() {
        interstitialHelper.onDestroy();
        super.onDestroy();
    }
}
