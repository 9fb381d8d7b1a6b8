// Stand-in for Google Mobile Ads' MediaContent (a native ad's main media).
package com.google.android.gms.ads;

public class MediaContent {
}
