/*
 * Buys Passport.SKU through the billingHelper that PurchaseActivity sets up, then hands the
 * outcome back to the caller as an activity result. When setup succeeds the purchase flow starts
 * and reports to onIabPurchaseFinished. A success returns the purchase JSON and its signature
 * under the two extras. A setup failure or a failed purchase returns RESULT_CANCELED with no data.
 */
package com.melnolio;

import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.melnolio.simpleinappbillingv3.domain.items.Passport;
import com.melnolio.simpleinappbillingv3.ui.base.PurchaseActivity;

/**
 * Buys Passport.SKU once billing is set up, then finishes: RESULT_OK with the purchase data and
 * signature, or RESULT_CANCELED when nothing was bought.
 */
public class PurchasePassportActivity extends PurchaseActivity implements IabHelper.OnIabPurchaseFinishedListener {

	public static final String EXTRA_PURCHASE_DATA = "purchaseData";
	public static final String EXTRA_SIGNATURE = "signature";
	private static final int REQUEST_BILLING = 10001;

	@Override
	protected void dealWithIabSetupSuccess() {
		// The empty last argument is the developer payload sent with the purchase.
		billingHelper.launchPurchaseFlow(this, Passport.SKU, REQUEST_BILLING, this, "");
	}

	@Override
	protected void dealWithIabSetupFailure() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isSuccess()) {
			Intent data = new Intent();
			data.putExtra(EXTRA_PURCHASE_DATA, purchase.getOriginalJson());
			data.putExtra(EXTRA_SIGNATURE, purchase.getSignature());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
