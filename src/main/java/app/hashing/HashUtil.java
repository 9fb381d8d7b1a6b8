package app.hashing;

import com.facebook.common.util.SecureHashUtil;

public final class HashUtil {
    /**
     * SHA-1 of the bytes in URL-safe Base64, without padding or line breaks.
     */
    public static String hash(byte[] data) {
        return SecureHashUtil.makeSHA1HashBase64(data);
    }
}
