/*
 * Stand-in for the Play billing library (com.android.billingclient.api is not on Maven Central):
 * only the members this module calls. See BillingClient for how the stand-in store answers.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
