/*
 * Reacts to rotation by comparing the display's current rotation with the last one seen. On a
 * change it waits 200 ms on the UI thread, then re-reads rotation, reapplies window insets and
 * relayouts map info.
 */
package com.aldador.aldadorMap;

import android.content.Context;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.RotationWatcher;

/**
 * 主要针对翻转手机进行监听
 */
class RotationListener extends RotationWatcher {
    final aldadorMapActivity activity;

    RotationListener(aldadorMapActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }



    @Override
    public boolean onRotationChanged(int rotation) {
        // The rotation argument is ignored; only the display's own rotation decides whether
        // anything changed.
        int rot = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (lastRotation == rot) return false;
        lastRotation = rot;

        // 延迟 200ms 刷新布局
        ThreadUtil.runOnUiDelayed(200L, ()->{
            activity.readDisplayRotation();
            activity.applyWindowInsets();
            MapInfoHelper.relayout();
        });
        return true;
    }
}
