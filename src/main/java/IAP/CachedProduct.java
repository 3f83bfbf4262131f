package IAP;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Store details of one product, from either the older SkuDetails API or the ProductDetails API.
 */
public class CachedProduct {
    protected SkuDetails skuDetails = null;
    protected ProductDetails productDetails = null;

    public CachedProduct(SkuDetails details) {
        this.skuDetails = details;
    }

    public CachedProduct(ProductDetails details) {
        this.productDetails = details;
    }

    public String getSku() {
        if (this.productDetails != null) {
            return this.productDetails.getProductId();
        }
        return this.skuDetails != null ? this.skuDetails.getSku() : null;
    }

    public SkuDetails getSkuDetails() {
        return this.skuDetails;
    }

    public ProductDetails getProductDetails() {
        return this.productDetails;
    }

    public boolean isReady() {
        return this.skuDetails != null || this.productDetails != null;
    }

    /**
     * The token of the product's offer: the one-time offer of an in-app product, the first offer of
     * a subscription; null where the details hold none. SkuDetails carry no offer tokens.
     */
    public String resolveOfferToken(boolean subscription) {
        if (this.productDetails != null) {
            if (subscription) {
                List<ProductDetails.SubscriptionOfferDetails> offers = this.productDetails.getSubscriptionOfferDetails();
                return offers == null || offers.isEmpty() ? null : offers.get(0).getOfferToken();
            }
            ProductDetails.OneTimePurchaseOfferDetails offer = this.productDetails.getOneTimePurchaseOfferDetails();
            return offer != null ? offer.getOfferToken() : null;
        }
        return null;
    }

    /**
     * The store's price text of an in-app product; null where the details hold none.
     */
    public String getPrice() {
        if (this.productDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = this.productDetails.getOneTimePurchaseOfferDetails();
            return offer != null ? offer.getFormattedPrice() : null;
        }
        return this.skuDetails != null ? this.skuDetails.getPrice() : null;
    }
}
