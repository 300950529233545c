/*
 * Rectangular fence read from one JSON line, holding a POI id, a locatorType group key and Locator
 * entries sorted by descending priority. parse returns null for blank or non-object lines, an
 * empty locator array, or any exception while parsing. Instances order by the distance last set
 * through updateDistance, so a list of fences can be sorted nearest first after each one is
 * updated with the current position.
 */
package specific.fence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import g4.Logger;

import X3.GeoBounds;

import y4.GeoUtil;
import y4.StringUtil;
import y4.TextUtil;

public class SpecificFence extends GeoBounds
		implements Comparable {

	public String poi;
	public List locators = new ArrayList();
	public int locatorType;
	/**
	 * Distance from the position last passed to updateDistance; 0 until then.
	 */
	private double distance;

	public SpecificFence(double minLat, double minLng, double maxLat, double maxLng) {
		super(minLat, minLng, maxLat, maxLng);
	}

	public static SpecificFence parse(String line) {
		line = StringUtil.trim(line);
		// After trimming, only lines starting with "{" are parsed; anything else returns null.
		if ((!TextUtil.isEmpty(line)) && (line.startsWith("{"))) {
			try {
				JSONObject obj = new JSONObject(line);
				// org.json optDouble yields NaN for a missing bound.
				SpecificFence fence = new SpecificFence(
						obj.optDouble("minLat"),
						obj.optDouble("minLon"),
						obj.optDouble("maxLat"),
						obj.optDouble("maxLon"));

				JSONArray locatorArrray = obj.optJSONArray("locator");
				// A fence with no locators could start nothing, so it is logged and dropped.
				if ((locatorArrray == null) || (locatorArrray.length() == 0)) {
					Logger.w("IndoorFence", "围栏locator字段为空:" + line);
					return null;
				}

				fence.poi = obj.optString("poi");
				// Defaults to 1; the manager groups fences by this value.
				fence.locatorType = obj.optInt("locatorType", 1);

				for (int i = 0; i < locatorArrray.length(); i++) {
					// A non-object entry gives null here, and the resulting exception makes the
					// handler below return null for the whole line.
					JSONObject locatorObj = locatorArrray.optJSONObject(i);
					Locator locator = new Locator();
					locator.code = locatorObj.optString("code");
					locator.iod = locatorObj.optInt("iod");
					locator.scene = locatorObj.optString("scene");
					locator.priority = locatorObj.optInt("pri");
					fence.locators.add(locator);
				}

				// Sorts descending: priorities 1, 5, 3 become 5, 3, 1, so the highest-priority
				// locator comes first.
				Collections.sort(fence.locators, new Comparator() {
					public int compareByPriority(SpecificFence.Locator c1, SpecificFence.Locator c2) {
						return Integer.compare(c2.priority, c1.priority);//降序
					}

					public int compare(Object o1, Object o2) {
						return compareByPriority((SpecificFence.Locator)o1, (SpecificFence.Locator)o2);
					}
				});
				return fence;
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return null;
	}

	public int compareByDistance(SpecificFence other) {
		return Double.compare(this.distance, other.distance);
	}

	public int compareTo(Object another) {
		return compareByDistance((SpecificFence)another);
	}

	public void updateDistance(double lat, double lng) {
		// Measured to the minimum corner of the bounds, not to its centre.
		this.distance = GeoUtil.calcDistance(lat, lng, littleLat, littleLng);
	}

	public String toString() {
		return "SpecificFence{amapID='" + this.poi + '\'' + ", locators=" + this.locators + ", distance=" + this.distance + ", mLittleLat=" + this.littleLat + ", mBigLat=" + this.bigLat + ", mLittleLng=" + this.littleLng + ", mBigLng=" + this.bigLng + '}';
	}

	public static class Locator {
		public String code;
		public int iod;
		public String scene;
		public int priority;

		public String toString() {
			return "#" + this.code + "," + this.iod + "," + this.scene + "," + this.priority;
		}
	}
}
