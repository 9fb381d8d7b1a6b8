// Stands in for the gallery picker's OnCheckedListener: the "original image" toggle callback; nothing here toggles it, so it declares no method.
package com.dp.status.video.gallery.listener;

public interface OnCheckedListener {
}
