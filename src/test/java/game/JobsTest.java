/*
 * Drives IAPManager through the entry points the game calls and through the activity's lifecycle,
 * then checks the calls GameSide recorded and the dialogs shown. Results reach the game only once
 * idle runs the main looper; checks made before idle see what a call did at once.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Analysis.ThinkingAnalytics.TAConstant;
import IAP.IAPManager;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.Arrays;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job, as the game and Android call the module.
 */
public class JobsTest extends GameHarness {
    @Test
    public void startReadiesBillingForPrices() {
        assertSame(app.get(), AppActivity.sharedInstance());
        IAPManager.staticInit();
        idle();

        IAPManager.staticLoadProductPrice(new String[] {"coins_100"});
        idle();
        assertEquals(Arrays.asList("jniLoadProductPriceSuccess [[coins_100], [$0.99]]"), GameSide.received);
    }

    @Test
    public void pricesComeInBatches() {
        // Both batches come before the looper runs; expected: one success each for coins_100 and
        // gems_500, a failure for no_such_pack, and no second report of coins_100.
        IAPManager.staticLoadProductPrice(new String[] {"coins_100", "no_such_pack"});
        IAPManager.staticLoadProductPrice(new String[] {"gems_500", "coins_100"});
        idle();
        assertEquals(Arrays.asList(
                "jniLoadProductPriceSuccess [[coins_100], [$0.99]]",
                "jniLoadProductPriceFailed [[no_such_pack]]",
                "jniLoadProductPriceSuccess [[gems_500], [$4.99]]"), GameSide.received);
    }

    @Test
    public void purchaseIsNeverPaid() {
        IAPManager.staticInit();
        idle();

        IAPManager.staticPurchaseProduct("coins_100", true);
        // The waiting ProgressDialog shows at once, before the looper runs.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        idle();
        // Expected code 1; the latest alert is still the waiting screen, so no failure alert
        // appears for it.
        assertEquals("jniPurchaseFailed [coins_100, 1]", lastReceived());
        assertFalse(waiting.isShowing());
        assertSame(waiting, ShadowAlertDialog.getLatestAlertDialog());

        IAPManager.staticPurchaseProduct("no_such_pack", false);
        idle();
        assertEquals("jniPurchaseFailed [no_such_pack, 3]", lastReceived());
        assertAlert("Purchase Failed", "This item is not available for purchase.");

        // An empty product id is expected to fail with code 0.
        IAPManager.staticPurchaseProduct("", false);
        idle();
        assertEquals("jniPurchaseFailed [, 0]", lastReceived());
    }

    @Test
    public void successAlertThanksForTheTitle() {
        IAPManager.staticShowAlertPurchaseSuccess("100 Coins");
        assertAlert("Thank You!", "100 Coins");

        IAPManager.staticShowAlertPurchaseSuccess("");
        assertAlert("Thank You!", "Your purchase was successful.");
    }

    @Test
    public void alertModeHidesFailureAlertsOnly() {
        // Alert mode 1: failures still reach the game but show no alert, as the latest alert stays
        // the waiting screen; the success alert still shows.
        IAPManager.staticSetSystemAlert(1);
        IAPManager.staticPurchaseProduct("no_such_pack", false);
        idle();
        assertEquals("jniPurchaseFailed [no_such_pack, 3]", lastReceived());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        IAPManager.staticShowAlertPurchaseSuccess("100 Coins");
        assertAlert("Thank You!", "100 Coins");
    }

    @Test
    @Config(shadows = PurchaseQueries.class)
    public void resumeAsksForPurchasesAndDestroyClosesWaitingScreen() {
        IAPManager.staticInit();
        idle();
        // Queries from init are left out of the comparison.
        int queries = PurchaseQueries.count;

        // Pausing first makes resume a real return to the foreground, which is expected to query
        // purchases again.
        app.pause().resume();
        assertTrue(PurchaseQueries.count > queries);

        IAPManager.staticPurchaseProduct("coins_100", true);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Destroy reaches IAPManager through AppActivity.onDestroy and is expected to close the
        // open waiting screen.
        app.pause().stop().destroy();
        assertFalse(waiting.isShowing());
    }

    @Test
    public void channelIsAskedUntilTheGameHasOne() {
        // Clears the cached channel so asking starts afresh.
        ReflectionHelpers.setStaticField(TAConstant.class, "kChannel", null);
        GameSide.channel = null;
        int asked = GameSide.channelAsked;
        assertNull(TAConstant.getChannel());
        assertNull(TAConstant.getChannel());
        // While the game has no channel, each read asks again.
        assertEquals(asked + 2, GameSide.channelAsked);

        GameSide.channel = "store_a";
        assertEquals("store_a", TAConstant.getChannel());
        GameSide.channel = "store_b";
        // Once store_a is known it is kept: store_b is not seen, and of these reads only the first
        // asked, three in all.
        assertEquals("store_a", TAConstant.getChannel());
        assertEquals(asked + 3, GameSide.channelAsked);
    }
}
