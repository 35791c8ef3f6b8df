// Stand-in for the app store's billing service that SPaySdk pays through: it is always there to
// take a purchase, and it answers every purchase unpaid (nothing is ever charged here).
package store.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {
    public interface Listener {
        void onPurchased(String item, boolean paid);
    }

    /** Whether the service takes purchases now: this stand-in always does. */
    public static boolean isReady() {
        return true;
    }

    /** The answer comes on the main thread: unpaid. */
    public static void purchase(Activity activity, String item, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchased(item, false));
    }
}
