/*
 * Shows AdMob interstitial ads for an activity: on entry a full-screen continue dialog comes
 * first, and on resume a time gap limits how often an ad appears. The constructor stamps a
 * back-dated time in default SharedPreferences and starts loading the first ad. CallInterstitial
 * then uses the location string to choose between showing the dialog, showing the loaded ad, or
 * starting a new load. The ad listener keeps interstitialShown in step with the ad on screen. On
 * close it stamps the time and loads the next ad, so one ad object is always being prepared.
 */
package com.renravio.foodforlovewallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialHelper {


    private final String LOG_TAG = "interstitial_helper_log";
    /**
     * Only gates LogToConsole; nothing else reads it.
     */
    boolean logEnabled = false;
    /**
     * Rebuilt in initializeAdMobContinueDialog whenever a different activity presents while it is
     * hidden.
     */
    Dialog admobAdMobContinueDialog;
    /**
     * Holds the millisecond time the last ad closed, or the back-dated constructor time.
     */
    private final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";
    /**
     * 15 000 ms, and it is enforced only for INTERSTITIAL_ON_RESUME.
     */
    private final long MIN_TIME_BETWEEN_ADS = 15 * 1000;
    /**
     * CallInterstitial compares these three locations with equals; any other string passes the
     * checks but shows nothing.
     */
    public static final String INTERSTITIAL_ON_ENTRY = "INTERSTITIAL_ON_ENTRY";
    public static final String INTERSTITIAL_ON_RESUME = "INTERSTITIAL_ON_RESUME";
    public static final String INTERSTITIAL_ON_USE_IMAGE = "INTERSTITIAL_ON_USE_IMAGE";
    /**
     * True from onAdOpened until 500 ms after onAdClosed; while true CallInterstitial refuses.
     */
    private boolean interstitialShown = false;
    String interstitialLastLocation = INTERSTITIAL_ON_ENTRY;
    private InterstitialAd ad_mob_interstitialAd;
    /**
     * Set to null by onDestroy, which stops CallInterstitial and new loads.
     */
    public Activity activityInstance = null;
    SharedPreferences sp;

    public InterstitialHelper(Activity activityForInterstitialAds, boolean enableLogging) {
        logEnabled = enableLogging;

        LogToConsole("----> Interstitial helper initialized");

        this.activityInstance = activityForInterstitialAds;
        interstitialShown = false;

        // Back-date the last ad time so an ad may be shown right away
        sp = PreferenceManager.getDefaultSharedPreferences(activityForInterstitialAds);
        // With now = 100 000 the stored value is 84 900, so the first resume sees a diff of 15
        // 100, which is over 15 000.
        sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, System.currentTimeMillis() - MIN_TIME_BETWEEN_ADS - 100).apply();

        loadInterstitialsOnStart();
    }

    /**
     * Clearing the flag stamps the time, so the resume gap is counted from when the ad closed, not
     * when it opened.
     */
    public void setInterstitialShown(boolean shown) {

        interstitialShown = shown;

        if (!shown) {
            sp.edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, System.currentTimeMillis()).apply();
        }

    }


    private void loadInterstitialsOnStart() {
        loadGoogleAdmobInterstitial();
    }


    private void loadGoogleAdmobInterstitial() {
        LogToConsole("----> AdMOb loading....");
        if (activityInstance != null) {
            // A fresh ad object is built on every load, so the listener is attached again each
            // time.
            ad_mob_interstitialAd = new InterstitialAd(activityInstance);
            ad_mob_interstitialAd.setAdUnitId(AdmobIDs.admob_interstitial);
            setListenersForAdMobInterstitial();

            AdRequest adRequest = new AdRequest.Builder().build();
            ad_mob_interstitialAd.loadAd(adRequest);
        }
    }


    private void setListenersForAdMobInterstitial() {
        ad_mob_interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                LogToConsole("----> Ad mob loaded");
            }

            @Override
            public void onAdOpened() {
                setInterstitialShown(true);
                LogToConsole("----> Ad mob opened");
            }

            @Override
            public void onAdClosed() {
                // Keeping the flag true for 500 ms means a CallInterstitial fired by the activity
                // resuming right after the ad closes is refused rather than stacking another ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInterstitialShown(false);
                    }
                }, 500);
                LogToConsole("----> Ad mob closed");
                // Starts preparing the next ad; does nothing once onDestroy has cleared
                // activityInstance.
                loadGoogleAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogToConsole("----> Ad mob failed to load");
            }
        });
    }


    /**
     * Refuses while an ad or the dialog is up or either activity is null. Otherwise entry shows
     * the dialog, resume shows the ad only after the gap, and use-image shows it regardless of the
     * gap.
     */
    public void CallInterstitial(Activity actForPresentingInterstitial, String locationInterstitial) {
        interstitialLastLocation = locationInterstitial;
        LogToConsole("----> Interstitial helper CallInterstitial called for location " + locationInterstitial);

        // The dialog is built for the activity that presents it, and built again for another
        // activity while it is hidden, so it never shows on a finished activity's window.
        initializeAdMobContinueDialog(actForPresentingInterstitial);

        if (interstitialShown || admobAdMobContinueDialog.isShowing() ||
                activityInstance == null || actForPresentingInterstitial == null) {
            LogToConsole("----> Interstitial helper can't show interstitial");
            if (interstitialShown)
                LogToConsole("----> Interstitial is allready shown");
            else if (admobAdMobContinueDialog.isShowing())
                LogToConsole("----> Interstitial admobAdMobContinueDialog is active");
            else if (activityInstance == null)
                LogToConsole("----> Activity instance for interstitial helper is null");
            else if (actForPresentingInterstitial == null)
                LogToConsole("----> Activity for presenting interstitial helper is null");
        } else {
            long currentTimeMilis = System.currentTimeMillis();
            // The constructor always writes this key first, so the fallback only repeats its
            // back-dated value.
            long timeOfLastAd = sp.getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD, currentTimeMilis - MIN_TIME_BETWEEN_ADS - 100);

            long diff = currentTimeMilis - timeOfLastAd;
            LogToConsole("----> Difference is ---> between time last shown ad was shown and current time is: " + diff);

            // Entry ignores the time gap and always goes through the continue dialog.
            if (locationInterstitial.equals(INTERSTITIAL_ON_ENTRY)) {
                ShowAdMobContinueDialog();
            } else if (locationInterstitial.equals(INTERSTITIAL_ON_RESUME) && diff > MIN_TIME_BETWEEN_ADS) {
                if (ad_mob_interstitialAd.isLoaded())
                    ad_mob_interstitialAd.show();
                else loadGoogleAdmobInterstitial();
            } else if (locationInterstitial.equals(INTERSTITIAL_ON_USE_IMAGE)) {
                if (ad_mob_interstitialAd.isLoaded())
                    ad_mob_interstitialAd.show();
                else loadGoogleAdmobInterstitial();
            }
        }
    }


    /**
     * Drops the activity reference and dismisses the continue dialog; CallInterstitial then refuses
     * to show and no new ad is loaded.
     */
    public void onDestroy() {
        LogToConsole("----> Interstitial helper onDestroy called");

        activityInstance = null;
        if (admobAdMobContinueDialog != null)
            admobAdMobContinueDialog.dismiss();
    }

    private void initializeAdMobContinueDialog(Activity actInstanceForDialog) {

        // Rebuilds only when there is no dialog yet, or when it is hidden and owned by another
        // activity; a visible dialog is never replaced.
        if (admobAdMobContinueDialog == null || (actInstanceForDialog != null && !admobAdMobContinueDialog.isShowing()
                && admobAdMobContinueDialog.getOwnerActivity() != actInstanceForDialog)) {
            LogToConsole("----> Initializing admobAdMobContinueDialog...");
            admobAdMobContinueDialog = new Dialog(actInstanceForDialog, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            admobAdMobContinueDialog.setOwnerActivity(actInstanceForDialog);

            admobAdMobContinueDialog.setContentView(R.layout.admob_continue_dialog);
            admobAdMobContinueDialog.setCancelable(false);

            admobAdMobContinueDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Keeps the newly built dialog hidden until ShowAdMobContinueDialog shows it.
            admobAdMobContinueDialog.dismiss();

            View button = admobAdMobContinueDialog.findViewById(R.id.continue_dialog_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // If no ad is ready, the tap only starts a load and the dialog still closes,
                    // so the user proceeds without an ad.
                    if (ad_mob_interstitialAd.isLoaded()) {
                        ad_mob_interstitialAd.show();
                    } else loadGoogleAdmobInterstitial();

                    // The 500 ms delay leaves the dialog up while the interstitial opens over it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HideAdMobContinueDialog();
                        }
                    }, 500);
                }
            });

            LogToConsole("----> admobAdMobContinueDialog initialized");
        }
    }


    private void ShowAdMobContinueDialog() {

        TextView tv = admobAdMobContinueDialog.findViewById(R.id.go_tv);
        // Reads the font from assets through activityInstance on every show; CallInterstitial has
        // already checked that it is not null.
        Typeface tf = Typeface.createFromAsset(activityInstance.getApplicationContext().getAssets(), "go_font.ttf");
        tv.setTypeface(tf);


        LogToConsole("----> ShowAdMobContinueDialog called");
        final View viewForAnim = admobAdMobContinueDialog.findViewById(R.id.continue_content_wrapper);
        Animation animZoomIn = AnimationUtils.loadAnimation(activityInstance, R.anim.zoom_in);
        animZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewForAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Hidden before show so the content does not flash at full size; the listener makes it
        // visible as the zoom starts.
        viewForAnim.setVisibility(View.INVISIBLE);
        admobAdMobContinueDialog.show();
        viewForAnim.startAnimation(animZoomIn);
    }

    private void HideAdMobContinueDialog() {
        LogToConsole("----> HideAdMobContinueDialog called");
        admobAdMobContinueDialog.dismiss();
    }


    /**
     * Writes at warn level and only when logging was enabled in the constructor.
     */
    private void LogToConsole(String stringForLog) {
        if (logEnabled)
            Log.w(LOG_TAG, stringForLog);
    }

}
