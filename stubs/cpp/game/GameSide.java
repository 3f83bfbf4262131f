/*
 * Stand-in for the game's C++ side (not part of this module): Robolectric shadows, named in
 * robolectric.properties, that answer the native methods which the game implements. IAPManager's
 * callbacks are recorded in received and printed; jniIsConsumableProduct answers from consumable;
 * jniGetChannel answers channel (null when none) and counts how often it was asked;
 * jniGetLocalizedString reads the key's text from the plist under src/main/assets.
 */
package game;

import Analysis.ThinkingAnalytics.TAConstant;
import Bigcool2D.Localization.BCLocalizedString;
import IAP.IAPManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameSide {
    public static final List<String> received = new ArrayList<>();
    public static final Set<String> consumable = new HashSet<>();
    public static String channel = null;
    public static int channelAsked = 0;

    static void receive(String name, Object... args) {
        String call = name + " " + Arrays.deepToString(args);
        received.add(call);
        System.out.println("game received " + call);
    }

    @Implements(IAPManager.class)
    public static class IAPManagerShadow {
        @Implementation
        protected static void jniLoadProductPriceSuccess(String[] productIDs, String[] productPrices) {
            receive("jniLoadProductPriceSuccess", productIDs, productPrices);
        }

        @Implementation
        protected static void jniLoadProductPriceFailed(String[] productIDs) {
            receive("jniLoadProductPriceFailed", (Object) productIDs);
        }

        @Implementation
        protected static void jniPurchasePending() {
            receive("jniPurchasePending");
        }

        @Implementation
        protected static void jniPurchaseFailed(String productID, int errorCode) {
            receive("jniPurchaseFailed", productID, errorCode);
        }

        @Implementation
        protected static boolean jniIsConsumableProduct(String productID) {
            return consumable.contains(productID);
        }

        @Implementation
        protected static void jniPurchaseCompletedMutiProducts(String[] productIDs, String transactionID, int quantity, boolean shouldPostResult) {
            receive("jniPurchaseCompletedMutiProducts", productIDs, transactionID, quantity, shouldPostResult);
        }

        @Implementation
        protected static void jniPurchaseCompletedQuantity(String productID, String transactionID, int quantity, boolean shouldPostResult) {
            receive("jniPurchaseCompletedQuantity", productID, transactionID, quantity, shouldPostResult);
        }

        @Implementation
        protected static void jniPurchaseCompleted(String productID, String transactionID, boolean shouldPostResult) {
            receive("jniPurchaseCompleted", productID, transactionID, shouldPostResult);
        }
    }

    @Implements(TAConstant.class)
    public static class TAConstantShadow {
        @Implementation
        protected static String jniGetChannel() {
            channelAsked++;
            return channel;
        }
    }

    @Implements(BCLocalizedString.class)
    public static class LocalizedStringShadow {
        /**
         * The text of the string that follows the key in the plist's dict, null when it has no such
         * key.
         */
        @Implementation
        protected static String jniGetLocalizedString(String key, String file) {
            try {
                NodeList keys = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File("src/main/assets", file)).getElementsByTagName("key");
                for (int i = 0; i < keys.getLength(); i++) {
                    if (keys.item(i).getTextContent().equals(key)) {
                        Node value = keys.item(i).getNextSibling();
                        while (value.getNodeType() != Node.ELEMENT_NODE) {
                            value = value.getNextSibling();
                        }
                        return value.getTextContent();
                    }
                }
                return null;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }
}
