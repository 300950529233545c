/*
 * Builds a centred text view showing the app's label on one line and the "版本" text with the
 * package version on the next. getOvTabInfo supplies the "介绍" text as the tab's title.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.TextView;

/** The about tab: the app's name and version. */
public class AboutPage implements TabInfoProvider {
	public final TextView view;
	final Activity act;

	public AboutPage(Activity act) {
		this.act = act;
		view = new TextView(act);
		view.setGravity(Gravity.CENTER);
		String version = "";
		try {
			version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be found, the error is logged, version stays empty, and the
			// page still shows the label.
			LogUtil.error(this, "%s", e);
		}
		view.setText(StringRes.format("%s\n%s %s", act.getApplicationInfo().loadLabel(act.getPackageManager()), StringRes.get("版本"), version));
	}
	@Override
	public OvTabInfo getOvTabInfo() {
		return new OvTabInfo(StringRes.get("介绍"), null, null);
	}
}
