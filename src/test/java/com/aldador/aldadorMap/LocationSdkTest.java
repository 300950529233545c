/*
 * Checks location-SDK pieces bundled with the app: the filter that smooths GPS and server fixes,
 * the disk cache and the multi-level static cache, the debug event bus and its log, the error
 * handler's toast, and a delayed task that can be rescheduled. Cache is used through static
 * methods and the bus through its default instance, so each test uses its own keys and its own
 * subscriber.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.location.networklocator.utils.ThrottledTask;
import com.autonavi.aps.amapapi.model.AMapLocationServer;
import com.qx.wz.cache.Cache;
import com.qx.wz.cache.DiskCache;
import com.qx.wz.common.eventbus.DebugLogData;
import com.qx.wz.common.eventbus.MessageEvent;
import com.qx.wz.common.eventbus.PopEventBus;
import com.qx.wz.common.util.ErrorHandler;
import com.qx.wz.external.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import locationfilter.LocationFilter;
import scheduler.RequestContext;

/** The location-SDK parts in the build: location filter, caches, event bus, throttled task. */
@RunWith(RobolectricTestRunner.class)
public class LocationSdkTest {
	/**
	 * Sets position, accuracy and time on the given location and returns the same object, typed as
	 * its own subclass, so filter results can be compared by identity with assertSame.
	 */
	static <T extends AMapLocation> T fix(T l, double lat, double lng, float accuracy, long time) {
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		l.setTime(time);
		return l;
	}

	@Test
	public void gpsSmoothingDropsAnImpossibleJumpAndKeepsANearFix() {
		LocationFilter f = new LocationFilter();
		long t = System.currentTimeMillis();
		AMapLocation first = fix(new AMapLocation("gps"), 39.9, 116.4, 10, t);
		// the first call only starts the 5 s window between calls; the second keeps the fix as reference
		assertSame(first, f.smoothLocation(first));
		assertSame(first, f.smoothLocation(first));
		// From the kept fix this is roughly a thousand kilometres in two seconds, far beyond any
		// travel speed, so the filter returns the earlier fix.
		AMapLocation jump = fix(new AMapLocation("gps"), 31.2, 121.5, 10, t + 2000);
		assertSame("a 1000 km jump in 2 s keeps the previous fix", first, f.smoothLocation(jump));
		// Half a thousandth of a degree each way is about 70 m from the kept fix in 3 s, which is
		// a plausible speed, so the new fix itself comes back.
		AMapLocation near = fix(new AMapLocation("gps"), 39.9005, 116.4005, 10, t + 3000);
		assertSame(near, f.smoothLocation(near));
	}

	@Test
	public void serverFilterHoldsAFineLocationAgainstCoarseAndJitter() {
		LocationFilter f = new LocationFilter();
		long t = System.currentTimeMillis();
		AMapLocationServer fine = fix(new AMapLocationServer("lbs"), 39.9, 116.4, 30, t);
		assertSame(fine, f.filterServerLocation(fine));
		// Accuracy of 1000 m against the held 30 m. A coarse location replaces a fine one only
		// after it has persisted 30 s, and here only 1 s has passed.
		AMapLocationServer coarse = fix(new AMapLocationServer("lbs"), 39.95, 116.45, 1000, t + 1000);
		assertSame("a coarse location must persist 30 s first", fine, f.filterServerLocation(coarse));
		// 0.00004 degrees of latitude is about 4.4 m, and an accuracy of 50 m is no better than 30
		// m, so this counts as jitter.
		AMapLocationServer jitter = fix(new AMapLocationServer("lbs"), 39.90004, 116.4, 50, t + 2000);
		assertSame("a 4 m move of no better accuracy keeps the last", fine, f.filterServerLocation(jitter));
		// 0.005 degrees north is about 556 m, a real move, so it is accepted even though 40 m is
		// coarser than the held 30 m.
		AMapLocationServer moved = fix(new AMapLocationServer("lbs"), 39.905, 116.4, 40, t + 3000);
		assertSame(moved, f.filterServerLocation(moved));
		AMapLocationServer gps = fix(new AMapLocationServer("gps"), 39.95, 116.45, 1000, t + 4000);
		assertSame("a gps location is always taken", gps, f.filterServerLocation(gps));
	}

	@Test
	public void diskCacheReadsBackAndEvictsTheLeastRecentlyUsed() throws Exception {
		// Capacity is 100 bytes, so three 40-byte entries (120 bytes) cannot all fit and writing
		// the third must evict one. The sleeps keep each access time distinct, and reading a after
		// writing b leaves b as the least recently used.
		DiskCache c = DiskCache.create(Files.createTempDirectory("dc").toString(), 100);
		byte[] a = new byte[40], b = new byte[40], d = new byte[40];
		a[0] = 1;
		assertTrue(c.write("a", 0, a, new byte[] { 9 }));
		Thread.sleep(20);
		c.write("b", 0, b, null);
		Thread.sleep(20);
		DiskCache.CacheEntry e = c.read("a", 0);
		assertArrayEquals(a, e.data);
		assertArrayEquals(new byte[] { 9 }, e.head);
		// The read count includes this read: one earlier read plus this one gives 2.
		assertEquals(2, c.read("a", 0).count);
		Thread.sleep(20);
		c.write("d", 0, d, null);
		assertNull("b, the least recently used, is evicted", c.read("b", 0));
		assertNotNull(c.read("a", 0));
		assertNotNull(c.read("d", 0));
		assertTrue(c.size() <= 100);
		assertTrue(c.remove("a", 0));
		assertNull(c.read("a", 0));
	}

	@Test
	public void cacheKeepsEntriesPerLevelUntilRemoved() {
		// Two levels are used: the inhabitants level, keyed by name alone, and the travelers
		// level, keyed by name and index 3. hasCategorys reports every level holding the key,
		// which is 2 here, and returns null once none does.
		Cache.supportMultiProcess(RuntimeEnvironment.getApplication());
		byte[] data = "tile".getBytes();
		assertTrue(Cache.write("t1", data, Cache.INHABITANTS_CACHE));
		assertTrue(Cache.write("t1", 3, data, null, Cache.TRAVELERS_CACHE));
		assertArrayEquals(data, Cache.read("t1").data);
		assertArrayEquals(data, Cache.read("t1", 3).data);
		int[] idxs = Cache.hasCategorys("t1");
		assertEquals(2, idxs.length);
		assertTrue(Cache.remove("t1", Cache.INHABITANTS_CACHE));
		assertNull(Cache.read("t1"));
		assertTrue(Cache.remove("t1", 3, Cache.TRAVELERS_CACHE));
		assertNull(Cache.hasCategorys("t1"));
	}

	@Test
	public void cacheRemoveAlsoDropsTheInhabitantCopyOfAnUpgradedEntry() {
		Cache.supportMultiProcess(RuntimeEnvironment.getApplication());
		assertTrue(Cache.write("t2", "tile".getBytes(), Cache.INHABITANTS_CACHE));
		// The remove below must also clear that storehouse copy, or the read after it would still
		// find the tile.
		for (int i = 0; i < 20; i++) Cache.read("t2"); // the 20th read copies it to the storehouse
		assertTrue(Cache.remove("t2", Cache.INHABITANTS_CACHE));
		assertNull(Cache.read("t2"));
	}

	public static class Subscriber {
		final List<MessageEvent> got = new ArrayList<>();

		@Subscribe
		public void onEvent(MessageEvent e) { got.add(e); }
	}

	@Test
	public void debugMessagesReachSubscribersAndTheLog() {
		Subscriber s = new Subscriber();
		PopEventBus.getDefault().register(s);
		// Text messages gain a trailing newline, and a Throwable's message carries the exception
		// text.
		PopEventBus.debug("fix lost");
		PopEventBus.debug(new IllegalStateException("boom"));
		assertEquals(2, s.got.size());
		assertEquals(MessageEvent.TYPE_DEBUG, s.got.get(0).getType());
		assertEquals("fix lost\n", s.got.get(0).getMessage());
		assertTrue(s.got.get(1).getMessage().contains("boom"));
		// A String post matches no handler, since the handler takes MessageEvent, so the count
		// stays at 2.
		PopEventBus.getDefault().post("not a message event");
		assertEquals(2, s.got.size());
		DebugLogData log = DebugLogData.getDefault();
		// After the flush, the entry two from the end holds the first message, following a prefix
		// that ends in a colon.
		log.frush("", "");
		assertTrue(log.getData(log.getSize() - 2).endsWith(": fix lost\n"));
	}

	@Test
	public void anErrorReportedOnTheMainThreadIsShownAsAToast() {
		ErrorHandler.init(RuntimeEnvironment.getApplication());
		// The toast joins the label and the exception message with a colon. It is posted to the
		// main looper, so idle must run before it can be read.
		ErrorHandler.handleError("location failed", new IllegalStateException("no fix"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("location failed:no fix", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void throttledTaskRunsOnceAfterTheLastScheduleAndNotWhenCancelled() {
		int[] runs = new int[1];
		ThrottledTask task = new ThrottledTask(new RequestContext(Looper.getMainLooper()), () -> runs[0]++);
		// Timeline: scheduled at 0 for 500, then rescheduled at 300 for 800, so nothing has run at
		// 600 and one run happens by 800. The later schedule is cancelled before its 100 ms pass,
		// so a full second adds no run.
		task.scheduleDelayed(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		task.scheduleDelayed(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, runs[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, runs[0]);
		task.scheduleDelayed(100);
		task.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, runs[0]);
	}
}
