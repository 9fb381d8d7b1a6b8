package closeable.ref;

/**
 * Marks a value that holds a bitmap, so create picks the bitmap handle type for it.
 */
public interface HasBitmap {
}
