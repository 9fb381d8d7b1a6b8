// Stands in for socialview's HashtagArrayAdapter (scrambled name): drop-down rows of hashtag suggestions shown as "#tag".
package xh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class a_2<T extends vh.a_2> extends ArrayAdapter<T> {
    public a_2(Context context) { super(context, android.R.layout.simple_dropdown_item_1line); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText("#" + getItem(position));
        return view;
    }
}
