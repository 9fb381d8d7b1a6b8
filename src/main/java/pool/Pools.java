package pool;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class with method to handle pooling of objects.
 */
public final class Pools {

  /**
   * Does nothing with the item, so this one instance can stand in for every element type through
   * the cast in defaultResetter.
   */
  private static final Resetter<Object> DEFAULT_RESETTER = new Resetter<Object>() {
    @Override public void reset(Object item) {
    }
  };

  private static <T extends Poolable> Pool<T> wrapWithDefaultResetter(Pool<T> pool,
      Factory<T> factory) {
    return wrapPool(pool, factory, Pools.<T>defaultResetter());
  }

  private static <T> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <T> Resetter<T> defaultResetter() {
    return (Resetter<T>) DEFAULT_RESETTER;
  }

  /**
   * The interface for a poolable object.
   */
  public interface Poolable {

    /**
     * Returns the {@link StateVerifier} associated with this Poolable.
     */
    StateVerifier getStateVerifier();
  }

  /**
   * Creates new instances for a pool.
   *
   * @param <T> The type of object that the factory can create.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Allows classes to reset their subclass data before they are returned to the pool.
   *
   * @param <T> The type of object that is reset.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  /**
   * Obtains a pool that creates instances by using the given factory if there are no available
   * instances in the pool.
   *
   * @param size    Maximum number of instances kept in the pool.
   * @param factory Creates new instances when the pool is empty.
   * @param <T>     The type of object the factory can create.
   */
  public static <T extends Poolable> Pool<T> createPool(int size, Factory<T> factory) {
    // SimplePool rejects a size below 1 with an IllegalArgumentException, so size must be at least
    // 1.
    final Pool<T> pool = new SimplePool<>(size);
    return wrapWithDefaultResetter(pool, factory);
  }

  /**
   * Obtains a pool of up to 20 Lists; lists are cleared when released.
   *
   * @param <T>     The type of the list elements.
   */
  public static <T> Pool<List<T>> createDefaultListPool() {
    return createListPool(20);
  }

  /**
   * Obtains a pool of Lists; lists are cleared when released.
   *
   * @param size    Maximum number of lists kept in the pool.
   * @param <T>     The type of the list elements.
   */
  public static <T> Pool<List<T>> createListPool(int size) {
    final Pool<List<T>> pool = new SimplePool<>(size);

    return wrapPool(pool, new Factory<List<T>>() {
      @Override public List<T> create() {
        return new ArrayList<T>();
      }
    }, new Resetter<List<T>>() {
      @Override public void reset(List<T> object) {
        // Clearing drops the element references so a pooled list holds nothing from its last user;
        // the ArrayList keeps its grown capacity for reuse.
        object.clear();
      }
    });
  }

  /**
   * A {@link Pool} that creates instances with a factory when empty and resets them on release.
   *
   * @param <T> The type of object that the factory can create.
   */
  private static final class FactoryPool<T> implements Pool<T>{
    private final Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    /**
     * The item is marked recycled and reset before it goes back. The return value is the inner
     * pool's, false when the pool is full. SimplePool throws when the same instance is released
     * twice, and by then it has already been reset.
     */
    @Override public boolean release(T object) {
      if (object instanceof Poolable) {
        ((Poolable) object).getStateVerifier().setRecycled(true);
      }
      resetter.reset(object);
      return pool.release(object);
    }

    /**
     * An empty inner pool returns null, so the factory makes a fresh instance. The recycled flag
     * is cleared on both paths.
     */
    @Override public T acquire() {
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          new StringBuilder().append("Created new ").append(result.getClass());
        }
      }
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false);
      }
      return result;
    }
  }
}
