package billing;

import android.app.Activity;

/**
 * Test code only: puts a paid answer in the billing stand-in's place, as a store would give it.
 */
public class PaidStoreBilling extends StoreBilling {

    public static void install(boolean paid) {
        instance = paid ? new PaidStoreBilling() : new StoreBilling();
    }

    @Override
    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, true);
    }
}
