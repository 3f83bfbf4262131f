/*
 * Base of the game tests: before each test it drops the IAPManager singleton and the recorded game
 * calls, then builds and resumes a fresh AppActivity. Subclasses drive the looper with idle,
 * inspect calls and alerts with lastReceived and assertAlert, and reach BillingManager by
 * reflection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import IAP.BillingManager;
import IAP.IAPManager;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.time.Duration;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game afresh for each test: the sandbox keeps statics between tests, and the game's
 * process would not.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<AppActivity> app;

    @Before
    public void startGame() {
        // Without this reset a test would get the manager left by an earlier test.
        ReflectionHelpers.setStaticField(IAPManager.class, "__sharedIAPManagerInstance", null);
        GameSide.received.clear();
        GameSide.consumable.clear();
        // setup runs create, start and resume, so onResume has already reached IAPManager before a
        // test starts.
        app = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Runs what the main looper has for the next second, which takes in what those tasks post.
     */
    protected static void idle() {
        // Posted tasks wait until the looper is idled; ones due more than a second ahead stay
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static String lastReceived() {
        // Throws when the game has received nothing yet.
        return GameSide.received.get(GameSide.received.size() - 1);
    }

    protected static void assertAlert(String title, String message) {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, alert.getTitle());
        assertEquals(message, alert.getMessage());
    }

    protected static BillingManager billingManager() {
        return ReflectionHelpers.getField(IAPManager.sharedInstance(), "m_billingManager");
    }

    protected static Purchase purchase(String json) throws Exception {
        // Each purchase built here carries the same fixed signature string.
        return new Purchase(json, "c2lnbmF0dXJl");
    }

    /**
     * Counts the store's purchase queries, answering none.
     */
    @Implements(BillingClient.class)
    public static class PurchaseQueries {
        /**
         * Static and never reset, so tests compare it before and after a step instead of asserting
         * a total.
         */
        static int count = 0;

        @Implementation
        protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // The listener is never called, so these queries never answer.
            count++;
        }
    }
}
