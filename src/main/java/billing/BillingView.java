/*
 * Callbacks the billing code uses to drive the screen: product list, messages, a subscription
 * prompt and loading state.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

public interface BillingView {

    public void showSkus(ArrayList<ProductDetails> skuDetails);
    public void showMessage(String message);
    public void showSubscriptionRequired();
    public void setLoading(boolean loading);
}
