/*
 * Sets up in-app billing for each subclass screen. onCreate creates the IabHelper and starts its
 * setup; the outcome arrives in onIabSetupFinished, which passes it to one of the two abstract
 * hooks. The helper lives as long as the activity and is disposed in onDestroy.
 */
package com.melnolio.simpleinappbillingv3.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

/**
 * Base of the screens that use in-app billing: sets billing up when created and reports the result
 * to dealWithIabSetupSuccess or dealWithIabSetupFailure.
 */
public abstract class PurchaseActivity extends AppCompatActivity implements IabHelper.OnIabSetupFinishedListener {

    protected IabHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingHelper = new IabHelper(this);
        // Setup finishes asynchronously, so subclasses should use billingHelper only after
        // dealWithIabSetupSuccess runs.
        billingHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            dealWithIabSetupSuccess();
        } else {
            dealWithIabSetupFailure();
        }
    }

    protected abstract void dealWithIabSetupSuccess();

    protected abstract void dealWithIabSetupFailure();

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so the billing connection is released while the
        // activity still exists.
        billingHelper.dispose();
        super.onDestroy();
    }
}
