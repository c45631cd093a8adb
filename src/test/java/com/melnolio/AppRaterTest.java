/*
 * Robolectric tests of the rating dialog's thresholds and buttons. The launches helper writes the
 * stored first launch time directly and then calls AppRater.app_launched, and question finds the
 * dialog by its title.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.melnolio.utils.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest extends AppTestBase {

    /** Sets the first launch that many days back, then launches the app count times. */
    private void launches(Context context, long days, int count) {
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000).commit();
        for (int i = 0; i < count; i++) {
            AppRater.app_launched(context);
        }
    }

    /** The rating question if it shows, else null. */
    private static AlertDialog question() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && "Beoordeel Melnolio".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void answer(int button) {
        question().getButton(button).performClick();
        // Idling the main looper lets the click handler and the dialog dismissal run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSeventhStartThreeDaysAfterTheFirstAsksForARating() {
        launches(app, 4, 6);
        assertEquals(null, question());
        // Six launches four days back stay below seven, so the test relies on the app start
        // supplying the seventh.
        startApp();
        assertTrue(question() != null);
    }

    @Test
    public void laterStartsCountingAgainAndNoStopsTheAskingForGood() {
        launches(app, 2, 6);
        // With the first launch only two days back, the seventh launch from the app start is too
        // soon to ask.
        MainActivity activity = startApp();
        launches(activity, 2, 3);
        assertEquals(null, question());

        // Three days back and the eleventh launch meet both limits, so the question shows.
        launches(activity, 3, 1);
        answer(AlertDialog.BUTTON_NEUTRAL);
        // After Later the count restarts: six launches stay below seven despite four days, and the
        // seventh asks again.
        launches(activity, 4, 6);
        assertEquals(null, question());
        launches(activity, 4, 1);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // After "Nee, bedankt", even ten launches thirty days on ask nothing.
        launches(activity, 30, 10);
        assertEquals(null, question());
    }
}
