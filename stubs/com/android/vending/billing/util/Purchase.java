// Stand-in for the in-app billing helper's purchase (see IabResult).
package com.android.vending.billing.util;

public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * Keeps the JSON unparsed; the helper's own Purchase parses it and can throw JSONException.
     */
    public Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
