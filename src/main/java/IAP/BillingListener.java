/*
 * Callbacks BillingManager reports through: loaded product details, readiness, purchase updates
 * that are verified, invalid, pending or failed with a store code, and one product's failed
 * purchase.
 */
package IAP;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingManager reports back to its owner.
 */
public interface BillingListener {
    void onDetailsLoaded(BillingResult result, List<CachedProduct> details);
    void onReady();
    void onPurchaseVerified(List<PurchaseRecord> records);
    void onPurchaseInvalid(List<Purchase> purchases);
    void onPurchasePending(List<Purchase> purchases);
    void onPurchaseUpdateFailed(int response, List<Purchase> purchases);
    void onPurchaseFailed(String productID, int response);
}
