/*
 * Takes a native tree handle from the intent and lists the names of the children of its first
 * item's group. The tree is freed when the screen is destroyed. When the options screen returns,
 * the tree is merged into the chosen group and the config is saved.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Imports objects from a file: lists the objects of the parsed tree lpObjItem; the import button
 * asks MapObjImportOptActivity for the folder and options, then merges the tree into that folder.
 */
public class MapObjImportActivity extends BaseActivity2 implements View.OnClickListener {
	long lpObjItem;
	TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// Missing extras leave the handle at 0.
		lpObjItem = b == null ? 0 : b.getLong("lpObjItem");
		setContentView(R.layout.list_title_bar);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		ViewUtil.setText(titleBar.titleText, StringRes.get("导入对象"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("导入"));
		ArrayList<String> names = new ArrayList<>();
		VcObjItem root = JNIOMapSrv.GetObjItemObjItem(lpObjItem, 0);
		// A null root or a missing group leaves the list empty, because the loop checks group on
		// every pass.
		VcObjGroup group = root == null ? null : (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(root.lpObjBuf, 30);
		for (int i = 0; group != null && i < group.nChild; i++) {
			VcObjItem item = JNIOMapSrv.GetObjItemObjItem(group.lpChild, i);
			// Null children are skipped, so a list position can differ from the child's index.
			if (item != null) names.add(DataUtil.toStr(JNIOMapSrv.GetObjItemObjName(item.lpThis, 0)));
		}
		((ListView) findViewById(R.id.listView_l)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whether or not the tree was merged, so lpObjItem must not be used after the screen
		// is destroyed.
		JNIOmShare.CkFreeGroupItemTree(lpObjItem, true);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
			return;
		}
		Bundle b = new Bundle();
		// Defaults handed to the options screen: group 1, with attachments imported.
		b.putInt("idGroup", 1);
		b.putBoolean("bImportAtta", true);
		ViewUtil.startForResult(this, MapObjImportOptActivity.class, 1, b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		// A null result bundle or another request code leaves the tree unmerged and the screen
		// open.
		if (requestCode != 1 || b == null) return;
		int idRet = JNIOMapSrv.MergeObjGroupTreeToMainGroup1(lpObjItem, b.getInt("iImportOpt"), b.getBoolean("bImportAtta"), true, b.getInt("idGroup"));
		// A negative id means the merge failed; the screen stays open so the import can be tried
		// again.
		if (idRet < 0) {
			oFun.showToast(this, StringRes.get("操作失败"));
			return;
		}
		// The config is saved only after a successful merge, then the screen closes.
		JNIOMapSrv.DbSaveCfg(true, true);
		oFun.showToast(this, StringRes.get("操作成功"));
		finish();
	}
}
