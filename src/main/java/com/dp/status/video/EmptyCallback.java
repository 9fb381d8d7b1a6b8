package com.dp.status.video;

import c4.a_2;

/**
 * Declares nothing of its own; it only provides the c4.a_2 type.
 */
public final class EmptyCallback implements a_2 {

}
