/*
 * Robolectric checks of the app's first start. The first test writes a PRODUCT table into an old
 * "melnolio-db" database, starts the app through AppTestBase.startApp and expects three things:
 * only the non-null SALES_KEY values saved in the preferences as a JSON array, the test DEVICE_ID
 * stored, and the map options fragment in the content frame with the footer shown. The second test
 * makes the availability check answer SERVICE_MISSING. It expects the Splash to show a dialog
 * whose OK button finishes it without opening another activity.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melnolio.fragment.FragmentMapOptions;
import com.melnolio.utils.PrefHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashCopiesOldSalesKeysThenOpensTheMap() {
        SQLiteDatabase old = app.openOrCreateDatabase("melnolio-db", 0, null);
        old.execSQL("CREATE TABLE PRODUCT (PRODUCT_ID TEXT, SALES_KEY TEXT)");
        ContentValues row = new ContentValues();
        row.put("PRODUCT_ID", "P1");
        row.put("SALES_KEY", "key-1");
        old.insert("PRODUCT", null, row);
        row.put("PRODUCT_ID", "P2");
        // P2 keeps its id but gets a null key, so the expected array ["key-1"] shows that rows
        // without a key are left out.
        row.putNull("SALES_KEY");
        old.insert("PRODUCT", null, row);
        old.close();

        MainActivity main = startApp();

        PrefHandler pref = new PrefHandler(app);
        assertEquals("[\"key-1\"]", pref.getSalesKeyArray());
        assertEquals(DEVICE_ID, pref.getDeviceId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMapOptions);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_footer).getVisibility());
    }

    @Test
    public void withoutPlayServicesTheSplashSaysSoAndOkCloses() {
        GoogleApiAvailability.setAnswerForTest(ConnectionResult.SERVICE_MISSING);
        try {
            ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the work that the click posted to the main looper, so the finish has happened
            // before the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.get().isFinishing());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
        } finally {
            // The answer is static, so it is put back even when an assertion fails; otherwise
            // later tests in the same process would see no Play services.
            GoogleApiAvailability.setAnswerForTest(ConnectionResult.SUCCESS);
        }
    }
}
