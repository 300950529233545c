package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Imports or exports objects. Given strFilePath the file is imported at once; otherwise its rows
 * pick a file to import (FileSelectActivity, request 21101) or open MapObjExportActivity. The
 * engine decodes the file into a tree, which MapObjImportActivity imports, or which goes back to
 * the caller as lLongData when bParsetOvCad.
 */
public class KmlExportActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	boolean bParsetOvCad;
	TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleText, StringRes.get("导入/导出"));
		ListView list = findViewById(R.id.listView_l);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
				Arrays.asList(StringRes.get("导入"), StringRes.get("导出"))));
		list.setOnItemClickListener(this);
		Bundle b = getIntent().getExtras();
		if (b != null && b.getString("strFilePath") != null) {
			bParsetOvCad = b.getBoolean("bParsetOvCad");
			importFile(b.getString("strFilePath"));
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 1) {
			ViewUtil.startActivity(this, MapObjExportActivity.class, null);
			return;
		}
		Bundle b = new Bundle();
		b.putStringArray("strPatten", new String[] { "ovobj" });
		ViewUtil.startForResult(this, FileSelectActivity.class, 21101, b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (requestCode == 21101 && b != null && b.getString("strPath") != null) importFile(b.getString("strPath"));
	}

	/** Decodes the file into a message and takes its objects out as a tree. */
	void importFile(String path) {
		long msg = JNIOMapSrv.NewFndMsg();
		int ret = JNIOCommon.OvobjDecodeF(msg, StringUtil.strToBytes(path), null);
		if (ret != 0) {
			JNIOMapSrv.FreeSrvMsg(msg, 1);
			oFun.showMessage(this, JNIOCommon.GetOvobjDecodeErrTxt(ret));
			return;
		}
		long lpObjItem = JNIOConvObj.NewObjItem();
		boolean ok = JNIOCommon.GetSrvMsgObjItem(lpObjItem, msg, 0);
		JNIOMapSrv.FreeSrvMsg(msg, 1);
		if (!ok) {
			JNIOmShare.OmFree(lpObjItem);
			oFun.showMessage(this, StringRes.get("操作失败"));
			return;
		}
		Bundle b = new Bundle();
		if (bParsetOvCad) {
			b.putLong("lLongData", lpObjItem);
			ViewUtil.finishWithResult(this, b);
			return;
		}
		b.putLong("lpObjItem", lpObjItem);
		ViewUtil.startActivity(this, MapObjImportActivity.class, b);
		finish();
	}
}
