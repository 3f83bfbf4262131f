/*
 * Stand-in for the Play billing library (com.android.billingclient.api is not on Maven Central):
 * only the members this module calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

/** Its own builder: newBuilder() gives new params to set. */
public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
