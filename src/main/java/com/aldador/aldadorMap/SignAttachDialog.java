/*
 * init builds an AlertDialog whose positive button starts SignAttachMgrActivity for signId with
 * only attaId in laAttaId, and whose negative button just closes it. init must run before show,
 * because show uses the dialog it creates. A gravity set before show is applied to the window once
 * it is shown; zero leaves the default.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;

/** Tells that a photo was attached to the sign; "view" opens the sign's attachments. */
public class SignAttachDialog {
	final Activity act;
	final int signId;
	final long attaId;
	final int type, index;
	final boolean a, b, c;
	AlertDialog dialog;
	int gravity = 0;

	public SignAttachDialog(Activity act, int signId, long attaId, int type, int index, boolean a, boolean b, boolean c) {
		this.act = act;
		this.signId = signId;
		this.attaId = attaId;
		this.type = type;
		this.index = index;
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public SignAttachDialog init() {
		dialog = new AlertDialog.Builder(act).setMessage(StringRes.get("照片已添加为附件"))
				.setPositiveButton(StringRes.get("查看"), (d, w) -> {
					Bundle bd = new Bundle();
					bd.putInt("idObj", signId);
					bd.putLongArray("laAttaId", new long[]{attaId});
					ViewUtil.startActivity(act, SignAttachMgrActivity.class, bd);
				})
				.setNegativeButton(StringRes.get("关闭"), null).create();
		return this;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void show() {
		dialog.show();
		Window w = dialog.getWindow();
		if (w != null && gravity != 0) w.setGravity(gravity);
	}
}
