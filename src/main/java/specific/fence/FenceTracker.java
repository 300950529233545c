/*
 * Runs the locators of one SpecificFence at a time and passes their fixes on through a priority
 * filter. applyFence stops the previous tasks. It then configures and starts one LocatorManager
 * task per locator, each wrapped in a FenceLocationFilter that drops fixes outside the fence and
 * fills an empty POI id from it. Accepted fixes reach the shared FenceTimeoutListener. That
 * listener stops lower-priority tasks and forwards the fix to the callback, and on a 3000 ms
 * timeout it restarts all tasks. The task list is guarded by the tracker's monitor.
 */
package specific.fence;

import com.amap.location.fusion.original.specific.LocatorManager;
import com.amap.location.support.bean.location.AmapLocation;

import c4.RequestContext;

import f4.LocationCallback;
import f4.LocatorTask;
import f4.PriorityLocationFilter;
import f4.TimeoutLocationListener;

import g4.Logger;

import X3.FenceRegion;

import java.util.ArrayList;
import java.util.List;

import y4.TextUtil;

public class FenceTracker {

	private FenceRegion region;
	/**
	 * LocatorTask instances started by applyFence, also read by the timeout listener under the
	 * same lock.
	 */
	private List locators;
	/**
	 * Fence being tracked. Null after reset, which makes every FenceLocationFilter drop its fixes.
	 */
	private SpecificFence fence;
	private FenceTimeoutListener timeoutListener;
	private LocationCallback callback;

	public FenceTracker(FenceRegion region, LocationCallback callback, RequestContext context) {
		this.region = region;
		this.locators = new ArrayList();
		this.timeoutListener = new FenceTracker.FenceTimeoutListener(context);
		this.callback = callback;
	}

	/**
	 * applyFence calls this first, so tasks from an earlier fence are stopped before new ones
	 * start.
	 */
	public synchronized void reset() {
		for (LocatorTask task : (List<LocatorTask>)this.locators) {
			task.stop();
		}
		this.locators.clear();
		this.fence = null;
	}

	public synchronized void applyFence(SpecificFence fence) {
		if (fence != null) {
			reset();

			this.fence = fence;

			for (SpecificFence.Locator locator : (List<SpecificFence.Locator>) fence.locators) {
				// A null task is skipped, so one unknown code does not block the fence's other
				// locators.
				LocatorTask task = LocatorManager.getInstance().getOrCreate(locator.code);
				if (task != null) {
					task.setScene(locator.scene);
					task.setIod(locator.iod);
					task.setPriority(locator.priority);
					// Each task gets its own filter with that locator's priority, but every filter
					// feeds the one shared timeout listener.
					task.setCallback(new FenceTracker.FenceLocationFilter(locator.priority, this.timeoutListener));
					task.start();
					this.locators.add(task);
				}
			}

		}
	}

	private class FenceLocationFilter extends PriorityLocationFilter {
		public FenceLocationFilter(int priority, TimeoutLocationListener listener) {
			super(priority, listener);
		}

		@Override
		public void onLocation(AmapLocation location) {
			// Read once into a local so a concurrent reset cannot null the fence between the
			// bounds check and the POI fill.
			SpecificFence fence = FenceTracker.this.fence;
			if (fence != null &&
					fence.contains(location.getLatitude(), location.getLongitude())) {
				// Only an empty POI id is replaced; a POI id supplied by the locator is kept.
				if (TextUtil.isEmpty(location.getPoiid())) {
					location.setPoiid(fence.poi);
				}
				super.onLocation(location);
			} else {
				Logger.d("prilocmgr", "loc out of fence:" + location.getLatitude() + "#" + location.getLongitude());
			}
		}
	}

	private class FenceTimeoutListener extends TimeoutLocationListener {

		public FenceTimeoutListener(RequestContext context) {
			super(3000L, context);
		}

		@Override
		public void onTimeout() {
			Logger.d("prilocmgr", "time out, curr-pri:" + getCurrentPriority());
			// Restarts every task, including those stopped earlier by a higher-priority fix.
			synchronized (FenceTracker.this) {
				for (LocatorTask task : (List<LocatorTask>)FenceTracker.this.locators) {
					task.start();
				}
			}
		}

		@Override
		public void onLocationChanged(AmapLocation location) {}

		@Override
		public void onLocation(AmapLocation location) {
			// Example: tasks with priorities 3, 2 and 1 and a fix of priority 2 stop only the task
			// of priority 1.
			synchronized (FenceTracker.this) {
				for (LocatorTask task : (List<LocatorTask>)FenceTracker.this.locators) {
					if (task.getPriority() < location.getPriority())
						task.stop();
				}
			}
			if (FenceTracker.this.callback != null)
				FenceTracker.this.callback.onLocation(location);
		}
	}
}
