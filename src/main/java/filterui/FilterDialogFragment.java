/*
 * Shows a preview of a bitmap under category pages of selectable backgrounds, and blends a chosen
 * background into it. Categories come from the Firebase node Filter/Category ordered by "order",
 * or from a copy cached in DevicePrefs that is refreshed once a day. Each category becomes a
 * ViewPager2 page holding a FilterListFragment, which reports taps back through
 * FilterSelectionListener. A selection resolves a file under the filter folder and downloads it
 * with FileDownloader when it is absent. MaskBlendTask then blends the file over sourceBitmap off
 * the main thread and clips the result to the source's drawn pixels for the preview. Save hands
 * the previewed bitmap and the last selection state to FilterSaveListener.
 */
package filterui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.dp.status.video.AppUtils;
import com.dp.status.video.DpAndVideoStatusApp;
import com.dp.status.video.filter.BackgroundModel;
import com.dp.status.video.filter.CategoryBackground;
import com.dp.status.video.videomaker.VideoMakingActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sky.editor.dpvideo.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import prefs.DevicePrefs;

public class FilterDialogFragment extends androidx.fragment.app.Fragment implements FilterSelectionListener {

    private ViewPager2 viewPager;
    /**
     * Stays null until the first setupPager. loadCategories and the Firebase callback test it so
     * that the pager and tabs are built only once.
     */
    CategoryPagerAdapter adapter;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private ArrayList<CategoryBackground> categories;
    private LinearLayout noInternetLayout;
    /**
     * Holds the state argument of the latest onBackgroundSelected call. FilterListFragment
     * sends 1 for online items and 0 for offline ones. Save passes this value to the listener
     * unchanged.
     */
    private int selectedState = 0;
    /**
     * Unfiltered image that onCreateView shows at once and that every blend uses as its base. It
     * must be set before the view is created.
     */
    public Bitmap sourceBitmap;
    /**
     * Receives the saved bitmap and must be set before Save is pressed.
     */
    public FilterSaveListener listener;
    private ImageView previewView;
    /**
     * Only makes the watermark view visible. When false, the view keeps the visibility from its
     * layout.
     */
    private boolean showWatermark;

    public interface FilterSaveListener {
        void onFilterSaved(Bitmap resultBitmap, int state);
    }

    /**
     * Its single argument is the decoded background bitmap. The heavy GPU work runs in
     * doInBackground, and the composition onto the preview runs on the main thread in
     * onPostExecute.
     */
    private class MaskBlendTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmaps) {

            // When getActivity() is null, the decoded file is returned as is. onPostExecute still runs and
            // dismisses the progress dialog.
            if (getActivity() != null) {

                // The decoded background becomes the filter's second input, blended over
                // sourceBitmap as the first input.
                GPUImage imageGenerator = new GPUImage(getActivity());
                imageGenerator.setImage(sourceBitmap);
                GPUImageTwoInputFilter mask = new GPUImageNormalBlendFilter();
                mask.setBitmap(bitmaps[0]);
                imageGenerator.setFilter(mask);
                return imageGenerator.getBitmapWithFilterApplied();
            } else {
                return bitmaps[0];
            }
        }

        @Override
        public void onPostExecute(Bitmap resultBitmap) {
            Paint paint = new Paint();
            // The overlay has sourceBitmap's size. A result of another size is drawn from the
            // top-left corner without scaling.
            Bitmap bmOverlay = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawColor(Color.TRANSPARENT);
            // The source is drawn first so that its alpha acts as the destination mask for the
            // SRC_IN draw below.
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            // SRC_IN keeps the filtered pixels only where the source bitmap is drawn
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(resultBitmap, 0, 0, paint);
            previewView.setImageBitmap(bmOverlay);
            // Closes the dialog opened by onBackgroundSelected once the preview has changed.
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Decodes a cached or freshly downloaded file and starts the blend. When decoding yields null
     * or no source bitmap is set, it only dismisses the progress dialog and leaves the preview
     * unchanged.
     */
    private void blendFromFile(String filePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null && sourceBitmap != null) {
            new MaskBlendTask().execute(bitmap);
        } else {
            AppUtils.dismissProgressDialog();
        }
    }

    /**
     * Builds one page per category in list order. Each page gets this fragment as its selection
     * listener plus its own index, so the page at index 0 is the one that adds the original entry.
     */
    public class CategoryPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        private final ArrayList<CategoryBackground> categories;

        public CategoryPagerAdapter(FragmentActivity activity, ArrayList<CategoryBackground> categories) {
            super(activity);
            this.categories = categories;
        }

        @Override
        public Fragment createFragment(int position) {
            return FilterListFragment.newInstance(categories.get(position).getCat_name(), FilterDialogFragment.this, position);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    /**
     * Returns whether the network is available. When it is not, it hides the spinner and shows the
     * no-internet panel, whose click retries loadCategories.
     */
    private boolean updateNetworkViews(View noInternet, View progress) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            noInternet.setVisibility(View.GONE);
            return true;
        } else {
            progress.setVisibility(View.INVISIBLE);
            noInternet.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Chooses where the category list comes from. Once a day has passed since the stored date, it
     * refreshes from Firebase without a network check. With nothing cached, it fetches only when
     * online. Otherwise it uses the cached list, or just hides the spinner if the pager already
     * exists.
     */
    private void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        if (AppUtils.hasDayPassed(getActivity(), "FILTERCATEGORYDATAPORTDATE")) {
            fetchCategoriesFromFirebase();
        } else if (DevicePrefs.getObject(getActivity(), "CATEGORYDATAFILTER") == null) {
            if (updateNetworkViews(noInternetLayout, progressBar)) {
                fetchCategoriesFromFirebase();
            }
        } else {
            if (adapter == null) {
                // Unchecked cast of the list that fetchCategoriesFromFirebase stored under this
                // key.
                categories = (ArrayList<CategoryBackground>) DevicePrefs.getObject(getActivity(), "CATEGORYDATAFILTER");
                setupPager();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void fetchCategoriesFromFirebase() {
        // Reads the data once, not as a live listener. Children arrive sorted by their order child
        // and keep that order in categories.
        DpAndVideoStatusApp.databaseReference.child("Filter/Category").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                categories = new ArrayList<>();
                for (DataSnapshot c : snapshot.getChildren()) {
                    CategoryBackground category = c.getValue(CategoryBackground.class);
                    categories.add(category);
                }
                // An empty result stores nothing and leaves the spinner shown, so the cache and
                // its date keep their previous values.
                if (categories.size() >= 1) {
                    // This callback can arrive after the fragment has left its activity. A null
                    // getActivity() then skips both pager setup and caching.
                    if (getActivity() != null) {
                        if (adapter == null) {
                            setupPager();
                        }
                    }
                    if (getActivity() != null) {
                        // Storing today's date after a non-empty read restarts the one-day window
                        // that loadCategories checks.
                        DevicePrefs.putObject(getActivity(), "CATEGORYDATAFILTER", categories);
                        DevicePrefs.putString(getActivity(), "FILTERCATEGORYDATAPORTDATE", AppUtils.currentDateString());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read is only logged, and the spinner stays as it was.
                Log.w("FilterDialogFragment", "loadPost:onCancelled", error.toException());
            }
        });
    }

    /**
     * Tab titles come from the category, resolved for the language stored under the "local" key.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(AppUtils.getCategoryNameForLanguage(DevicePrefs.getString(getActivity(), "local"), categories.get(position)));
    }

    private void setupPager() {
        progressBar.setVisibility(View.INVISIBLE);
        if (adapter == null) {
            adapter = new CategoryPagerAdapter(getActivity(), categories);
            viewPager.setAdapter(adapter);
            // The two true flags turn on auto refresh and smooth scrolling in the mediator. The
            // surrounding null check means later calls only hide the spinner.
            new TabLayoutMediator(tabLayout, viewPager, true, true, this::configureTab).attach();
        }
    }

    /**
     * Stores the bitmap, listener and watermark flag on the instance, where onCreateView and the
     * Save button read them.
     */
    public static FilterDialogFragment newInstance(FilterSaveListener listener, Bitmap bitmap, boolean showWatermark) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        fragment.setBitmap(bitmap);
        fragment.setListener(listener);
        fragment.showWatermark = showWatermark;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_fragment, container, false);
        viewPager = view.findViewById(R.id.filterPager);
        progressBar = view.findViewById(R.id.progressbar_filter);
        noInternetLayout = view.findViewById(R.id.no_internet_filter);
        previewView = view.findViewById(R.id.preview);
        // The preview starts as the unfiltered bitmap, which is the same state onOriginalSelected
        // restores.
        previewView.setImageBitmap(sourceBitmap);
        tabLayout = view.findViewById(R.id.tab_filter_view);
        ImageView watermarkView = view.findViewById(R.id.iv_watermark);
        if (showWatermark) {
            watermarkView.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the preview's current bitmap, either the last blend or the source,
                // together with selectedState. The host must be a VideoMakingActivity, whose
                // back-press callback runs next.
                listener.onFilterSaved(((BitmapDrawable) previewView.getDrawable()).getBitmap(), selectedState);
                ((VideoMakingActivity) getActivity()).backPressedCallback.handleOnBackPressed();
            }
        });
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoMakingActivity) getActivity()).backPressedCallback.handleOnBackPressed();
            }
        });
        // Tapping the no-internet panel runs the category load again.
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        loadCategories();

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onOriginalSelected() {
        // Restores the unfiltered bitmap and leaves selectedState unchanged.
        previewView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Files live at filterFolderPath/categoryName/id. With filter folder "base", category "Neon" and id
     * "12", that gives "base/Neon/12". If the category directory is missing, it is created and the
     * file downloaded. The progress dialog shown here is closed by the blend or by the failure
     * paths.
     */
    @Override
    public void onBackgroundSelected(BackgroundModel background, int state, String categoryName, int pageIndex) {
        AppUtils.showProgressDialog(getActivity(), 1);

        String path = (DpAndVideoStatusApp.getInstance().getFilterFolderPath() + "/" + categoryName);
        // Even when the category directory exists, applyBackground still checks for the file
        // itself and downloads it only if it is missing.
        if (AppUtils.fileExists(path)) {
            applyBackground(background, state, path);
        } else {
            // Set here because this branch bypasses applyBackground, which otherwise records the
            // state.
            selectedState = state;
            // The result goes to downloadBackground, which treats a null path as having no
            // directory.
            path = AppUtils.getOrCreateDir(getActivity(), path);
            downloadBackground(background.getUrl(), path, background.getId());
        }
    }

    public void setBitmap(Bitmap originalBitmap) {
        sourceBitmap = originalBitmap;
    }

    /**
     * The cached file is named by the background id alone, as in "base/Neon/12".
     * downloadBackground builds the same name from the directory and id, so a finished download is
     * found here on the next selection.
     */
    public void applyBackground(BackgroundModel background, int state, String path) {
        selectedState = state;
        String filePath = path + "/" + background.getId();
        if (AppUtils.fileExists(filePath)) {
            blendFromFile(filePath);
        } else {
            downloadBackground(background.getUrl(), path, background.getId());
        }
    }

    public void setListener(FilterSaveListener listener) {
        this.listener = listener;
    }

    /**
     * A null savePath means no directory was available. The network message is shown, the progress
     * dialog closed and nothing is downloaded.
     */
    public void downloadBackground(String url, String savePath, String id) {
        if (savePath != null) {
            // Joins the directory and the id into the target file. The false passed to setPath
            // marks that path as a file, not a directory.
            savePath = FileDownloadUtils.generateFilePath(savePath, id);
            // Progress callbacks are throttled, and the progress, pending, paused and connected
            // hooks only call super. The real outcomes are handled by completed, error and warn.
            FileDownloader.getImpl().create(url).setPath(savePath, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                @Override
                protected void completed(BaseDownloadTask task) {
                    super.completed(task);
                    if (getActivity() != null) {
                        // task.getPath() is the file just written, and the blend that follows
                        // closes the dialog. When no activity is attached, nothing happens here.
                        blendFromFile(task.getPath());
                    }
                }

                @Override
                protected void connected(BaseDownloadTask task, String errMsg, boolean userAbort, int speed, int progress) {
                    super.connected(task, errMsg, userAbort, speed, progress);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable error) {
                    super.error(task, error);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        AppUtils.dismissProgressDialog();
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int cachedTime, int total) {
                    super.paused(task, cachedTime, total);
                }

                @Override
                protected void pending(BaseDownloadTask task, int cachedTime, int total) {
                    super.pending(task, cachedTime, total);
                }

                @Override
                protected void progress(BaseDownloadTask task, int cachedTime, int total) {
                    super.progress(task, cachedTime, total);
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    super.warn(task);
                    // warn only closes the dialog, and no blend follows from this listener.
                    AppUtils.dismissProgressDialog();

                }
            }).start();
        }
        else {
            Toast.makeText(getActivity(), R.string.internetmesage, Toast.LENGTH_LONG).show();
            AppUtils.dismissProgressDialog();
        }
    }
}
