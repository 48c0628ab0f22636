/*
 * Wraps androidx pools so that an empty pool builds a new object from a factory instead of
 * returning null, and each released object is reset before it goes back. The public builders pick
 * a plain SimplePool or a SynchronizedPool, then pass it to one private builder that makes a
 * FactoryPool. Poolable objects are marked not recycled on acquire and recycled on release. List
 * pools clear the list on release; other pools share a resetter that does nothing.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools
{
    private static final ResetCallback<Object> noopResetter = new ResetCallback<Object>()
    {
        @Override
        public void reset(Object param)
        {
        }
    };

    /**
     * Each list is cleared on release, so an acquired list always starts empty; up to size idle
     * lists are kept behind a synchronized pool.
     */
    public static <T> Pool<List<T>> createListPool(int size)
    {
        return createPool(new SynchronizedPool(size), new Factory<List<T>>()
        {
            @Override
            public List<T> create()
            {
                return new ArrayList<>();
            }
        }, new ResetCallback<List<T>>()
        {
            @Override
            public void reset(List<T> value)
            {
                value.clear();
            }
        });
    }

    /**
     * The backing SimplePool has no locking, unlike the one built by createThreadSafePool.
     */
    public static <T extends Poolable> Pool<T> createPool(int size, final Factory<T> factory)
    {
        final Pool pool = new SimplePool(size);
        return createPool(pool, factory);
    }

    private static <T extends Poolable> Pool<T> createPool(Pool<T> pool, final Factory<T> factory)
    {
        return createPool(pool, factory, noopResetter());
    }

    private static <T> Pool<T> createPool(Pool<T> pool, final Factory<T> factory, ResetCallback<T> resetter)
    {
        return new FactoryPool(pool, factory, resetter);
    }

    // The shared resetter does nothing, so it is safe for any element type.
    @SuppressWarnings("unchecked")
    private static <T> ResetCallback<T> noopResetter()
    {
        return (ResetCallback<T>) noopResetter;
    }

    public static <T> Pool<List<T>> createDefaultListPool()
    {
        // Keeps at most 20 idle lists; once it is full, release returns false and the list is not
        // kept.
        return createListPool(20);
    }

    public static <T extends Poolable> Pool<T> createThreadSafePool(int size, Factory<T> factory)
    {
        return createPool(new SynchronizedPool(size), factory);
    }

    private static final class FactoryPool<T> implements Pool<T>
    {
        private final Factory<T> factory;
        private final ResetCallback<T> resetter;
        private final Pool<T> pool;

        FactoryPool(Pool<T> pool, Factory<T> factory, ResetCallback<T> resetter)
        {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire()
        {
            // A null here means no idle instance, so the factory builds one; the verbose log runs
            // only when that tag is loggable.
            T result = pool.acquire();
            if (result == null)
            {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE))
                {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The flag is cleared for pooled and newly built instances alike.
            if (result instanceof Poolable)
            {
                ((Poolable) result).getPoolState().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance)
        {
            // The flag is set before the reset; the result is the backing pool's answer, false
            // when it has no room.
            if (instance instanceof Poolable)
            {
                ((Poolable) instance).getPoolState().setRecycled(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    public interface Poolable
    {
        StateVerifier getPoolState();
    }

    public interface ResetCallback<T>
    {
        void reset(T object);
    }

    public interface Factory<T>
    {
        T create();
    }
}
