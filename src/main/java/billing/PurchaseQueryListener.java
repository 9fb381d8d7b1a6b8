/*
 * Carries the loadingActive flag of one queryPurchases call through to its response. On a zero
 * code from b() it posts a PurchaseQueryTask with the purchase list to the lifecycle's activity
 * for the UI thread.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

class PurchaseQueryListener implements PurchasesResponseListener {

    final BillingLifecycle billingLifecycle;
    final boolean loadingActive;

    PurchaseQueryListener(BillingLifecycle billingLifecycle, boolean loadingActive) {
        this.billingLifecycle = billingLifecycle;
        this.loadingActive = loadingActive;
    }

    @Override
    public void a(BillingResult billingResult, List<Purchase> purchases) {
        // Any nonzero code stops here: no task is posted, so neither the view nor the stored
        // records change.
        if (billingResult.b() == 0) {

            new StringBuilder().append("queryPurchases: BillingClient is not Subscription")
                    .append(purchases.size());

            billingLifecycle.activity.runOnUiThread(new PurchaseQueryTask(this, purchases));
        }
    }
}
