/*
 * Counted handles to a value that must be released: each CloseableReference points at a
 * SharedReference holding the value and its ResourceReleaser, and every handle made by the cloning
 * constructor adds a reference to it. Factory methods return null for a null value, capture a
 * Throwable when the leak handler tracks leaks, and funnel into create, which chooses the
 * subclass. close marks a handle closed once and then calls deleteReference, while clone produces
 * another handle on the same value. The static mode set by setBitmapMode decides which subclass
 * create builds for Bitmap or HasBitmap values.
 */
package closeable.ref;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.logging.Logger;
import common.Closeables;
import common.Preconditions;

public abstract class CloseableReference<T> implements Cloneable, Closeable {
    /**
     * Shared by every reference; values 1, 2 and 3 choose the Finalizer, Shared and NoOp
     * subclasses for bitmap values, and any other value gives DefaultCloseableReference.
     */
    private static int mode;
    private static Class<CloseableReference> logClass = CloseableReference.class;
    /**
     * Closes the value through Closeables.close and swallows any IOException from it, so releasing
     * never throws a checked exception.
     */
    private static final ResourceReleaser<Closeable> releaser = new ResourceReleaser<Closeable>() {
        @Override
        public void release(Closeable closeable) {
            try {
                Closeables.close(closeable, true);
            } catch (IOException unused) {
            }
        }
    };
    /**
     * Turns leak tracking off, so the factories capture no stack trace, but a call to
     * onLeakDetected still logs a warning with the value's class name.
     */
    private static final LeakHandler noOpLeakHandler = new LeakHandler() {
        @Override
        public boolean isLeakTrackingEnabled() {
            return false;
        }

        @Override
        public void onLeakDetected(SharedReference<Object> sharedReference, Throwable stackTrace) {
            Object value = sharedReference.get();
            Logger.warn(CloseableReference.logClass, "Finalized without closing: %x %x (type = %s)", System.identityHashCode(this), System.identityHashCode(sharedReference), value != null ? value.getClass().getName() : null);
        }
    };
    protected boolean closed = false;
    protected final SharedReference<T> sharedReference;
    protected final LeakHandler leakHandler;
    protected final Throwable stackTrace;

    public interface LeakHandler {
        boolean isLeakTrackingEnabled();

        void onLeakDetected(SharedReference<Object> sharedReference, Throwable stackTrace);
    }

    /**
     * Used by clones: it joins an existing SharedReference and adds one reference to it, so each
     * clone has to be closed on its own.
     */
    protected CloseableReference(SharedReference<T> sharedReference, LeakHandler leakHandler, Throwable stackTrace) {
        this.sharedReference = Preconditions.checkNotNull(sharedReference);
        sharedReference.addReference();
        this.leakHandler = leakHandler;
        this.stackTrace = stackTrace;
    }

    /**
     * A null collection does nothing, and null elements are skipped by closeQuietly.
     */
    public static void closeAll(Iterable<? extends CloseableReference<?>> closeableReferenceList) {
        if (closeableReferenceList == null) {
            return;
        }
        Iterator<? extends CloseableReference<?>> it = closeableReferenceList.iterator();
        while (it.hasNext()) {
            closeQuietly(it.next());
        }
    }

    public static void closeQuietly(CloseableReference<?> closeableReference) {
        if (closeableReference != null) {
            closeableReference.close();
        }
    }

    public static void setBitmapMode(int bitmapMode) {
        mode = bitmapMode;
    }

    public static boolean isValid(CloseableReference<?> ref) {
        return ref != null && ref.isOpen();
    }

    /**
     * Uses the shared closing releaser together with the no-op leak handler.
     */
    public static <T extends Closeable> CloseableReference<T> of(T t) {
        return ofWithReleaser(t, (ResourceReleaser<T>) releaser);
    }

    public static <T extends Closeable> CloseableReference<T> ofWithLeakHandler(T t, LeakHandler leakHandler) {
        Throwable stackTrace;
        if (t == null) {
            return null;
        }
        if (leakHandler.isLeakTrackingEnabled()) {
            stackTrace = new Throwable();
        } else {
            stackTrace = null;
        }
        return create(t, (ResourceReleaser<T>) releaser, leakHandler, stackTrace);
    }

    public static <T> CloseableReference<T> ofWithReleaser(T t, ResourceReleaser<T> resourceReleaser) {
        return ofWithReleaserAndLeakHandler(t, resourceReleaser, noOpLeakHandler);
    }

    public static <T> CloseableReference<T> ofWithReleaserAndLeakHandler(T t, ResourceReleaser<T> resourceReleaser, LeakHandler leakHandler) {
        Throwable stackTrace;
        if (t == null) {
            return null;
        }
        if (leakHandler.isLeakTrackingEnabled()) {
            stackTrace = new Throwable();
        } else {
            stackTrace = null;
        }
        return create(t, resourceReleaser, leakHandler, stackTrace);
    }

    /**
     * For example, with mode 2 a Bitmap gets a SharedCloseableReference, while a non-bitmap value
     * gets a DefaultCloseableReference whatever the mode.
     */
    public static <T> CloseableReference<T> create(T t, ResourceReleaser<T> resourceReleaser, LeakHandler leakHandler, Throwable stackTrace) {
        if (t == null) {
            return null;
        }
        if (t instanceof Bitmap || (t instanceof HasBitmap)) {
            if (mode == 1) {
                return new FinalizerCloseableReference(t, resourceReleaser, leakHandler, stackTrace);
            }
            if (mode == 2) {
                return new SharedCloseableReference(t, resourceReleaser, leakHandler, stackTrace);
            }
            if (mode == 3) {
                return new NoOpCloseableReference(t, resourceReleaser, leakHandler, stackTrace);
            }
        }
        return new DefaultCloseableReference(t, resourceReleaser, leakHandler, stackTrace);
    }

    /**
     * The result has one entry per input element; closed or null references become null entries,
     * keeping positions aligned.
     */
    public static <T> List<CloseableReference<T>> cloneList(Collection<CloseableReference<T>> collection) {
        if (collection == null) {
            return null;
        }
        ArrayList clones = new ArrayList(collection.size());
        Iterator<CloseableReference<T>> it = collection.iterator();
        while (it.hasNext()) {
            clones.add(cloneOrNull(it.next()));
        }
        return clones;
    }

    public static <T> CloseableReference<T> cloneOrNull(CloseableReference<T> closeableReference) {
        if (closeableReference != null) {
            return closeableReference.cloneIfOpen();
        }
        return null;
    }

    /**
     * Fails through Preconditions when this handle is closed or the shared value is null.
     */
    public synchronized T get() {
        Preconditions.checkState(!this.closed);
        return Preconditions.checkNotNull(this.sharedReference.get());
    }

    /**
     * Gives 0 for a closed handle, else the identity hash of the shared value, so handles on the
     * same value hash alike.
     */
    public int hashCodeOrZero() {
        if (isOpen()) {
            return System.identityHashCode(this.sharedReference.get());
        }
        return 0;
    }

    public synchronized boolean isOpen() {
        return !this.closed;
    }

    /**
     * The flag is flipped under the lock but deleteReference runs outside it, and a second close
     * returns early, so each handle drops its reference at most once.
     */
    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        this.sharedReference.deleteReference();
    }

    @Override
    public abstract CloseableReference<T> clone();

    /**
     * Synchronized so that the open check and the clone happen under the same lock as close.
     */
    public synchronized CloseableReference<T> cloneIfOpen() {
        return isOpen() ? clone() : null;
    }

    /**
     * Creates a new SharedReference for the value, passing keepAlive from the subclass, instead of
     * joining an existing one.
     */
    protected CloseableReference(T instance, ResourceReleaser<T> resourceReleaser, LeakHandler leakHandler, Throwable stackTrace, boolean keepAlive) {
        this.sharedReference = new SharedReference<>(instance, resourceReleaser, keepAlive);
        this.leakHandler = leakHandler;
        this.stackTrace = stackTrace;
    }

}
