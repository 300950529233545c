/*
 * Shows and edits the attachment list of one map mark, the one named by the idObj extra. loadItems
 * rebuilds attaIds (main attachment first, then the backups) and the display rows from the engine.
 * addAttach and removeAttach write to the engine and then call loadItems again, so the list always
 * mirrors what is stored. Each successful change sets changed, and leaving by the back key or the
 * left title button returns a result bundle only in that case.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * The attachments of the mark "idObj": its main one and its backups. "Add" attaches a file, a
 * tapped row is taken off the mark. Returns a bundle when the attachments changed.
 */
public class SignAttachSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * Stays 0 when the intent carries no extras.
	 */
	int objId = 0;
	/**
	 * The mark's extra info as last loaded; removeAttach hands it back to the engine together with
	 * the new main id.
	 */
	VcMapSignExtInfo extInfo;
	/**
	 * attaIds and items stay index-aligned: row i shows attaIds.get(i), which is what
	 * removeAttach(position) relies on.
	 */
	ArrayList<Long> attaIds = new ArrayList<Long>();
	boolean changed = false;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/** Reads the mark's attachments again; false when the mark is gone. */
	boolean loadItems() {
		VcMapSign sign = JNIOMapSrv.GetObjMapSign(objId, true);
		if (sign == null) return false;
		// A mark without extra info is treated as having no attachments.
		extInfo = sign.ei != null ? sign.ei : new VcMapSignExtInfo();
		attaIds.clear();
		// Backups are read until nIdExtBak entries, the array length, or the first 0 id, whichever
		// comes first; e.g. nIdExtBak 3 with ids {5, 0, 7} adds only 5.
		if (extInfo.idExt != 0) attaIds.add((long) extInfo.idExt);
		for (int i = 0; extInfo.pidExtBak != null && i < extInfo.nIdExtBak && i < extInfo.pidExtBak.length; i++) {
			if (extInfo.pidExtBak[i] == 0) break;
			attaIds.add((long) extInfo.pidExtBak[i]);
		}
		items.clear();
		for (long id : attaIds) {
			VcMapSignAttachment sa = JNIOMapSrv.DbGetMapSaInfo(id, true);
			// An id the database does not know still gets a row, labelled with its id, so rows and
			// ids stay aligned.
			String name = sa == null ? StringRes.format("%s: %d", StringRes.get("附件不存在"), id)
					: StringUtil.fromBytes(JNIOCommon.GetFullExtName(sa.strName, sa.strExtTypeName));
			items.add(new ListItem(name, 0));
		}
		adapter.notifyDataSetChanged();
		return true;
	}

	void addAttach(String path) {
		long[] idAtta = new long[1];
		// The file is stored first; a negative return or a 0 id means it was not saved, and the
		// mark is left untouched.
		if (JNIOCommon.NamedSaveMapSaBuf(StringUtil.toBytes(path), idAtta, 1, JNIOmClient.GetSrvTime()) < 0 || idAtta[0] == 0) {
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		int ret = JNIOMapSrv.AppendObjMapSignSa(objId, idAtta[0]);
		if (ret < 0) {
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		// A return of 0 means no slot is free; the limit shown is MAX_SIGN_ATTAID_BAK_CNT + 1, the
		// backups plus the main attachment.
		if (ret == 0) {
			oFun.showMessage(this, StringRes.formatIndexed(StringRes.get("附件数量不能超过%1个"), JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1));
			return;
		}
		changed = true;
		loadItems();
	}

	/** Takes the attachment at pos off the mark: the first one left becomes the main one. */
	void removeAttach(int pos) {
		// The whole list is rewritten: after removing pos, index 0 becomes the main id and the
		// later ids fill the backup array in order, with unused slots left 0. E.g. ids [4, 9, 6]
		// with pos 0 give main 9 and backups {6, 0, ...}; an empty list sets main 0.
		attaIds.remove(pos);
		long[] bak = new long[JNIODef.MAX_SIGN_ATTAID_BAK_CNT];
		for (int i = 1; i < attaIds.size() && i <= bak.length; i++) bak[i - 1] = attaIds.get(i);
		JNIOMapSrv.SetObjMapSaInfo(objId, attaIds.isEmpty() ? 0 : attaIds.get(0), extInfo);
		JNIOMapSrv.SetObjMapSaBakAttaId(objId, bak);
		changed = true;
		loadItems();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ViewUtil gets the result first; a non-negative return means it has handled it.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		// Only request 1, started by the add button, carries a chosen file path.
		if (b == null || requestCode != 1) return;
		String path = b.getString("strPath");
		if (path != null && !path.isEmpty()) addAttach(path);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The prompt shows the row's text, and position is captured so that the row removed is the
		// one the user confirmed.
		if (parent != listView) return;
		oFun.showConfirm(this, null, StringRes.format("%s\n%s", items.get(position).text, StringRes.get("确定要删除此附件吗？")),
				(d, w) -> removeAttach(position));
	}

	void exitPage() {
		// Callers learn of a change only through this result, and the bundle carries no data.
		if (changed) ViewUtil.finishWithResult(this, new Bundle());
		else finish();
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			exitPage();
		} else if (view == titleRightBtn) {
			ViewUtil.startForResult(this, FileSelectActivity.class, 1, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) objId = b.getInt("idObj");
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("附件"));
		ViewUtil.setText(titleRightBtn, StringRes.get("添加"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		// A mark that no longer exists closes the screen at once.
		if (!loadItems()) finish();
	}
}
