/*
 * Callback receiving the minimum and maximum of a selected range.
 */
package app.listener;

public interface RangeSelectListener {
    public void onRangeSelected(Number min,Number max);
}
