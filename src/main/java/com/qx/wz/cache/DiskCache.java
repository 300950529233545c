package com.qx.wz.cache;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * One tier of the disk cache: a directory holding one file per (name, idx) entry, written as
 * read count, head length, head and data. When the files pass the capacity, the least recently
 * used ones are deleted.
 */
public class DiskCache {

    /** One cached entry and how often it has been read, this read included. */
    public static class CacheEntry {
        public byte[] data;
        public byte[] head;
        public int count;
    }

    private final File dir;
    private final long capacity;
    private long size;
    /** name -> idxs, kept only when indexed. */
    private Map<String, TreeSet<Integer>> index;
    private Statistics statistics;

    private DiskCache(File dir, long capacity) {
        this.dir = dir;
        this.capacity = capacity;
        for (File f : files()) {
            size += f.length();
        }
    }

    /**
     * Opens the cache kept at path (a directory, made if missing); null if it cannot be made.
     */
    public static DiskCache create(String path, int capacity) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new DiskCache(dir, capacity);
    }

    /**
     * An indexed cache keeps the names and idxs of its entries in memory, so getCategories needs
     * no directory listing.
     */
    public synchronized void setIndexed(boolean indexed) {
        if (!indexed) {
            index = null;
            return;
        }
        index = new HashMap<>();
        for (File f : files()) {
            String n = f.getName();
            int cut = n.lastIndexOf('_');
            index.computeIfAbsent(n.substring(0, cut), k -> new TreeSet<>()).add(Integer.parseInt(n.substring(cut + 1)));
        }
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public synchronized boolean write(String name, int idx, byte[] data, byte[] head) {
        long start = System.currentTimeMillis();
        File f = file(name, idx);
        long old = f.length();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
            out.writeInt(0);
            out.writeInt(head == null ? -1 : head.length);
            if (head != null) {
                out.write(head);
            }
            out.write(data);
        } catch (IOException e) {
            f.delete();
            size -= old;
            return false;
        }
        size += f.length() - old;
        if (index != null) {
            index.computeIfAbsent(key(name), k -> new TreeSet<>()).add(idx);
        }
        if (statistics != null) {
            statistics.add(f.length(), System.currentTimeMillis() - start);
        }
        trim(f);
        return true;
    }

    public synchronized boolean contains(String name, int idx) {
        return file(name, idx).exists();
    }

    /**
     * Null when the entry is not cached. Each read counts and marks the entry as recently used.
     */
    public synchronized CacheEntry read(String name, int idx) {
        File f = file(name, idx);
        if (!f.exists()) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        try (RandomAccessFile in = new RandomAccessFile(f, "rw")) {
            entry.count = in.readInt() + 1;
            int headLen = in.readInt();
            if (headLen >= 0) {
                entry.head = new byte[headLen];
                in.readFully(entry.head);
            }
            entry.data = new byte[(int) (in.length() - in.getFilePointer())];
            in.readFully(entry.data);
            in.seek(0);
            in.writeInt(entry.count);
        } catch (IOException e) {
            return null;
        }
        f.setLastModified(System.currentTimeMillis());
        if (statistics != null) {
            statistics.add(f.length());
        }
        return entry;
    }

    public synchronized boolean remove(String name, int idx) {
        File f = file(name, idx);
        long len = f.length();
        if (!f.delete()) {
            return false;
        }
        size -= len;
        if (index != null && index.containsKey(key(name))) {
            index.get(key(name)).remove(idx);
        }
        return true;
    }

    /**
     * The idxs cached under name, or null if none.
     */
    public synchronized int[] getCategories(String name) {
        String key = key(name);
        List<Integer> idxs = new ArrayList<>();
        if (index != null) {
            if (index.containsKey(key)) {
                idxs.addAll(index.get(key));
            }
        } else {
            for (File f : files()) {
                String n = f.getName();
                if (n.startsWith(key + "_")) {
                    idxs.add(Integer.parseInt(n.substring(key.length() + 1)));
                }
            }
        }
        if (idxs.isEmpty()) {
            return null;
        }
        int[] result = new int[idxs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = idxs.get(i);
        }
        return result;
    }

    public synchronized boolean clear() {
        boolean ok = true;
        for (File f : files()) {
            ok &= f.delete();
        }
        size = 0;
        for (File f : files()) {
            size += f.length();
        }
        if (index != null) {
            index.clear();
        }
        return ok;
    }

    /** Bytes the entries take on disk. */
    public synchronized long size() {
        return size;
    }

    /**
     * Drops the in-memory index; the entries stay on disk for the next create.
     */
    public synchronized void close() {
        index = null;
    }

    /** Deletes least recently used entries, never keep, until the cache fits its capacity. */
    private void trim(File keep) {
        if (size <= capacity) {
            return;
        }
        File[] all = files();
        Arrays.sort(all, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : all) {
            if (size <= capacity) {
                break;
            }
            if (f.equals(keep)) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                size -= len;
                String n = f.getName();
                int cut = n.lastIndexOf('_');
                if (index != null && index.containsKey(n.substring(0, cut))) {
                    index.get(n.substring(0, cut)).remove(Integer.parseInt(n.substring(cut + 1)));
                }
            }
        }
    }

    private File[] files() {
        File[] all = dir.listFiles(File::isFile);
        return all == null ? new File[0] : all;
    }

    private File file(String name, int idx) {
        return new File(dir, key(name) + "_" + idx);
    }

    /** The name in hex, so any name makes a valid file name. */
    private static String key(String name) {
        StringBuilder sb = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
