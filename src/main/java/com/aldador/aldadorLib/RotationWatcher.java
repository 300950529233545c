package com.aldador.aldadorLib;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watches the device orientation; each change is passed to onRotationChanged, which compares
 * with lastRotation.
 */
public abstract class RotationWatcher extends OrientationEventListener {
	public int lastRotation = -1;

	public RotationWatcher(Context context) {
		super(context);
	}
	/* 返回true表示界面方向已改变 */
	public abstract boolean onRotationChanged(int rotation);

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation != ORIENTATION_UNKNOWN) {
			onRotationChanged(orientation);
		}
	}
}
