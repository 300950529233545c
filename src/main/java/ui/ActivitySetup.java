package ui;

import android.app.Activity;

import com.aldador.aldadorMap.ActivityUtil;

/** Window setup before setContentView; the body is ActivityUtil.init. */
public class ActivitySetup {
	/* bNoTitle为true时不显示标题栏 */
	public static void apply(Activity act, boolean bNoTitle) { ActivityUtil.init(act, bNoTitle); }
}
