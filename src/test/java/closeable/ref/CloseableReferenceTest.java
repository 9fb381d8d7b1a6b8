/*
 * Checks CloseableReference's counting and its factories under Robolectric. Clones share one
 * value, which is closed exactly once, when the last handle closes. Null inputs give null. The
 * static bitmap mode picks which subclass is made for a value that has a bitmap. A handle
 * finalized while still open reports a leak and releases its value. Counted counts its close
 * calls, and Leaks keeps the traces it is given.
 */
package closeable.ref;

import static org.junit.Assert.*;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloseableReferenceTest {
    /**
     * Implements HasBitmap, so the bitmap mode applies to it. The String values used below lack
     * it.
     */
    static class Counted implements Closeable, HasBitmap {
        int closes;

        @Override
        public void close() {
            closes++;
        }
    }

    static class Leaks implements CloseableReference.LeakHandler {
        final boolean tracking;
        final List<Throwable> traces = new ArrayList<>();

        Leaks(boolean tracking) {
            this.tracking = tracking;
        }

        @Override
        public boolean isLeakTrackingEnabled() {
            return tracking;
        }

        @Override
        public void onLeakDetected(SharedReference<Object> sharedReference, Throwable stackTrace) {
            traces.add(stackTrace);
        }
    }

    @After
    public void resetMode() {
        // The bitmap mode is static, so without this reset a test that changes it would leave it
        // changed for the next test.
        CloseableReference.setBitmapMode(0);
    }

    @Test
    public void clonedTwiceReleasesOnceAtLastClose() {
        Counted value = new Counted();
        CloseableReference<Counted> ref = CloseableReference.of(value);
        CloseableReference<Counted> c1 = ref.clone(), c2 = c1.clone();
        // A second close of the same handle does not lower the count again. After ref is closed
        // twice and c1 once, the value is still open through c2.
        ref.close();
        ref.close();
        c1.close();
        assertEquals(0, value.closes);
        assertSame(value, c2.get());
        c2.close();
        assertEquals(1, value.closes);
    }

    @Test
    public void factoriesPickTypeAndTrackLeaks() {
        final List<String> released = new ArrayList<>();
        ResourceReleaser<String> releaser = released::add;
        assertNull(CloseableReference.ofWithReleaser(null, releaser));
        assertNull(CloseableReference.ofWithLeakHandler(null, new Leaks(true)));
        CloseableReference<String> ref = CloseableReference.ofWithReleaserAndLeakHandler("s", releaser, new Leaks(true));
        assertTrue(ref instanceof DefaultCloseableReference);
        assertNotNull(ref.stackTrace);
        ref.close();
        assertEquals(Arrays.asList("s"), released);
        // With tracking off, no stack trace is captured.
        assertNull(CloseableReference.ofWithLeakHandler(new Counted(), new Leaks(false)).stackTrace);

        CloseableReference.setBitmapMode(1);
        assertTrue(CloseableReference.of(new Counted()) instanceof FinalizerCloseableReference);
        CloseableReference.setBitmapMode(2);
        assertTrue(CloseableReference.of(new Counted()) instanceof SharedCloseableReference);
        // Mode 3 gives a handle whose close does nothing and whose clone is the same object.
        CloseableReference.setBitmapMode(3);
        CloseableReference<Counted> noOp = CloseableReference.of(new Counted());
        noOp.close();
        assertTrue(noOp.isOpen());
        assertSame(noOp, noOp.clone());
        // A value without HasBitmap gets the default type even in mode 3.
        assertTrue(CloseableReference.create("not a bitmap", releaser, null, null) instanceof DefaultCloseableReference);
    }

    @Test
    public void closedHandleRefusesGetAndClone() {
        Counted value = new Counted();
        CloseableReference<Counted> ref = CloseableReference.of(value);
        // hashCodeOrZero is the value's identity hash while the handle is open, and 0 once it is
        // closed.
        assertEquals(System.identityHashCode(value), ref.hashCodeOrZero());
        ref.close();
        assertFalse(ref.isOpen());
        assertEquals(0, ref.hashCodeOrZero());
        // cloneIfOpen returns null in the case where clone throws.
        assertNull(ref.cloneIfOpen());
        try {
            ref.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            ref.clone();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void staticHelpersAreNullSafe() {
        Counted a = new Counted(), b = new Counted();
        CloseableReference<Counted> ra = CloseableReference.of(a), rb = CloseableReference.of(b);
        CloseableReference.closeQuietly(null);
        assertFalse(CloseableReference.isValid(null));
        assertNull(CloseableReference.cloneOrNull(null));
        assertNull(CloseableReference.cloneList(null));
        rb.close();
        // cloneList clones each handle and puts null in place of a closed one rather than failing.
        List<CloseableReference<Counted>> clones = CloseableReference.cloneList(Arrays.asList(ra, rb));
        assertTrue(CloseableReference.isValid(clones.get(0)));
        assertNull(clones.get(1));
        // closeAll skips nulls. a's count reaches 1 only because both ra and its clone are closed
        // here.
        CloseableReference.closeAll(Arrays.asList(ra, null, clones.get(0)));
        CloseableReference.closeAll(null);
        assertEquals(1, a.closes);
    }

    @Test
    public void unclosedHandleReportsLeakAndReleasesOnFinalize() throws Throwable {
        Counted value = new Counted();
        Leaks leaks = new Leaks(true);
        DefaultCloseableReference<Counted> ref = (DefaultCloseableReference<Counted>) CloseableReference.ofWithLeakHandler(value, leaks);
        ShadowLog.clear();
        // Finalizing an open default handle releases the value once, passes the handle's creation
        // trace to the leak handler and logs a warning.
        ref.finalize();
        assertEquals(1, value.closes);
        assertSame(ref.stackTrace, leaks.traces.get(0));
        assertTrue(ShadowLog.getLogs().get(0).msg.startsWith("Finalized without closing"));

        // In mode 1, close does not release the value; it is released only when the handle is
        // finalized.
        CloseableReference.setBitmapMode(1);
        Counted kept = new Counted();
        FinalizerCloseableReference<Counted> fin = (FinalizerCloseableReference<Counted>) CloseableReference.of(kept);
        fin.close();
        assertEquals(0, kept.closes);
        fin.finalize();
        assertEquals(1, kept.closes);
    }

    @Test
    public void softHolderKeepsUntilCleared() {
        // The holder is empty until set, and clear drops the value again.
        SoftReferenceHolder<String> holder = new SoftReferenceHolder<>();
        assertNull(holder.get());
        holder.set("v");
        assertEquals("v", holder.get());
        holder.clear();
        assertNull(holder.get());
    }
}
