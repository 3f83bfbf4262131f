/*
 * Feeds store answers straight into BillingManager.onPurchasesUpdated, or swaps BillingClient
 * methods for Robolectric shadows, and checks the code, alert and calls the game receives.
 * Purchases start without init where a test only needs a product waiting for its result.
 * GlobalConfig gives no licence key, so any purchase reaching the signature check is invalid;
 * verified purchases are tested through the listener.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import IAP.BillingListener;
import IAP.IAPManager;
import IAP.PurchaseRecord;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the store answers, as the game hears it.
 */
public class RulesTest extends GameHarness {
    private static final String PAID = "{\"orderId\":\"GPA.1\",\"productIds\":[\"coins_100\"],\"purchaseState\":1,\"purchaseToken\":\"t1\"}";
    private static final String PENDING = "{\"productIds\":[\"coins_100\"],\"purchaseState\":2,\"purchaseToken\":\"t2\"}";

    @Test
    public void paidPurchaseCountsInvalidWithoutKey() throws Exception {
        IAPManager.staticPurchaseProduct("coins_100", true);
        // This paid purchase reaches the signature check, which fails with no key: expected code 7
        // and the verification alert.
        billingManager().onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Arrays.asList(purchase(PAID)));
        idle();
        assertEquals(Arrays.asList("jniPurchaseFailed [coins_100, 7]"), GameSide.received);
        assertAlert("Purchase Failed", "The purchase could not be verified.");
    }

    @Test
    public void pendingPurchaseClosesWaitingScreen() throws Exception {
        IAPManager.staticPurchaseProduct("coins_100", true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        billingManager().onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Arrays.asList(purchase(PENDING)));
        // The waiting screen closes inside the update call, before the looper runs; the game hears
        // of the pending purchase only after idle.
        assertFalse(waiting.isShowing());
        idle();
        assertEquals("jniPurchasePending []", GameSide.received.get(0));
    }

    @Test
    @Config(shadows = PurchaseQueries.class)
    public void alreadyOwnedIsCodeNineThenPurchasesAreQueried() {
        IAPManager.staticInit();
        idle();
        IAPManager.staticPurchaseProduct("coins_100", true);
        // Count taken after init and the purchase, so only the queries the update causes are
        // compared.
        int queries = PurchaseQueries.count;
        // ITEM_ALREADY_OWNED with no purchase list is expected to give code 9, its own alert and a
        // new purchase query.
        billingManager().onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        idle();
        assertEquals(Arrays.asList("jniPurchaseFailed [coins_100, 9]"), GameSide.received);
        assertAlert("Purchase Failed", "You already own this item.");
        assertTrue(PurchaseQueries.count > queries);
    }

    @Test
    public void storeCodesMapToGameCodes() {
        // Store code to game code, e.g. USER_CANCELED gives 1; FEATURE_NOT_SUPPORTED and
        // BILLING_UNAVAILABLE both give 2, and ITEM_NOT_OWNED gives 7, the same as an invalid
        // purchase.
        int[][] codes = {
            {BillingResponseCode.USER_CANCELED, 1}, {BillingResponseCode.ITEM_UNAVAILABLE, 3},
            {BillingResponseCode.FEATURE_NOT_SUPPORTED, 2}, {BillingResponseCode.BILLING_UNAVAILABLE, 2},
            {BillingResponseCode.SERVICE_DISCONNECTED, 4}, {BillingResponseCode.ITEM_NOT_OWNED, 7},
            {BillingResponseCode.ERROR, 0}};
        for (int[] code : codes) {
            // Each round starts its own purchase so the update has a product to report, and
            // lastReceived then reads that round's call.
            IAPManager.staticPurchaseProduct("coins_100", true);
            billingManager().onPurchasesUpdated(new BillingResult(code[0]), null);
            idle();
            assertEquals("jniPurchaseFailed [coins_100, " + code[1] + "]", lastReceived());
        }
    }

    @Test
    @Config(shadows = FailingSetup.class)
    public void failedSetupRunsEachQueuedFailure() {
        // All three calls are made before setup answers, so the later two wait; the failed setup
        // is expected to fail each in order, the purchase with code 0.
        IAPManager.staticInit();
        IAPManager.staticLoadProductPrice(new String[] {"coins_100"});
        IAPManager.staticPurchaseProduct("gems_500", true);
        idle();
        assertEquals(Arrays.asList("jniLoadProductPriceFailed [[coins_100]]", "jniPurchaseFailed [gems_500, 0]"), GameSide.received);
    }

    @Test
    @Config(shadows = OlderStore.class)
    public void pricesComeFromSkuDetailsToo() {
        // With ProductDetails unsupported, the price is expected to come through SkuDetails
        // unchanged, $0.99.
        IAPManager.staticLoadProductPrice(new String[] {"coins_100"});
        idle();
        assertEquals(Arrays.asList("jniLoadProductPriceSuccess [[coins_100], [$0.99]]"), GameSide.received);
    }

    @Test
    @Config(shadows = LostQuery.class)
    public void pricesAreAskedAgainAfterAQueryThrows() {
        IAPManager.staticInit();
        idle();
        IAPManager.staticLoadProductPrice(new String[] {"coins_100"});
        IAPManager.staticLoadProductPrice(new String[] {"coins_100"});
        // Both loads are expected to report failure; the second is not skipped after the first
        // query threw.
        idle();
        assertEquals(Collections.nCopies(2, "jniLoadProductPriceFailed [[coins_100]]"), GameSide.received);
    }

    /**
     * Starts behind the signature check, where verified purchases arrive.
     */
    @Test
    public void verifiedPurchasesReachTheGame() throws Exception {
        GameSide.consumable.add("coins_100");
        IAPManager.staticPurchaseProduct("coins_100", true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // m_billingListener is read by reflection; calling it directly skips the signature check
        // that the null key would fail.
        BillingListener listener = ReflectionHelpers.getField(IAPManager.sharedInstance(), "m_billingListener");
        // Expected: quantity 3 with payload "null" gives the quantity call with the order id
        // GPA.1; the second record, with no quantity, reports 1 and its payload order-7 in place
        // of GPA.2. Both pass true though only coins_100 is consumable.
        listener.onPurchaseVerified(Arrays.asList(
                new PurchaseRecord(purchase("{\"orderId\":\"GPA.1\",\"productIds\":[\"coins_100\"],\"quantity\":3,\"developerPayload\":\"null\"}")),
                new PurchaseRecord(purchase("{\"orderId\":\"GPA.2\",\"productIds\":[\"gems_500\"],\"developerPayload\":\"order-7\"}"))));
        assertFalse(waiting.isShowing());
        idle();
        assertEquals(Arrays.asList(
                "jniPurchaseCompletedQuantity [coins_100, GPA.1, 3, true]",
                "jniPurchaseCompletedMutiProducts [[gems_500], order-7, 1, true]"), GameSide.received);
    }

    /**
     * A store whose setup fails, as where billing is unavailable.
     */
    @Implements(BillingClient.class)
    public static class FailingSetup {
        @Implementation
        protected void startConnection(BillingClientStateListener listener) {
            // Posted rather than called at once, so the failure arrives only when the test idles,
            // after its calls are queued.
            new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)));
        }
    }

    /**
     * A store without the ProductDetails API, which answers with SkuDetails.
     */
    @Implements(BillingClient.class)
    public static class OlderStore {
        @Implementation
        protected BillingResult isFeatureSupported(String feature) {
            // Every feature is reported unsupported, the ProductDetails API included.
            return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        }
    }

    /**
     * A store that has lost its service while it seemed ready, so product queries throw.
     */
    @Implements(BillingClient.class)
    public static class LostQuery {
        @Implementation
        protected void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            // Every product query throws instead of answering the listener.
            throw new IllegalStateException("service lost");
        }
    }
}
