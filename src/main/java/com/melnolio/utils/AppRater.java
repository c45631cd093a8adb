/*
 * Counts launches in the "apprater" preferences and shows a three-button rating dialog once both
 * thresholds are met. app_launched must be called once per launch: it adds one to the count,
 * stamps the first launch time if none is stored, then checks both limits. The dialog's buttons
 * only change the stored keys.
 */
package com.melnolio.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melnolio.R;

/**
 * Asks for a rating once the app was launched LAUNCHES_UNTIL_PROMPT times and DAYS_UNTIL_PROMPT days
 * have passed since the first launch. "Later" starts both counts again; rating or "Nee, bedankt"
 * ends the asking.
 */
public class AppRater {

    private static final String PREF_NAME = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Once this flag is set, launches are no longer counted.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means there has been no first launch yet, so this launch becomes the first.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // Example: the seventh launch qualifies only if at least 259,200,000 ms (3 × 24 × 60 × 60
        // × 1000) have passed since the first; 24L keeps the product in long arithmetic. Until a
        // button is chosen, every later launch asks again.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        // Later removes both counts, so the next launch counts as the first and both thresholds
        // start over.
        new AlertDialog.Builder(context)
                .setTitle("Beoordeel Melnolio")
                .setMessage("Vind je Melnolio handig? Geef de app dan een beoordeling. Bedankt!")
                .setPositiveButton("Beoordelen", (dialog, which) -> {
                    prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    try {
                        // Opens the review address from the resources; if no app can handle it,
                        // the error is only logged, and the asking still stops.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.review))));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNeutralButton("Later", (dialog, which) -> prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).apply())
                .setNegativeButton("Nee, bedankt", (dialog, which) -> prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}
