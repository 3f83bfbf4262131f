package IAP;

/**
 * Callbacks of a call that arrived while BillingManager was already connecting.
 */
class PendingTask {
    Runnable onSuccess;
    Runnable onFailure;
}
