/*
 * Derives string cache keys by UTF-8 encoding a key's URI string and hashing the bytes with
 * HashUtil.hash. getHashedKey returns one hash, taking only the first sub-key of a MultiCacheKey.
 * getHashedKeys returns one hash per sub-key, or for a single key its raw URI when that key is a
 * resource identifier, whereas getHashedKey hashes even those.
 */
package app.cache;

import app.hashing.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class CacheKeyHashes {
    public static String getHashedKey(CacheKey key) {
        try {
            if (key instanceof MultiCacheKey) {
                return hashSingleKey(((MultiCacheKey) key).getKeys().get(0));
            }

            return hashSingleKey(key);
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this path is not expected and is rethrown
            // unchecked instead of being declared.
            throw new RuntimeException(e);
        }
    }

    public static List<String> getHashedKeys(CacheKey key) {
        try {
            List<String> hashedKeys;

            if (key instanceof MultiCacheKey) {
                List<CacheKey> keyList = ((MultiCacheKey) key).getKeys();
                hashedKeys = new ArrayList<>(keyList.size());
                for (int i = 0; i < keyList.size(); i++) {
                    hashedKeys.add(hashSingleKey(keyList.get(i)));
                }
            } else {
                hashedKeys = new ArrayList<>(1);
                hashedKeys.add(key.isResourceIdentifier() ? key.getUriString() : hashSingleKey(key));
            }

            return hashedKeys;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String hashSingleKey(CacheKey key) throws UnsupportedEncodingException {
        return HashUtil.hash(key.getUriString().getBytes("UTF-8"));
    }
}
