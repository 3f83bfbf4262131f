/*
 * Wraps a Play Billing client so callers can connect, load product details, launch a purchase and
 * settle purchases, with outcomes reported through a BillingListener. Public entry points hand
 * their work to runWhenReady. It either runs the work at once or starts a connection, and
 * callbacks that arrive while a connection is in flight wait in pendingTasks until setup finishes.
 * A purchase first looks in detailsCache, falls back to an async details query that refills the
 * cache, and then launches the flow on the UI thread through either the ProductDetails or the
 * SkuDetails API. Results arrive at onPurchasesUpdated, which sorts purchases into verified,
 * invalid and pending lists by purchase state and signature check. pendingSku holds the product
 * whose flow is in progress; it is cleared on failure, or when an acknowledge or consume response
 * comes back for a purchase that PurchaseRecord.matchesToken pairs with it.
 */
package IAP;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

/**
 * Registered as the client's purchases-updated listener, so results of launched flows and the
 * results of queryPurchases both end up in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Used only by verifySignature; while it is null, every PURCHASED purchase fails validation
     * and goes to the invalid list.
     */
    private String publicKey = null;
    private BillingClient billingClient = null;
    /**
     * Becomes true only after a setup result of OK, and false again on disconnection or a failed
     * setup; runWhenReady also checks isReady before trusting it.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * True from just before startConnection until every setup callback has run; while it is set,
     * connect queues callbacks instead of starting a second connection, and refresh does nothing.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    private BillingListener listener = null;
    /**
     * Keyed by sku or product id and read or written only under cacheLock; it is cleared after a
     * failed launch or a failed purchase update, so the next purchase queries fresh details.
     */
    private final Map<String, CachedProduct> detailsCache = new HashMap<>();
    private final Object cacheLock = new Object();
    /**
     * Replaced with a new list rather than cleared when drained, so the drained tasks can run
     * outside pendingLock while newly queued ones go into the fresh list.
     */
    private List<PendingTask> pendingTasks = new ArrayList<>();
    private final Object pendingLock = new Object();
    /**
     * Non-null while a flow is in progress; refresh reads it to decide between querying purchases
     * and just clearing it.
     */
    private final AtomicReference<String> pendingSku = new AtomicReference<>();

    public BillingManager(Activity activity, BillingListener listener, String publicKey) {
        this.publicKey = publicKey;
        this.listener = listener;
        this.connecting.set(false);
        // Pending purchases are enabled here, so purchases in the PENDING state can arrive and be
        // passed on to onPurchasePending.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connects right away and restores owned purchases once setup succeeds; no failure
        // callback is given, so a failed first connection reports nothing to the listener.
        this.connect(new Runnable() {
            public void run() {
                BillingManager.this.queryPurchases();
            }
        }, null);
    }

    /**
     * Returns false when there is no key or when SignatureVerifier throws IOException, so a
     * verification error counts as an invalid purchase rather than propagating.
     */
    private boolean verifySignature(String signedData, String signature) {
        if (this.publicKey == null) {
            return false;
        } else {
            try {
                return SignatureVerifier.verify(publicKey, signedData, signature);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Needs both item and details. If either is missing it reports ITEM_UNAVAILABLE with whichever
     * sku is known, which may be null.
     */
    private void launchSkuFlow(final ProductItem item, final SkuDetails details) {
        // The sku for a failure report prefers the item's sku and falls back to the details' sku,
        // so a report can still name the product when only one of the two is present.
        final String pendingSku;
        if (item != null) {
            pendingSku = item.getSku();
        } else if (details != null) {
            pendingSku = details.getSku();
        } else {
            pendingSku = null;
        }

        if (item != null && details != null) {
            // Recorded before launching, so a refresh made while the purchase screen is up finds a
            // flow in progress.
            this.pendingSku.set(pendingSku);
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            BillingResult result = this.billingClient.launchBillingFlow(AppActivity.sharedInstance(), params);
            // A launch that is not OK undoes the pending mark and drops every cached entry, so the
            // next purchase of any product queries the store again instead of reusing details that
            // may be stale.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                this.pendingSku.set(null);
                synchronized(this.cacheLock) {
                    this.detailsCache.clear();
                }

                // item is known to be non-null on this branch, so its sku is used directly.
                this.listener.onPurchaseFailed(item.getSku(), result.getResponseCode());
            }

        } else {
            this.pendingSku.set(null);
            this.listener.onPurchaseFailed(pendingSku, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        }
    }

    /**
     * Runs the launch inline when already on the main looper; otherwise it posts the launch to
     * AppActivity's UI thread, because details callbacks may call this from another thread.
     */
    private void launchSkuFlowOnUiThread(final ProductItem item, final SkuDetails details) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.launchSkuFlow(item, details);
        } else {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                public void run() {
                    BillingManager.this.launchSkuFlow(item, details);
                }
            });
        }
    }

    /**
     * Same steps as launchSkuFlow, but for ProductDetails; pendingSku is set after the params are
     * built and still before the launch.
     */
    private void launchProductFlow(ProductItem item, ProductDetails details) {
        String pendingSku;
        if (item != null) {
            pendingSku = item.getSku();
        } else if (details != null) {
            pendingSku = details.getProductId();
        } else {
            pendingSku = null;
        }

        if (item != null && details != null) {
            List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
            // A single-entry list, so each flow buys exactly one product.
            productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
            this.pendingSku.set(pendingSku);
            BillingResult result = this.billingClient.launchBillingFlow(AppActivity.sharedInstance(), params);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                this.pendingSku.set(null);
                synchronized(this.cacheLock) {
                    this.detailsCache.clear();
                }

                this.listener.onPurchaseFailed(item.getSku(), result.getResponseCode());
            }

        } else {
            this.pendingSku.set(null);
            this.listener.onPurchaseFailed(pendingSku, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
        }
    }

    private void launchProductFlowOnUiThread(final ProductItem item, final ProductDetails details) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.launchProductFlow(item, details);
        } else {
            AppActivity.sharedInstance().runOnUiThread(new Runnable() {
                public void run() {
                    BillingManager.this.launchProductFlow(item, details);
                }
            });
        }
    }

    /**
     * Picks the API again on every call from isProductDetailsSupported, so the single-product
     * query matches the path that queryItemDetails would take.
     */
    private void queryDetails(ProductItem item){
        if (this.isProductDetailsSupported()){
            this.queryProductDetails(item);
        }else{
            this.querySkuDetails(item);
        }
    }

    /**
     * Queries the store for one sku of the item's type and caches every entry returned, not only
     * the match. It then either reports a failure or launches the flow, which means each call ends
     * in exactly one listener failure or one launch attempt.
     */
    private void querySkuDetails(final ProductItem item) {
        List<String> skuList = new ArrayList<>();
        skuList.add(item.getSku());
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(item.getProductType()).build();
        SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    SkuDetails targetDetails = null;
                    synchronized(BillingManager.this.cacheLock) {
                        for (SkuDetails details : list) {
                            String sku = details.getSku();
                            if (sku == null) {
                                continue;
                            }

                            CachedProduct cached = new CachedProduct(details);
                            BillingManager.this.detailsCache.put(sku, cached);
                            // Only an entry whose sku equals the item's sku is used for the
                            // launch; other entries are still cached.
                            if (TextUtils.equals(item.getSku(), sku)) {
                                targetDetails = details;
                            }
                        }
                    }

                    // ITEM_UNAVAILABLE when the store returned no entry for this sku.
                    if (targetDetails == null) {
                        BillingManager.this.pendingSku.set(null);
                        BillingManager.this.listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    } else if (TextUtils.equals(item.getProductType(), BillingClient.SkuType.SUBS)) {
                        BillingManager.this.pendingSku.set(null);
                        BillingManager.this.listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    } else {
                        BillingManager.this.launchSkuFlowOnUiThread(item, targetDetails);
                    }
                } else {
                    // A store error or a null list is passed on with the store's own response
                    // code.
                    BillingManager.this.pendingSku.set(null);
                    BillingManager.this.listener.onPurchaseFailed(item.getSku(), result.getResponseCode());
                }
            }
        };
        this.billingClient.querySkuDetailsAsync(skuDetailsParams, responseListener);
    }

    /**
     * Mirrors querySkuDetails. Entries are keyed by product id, and subscriptions are likewise
     * refused with FEATURE_NOT_SUPPORTED.
     */
    private void queryProductDetails(final ProductItem item) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.getSku()).setProductType(item.getProductType()).build());
        QueryProductDetailsParams detailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                    ProductDetails targetDetails = null;
                    // Unqualified cacheLock, detailsCache, pendingSku and listener in this
                    // callback all refer to the enclosing BillingManager.
                    synchronized (cacheLock){
                        for (ProductDetails details : productDetailsList ){
                            String productId = details.getProductId();
                            if (productId == null){
                                continue;
                            }
                            CachedProduct cached = new CachedProduct(details);
                            detailsCache.put(productId, cached);
                            if (TextUtils.equals(item.getSku(), productId)) {
                                targetDetails = details;
                            }
                        }
                    }

                    if (targetDetails == null) {
                        pendingSku.set(null);
                        listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    } else if (TextUtils.equals(item.getProductType(), BillingClient.ProductType.SUBS)) {
                        pendingSku.set(null);
                        listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    } else {
                        launchProductFlowOnUiThread(item, targetDetails);
                    }
                }else {
                    pendingSku.set(null);
                    listener.onPurchaseFailed(item.getSku(), billingResult.getResponseCode());
                }
            }
        };

        billingClient.queryProductDetailsAsync(detailsParams, responseListener);
    }

    /**
     * When connected and ready, onReady runs synchronously on the caller's thread. Otherwise
     * connect either starts a connection, in which case onReady runs from the setup callback, or
     * queues both runnables behind the connection already in flight.
     */
    protected void runWhenReady(Runnable onReady, Runnable onFailure) {
        if (this.connected.get() && this.billingClient != null && this.billingClient.isReady()) {
            onReady.run();
        } else {
            this.connect(onReady, onFailure);
        }

    }

    // Whether the ProductDetails API is available on this device
    protected boolean isProductDetailsSupported() {
        if (this.billingClient == null) {
            return false;
        }
        // Asks the client about the feature named by this string; only OK counts as supported, and
        // any other code sends detail queries down the SkuDetails path.
        BillingResult result = this.billingClient.isFeatureSupported("fff");
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Returns false before a client exists; otherwise only an OK feature check counts as support.
     */
    protected boolean isSubscriptionSupported() {
        if (this.billingClient == null) {
            return false;
        }
        BillingResult result = this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Does nothing while a connection is in progress. Example: right after a launch, the first
     * refresh only clears pendingSku, and the second refresh queries purchases.
     */
    public void refresh() {
        if (!this.connecting.get()) {
            if (this.pendingSku.get() == null) {
                this.queryPurchases();
            } else {
                this.pendingSku.set(null);
            }

        }
    }

    /**
     * A null item fails at once with ITEM_UNAVAILABLE and a null sku, and only when a listener is
     * set; a non-null item is handled once the client is ready.
     */
    public void purchase(final ProductItem item) {
        if (item == null) {
            if (this.listener != null) {
                this.listener.onPurchaseFailed(null, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            }

        } else {
            this.runWhenReady(new Runnable() {
                public void run() {
                    // Subscriptions are refused with FEATURE_NOT_SUPPORTED when the device lacks
                    // subscription support. They are also refused further down when supported, so
                    // none are launched from here.
                    if (TextUtils.equals(item.getProductType(), BillingClient.ProductType.SUBS) && !BillingManager.this.isSubscriptionSupported()) {
                        BillingManager.this.listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                    } else {
                        CachedProduct cached = null;
                        String sku = item.getSku();
                        // The lookup happens under cacheLock because the details callbacks may
                        // fill or clear the map on another thread.
                        synchronized(BillingManager.this.cacheLock) {
                            if (BillingManager.this.detailsCache.containsKey(sku)) {
                                cached = BillingManager.this.detailsCache.get(sku);
                            }
                        }

                        // A ready cached entry launches at once with no store query; an entry that
                        // is missing or not ready falls through to queryDetails.
                        if (cached != null && cached.isReady()) {
                            if (TextUtils.equals(item.getProductType(), BillingClient.ProductType.SUBS)) {
                                BillingManager.this.pendingSku.set(null);
                                BillingManager.this.listener.onPurchaseFailed(item.getSku(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
                            } else {
                                // A cached entry built from ProductDetails takes the
                                // ProductDetails flow; otherwise its SkuDetails are used.
                                if (cached.getProductDetails() != null) {
                                    BillingManager.this.launchProductFlowOnUiThread(item, cached.getProductDetails());
                                }else {
                                    BillingManager.this.launchSkuFlowOnUiThread(item, cached.getSkuDetails());
                                }
                            }
                            // Returning here keeps queryDetails from launching a second flow for
                            // the same item.
                            return;
                        }

                        // The query fills the cache and then launches the flow or reports a
                        // failure, so a later purchase of the same item can use the cached path.
                        BillingManager.this.queryDetails(item);
                    }
                }
            }, new Runnable() {
                public void run() {
                    // A connection failure is reported with the fixed code 2, not with the code
                    // from the setup result.
                    BillingManager.this.listener.onPurchaseFailed(item.getSku(), 2);
                }
            });
        }
    }

    /**
     * Issues the INAPP query and, when subscriptions are supported, the SUBS query without waiting
     * between them. Each OK, non-empty result goes separately to onPurchasesUpdated, so the
     * listener may receive two batches, while empty or failed results produce no callback at all.
     */
    protected void queryPurchases() {
        this.runWhenReady(new Runnable() {
            public void run() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                BillingManager.this.billingClient.queryPurchasesAsync(
                        params,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List purchases) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                                    BillingManager.this.onPurchasesUpdated(result, purchases);
                                }

                            }
                        }
                );
                if (BillingManager.this.isSubscriptionSupported()) {
                    params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
                    BillingManager.this.billingClient.queryPurchasesAsync(
                            params,
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List purchases) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                                        BillingManager.this.onPurchasesUpdated(result, purchases);
                                    }

                                }
                            }
                    );
                }
            }
        }, null);
    }

    /**
     * A null or empty list calls onReady at once. A failed connection also calls onReady, so the
     * caller is told it is ready even without details, whereas a successful query reports through
     * onDetailsLoaded.
     */
    public void queryItemDetails(final List<ProductItem> items) {
        if (items != null && !items.isEmpty()) {
            this.runWhenReady(new Runnable() {
                public void run() {
                    if (isProductDetailsSupported()){
                        BillingManager.this.queryProductDetailsList(items);
                    }else {
                        BillingManager.this.querySkuDetailsList(items);
                    }
                }
            }, new Runnable() {
                public void run() {
                    if (BillingManager.this.listener != null) {
                        BillingManager.this.listener.onReady();
                    }
                }
            });
        } else if (this.listener != null) {
            this.listener.onReady();
        }
    }

    /**
     * Builds a client from AppActivity only if none exists yet. While a connection is already in
     * progress, the given callbacks are queued for that attempt, and if both are null nothing is
     * queued.
     */
    public void connect(final Runnable onSuccess, final Runnable onFailure) {
        if (!this.connecting.get()) {
            if (this.billingClient == null) {
                this.billingClient = BillingClient.newBuilder(AppActivity.sharedInstance()).setListener(this).enablePendingPurchases().build();
            }

            // Set before startConnection, so concurrent callers queue behind this attempt instead
            // of starting another one.
            this.connecting.set(true);
            this.billingClient.startConnection(new BillingClientStateListener() {
                // Clears both flags so the next runWhenReady reconnects; queued tasks are neither
                // run nor dropped here.
                public void onBillingServiceDisconnected() {
                    BillingManager.this.connected.set(false);
                    BillingManager.this.connecting.set(false);
                }

                public void onBillingSetupFinished(BillingResult result) {
                    List<PendingTask> tasks;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        BillingManager.this.connected.set(true);
                        // The callback from the call that started this connection runs before any
                        // task queued behind it.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }

                        // The list is swapped under the lock and iterated outside it, so tasks
                        // that call connect add to the fresh list rather than to the one being
                        // walked.
                        synchronized(BillingManager.this.pendingLock) {
                            if (BillingManager.this.pendingTasks.size() > 0) {
                                tasks = BillingManager.this.pendingTasks;
                                BillingManager.this.pendingTasks = new ArrayList<>();
                            } else {
                                tasks = null;
                            }
                        }

                        if (tasks != null) {
                            Iterator<PendingTask> iterator = tasks.iterator();

                            while(iterator.hasNext()) {
                                PendingTask task = iterator.next();
                                if (task.onSuccess != null) {
                                    task.onSuccess.run();
                                }
                            }
                        }
                    } else {
                        // The failure path mirrors the success path: this call's onFailure runs
                        // first, then the onFailure of each queued task.
                        BillingManager.this.connected.set(false);
                        if (onFailure != null) {
                            onFailure.run();
                        }

                        synchronized(BillingManager.this.pendingLock) {
                            if (BillingManager.this.pendingTasks.size() > 0) {
                                tasks = BillingManager.this.pendingTasks;
                                BillingManager.this.pendingTasks = new ArrayList<>();
                            } else {
                                tasks = null;
                            }
                        }

                        if (tasks != null) {
                            Iterator<PendingTask> iterator = tasks.iterator();

                            while(iterator.hasNext()) {
                                PendingTask task = iterator.next();
                                if (task.onFailure != null) {
                                    task.onFailure.run();
                                }
                            }
                        }
                    }

                    // Cleared only after every callback has run, so a connect call made from
                    // inside one of them is queued rather than starting a new connection.
                    BillingManager.this.connecting.set(false);
                }
            });
        } else if (onSuccess != null || onFailure != null) {
            synchronized(this.pendingLock) {
                PendingTask task = new PendingTask();
                task.onSuccess = onSuccess;
                task.onFailure = onFailure;
                this.pendingTasks.add(task);
            }
        }

    }

    /**
     * A null purchase is invalid; otherwise the original JSON is checked against its signature
     * with publicKey.
     */
    protected boolean isPurchaseValid(Purchase purchase) {
        return purchase != null && this.verifySignature(purchase.getOriginalJson(), purchase.getSignature());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A null result is treated as ERROR, so it takes the failure branch below.
        int responseCode = billingResult != null ? billingResult.getResponseCode() : BillingClient.BillingResponseCode.ERROR;
        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            List<PurchaseRecord> verified = new ArrayList<>();
            List<Purchase> invalid = new ArrayList<>();
            List<Purchase> pending = new ArrayList<>();
            Iterator<Purchase> iterator = list.iterator();

            while(iterator.hasNext()) {
                Purchase purchase = iterator.next();
                // Only PURCHASED purchases are signature-checked; PENDING ones are collected
                // without a check, and null entries or other states are dropped without any
                // callback.
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (this.isPurchaseValid(purchase)) {
                        verified.add(new PurchaseRecord(purchase));
                    } else {
                        invalid.add(purchase);
                    }
                } else if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pending.add(purchase);
                }
            }

            // Each listener callback fires only for a non-empty list, in the order verified,
            // invalid, pending.
            if (verified.size() > 0) {
                this.listener.onPurchaseVerified(verified);
            }

            if (invalid.size() > 0) {
                this.listener.onPurchaseInvalid(invalid);
            }

            if (pending.size() > 0) {
                this.listener.onPurchasePending(pending);
            }
        } else {
            // User cancellation and already-owned results keep the cache, so a retry can launch
            // without querying again; any other failure clears it.
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED && responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                synchronized(this.cacheLock) {
                    this.detailsCache.clear();
                }
            }

            // Also reached with an OK code and a null list. Example: OK with null calls
            // onPurchaseUpdateFailed(OK, null), and the cache is cleared because OK is neither of
            // the two kept codes.
            this.listener.onPurchaseUpdateFailed(responseCode, list);
        }

    }

    /**
     * Null or already-acknowledged purchases are skipped. The response code is not checked: the
     * only effect of the response is clearing pendingSku when it matches this purchase, and
     * exceptions while building or sending the request are swallowed.
     */
    public void acknowledgePurchase(final Purchase purchase) {
        if (purchase != null) {
            if (!purchase.isAcknowledged()) {
                this.runWhenReady(new Runnable() {
                    public void run() {
                        try {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                    String pending = BillingManager.this.pendingSku.get();
                                    if (pending != null && PurchaseRecord.matchesToken(purchase, pending)) {
                                        BillingManager.this.pendingSku.set(null);
                                    }

                                }
                            };
                            BillingManager.this.billingClient.acknowledgePurchase(params, listener);
                        } catch (Exception ignored) {
                        }

                    }
                }, null);
            }
        }
    }

    /**
     * Unlike acknowledgePurchase, there is no acknowledged check. The request is skipped if the
     * client is null, and as with acknowledgement, only pendingSku reacts to the response.
     */
    public void consumePurchase(final Purchase purchase) {
        if (purchase != null) {
            this.runWhenReady(new Runnable() {
                public void run() {
                    try {
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                String pending = BillingManager.this.pendingSku.get();
                                if (pending != null && PurchaseRecord.matchesToken(purchase, pending)) {
                                    BillingManager.this.pendingSku.set(null);
                                }

                            }
                        };
                        if (BillingManager.this.billingClient != null) {
                            BillingManager.this.billingClient.consumeAsync(params, listener);
                        }
                    } catch (Exception ignored) {
                    }

                }
            }, null);
        }

    }

    /**
     * Skips null items, items with a null sku and type code 3, which getProductType maps to
     * subscriptions. All remaining skus go into one INAPP request.
     */
    protected void querySkuDetailsList(List<ProductItem> items) {
        List<String> skuList = new ArrayList();
        Iterator<ProductItem> iterator = items.iterator();

        while(iterator.hasNext()) {
            ProductItem item = iterator.next();
            if (item != null && item.getSku() != null && item.getTypeCode() != 3) {
                skuList.add(item.getSku());
            }
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
        SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                List<CachedProduct> resultDetails = new ArrayList<>();
                try {
                    // Only an OK, non-empty list is cached; the result list follows the store's
                    // order, and entries with a null sku are left out.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        synchronized(cacheLock) {
                            Iterator<SkuDetails> detailsIterator = list.iterator();

                            while(detailsIterator.hasNext()) {
                                SkuDetails details = detailsIterator.next();
                                String sku;
                                if ((sku = details.getSku()) == null){
                                    continue;
                                }
                                CachedProduct cache = new CachedProduct(details);
                                detailsCache.put(sku, cache);
                                resultDetails.add(cache);
                            }
                        }
                    }
                }catch (Exception e){

                }

                // Whenever a listener is set, it gets the store result, including on failure, when
                // the list is empty.
                if (listener != null){
                    listener.onDetailsLoaded(billingResult, resultDetails);
                }
            }
        };
        billingClient.querySkuDetailsAsync(skuDetailsParams, responseListener);
    }

    /**
     * Uses the same filter as querySkuDetailsList; because type code 3 is excluded, getProductType
     * gives INAPP for every product queried here.
     */
    protected void queryProductDetailsList(List<ProductItem> items) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList();
        Iterator<ProductItem> iterator = items.iterator();

        while(iterator.hasNext()) {
            ProductItem item = iterator.next();
            if (item != null && item.getSku() != null && item.getTypeCode() != 3) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.getSku()).setProductType(item.getProductType()).build());
            }
        }

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        ProductDetailsResponseListener responseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                List<CachedProduct> resultDetails = new ArrayList<>();
                try {
                    // Caching and delivery follow querySkuDetailsList, keyed by product id.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                        synchronized(cacheLock) {
                            Iterator<ProductDetails> detailsIterator = list.iterator();

                            while(detailsIterator.hasNext()) {
                                ProductDetails details = detailsIterator.next();
                                String productId;
                                if ((productId = details.getProductId()) == null){
                                    continue;
                                }
                                CachedProduct cache = new CachedProduct(details);
                                detailsCache.put(productId, cache);
                                resultDetails.add(cache);
                            }
                        }
                    }
                }catch (Exception e){

                }

                if (listener != null){
                    listener.onDetailsLoaded(billingResult, resultDetails);
                }
            }
        };
        billingClient.queryProductDetailsAsync(productDetailsParams, responseListener);
    }
}
