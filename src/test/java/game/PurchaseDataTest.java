/*
 * Tests the purchase data types without an activity: the offer token a ProductItem takes from its
 * CachedProduct, which products a PurchaseRecord matches, and SignatureVerifier against a key pair
 * made for each run. Robolectric is needed because SignatureVerifier decodes with Android's
 * Base64.
 */
package game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import IAP.CachedProduct;
import IAP.ProductItem;
import IAP.PurchaseRecord;
import IAP.SignatureVerifier;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDataTest {
    @Test
    public void productKeepsItsOfferToken() {
        ProductDetails inappDetails = new ProductDetails("coins_100", "inapp", "$0.99");
        ProductItem inapp = new ProductItem(0, "coins_100");
        inapp.setDetails(new CachedProduct(inappDetails));
        // In-app details under argument 0 give the one-time offer's token.
        assertEquals(inappDetails.getOneTimePurchaseOfferDetails().getOfferToken(), inapp.getOfferToken());

        ProductDetails subsDetails = new ProductDetails("vip_monthly", "subs", "$2.99");
        ProductItem subs = new ProductItem(3, "vip_monthly");
        subs.setDetails(new CachedProduct(subsDetails));
        // Subscription details under argument 3 give the first subscription offer's token.
        assertEquals(subsDetails.getSubscriptionOfferDetails().get(0).getOfferToken(), subs.getOfferToken());

        ProductItem subsAsInapp = new ProductItem(0, "vip_monthly");
        subsAsInapp.setDetails(new CachedProduct(subsDetails));
        // The same subscription details under argument 0 are expected to give null.
        assertNull(subsAsInapp.getOfferToken());

        ProductItem sku = new ProductItem(1, "coins_100");
        sku.setDetails(new CachedProduct(new SkuDetails("coins_100", "$0.99")));
        // SkuDetails carry no offer token, so null whatever the argument.
        assertNull(sku.getOfferToken());
    }

    @Test
    public void recordMatchesAnyOfItsProducts() throws Exception {
        Purchase purchase = new Purchase("{\"productIds\":[\"coins_100\",\"gems_500\"]}", "");
        // Any of the purchase's products matches, not only the first that getProductId returns.
        assertTrue(PurchaseRecord.matchesPurchase(purchase, "gems_500"));
        assertFalse(PurchaseRecord.matchesPurchase(purchase, "vip_monthly"));
        // A null product id is false through matchesPurchase's null check.
        assertFalse(new PurchaseRecord(purchase).isPurchasing(null));
    }

    @Test
    public void signatureVerifiesOnlyUnchangedDataWithReadableKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Encoded as X.509 and base64, the form verify decodes.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String data = "{\"orderId\":\"GPA.1\",\"productIds\":[\"coins_100\"]}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(SignatureVerifier.verify(key, data, signature));
        // One changed character in the data gives false, not an exception.
        assertFalse(SignatureVerifier.verify(key, data.replace("GPA.1", "GPA.2"), signature));
        // A key string that does not read as an X.509 RSA key raises IOException instead.
        assertThrows(IOException.class, () -> SignatureVerifier.verify("bm90IGEga2V5", data, signature));
    }
}
