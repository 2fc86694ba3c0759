/*
 * Runs MainActivity under Robolectric and checks its InterstitialHelper by what reaches the
 * screen: which dialog is latest and showing, and how many ad loads the helper logged. Buttons are
 * tapped by their text, and time moves only when the main looper is idled, so the 500 ms waits are
 * stepped with idle(500) and the 15 s gap is crossed by rewriting the helper's stored last-ad
 * time.
 */
package com.renravio.foodforlovewallpapers;

import static com.renravio.foodforlovewallpapers.InterstitialHelper.INTERSTITIAL_ON_ENTRY;
import static com.renravio.foodforlovewallpapers.InterstitialHelper.INTERSTITIAL_ON_RESUME;
import static com.renravio.foodforlovewallpapers.InterstitialHelper.INTERSTITIAL_ON_USE_IMAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** The helper's jobs as MainActivity, the app's start, joins it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {

    /**
     * Must match the key the helper writes to sp; tests read it to check the stamp set after an ad
     * closes and rewrite it to back-date that stamp.
     */
    private static final String KEY_LAST_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_AD";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private InterstitialHelper helper;

    @Before
    public void launch() {
        // setup() creates, starts and resumes the activity, so the entry call and the first resume
        // call have already run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        helper = activity.interstitialHelper;
    }

    @Test
    public void launchShowsContinueScreenInAssetFont() {
        Dialog continueScreen = helper.admobAdMobContinueDialog;
        assertTrue(continueScreen.isShowing());
        TextView go = continueScreen.findViewById(R.id.go_tv);
        assertNotNull(go.getTypeface());
        // A typeface other than the default shows that a custom font was applied to the Go text.
        assertNotEquals(Typeface.DEFAULT, go.getTypeface());
        // The zoom-in has started, which makes the content visible.
        assertEquals(View.VISIBLE, continueScreen.findViewById(R.id.continue_content_wrapper).getVisibility());
    }

    @Test
    public void entryFromAnotherActivityShowsOnThatActivitysWindowEvenAfterAFormerOneFinished() {
        passEntry();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        helper.CallInterstitial(first.get(), INTERSTITIAL_ON_ENTRY);
        assertShownOnWindowOf(first.get());

        idle(0); // lets the zoom-in start, which shows the Continue button
        passEntry();
        // Destroying the first activity checks that the helper does not stay tied to its window:
        // the next entry must show on the new one.
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        helper.CallInterstitial(next, INTERSTITIAL_ON_ENTRY);
        assertShownOnWindowOf(next);
    }

    @Test
    public void continueShowsLoadedAdOrRequestsOneAndHidesScreen500msLater() {
        Dialog continueScreen = helper.admobAdMobContinueDialog;
        tap(continueScreen, "Continue");
        // The ad opens as a dialog of its own, so it becomes the latest dialog.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(adShowing());
        assertTrue(continueScreen.isShowing());

        // That ad is used up, so a second tap requests another instead of showing one.
        int loads = adLoads();
        tap(continueScreen, "Continue");
        assertEquals(loads + 1, adLoads());
        assertSame(ad, ShadowDialog.getLatestDialog());

        idle(500);
        assertFalse(continueScreen.isShowing());
    }

    @Test
    public void resumeShowsAdOnlyMoreThan15sAfterLastAdClosed() {
        passEntry();
        // passEntry has just stamped the last-ad time, so this resume falls inside the 15 s gap
        // and shows nothing.
        controller.pause().resume();
        assertFalse(adShowing());

        backDateLastAdPastTheGap();
        controller.pause().resume();
        assertTrue(adShowing());
    }

    @Test
    public void useImageShowsLoadedAdWithinTheGap() {
        passEntry();
        // Closing the ad in passEntry requested a fresh one, so use-image finds a loaded ad and
        // shows it despite the gap.
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        assertTrue(adShowing());
    }

    @Test
    public void openAdRefusesCallsAndItsCloseRequestsAdThenFreesAndStampsAfter500ms() {
        tap(helper.admobAdMobContinueDialog, "Continue");
        idle(500);
        Dialog ad = ShadowDialog.getLatestDialog();
        int loads = adLoads();
        // Back-dated so that only the open ad, not the gap, can be what stops the resume and
        // use-image calls below.
        backDateLastAdPastTheGap();
        controller.pause().resume();
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        // With the ad open, neither call requested a load or put up a new dialog.
        assertEquals(loads, adLoads());
        assertSame(ad, ShadowDialog.getLatestDialog());

        long closedAt = System.currentTimeMillis();
        tap(ad, "Close");
        // Closing the ad requests a new load at once, yet calls are still refused until 500 ms
        // have passed.
        assertEquals(loads + 1, adLoads());
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        assertFalse(adShowing());

        idle(500);
        // After those 500 ms the last-ad time is stamped no earlier than the close, and calls are
        // accepted again.
        assertTrue(helper.sp.getLong(KEY_LAST_AD, 0) >= closedAt);
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        assertTrue(adShowing());
    }

    @Test
    public void refusesWhileContinueScreenIsUpAndAfterDestroy() throws Exception {
        backDateLastAdPastTheGap();
        helper.CallInterstitial(activity, INTERSTITIAL_ON_RESUME);
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        // Past the gap but with the continue screen up, neither call put up a dialog.
        assertSame(helper.admobAdMobContinueDialog, ShadowDialog.getLatestDialog());

        passEntry();
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        Dialog ad = ShadowDialog.getLatestDialog();
        // Reads the private ad field by reflection to tell whether the helper swaps in a new ad
        // object.
        Field adField = InterstitialHelper.class.getDeclaredField("ad_mob_interstitialAd");
        adField.setAccessible(true);
        Object usedAd = adField.get(helper);
        controller.pause().stop().destroy();
        tap(ad, "Close");
        idle(500);
        // After destroy, closing the ad left the used ad object in place, and the later call shows
        // nothing new.
        assertSame(usedAd, adField.get(helper));
        helper.CallInterstitial(activity, INTERSTITIAL_ON_USE_IMAGE);
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    /** Continues past the entry screen, closes its ad and waits out the 500 ms after the close. */
    private void passEntry() {
        tap(helper.admobAdMobContinueDialog, "Continue");
        tap(ShadowDialog.getLatestDialog(), "Close");
        idle(500);
    }

    /** Puts the stored last-ad time 16 s back, past the 15 s gap, as the clock won't move on its own. */
    private void backDateLastAdPastTheGap() {
        helper.sp.edit().putLong(KEY_LAST_AD, System.currentTimeMillis() - 16_000).apply();
    }

    private void assertShownOnWindowOf(Activity presenter) {
        Dialog continueScreen = helper.admobAdMobContinueDialog;
        assertTrue(continueScreen.isShowing());
        // Matching window tokens mean the dialog is attached to that activity's window.
        assertSame(presenter.getWindow().getAttributes().token, continueScreen.getWindow().getAttributes().token);
    }

    private boolean adShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != helper.admobAdMobContinueDialog && latest.isShowing();
    }

    private static int adLoads() {
        int loads = 0;
        // Counts depend on the helper's log tag and message text staying as written here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("interstitial_helper_log"))
            if (item.msg.contains("AdMOb loading"))
                loads++;
        return loads;
    }

    private static void tap(Dialog dialog, String word) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches the word; with no match, get(0) throws and the
        // test fails.
        found.get(0).performClick();
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
