package com.qx.wz.cache;

/**
 * Receives the cache's traffic: bytes moved (with the time taken, where measured) and hits or
 * misses.
 */
public interface Statistics {

    void add(long byteSize);

    void add(long byteSize, long time);

    void record(boolean hit);
}
