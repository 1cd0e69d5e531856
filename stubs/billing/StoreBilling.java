/*
 * STAND-IN for the app store's billing service, which is not rebuilt here. It takes every purchase
 * request and answers it unpaid; nothing in the app can make it answer otherwise. Only test code
 * (in this package, under src/test) may put a paid answer in its place.
 */
package billing;

import android.app.Activity;

public class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    static StoreBilling instance = new StoreBilling();

    public static StoreBilling getInstance() {
        return instance;
    }

    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
