/*
 * A ProgressDialog tagged with the command iCmd it waits on, plus spare data fields, so a reply
 * can close only the matching dialog.
 */
package com.aldador.aldadorLib;

import android.app.ProgressDialog;
import android.content.Context;

import com.aldador.aldadorMap.OmCmdCallback;

/***
 * 带参数的ProgressDialog,iData是个整数类型
 * */
public class DataProgressDlg extends ProgressDialog {
	public Object oData;
	public int iData;
	public int iCmd;	
	public DataProgressDlg(Context context) {
		super(context);
	}
	public DataProgressDlg(Context context, int theme) {
		super(context, theme);
	}
	/* 若iCmd和iCmdTagTmp相同,就取消回调并关闭对话框,返回true;否则什么也不做,返回false */
	public boolean dismissMe(int iCmdTagTmp, Context context) {
		if (iCmd == iCmdTagTmp) {
			// Without a context the dialog is still dismissed, but the queued callback for iCmd
			// stays registered.
			if (context != null) {
				/* 移除队列中的回调函数 */
				OmCmdCallback.SetCmdCallback(iCmd, false, 0, context);
			}
			dismiss();
			return true;
		}
		return false;
	}
}
