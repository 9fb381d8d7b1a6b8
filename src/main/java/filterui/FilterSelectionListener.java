package filterui;

import com.dp.status.video.filter.BackgroundModel;

public interface FilterSelectionListener {
    void onOriginalSelected();

    /**
     * state is 1 for online items and 0 for offline ones. pageIndex is the page index.
     */
    void onBackgroundSelected(BackgroundModel background, int state, String categoryName, int pageIndex);
}
