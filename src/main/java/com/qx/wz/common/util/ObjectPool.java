package com.qx.wz.common.util;

import java.util.ArrayDeque;

/**
 * A pool of reusable objects: get hands out a released one, or a new one made by the class's
 * no-argument constructor when the pool is empty.
 */
public class ObjectPool<T> {

    private final ArrayDeque<T> free = new ArrayDeque<>();

    public synchronized T get(Class<T> cls) {
        T obj = free.poll();
        if (obj != null) {
            return obj;
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    public synchronized void release(T obj) {
        free.push(obj);
    }
}
