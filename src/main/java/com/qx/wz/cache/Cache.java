/*
 * Routes byte-array cache writes, reads and removals across three disk tiers held in static
 * fields, each a DiskCache file under one directory. Every public operation first calls init,
 * which lazily chooses external storage or the app cache directory, sizes the tiers from that
 * partition and opens them; if init fails, the operation returns false, null or 0. Reads search
 * the storehouse, then the inhabitant tier, then the traveler tier, and copy an inhabitant entry
 * into the storehouse once its count reaches the upgrade threshold. The setters only matter before
 * the first successful init or after close, and all tier access runs under the class lock.
 */
package com.qx.wz.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qx.wz.common.util.Ulog;

import java.io.File;

/**
 * Application static caches.
 * <p>
 * 包含三级磁盘缓存： <br>
 * 1. 旅行者缓存。 <br>
 * 2. 吃货缓存，读取次数达到门柃后升级到仓库。 <br>
 * 3. 仓库（持久）缓存。 <br>
 * <p>
 * 初始化时先尝试sd卡是否存在： <br>
 * 1. 如果sd卡存在，使用sd卡总空间 * sd卡缓存系数 / 204 作为缓存空间，
 * 如果不足20M，则以20M作为默认缓存空间。 <br>
 * 2. 如果sd卡不存在，则使用系统分配应用的缓存目录context.getCacheDir()
 * 作为存放路径，缓存空间为所在分区总空间 * 应用缓存系数 / 512，
 * 如果算出实际的缓存空间小于5M时，以5M作为默认缓存空间。 <br>
 * <p>
 * 如果同一个包需要多进程使用Cache，在使用之前，请通过调用
 * {@link Cache#supportMultiProcess(Context)}方法使Cache支持
 * 多进程。 <br>
 *
 */
@SuppressWarnings("javadoc")
public class Cache {
    /** 旅行者 */
    public static final int TRAVELERS_CACHE = 1;
    /** 吃货 */
    public static final int INHABITANTS_CACHE = 2;

    private static final String TAG = "Cache";

    /** 缓存大小不够，最小20M */
    private static final int MIN_SDCARD_CAPACITY = 20 * 1024 * 1024;
    /** 204分之一的sd卡空间 */
    private static final int SDCARD_PROPORTION = 204;

    /** 缓存大小不够，最小5M */
    private static final int MIN_APPCACHE_CAPACITY = 5 * 1024 * 1024;
    /** 512分之一的应用分配空间 */
    private static final int APPCACHE_PROPORTION = 512;

    /**
     * Fractions of the computed total: the inhabitant tier gets 0.6 and the traveler tier 0.2, and
     * init opens the storehouse with the traveler's capacity.
     */
    private static final float INHABITANT_PROPORTION = 0.6f;
    private static final float TRAVELER_PROPORTION = 0.2f;
    private static final float PERMANENT_PROPORTION = 0.2f;
    /**
     * File names of the three tiers inside the cache directory; changing them makes init open
     * different files, so existing cached data is no longer found.
     */
    private static final String INHABITANT_FILE = "chocolate4inhabitan.cache";
    private static final String TRAVELER_FILE = "chocolate4traveler.cache";
    private static final String PERMANENT_FILE = "chocolate4permanent.cache";

    /** 吃货升级门柃 */
    private static final int UPGRADE_THRESHOLD = 20;

    /**
     * Relative directory used when setCacheDir was not called; init resolves it under external
     * storage or the app cache directory.
     */
    private static final String DEFAULT_DIR = "chocolate";

    /**
     * Set only by supportMultiProcess; it enables the app-cache branch of init and the per-process
     * subdirectory.
     */
    private static Context sContext;
    /**
     * One forwarder, created by init and handed to every tier, so tiers report to whatever
     * sStatistics holds at the time of each call.
     */
    private static StatisticsForwarder sChocolateStatistics;

    /**
     * Opened by init; traveler and inhabitant are non-null whenever sInited is true, while the
     * storehouse may be null, so every use checks it.
     */
    private static DiskCache sInhabitantCache;
    private static DiskCache sTravelerCache;
    private static DiskCache sStorehouse;
    /**
     * Guarded by the class lock; true only after init opened the traveler and inhabitant tiers,
     * and reset by close.
     */
    private static boolean sInited = false;
    private static Statistics sStatistics;

    /**
     * Read only by init; a value of 0 disables the matching storage branch.
     */
    private static float sAppCacheFactor = 1;
    private static float sSdcardFactor = 1;
    private static String sCacheDir;

    /**
     * Passes byte counts from every tier to sStatistics, checking for null on each call, but drops
     * tier hit reports so hits and misses are recorded only by Cache.read.
     */
    static class StatisticsForwarder implements Statistics {
        @Override
        public void add(long byteSize) {
            if (sStatistics != null) {
                sStatistics.add(byteSize);
            }
        }

        @Override
        public void add(long byteSize, long time) {
            if (sStatistics != null) {
                sStatistics.add(byteSize, time);
            }
        }

        @Override
        public void record(boolean hit) {
            // do nothing
        }
    }

    /**
     * Finds this process's name by matching its pid in the running app process list; returns null
     * if nothing matches, and init then uses the directory without a process subfolder.
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * 设置应用缓存大小，在调用write()方法之前调用，并且只有系统不支持sd卡时该方法才有效。
     * <p>
     * 应用缓存目录所在分区总空间 * appCacheFactor(缓存系数) /512，得到实际可用的缓存空间
     *
     * @param appCacheFactor
     *            缓存系数
     */
    public static void setAppCacheFactor(float appCacheFactor) {
        // Read only inside init, so a change after a successful init takes effect only after
        // close.
        sAppCacheFactor = appCacheFactor;
    }

    /**
     * 设置SD卡缓存大小，在调用write()方法之前调用，并且只有系统支持sd卡时该方法才有效。
     * <p>
     * sd卡总空间 * sdcardFactor(缓存系数) /204，得到实际可用的缓存空间
     *
     * @param sdcardFactor
     *            缓存系数
     */
    public static void setSdcardFactor(float sdcardFactor) {
        sSdcardFactor = sdcardFactor;
    }

    /**
     * 设置缓存目录，不覆盖的话使用默认目录
     *
     * @param cacheDir
     *            缓存目录
     */
    public static void setCacheDir(String cacheDir) {
        // Null keeps DEFAULT_DIR; the value is read only when init runs.
        sCacheDir = cacheDir;
    }

    /**
     * 设置缓存统计，需在 {@link Cache#write(String, int, byte[], byte[], int)} 之前设置，才能正常进行统计
     *
     * @param statistics
     *            统计类
     */
    public static synchronized void setStatistics(Statistics statistics) {
        // Ignored once init has succeeded; after close it can be replaced again.
        if (!sInited) {
            sStatistics = statistics;
        }
    }

    /**
     * 使用Cache多进程支持，在调用 {@link Cache#write(String, int, byte[], byte[], int)}
     * 方法之前调用才有效，注意： 使用多进程支持之后，会在 指定缓存目录下，创建一个对应的进程名称的目录，作为缓存目录
     *
     * @param context
     *            Context对象
     */
    public static void supportMultiProcess(Context context) {
        // Keeps the application context in the static field; without it init has no fallback when
        // external storage is unavailable.
        sContext = context.getApplicationContext();
    }

    /**
     * 写缓存。
     *
     * @param name
     *            缓存文件名。
     * @param idx
     *            包含多个资源的文件指定资源id。
     * @param data
     *            缓存数据。
     * @param head
     *            头部数据，如果不需要，设置为null。
     * @param level
     *            缓存等级
     *
     * @return true指写入成功，false指写入失败。
     */
    public static synchronized boolean write(String name, int idx, byte[] data, byte[] head, int level) {
        // A failed init, because no storage is usable or a required tier failed to open, makes the
        // write fail without touching any tier.
        if (!init()) {
            return false;
        }
        // Only level 1 goes to the traveler tier; any other value, not just INHABITANTS_CACHE,
        // takes the inhabitant path below.
        if (level == TRAVELERS_CACHE) {
            return sTravelerCache.write(name, idx, data, head);
        }
        // An entry already promoted to the storehouse is updated there, because read checks the
        // storehouse first and would otherwise keep returning the older copy.
        if (sStorehouse != null && sStorehouse.contains(name, idx)) {
            return sStorehouse.write(name, idx, data, head);
        }
        return sInhabitantCache.write(name, idx, data, head);
    }

    /**
     * 写缓存。
     *
     * @param name
     *            缓存文件名。
     * @param data
     *            缓存数据。
     * @param head
     *            头部数据，如果不需要，设置为null。
     * @param level
     *            缓存等级
     *
     * @return true指写入成功，false指写入失败。
     */
    public static boolean write(String name, byte[] data, byte[] head, int level) {
        // The overloads without idx use 0, the same idx as read(name) and remove(name, level), so
        // they address the same entry.
        return write(name, 0, data, head, level);
    }

    public static boolean write(String name, byte[] data, int level) {
        return write(name, 0, data, null, level);
    }

    /**
     * 读取缓存。
     *
     * @param name 缓存文件名。
     *
     * @return 返回CacheEntry对象，里面包含缓存数据。
     */
    public static DiskCache.CacheEntry read(String name) {
        return read(name, 0);
    }

    /**
     * 读取缓存。
     *
     * @param name
     *            缓存文件名。
     * @param idx
     *            包含多个资源的文件指定资源id。
     *
     * @return 返回CacheEntry对象，里面包含缓存数据。
     */
    public static synchronized DiskCache.CacheEntry read(String name, int idx) {
        // These early returns happen before the try, so a failed init or a null or empty name
        // records neither hit nor miss.
        if (!init()) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        DiskCache.CacheEntry entry = null;
        // The finally block records a hit or miss for every return inside the try, based on the
        // entry held at that point.
        try {
            // 首先查找仓库
            if (sStorehouse != null) {
                entry = sStorehouse.read(name, idx);
            }
            if (entry != null) {
                return entry;
            }

            // 然后查找吃货
            entry = sInhabitantCache.read(name, idx);
            if (entry != null) {
                // Example: an inhabitant entry whose count is 20 or more is copied into the
                // storehouse and still returned; the inhabitant copy stays, and later reads find
                // the storehouse copy first. Without a storehouse, the entry keeps being served
                // from the inhabitant tier.
                if (entry.count >= UPGRADE_THRESHOLD) {
                    // 达到升级门柃，写入仓库
                    if (sStorehouse != null) {
                        sStorehouse.write(name, idx, entry.data, entry.head);
                    }
                }
                return entry;
            }

            // 最后查找旅行者
            entry = sTravelerCache.read(name, idx);
            // The traveler tier is searched last; a null here is recorded as a miss.
            return entry;
        } finally {
            if (sStatistics != null) {
                if (entry != null) {
                    sStatistics.record(true /* hit */);
                } else {
                    sStatistics.record(false /* hit */);
                }
            }
        }
    }

    /**
     * 删除缓存数据。
     *
     * @param name 缓存文件名。
     * @param level 缓存等级
     *
     * @return true指删除成功，false指删除失败。
     */
    public static boolean remove(String name, int level) {
        return remove(name, 0, level);
    }

    /**
     * 删除缓存数据。
     *
     * @param name 缓存文件名。
     * @param idx  包含多个资源的文件指定资源id。
     * @param level 缓存等级
     */
    public static synchronized boolean remove(String name, int idx, int level) {
        if (!init()) {
            return false;
        }
        // Level 1 removes only from the traveler tier; any other level removes from both the
        // storehouse and the inhabitant tier, since a promoted entry exists in both.
        if (level == TRAVELERS_CACHE) {
            return sTravelerCache.remove(name, idx);
        } else {
            boolean result = false;
            // 首先从仓库里面删除
            if (sStorehouse != null) {
                result = sStorehouse.remove(name, idx);
            }
            // The inhabitant remove is evaluated first, so the || cannot skip it; the result is
            // true if either tier removed the entry.
            result = sInhabitantCache.remove(name, idx) || result;

            return result;
        }
    }

    /**
     * 检查现有缓存中指定名称包含哪些资源。
     *
     * @param name
     *            缓存文件名。
     *
     * @return 返回null代表不存在， 否则返回存在缓存数据的idx列表。
     */
    public static synchronized int[] hasCategorys(String name) {
        if (!init()) {
            return null;
        }
        // Lists are concatenated in traveler, inhabitant, storehouse order without deduplication,
        // so an idx present in two tiers appears twice; a null list counts as empty.
        int[] idxs1 = sTravelerCache.getCategories(name);
        int[] idxs2 = sInhabitantCache.getCategories(name);
        int[] idxs3 = null;
        if (sStorehouse != null) {
            idxs3 = sStorehouse.getCategories(name);
        }
        int length = 0;
        if (idxs1 != null) {
            length += idxs1.length;
        }
        if (idxs2 != null) {
            length += idxs2.length;
        }
        if (idxs3 != null) {
            length += idxs3.length;
        }

        // When no tier holds any idx, the result is null rather than an empty array.
        if (length == 0) {
            return null;
        }

        int[] idxs = new int[length];
        int pos = 0;
        if (idxs1 != null) {
            System.arraycopy(idxs1, 0, idxs, pos, idxs1.length);
            pos += idxs1.length;
        }
        if (idxs2 != null) {
            System.arraycopy(idxs2, 0, idxs, pos, idxs2.length);
            pos += idxs2.length;
        }
        if (idxs3 != null) {
            System.arraycopy(idxs3, 0, idxs, pos, idxs3.length);
        }

        return idxs;
    }

    /**
     * 关闭Cache，可回调此方法，以确保cache已安全关闭
     */
    public static synchronized void close() {
        // Clearing the flag first makes the next operation reopen the tiers through init.
        sInited = false;
        closeTiers();
    }

    /**
     * Closes and nulls each opened tier; init calls this before reopening so tiers from an earlier
     * partial attempt are not left open.
     */
    private static void closeTiers() {
        if (sStorehouse != null) {
            sStorehouse.close();
            sStorehouse = null;
        }
        if (sTravelerCache != null) {
            sTravelerCache.close();
            sTravelerCache = null;
        }
        if (sInhabitantCache != null) {
            sInhabitantCache.close();
            sInhabitantCache = null;
        }
    }

    private static synchronized boolean init() {
        // After a success init does nothing; a failed attempt is retried by every later call.
        if (sInited) {
            return true;
        }
        // default cache dir
        String cacheDir = sCacheDir;
        if (cacheDir == null) {
            cacheDir = DEFAULT_DIR;
        }
        // Created once and kept across close, so reopened tiers share the same forwarder.
        if (sChocolateStatistics == null) {
            sChocolateStatistics = new StatisticsForwarder();
        }
        String state = Environment.getExternalStorageState();
        // External storage is used when it is mounted and sSdcardFactor is nonzero; otherwise the
        // app cache directory, which needs sContext from supportMultiProcess. With neither, init
        // returns false.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED) && sSdcardFactor != 0) {
            File dir = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(dir.getAbsolutePath());
            // Example: a 16 GiB card with factor 1 gives about 84.2 million bytes, above the 20
            // MiB floor; the traveler tier then gets about 16.8 million and the inhabitant tier
            // about 50.5 million. The block product is taken in long before the float multiply.
            long total = (long) ((long) fs.getBlockSize() * fs.getBlockCount() * sSdcardFactor
                    / SDCARD_PROPORTION);
            if (total < MIN_SDCARD_CAPACITY) {
                total = MIN_SDCARD_CAPACITY;
            }

            long tCapacity = (long) (total * TRAVELER_PROPORTION);
            long iCapacity = (long) (total * INHABITANT_PROPORTION);
            // The logged permanent size is tCapacity, the same capacity the storehouse is opened
            // with.
            Ulog.i(TAG, "sdcard dir; traveler size：" + tCapacity + " inhabitant size: " + iCapacity + " permanent size: "
                    + tCapacity);

            // Files go under root/cacheDir, plus a subfolder named after the process when sContext
            // is set and the name is found, so processes of one package use separate files.
            File chocolatedir = new File(dir.getAbsolutePath(), cacheDir);
            if (sContext != null) {
                String processName = getProcessName(sContext);
                if (processName != null) {
                    chocolatedir = new File(chocolatedir, processName);
                }
            }
            File traveler = new File(chocolatedir, TRAVELER_FILE);
            File inhabitant = new File(chocolatedir, INHABITANT_FILE);
            File storehouse = new File(chocolatedir, PERMANENT_FILE);

            // Closes anything left by an earlier failed attempt before the static references are
            // replaced.
            closeTiers();
            sInhabitantCache = DiskCache.create(inhabitant.getAbsolutePath(), (int)iCapacity);
            sTravelerCache = DiskCache.create(traveler.getAbsolutePath(), (int)tCapacity);
            sStorehouse = DiskCache.create(storehouse.getAbsolutePath(), (int)tCapacity);
            // Only the traveler tier is indexed; all three tiers share the forwarder for
            // statistics.
            if (sTravelerCache != null) {
                sTravelerCache.setIndexed(true);
                sTravelerCache.setStatistics(sChocolateStatistics);
            }
            if (sInhabitantCache != null) {
                sInhabitantCache.setStatistics(sChocolateStatistics);
            }
            if (sStorehouse != null) {
                sStorehouse.setStatistics(sChocolateStatistics);
            }
            // Success needs only the traveler and inhabitant tiers; a null storehouse is tolerated
            // and checked at each use.
            if (sInhabitantCache != null && sTravelerCache != null) {
                sInited = true;
            }
            return sInited;
        } else if (sContext != null && sAppCacheFactor != 0 && sContext.getCacheDir() != null) {
            File dir = sContext.getCacheDir();
            StatFs fs = new StatFs(dir.getAbsolutePath());
            // Example: a 1 GiB partition with factor 1 gives 2 MiB, below the 5 MiB floor, so
            // total becomes 5,242,880; the traveler tier and storehouse each get about 1,048,576
            // bytes and the inhabitant tier about 3,145,728.
            long total = (long) ((long) fs.getBlockSize() * fs.getBlockCount() * sAppCacheFactor
                    / APPCACHE_PROPORTION);
            if (total < MIN_APPCACHE_CAPACITY) {
                total = MIN_APPCACHE_CAPACITY;
            }

            long tCapacity = (long) (total * TRAVELER_PROPORTION);
            long iCapacity = (long) (total * INHABITANT_PROPORTION);
            Ulog.i(TAG,
                    "app cache dir;traveler size：" + tCapacity + " inhabitant size: " + iCapacity + " permanent size: "
                            + tCapacity);

            File chocolatedir = new File(dir.getAbsolutePath(), cacheDir);
            // sContext is always non-null in this branch, so the process subfolder is added
            // whenever the process name is found.
            if (sContext != null) {
                String processName = getProcessName(sContext);
                if (processName != null) {
                    chocolatedir = new File(chocolatedir, processName);
                }
            }

            File traveler = new File(chocolatedir, TRAVELER_FILE);
            File inhabitant = new File(chocolatedir, INHABITANT_FILE);
            File storehouse = new File(chocolatedir, PERMANENT_FILE);

            closeTiers();
            sInhabitantCache = DiskCache.create(inhabitant.getAbsolutePath(), (int)iCapacity);
            sTravelerCache = DiskCache.create(traveler.getAbsolutePath(), (int)tCapacity);
            sStorehouse = DiskCache.create(storehouse.getAbsolutePath(), (int)tCapacity);
            if (sTravelerCache != null) {
                sTravelerCache.setIndexed(true);
                sTravelerCache.setStatistics(sChocolateStatistics);
            }
            if (sInhabitantCache != null) {
                sInhabitantCache.setStatistics(sChocolateStatistics);
            }
            if (sStorehouse != null) {
                sStorehouse.setStatistics(sChocolateStatistics);
            }
            if (sInhabitantCache != null && sTravelerCache != null) {
                sInited = true;
            }
            return sInited;
        }

        // Reached when neither storage is usable; sInited is still false here.
        return sInited;
    }

    /**
     * 清空所有缓存
     *
     * @return 是否成功
     */
    public static synchronized boolean clear() {
        if (!init()) {
            return false;
        }
        // A missing storehouse counts as cleared; the && chain stops at the first tier whose clear
        // returns false, leaving the later tiers untouched.
        boolean flag = sStorehouse != null ? sStorehouse.clear() : true;
        return flag && sTravelerCache.clear() && sInhabitantCache.clear();
    }

    /**
     * 磁盘缓存所占空间
     *
     * @return 所占空间
     */
    public static synchronized long getCacheSize() {
        // Returns 0 when init fails; otherwise it sums the sizes reported by each opened tier.
        if (!init()) {
            return 0;
        }
        long size = 0;
        if (sStorehouse != null) {
            size += sStorehouse.size();
        }
        size += sTravelerCache.size();
        size += sInhabitantCache.size();
        return size;
    }

}
