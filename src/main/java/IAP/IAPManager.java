/*
 * Connects the game's native side to a billing manager for loading product prices and buying
 * products. Native code calls the static entry points, which post the real work onto the UI thread
 * of the shared instance. Results from the billing manager arrive through one listener and go back
 * to native code through the jni callbacks, posted via UiThreadDispatcher. Price requests queue in
 * a waiting map and move in whole batches into a loading map, with one batch in flight at a time.
 * During a purchase, m_purchasingProductID holds the product being bought so that listener
 * callbacks can tell their own purchase apart from others and close the waiting dialog and show
 * alerts only for it.
 */
package IAP;

import Bigcool2D.Localization.BCLocalizedString;

import Global.GlobalConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import dispatch.UiThreadDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class IAPManager {
    
    /**
     * Single instance returned by sharedInstance; the static entry points reach it only through
     * that method.
     */
    private static IAPManager __sharedIAPManagerInstance = null;
    private final static Object __shareIAPManagerLock = new Object();
    public static IAPManager sharedInstance() {
        // The null check and the creation both happen under the lock, so concurrent first calls
        // build only one instance.
        synchronized (__shareIAPManagerLock)
        {
            if (__sharedIAPManagerInstance == null) {
                __sharedIAPManagerInstance = new IAPManager();
            }
        }
        return __sharedIAPManagerInstance;
    }
    
    /**
     * These are implemented on the native side. jniIsConsumableProduct is called directly from
     * isConsumableProduct; the other callbacks that this class uses run inside Runnables posted
     * through UiThreadDispatcher.
     */
    public static native void jniLoadProductPriceSuccess(String[] productIDs, String[] productPrices);
    public static native void jniLoadProductPriceFailed(String[] productIDs);
    public static native void jniPurchasePending();
    public static native void jniPurchaseFailed(String productID, int errorCode);
    public static native boolean jniIsConsumableProduct(String productID);
    public static native void jniPurchaseCompletedMutiProducts(String[] productIDs, String transactionID, int quantity, boolean shouldPostResult);
    public static native void jniPurchaseCompletedQuantity(String productID, String transactionID, int quantity, boolean shouldPostResult);
    public static native void jniPurchaseCompleted(String productID, String transactionID, boolean shouldPostResult);

    /**
     * Table passed with every key to the native localized-string lookup, for the titles, messages
     * and buttons of all dialogs shown here.
     */
    private static final String kIAPManagerTextFile = "Text/IAP/IAPText.plist";

    private BillingManager m_billingManager;
    private BillingListener m_billingListener;

    /**
     * SKUs that are requested but not yet sent to the billing manager. Created lazily and guarded
     * by m_loadingPriceQueueLock, like m_loadingPriceProducts.
     */
    private Map<String, ProductItem> m_waitingPriceProducts;
    /**
     * SKUs of the batch now being queried. A non-empty map blocks checkNextLoadingPriceQueue from
     * starting another batch.
     */
    private Map<String, ProductItem> m_loadingPriceProducts;
    private final Object m_loadingPriceQueueLock;

    /**
     * Keyed by SKU. Each item holds the type code (0 unknown, 1 consumable, 2 not consumable) and
     * any loaded details. Access is guarded by m_productsCacheLock.
     */
    private Map<String, ProductItem> m_productsCache;
    private final Object m_productsCacheLock;

    /**
     * Product ID of the purchase in progress, or null when there is none. purchaseProduct sets it,
     * and the listener clears it once it reports that purchase's result.
     */
    private final AtomicReference<String> m_purchasingProductID;

    /**
     * The waiting dialog, built either as a ProgressDialog or as a hand-built AlertDialog. A null
     * field means that kind of dialog is not showing.
     */
    private ProgressDialog m_dialog;
    private AlertDialog m_dialogNew;

    /**
     * Alert mode: 0 shows both success and failure alerts, 1 shows success only, 2 shows failure
     * only, and any other value shows neither.
     */
    private int m_systemAlert;

    public IAPManager() {
        m_billingManager = null;
        m_billingListener = null;

        m_waitingPriceProducts = null;
        m_loadingPriceProducts = null;
        m_loadingPriceQueueLock = new Object();

        m_productsCache = new HashMap<String, ProductItem>();
        m_productsCacheLock = new Object();

        m_purchasingProductID = new AtomicReference<String>();

        m_dialog = null;
        m_dialogNew = null;

        m_systemAlert = 0;

        // Receives every result from the billing manager and turns it into dialog changes and
        // native callbacks.
        m_billingListener = new BillingListener() {
            @Override
            public void onDetailsLoaded(BillingResult result, List<CachedProduct> productDetailsList) {
                try {
                    // Details are stored only on products that are already cached (getProduct is
                    // called with false), so details for unrequested SKUs are dropped.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                        Iterator<CachedProduct> iter = productDetailsList.iterator();
                        while (iter.hasNext()) {
                            CachedProduct details = iter.next();
                            String productID = details.getSku();
                            if (productID != null) {
                                ProductItem product = getProduct(productID, false);
                                if (product != null) {
                                    product.setDetails(details);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {

                }

                // Runs even when the response is an error or an exception was swallowed, so the
                // in-flight batch always ends. Items that got no price are then reported as
                // failed.
                loadPriceCompleted();
            }

            @Override
            public void onReady() {
                // Once the billing manager is ready, any batch in flight is flushed, and if
                // requests are waiting the next query is scheduled.
                loadPriceCompleted();
            }

            @Override
            public void onPurchaseUpdateFailed(final int response, List<Purchase> purchases) {
                // A cancel or an unavailable item shows no alert; it only closes the dialog and
                // reports code 1 or 3 respectively.
                if (response == BillingClient.BillingResponseCode.USER_CANCELED || response == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    if (m_purchasingProductID.get() != null) {
                        dismissWaitingScreen(true);
                        onCallbackPurchaseFailed(m_purchasingProductID.get(), errorCodeFromResponse(response));
                        m_purchasingProductID.set(null);
                    }
                }
                else if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    // Nothing is reported unless a purchase was in progress, and the ID is cleared
                    // right after reporting so a repeated callback does nothing.
                    if (m_purchasingProductID.get() != null) {

                        showAlertPurchaseFailed(errorCodeFromResponse(response), true);
                        // Code 9 is reported for an already owned item. Purchases are then queried
                        // again so that the owned purchase can be delivered through onPurchaseVerified.
                        onCallbackPurchaseFailed(m_purchasingProductID.get(), 9);
                        m_purchasingProductID.set(null);

                        if (m_billingManager != null) {
                            m_billingManager.queryPurchases();
                        }
                    }
                }
                else {
                    // Any other response shows an alert and reports the mapped code. For example,
                    // SERVICE_DISCONNECTED maps to 4, whose alert uses ConnectFailedMessage.
                    if (m_purchasingProductID.get() != null) {

                        showAlertPurchaseFailed(errorCodeFromResponse(response), true);
                        onCallbackPurchaseFailed(m_purchasingProductID.get(), errorCodeFromResponse(response));
                        m_purchasingProductID.set(null);
                    }
                }
            }

            @Override
            public void onPurchaseFailed(String productID, final int response) {
                String purchasingProduct = m_purchasingProductID.get();
                // A failure for a product other than the one being bought is ignored. The ID is
                // cleared before the alert and callback so no later callback acts on it again.
                if (purchasingProduct != null && productID != null && TextUtils.equals(purchasingProduct, productID)) {
                    m_purchasingProductID.set(null);
                    int errorCode = errorCodeFromResponse(response);
                    showAlertPurchaseFailed(errorCode, true);
                    onCallbackPurchaseFailed(productID, errorCode);
                }
            }

            @Override
            public void onPurchasePending(List<Purchase> purchases) {
                // The waiting screen is closed only for the purchase in progress.
                // m_purchasingProductID stays set so a later onPurchaseVerified can still match it.
                if (m_purchasingProductID.get() != null && purchases != null && !purchases.isEmpty()) {
                    try {
                        Iterator<Purchase> iter = purchases.iterator();
                        while (iter.hasNext()) {
                            Purchase p = iter.next();
                            if (PurchaseRecord.matchesPurchase(p, m_purchasingProductID.get())) {
                                dismissWaitingScreen(true);
                                break;
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                // Native code is told about the pending state even when no pending purchase
                // matched the one in progress.
                onCallbackPurchasePending();
            }

            @Override
            public void onPurchaseVerified(List<PurchaseRecord> purchases) {
                if (purchases != null && !purchases.isEmpty()) {
                    // consumePurchase and acknowledgePurchase below need the billing manager, so
                    // it is created first if needed.
                    if (m_billingManager == null) {
                        init();
                    }

                    Iterator<PurchaseRecord> iter = purchases.iterator();
                    while (iter.hasNext()) {
                        PurchaseRecord record = iter.next();

                        // Only the record that PurchaseRecord.isPurchasing matches to the current
                        // ID closes the dialog and clears the ID.
                        if (record.isPurchasing(m_purchasingProductID.get())) {
                            dismissWaitingScreen(true);

                            m_purchasingProductID.set(null);
                        }
                        
                        // Every verified record is reported, including ones delivered with no
                        // purchase in progress, such as those found by queryPurchases.
                        onCallbackPurchaseSuccess(record);

                        String productID = record.getProductId();
                        // The type comes from the cache or, if unknown, from the native side.
                        // Consumables are consumed and all others are acknowledged.
                        if (isConsumableProduct(productID)) {
                            m_billingManager.consumePurchase(record.getPurchase());
                        }
                        else {
                            m_billingManager.acknowledgePurchase(record.getPurchase());
                        }                        
                    }
                }
            }

            @Override
            public void onPurchaseInvalid(List<Purchase> failedNativePurchases) {
                // Invalid purchases are reported with code 7, whose alert uses
                // PurchaseFailedMessageInvalidReceipt, and only for the purchase in progress.
                if (m_purchasingProductID.get() != null)
                {
                    Iterator<Purchase> iter = failedNativePurchases.iterator();
                    while (iter.hasNext()) {
                        Purchase p = iter.next();
                        if (PurchaseRecord.matchesPurchase(p, m_purchasingProductID.get())) {
                            // The loop stops after the first match because the ID is cleared right
                            // after the report.
                            showAlertPurchaseFailed(7, true);
                            onCallbackPurchaseFailed(m_purchasingProductID.get(), 7);
                            m_purchasingProductID.set(null);
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Closes any waiting dialog directly on the calling thread.
     */
    public void onDestroy() {
        dismissWaitingScreen();
    }

    public void onResume() {
        // Does nothing until init has created the billing manager.
        if (m_billingManager != null) {
            m_billingManager.refresh();
        }
    }

    /**
     * Returns the cached item for the ID. When the item is missing and createIfNotExist is true,
     * it caches and returns a new item with type code 0. Returns null for a null ID or on any
     * exception.
     */
    private ProductItem getProduct(String productID, boolean createIfNotExist) {
        if (productID == null)
        {
            return null;
        }
        
        try {
            ProductItem product = null;
            synchronized (m_productsCacheLock) {
                if (m_productsCache != null) {
                    product = m_productsCache.get(productID);
                }

                // A new item starts with type code 0 (unknown) until isConsumableProduct or
                // purchaseProduct sets it.
                if (product == null && createIfNotExist) {
                    // type code 0: not yet known whether consumable
                    product = new ProductItem(0, productID);

                    if (m_productsCache == null) {
                        m_productsCache = new HashMap<String, ProductItem>();
                    }

                    m_productsCache.put(productID, product);
                }
            }

            return product;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Replaces any cached item with the same SKU.
     */
    private void cacheProduct(ProductItem product) {
        if (product != null) {
            try {
                synchronized (m_productsCacheLock) {
                    if (m_productsCache == null) {
                        m_productsCache = new HashMap<String, ProductItem>();
                    }

                    m_productsCache.put(product.getSku(), product);
                }
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * True when the SKU is waiting or in flight. Its only caller holds m_loadingPriceQueueLock
     * while calling it.
     */
    private boolean isInLoadingPriceQueue(ProductItem product) {
        if (product == null) {
            return false;
        }

        if (product.getSku() == null) {
            return false;
        }

        try {
            if (m_waitingPriceProducts != null && m_waitingPriceProducts.containsKey(product.getSku())) {
                return true;
            }

            if (m_loadingPriceProducts != null && m_loadingPriceProducts.containsKey(product.getSku())) {
                return true;
            }
        }
        catch (Exception e) {

        }

        return false;
    }

    /**
     * Starts the next batch only when none is in flight. For example, with waiting {A,B} and
     * loading empty, loading becomes {A,B}, waiting becomes empty, and A and B are queried. With
     * loading {C}, it returns, and A and B wait until loadPriceCompleted schedules another try.
     */
    private void checkNextLoadingPriceQueue() {
        ArrayList<ProductItem> productsNeedQuery = null;

        try
        {
            synchronized (m_loadingPriceQueueLock) {
                if (m_loadingPriceProducts != null && !m_loadingPriceProducts.isEmpty()) {
                    return;
                }

                if (m_waitingPriceProducts != null && !m_waitingPriceProducts.isEmpty()) {
                    if (m_loadingPriceProducts == null) {
                        m_loadingPriceProducts = new HashMap<String, ProductItem>();
                    }

                    productsNeedQuery = new ArrayList<>();
                    // The waiting entries are copied, moved into the loading map and the query
                    // list, and then the waiting map is cleared, all inside the lock.
                    Map<String, ProductItem> requiringProducts = new HashMap<>(m_waitingPriceProducts);
                    for (Map.Entry<String, ProductItem> entry : requiringProducts.entrySet()) {
                        productsNeedQuery.add(entry.getValue());
                        m_loadingPriceProducts.put(entry.getKey(), entry.getValue());
                    }

                    m_waitingPriceProducts.clear();
                }
                else {
                    return;
                }
            }

            // The query runs after the lock is released. Its results come back through
            // onDetailsLoaded, which ends this batch through loadPriceCompleted.
            m_billingManager.queryItemDetails(productsNeedQuery);
        }
        catch (Exception e) {
            // If the query throws, the batch is no longer in flight and every SKU of it is
            // reported as failed.
            synchronized (m_loadingPriceQueueLock) {
                m_loadingPriceProducts.clear();
            }
            List<String> failedItems = new ArrayList<>();
            // The batch is rebuilt from productsNeedQuery because the loading map has already been
            // cleared.
            for (int i = 0, size = productsNeedQuery.size(); i < size; ++i) {
                ProductItem item = productsNeedQuery.get(i);
                if (item.getSku() != null) {
                    failedItems.add(item.getSku());
                }
            }

            String[] failedItemsArray = new String[failedItems.size()];
            failedItems.toArray(failedItemsArray);

            onCallbackLoadProductPriceFailed(failedItemsArray);
        }
    }

    /**
     * Called on the UI thread by staticLoadProductPrice, and creates the billing manager if
     * needed. A null or empty array does nothing.
     */
    private void loadProductPrice(String[] productIDs) {
        if (m_billingManager == null) {
            init();
        }

        if (productIDs == null || productIDs.length == 0) {
            return;
        }

        try
        {
            boolean shouldCheckNextLoadingPriceQueue = false;

            synchronized (m_loadingPriceQueueLock) {
                if (m_waitingPriceProducts == null) {
                    m_waitingPriceProducts = new HashMap<String, ProductItem>();
                }

                // IDs already waiting or in flight are skipped, and repeats collapse because the
                // map is keyed by SKU. For example, [A, A, B] with B in flight leaves waiting {A}.
                for (String productID : productIDs) {
                    ProductItem product = getProduct(productID, true);
                    if (product == null) {
                        continue;
                    }

                    if (!isInLoadingPriceQueue(product)) {
                        m_waitingPriceProducts.put(productID, product);
                    }
                }

                if (m_waitingPriceProducts != null && !m_waitingPriceProducts.isEmpty()) {
                    shouldCheckNextLoadingPriceQueue = true;
                }
            }

            // The queue is checked outside the lock. If a batch is in flight the new IDs stay
            // waiting, and loadPriceCompleted will pick them up later.
            if (shouldCheckNextLoadingPriceQueue) {
                checkNextLoadingPriceQueue();
            }
        }
        catch (Exception e)
        {
            // On an exception, every requested ID is reported as failed, including ones that may
            // already be queued.
            onCallbackLoadProductPriceFailed(productIDs);
        }
    }

    /**
     * Ends the in-flight batch. Items whose details give a price are reported as loaded with that
     * price; the rest are reported as failed. For example, a batch of 3 where one has no price
     * gives one call with 2 IDs and one with 1 ID.
     */
    private void loadPriceCompleted() {
        List<String> success = new ArrayList<String>();
        List<String> price = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        Map<String, ProductItem> loadingProducts = null;
        boolean hasWaitingProducts = false;

        // The batch is copied and cleared under the lock, so a new batch can start, and the native
        // callbacks run outside the lock.
        synchronized(m_loadingPriceQueueLock) {
            if (m_loadingPriceProducts != null && !m_loadingPriceProducts.isEmpty()) {
                loadingProducts = new HashMap<>(m_loadingPriceProducts);
                m_loadingPriceProducts.clear();
            }
        }

        if (loadingProducts != null && !loadingProducts.isEmpty()) {
            for (Map.Entry<String, ProductItem> entry : loadingProducts.entrySet()) {
                ProductItem product = entry.getValue();
                if (product != null && product.getSku() != null) {
                    if (product.getPrice() == null) {
                        failed.add(product.getSku());
                    }
                    else {
                        success.add(product.getSku());
                        price.add(product.getPrice());
                    }
                }
            }
        }

        // productIDs and productPrices are parallel arrays in the same order, because each success
        // also appended its price.
        if (!success.isEmpty()) {
            String[] productIDs = new String[success.size()];
            String[] productPrices = new String[price.size()];

            success.toArray(productIDs);
            price.toArray(productPrices);

            onCallbackLoadProductPriceCompleted(productIDs, productPrices);
        }

        if (!failed.isEmpty()) {
            String[] productIDs = new String[failed.size()];
            failed.toArray(productIDs);

            onCallbackLoadProductPriceFailed(productIDs);
        }

        synchronized (m_loadingPriceQueueLock)
        {
            // Requests that arrived while the batch was in flight are still waiting, so they need
            // their own query.
            hasWaitingProducts = m_waitingPriceProducts != null && !m_waitingPriceProducts.isEmpty();
        }

        if (hasWaitingProducts)
        {
            // The next batch runs 100 ms later on the main thread rather than from inside this
            // callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNextLoadingPriceQueue();
                }
            }, 100);
        }
    }

    /**
     * Answers from the cached type code when it is 1 or 2. Otherwise it asks the native side and
     * stores the answer. For example, for an uncached "X" that native code reports as consumable,
     * it caches a type-1 item and returns true, so later calls skip native code.
     */
    private boolean isConsumableProduct(String productID) {
        if (productID == null) {
            return false;
        }

        ProductItem item = getProduct(productID, false);
        if (item != null) {
            try {
                if (item.getTypeCode() == 0) {
                    // unknown type
                }
                else {
                    return item.getTypeCode() == 1;
                }
            }
            catch (Exception e)
            {   

            }
        }

        boolean consumable = jniIsConsumableProduct(productID);
        if (item == null) {
            cacheProduct(new ProductItem(consumable ? 1 : 2, productID));
        }
        else {
            item.setTypeCode(consumable ? 1 : 2);
        }

        return consumable;
    }

    /**
     * The ID is recorded before the billing call so that listener callbacks can match it. The
     * caller's consumable flag overrides any type code already cached.
     */
    private void purchaseProduct(String productID, boolean consumable) {
        if (m_billingManager == null) {
            init();
        }

        try {
            m_purchasingProductID.set(productID);

            ProductItem product = null;
            // A null or empty ID leaves product null, which leads to the failure branch below.
            if (!TextUtils.isEmpty(productID)) {
                int typeCode = consumable ? 1 : 2;

                product = getProduct(productID, false);
                if (product == null) {
                    product = new ProductItem(typeCode, productID);
                    cacheProduct(product);
                }
                else {
                    product.setTypeCode(typeCode);
                }
            }

            if (product != null) {
                // Runs directly (false) because the static entry point already put this call on
                // the UI thread.
                showWaitingScreenPurchasing(false);
                m_billingManager.purchase(product);
            }
            else {
                // Code 0 selects the generic PurchaseFailedMessage. The ID is cleared afterwards
                // so no listener callback matches it.
                showAlertPurchaseFailed(0, false);
                onCallbackPurchaseFailed(productID, 0);
                m_purchasingProductID.set(null);
            }
        }
        catch (Exception e)
        {
            showAlertPurchaseFailed(0, false);
            onCallbackPurchaseFailed(productID, 0);
            m_purchasingProductID.set(null);
        }
    }

    private boolean shouldShowSuccessAlert() {
        return m_systemAlert == 0 || m_systemAlert == 1;
    }

    private boolean shouldShowFailureAlert() {
        return m_systemAlert == 0 || m_systemAlert == 2;
    }

    /**
     * When onUIThread is true, it re-posts itself with false onto the UI thread and returns. It
     * always closes the waiting dialog, even when failure alerts are turned off.
     */
    private void showAlertPurchaseFailed(final int errorCode, boolean onUIThread) {
        if (onUIThread)
        {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertPurchaseFailed(errorCode, false);
                }
            });

            return;
        }
        
        dismissWaitingScreen();

        if (!shouldShowFailureAlert()) {
            return;
        }
        
        // Every error code gets the same title. Only the message changes with the code.
        showNoticeAlert(getPurchaseFailedTitle(errorCode), getPurchaseFailedMessage(errorCode), localizedString("OK"));
    }

    /**
     * The product title, when given, replaces the default thank-you message text.
     */
    private void showAlertPurchaseSuccess(final String productTitle) {
        if (!shouldShowSuccessAlert()) {
            return;
        }
        
        String message = null;
        if (TextUtils.isEmpty(productTitle)) {
            message = localizedString("PurchasedSuccess");
        }
        else {
            message = productTitle;
        }
        
        showNoticeAlert(localizedString("ThankYou"), message, localizedString("OK"));
    }

    /**
     * One button with no listener, so pressing it only closes the dialog.
     */
    private void showNoticeAlert(String title, String message, String cancelBtn) {
        Context activity = Cocos2dxActivity.getContext();
        new AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(cancelBtn, null)
        .create()
        .show();
    }

    /**
     * With onUIThread true the dialog is built on the UI thread; otherwise it is built on the
     * calling thread.
     */
    private void showWaitingScreen(String message, boolean onUIThread) {
        if (onUIThread)
        {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWaitingScreen(message);
                }
            });

            return;
        }
        
        showWaitingScreen(message);
    }

    @SuppressWarnings("deprecation")
    private void showWaitingScreen(String message) {
        try {
            // The class is loaded by name. The hand-built dialog below is used only when loading
            // fails.
            Class.forName("android.app.ProgressDialog");
        }
        catch (Exception e1) {
            // ProgressDialog is not available: build an equivalent dialog by hand
            try {
                if (m_dialogNew != null) {
                    return;
                }

                Context activity = Cocos2dxActivity.getContext();
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // Padding values are in pixels.
                layout.setPadding(55, 55, 55, 55);
                layout.setGravity(Gravity.START);

                LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT, 
                                                                                 LinearLayout.LayoutParams.WRAP_CONTENT);
                lpView.gravity = Gravity.CENTER;
                layout.setLayoutParams(lpView);

                ProgressBar progressBar = new ProgressBar(activity);
                progressBar.setIndeterminate(true);
                progressBar.setPadding(0,0,55,0);
                progressBar.setLayoutParams(lpView);

                LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                                                                                  LinearLayout.LayoutParams.WRAP_CONTENT, 
                                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
                llParam.gravity = Gravity.CENTER;

                TextView messageView = new TextView(activity);
                messageView.setText(message);
                messageView.setLayoutParams(llParam);

                layout.addView(progressBar);
                layout.addView(messageView);


                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog is not cancelable, so only dismissWaitingScreen closes it.
                builder.setCancelable(false);
                builder.setView(layout);

                m_dialogNew = builder.create();
                m_dialogNew.show();
            }
            catch (Exception e2) {

            }

            return;
        }

        try {
            Context activity = Cocos2dxActivity.getContext();

            if (m_dialog == null) {
                m_dialog = new ProgressDialog(activity);
                m_dialog.setCancelable(false);
                m_dialog.setMessage(message);
                m_dialog.setIndeterminate(true);
                m_dialog.show();
            }
        }
        catch (Exception e3) {

        }
    }

    private void showWaitingScreenPurchasing(boolean onUIThread) {
        showWaitingScreen(localizedString("Purchasing"), onUIThread);
    }

    /**
     * Closes both dialog kinds and nulls the fields, so the next showWaitingScreen builds a fresh
     * dialog.
     */
    private void dismissWaitingScreen() {
        try {
            if (m_dialog != null) {
                m_dialog.dismiss();
                m_dialog = null;
            }
        }
        catch (Exception e) {

        }

        try {
            if (m_dialogNew != null) {
                m_dialogNew.dismiss();
                m_dialogNew = null;
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Posts the close onto the activity's UI thread when requested and the activity exists.
     * Otherwise it closes the dialogs on the calling thread.
     */
    private void dismissWaitingScreen(boolean onUIThread) {
        Activity activity = AppActivity.sharedInstance();

        if (activity != null && onUIThread)
        {
            activity.runOnUiThread(
                                   new Runnable() {
                                       @Override
                                       public void run() {
                                           dismissWaitingScreen();
                                       }
                                   });
            
            return;
        }

        dismissWaitingScreen();
    }

    /**
     * Creates the billing manager once, with the activity, the shared listener and the configured
     * key. Later calls do nothing.
     */
    private void init() {
        if (m_billingManager == null) {
            m_billingManager = new BillingManager(AppActivity.sharedInstance(), m_billingListener, GlobalConfig.getGooglePlayBillingBase64Key());
        }
    }

    private String getPurchaseFailedTitle(int errorCode) {
        return localizedString("PurchaseFailedTitle");
    }

    /**
     * Chooses the message key from the error code. For example, 3 gives
     * PurchaseFailedMessageInvalidProduct, and codes 0 and 1 fall through to the generic
     * PurchaseFailedMessage.
     */
    private String getPurchaseFailedMessage(int errorCode) {
        String key = null;

        if (errorCode == 9) {
            key = "AlreadyHaveItemMessage";
        }
        else if (errorCode == 7) {
            key = "PurchaseFailedMessageInvalidReceipt";
        }
        else if (errorCode == 3) {
            key = "PurchaseFailedMessageInvalidProduct";
        }
        else if (errorCode == 4) {
            key = "ConnectFailedMessage";
        }
        else if (errorCode == 2) {
            key = "SystemDisableMessage";
        }
        else {
            key = "PurchaseFailedMessage";
        }

        return localizedString(key);
    }

    /**
     * The order ID is the developer payload unless the payload is empty or "null" in any letter
     * case, in which case the record's order ID is used. A null result becomes an empty string.
     */
    private void onCallbackPurchaseSuccess(final PurchaseRecord record) {
        UiThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                String orderID = null;

                String developerPayload = record.getDeveloperPayload();
                if (TextUtils.isEmpty(developerPayload) || TextUtils.equals(developerPayload.toLowerCase(), "null")) {
                    orderID = record.getOrderId();
                }
                else {
                    orderID = developerPayload;
                }

                if (orderID == null) {
                    orderID = "";
                }

                String productID = record.getProductId();

                // The alert mode is read when the posted Runnable runs. Whether success alerts are
                // enabled is passed to native code as shouldPostResult.
                boolean showSuccessAlert = shouldShowSuccessAlert();
                // Multi-quantity records report a single product ID with its quantity. All other
                // records report every product ID they hold.
                if (record.isMultiQuantity()) {
                    jniPurchaseCompletedQuantity(productID, orderID, record.getQuantity(), showSuccessAlert);
                }
                else {
                    jniPurchaseCompletedMutiProducts(record.getProductIds(), orderID, record.getQuantity(), showSuccessAlert);
                }
            }
        });
    }

    private void onCallbackLoadProductPriceCompleted(final String[] productIDs, final String[] productPrices) {
        UiThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniLoadProductPriceSuccess(productIDs, productPrices);
            }
        });
    }

    private void onCallbackLoadProductPriceFailed(final String[] productIDs) {
        UiThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniLoadProductPriceFailed(productIDs);
            }
        });
    }

    private void onCallbackPurchasePending() {
        UiThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniPurchasePending();
            }
        });
    }

    private void onCallbackPurchaseFailed(final String productID, final int errorCode) {
        UiThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                jniPurchaseFailed(productID, errorCode);
            }
        });
    }

    // Maps a billing response code to the error code reported to the game
    private int errorCodeFromResponse(int response) {
        if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
            return 1;
        }
        else if (response == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED || response == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            return 2;
        }
        else if (response == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            return 4;
        }
        else if (response == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            return 3;
        }
        else if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            return 9;
        }
        else if (response == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            return 7;
        }

        return 0;
    }

    private String localizedString(String key) {
        // Every key is looked up through native code in the IAP text table.
        return BCLocalizedString.jniGetLocalizedString(key, kIAPManagerTextFile);
    }

    /**
     * Entry point for native code. Each static method below posts its work onto the activity's UI
     * thread and returns without waiting for it.
     */
    public static void staticInit() {
        Activity activity = AppActivity.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().init();
            }
        });
    }

    public static void staticLoadProductPrice(String [] productIDs) {
        Activity activity = AppActivity.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Price loading and lazy creation of the billing manager therefore happen on the
                // UI thread.
                sharedInstance().loadProductPrice(productIDs);
            }
        });
    }
    
    public static void staticShowAlertPurchaseSuccess(final String productTitle) {
        Activity activity = AppActivity.sharedInstance();
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                sharedInstance().showAlertPurchaseSuccess(productTitle);
            }
        });
    }

    public static void staticPurchaseProduct(String productID, boolean consumable) {
        Activity activity = AppActivity.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The purchase starts on the UI thread, which is why purchaseProduct shows the
                // waiting screen without posting again.
                sharedInstance().purchaseProduct(productID, consumable);
            }
        });
    }

    public static void staticSetSystemAlert(final int systemAlert) {
        Activity activity = AppActivity.sharedInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new mode applies to alerts decided after this Runnable runs. For example, 2
                // turns off success alerts and keeps failure alerts.
                sharedInstance().m_systemAlert = systemAlert;
            }
        });
    }
}
