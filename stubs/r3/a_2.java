// Stands in for the gallery picker's entry point Matisse (scrambled name): starts a pick from an activity or fragment and reads its result.
package r3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Set;

public final class a_2 {
    /** The keys MatisseActivity writes its result under. */
    static final String EXTRA_RESULT_SELECTION = "extra_result_selection", EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    final Activity activity;
    final Fragment fragment;

    private a_2(Activity activity, Fragment fragment) { this.activity = activity; this.fragment = fragment; }

    /** from(Activity) */
    public static a_2 b(Activity activity) { return new a_2(activity, null); }

    /** from(Fragment): the result goes to the fragment's onActivityResult. */
    public static a_2 c(Fragment fragment) { return new a_2(fragment.getActivity(), fragment); }

    /** obtainResult */
    public static List<Uri> g(Intent data) { return data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION); }

    /** obtainPathResult */
    public static List<String> f(Intent data) { return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH); }

    /** choose: starts a fresh selection spec for these media types. */
    public c_2 a(Set<b_2> mimeTypes, boolean mediaTypeExclusive) { return new c_2(this, mimeTypes, mediaTypeExclusive); }
}
