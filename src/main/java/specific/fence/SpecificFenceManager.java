/*
 * Location feature, enabled by the cloud config "specific", that loads a fence file and groups
 * parsed fences by locatorType into FenceGroups. On each fix every group's region is checked:
 * entering a fence starts its locators through the group's FenceTracker, and leaving resets that
 * tracker. create reads the config, registers locator classes by flag, and returns null when the
 * feature is disabled or setup throws. onRequest sets running and rechecks a recent cached fix,
 * and onStop clears every region and tracker. FenceFileLoader.onLoad rebuilds each group's fences
 * from the file under the manager's monitor, keeping the 20 nearest per type.
 */
package specific.fence;

import Q2.BeaconLocator;
import Q2.IndoorLocator;
import Q2.SensorLocator;

import Q3.ConfigStore;

import L2.ScanController;

import M2.LocationFeature;

import N3.SdkContext;

import androidx.appcompat.app.p_2;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.location.LocatorFactory;

import c4.RequestContext;

import d4.DictionaryInfo;

import e4.LocatorConfig;

import f4.PriorityLocationFilter;
import f4.TimeoutLocationListener;

import g4.Logger;

import X3.CloudFileLoader;
import X3.FenceRegion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import y4.DeviceUtil;
import y4.FileUtil;
import y4.TextUtil;

public class SpecificFenceManager extends LocationFeature {

	private boolean running;
	/**
	 * Last fix given to checkFences. onLoad reads it outside the manager lock to measure fence
	 * distances.
	 */
	private volatile AmapLocation lastLocation;
	private final RequestContext context;
	private final FenceLocationListener timeoutListener;
	private final FenceFileLoader fileLoader;
	/**
	 * Integer locatorType to FenceGroup. Entries are added in onLoad; a type that later disappears
	 * keeps its group with an empty fence list.
	 */
	private final Map fenceGroups;
	/**
	 * Time of the last completed load. 0 until then, which disables the forced reload in
	 * onLocation.
	 */
	private long lastLoadTime;

	private static LocatorConfig locatorConfig;
	private String cloudUrl = "http://fence-data.example/specific-fence_v3/";

	private static boolean useSdcardFile = false;

	private SpecificFenceManager(String cloudUrl, boolean cityChangeLoadNewFile, RequestContext context) {
		String localDir = FileUtil.getRootDir() + "/specific";

		// An empty argument keeps the default URL.
		if (!TextUtil.isEmpty(cloudUrl)) {
			this.cloudUrl = cloudUrl;
		}
		this.context = context;
		this.fenceGroups = new HashMap();
		// The config's "city" flag is passed as the loader's enabled flag.
		this.fileLoader = new FenceFileLoader("specific", localDir, context, cityChangeLoadNewFile);
		this.timeoutListener = new FenceLocationListener(context);
	}

	/**
	 * Returns null unless "enable" is true in the config; any exception while reading it also
	 * leaves the result null.
	 */
	public static SpecificFenceManager create(RequestContext context) {
		SpecificFenceManager manager = null;
		boolean enablePlugin = false;
		boolean cityChangeLoadNewFile = false;
		JSONObject cloudConfig = null;
		String cloudUrl = "";
		long cost = -1L;
		try {
			cloudConfig = ConfigStore.getInstance().getConfig("specific", new JSONObject());
			enablePlugin = cloudConfig.optBoolean("enable", false);
			cloudUrl = cloudConfig.optString("url", "");

			// Only a URL ending in "/" gets a suffix, chosen by the DeviceUtil checks; a device
			// matching neither check gets "other".
			if ((!TextUtil.isEmpty(cloudUrl)) && (cloudUrl.endsWith("/"))) {
				if (DeviceUtil.isHonor()) {
					cloudUrl = cloudUrl + "honor";
				} else if (DeviceUtil.isHuawei()) {
					cloudUrl = cloudUrl + "hw";
				} else {
					cloudUrl = cloudUrl + "other";
				}

			}

			cityChangeLoadNewFile = cloudConfig.optBoolean("city", false);

			if (enablePlugin) {
				String locatorCfg = cloudConfig.optString("locator", "");

				// A code is kept or registered only if it appears wrapped in underscores. For
				// example, "_3_5_" registers codes 3 and 5 and removes code 2.
				if (!locatorCfg.contains("_2_")) {
					//禁用sdcard中的文件。
					LocatorFactory.getInstance().remove("2");
					useSdcardFile = false;
				}

				if (locatorCfg.contains("_3_")) {
					LocatorFactory.getInstance().put("3", BeaconLocator.class);
				}

				if (locatorCfg.contains("_5_")) {
					LocatorFactory.getInstance().put("5", IndoorLocator.class);
				}

				if (locatorCfg.contains("_6_")) {
					LocatorFactory.getInstance().put("6", SensorLocator.class);
				}
				// Uses its own try, so a failure here is logged and the manager is still created.
				try {
					SdkContext.getInstance().getElapsedRealtime();
					if (locatorConfig == null) {
						locatorConfig = new LocatorConfig("locator");
					}
					p_2.a(locatorConfig.getValue("indoor"));
				} catch (Throwable e) {
					Logger.e("SpecificFenceManager", e);
				}
				manager = new SpecificFenceManager(cloudUrl, cityChangeLoadNewFile, context);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		// Logged whether or not a manager was created.
		Logger.i("SpecificFenceManager", "init, plugin cost:" + cost + ",cloud:" + (cloudConfig == null ? "null" : cloudConfig.toString())
				+ ", dic:" + DictionaryInfo.getVersion());
		return manager;
	}

	public void onInit() {}

	private void checkFences(AmapLocation location, boolean isReq) {
		if (location == null) {
			return;
		}
		// The fix is stored before checkLoad, so a load it triggers measures distances from this
		// fix.
		this.lastLocation = location;
		this.fileLoader.checkLoad(location);

		FenceGroup g;
		for (Iterator iterator = this.fenceGroups.values().iterator(); iterator.hasNext(); ) {
			g = (FenceGroup)iterator.next();

			// Regions are prepared only for a request-driven check, not for ordinary fixes.
			if (isReq) {
				g.region.prepare();
			}

			int state = g.region.check(location.getLatitude(), location.getLongitude());

			// The code treats state 2 as entry: the group's tracker starts the matched fence's
			// locators, and scanning is switched to indoor.
			if (state == 2) {
				SpecificFence fence = (SpecificFence)g.region.getFence();
				if (fence != null) {
					ScanController.getInstance().setIndoor(true);
					Logger.i("SpecificFenceManager", g.type + " come in fence:" + fence.poi + "#" + fence.locators);
					g.tracker.applyFence(fence);
				} else {
					Logger.d("SpecificFenceManager", g.type + " come in fence?");
				}
			}
			// The code treats state 5 as exit: the group's tracker is reset and indoor scanning is
			// switched off.
			if (state == 5) {
				ScanController.getInstance().setIndoor(false);
				Logger.i("SpecificFenceManager", g.type + " come out of fence");
				g.tracker.reset();
			}
		}
	}

	public boolean isRunning() {
		return this.running;
	}

	public synchronized void onRequest() {
		Logger.i("SpecificFenceManager", "req spe loc");

		// The cached fix is reused only if it is under 20000 ms old; otherwise groups wait for the
		// next onLocation.
		if ((this.lastLocation != null) &&
				(SdkContext.getInstance().currentTimeMillis() - this.lastLocation.getLocationUtcTime() < 20000L)) {
			checkFences(this.lastLocation, true);
		}

		this.running = true;
	}

	public synchronized void onStop() {
		Logger.i("SpecificFenceManager", "remove spe loc");
		this.running = false;
		// Every group's region is cleared and its tracker reset, so no fence locators keep running
		// after stop.
		for (FenceGroup g : (Collection<FenceGroup>)this.fenceGroups.values()) {
			g.region.clear();
			g.tracker.reset();
		}
	}

	public synchronized void onLocation(AmapLocation location) {
		// Fixes are ignored until onRequest sets running.
		if (!isRunning()) {
			return;
		}

		checkFences(location, false);

		// Forces a reload when more than 600000 ms have passed since the last load. For example,
		// after a load at t=0, a fix at t=600001 ms triggers one.
		if ((this.lastLoadTime > 0L) &&
				(SdkContext.getInstance().currentTimeMillis() - lastLoadTime > 600000L)) {
			Logger.d("SpecificFenceManager", "force load fence");
			this.fileLoader.load();
		}

	}

	public void onCityChanged(boolean changeCity) {}

	public void onDestroy() {
	}

	private class FenceGroup {
		private final int type;
		private final FenceRegion region;
		private final FenceTracker tracker;

		/**
		 * The tracker's callback is a PriorityLocationFilter ranked by the group's type that feeds
		 * the manager-wide listener. Every group therefore competes through one listener.
		 */
		public FenceGroup(int type) {
			this.type = type;
			this.region = new FenceRegion("specific_" + type, 2, 3);
			this.tracker = new FenceTracker(this.region, new PriorityLocationFilter(type, SpecificFenceManager.this.timeoutListener), SpecificFenceManager.this.context);
		}
	}

	private class FenceLocationListener extends TimeoutLocationListener {
		public FenceLocationListener(RequestContext context) {
			super(3000L, context);
		}

		@Override
		public void onTimeout() {
		}

		@Override
		public void onLocationChanged(AmapLocation location) {
		}

		@Override
		public void onLocation(AmapLocation location) {
			// Fixes are forwarded only while running and only when non-null.
			if ((SpecificFenceManager.this.isRunning()) &&
					(location != null)) {
				SpecificFenceManager.this.onLocationInternal(location);
			}
		}
	}

	private class FenceFileLoader extends CloudFileLoader {
		private boolean enabled;

		public FenceFileLoader(String name, String localDir, RequestContext context, boolean enabled) {
			super(name, localDir, context);
			this.enabled = enabled;
		}

		@Override
		public String getUrl() {
			return SpecificFenceManager.this.cloudUrl;
		}

		@Override
		public boolean isEnabled() {
			return this.enabled;
		}

		@Override
		public void onLoad(File file, AmapLocation lastLocation) {
			try {
				// The relative "sdcard" path is tried first, then FileUtil's sdcard directory. If
				// neither file exists, the downloaded file is used.
				if (SpecificFenceManager.useSdcardFile) {
					File tmpFile;
					tmpFile = new File("sdcard", "specific_fence.txt");

					if (!tmpFile.exists()) {
						tmpFile = new File(FileUtil.getSdcardDir(), "specific_fence.txt");
					}
					if (tmpFile.exists()) {
						file = tmpFile;
					}

				}

				List lines = FileUtil.readLines(file);
				Object grouped = new HashMap();
				// Distances are measured from the fix stored by checkFences before it called
				// checkLoad.
				double lat = SpecificFenceManager.this.lastLocation.getLatitude();
				double lng = SpecificFenceManager.this.lastLocation.getLongitude();
				boolean logError = false;
				SpecificFence fence;
				String line;
				for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
					line = (String)iterator.next();
					fence = SpecificFence.parse(line);

					if (fence != null) {
						fence.updateDistance(lat, lng);

						List l = (List)((Map)grouped).get(fence.locatorType);
						if (l == null) {
							l = new ArrayList();
							((Map)grouped).put(fence.locatorType, l);
						}
						l.add(fence);
					} else if (!logError) {
						logError = true;
						Logger.w("SpecificFenceManager", "load error:" + line);
					}
				}

				// Holds the manager's monitor, which checkFences also runs under through
				// onLocation and onRequest, so a check never sees groups half updated.
				synchronized (SpecificFenceManager.this) {
					for (Iterator iterator = ((Map)grouped).keySet().iterator(); iterator.hasNext(); ) {
						int type = (Integer)iterator.next();
						List fences = (List)((Map)grouped).get(Integer.valueOf(type));
						// Nearest first, then capped at 20. For example, 35 fences of one type
						// keep only the 20 nearest.
						Collections.sort(fences);

						int size = Math.min(20, fences.size());
						FenceGroup g = (FenceGroup)SpecificFenceManager.this.fenceGroups.get(Integer.valueOf(type));
						if (g == null) {
							g = new FenceGroup(type);
							SpecificFenceManager.this.fenceGroups.put(Integer.valueOf(type), g);
						}
						fences = fences.subList(0, size);
						g.region.setFences(fences);
						Logger.d("SpecificFenceManager", type + " fence load over:" + fences.size());
					}
					// A type that had a group before but is absent from this file gets an empty
					// fence list, so its region stops matching.
					for (Iterator iterator = SpecificFenceManager.this.fenceGroups.keySet().iterator(); iterator.hasNext(); ) {
						int type = (Integer)iterator.next();
						List fences = (List)((Map)grouped).get(Integer.valueOf(type));
						if (fences == null) {
							FenceGroup g = (FenceGroup)SpecificFenceManager.this.fenceGroups.get(Integer.valueOf(type));
							g.region.setFences(Collections.EMPTY_LIST);
						}
					}
				}

				// Set only after a load completes without exception, which also restarts the
				// 600000 ms reload window.
				SpecificFenceManager.this.lastLoadTime = SdkContext.getInstance().currentTimeMillis();
			} catch (Exception e) {
				Logger.e("SpecificFenceManager", e);
			}
		}
	}
}
