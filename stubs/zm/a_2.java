// Stands in for the QuickAction popup library's ActionItem (scrambled name, not served): an id, a title and an icon.
package zm;

public class a_2 {
    final int id;
    final String title;
    final int icon;

    public a_2(int actionId, String title, int iconRes) {
        this.id = actionId;
        this.title = title;
        this.icon = iconRes;
    }

    /** getActionId */
    public int a() {
        return id;
    }
}
