/*
 * Callback receiving a new minimum and maximum whenever a range changes.
 */
package app.listener;

public interface RangeChangeListener {
    public void onRangeChanged(Number min,Number max);
}
