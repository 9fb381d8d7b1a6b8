/*
 * Shows one category's backgrounds as a horizontal row of thumbnails and reports taps to a
 * FilterSelectionListener. Items come from Firebase under Filter/ plus the category key, ordered
 * by key, or from the DevicePrefs cache for that key when they were fetched less than a day ago.
 * The first page also puts an original entry in front. Items with isads 1 use the online layout
 * and report state 1. All other items use the offline layout and report state 0, except the
 * original entry, which calls onOriginalSelected. newInstance must set the name, page index and
 * listener before onCreateView, which starts the load.
 */
package filterui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.filter.BackgroundModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.sky.editor.dpvideo.R;

import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import prefs.DevicePrefs;

public class FilterListFragment extends androidx.fragment.app.Fragment {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set by newInstance. When it is null, onCreateView loads nothing and the page stays empty.
     */
    private String categoryName;
    public BackgroundAdapter adapter;
    private ArrayList<BackgroundModel> backgrounds;
    /**
     * Page index in the pager. 0 adds the original entry, and the index is passed back with every
     * selection.
     */
    private int position;
    private FilterSelectionListener listener;
    private LinearLayout noInternetLayout;
    /**
     * Key used in the Firebase path and in both cache keys. loadCategory copies it from the name,
     * and retries reuse it.
     */
    private String categoryKey = "";
    /**
     * Both tile sides are read from the same dimension in onCreateView, so each tile is square.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Retries with the stored key, since the click handler has no name of its own.
     */
    private void onRetryClicked(View v) {
        loadCategory(categoryKey);
    }

    /**
     * Cache keys derive from the name. With key "Neon", the list is stored under "FilterNeon" and
     * its date under "FilterNeondate". A date a day old or an empty cache triggers a fetch, and a
     * cached empty list shows nothing.
     */
    private void loadCategory(String name) {
        categoryKey = name;
        if (AppUtils.hasDayPassed(requireActivity(), "Filter" + categoryKey + "date")) {
            fetchBackgrounds();
        } else if (DevicePrefs.getObject(getActivity(), "Filter" + categoryKey) != null) {
            // The cached list is copied into a new list before showBackgrounds may insert the
            // original entry at index 0.
            backgrounds = new ArrayList<>();
            backgrounds.addAll((ArrayList<BackgroundModel>) DevicePrefs.getObject(getActivity(), "Filter" + categoryKey));
            if (backgrounds.size() >= 1) {
                showBackgrounds();
            }
        } else {
            fetchBackgrounds();
        }

    }

    private void fetchBackgrounds() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            noInternetLayout.setVisibility(View.GONE);
            // Clearing the current adapter's list empties the visible row while the fetch runs.
            if (adapter != null) {
                adapter.clearItems();
            }
            progressBar.setVisibility(View.VISIBLE);
            DpAndVideoStatusApp.databaseReference.child("Filter/" + categoryKey).orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    backgrounds = new ArrayList<>();
                    for (DataSnapshot c : snapshot.getChildren()) {
                        BackgroundModel model = c.getValue(BackgroundModel.class);
                        backgrounds.add(model);
                    }
                    // Only a non-empty result is cached and shown, and storing the date restarts
                    // the one-day window in loadCategory. An empty result leaves the spinner
                    // visible.
                    if (backgrounds.size() >= 1) {
                        DevicePrefs.putString(getActivity(), "Filter" + categoryKey + "date", AppUtils.currentDateString());
                        DevicePrefs.putObject(getActivity(), "Filter" + categoryKey, backgrounds);
                        showBackgrounds();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A page the user has left (no activity) has no message to show
                    if (getActivity() != null) {
                        showLoadError();
                    }
                }
            });
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            // The retry listener is attached only on this offline path, and it reruns loadCategory
            // with the same key.
            noInternetLayout.setOnClickListener((view) -> onRetryClicked(view));
        }
    }

    public static FilterListFragment newInstance(String categoryName, FilterSelectionListener listener, int position) {
        FilterListFragment fragment = new FilterListFragment();
        fragment.setPosition(position);
        fragment.setListener(listener);
        fragment.setCategoryName(categoryName);
        return fragment;
    }

    /**
     * Two view types come from the isads field: 1 gives the online layout with a lock or buy icon,
     * and any other value gives type 2 with the offline layout.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BackgroundModel> items;
        private int onlineViewType = 1;

        private class OnlineViewHolder extends RecyclerView.ViewHolder {
            private final ImageView lockIcon, buyIcon;
            private SimpleDraweeView thumbView;

            private OnlineViewHolder(View view) {
                super(view);
                lockIcon = view.findViewById(R.id.iv_lock);
                buyIcon = view.findViewById(R.id.iv_buy);
                RelativeLayout tile = view.findViewById(R.id.rl_top);
                // Tiles take the fragment's itemWidth and itemHeight, so holders must be created
                // after onCreateView has read them.
                tile.getLayoutParams().height = itemHeight;
                tile.getLayoutParams().width = itemWidth;
                tile.requestLayout();
                thumbView = view.findViewById(R.id.thumb_view);
            }
        }

        private BackgroundAdapter(ArrayList<BackgroundModel> items) {
            this.items = items;
        }

        private class OfflineViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView thumbView;

            private OfflineViewHolder(View view) {
                super(view);
                RelativeLayout tile = itemView.findViewById(R.id.rl_top);
                tile.getLayoutParams().height = itemHeight;
                tile.getLayoutParams().width = itemWidth;
                tile.requestLayout();
                thumbView = view.findViewById(R.id.thumb_view);

            }
        }


        private void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }


        private void onOnlineItemClick(RecyclerView.ViewHolder holder, View view) {
            // The position is read at click time, so a reused tile reports its current item.
            // NO_POSITION, which occurs during a layout change, shows the network message instead.
            int position = holder.getLayoutPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Online items always report state 1, and the fragment's page index is sent, not
                // the item's position.
                listener.onBackgroundSelected(items.get(position), 1, categoryKey, FilterListFragment.this.position);
            } else {
                Toast.makeText(getActivity(), R.string.internetmesage, Toast.LENGTH_LONG).show();
            }
        }

        private void onOfflineItemClick(RecyclerView.ViewHolder holder, View view) {
            int position = holder.getLayoutPosition();
            if (position != RecyclerView.NO_POSITION && items.size() > 0) {
                // Only an entry at position 0 with url "original" counts as the original. Entries
                // with an empty url are ignored, and any other entry reports state 0.
                if (position == 0 && items.get(position).getUrl().equals("original")) {
                    listener.onOriginalSelected();
                } else if (!items.get(position).getUrl().equals("")) {
                    listener.onBackgroundSelected(items.get(position), 0, categoryKey, FilterListFragment.this.position);
                }
            } else {
                Toast.makeText(getActivity(), R.string.internetmesage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position).getIsads() == 1) {
                return onlineViewType;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BackgroundModel model = items.get(position);
            if (holder instanceof OnlineViewHolder) {
                OnlineViewHolder onlineHolder = (OnlineViewHolder) holder;
                onlineHolder.thumbView.setImageURI(model.getTurl());

                // With ads disabled, the buy icon takes the place of the lock icon.
                if (DpAndVideoStatusApp.adsDisabled) {
                    onlineHolder.lockIcon.setVisibility(View.INVISIBLE);
                    onlineHolder.buyIcon.setVisibility(View.VISIBLE);
                } else {
                    onlineHolder.buyIcon.setVisibility(View.INVISIBLE);
                    onlineHolder.lockIcon.setVisibility(View.VISIBLE);
                }
                // The listener captures the holder, not the bound position, so the click handler
                // looks up the current position itself.
                onlineHolder.thumbView.setOnClickListener(view -> onOnlineItemClick(holder, view));

            } else {
                OfflineViewHolder offlineHolder = (OfflineViewHolder) holder;
                if (position == 0 && items.get(position).getUrl().equals("original")) {
                    offlineHolder.thumbView.setImageURI("res:///" + R.drawable.filter_original);
                } else {
                    offlineHolder.thumbView.setImageURI(model.getTurl());
                }
                offlineHolder.thumbView.setOnClickListener(view -> onOfflineItemClick(holder, view));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (onlineViewType == viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.effect_pager_item_online, parent, false);
                return new OnlineViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.effect_pager_item_offline, parent, false);
                return new OfflineViewHolder(view);
            }

        }

    }

    /**
     * Each call wraps backgrounds in a new adapter. On page 0 the original entry goes in at index
     * 0. Its isads of 0 selects the offline layout, and its url "original" makes the offline click
     * call onOriginalSelected.
     */
    private void showBackgrounds() {
        progressBar.setVisibility(View.GONE);
        if (position == 0) {
            // The first category starts with an entry that restores the unfiltered image
            BackgroundModel model = new BackgroundModel();
            model.setId("0");
            model.setIsads(0L);
            model.setUrl("original");
            model.setTurl("transparent.png");
            backgrounds.add(0, model);
        }
        adapter = new BackgroundAdapter(backgrounds);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.filter_sub_fragment, container, false);
        progressBar = rootView.findViewById(R.id.pboverlayCategory);
        recyclerView = rootView.findViewById(R.id.rvoverlayimage);
        noInternetLayout = rootView.findViewById(R.id.no_internet_fragment);
        // Item changes never resize the RecyclerView itself, so it can skip measuring the list
        // again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Read before loadCategory so that tiles built from cached items already have their size.
        itemWidth = (int) getResources().getDimension(R.dimen.sixzero);
        itemHeight = (int) getResources().getDimension(R.dimen.sixzero);
        if (categoryName != null) {
            loadCategory(categoryName);
        }
        return rootView;
    }


    /**
     * Called only when a read is cancelled. It shows the network message and hides the spinner.
     */
    public void showLoadError() {
        Toast.makeText(getActivity(), getString(R.string.internetmesage), Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.GONE);
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(FilterSelectionListener listener) {
        this.listener = listener;
    }
}
