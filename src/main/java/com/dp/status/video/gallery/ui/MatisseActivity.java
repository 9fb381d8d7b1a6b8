/*
 * Runs a media picker screen. It loads albums through AlbumCollection, lets the user pick one from
 * a spinner anchored to the toolbar, and shows that album's media in a MediaSelectionFragment
 * inside the container view. Picked URIs arrive through onImageSelected and are kept in
 * selectedUris, which a horizontal thumbnail strip displays; each thumbnail's delete button also
 * removes the entry at the same index from the SelectedItemCollection. All settings come from the
 * SelectionSpec singleton, which must already be initialised or the activity closes at once. The
 * done button returns the collection's URIs, path strings and the originalEnabled flag in a
 * RESULT_OK intent.
 */
package com.dp.status.video.gallery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

import com.dp.status.video.gallery.internal.entity.Album;
import com.dp.status.video.gallery.internal.entity.Item;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;
import com.dp.status.video.gallery.internal.model.AlbumCollection;
import com.dp.status.video.gallery.internal.model.SelectedItemCollection;
import com.dp.status.video.gallery.internal.ui.MediaSelectionFragment;
import com.dp.status.video.gallery.internal.ui.adapter.AlbumMediaAdapter;
import com.dp.status.video.gallery.internal.ui.adapter.AlbumsAdapter;
import com.dp.status.video.gallery.internal.ui.widget.AlbumsSpinner;
import com.dp.status.video.gallery.internal.utils.MediaStoreCompat;
import com.dp.status.video.gallery.listener.OnSelectedListener;

public class MatisseActivity extends AppCompatActivity implements AlbumCollection.AlbumCallbacks, AdapterView.OnItemSelectedListener,
        MediaSelectionFragment.SelectionProvider, View.OnClickListener, AlbumMediaAdapter.SelectionListener,
        AlbumMediaAdapter.OnMediaClickListener, AlbumMediaAdapter.OnPhotoCapture {


    /**
     * Keys of the result intent built in onClick; a caller reads the URI list, the path list and
     * the boolean under these names.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    /**
     * Delivers the album cursor through onAlbumLoad and onAlbumReset; its onCreate must run before
     * loadAlbums, and onDestroy releases it when the activity ends.
     */
    private final AlbumCollection albumCollection = new AlbumCollection();
    private SelectionSpec selectionSpec;
    private AlbumsAdapter albumAdapter;
    private TextView totalImageText;
    private RecyclerView imageList;
    private View containerView;
    private View emptyView;
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * Same list object is handed to ThumbnailAdapter, so additions here and removals inside the
     * adapter both change what the strip shows; onCreate seeds it from the restored selection.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private LinearLayout doneButton;
    private MediaStoreCompat mediaCapture;
    private FrameLayout adContainer;
    /**
     * Read back from the "checkState" key of the saved bundle and returned under
     * EXTRA_RESULT_ORIGINAL_ENABLE.
     */
    private boolean originalEnabled;
    /**
     * Built with this activity during field initialisation; its onCreate must be given the saved
     * bundle before its contents are read.
     */
    private SelectedItemCollection selectionCollection = new SelectedItemCollection(this);


    /**
     * Does nothing while the list is empty, so the strip is only notified here when at least one
     * URI is present.
     */
    private void refreshThumbnails() {

        if (thumbnailAdapter != null && selectedUris.size() > 0) {
            thumbnailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs from a Runnable posted on imageList in showAlbumMedia, so the refresh happens on a
     * later pass of the main loop instead of during the fragment swap.
     */
    private void refreshThumbnailsDelayed() {

        if (thumbnailAdapter != null && selectedUris.size() > 0) {
            thumbnailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The banner unit id is read from the remote config key "banner"; onCreate calls this only
     * when ads are not disabled.
     */
    private void loadBannerAd() {

        ads.BannerAdLoader.getInstance().loadBanner(this, adContainer, DpAndVideoStatusApp.remoteConfig.getString("banner"));
    }


    @Override
    public void capture() {
        // Request code 24 goes with the capture intent; onActivityResult here only passes the
        // result to the superclass.
        if (mediaCapture != null) mediaCapture.dispatchCaptureIntent(this, 24);
    }

    @Override
    public void onMediaClick(Album album, Item item, int adapterPosition) {
    }

    private AlbumsSpinner albumsSpinner;

    /**
     * An "all" album that is empty shows the empty view instead of the grid. Otherwise each
     * fragment held by the manager is removed, then a new MediaSelectionFragment for the album
     * fills R.id.container; commitAllowingStateLoss lets the swap proceed even after state has
     * been saved.
     */
    private void showAlbumMedia(Album album) {
        if (album.isAll() && album.isEmpty()) {
            containerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);


            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            MediaSelectionFragment mediaFragment = MediaSelectionFragment.newInstance(album);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mediaFragment, MediaSelectionFragment.class.getSimpleName()).commitAllowingStateLoss();
            imageList.post(() -> {
                refreshThumbnailsDelayed();
            });
        }
    }

    @Override
    public void onAlbumReset() {
        // Drops the cursor from the spinner adapter when the loader resets.
        albumAdapter.swapCursor(null);
    }

    /**
     * Appends without checking the limit, because onImageSelected does that check first. The strip
     * refresh is posted to the view's queue, then the list scrolls toward its end, and the counter
     * and done button are updated.
     */
    public void addSelectedUri(Uri uri) {
        selectedUris.add(uri);
        imageList.post(() -> {
            refreshThumbnails();
        });
        imageList.smoothScrollToPosition(selectedUris.size());
        updateSelectionUi();
    }


    /**
     * The done button is enabled only while at least one URI is picked. The counter text is
     * formatted from text_video or text_images with four arguments: 1, the maximum, the current
     * count and the maximum again; for a maximum of 5 with 2 picked, that gives (1, 5, 2, 5).
     * Html.fromHtml applies any markup in those strings.
     */
    public void updateSelectionUi() {
        if (selectedUris.size() > 0) {
            doneButton.setEnabled(true);
            doneButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.login_with_this));
        } else {
            doneButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.disable_login_wiith_this));
            doneButton.setEnabled(false);
        }
        if (selectionSpec.onlyShowVideos()) {
            totalImageText.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_video), 1, selectionSpec.maxSelectable, selectedUris.size(), selectionSpec.maxSelectable)));
        } else {
            totalImageText.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_images), 1, selectionSpec.maxSelectable, selectedUris.size(), selectionSpec.maxSelectable)));
        }

    }

    /**
     * Adds the URI only below maxSelectable; with a maximum of 3 and 3 already picked, a fourth
     * call shows a toast and the list stays at 3. The listener is called in both cases.
     */
    @Override
    public void onImageSelected(Uri uri) {

        if (selectedUris.size() < selectionSpec.maxSelectable) {
            addSelectedUri(uri);
        } else {
            AppUtils.showToast(this, "Limit " + selectionSpec.maxSelectable + " images");
        }

        OnSelectedListener listener = selectionSpec.onSelectedListener;
        if (listener != null) {
            listener.onSelected(selectionCollection.asListOfUri(), selectionCollection.asListOfString());
        }

    }

    @Override
    public SelectedItemCollection provideSelectedItemCollection() {
        return selectionCollection;
    }

    /**
     * The cursor goes to the spinner adapter at once. Positioning, spinner selection and showing
     * the album are posted to the main looper; the cursor is first moved to the remembered row
     * (restored or default) so that Album.valueOf reads that row.
     */
    @Override
    public void onAlbumLoad(final Cursor cursor) {
        albumAdapter.swapCursor(cursor);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cursor.moveToPosition(albumCollection.getCurrentSelection());


                albumsSpinner.setSelection(MatisseActivity.this, albumCollection.getCurrentSelection());

                Album album = Album.valueOf(cursor);
                // With capture on, the "all" album gets addCaptureCount, the same adjustment
                // onItemSelected makes.
                if (album.isAll() && SelectionSpec.getInstance().capture) {
                    album.addCaptureCount();

                }
                showAlbumMedia(album);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, so the picked items are not returned.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled; other views routed here are ignored.
        if (v.getId() == R.id.ll_btnDone) {

            Intent intent = new Intent();
            // These casts require asListOfUri and asListOfString to return ArrayList instances. Any other
            // List type throws ClassCastException here.
            intent.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, (ArrayList<? extends Parcelable>) selectionCollection.asListOfUri());
            intent.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, (ArrayList<String>) selectionCollection.asListOfString());
            intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnabled);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectionSpec = SelectionSpec.getInstance();
        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(selectionSpec.themeId);
        super.onCreate(savedInstanceState);

        // Without prior initialisation of the spec, the activity returns RESULT_CANCELED and
        // closes before any layout is set.
        if (!selectionSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_matisse);
        // The orientation is locked only when the spec asks for a restriction.
        if (selectionSpec.needOrientationRestriction()) {
            setRequestedOrientation(selectionSpec.orientation);
        }

        if (selectionSpec.capture) {
            mediaCapture = new MediaStoreCompat(this);

            // Capture is enabled but no capture strategy is available
            if (selectionSpec.captureStrategy == null)
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is tinted with the theme's album_element_color attribute, which falls back
        // to 0 if the attribute is unset; the TypedArray is recycled right after it is read.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.album_element_color});
            int color = typedArray.getColor(0, 0);
            typedArray.recycle();
            navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        totalImageText = findViewById(R.id.txtTotalImage);
        imageList = findViewById(R.id.rv_image_list);
        containerView = findViewById(R.id.container);
        emptyView = findViewById(R.id.empty_view);
        doneButton = findViewById(R.id.ll_btnDone);
        adContainer = findViewById(R.id.ll_adview);

        doneButton.setOnClickListener(this);
        // Restores picked items from the saved bundle, if any, and copies their URIs into the
        // strip list, so thumbnails survive recreation.
        selectionCollection.onCreate(savedInstanceState);
        selectedUris.addAll(selectionCollection.asListOfUri());

        if (savedInstanceState != null) {
            originalEnabled = savedInstanceState.getBoolean("checkState");
        }

        albumAdapter = new AlbumsAdapter(this, null, false);


        albumsSpinner = new AlbumsSpinner(this);
        albumsSpinner.setOnItemSelectedListener(this);

        TextView selectedAlbum = findViewById(R.id.selected_album);

        // The drop-down arrow is set only when a drawable with that name resolves to a non-zero
        // id.
        int id = getResources().getIdentifier("ic_arrow_drop_down_white_24dp", "drawable", getPackageName());
        if (id != 0) {
            selectedAlbum.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_white_24dp, 0);
        }

        albumsSpinner.setSelectedTextView(selectedAlbum);

        albumsSpinner.setPopupAnchorView(findViewById(R.id.toolbar));

        albumsSpinner.setAdapter(albumAdapter);

        // Registers this activity as the loader's callbacks before state is restored and loading
        // starts.
        albumCollection.onCreate(this, this);
        // Restoring before loadAlbums lets onAlbumLoad move to the previously chosen album.
        albumCollection.onRestoreInstanceState(savedInstanceState);
        albumCollection.loadAlbums();

        // Shares selectedUris, so the strip always reflects the activity's list.
        thumbnailAdapter = new ThumbnailAdapter(this, selectedUris);

        imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageList.setAdapter(thumbnailAdapter);

        // Sets the initial counter and button state, which already reflect any restored selection.
        updateSelectionUi();


        if (!DpAndVideoStatusApp.adsDisabled) {
            loadBannerAd();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumCollection.onDestroy();
        // Clears the singleton's listeners so that they are not kept once this screen is gone.
        selectionSpec.onCheckedListener = null;
        selectionSpec.onSelectedListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored so that it is written by onSaveInstanceState and reused by onAlbumLoad.
        albumCollection.setStateCurrentSelection(position);
        // Moves the adapter's cursor to the tapped row before Album.valueOf reads it; the rest
        // mirrors onAlbumLoad.
        albumAdapter.getCursor().moveToPosition(position);
        Cursor cursor = albumAdapter.getCursor();
        Album album = Album.valueOf(cursor);
        if (album.isAll() && SelectionSpec.getInstance().capture) {
            album.addCaptureCount();
        }
        showAlbumMedia(album);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed, so it also returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selection, the album position and the "checkState" flag, all of which onCreate
        // reads back.
        super.onSaveInstanceState(outState);
        selectionCollection.onSaveInstanceState(outState);
        albumCollection.onSaveInstanceState(outState);
        outState.putBoolean("checkState", originalEnabled);
    }

    /**
     * Backs the horizontal strip of picked URIs; the list it holds is the activity's selectedUris.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

        private final ArrayList<Uri> uris;
        private final Context context;

        public ThumbnailAdapter(Context context, ArrayList<Uri> uris) {
            this.context = context;
            this.uris = uris;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, final int position) {
            // Each thumbnail is loaded through the spec's image engine at the fivezero dimension
            // for both width and height.
            SelectionSpec.getInstance().imageEngine.loadImage(MatisseActivity.this, (int) getResources().getDimension(R.dimen.fivezero), (int) getResources().getDimension(R.dimen.fivezero), holder.thumbnail, uris.get(position));


            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the position at click time instead of the bound position, because
                    // items shift after removals; NO_POSITION means the holder is no longer bound.
                    int adapterPos = holder.getBindingAdapterPosition();
                    if (adapterPos == RecyclerView.NO_POSITION) return;

                    // Removes an entry only if the collection has an item at that index, then
                    // removes that item and the URI at the same index. This relies on both lists
                    // keeping the same order; deleting the second of three removes index 1 from
                    // each.
                    if (MatisseActivity.this.selectionCollection.asList().size() > 0 && MatisseActivity.this.selectionCollection.asList().size() > adapterPos) {

                        MatisseActivity.this.selectionCollection.remove(MatisseActivity.this.selectionCollection.asList().get(adapterPos));
                        uris.remove(adapterPos);
                        MatisseActivity.this.updateSelectionUi();
                        ThumbnailAdapter.this.notifyDataSetChanged();
                    }
                }
            });


        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(context).inflate(R.layout.image_pic_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView deleteButton;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imageItem);
                deleteButton = itemView.findViewById(R.id.btnDelete);

            }
        }
    }
}
