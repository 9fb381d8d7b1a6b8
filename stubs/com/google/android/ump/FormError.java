// Stand-in for UMP's FormError (the plain consent flow never fails).
package com.google.android.ump;

public class FormError {
}
