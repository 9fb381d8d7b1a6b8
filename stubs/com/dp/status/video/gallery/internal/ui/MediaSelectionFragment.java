// Stands in for the gallery picker's MediaSelectionFragment: a grid of one album's media; picks go to the host activity.
package com.dp.status.video.gallery.internal.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.dp.status.video.gallery.internal.entity.Album;
import com.dp.status.video.gallery.internal.entity.Item;
import com.dp.status.video.gallery.internal.entity.SelectionSpec;
import com.dp.status.video.gallery.internal.model.AlbumCollection;
import com.dp.status.video.gallery.internal.model.SelectedItemCollection;
import com.dp.status.video.gallery.internal.ui.adapter.AlbumMediaAdapter;

public class MediaSelectionFragment extends Fragment {
    private static final String EXTRA_ALBUM = "extra_album";
    /**
     * Always three columns, while the picker library takes its span count from the spec or from an
     * expected cell size.
     */
    private static final int SPAN_COUNT = 3;

    public static MediaSelectionFragment newInstance(Album album) {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Album album = requireArguments().getParcelable(EXTRA_ALBUM);
        List<Item> media = new ArrayList<>();
        // Queries at once on the main thread, while the picker library's fragment loads the album
        // through a loader.
        try (Cursor cursor = AlbumCollection.query(requireContext(), album.isAll() ? null : album.getId())) {
            while (cursor != null && cursor.moveToNext()) media.add(Item.valueOf(cursor));
        }
        int resize = (int) (getResources().getDisplayMetrics().widthPixels / SPAN_COUNT * SelectionSpec.getInstance().thumbnailScale);
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), SPAN_COUNT));
        recyclerView.setAdapter(new AlbumMediaAdapter(album, media, ((SelectionProvider) requireActivity()).provideSelectedItemCollection(), requireActivity(), resize));
        return recyclerView;
    }

    public interface SelectionProvider {
        SelectedItemCollection provideSelectedItemCollection();
    }
}
