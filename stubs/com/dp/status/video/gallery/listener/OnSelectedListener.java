// Stands in for the gallery picker's OnSelectedListener: told the selected uris and paths after each pick.
package com.dp.status.video.gallery.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
