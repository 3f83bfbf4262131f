/*
 * Stand-in for the Play billing library (com.android.billingclient.api is not on Maven Central):
 * only the members this module calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

/** Its own builder: newBuilder() gives new params to set. */
public class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
