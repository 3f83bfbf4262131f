/*
 * Holds a product's sku and numeric type code, plus details and an offer token that are set later
 * from a CachedProduct. The lock guards details and offerToken, while sku and type are read
 * without it.
 */
package IAP;

import com.android.billingclient.api.BillingClient;

public class ProductItem {
    protected String offerToken = null;
    CachedProduct details = null;
    protected final Object lock = new Object();
    protected int type;
    protected String sku;

    public ProductItem(int type, String sku) {
        this.type = type;
        this.sku = sku;
    }

    public String getOfferToken() {
        synchronized(this.lock) {
            return this.offerToken;
        }
    }

    public String getPrice() {
        synchronized(this.lock) {
            return this.details != null ? this.details.getPrice() : null;
        }
    }

    public String getSku() {
        return this.sku;
    }

    public String getProductType() {
        // Type code 3 maps to SUBS; any other code maps to INAPP.
        return this.type == 3 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    public int getTypeCode() {
        return this.type;
    }

    public void setTypeCode(int type) {
        this.type = type;
    }

    public void setDetails(CachedProduct details) {
        // A null argument is ignored, so details set earlier are kept.
        if (details == null) {
            return;
        }
        synchronized(this.lock) {
            this.details = details;
            // The offer token is resolved with the subscription flag taken from type code 3.
            this.offerToken = details.resolveOfferToken(this.type == 3);
        }
    }
}
