/*
 * The start: plays the game's part under Robolectric, beside the game's stand-in. It starts
 * AppActivity, then calls IAPManager's entry points as the game's C++ side does, idling the main
 * looper after each, and prints what the game received and the title and message of each dialog
 * shown. Inputs, as system properties: game.alert (the alert mode, 0 by default), game.price (the
 * ids to price, comma-separated), game.buy (the id to buy), game.consumable (true when it is),
 * game.title (the success alert's title), game.channel, billing.catalogue (the store's catalogue).
 * The plain test run skips it; the README's start command runs it alone.
 */
package game;

import static org.robolectric.Shadows.shadowOf;

import Analysis.ThinkingAnalytics.TAConstant;
import IAP.IAPManager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private int dialogsPrinted = 0;

    @Test
    public void start() {
        String buy = System.getProperty("game.buy", "");
        boolean consumable = Boolean.getBoolean("game.consumable");
        if (consumable) {
            GameSide.consumable.add(buy);
        }
        GameSide.channel = System.getProperty("game.channel");

        Robolectric.buildActivity(AppActivity.class).setup();
        step("staticSetSystemAlert", () -> IAPManager.staticSetSystemAlert(Integer.getInteger("game.alert", 0)));
        step("staticInit", IAPManager::staticInit);
        step("staticLoadProductPrice", () -> IAPManager.staticLoadProductPrice(System.getProperty("game.price", "").split(",")));
        step("staticPurchaseProduct", () -> IAPManager.staticPurchaseProduct(buy, consumable));
        step("staticShowAlertPurchaseSuccess", () -> IAPManager.staticShowAlertPurchaseSuccess(System.getProperty("game.title", "")));
        step("getChannel", () -> System.out.println("getChannel gives " + TAConstant.getChannel()));
    }

    private void step(String name, Runnable call) {
        System.out.println("game calls " + name);
        call.run();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsPrinted < shown.size(); dialogsPrinted++) {
            ShadowAlertDialog dialog = shadowOf((AlertDialog) shown.get(dialogsPrinted));
            System.out.println("dialog shown: title " + dialog.getTitle() + ", message " + dialog.getMessage());
        }
    }
}
