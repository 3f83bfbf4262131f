package IAP;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * What BillingManager reports back to its owner. Lists are raw: details loaded hold CachedProduct,
 * verified purchases PurchaseRecord, invalid and pending ones Purchase.
 */
public interface BillingListener {
    void onDetailsLoaded(BillingResult result, List details);
    void onReady();
    void onPurchaseVerified(List records);
    void onPurchaseInvalid(List purchases);
    void onPurchasePending(List purchases);
    void onPurchaseUpdateFailed(int response, List purchases);
    void onPurchaseFailed(String productID, int response);
}
