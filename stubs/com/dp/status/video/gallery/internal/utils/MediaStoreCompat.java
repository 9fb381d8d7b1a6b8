// Stands in for the gallery picker's MediaStoreCompat: asks a camera app for a photo for a result.
package com.dp.status.video.gallery.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

public class MediaStoreCompat {
    private final Activity activity;

    public MediaStoreCompat(Activity activity) { this.activity = activity; }

    public void dispatchCaptureIntent(Context context, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) activity.startActivityForResult(intent, requestCode);
    }
}
