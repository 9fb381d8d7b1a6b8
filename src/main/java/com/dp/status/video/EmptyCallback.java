package com.dp.status.video;

import com.dp.status.video.gallery.listener.OnCheckedListener;

/**
 * Declares nothing of its own; it only provides the OnCheckedListener type.
 */
public final class EmptyCallback implements OnCheckedListener {

}
