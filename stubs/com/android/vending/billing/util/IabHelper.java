// Stand-in for the in-app billing helper (see IabResult). Setup succeeds; every purchase answers
// unpaid (user canceled). Only a test's own call to answerPaidForTest makes purchases answer paid,
// with the purchase data and signature that the test gives. No key is made or checked.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private static String paidPurchaseData;
    private static String paidSignature;

    /** Tests only: later purchases answer paid with this data; null data answers unpaid again. */
    public static void answerPaidForTest(String purchaseData, String signature) {
        paidPurchaseData = purchaseData;
        paidSignature = signature;
    }

    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers the listener at once within this call, where the real helper opens Google Play's
     * purchase screen and answers through handleActivityResult; requestCode and extraData are
     * ignored here.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (paidPurchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Not paid: billing is not available here."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(paidPurchaseData, paidSignature));
        }
    }

    public void dispose() {
    }
}
