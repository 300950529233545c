/*
 * Reads the friend or group id and the company flag from the extras in onCreate. Each search tap
 * runs search, which fetches that conversation's messages from JNIOMapSrv. It keeps those whose
 * formatted text contains the keyword and fills items and msgIds side by side. A row tap returns
 * msgIds at that position. The native message block is freed after each scan.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Searches the messages with the friend or group "lValud_idFnd" ("bCompany": the company's) for a
 * text; a tapped message returns its id under "lValud_idMsg", which the chat pages to.
 */
public class MsgSrhActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button backButton, searchButton;
	EditText searchEdit;
	ListView listView;

	long idFnd;
	boolean bCompany;
	ArrayList items = new ArrayList();
	/**
	 * Parallel to items: index i holds the id of row i, which onItemClick relies on.
	 */
	ArrayList<Long> msgIds = new ArrayList<Long>();
	SettingItemAdapter adapter = null;

	/** Lists the messages whose text holds the keyword. */
	void search(String keyword) {
		// Both lists are cleared together so positions stay aligned; each search replaces the
		// previous results.
		items.clear();
		msgIds.clear();
		// The count is taken first and passed as the fetch size. msgCount receives how many
		// actually came back, and the loop and free use that figure rather than n.
		int n = JNIOMapSrv.DbGetSrvMsgNum(idFnd, 0, 0, 0, 0, 0, 0, bCompany);
		int[] msgCount = new int[1];
		long retMsg = JNIOMapSrv.DbGetSrvMsg(idFnd, 0, 0, 0, 0, n, 1, msgCount, bCompany);
		for (int i = 0; i < msgCount[0]; i++) {
			long lMsg = JNIOMapSrv.GetSubSrvMsg(retMsg, i);
			VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(lMsg);
			// String.contains makes this a case-sensitive substring match.
			String text = StringUtil.bytesToString(JNIOMapSrv.FmtSrvMsgDetail(lMsg, 0, new int[1]));
			// A skipped message is added to neither list, which keeps the two in step.
			if (msg == null || text == null || !text.contains(keyword)) continue;
			SettingItem item = new SettingItem(text, 1);
			item.detail = TimeUtil.formatTime(msg.iLogTm, null);
			items.add(item);
			msgIds.add((long) msg.idLog);
		}
		// Frees the native block after the loop; no lMsg handle from it may be used past this
		// point.
		JNIOMapSrv.FreeSrvMsg(retMsg, msgCount[0]);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		Bundle b = new Bundle();
		b.putLong("lValud_idMsg", msgIds.get(position));
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		} else if (v == searchButton) {
			String keyword = ViewUtil.getText(searchEdit).trim();
			// An empty keyword does nothing and leaves earlier results on screen.
			if (!keyword.isEmpty()) search(keyword);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			idFnd = b.getLong("lValud_idFnd");
			bCompany = b.getBoolean("bCompany");
		}
		setContentView(R.layout.search_friend);
		titleText = (TextView) findViewById(R.id.textView_title);
		backButton = (Button) findViewById(R.id.btn_back);
		searchEdit = (EditText) findViewById(R.id.edit_serchFriend);
		searchButton = (Button) findViewById(R.id.btn_searchFriend);
		listView = (ListView) findViewById(R.id.listView_searchFriend);
		ViewUtil.setText(titleText, StrUtil.translate("查找聊天记录"));
		ViewUtil.setText(searchButton, StrUtil.translate("搜索"));
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
	}
}
