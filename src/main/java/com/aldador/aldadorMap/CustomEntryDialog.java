/*
 * In prompt mode show offers OK and Cancel and runs the matching callback. Otherwise it opens a
 * multi-choice list of six watermark entries. Entries are preloaded from AppSettings, edited in a
 * local array and written back only on OK.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The watermark prompt before a photo (prompt mode: OK runs onOk, Cancel onCancel), or the list of
 * the watermark entries to show (the app settings' watermark switches).
 */
public class CustomEntryDialog {
	final Activity act;
	final boolean prompt;
	final Runnable onOk, onCancel;

	public CustomEntryDialog(Activity act, boolean prompt, Runnable onOk, Runnable onCancel) {
		this.act = act;
		this.prompt = prompt;
		this.onOk = onOk;
		this.onCancel = onCancel;
	}

	public void show() {
		// Null callbacks are allowed; the button then only closes the dialog.
		if (prompt) {
			DialogUtil.showDialog(act, null, StringRes.get("拍照将添加水印"),
					(d, w) -> { if (onOk != null) onOk.run(); }, act.getString(android.R.string.ok),
					(d, w) -> { if (onCancel != null) onCancel.run(); }, act.getString(android.R.string.cancel), null, null);
			return;
		}
		String[] names = { StringRes.get("文字"), StringRes.get("图标"), StringRes.get("备注"), StringRes.get("时间"), StringRes.get("地址"), StringRes.get("方向") };
		// Kept in the same order as names; index i of both arrays refers to the same entry.
		boolean[] on = { AppSettings.watermarkText, AppSettings.watermarkLogo, AppSettings.watermarkRemark,
				AppSettings.watermarkTime, AppSettings.watermarkAddress, AppSettings.watermarkDirection };
		// Each tick updates only the local array, so AppSettings is untouched until OK.
		new AlertDialog.Builder(act).setTitle(StringRes.get("自定义条目"))
				.setMultiChoiceItems(names, on, (d, i, c) -> on[i] = c)
				.setPositiveButton(android.R.string.ok, (d, w) -> {
					// The six assignments follow the array order above; Cancel skips them and
					// keeps the old settings.
					AppSettings.watermarkText = on[0];
					AppSettings.watermarkLogo = on[1];
					AppSettings.watermarkRemark = on[2];
					AppSettings.watermarkTime = on[3];
					AppSettings.watermarkAddress = on[4];
					AppSettings.watermarkDirection = on[5];
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
