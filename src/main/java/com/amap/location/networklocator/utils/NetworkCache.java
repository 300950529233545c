/*
 * Holds per-instance network-location state: a last timestamp starting at -1, a pending flag, a
 * set of seen keys and a bounded map of recent results.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkCache {

    private long lastTimestamp = -1;
    private boolean hasPending = false;
    private HashSet seenKeys = new HashSet();
    // Keeps only the 10 most recent entries
    private LinkedHashMap recentNetworks = new LinkedHashMap<Long, AmapLocationNetwork>(10) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Checked after each put, so inserting an eleventh entry evicts the earliest-inserted
            // one; re-putting an existing key keeps its position.
            return size() > 10;
        }
    };
}
