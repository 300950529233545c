/*
 * Manages the relate points (VcCadCoordAdj) stored through JNIOMapSrv. onCreate reads a
 * preselection and a single-select flag from the intent, loads the stored points into relatePts,
 * marks preselected ones through bTmpCheck, and builds rows. relatePts and rows stay index-aligned
 * because refreshRows rebuilds row i from point i. Edits go to RelatePtSetActivity and come back
 * in onActivityResult, which sets modified, and saveRelatePts writes the list back only when that
 * flag is set. Apply, or a tap in single-select mode, returns the chosen indexes as "listItemSel"
 * together with the points as "oarrOvRelSel".
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.OvSerializableArray;

import java.util.ArrayList;

public class RelatePtMgrActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RowEditListener{
	/**
	 * Request code for RelatePtSetActivity; onActivityResult matches it to tell edit results from
	 * file-picker results.
	 */
	final int requestEdit = 1;
	/**
	 * With no extras it finishes the activity and returns false, so onCreate stops before any view
	 * is created.
	 */
	boolean initBundleData() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			DebugLog.error(this, "InitBundleData bundle == null");
			this.finish();
		} else {
			selectedItems = extras.getIntArray("listItemSel");
			singleSelect = extras.getBoolean("bSingleSelect");
			return true;
		}
		return false;
	}
	LinearLayout toolbar;
	Button deleteButton;
	Button shareButton;
	Button importButton;
	Button exportButton;
	Button applyButton;
	Button leftButton;
	Button rightButton;
	TextView titleView;
	ListView listView;
	/**
	 * These are indexes into the stored list. onCreate marks each in-range index as checked and
	 * skips any that are out of range.
	 */
	int[] selectedItems = null;
	ArrayList<VcCadCoordAdj> relatePts = new ArrayList<VcCadCoordAdj>();
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	DeviceListAdapter adapter = null;
	boolean singleSelect = false;
	/**
	 * Set only when an edit result comes back; it gates saveRelatePts, so check toggles alone do
	 * not trigger a write.
	 */
	boolean modified = false;
	void setTexts() {
		ViewUtil.setText(titleView, LangText.format("%s%s", LangText.getLead("UTF8_RELATE_PT"), LangText.getTail("UTF8_MANAGEMENT")));
		ViewUtil.setText(leftButton, LangText.get("UTF8_BACK"));
		ViewUtil.setText(rightButton, LangText.get("UTF8_ADD"));
		ViewUtil.setText(deleteButton, LangText.get("UTF8_DELETE"));
		ViewUtil.setText(shareButton, LangText.get("UTF8_SHARE"));
		ViewUtil.setText(importButton, LangText.get("UTF8_IMPORT"));
		ViewUtil.setText(exportButton, LangText.get("UTF8_EXPORT"));
		ViewUtil.setText(applyButton, LangText.get("UTF8_APPLY"));
	}
	@Override
	public void onRowEdit(ArrayAdapter adapter, int pos, View view, final ListItem li) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("ovRelatePt", relatePts.get(pos));
		bundle.putInt("index", pos);
		ViewUtil.startForResult(this, RelatePtSetActivity.class, requestEdit, bundle);
	}
	/**
	 * Decodes the file into a find message. On a nonzero code it frees the message and shows that
	 * code's error text. Otherwise the relate-point objects (type 36) are converted to Java
	 * objects before the message is freed, and then go to the confirmation dialog.
	 */
	void importFromFile(String strInFile) {
		byte[] bufFile = ByteUtil.strToBytes(strInFile);
		long fmsg = JNIOMapSrv.NewFndMsg();
		int nRet = JNIOCommon.OvobjDecodeF(fmsg, bufFile, null);
		if (nRet != 0) {
			JNIOMapSrv.FreeSrvMsg(fmsg, 1);
			DialogUtil.showMessage(this, null, JNIOCommon.GetOvobjDecodeErrTxt(nRet));
			return;
		}
		Object bufListObj = JNIOmShare.GetFndMsgObjList(fmsg, 36);
		VcCadCoordAdj[] oarrOvRelImport = ByteUtil.convertObjList(bufListObj, VcCadCoordAdj.class);
		JNIOMapSrv.FreeSrvMsg(fmsg, 1);
		confirmImport(oarrOvRelImport);
	}
	/**
	 * Passes the total row count and the checked count to the share dialog; bPostCustom is true
	 * for export and false for share.
	 */
	void exportRelatePts(boolean bPostCustom) {
		int nIdx;
		nIdx = ListItem.countChecked(rows);
		ShareCallback cb = new ShareCallback(this, bPostCustom);
		DialogUtil.showShare(this, bPostCustom, rows.size(), nIdx, cb);
	}
	void confirmImport(VcCadCoordAdj[] oarrOvRelImport) {
		// Builds a numbered list of names, for example "1. A\n2. B\n", followed by the import
		// question. An empty import shows a message instead.
		int relImportLen = ByteUtil.arrayLength(oarrOvRelImport);
		if (relImportLen > 0) {
			String strInfo = LangText.get("UTF8_RELATED_PT_CONVERT_COORD");
			String strMsg = "";
			for (int i = 0; i < relImportLen; i++) {
				strMsg += LangText.format("%d. %s\n", i + 1, ByteUtil.bytesToStr(oarrOvRelImport[i].strName));
			}
			strMsg += LangText.format("\n%s?", LangText.get("UTF8_SURE_TO_IMPORT"));
			DialogUtil.showConfirmWithButton(this, strInfo, strMsg,
					new ImportCallback(this, oarrOvRelImport),
					LangText.get("UTF8_IMPORT"));
		} else {
			DialogUtil.showMessage(this, null, LangText.get("UTF8_NO_OBJECT_TO_IMPORT"));
		}
	}
	/** Appends shared relate points to the stored ones; with show, says how many came in. */
	static void importRelatePoints(Activity activity, VcCadCoordAdj[] list, boolean show) {
		// Stored points come first and the new ones are appended after them, with no check for
		// duplicates.
		ArrayList<VcCadCoordAdj> all = new ArrayList<VcCadCoordAdj>();
		VcCadCoordAdj[] old = JNIOMapSrv.GetOvRelatePtListInfo();
		for (int i = 0; i < ByteUtil.arrayLength(old); i++) all.add(old[i]);
		for (int i = 0; i < ByteUtil.arrayLength(list); i++) all.add(list[i]);
		JNIOMapSrv.SetOvRelatePtListInfo(all.toArray(new VcCadCoordAdj[0]));
		if (show) DialogUtil.showMessage(activity, null, LangText.format("%s: %d", LangText.get("UTF8_IMPORT"), ByteUtil.arrayLength(list)));
	}
	/**
	 * A null array is ignored, and the points are appended in order.
	 */
	public void addRelatePts(VcCadCoordAdj[] relatePts) {
		if (relatePts == null)
			return;
		for (int i = 0, len = relatePts.length; i < len; i++) {
			this.relatePts.add(relatePts[i]);
		}
	}
	/**
	 * Packs rows into a new find message that the caller owns. When no row is checked (nIdx 0)
	 * every row is included, otherwise only checked ones. n counts only the rows added, so the
	 * text stays numbered 1, 2, 3: with three rows and only the third checked, that row is
	 * numbered 1. Each temporary object is freed once it has been added and its text formatted.
	 */
	public long buildFindMsg(String strText[]) {
		long fmsg;
		String strSnipText = "";
		int size = rows.size();
		int n, i = 0, nIdx = ListItem.countChecked(rows);
		fmsg = JNIOMapSrv.NewFndMsg();
		for (i = 0, n = 0; i < size; i++) {
			boolean bAll = nIdx == 0;
			ListItem li = rows.get(i);
			boolean bSel = bAll || li.checked;
			if (!bSel) continue;
			
			VcCadCoordAdj adj = ByteUtil.convertObj(li.data, VcCadCoordAdj.class);
			if (adj == null) continue;
			
			long obj = JNIOCommon.NewOvRelatePtP(adj);
			JNIOmShare.AddFndMsgSignObj(fmsg, obj, 36);
			strSnipText += JNIOCommon.FmtObjBufMsgTxt(obj, 36, ++n);
			JNIOmShare.OmFree(obj);
		}
		if (strText != null && strText.length > 0)
			strText[0] = strSnipText;

		return fmsg;
	}

	void showFindResult() {
		String strText[] = new String[1];
		long fmsg = buildFindMsg(strText);
		FndSelectActivity.start(this, fmsg, strText[0]);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared handler runs first, and a result of 0 or more means it consumed the result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle extras = ViewUtil.getResultExtras(resultCode, data);
		if (extras == null) return;
		if (requestCode == requestEdit) {
			int index = extras.getInt("index");
			VcCadCoordAdj editedRelatePt = (VcCadCoordAdj) extras.getSerializable("ovRelatePt");
			// A null point with index 0 or more means delete that point. With index -1 it means a
			// new point was abandoned, so nothing changes.
			if (editedRelatePt == null) {
				if (index < 0) return;
				relatePts.remove(index);
			} else {
				// Index -1 comes from the add button and appends the point; any other index
				// replaces the point at that index.
				if (index < 0)
					relatePts.add(editedRelatePt);
				else
					relatePts.set(index, editedRelatePt);
			}
			this.modified = true;
			refreshRows();
		} else if (requestCode == FileSelectActivity.ACT_req_DIR_REQUEST) {
			importFromFile(extras.getString("strPath"));
		}
	}
	/**
	 * Rebuilds every row from relatePts and then notifies the adapter, so it needs the adapter
	 * that onCreate creates. Coordinates are shown with seven decimals, and the deviation line
	 * appears only when JNIODef.IsBigChina() is true.
	 */
	public void refreshRows() {
		rows.clear();
		int i, size = relatePts.size();
		for (i = 0; i < size; i++) {
			VcCadCoordAdj rp = relatePts.get(i);
			String strInfo = "";
			strInfo += LangText.format("%s: %s", LangText.get("UTF8_NAME"), ByteUtil.bytesToStr(rp.strName));
			if (JNIODef.IsBigChina()) {
				strInfo += LangText.format("\n%s: %s", LangText.get("UTF8_DEVIATION"), (rp.bOffset != 0) ? (LangText.get("UTF8_YES")) : LangText.get("UTF8_NO"));
			}
			strInfo += LangText.format("\n%s: %.7f", LangText.get("UTF8_LATITUDE"), rp.latAldador);
			strInfo += LangText.format("\n%s: %.7f", LangText.get("UTF8_LONGITUDE"), rp.lngAldador);
			strInfo += LangText.format("\nCAD_X: %.7f", rp.dxCad);
			strInfo += LangText.format("\nCAD_Y: %.7f", rp.dyCad);
			ListItem liRelatePt = new ListItem(strInfo, i);
			liRelatePt.buttonText = LangText.get("UTF8_EDIT");
			// row with an edit button
			liRelatePt.checkState = 288;
			liRelatePt.buttonListener = this;
			// The row's check mirrors bTmpCheck, so a selection kept on the point objects survives
			// a rebuild.
			liRelatePt.checked = rp.bTmpCheck != 0;
			liRelatePt.data = rp;
			rows.add(liRelatePt);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Returns the indexes of points with bTmpCheck set, in ascending order.
	 */
	ArrayList getCheckedIndexes() {
		int i, sz = relatePts.size();
		VcCadCoordAdj relatePt;
		ArrayList<Integer> seledIndexes = new ArrayList<Integer>();
		for (i = 0; i < sz; i++) {
			relatePt = relatePts.get(i);
			if (relatePt.bTmpCheck != 0)
				seledIndexes.add(i);
		}
		return seledIndexes;
	}
	
	void chooseExportFile() {
		FileSaveCallback cb = new FileSaveCallback(this);
		InputDialogUtil.showFileNameInput(this, "",
				JNIOCommon.GetOvFileExt(ExtDevTypes.RELATE_PT_FILE), cb);
	}

	/**
	 * Does nothing unless modified; otherwise it writes the whole list back in its current order.
	 */
	void saveRelatePts() {
		if (!modified) return;
		int sz = relatePts.size();
		VcCadCoordAdj[] adjs = new VcCadCoordAdj[sz];
		for (int i = 0; i < sz; i++)
			adjs[i] = relatePts.get(i);
		JNIOMapSrv.SetOvRelatePtListInfo(adjs);
	}

	/** Puts the chosen points themselves beside their positions: the callers read them as "oarrOvRelSel". */
	void putSelectedPoints(Bundle bundle, int[] selectedItems) {
		// Keeps the order of selectedItems, so pts[k] is the point at index selectedItems[k].
		VcCadCoordAdj[] pts = new VcCadCoordAdj[selectedItems.length];
		for (int i = 0; i < pts.length; i++)
			pts[i] = relatePts.get(selectedItems[i]);
		OvSerializableArray.putSerializableArray(bundle, "oarrOvRelSel", pts);
	}

	void saveAndFinish() {
		saveRelatePts();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			saveAndFinish();
		} else if (v == rightButton) {
			Bundle bundle = new Bundle();
			bundle.putInt("index", -1);
			ViewUtil.startForResult(this, RelatePtSetActivity.class, requestEdit, bundle);
		} else if (v == deleteButton) {
			int i, sz;
			VcCadCoordAdj relatePt;
			ArrayList<Integer> seledIndexes = getCheckedIndexes();
			sz = seledIndexes.size();
			// Delete requires at least one checked point.
			if (sz <= 0) {
				DialogUtil.showMessage(this, null, LangText.getFmt("UTF8_FMT_PLEA_SEL_LEAST_D_ITEM", new Object[]{1}));
				return;
			}
			// Refuses the delete if any checked point has bSysUse set. The loop runs downward, so
			// the message names the highest-index such point. The deletion itself happens in
			// DeleteCallback after confirmation.
			for (i = relatePts.size() - 1; i >= 0; i--) {
				relatePt = relatePts.get(i);
				if (relatePt.bTmpCheck == 0 || relatePt.bSysUse == 0)
					continue;
				DialogUtil.showMessage(this, null,
						LangText.getFmt("UTF8_FMT_RELATE_PT_S_USE_SYS_COORD_NO_DEL",
								new Object[]{ByteUtil.bytesToStr(relatePt.strName)}));
				return;
			}
			DeleteCallback cb = new DeleteCallback(this);
			DialogUtil.showConfirm(this, null,
					LangText.getFmt("UTF8_FMT_SURE_TO_DO_S",
							new Object[]{LangText.get("UTF8_DEL_ALL_SEL_ITEM")}),
					cb);
		} else if (v == shareButton) {
			if (!DialogUtil.checkCanShare(this, null, null))
				return;
			exportRelatePts(false);
		} else if (v == importButton) {
			FileSelectActivity.openFileSelect(this, ExtDevTypes.RELATE_PT_FILE);
		} else if (v == exportButton) {
			exportRelatePts(true);
		} else if (v == applyButton) {
			ArrayList<Integer> seledIndexes = getCheckedIndexes();
			int sz = seledIndexes.size();
			if (sz <= 0) {
				DialogUtil.showMessage(this, null, LangText.getFmt("UTF8_FMT_PLEA_SEL_LEAST_D_ITEM", new Object[]{1}));
				return;
			}
			// The list is saved first, so the returned indexes refer to the list as written back.
			saveRelatePts();
			int[] selectedItems = ByteUtil.toIntArray(seledIndexes);
			Bundle bundle = new Bundle();
			bundle.putIntArray("listItemSel", selectedItems);
			putSelectedPoints(bundle, selectedItems);
			ViewUtil.finishWithResult(this, bundle);
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBundleData()) return;
		Bundle extras = getIntent().getExtras();
		VcCadCoordAdj[] oarrOvRelImport = null;
		if (extras != null) {
			// An import array in the extras puts the screen in import mode: the toolbar is hidden
			// and the import is confirmed once the rows exist.
			oarrOvRelImport = (VcCadCoordAdj[]) OvSerializableArray.gettSerializableArray(extras, "oarrOvRelImport");
		}
		setContentView(R.layout.list_title_tool_m5_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		toolbar = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle5);
		deleteButton = (Button) findViewById(R.id.btn_toolbarMiddle1);
		shareButton = (Button) findViewById(R.id.btn_toolbarMiddle2);
		importButton = (Button) findViewById(R.id.btn_toolbarMiddle3);
		exportButton = (Button) findViewById(R.id.btn_toolbarMiddle4);
		applyButton = (Button) findViewById(R.id.btn_toolbarMiddle5);
		setTexts();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		if (singleSelect) {
			ViewUtil.setVisibility(toolbar, View.GONE);
		}
		deleteButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		adapter = new DeviceListAdapter(this, rows);
		listView.setAdapter(adapter);
		VcCadCoordAdj[] relatePtList = JNIOMapSrv.GetOvRelatePtListInfo();
		int i, size = ByteUtil.arrayLength(relatePtList);
		// Preselected indexes are marked on the loaded array before it is copied into relatePts.
		int iPos, nSelRelatePtCount = selectedItems == null ? 0 : selectedItems.length;
		for (i = 0; i < nSelRelatePtCount; i++) {
			iPos = selectedItems[i];
			if (iPos < 0 || iPos >= size) continue;
			relatePtList[iPos].bTmpCheck = 1;
		}
		for (i = 0; i < size; i++) {
			relatePts.add(relatePtList[i]);
		}
		refreshRows();
		if (oarrOvRelImport != null) {
			ViewUtil.setVisibility(toolbar, View.GONE);
			confirmImport(oarrOvRelImport);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView)
			return;
		ListItem li = rows.get(position);
		// position indexes both lists, which rely on the alignment kept by refreshRows.
		VcCadCoordAdj relatePt = relatePts.get(position);
		if (li == null || relatePt == null) return;
		// In single-select mode the tapped point is returned at once, after saving.
		if (singleSelect) {
			int[] selectedItems = { position };
			Bundle bundle = new Bundle();
			bundle.putIntArray("listItemSel", selectedItems);
			putSelectedPoints(bundle, selectedItems);
			saveRelatePts();
			ViewUtil.finishWithResult(this, bundle);
		} else {
			// The point and the row are flipped together so that refreshRows and getCheckedIndexes
			// see the same state.
			if (li.checked) {
				relatePt.bTmpCheck = 0;
				li.checked = false;
			} else {
				relatePt.bTmpCheck = 1;
				li.checked = true;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and closes like the back button while that button is enabled. When it is
		// disabled, the key is consumed and the screen stays open.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (leftButton.isEnabled()) {
			saveAndFinish();
			return true;
		} else {
			return true;
		}
	}
}
