package util;

/**
 * Time checks on fix times.
 */
public class TimeUtils {
	/** How old a fix may be and still count as recent: 30 s, the window the filters use. */
	public static final long RECENT_MS = 30000L;

	/** Whether a fix stamped at time (wall-clock ms) is at most RECENT_MS old. */
	public static boolean isRecent(long time) {
		return Math.abs(LocationUtils.currentTime() - time) <= RECENT_MS;
	}
}
