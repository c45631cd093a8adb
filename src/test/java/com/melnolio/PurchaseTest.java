/*
 * Covers the purchase list: products and prices from the first load, an unpaid and a paid purchase
 * through PurchasePassportActivity, and promo codes. IabHelper.answerPaidForTest sets what the
 * billing helper answers, and @After sets it back to null so later tests start unpaid.
 * buyFirstProduct taps a product, runs the purchase activity to its result and hands that result
 * back to MainActivity, as the system would.
 */
package com.melnolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.melnolio.utils.dbUtils.DbHelper;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestBase {

    @After
    public void unpaidAgain() {
        // This billing answer is static state that setUpNewProcess doesn't touch, so it needs its
        // own reset here.
        IabHelper.answerPaidForTest(null, null);
    }

    private static View productRow(MainActivity activity, int position) {
        ExpandableListView list = activity.findViewById(R.id.lvPurchase);
        // A null convertView makes the adapter build a fresh row on every call, so a row read
        // after a change shows the adapter's current data.
        return list.getExpandableListAdapter().getGroupView(position, false, null, list);
    }

    /** Taps "Kopen" of the first product and hands PurchasePassportActivity's result back. */
    private void buyFirstProduct(MainActivity activity) {
        productRow(activity, 0).findViewById(R.id.tvPurchase).performClick();
        // Robolectric only records the request, so the intent that was started for a result is
        // taken from the activity's shadow.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PurchasePassportActivity> purchase = Robolectric.buildActivity(PurchasePassportActivity.class, started).setup();
        // The purchase activity has already finished during setup, so its result code and data are
        // set before they are handed back.
        assertTrue(purchase.get().isFinishing());
        // receiveResult matches the original intent to its request code and calls MainActivity's
        // result handler; the idle then runs the work that handler posted.
        shadowOf(activity).receiveResult(started, shadowOf(purchase.get()).getResultCode(), shadowOf(purchase.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theProductsOfTheFirstLoadAreListedWithTheirPrices() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnPurchase);
        assertEquals(3, ((ExpandableListView) activity.findViewById(R.id.lvPurchase)).getExpandableListAdapter().getGroupCount());
        View row = productRow(activity, 0);
        assertEquals("Wandelroutes Nederland", ((TextView) row.findViewById(R.id.tvTrailName)).getText().toString());
        assertEquals("€ 4,99", ((TextView) row.findViewById(R.id.tvDollar)).getText().toString());
    }

    @Test
    public void anUnpaidPurchaseBuysNothing() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnPurchase);
        buyFirstProduct(activity);
        // With no paid answer set, the app shows a dialog, sends nothing to the server, and P1
        // stays unpurchased.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("niets gekocht"));
        assertTrue(server.received("apiPurchase.purchase").isEmpty());
        assertEquals("0", DbHelper.getInstance(app).getSingleProducts("P1").PURCHASED);
    }

    @Test
    public void aPaidPurchaseIsRegisteredAndShownPurchased() {
        // Set before the app starts, so the purchase made later is answered with this product data
        // and this signature.
        IabHelper.answerPaidForTest("{\"productId\":\"P1\",\"purchaseToken\":\"t-1\"}", "sig-1");
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnPurchase);
        buyFirstProduct(activity);
        // The purchase is registered with the server in the background, so the test waits until P1
        // is marked purchased in the database.
        waitFor(() -> "1".equals(DbHelper.getInstance(app).getSingleProducts("P1").PURCHASED));
        Map<String, String> posted = server.received("apiPurchase.purchase").get(0);
        assertEquals("P1", posted.get("productid"));
        assertEquals("sig-1", posted.get("signature"));
        // Once bought, the first product's row shows the promo code button.
        assertEquals(View.VISIBLE, productRow(activity, 0).findViewById(R.id.btnPromocode).getVisibility());
    }

    @Test
    public void aValidPromoCodeRedeemsAndAWrongOneShowsTheServersError() {
        MainActivity activity = startAppWithData();
        click(activity, R.id.btnPurchase);
        EditText code = activity.findViewById(R.id.edtPromocode);
        code.setText("NIETBESTAAND");
        click(activity, R.id.tvCheckPromocode);
        // String.valueOf makes a dialog with no message compare as the text "null" instead of
        // throwing, so polling can go on until the server's error shows.
        waitFor(() -> "Ongeldige promocode".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        code.setText("BOSWACHTER");
        click(activity, R.id.tvCheckPromocode);
        ExpandableListView list = activity.findViewById(R.id.lvPurchase);
        // A valid code narrows the list to the one product it unlocks, which the test waits for
        // because the check runs against the server.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        TextView redeem = productRow(activity, 0).findViewById(R.id.tvPurchase);
        assertEquals("Gebruik Promo", redeem.getText().toString());
        redeem.performClick();
        // Using the promo marks P3 as purchased, and the list then shows all three products again.
        waitFor(() -> "1".equals(DbHelper.getInstance(app).getSingleProducts("P3").PURCHASED));
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }
}
