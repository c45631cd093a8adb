/*
 * Shared static SKU, which FragmentPurchase reports as the purchased product id.
 */
package com.melnolio.simpleinappbillingv3.domain.items;

/**
 * The route passport that PurchasePassportActivity buys. SKU is set just before that activity
 * starts.
 */
public class Passport {
    public static String SKU;
}
