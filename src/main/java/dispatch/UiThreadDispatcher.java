package dispatch;

import android.os.Handler;
import android.os.Looper;

public class UiThreadDispatcher {
    /**
     * Runs the task later on the main thread's looper.
     */
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
