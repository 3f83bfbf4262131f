/*
 * Stand-in for the Play billing library (com.android.billingclient.api is not on Maven Central):
 * only the members this module calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
