package IAP;

import com.android.billingclient.api.Purchase;

/**
 * A purchase whose signature was verified, as BillingManager hands it on.
 */
public class PurchaseRecord {
    protected final Purchase purchase;

    public PurchaseRecord(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return this.purchase;
    }

    /**
     * The first of the purchase's products.
     */
    public String getProductId() {
        return this.purchase.getProducts().get(0);
    }

    public String[] getProductIds() {
        return this.purchase.getProducts().toArray(new String[0]);
    }

    public String getOrderId() {
        return this.purchase.getOrderId();
    }

    public String getDeveloperPayload() {
        return this.purchase.getDeveloperPayload();
    }

    public int getQuantity() {
        return this.purchase.getQuantity();
    }

    /**
     * More than one unit of a product was bought in this purchase.
     */
    public boolean isMultiQuantity() {
        return this.purchase.getQuantity() > 1;
    }

    public boolean isPurchasing(String productID) {
        return matchesPurchase(this.purchase, productID);
    }

    /**
     * True when productID is one of the purchase's products.
     */
    public static boolean matchesPurchase(Purchase purchase, String productID) {
        return purchase != null && productID != null && purchase.getProducts().contains(productID);
    }

    /**
     * True when the sku of a pending billing flow is one of the purchase's products.
     */
    public static boolean matchesToken(Purchase purchase, String sku) {
        return matchesPurchase(purchase, sku);
    }
}
