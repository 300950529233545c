package ui;

import android.app.Activity;
import android.view.View;

/** Status bar look: light (dark icons) or dark (light icons); views laid out below the bar. */
public class StatusBarUtil {
	/** Sets the status bar icons dark (light bar) or light. */
	public static void setStatusBarStyle(Activity act, boolean lightBar) {
		View decor = act.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		if (lightBar) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decor.setSystemUiVisibility(flags);
	}
	public static void applyStatusBar(Activity act, boolean lightBar) { setStatusBarStyle(act, lightBar); }

	/** Lays the view out below the status bar. */
	public static void setup(View view, Object unused) {
		view.setFitsSystemWindows(true);
	}
}
