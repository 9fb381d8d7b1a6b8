// Stands in for the gallery picker's SelectedItemCollection: the picked media in pick order (the same item may be picked twice), kept across restarts.
package com.dp.status.video.gallery.internal.model;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.dp.status.video.gallery.internal.entity.Item;

public class SelectedItemCollection {
    private static final String STATE_SELECTION = "state_selection";
    private ArrayList<Item> items = new ArrayList<>();

    public SelectedItemCollection(Context context) { }

    public void onCreate(Bundle bundle) {
        ArrayList<Item> saved = bundle == null ? null : bundle.getParcelableArrayList(STATE_SELECTION);
        if (saved != null) items = saved;
    }

    public void onSaveInstanceState(Bundle outState) { outState.putParcelableArrayList(STATE_SELECTION, items); }

    public void add(Item item) { items.add(item); }

    public void remove(Item item) { items.remove(item); }

    public int count() { return items.size(); }

    public List<Item> asList() { return items; }

    /** An ArrayList, as MatisseActivity puts it into its result. */
    public List<Uri> asListOfUri() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : items) uris.add(item.getContentUri());
        return uris;
    }

    /** An ArrayList, as MatisseActivity puts it into its result. */
    public List<String> asListOfString() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : items) paths.add(item.path);
        return paths;
    }
}
