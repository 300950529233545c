package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Picks a map script command: the kinds the script runs (map animation, audio and video
 * attachment), the one of "iCmdId" checked. A tapped kind returns "iDstCmd" and "lpDstCmd", the
 * command and the engine's argument block for it (JNIOMapSrv.NewMapScriptCmdArgv: a copy of
 * "lpCmdArgv" for the same kind, a new one otherwise).
 */
public class MapScriptCmdActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TitleBar titleBar;
	ListView listView;

	int cmdId;
	long cmdArgv;
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		int dstCmd = ((SettingItem) items.get(position)).intData;
		int[] pidCopy = { 0 };
		long dstArgv = JNIOMapSrv.NewMapScriptCmdArgv(dstCmd, dstCmd == cmdId ? cmdArgv : 0, pidCopy);
		if (dstArgv == 0 || pidCopy[0] == 0) {
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		Bundle b = new Bundle();
		b.putInt("iDstCmd", pidCopy[0]);
		b.putLong("lpDstCmd", dstArgv);
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) finish();
	}

	void addRow(String title, int cmd) {
		SettingItem item = new SettingItem(StringRes.get(title), 1);
		item.style = 4096;
		item.intData = cmd;
		item.checked = cmd == cmdId;
		items.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			cmdId = b.getInt("iCmdId");
			cmdArgv = b.getLong("lpCmdArgv");
		}
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, false);
		ViewUtil.setText(titleBar.titleLabel, StringRes.get("指令"));
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		addRow("地图动画", JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE);
		addRow("音频附件", JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO);
		addRow("视频附件", JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO);
		adapter.notifyDataSetChanged();
	}
}
