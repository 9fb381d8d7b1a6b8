/*
 * Runs on the UI thread with one purchase-query result. A non-empty list goes to handlePurchases,
 * and an empty or null list either ends loading or wipes the stored subscription records.
 */
package billing;

import com.dp.status.video.AppUtils;

import java.util.List;

class PurchaseQueryTask implements Runnable{

    final PurchaseQueryListener listener;
    final List purchases;

    PurchaseQueryTask(PurchaseQueryListener listener, List purchases) {
        this.listener = listener;
        this.purchases = purchases;
    }

    @Override
    public void run() {
        if (purchases != null && purchases.size() > 0) {
            listener.billingLifecycle.handlePurchases(purchases);
        } else {
            // Loading ends only when a view is attached and loadingActive is true. In every other
            // empty case all SubscriptionPrefs records are erased and the app's subscription
            // status is refreshed.
            if(listener.billingLifecycle.view!=null && listener.loadingActive)
            {
                listener.billingLifecycle.view.setLoading(false);
            }
            else
            {
                SubscriptionPrefs.clearAll(listener.billingLifecycle.activity);
                AppUtils.refreshSubscriptionStatus(listener.billingLifecycle.activity);
            }
        }
    }
}
