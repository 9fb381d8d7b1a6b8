// Stands in for socialview's HashtagArrayAdapter: drop-down rows of hashtag suggestions shown as "#tag".
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HashtagArrayAdapter<T extends Hashtag> extends ArrayAdapter<T> {
    public HashtagArrayAdapter(Context context) { super(context, android.R.layout.simple_dropdown_item_1line); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText("#" + getItem(position));
        return view;
    }
}
