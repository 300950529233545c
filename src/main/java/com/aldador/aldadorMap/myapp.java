package com.aldador.aldadorMap;

/** The main map (MapSettings) and the split view's viewport (MapViewport) as SplitViewMgrActivity reads them. */
public class myapp {
	public static boolean checkReady(android.app.Activity a) {
		return AppContext.isReady(a);
	}
	/** The main map screen's state. */
	public static class MapSettings {
		public static int TourSession() { return AppContext.mainActivity.getMapType(); }
		public static int getCenterX() { return AppContext.mainActivity.getCenterX(); }
		public static int getCenterY() { return AppContext.mainActivity.getCenterY(); }
		/** Centres the split map (of type mapType, at level) on a map pixel. */
		public static void setMapCenter(long x, long y, int level, int mapType, boolean real, boolean refresh) {
			AppSettings.splitMapType = mapType;
			AppSettings.mapLevel = level;
			MapViewport.moveTo(x, y);
		}
	}
	/** The split view's centre in map pixels. */
	public static class MapViewport {
		static long mapX, mapY;
		public static long getMapX() { return mapX; }
		public static long getMapY() { return mapY; }
		public static void moveTo(long x, long y) {
			mapX = x;
			mapY = y;
			BitmapUtil.refreshSplitView();
		}
	}
}
