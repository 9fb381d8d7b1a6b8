// Stands in for the gallery picker's entry point Matisse: starts a pick from an activity or fragment and reads its result.
package com.dp.status.video.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The keys MatisseActivity writes its result under. */
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection", EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    final Activity activity;
    final Fragment fragment;

    private Matisse(Activity activity, Fragment fragment) { this.activity = activity; this.fragment = fragment; }

    public static Matisse from(Activity activity) { return new Matisse(activity, null); }

    /** The result goes to the fragment's onActivityResult. */
    public static Matisse from(Fragment fragment) { return new Matisse(fragment.getActivity(), fragment); }

    public static List<Uri> obtainResult(Intent data) { return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION); }

    public static List<String> obtainPathResult(Intent data) { return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH); }

    /** Starts a fresh selection spec for these media types. */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) { return new SelectionCreator(this, mimeTypes, mediaTypeExclusive); }
}
