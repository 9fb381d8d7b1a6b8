/*
 * Drives Play Billing subscriptions for one screen and mirrors each purchase into local
 * preferences and a server. The single instance builds its BillingClient in create, which runs on
 * ON_CREATE or from attach. A zero result in c starts queryPurchases. Query results come back
 * through PurchaseQueryListener and PurchaseQueryTask, and update results come through h; both
 * reach handlePurchases. handlePurchases stores a JSON record per product id in SubscriptionPrefs,
 * syncs it to the server when it is new or changed, and acknowledges unacknowledged purchases. The
 * subscribed flag from the latest queryPurchases call decides whether the view gets a loading
 * change or a subscription prompt.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.SubscriptionStatus;
import com.google.gson.reflect.TypeToken;
import com.sky.editor.dpvideo.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.DevicePrefs;
import prefs.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Its overrides g, h, c and d sit in the blocks marked for the three listener interfaces it
 * implements, so every callback shares the fields below.
 */
public class BillingLifecycle implements LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        ProductDetailsResponseListener {

    /**
     * The activity given on the first getInstance call; it backs toasts, resources, preferences
     * and UI-thread posting for every later caller.
     */
    Activity activity;

    private BillingClient billingClient;
    /**
     * Copied from the loadingActive argument of the latest queryPurchases call; handlePurchases
     * reads it to choose between setLoading and showSubscriptionRequired.
     */
    private boolean subscribed;
    private static volatile BillingLifecycle instance;
    /**
     * Product details collected by g; attach replaces it with a fresh list, so results never carry
     * over from an earlier view.
     */
    private ArrayList<ProductDetails> skuDetails;

    /**
     * Set only by attach; handlePurchases and PurchaseQueryTask check it for null, but g uses it
     * directly.
     */
    BillingView view;

    private BillingLifecycle(Activity activity) {
        this.activity = activity;
    }

    /**
     * Double-checked locking on the volatile instance field creates one object; every later call
     * returns it and ignores its activity argument.
     */
    public static BillingLifecycle getInstance(final Activity activity) {
        if (BillingLifecycle.instance == null) {
            synchronized (BillingLifecycle.class) {
                if (BillingLifecycle.instance == null) {
                    BillingLifecycle.instance = new BillingLifecycle(activity);
                }
            }
        }
        return BillingLifecycle.instance;
    }

    //ProductDetailsResponseListener Start
    @Override
    public void g(BillingResult result, List<ProductDetails> skuDetailsList) {
        String debugMessage = result.a();
        switch (result.b()) {
            case 0: // OK
                // The list and the view are touched on the UI thread. The size is checked after
                // appending, so it counts everything received since the last attach. A null list
                // changes nothing.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (skuDetailsList != null) {
                            skuDetails.addAll(skuDetailsList);
                            if (skuDetails.size() > 0) {
                                view.showSkus(skuDetails);
                            } else {
                                view.showMessage(activity.getResources().getString(R.string.auth_message));
                            }
                        }
                    }
                });
                break;
            case 1: // USER_CANCELED
                Log.i("BillingLifecycle", "onSkuDetailsResponse: " + result.b() + " " + debugMessage);
                break;
            // Each of these codes passes the text from a() to the user through showMessage.
            case -1: // SERVICE_DISCONNECTED
            case 2: // SERVICE_UNAVAILABLE
            case 3: // BILLING_UNAVAILABLE
            case 4: // ITEM_UNAVAILABLE
            case 5: // DEVELOPER_ERROR
            case 6: // ERROR
                new StringBuilder().append("onSkuDetailsResponse: ").append(result.b()).append(" ").append(debugMessage);

                view.showMessage(debugMessage);
                break;
            default:
                // Any code not listed is logged at wtf level, and nothing reaches the view.
                Log.wtf("BillingLifecycle", "onSkuDetailsResponse: " + result.b() + " " + debugMessage);
        }
    }
    //ProductDetailsResponseListener End

    //PurchasesUpdatedListener Start
    @Override
    public void h(BillingResult result, List<Purchase> purchases) {
        // A null result is logged and dropped before b() is read.
        if (result == null) {
            Log.wtf("BillingLifecycle", "onPurchasesUpdated: null BillingResult");
            return;
        }

        switch (result.b()) {
            case 0: // OK
                // A null purchase list with a zero code is ignored.
                if (purchases != null) {
                    handlePurchases(purchases);
                }
                break;
            case 7: // ITEM_ALREADY_OWNED
                AppUtils.showToast(activity, activity.getResources().getString(R.string.alreadybuyitems));
                break;
            // These two codes toast the text from a(); every other code, including the service
            // errors g reports, is ignored here.
            case 1: // USER_CANCELED
                AppUtils.showToast(activity, result.a());
                break;
            case 5: // DEVELOPER_ERROR
                AppUtils.showToast(activity, result.a());
                break;

            default:
                // do nothing
        }
    }
    //PurchasesUpdatedListener End

    //BillingClientStateListener Start
    @Override
    public void d() {
    }

    /**
     * Only a zero code starts a purchase query, with loadingActive false, so an empty result
     * clears stored records in PurchaseQueryTask instead of just ending loading.
     */
    @Override
    public void c(BillingResult billingResult) {

        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();

        if (responseCode == 0) {
            queryPurchases(false);
        }

        new StringBuilder().append("onBillingSetupFinished: ")
                .append(responseCode)
                .append(" ")
                .append(debugMessage);
    }
    //BillingClientStateListener End

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {

        // Builds a new client on each call, passing this object into the builder chain; attach and
        // querySkuDetails also call this when billingClient is still null.
        billingClient = BillingClient.d(activity)
                .c(this)
                .b()
                .a();

        if (!billingClient.b()) {
            billingClient.g(this);
        }
    }

    /**
     * Receives query results from PurchaseQueryTask and update results from h. Each purchase is
     * keyed in SubscriptionPrefs by the first entry of d(), so every purchase must carry at least
     * one entry there.
     */
    final void handlePurchases(List<Purchase> purchases) {

        if (purchases != null && purchases.size() > 0) {

            for (Purchase purchase : purchases) {

                SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
                subscriptionStatus.setSku(purchase.d().get(0));
                subscriptionStatus.setPurchaseTime(purchase.f());
                subscriptionStatus.setPurchaseToken(purchase.g());
                subscriptionStatus.setPurchaseState(purchase.e());
                subscriptionStatus.setAutoRenewing(purchase.j());
                subscriptionStatus.setAcknowledged(purchase.i());
                subscriptionStatus.setOrderId(purchase.a());

                // The empty default from readString means no record exists for this product id,
                // which sends the purchase down the first-seen branch: store, sync and refresh.
                String myPref = SubscriptionPrefs.readString(activity, purchase.d().get(0));
                if (myPref.equals("")) {
                    String subs = AppUtils.getGson().toJson(subscriptionStatus);
                    SubscriptionPrefs.writeString(activity, purchase.d().get(0), subs);

                    //Sync with server
                    syncSubscription(subscriptionStatus);

                    AppUtils.refreshSubscriptionStatus(activity);
                } else {
                    // A stored record is rewritten, synced and refreshed only when e() differs
                    // from its saved purchase state. Example: saved state 2 and e() of 1 leads to
                    // a rewrite and a server call; both 1 leads to neither.
                    Type type = new TypeToken<SubscriptionStatus>() {
                    }.getType();
                    SubscriptionStatus oldSubs = AppUtils.getGson().fromJson(SubscriptionPrefs.readString(activity, purchase.d().get(0)), type);
                    if (purchase.e() != oldSubs.getPurchaseState()) {

                        String newSub = AppUtils.getGson().toJson(subscriptionStatus);
                        SubscriptionPrefs.writeString(activity, purchase.d().get(0), newSub);

                        //Sync with server
                        syncSubscription(subscriptionStatus);
                        AppUtils.refreshSubscriptionStatus(activity);
                    }
                }

                // Acknowledge purchases that are not acknowledged yet (state 1 = purchased)
                if (!purchase.i() && purchase.e() == 1) {
                    acknowledgePurchase(purchase.g());
                }
            }

            // These checks run once after the loop, whatever the purchases contained: subscribed
            // true gives setLoading(true), and false gives showSubscriptionRequired.
            if (view != null) {
                if (subscribed)
                    view.setLoading(true);
            }

            if (view != null) {
                if (!subscribed)
                    view.showSubscriptionRequired();
            }

        } else {
            // A null or empty list only ends loading, and only when subscribed is true.
            if (view != null) {
                if (subscribed)
                    view.setLoading(false);
            }
        }

    }


    /**
     * Must run before product details arrive, since g reads view and skuDetails. With a client
     * already built it queries products at once; otherwise this call only builds the client.
     */
    public void attach(BillingView view) {
        skuDetails = new ArrayList<>();
        this.view = view;

        if (billingClient != null) {
            querySkuDetails();
        } else {
            create();
        }
    }

    /**
     * Asks for three subscription products, weekly_vs, monthly_vs and yearly_vs, each typed subs;
     * this object is passed along with the params, and g is its ProductDetailsResponseListener
     * override.
     */
    private void querySkuDetails() {
        List<QueryProductDetailsParams.Product> builderList = new ArrayList<>();
        builderList.add(QueryProductDetailsParams.Product.a()
                .b("weekly_vs")
                .c("subs").a());
        builderList.add(QueryProductDetailsParams.Product.a()
                .b("monthly_vs")
                .c("subs").a());
        builderList.add(QueryProductDetailsParams.Product.a()
                .b("yearly_vs")
                .c("subs").a());
        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .b(builderList)
                .a();

        Log.i("BillingLifecycle", "querySkuDetailsAsync");

        if (billingClient != null)
            billingClient.e(params, this);
        else
            create();
    }

    /**
     * Called from handlePurchases for purchases whose i() is false and e() is 1; billingClient
     * must already be built.
     */
    public void acknowledgePurchase(String purchaseToken) {

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.b()
                .b(purchaseToken)
                .a();
        billingClient.a(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void a(BillingResult billingResult) {
                int response = billingResult.b();
                String debugMessage = billingResult.a();

                new StringBuilder().append("acknowledgePurchase: ")
                        .append(response)
                        .append(" ")
                        .append(debugMessage);
            }
        });
    }

    /**
     * Starts the flow on the activity passed in, not the stored one, and returns the code from b()
     * of the result to the caller.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {

        billingClient.b();
        BillingResult result = billingClient.c(activity, params);
        int responseCode = result.b();
        String debugMessage = result.a();

        new StringBuilder().append("launchBillingFlow: ")
                .append("BillingResponse ")
                .append(responseCode)
                .append(" ")
                .append(debugMessage);

        return responseCode;
    }

    /**
     * Stores loadingActive in subscribed and hands the same flag to PurchaseQueryListener, so the
     * response and handlePurchases agree. Example: queryPurchases(true) with no purchases only
     * ends loading; queryPurchases(false) with no purchases clears all stored records.
     */
    public void queryPurchases(boolean loadingActive) {

        subscribed = loadingActive;

        // the ready state is read but not acted on
        billingClient.b();

        if (billingClient != null) {
            billingClient.f(QueryPurchasesParams.a()
                    .b("subs")
                    .a(), new PurchaseQueryListener(this, loadingActive));
        }
    }

    /**
     * Adds the device id and user id from preferences, serializes the status to JSON, passes it
     * through AppUtils.encryptPayload and enqueues updateSubscription without waiting for it.
     */
    private void syncSubscription(SubscriptionStatus status) {
        status.setRegisterDeviceId(DevicePrefs.getString(activity, AppUtils.registerDeviceIdKey));
        status.setUserId(PrefsHelper.getString(activity, AppUtils.idKey));
        Call<String> call = DpAndVideoStatusApp.appService.updateSubscription(AppUtils.encryptPayload(AppUtils.getGson().toJson(status)));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> t_call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Success and failure bodies both show the server's message field; a body that
                    // is not JSON or lacks message only prints a stack trace.
                    activity.runOnUiThread(() -> {
                        try {
                            JSONObject object = new JSONObject((response.body()).toString());
                            if (AppUtils.isSuccessResponse(object)) {
                                AppUtils.showToast(activity, object.getString("message"));

                            } else {
                                //it is not subscribed on server
                                AppUtils.showToast(activity, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                } else {
                    // A status outside 200 to 299 shows the response's status message.
                    AppUtils.showToast(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<String> t_call, Throwable t) {
                // A failed call is cancelled, and the internetmesage string is shown.
                if (activity != null) {
                    t_call.cancel();
                    AppUtils.showToast(activity, activity.getResources().getString(R.string.internetmesage));
                }
            }
        });
    }
}
