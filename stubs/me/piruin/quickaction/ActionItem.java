// Stands in for the QuickAction popup library's ActionItem (not served): an id, a title and an icon.
package me.piruin.quickaction;

public class ActionItem {
    final int id;
    final String title;
    final int icon;

    public ActionItem(int actionId, String title, int iconRes) {
        this.id = actionId;
        this.title = title;
        this.icon = iconRes;
    }

    public int getActionId() {
        return id;
    }
}
