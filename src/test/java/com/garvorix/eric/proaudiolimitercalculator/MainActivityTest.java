/*
 * Robolectric tests drive MainActivity through its real layout: they type into fields by id, click
 * buttons found by their visible label, and read result views and the latest toast. The calculator
 * tests check worked numbers, and the others cover ad unit ids, the User Guide launch, lifecycle
 * teardown and the keep-screen-on flag. After each test the main looper is advanced so ad loads
 * left pending by one test cannot stall the next.
 */
package com.garvorix.eric.proaudiolimitercalculator;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own activity, already taken
     * through create, start and resume by setup().
     */
    private final ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /** Offline, the ad loads end through the SDK's 60 s timeout; a pending one would stall later tests. */
    @After
    public void letAdLoadsEnd() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Focusing the field through the shadow makes getCurrentFocus return it, which the
        // keyboard test needs to show soft input on that field.
        shadowOf(activity).setCurrentFocus(field);
    }

    private void press(String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text contains the label is clicked; if no view matches, get(0)
        // throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A 100 W, 8 ohm speaker on an amp with 26 dB gain; the threshold is the dBu value that is
     * checked back against the speaker.
     */
    private void typeLimiter(String threshold) {
        type(R.id.editpowerText, "100");
        type(R.id.editImpedanceText, "8");
        type(R.id.editAmpGainText, "26");
        type(R.id.editLimitThresText, threshold);
    }

    @Test
    public void startShowsCalculatorsWithBannerAndInterstitial() {
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(activity.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertTrue(activity.findViewById(R.id.editpowerText) instanceof EditText);
        assertEquals(activity.getString(R.string.interstitial_ad_unit_id),
                activity.mInterstitialAd.getAdUnitId());
    }

    @Test
    public void limiterThresholdFromSpeakerAndGainHidesKeyboard() {
        typeLimiter("5.2");
        InputMethodManager keyboard =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(activity.getCurrentFocus(), 0);
        press("Calculate limiter");
        // sqrt(100 × 8) = 28.28 V; 20·log10(28.28 / 0.775) = 31.24 dBu; subtracting the 26 dB gain
        // gives 5.24, shown as 5.2.
        assertEquals("28.28", shown(R.id.AmpOutshow));
        assertEquals("31.24", shown(R.id.AmpOutdBuTextshow));
        assertEquals("5.2", shown(R.id.LimitThresshow));
        assertEquals("Suggested Limiter Setting <= 5.2", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Clearing one input must give the error toast instead of a result.
        type(R.id.editAmpGainText, "");
        press("Calculate limiter");
        assertEquals("Please enter numbers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reverseCheckWarnsOnlyAboveSpeakerRating() {
        typeLimiter("5.2");
        press("Calculate limiter");
        // Reverse check: 5.2 + 26 = 31.2 dBu, 0.775·10^(31.2/20) ≈ 28.1 V, 28.14² / 8 ≈ 99.0 W.
        // This is under the 100 W rating, so the suggestion is the only toast.
        assertEquals("31.2", shown(R.id.AmpOutdBuTextshow1));
        assertEquals("28.1", shown(R.id.AmpOutshow1));
        assertEquals("99.0", shown(R.id.Powershow));
        assertEquals(1, ShadowToast.shownToastCount());

        // 6 + 26 = 32 dBu = 30.85 V, which drives 119.0 W into 8 ohm
        typeLimiter("6");
        press("Calculate limiter");
        assertEquals("119.0", shown(R.id.Powershow));
        assertEquals("WARNING! Output power exceeds speaker power. Your speaker RMS power is 100.0W"
                + " and amp power is 119.0W", ShadowToast.getTextOfLatestToast());

        // With the threshold blank, the latest toast is again the suggestion and not the power
        // warning.
        typeLimiter("");
        press("Calculate limiter");
        assertEquals("Suggested Limiter Setting <= 5.2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ampGainFromRatedOutputInputLevelAndRatio() {
        type(R.id.editpowerTextAmp, "100");
        type(R.id.editLoadImpedanceAmp, "8");
        type(R.id.editAmpGainTextAmp, "1.228");
        press("Calculate amp gain");
        // Same speaker maths as the limiter test: 28.28 V and 31.24 dBu.
        assertEquals("28.28", shown(R.id.AmpOutshowAmp));
        assertEquals("31.24", shown(R.id.AmpOutdBuTextshowAmp));
        // 1.228 V is 20·log10(1.228 / 0.775) ≈ 4.0 dBu, so the gain is 31.24 − 4.0 ≈ 27.2 dB.
        assertEquals("27.2", shown(R.id.AmpGainTextShowAmp));
        type(R.id.editAmpGainTimesAmp, "20");
        press("Calculate amp gain");
        // A voltage ratio of 20 is 20·log10(20) ≈ 26.0 dB.
        assertEquals("26.0", shown(R.id.AmpGainTextShowAmp2));
    }

    @Test
    public void userGuideRequestsInterstitialAndShowsTheGuide() {
        press("User Guide");
        assertTrue(activity.mInterstitialAd.isLoading());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGuide.class.getName(), started.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(UserGuide.class, started).setup().get();
        ViewGroup content = guide.findViewById(android.R.id.content);
        // The guide's content root holds a ViewGroup whose first child is the TextView showing the
        // guide string.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(guide.getString(R.string.guide), text.getText().toString());
    }

    @Test
    public void leavingDoesNotCrashWithOrWithoutTheGuideOpened() {
        press("User Guide");
        // its interstitial load is still pending when the screen goes
        controller.pause().stop().destroy();

        // A second activity goes through the same teardown without the guide ever being pressed.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void screenKeptOnWhileResumed() {
        // The flag is set while resumed and cleared on pause; UserGuide also sets it once it is
        // set up.
        assertTrue((activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause();
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);

        Activity guide = Robolectric.buildActivity(UserGuide.class).setup().get();
        assertTrue((guide.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
    }
}
