/*
 * Callbacks that the picker's pages use to reach the fragment hosting them.
 */
package albetia;

public interface SongPickerListener {
    void showToast(String msg);
    void playPreview(String dataSource, boolean isSame);
    void openTrimmer(SongItem song);
    void setMusic(String path,String name);
    void setSelectedTab(int position);
}
