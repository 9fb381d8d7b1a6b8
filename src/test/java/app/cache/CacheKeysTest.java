/*
 * Tests for the cache key types. CacheKeyHashes turns a key into URL-safe, unpadded Base64 SHA-1
 * strings, and each result is compared against a reference digest built locally. The test also
 * checks the equality, hash and string forms of SimpleCacheKey and MultiCacheKey, the shared no-op
 * listener and logger, and the empty header provider.
 */
package app.cache;

import static org.junit.Assert.*;

import app.headers.EmptyHeaderProvider;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

public class CacheKeysTest {
    /**
     * Reference digest built from the UTF-8 bytes, so a non-ASCII character such as "é" is hashed
     * as two bytes. A 20-byte digest encodes to 27 characters once the padding is dropped.
     */
    private static String sha1(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
    }

    @Test
    public void hashedKeyIsUrlSafeSha1OfFirstKey() throws Exception {
        // Only the multi key's first child is hashed, so the second key "b" has no effect on the
        // result.
        CacheKey multi = new MultiCacheKey(Arrays.<CacheKey>asList(new SimpleCacheKey("http://a/é"), new SimpleCacheKey("b")));
        assertEquals(sha1("http://a/é"), CacheKeyHashes.getHashedKey(multi));
        assertEquals(sha1("b"), CacheKeyHashes.getHashedKey(new SimpleCacheKey("b")));
        // An empty multi key has no first child, so hashing it must throw
        // IndexOutOfBoundsException rather than return a value.
        try {
            CacheKeyHashes.getHashedKey(new MultiCacheKey(Collections.<CacheKey>emptyList()));
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void hashedKeysKeepRawResourceIdOnlyForLoneKey() throws Exception {
        // A lone key flagged as a resource identifier comes back raw. Inside a multi key the flag
        // is ignored, and every child is hashed in list order.
        assertEquals(Arrays.asList("res:1"), CacheKeyHashes.getHashedKeys(new SimpleCacheKey("res:1", true)));
        assertEquals(Arrays.asList(sha1("u")), CacheKeyHashes.getHashedKeys(new SimpleCacheKey("u")));
        CacheKey multi = new MultiCacheKey(Arrays.<CacheKey>asList(new SimpleCacheKey("res:1", true), new SimpleCacheKey("u")));
        assertEquals(Arrays.asList(sha1("res:1"), sha1("u")), CacheKeyHashes.getHashedKeys(multi));
    }

    @Test
    public void simpleKeyEqualityIgnoresResourceFlag() {
        // The second argument is the resource flag. Equality, hashCode and toString depend on the
        // string alone, so the flagged key equals an unflagged "k" and hashes like "k" itself.
        SimpleCacheKey key = new SimpleCacheKey("k", true);
        assertEquals(new SimpleCacheKey("k"), key);
        assertEquals("k".hashCode(), key.hashCode());
        assertEquals("k", key.toString());
        assertNotEquals(new SimpleCacheKey("j"), key);
        // A null string is refused at construction with NullPointerException, so no key ever holds
        // null.
        try {
            new SimpleCacheKey(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void multiKeyDelegatesToFirstKey() {
        MultiCacheKey multi = new MultiCacheKey(Arrays.<CacheKey>asList(new SimpleCacheKey("a"), new SimpleCacheKey("b")));
        assertEquals("a", multi.getUriString());
        assertFalse(multi.isResourceIdentifier());
        assertEquals(new MultiCacheKey(Arrays.<CacheKey>asList(new SimpleCacheKey("a"), new SimpleCacheKey("b"))), multi);
        // Equality follows child order, so the same children in reverse order make a different
        // key.
        assertNotEquals(new MultiCacheKey(Arrays.<CacheKey>asList(new SimpleCacheKey("b"), new SimpleCacheKey("a"))), multi);
        assertEquals("MultiCacheKey:[a, b]", multi.toString());
    }

    @Test
    public void noOpListenerAndLoggerIgnoreEvents() {
        NoOpCacheListener listener = NoOpCacheListener.getInstance();
        assertSame(listener, NoOpCacheListener.getInstance());
        listener.onCacheHit(null);
        listener.onEviction(null);
        assertSame(NoOpLogger.getInstance(), NoOpLogger.getInstance());
        // Null events and a real exception must pass through both no-op objects without throwing.
        NoOpLogger.getInstance().logError(CacheErrorLogger.ErrorCategory.GENERIC_IO, getClass(), "m", new Exception());
    }

    @Test
    public void emptyHeaderProviderGivesFreshMutableMap() {
        EmptyHeaderProvider provider = new EmptyHeaderProvider();
        Map<String, String> headers = provider.getHeaders("http://x");
        // Changing the returned map must not show up in a later call, so each call has to hand
        // back a fresh empty map.
        headers.put("A", "b");
        assertTrue(provider.getHeaders("http://x").isEmpty());
    }
}
