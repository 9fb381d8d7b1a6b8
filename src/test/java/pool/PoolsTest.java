/*
 * Tests a pool of capacity one built from a factory: acquire creates an item only when the pool is
 * empty, and release keeps the item and marks it recycled until it is acquired again. The second
 * test checks that the default list pool hands back the same list with its contents cleared.
 */
package pool;

import static org.junit.Assert.*;

import androidx.core.util.Pools.Pool;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {
    static class Item implements Pools.Poolable {
        final StateVerifier verifier = new StateVerifier();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void poolCreatesWhenEmptyAndMarksReleasedItems() {
        // A one-element array, so that the factory lambda can count its calls.
        final int[] created = {0};
        Pool<Item> pool = Pools.createPool(1, () -> {
            created[0]++;
            return new Item();
        });
        Item item = pool.acquire();
        assertEquals(1, created[0]);
        assertTrue(pool.release(item));
        try {
            item.getStateVerifier().throwIfRecycled();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The single slot already holds item, so releasing a second object is refused.
        assertFalse(pool.release(new Item()));
        assertSame(item, pool.acquire());
        item.getStateVerifier().throwIfRecycled();
        // The pool is empty again, so the factory runs a second time.
        assertNotSame(item, pool.acquire());
        assertEquals(2, created[0]);
    }

    @Test
    public void listPoolClearsListsOnRelease() {
        Pool<List<String>> pool = Pools.createDefaultListPool();
        List<String> list = pool.acquire();
        list.add("x");
        pool.release(list);
        assertSame(list, pool.acquire());
        assertTrue(list.isEmpty());
    }
}
