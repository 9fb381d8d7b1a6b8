/*
 * Runs a subscription purchase screen with three parts: a sideways feature strip that scrolls by
 * itself, a vertical list of billing products, and a buy button plus a restore link. Feature cards
 * pair string-array titles and descriptions with image names listed from the "purchase" asset
 * folder, and the strip is kept from running out by appending another copy of the cards when
 * scrolling nears the end. The BillingLifecycle from the application object talks back through the
 * BillingView methods: showSkus builds the plan list once, and setLoading or
 * showSubscriptionRequired can close the screen with RESULT_OK. PlanAdapter's selected index
 * drives three things: the row highlight, the trial text on the buy button, and the product handed
 * to the billing flow.
 */
package com.dp.status.video.inapppurchase;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.bumptech.glide.Glide;
import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.model.PurchaseModel;
import com.sky.editor.dpvideo.R;

import billing.BillingLifecycle;
import billing.BillingView;

import app.fragments.PolicyFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Implements BillingView so the billing manager attached in onCreate can push products, messages
 * and restore results back into this screen.
 */
public class AppPurchaseActivity extends AppCompatActivity implements BillingView {

    private RecyclerView planList;
    /**
     * Cleared while one extra batch of feature cards is appended from the scroll listener, and set
     * again right after.
     */
    private boolean canLoadMore=true;
    private LinearLayout buyNowLayout;
    /**
     * Texts inside the buy button; updateTrialText rewrites them for the currently selected
     * product.
     */
    private TextView buyTitle, buyDescription;
    private BillingLifecycle billingManager;
    private ProgressBar progressBar;
    private PlanAdapter planAdapter;
    private LinearLayout purchaseLayout;
    private RecyclerView featureList;
    private LinearLayoutManager layoutManager;
    /**
     * Set in onCreate from the default locale; it picks the sign of each auto-scroll step.
     */
    private boolean isRtl;
    /**
     * totalItemCount starts at 4 but is overwritten on the first scroll callback.
     */
    int visibleItemCount, totalItemCount = 4, firstVisibleItem;
    PurchaseAdapter purchaseAdapter;
    /**
     * Milliseconds between auto-scroll steps, also used as the delay before the first step.
     */
    final int scrollDelay = 100;
    final int scrollStep = 10; // Auto scroll speed; increase to speed up
    /**
     * Used for right-to-left locales so the strip moves toward its start side instead.
     */
    final int reverseScrollStep = -10;
    /**
     * Bound to the main looper, so the scroll task runs on the UI thread where the RecyclerView
     * may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    public OnBackPressedCallback backCallback;
    /**
     * Captured when the activity object is built; callbacks are added to it in onCreate.
     */
    public final OnBackPressedDispatcher backPressedDispatcher = getOnBackPressedDispatcher();
    /**
     * Each run scrolls the feature strip by 10 pixels and re-posts itself 100 ms later, which
     * gives roughly 100 pixels per second. It is first posted from loadPurchaseAssets, and nothing
     * shown here removes it from the handler.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Scroll the RecyclerView

            if (isRtl)
            {
                // A negative step moves the strip the other way, so in right-to-left layouts the
                // cards travel in the reading direction.
                featureList.smoothScrollBy(reverseScrollStep, 0);
            }
            else
            {
                featureList.smoothScrollBy(scrollStep, 0);
            }

            // Re-post the runnable after a delay
            handler.postDelayed(this, scrollDelay);
        }
    };

    public AppPurchaseActivity() {
    }

    /**
     * Picks the buy-button texts for one product. For products whose c() is "subs", it walks the
     * pricing phases of every entry in d(). A phase whose a() is "P3D" shows the description with
     * the trial day count. Otherwise, and for every other product, the title becomes start_now and
     * the description is hidden. When a trial is found, the title is only set if a "P1M" or "P1Y"
     * phase is also met, so it can keep its earlier text.
     */
    private void updateTrialText(ProductDetails s) {
        boolean isTrial = false;

        if (s.c().equals("subs")) {

            for (int i = 0; i < s.d().size(); i++) {
                List<ProductDetails.PricingPhase> mylist = s.d().get(i)
                        .b()
                        .a();


                for (int j = 0; j < mylist.size(); j++) {

                    // The guard compares the phase count with the outer index i, so the phases of
                    // the entry at index i are read only when that entry has more than i phases.
                    if (mylist.size() > i) {
                        if (mylist.get(j).a().equals("P3D")) {
                            buyDescription.setVisibility(View.VISIBLE);
                            String Days = mylist.get(j).a();
                            // Keeps only the digits, e.g. "P3D" becomes "3", which parseInt turns
                            // into 3 for the daystrrial format argument.
                            Days = Days.replaceAll("[^0-9]", "");
                            buyDescription.setText(String.format(getResources().getString(R.string.daystrrial), Integer.parseInt(Days)));
                            isTrial = true;
                        } else if (mylist.get(j).a().equals("P1M")) {
                            buyTitle.setText(getResources().getString(R.string.start_now));
                            // The description is hidden here only while no trial has been seen, so
                            // a "P3D" phase met earlier keeps its line visible.
                            if (!isTrial) {
                                buyDescription.setVisibility(View.GONE);
                            }
                        } else if (mylist.get(j).a().equals("P1Y")) {
                            buyTitle.setText(getResources().getString(R.string.start_now));
                            if (!isTrial) {
                                buyDescription.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } else {
            buyTitle.setText(getResources().getString(R.string.start_now));
            buyDescription.setVisibility(View.GONE);
        }
        // Free trial not available
        if (!isTrial) {
            buyTitle.setText(getResources().getString(R.string.start_now));
            buyDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through the same callback as the system back key, so the close icon first dismisses an
     * open policy fragment before it finishes the activity.
     */
    private void onCloseClicked(View v) {
        backCallback.handleOnBackPressed();
    }

    /**
     * Builds one PurchaseModel per title, taking the description and image name at the same index.
     * Both other lists must therefore be at least as long as titles, or get throws
     * IndexOutOfBoundsException. The first call creates the adapter; every later call appends a
     * full second copy of the same cards.
     */
    private void loadPurchaseItems(List<String> titles, List<String> description, List<String> imgurl) {
        ArrayList<PurchaseModel> items = new ArrayList<>();

        for (int i = 0; i < titles.size(); i++) {
            PurchaseModel rootModel = new PurchaseModel();
            rootModel.setImgurl(imgurl.get(i));
            rootModel.setTitle(titles.get(i));
            rootModel.setDescription(description.get(i));
            items.add(rootModel);
        }

        // The adapter is created once; after that, batches go through addItems so the strip keeps
        // growing instead of being replaced.
        if (purchaseAdapter == null) {
            purchaseAdapter = new PurchaseAdapter(items);
            featureList.setAdapter(purchaseAdapter);
        } else {
            purchaseAdapter.addItems(items);
        }
    }

    /**
     * Reads titles and descriptions from string arrays and image names from the "purchase" asset
     * folder, pairing them by index in the order list() returns. The scroll listener and the
     * auto-scroll task are only set up when listing succeeds. On IOException the strip stays empty
     * and nothing scrolls.
     */
    private void loadPurchaseAssets() {
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.purchaseTitle));
        List<String> description = Arrays.asList(getResources().getStringArray(R.array.purchaseDescription));


        try {
            // Objects.requireNonNull turns a null listing into a NullPointerException, which the
            // IOException handler below does not catch.
            List<String> assetNames = Arrays.asList(Objects.requireNonNull(getAssets().list("purchase")));
            List<String> imgUrls = new ArrayList<>(assetNames);
            loadPurchaseItems(titles, description, imgUrls);
            featureList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // These are read on every scroll event, including the ones the auto-scroll
                    // task causes every 100 ms.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                    if (canLoadMore) {
                        // The append runs whenever the visible count plus the first visible position
                        // reaches the item count, which can happen on almost every scroll. That
                        // keeps the strip from running out during auto-scroll.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {

                            // Example: with 4 cards, 3 on screen and the first visible at position
                            // 1, 3 + 1 = 4 reaches the count of 4, so 4 more cards are appended
                            // and the count becomes 8.
                            canLoadMore = false;

                            loadPurchaseItems(titles, description, imgUrls);
                            canLoadMore = true;
                        }
                    }
                }
            });
            // Starts the auto-scroll loop 100 ms after the cards are set.
            handler.postDelayed(autoScrollTask, scrollDelay);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the spinner, then on the first call sorts the products in place, builds the plan
     * adapter and shows the buy and plan layouts. Later calls only refresh the existing adapter;
     * the list passed in is not used.
     */
    private void showProducts(ArrayList<ProductDetails> products) {
        progressBar.setVisibility(View.INVISIBLE);

        if (planAdapter == null) {
            // Sorts ascending by one Long key per product. For "subs" products the key is c() of a
            // matching phase in the first entry of d(). For other products the key is a().a().
            // Example: keys of 1000 and 5000 put the 1000 product first in the list.
            Collections.sort(products, new Comparator<ProductDetails>() {
                @Override
                public int compare(ProductDetails o1, ProductDetails o2) {


                    // A "subs" product with no "P1Y", "P1M" or "P1W" phase keeps key 0 and sorts
                    // before every product with a positive key.
                    Long p10 = 0L, p20 = 0L;

                    if (o1.c().equals("subs")) {

                        // Only the first entry of d() is read, so a "subs" product must have at
                        // least one, or get(0) throws.
                        List<ProductDetails.PricingPhase> mylist = o1.d().get(0)
                                .b()
                                .a();
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1Y")) {
                                p10 = mylist.get(i).c();
                            }
                        }
                        // Later passes overwrite the key from earlier ones, so a "P1W" phase wins
                        // over "P1M", which wins over "P1Y".
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1M")) {
                                p10 = mylist.get(i).c();
                            }
                        }
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1W")) {
                                p10 = mylist.get(i).c();
                            }
                        }
                    } else {
                        // Products that are not "subs" take their key from a() instead of the
                        // phase list.
                        p10 = o1.a().a();
                    }

                    if (o2.c().equals("subs")) {

                        List<ProductDetails.PricingPhase> mylist = o2.d().get(0)
                                .b()
                                .a();
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1Y")) {
                                p20 = mylist.get(i).c();
                            }
                        }
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1M")) {
                                p20 = mylist.get(i).c();
                            }
                        }
                        for (int i = 0; i < mylist.size(); i++) {
                            if (mylist.get(i).a().equals("P1W")) {
                                p20 = mylist.get(i).c();
                            }
                        }
                    } else {
                        p20 = o2.a().a();
                    }
                    return p10.compareTo(p20);
                }
            });

            // The adapter constructor calls updateTrialText on products.get(0), so this list must
            // not be empty, and the buy button starts out showing the cheapest-keyed product.
            planAdapter = new PlanAdapter(products);
            planList.setAdapter(planAdapter);

            // The buy and plan layouts become visible only once products have arrived.
            buyNowLayout.setVisibility(View.VISIBLE);
            purchaseLayout.setVisibility(View.VISIBLE);

        } else {
            planAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the outcome of a restore started from the restore link. When true, it shows a
     * success toast, returns RESULT_OK and closes the screen. When false, it shows not_purchase
     * and stays open. Both paths first dismiss the progress dialog the restore click opened.
     */
    @Override
    public void setLoading(boolean restore) {
        AppUtils.dismissProgressDialog();
        if (restore) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.restoresuccess),
                    Toast.LENGTH_SHORT)
                    .show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.not_purchase),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Billing callback for loaded products; all display work happens in showProducts.
     */
    @Override
    public void showSkus(ArrayList<ProductDetails> products) {
        showProducts(products);
    }


    /**
     * Feeds the feature strip. Its list only grows, since each append adds a full copy of the
     * cards.
     */
    public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<PurchaseModel> items;

        private PurchaseAdapter(ArrayList<PurchaseModel> items) {
            this.items = items;
        }

        /**
         * Adds the items at once but posts the insert notice to the strip's message queue. This
         * call comes from inside onScrolled, and RecyclerView rejects adapter change notices made
         * during a scroll callback.
         */
        public void addItems(ArrayList<PurchaseModel> items) {
            this.items.addAll(items);
            featureList.post(new Runnable() {
                @Override
                public void run() {
                    // The start index is worked out when the post runs, e.g. 8 items after adding
                    // 4 gives a start of 8 − 4 = 4 and a count of 4.
                    notifyItemRangeInserted(PurchaseAdapter.this.items.size() - items.size(), items.size());

                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Loads the card image from the "purchase" asset folder with rounded corners and a
            // size override taken from dimension resources.
            Glide.with(getApplicationContext())
                    .load("file:///android_asset/purchase/" + items.get(position).getImgurl())
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners((int) getResources().getDimension(R.dimen.seven))))
                    .override((int) getResources().getDimension(R.dimen.eightzero))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        // Returning false from both listener methods lets Glide go on with its
                        // normal handling, so the image or error state is still placed into the
                        // view.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(itemViewHolder.image);

            itemViewHolder.title.setText(items.get(position).getTitle());
            itemViewHolder.description.setText(items.get(position).getDescription());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.list_item_purchase, parent, false);
            return new ItemViewHolder(view);
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final TextView title;
            private final TextView description;

            private ItemViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ivImage);
                title = itemView.findViewById(R.id.txt_title);
                description = itemView.findViewById(R.id.txt_description);
            }
        }
    }

    /**
     * Lists the billing products and tracks which one is chosen. selectedIndex starts at 0, the
     * first product after sorting.
     */
    public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ProductDetails> products;
        private int selectedIndex = 0;

        private PlanAdapter(ArrayList<ProductDetails> products) {
            this.products = products;
            // Sets the buy-button text for the initially selected first product before any row is
            // bound.
            updateTrialText(products.get(0));
        }

        /**
         * Read by the buy button click to choose what to pass to the billing flow.
         */
        public ProductDetails getSelectedProduct() {
            return products.get(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlanViewHolder viewHolder = (PlanViewHolder) holder;


            // The selected row gets the selected background, a checked icon and black title and
            // price. Other rows get the unchecked icon, a grey title and no background.
            if (selectedIndex == position) {
                viewHolder.background.setBackgroundResource(R.drawable.purchase_selected);
                viewHolder.icon.setImageResource(R.drawable.ic_purchse_check_click);
                viewHolder.title.setTextColor(getResources().getColor(R.color.text_color_black));
                viewHolder.price.setTextColor(getResources().getColor(R.color.text_color_black));

            } else {
                viewHolder.icon.setImageResource(R.drawable.purchase_uncheck);
                viewHolder.title.setTextColor(getResources().getColor(R.color.color_C3C3C3));
                viewHolder.background.setBackgroundResource(0);
            }


            // Only "subs" products with at least one entry in d() get their title and price text
            // filled in by this method.
            if (products.get(position).c().equals("subs")) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = products.get(position).d();
                if (offerDetailsList != null && offerDetailsList.size() >= 1) {
                    // Prices come from the phases of the first entry only.
                    List<ProductDetails.PricingPhase> pricelist = products.get(position)
                            .d()
                            .get(0)
                            .b()
                            .a();
                    // When a period string repeats, the first matching phase is kept here as the
                    // main price, and counter records that it was seen.
                    long mainPrice = 0;
                    String mainPriceText = "";
                    int counter = 0;
                    boolean isDiscount = false;

                    // For each "P1W", "P1M" or "P1Y" phase, isDiscount becomes true if that same
                    // string occurs more than once in the list. On the first match, a non-repeated
                    // period shows its price and hides the struck-through text, while a repeated
                    // one stores the main price. A later match writes the stored main price to
                    // price, this phase's text struck through to discountPrice, and a percentage
                    // label.
                    for (int i = 0; i < pricelist.size(); i++) {
                        if (pricelist.get(i).a().equals("P1W")) {

                            if (pricelist.size() > 1) {
                                int weekCounter = 0;
                                for (int j = 0; j < pricelist.size(); j++) {
                                    if (pricelist.get(j).a().equals("P1W")) {
                                        weekCounter++;
                                    }
                                }
                                if (weekCounter > 1) {
                                    isDiscount = true;
                                }
                            }

                            if (counter != 0) {
                                long displayPrice = pricelist.get(i).c();
                                String displayPriceText = pricelist.get(i).b();
                                viewHolder.price.setText(mainPriceText);
                                viewHolder.discountPrice.setText(displayPriceText);

                                viewHolder.discountPrice.setPaintFlags(viewHolder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                viewHolder.offerLabel.setText(getResources().getString(R.string.save).toUpperCase());
                                // Integer math: with a main price of 500 and this phase at 1000,
                                // (1000 − 500) × 100 / 1000 gives 50, shown as "50%". This phase's
                                // price must not be 0, since long division by zero throws
                                // ArithmeticException.
                                long percentage = (displayPrice - mainPrice) * 100 / displayPrice;

                                viewHolder.offerPercent.setText(Math.round(percentage) + "%");
                                // Skips the first-match branch below, so the stored main price is
                                // not overwritten by this phase.
                                continue;
                            }
                            if (!isDiscount) {
                                viewHolder.discountPrice.setVisibility(View.GONE);
                                viewHolder.title.setText(getResources().getString(R.string.weekly));
                                viewHolder.price.setText(pricelist.get(i).b());
                            } else {
                                viewHolder.discountPrice.setVisibility(View.VISIBLE);
                                viewHolder.title.setText(getResources().getString(R.string.weekly));
                                mainPriceText = pricelist.get(i).b();
                                mainPrice = pricelist.get(i).c();
                                counter++;
                            }
                        } else if (pricelist.get(i).a().equals("P1M")) {
                            if (pricelist.size() > 1) {
                                int monthCounter = 0;
                                for (int j = 0; j < pricelist.size(); j++) {
                                    if (pricelist.get(j).a().equals("P1M")) {
                                        monthCounter++;
                                    }
                                }
                                if (monthCounter > 1) {
                                    isDiscount = true;
                                }
                            }

                            if (counter != 0) {
                                long displayPrice = pricelist.get(i).c();
                                String displayPriceText = pricelist.get(i).b();
                                viewHolder.price.setText(mainPriceText);
                                viewHolder.discountPrice.setText(displayPriceText);

                                viewHolder.discountPrice.setPaintFlags(viewHolder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                viewHolder.offerLabel.setText(getResources().getString(R.string.save).toUpperCase());
                                long percentage = (displayPrice - mainPrice) * 100 / displayPrice;

                                viewHolder.offerPercent.setText(Math.round(percentage) + "%");
                                continue;
                            }
                            if (!isDiscount) {
                                viewHolder.discountPrice.setVisibility(View.GONE);
                                viewHolder.title.setText(getResources().getString(R.string.monthly));
                                viewHolder.price.setText(pricelist.get(i).b());
                            } else {
                                viewHolder.discountPrice.setVisibility(View.VISIBLE);
                                viewHolder.title.setText(getResources().getString(R.string.monthly));
                                mainPriceText = pricelist.get(i).b();
                                mainPrice = pricelist.get(i).c();
                                counter++;
                            }
                        } else if (pricelist.get(i).a().equals("P1Y")) {

                            if (pricelist.size() > 1) {
                                int yearCounter = 0;
                                for (int j = 0; j < pricelist.size(); j++) {
                                    if (pricelist.get(j).a().equals("P1Y")) {
                                        yearCounter++;
                                    }
                                }
                                if (yearCounter > 1) {
                                    isDiscount = true;
                                }
                            }

                            if (counter != 0) {
                                long displayPrice = pricelist.get(i).c();
                                String displayPriceText = pricelist.get(i).b();
                                viewHolder.price.setText(mainPriceText);
                                viewHolder.discountPrice.setText(displayPriceText);

                                viewHolder.discountPrice.setPaintFlags(viewHolder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                viewHolder.offerLabel.setText(getResources().getString(R.string.save).toUpperCase());
                                long percentage = (displayPrice - mainPrice) * 100 / displayPrice;

                                viewHolder.offerPercent.setText(Math.round(percentage) + "%");
                                continue;
                            }
                            if (!isDiscount) {
                                viewHolder.discountPrice.setVisibility(View.GONE);
                                viewHolder.title.setText(getResources().getString(R.string.yearly));
                                viewHolder.price.setText(pricelist.get(i).b());
                            } else {
                                viewHolder.discountPrice.setVisibility(View.VISIBLE);
                                viewHolder.title.setText(getResources().getString(R.string.yearly));
                                mainPriceText = pricelist.get(i).b();
                                mainPrice = pricelist.get(i).c();
                                counter++;
                            }
                        }
                    }


                }

            }


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.purchase_item, parent, false);
            return new PlanViewHolder(view);
        }

        /**
         * Holds one plan row's views; a click on the whole row changes the selection.
         */
        private class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final ImageView icon;
            private final TextView title;
            private final TextView price;
            private final TextView discountPrice;
            private final TextView offerLabel;
            private final TextView offerPercent;
            private final RelativeLayout background;

            private PlanViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this::onClick);
                icon = itemView.findViewById(R.id.ivicon);
                title = itemView.findViewById(R.id.txt_title);
                // A TextView must be selected for marquee scrolling to run, if the layout gives
                // the title marquee ellipsizing.
                title.setSelected(true);
                price = itemView.findViewById(R.id.txt_price);
                discountPrice = itemView.findViewById(R.id.txt_price_discount);
                offerLabel = itemView.findViewById(R.id.txt_offer);
                offerPercent = itemView.findViewById(R.id.txt_offer_per);
                background = itemView.findViewById(R.id.rl_background);
            }

            @Override
            public void onClick(View view) {
                // The binding position may be RecyclerView.NO_POSITION while the row is being
                // removed or rebound. The trial text only updates for a real position, and
                // notifyDataSetChanged rebinds every row so the highlight moves to the clicked
                // row.
                selectedIndex = getBindingAdapterPosition();
                if (selectedIndex != RecyclerView.NO_POSITION && products.size() >= selectedIndex) {
                    updateTrialText(products.get(selectedIndex));
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Billing error or info path: clears both the progress dialog and the spinner, so the screen
     * does not stay in a loading state, then shows the message.
     */
    @Override
    public void showMessage(String message) {
        AppUtils.dismissProgressDialog();
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
             .show();
    }

    /**
     * Refreshes the app-wide subscription status, returns RESULT_OK to the caller and closes the
     * screen.
     */
    @Override
    public void showSubscriptionRequired() {
        AppUtils.refreshSubscriptionStatus(getApplicationContext());
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Adds the fragment over the paywall in fl_fragment rather than replacing anything, with
     * enter, exit, pop-enter and pop-exit slide animations. The back stack entry is what
     * popFragment and the back callback remove.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                                   .setCustomAnimations(R.anim.slide_left,
                                           R.anim.slide_left,
                                           R.anim.slide_right,
                                           R.anim.slide_right)
                                   .add(R.id.fl_fragment, fragment)
                                   .addToBackStack(fragment.getClass()
                                              .getName())
                                   .commit();
    }

    /**
     * Undoes the latest showFragment transaction, animated with the pop slide animations.
     */
    public void popFragment() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * The order matters here. The strip's layout manager must be set before loadPurchaseAssets,
     * because the scroll listener reads it. The billing manager must exist before the buy and
     * restore listeners can run. attach(this) then hands this BillingView to the billing manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_apppurchaseactivity);
        buyNowLayout = findViewById(R.id.llbuynow);
        featureList = findViewById(R.id.rvlistProduct);
        TextView restore = findViewById(R.id.txt_restore);
        buyTitle = findViewById(R.id.buy_title);
        buyDescription = findViewById(R.id.buy_description);
        progressBar = findViewById(R.id.progressBar);
        planList = findViewById(R.id.rvpurchaselist);
        purchaseLayout = findViewById(R.id.ll_purchase);
        // Item size does not depend on adapter contents, which lets RecyclerView skip re-measuring
        // the strip as cards are appended.
        featureList.setHasFixedSize(true);
        featureList.setNestedScrollingEnabled(false);

        // Horizontal, so smoothScrollBy in the auto-scroll task moves along the x axis.
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);

        featureList.setLayoutManager(layoutManager);

        planList.setHasFixedSize(true);
        planList.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                RecyclerView.VERTICAL, false);
        planList.setLayoutManager(linearLayoutManager);


        // Routes the close icon through onCloseClicked so it behaves like the back key.
        findViewById(R.id.imgclodenewframe).setOnClickListener(v -> onCloseClicked(v));
        loadPurchaseAssets();

        // Takes the billing manager from the application object, passing this activity.
        billingManager = DpAndVideoStatusApp.getInstance()
                                            .getBillingLifecycle(this);

        buyNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until products are shown, planAdapter is null and the buy button does nothing.
                if (planAdapter != null) {

                    String selectedSubscriptionOfferToken = "";
                    // For "subs" products, the token is taken from a() of the first entry in d();
                    // other products pass an empty string.
                    if (planAdapter.getSelectedProduct().c().equals("subs")) {
                        selectedSubscriptionOfferToken = planAdapter.getSelectedProduct()
                                .d()
                                .get(0)
                                .a();
                    }


                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    // A single-entry list holding the selected product and the token chosen above.
                    productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.a()
                                            .c(planAdapter.getSelectedProduct())
                                            .b(selectedSubscriptionOfferToken)

                                            .a());

                    // Launch the billing flow
                    BillingFlowParams billingFlowParams =
                            BillingFlowParams.a()
                                    .b(productDetailsParamsList)
                                    .a();


                    // Starts the purchase flow from this activity. Its outcome comes back through
                    // the BillingView callbacks.
                    billingManager.launchBillingFlow(AppPurchaseActivity.this,
                            billingFlowParams);

                }

            }
        });

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore is accepted only after products have loaded. The progress dialog shown
                // here is dismissed by setLoading, showMessage or onDestroy.
                if (planAdapter != null) {
                    AppUtils.showProgressDialog(AppPurchaseActivity.this, 1);
                    billingManager.queryPurchases(true);
                }

            }
        });
        billingManager.attach(this);

        String privacyBottom = getResources().getString(R.string.privacy_bottom);
        String privacyPolicy = getResources().getString(R.string.privacypolicy);
        String termsOfService = getResources().getString(R.string.termsofservice);
        // Builds "prefix policy & terms" so the two clickable ranges can be found from the part
        // lengths.
        String description = privacyBottom + " " + privacyPolicy + " & " + termsOfService;

        SpannableString spannable = new SpannableString(description);

        // Opens the privacy page in a PolicyFragment through showFragment, so back or close
        // returns to the paywall.
        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppPurchaseActivity.this.showFragment(PolicyFragment.newInstance("https://www.studio.example/privacy.html",
                        "Privacy Policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        ClickableSpan clickableSpanTerms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AppPurchaseActivity.this.showFragment(PolicyFragment.newInstance("https://www.studio.example/TermsOfService.html",
                        "Terms of Service"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };

        // Offsets follow the string built above: a 10-char prefix, a 14-char policy and a 16-char
        // terms give a privacy range of 11 to 25 (after the space) and a terms range of 28 to 44
        // (after " & "), out of 44 chars in all.
        spannable.setSpan(clickableSpanPrivacy, privacyBottom.length() + 1, privacyBottom.length() + 1 + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(clickableSpanTerms, privacyBottom.length() + privacyPolicy.length() + 4, privacyBottom.length() + 4 + privacyPolicy.length() + termsOfService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView txtPrivacy = findViewById(R.id.txt_privacypolicy);
        txtPrivacy.setText(spannable);

        // LinkMovementMethod is what makes taps on the ClickableSpans reach their onClick. The
        // transparent highlight hides the tap highlight behind the link.
        txtPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        txtPrivacy.setHighlightColor(Color.TRANSPARENT);

        // Set after the auto-scroll task is posted, but that task runs on this same main looper
        // and cannot start before onCreate returns, so the first step already sees the right
        // direction.
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

        // Enabled from the start, so back never leaves the screen directly. It pops the policy
        // fragment if one is present, otherwise it finishes.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                // A fragment in fl_fragment means a policy page is open over the paywall.
                if (getSupportFragmentManager().findFragmentById(R.id.fl_fragment) != null) {
                    popFragment();
                } else {
                    finish();
                }
            }
        };
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        backPressedDispatcher.addCallback(this, backCallback);

    }

    /**
     * Dismisses any restore progress dialog so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        AppUtils.dismissProgressDialog();
        super.onDestroy();
    }


}
