// Stands in for the gallery picker's OnSelectedListener: told the selected uris and paths after each pick.
package c4;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
