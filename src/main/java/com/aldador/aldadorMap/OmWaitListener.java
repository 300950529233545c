/*
 * Single-method callback that is handed the AlertDialog shown during a wait.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;

interface OmWaitListener {
	//回调如果返回true，就取消等待
	public boolean OmCancelWaitCmd(AlertDialog dialog);
}
