/*
 * Lists the custom map configurations held by the native map service and lets the user filter,
 * sort, check, edit, delete, regroup, share, export and import them. refreshList pulls configs
 * from JNIOMapSrv into ListItem rows shown by the adapter. Actions read the rows' checked flags,
 * write through JNIOMapSrv, set cfgChanged and refresh; onDestroy then saves the configs and
 * reloads the current map once. Intent extras can open the screen in select mode, which returns
 * chosen ids, or in import mode with a file path or pre-parsed maps. A scroll listener and a
 * repeating timer show the fast-scroll bar while scrolling and hide it after.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.IntCallback;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.Task;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the click, item-click, timer and text-watcher interfaces itself, so the toolbars,
 * list, refresh timer and filter field all call back into this one instance.
 */
public class CusMapMgrActivity extends BaseActivity2
		implements View.OnClickListener, AdapterView.OnItemClickListener, CountdownTimer.Callback, TextWatcher {

	TitleBar topBar;
	ListView listView;
	ToolBarViews bottomBar;

	/**
	 * 0 is normal management, 1 is single-select and any other nonzero value is multi-select; it
	 * is read from extras only when no import path is given.
	 */
	int selectType = 0;
	/**
	 * Row last toggled by a click; the editor receives it and sends it back as "iPostion" so the
	 * list can scroll to it.
	 */
	int lastClickPosition = 0;

	/**
	 * Rebuilt from scratch by refreshList, so state set on old ListItem objects does not survive a
	 * refresh.
	 */
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;

	/**
	 * Set by every write or delete; onDestroy uses it to save to the database and reload the
	 * current map once, not after each change.
	 */
	boolean cfgChanged = false;
	/* import-on-open support: when non-empty, the activity opens in import mode */
	String importPath = "";
	/**
	 * Taken from extras and passed on to the editor and to the caller of select mode.
	 */
	boolean isCompany = false;
	/* data-carrying import-on-open support */
	VcCustomMap[] importedMaps = null;

	/* fast scroll bar state */
	boolean fastScrollPending = false;
	/**
	 * Incremented by every onScroll callback; onRefreshTick compares it with the snapshot taken
	 * when scrolling went idle.
	 */
	int scrollCount = 0;
	int scrollCountSnapshot = 0;
	int refreshCount = 0;
	/**
	 * Started in onCreate and stopped in onDestroy; each tick calls onRefreshTick.
	 */
	CountdownTimer refreshTimer = new CountdownTimer(this);

	/**
	 * Builds each row's label from the map's fields, then keeps the row only if the lower-cased
	 * filter occurs in the lower-cased label, so a keyword matches any shown field, e.g. "abc"
	 * matches a host "ABC.example".
	 */
	public void refreshList() {
		String filter = ViewUtil.getText(filterEdit).toLowerCase();
		items.clear();

		// The native call returns the list already ordered by the current sort type and direction.
		VcCustomMap[] maps = JNIOMapSrv.GetCustomMapCfgList(listFilterType, filterInvert);
		// A null list is treated as empty, so the list is simply cleared.
		if (maps == null)
			maps = new VcCustomMap[0];

		for (VcCustomMap map : maps) {
			/* protocols 2 and 3 without auth type hide their URL */
			boolean isAuthProto = (map.iProto == 2 || map.iProto == 3);
			// Example: iProto 2 with iAuthType 0 hides the URL line; iProto 2 with iAuthType 1, or
			// iProto 1, shows it; a hidden URL is also not searched by the filter.
			boolean hideUrl = isAuthProto && map.iAuthType == 0;

			String label = StringRes.get("地图ID") + ": " + map.idMap + "\n"
					+ StringRes.get("地图名称") + ": " + StringUtil.bytesToString(map.strName) + "\n"
					+ StringRes.get("分组") + ": " + StringUtil.bytesToString(map.strGroup) + "\n"
					+ StringRes.get("协议") + ": " + JNIOMultiLang.GetCusMapProtoName(map.iProto) + "\n"
					+ StringRes.get("主机名") + ": " + StringUtil.bytesToString(map.strHost);
			if (!hideUrl)
				label += "\nURL: " + StringUtil.bytesToString(map.strUrl);

			// An empty filter keeps every row.
			if (!filter.isEmpty() && label.toLowerCase().contains(filter) == false)
				continue;

			ListItem item = new ListItem(label, 12);
			item.flags = 4096;
			// The map id stored here is what every action uses to find the config again.
			item.id = map.idMap;
			item.obj = map;
			// Every row that reaches this point already matched, so with a non-empty filter every
			// shown row is highlighted.
			if (!filter.isEmpty() && label.toLowerCase().contains(filter)) {
				item.highlight = true;
				item.highlightText = filter;
				item.highlightColor = Color.RED;
			}
			items.add(item);
		}
		// The adapter must exist before the first call; onCreate creates it just before calling
		// this.
		adapter.notifyDataSetChanged();
	}

	TextView filterLabel;
	EditText filterEdit;
	/**
	 * Sort type and direction passed to the native list call; setFilterType changes both.
	 */
	int listFilterType = CoordConst.SORT_BY_ID;
	boolean filterInvert = true;

	/* show the group-edit dialog for one or more already-selected custom map
	ids; sets the group on all maps when confirmed */
	void showGroupEditor(ArrayList<Integer> alIds) {
		// Fresh configs are loaded by id before the dialog opens; the caller makes sure the list
		// is non-empty, which the default text taken from the first map needs.
		int mapCount = alIds.size();
		VcCustomMap[] oarrMap = new VcCustomMap[mapCount];
		for (int i = 0; i < mapCount; ++i)
			oarrMap[i] = JNIOMapSrv.GetCustomMapCfg(alIds.get(i));

		InputDialog.showInput(this, strEdit -> {
			byte[] utf8Group = StringUtil.stringToBytes(strEdit);
			for (VcCustomMap oMap : oarrMap) {
				oMap.strGroup = utf8Group;
				// Passing false writes over the existing config, the same mode the import uses for
				// choice 0.
				JNIOMapSrv.SetCustomMapCfg(oMap, false);
				cfgChanged = true;
			}
			refreshList();
		}, StringRes.get("修改分组"),
				StringRes.format("%s:", StringRes.get("请输入分组名称")),
				StringUtil.bytesToString(oarrMap[0].strGroup), null, null, 0);
	}

	void showMoreMenu() {
		ActionSheet sheet = new ActionSheet();

		// Import and export both run through runAfterCheck before doing anything.
		sheet.add(StringRes.get("导入"), this::onImportClick);
		sheet.add(StringRes.get("导出"), this::onExportClick);
		sheet.add(StringRes.get("按ID排序"), this::sortById);
		sheet.add(StringRes.get("按名称排序"), this::sortByName);
		sheet.add(StringRes.get("按分组排序"), this::sortByGroup);
		sheet.add(StringRes.get("按主机名排序"), this::sortByHost);
		InputDialog.showMenu(this, StringRes.format("%s", StringRes.get("更多")), sheet);
	}

	/* choose an import file after the check passes */
	private void onImportClick() {
		// A picked file comes back in onActivityResult under request code 21101, which calls
		// importFile.
		oFun.runAfterCheck(this, this::selectImportFile);
	}

	private void selectImportFile() {
		FileSelectActivity.openFileSelect(this, CoordConst.FILE_TYPE_CUS_MAP);
	}

	/* export the maps after the check passes */
	private void onExportClick() {
		oFun.runAfterCheck(this, this::exportAll);
	}

	/* import-file preview: shows maps in the file and lets the user decide how to import */
	public void showImportPreview(VcCustomMap[] oarrFile) {
		// A count of zero or less shows a message and nothing is imported.
		int iFileCount = StringUtil.getLength(oarrFile);
		if (iFileCount <= 0) {
			oFun.showMsg(this, StringRes.get("没有可导入的对象"));
			return;
		}

		String strMsgSub = StringRes.get("自定义地图");

		StringBuilder builder = new StringBuilder();
		boolean bHasDup = false;
		for (int i = 0; i < iFileCount; ++i) {
			builder.append(StringRes.format("%d. %s", i + 1, StringUtil.bytesToString(oarrFile[i].strName)));
			// An existing config with the same id marks the entry as a duplicate, e.g. "2.
			// name[... 7]" when id 7 is already stored.
			VcCustomMap oDb = JNIOMapSrv.GetCustomMapCfg(oarrFile[i].idMap);
			if (oDb != null) {
				bHasDup = true;
				builder.append(StringRes.format("[%s, %s: %d]", StringRes.get("已存在"), StringRes.get("地图ID"), oDb.idMap));
			}
			builder.append("\n");
		}
		builder.append(StringRes.format("\n%s", StringRes.get("确定要导入吗？")));

		// Choice codes: 1 adds the maps as new, 0 overwrites.
		IntCallback intResult = applyResult -> applyImportResult(oarrFile, iFileCount, applyResult);
		DialogInterface.OnClickListener btnAdd = (d, w) -> onAddChoice(intResult, d, w);
		DialogInterface.OnClickListener btnReplace = (d, w) -> onOverwriteChoice(intResult, d, w);
		DialogInterface.OnClickListener btnCancel = (d, w) -> onImportDismiss(d, w);
		// With duplicates the user picks add, overwrite or cancel; without them the single import
		// button uses overwrite mode, choice 0.
		if (bHasDup) {
			oFun.showThreeButtonDialog(this, strMsgSub, builder.toString(), btnAdd, StringRes.get("添加"), btnReplace,
					StringRes.get("覆盖"), btnCancel, StringRes.get("取消"));
		} else {
			oFun.showTwoButtonDialog(this, strMsgSub, builder.toString(), btnReplace,
					StringRes.get("导入"), btnCancel, StringRes.get("取消"));
		}
	}

	/* apply import results: counts successes and shows a summary dialog */
	private void applyImportResult(VcCustomMap[] oarrFile, int iFileCount, int iChoice) {
		// Any nonzero choice means add mode.
		boolean bAdd = (iChoice != 0);
		int iSuccessCnt = 0;
		int iErrCnt = 0;

		for (VcCustomMap oFile : oarrFile) {
			int iRet = JNIOMapSrv.SetCustomMapCfg(oFile, bAdd);
			if (iRet == CoordConst.CFG_SET_OK) {
				++iSuccessCnt;
			} else if (iRet == CoordConst.CFG_SET_ERR && iErrCnt == 0) {
				iErrCnt = 1;
			}
		}
		// Marked as changed even when nothing succeeded, so onDestroy still saves and reloads.
		cfgChanged = true;
		refreshList();

		// Full success shows nothing in file or menu import; only import of passed-in maps shows a
		// dialog that closes the screen.
		if (iSuccessCnt == iFileCount) {
			if (importedMaps != null) {
				/* data import: show success dialog, finish on confirm */
				DialogInterface.OnClickListener btnOk = (d, w) -> exitAfterImport(d, w);
				oFun.showOkDialog(CusMapMgrActivity.this, null,
						StringRes.get("导入完成"), btnOk, StringRes.get("确定"));
			}
			return;
		}

		// Example: 3 of 5 maps saved gives "(3/5)" after the completion text.
		String strMsg = StringRes.format("%s(%d/%d)", StringRes.get("操作完成"), iSuccessCnt, iFileCount);
		if (iErrCnt != 0) {
			strMsg += StringRes.format("\n%s: %s", StringRes.get("提示"),
					JNIOCommon.GetCustomMapCfgErrTxt(CoordConst.CFG_SET_ERR));
		}
		// importedMaps is non-null only when the screen was opened with pre-parsed maps, so it
		// closes after the user confirms.
		if (importedMaps != null) {
			/* data import: flag the import and close on confirm */
			AppSettings.cusMapImported = true;
			DialogInterface.OnClickListener btnOk = (d, w) -> finishActivity(d, w);
			oFun.showOkDialog(CusMapMgrActivity.this, null, strMsg, btnOk, StringRes.get("确定"));
		} else {
			oFun.showMsg(CusMapMgrActivity.this, strMsg);
		}
	}

	/* callback for the add button: apply add-mode result */
	private static void onAddChoice(IntCallback intResult, DialogInterface dialog, int which) {
		intResult.call(1);
	}

	/* callback for the overwrite/import button: apply replace-mode result */
	private static void onOverwriteChoice(IntCallback intResult, DialogInterface dialog, int which) {
		intResult.call(0);
	}

	/* callback for cancel button: close when importing passed-in maps */
	private void onImportDismiss(DialogInterface dialog, int which) {
		if (importedMaps != null)
			finish();
	}

	/* flag the import and close on confirm */
	private void exitAfterImport(DialogInterface dialog, int which) {
		AppSettings.cusMapImported = true;
		finish();
	}

	/* generic: finish activity on dialog confirm */
	private void finishActivity(DialogInterface dialog, int which) {
		finish();
	}

	/* select-all mode: returns every item in the list on user confirm */
	private void selectAllItems(DialogInterface dialog, int which) {
		returnSelectedIds(items);
	}

	/* delete the checked maps, or all maps when none are checked */
	private void deleteSelectedMaps(int iSelCount, ArrayList<Integer> alSelIds, DialogInterface dialog, int which) {
		int[] idArr;
		if (iSelCount == 0) {
			int iItemCnt = items.size();
			idArr = new int[iItemCnt];
			for (int i = 0; i < iItemCnt; ++i)
				idArr[i] = items.get(i).id;
		} else {
			idArr = new int[iSelCount];
			for (int i = 0; i < iSelCount; ++i)
				idArr[i] = alSelIds.get(i);
		}
		JNIOMapSrv.DelCustomMapCfg(idArr);
		oFun.notifyMapChanged();
		cfgChanged = true;
		refreshList();
		// The configs are already gone when this asks; saying no leaves the files under
		// "/map/<id>" on disk.
		oFun.showConfirm(this, null, StringRes.get("是否同时删除数据库文件？"),
				(d, w) -> deleteDbFiles(idArr, d, w));
	}

	/* remove the database files of the deleted maps */
	private static void deleteDbFiles(int[] idArr, DialogInterface dialog, int which) {
		// Example: id 5 resolves "/map/5"; an unresolved path or a missing file is skipped.
		for (int idMap : idArr) {
			String strPath = oFun.getFullPath("/map/" + idMap);
			if (strPath == null)
				continue;
			File file = new File(strPath);
			if (file.exists())
				FileUtil.delete(file);
		}
	}

	/**
	 * onCreate may later relabel the right title button in select mode.
	 */
	void bindTexts() {
		ViewUtil.setText(topBar.tvTitle, StringRes.get("自定义地图管理"));
		ViewUtil.setText(topBar.btnRight, StringRes.get("添加"));

		ViewUtil.setText(filterLabel, StringRes.get("关键字过滤"));
		ViewUtil.setHint(filterEdit, StringRes.get("您可以输入关键字进行过滤"));

		ViewUtil.setText(bottomBar.btnFirst, StringRes.get("修改地图"));
		ViewUtil.setText(bottomBar.btnSecond, StringRes.get("删除"));
		ViewUtil.setText(bottomBar.btnThird, StringRes.get("分享"));
		ViewUtil.setText(bottomBar.btnFourth, StringRes.get("修改分组"));
		ViewUtil.setText(bottomBar.btnFifth, StringRes.get("更多"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-empty "strPath" selects file import; otherwise the extras may carry pre-parsed
		// maps and a select type.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			importPath = extras.getString("strPath", "");
			isCompany = extras.getBoolean("bCompany");
			/* data-carrying import: deserialize pre-parsed maps */
			if (importPath.isEmpty()) {
				// With no maps in the extras this stays null and the screen acts as a plain
				// manager.
				importedMaps = StringUtil.cast(OvSerializableArray.gettSerializableArray(extras, "oarrOvCmImport"), VcCustomMap[].class);
				selectType = extras.getInt("iSltType", 0);
			}
		}

		setContentView(R.layout.cus_map_mgr);
		topBar = new TitleBar(this);
		listView = (ListView) findViewById(R.id.listView_l);
		bottomBar = new ToolBarViews(this);

		filterLabel = (TextView) findViewById(R.id.textView_filter);
		filterEdit = (EditText) findViewById(R.id.edit_filter);
		// Each edit of the filter field reaches afterTextChanged, which reloads the list.
		filterEdit.addTextChangedListener(this);

		bindTexts();

		if (selectType > 0) {
			/* in select mode, hide the static bottom toolbar */
			ViewUtil.setVisibility(bottomBar.layout, View.GONE);
		}

		topBar.bindClick(this, true);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling or flinging shows the fast-scroll bar; going idle records the
				// scroll count and lets the timer hide the bar later.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					fastScrollPending = true;
					scrollCountSnapshot = scrollCount;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					fastScrollPending = false;
					if (!listView.isFastScrollEnabled())
						listView.setFastScrollEnabled(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				++scrollCount;
			}
		});

		bottomBar.bindClick(this);

		// The adapter has to exist before refreshList runs on the next line.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		refreshList();

		// The preview opens on top of the already loaded list.
		if (importedMaps != null) {
			showImportPreview(importedMaps);
		}

		if (selectType != 0) {
			ViewUtil.setText(topBar.btnRight, StringRes.get("选择"));
		}

		// File import runs only after the list is loaded, so its preview also shows over the list.
		if (!importPath.isEmpty()) {
			importFile(importPath);
		}

		// Starts the repeating tick that drives onRefreshTick.
		refreshTimer.start(100L, 100L);
	}

	@Override
	protected void onDestroy() {
		// The timer stops first so no tick reaches the list while the screen is torn down.
		refreshTimer.stop();
		if (cfgChanged) {
			// Saves all changes at once, then switches to the current map id again so it reloads
			// with the new configs.
			JNIOMapSrv.DbCfgSetCustomMapCfg();
			if (AppContext.MapSettings != null) {
				int iCurMap = AppContext.MapSettings.getCurrentMapId();
				AppContext.MapSettings.switchToMap(iCurMap);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == topBar.btnBack) {
			finish();
		} else if (v == topBar.btnRight) {
			// In select mode the right button returns the chosen ids and never opens the editor.
			if (selectType != 0) {
				/* collect checked items */
				ArrayList<ListItem> alChecked = ListItem.getCheckedList(items);

				if (selectType == 1) {
					/* single-select: exactly one item must be checked */
					if (alChecked.size() != 1) {
						oFun.showMsg(this, StringRes.get("请选择单个条目"));
						return;
					}
				} else {
					/* multi-select: no checked items -> ask to select all */
					if (items.isEmpty()) {
						oFun.showMsg(this, StringRes.get("没有任何条目"));
						return;
					}
					if (alChecked.isEmpty()) {
						oFun.showConfirm(this, null,
								StringRes.get("您确定要选择所有条目吗？"),
								this::selectAllItems);
						return;
					}
				}
				returnSelectedIds(alChecked);
				return;
			}

			// If getSingleChecked returns a row, its config goes to the editor under "CusMap"; the
			// editor's result comes back under request code 0x3E9.
			ListItem oBaseItem = ListItem.getSingleChecked(items);
			Bundle oBundle = new Bundle();
			if (oBaseItem != null) {
				VcCustomMap oMapCopy = JNIOMapSrv.GetCustomMapCfg(oBaseItem.id);
				oBundle.putSerializable("CusMap", oMapCopy);
				oBundle.putBoolean("bCompany", isCompany);
			}
			ViewUtil.startForResult(this, CusMapSetActivity.class, 0x3E9, oBundle);
		} else if (v == bottomBar.btnFirst) {
			ListItem oBaseItem = ListItem.getSingleChecked(items);
			if (oBaseItem == null) {
				oFun.showMsg(this, StringRes.get("请选择单个条目"));
				return;
			}
			// Also uses request code 0x3E9 and passes the last clicked row so the list can scroll
			// back to it.
			CusMapSetActivity.startEditor(this, 0x3E9, oBaseItem.id, lastClickPosition);
		} else if (v == bottomBar.btnSecond) {
			if (items.isEmpty()) {
				oFun.showMsg(this, StringRes.get("没有任何条目"));
				return;
			}

			/* collect checked item ids (all maps are deleted when none are checked) */
			ArrayList<Integer> alSelIds = new ArrayList<Integer>();
			for (ListItem oItem : items) {
				if (oItem.checked == false)
					continue;
				alSelIds.add(oItem.id);
			}

			int iSelCount = alSelIds.size();
			String strMsg = (iSelCount == 0
					? StringRes.get("确定要删除所有自定义地图吗？")
					: StringRes.get("确定要删除所有选择的条目吗？"));

			DialogInterface.OnClickListener btnOk = (dialog, which) ->
					deleteSelectedMaps(iSelCount, alSelIds, dialog, which);
			oFun.showConfirm(this, null, strMsg, btnOk);
		} else if (v == bottomBar.btnThird) {
			// Sharing also runs through runAfterCheck first.
			oFun.runAfterCheck(this, this::showShareMenu);
		} else if (v == bottomBar.btnFourth) {
			if (items.isEmpty()) {
				oFun.showMsg(this, StringRes.get("没有任何条目"));
				return;
			}

			/* collect checked ids (must not fall back to all) */
			ArrayList<Integer> alSelIds = new ArrayList<Integer>();
			for (ListItem oItem : items) {
				if (oItem.checked == false)
					continue;
				alSelIds.add(oItem.id);
			}
			if (alSelIds.size() <= 0) {
				oFun.showMsgBox(CusMapMgrActivity.this, null,
						StringRes.get("您必须至少选中一项修改内容"));
				return;
			}

			showGroupEditor(alSelIds);
		} else if (v == bottomBar.btnFifth) {
			showMoreMenu();
		}
	}

	/**
	 * Maps menu codes 1 to 4 to sort constants and ignores any other code. Picking the same sort
	 * again flips the direction, and a new sort resets it to true. Example: starting at SORT_BY_ID
	 * with true, "by ID" makes it false; "by name" then gives SORT_BY_NAME with true.
	 */
	void setFilterType(int iType) {
		int iMapType = -1;
		switch (iType) {
		case 1: /* by id */
			iMapType = CoordConst.SORT_BY_ID;
			break;
		case 2: /* by name */
			iMapType = CoordConst.SORT_BY_NAME;
			break;
		case 3: /* by group */
			iMapType = CoordConst.SORT_BY_GROUP;
			break;
		case 4: /* by host */
			iMapType = CoordConst.SORT_BY_HOST;
			break;
		}
		if (iMapType < 0) {
			return;
		}
		if (iMapType == listFilterType)
			filterInvert = !filterInvert;
		else
			filterInvert = true;
		listFilterType = iMapType;
		refreshList();
	}

	void sortById() {
		setFilterType(1);
	}

	void sortByName() {
		setFilterType(2);
	}

	void sortByGroup() {
		setFilterType(3);
	}

	void sortByHost() {
		setFilterType(4);
	}

	/**
	 * The extension picks the parser: txt and xml are read as map profiles, anything else as an
	 * OVOBJ file. Both paths end in showImportPreview, which handles an empty result.
	 */
	void importFile(String strPathArg) {
		String strPathExt = JNIOCommon.GetPathNameExt(strPathArg);
		byte[] utf8Path = StringUtil.stringToBytes(strPathArg);

		/* parse the file, then show the import preview */
		VcCustomMap[] oarrFile = null;
		if (strPathExt.equals("txt") || strPathExt.equals("xml")) {
			/* txt/xml map profile, parse directly */
			oarrFile = JNIOMapSrv.GetFileCustomMap(utf8Path);
			if (oarrFile == null) {
				oFun.showMsg(this, StringRes.get("解析失败"));
				return;
			}
		} else {
			/* binary OVOBJ file; 37 is the custom map object type */
			long sp = JNIOMapSrv.NewFndMsg();
			int iRet = JNIOCommon.OvobjDecodeF(sp, utf8Path, null);
			// A nonzero code is shown through GetOvobjDecodeErrTxt; the native message is freed
			// before returning.
			if (iRet != 0) {
				JNIOMapSrv.FreeSrvMsg(sp, 1);
				oFun.showMsgBox(this, null, JNIOCommon.GetOvobjDecodeErrTxt(iRet));
				return;
			}
			Object oBufTmp = JNIOmShare.GetFndMsgObjList(sp, 37);
			oarrFile = StringUtil.toObjArray(oBufTmp, VcCustomMap.class);

			// Freed only after the objects are copied into the Java array.
			JNIOMapSrv.FreeSrvMsg(sp, 1);
		}
		showImportPreview(oarrFile);
	}

	void pickFindResult() {
		// One-element array used as an out parameter for the text form of the maps.
		String strInfo[] = new String[1];
		long sp = buildShareMsg(strInfo);
		FndSelectActivity.start(this, sp, strInfo[0]);
	}

	/* ask for a file name and save the maps to an export file */
	void exportToFile() {
		ExportCallback onSave = (strPath, strName) -> saveExportFile(strPath, strName);
		// The extension for custom map files is supplied to the save dialog.
		String strExt = JNIOCommon.GetOvFileExt(CoordConst.FILE_TYPE_CUS_MAP);
		InputDialog.showSaveFile(this, StringRes.get("自定义地图"), strExt, onSave);
	}

	private void saveExportFile(String strPath, String strName) {
		long sp = buildShareMsg(null);
		boolean bOk = JNIOCommon.OvobjEncodeF(strPath, sp, null);
		// The native message is freed whether encoding worked or not.
		JNIOMapSrv.FreeSrvMsg(sp, 1);
		if (bOk) {
			oFun.showMsg(this, StringRes.get("操作成功"));
		} else {
			oFun.showMsg(this, StringRes.get("保存文件失败"));
		}
	}

	void reloadList() {
		refreshList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit re-fetches and re-filters the whole list through the native service.
		reloadList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {

			ListItem oBaseItem = items.get(position);
			if (oBaseItem == null)
				return;
			int type = oBaseItem.type;
			StringRes.noteInt(type);

			/* 12: checkbox item */
			if (type == 12) {
				oBaseItem.checked = oBaseItem.checked ? false : true;
				lastClickPosition = position;
				adapter.notifyDataSetChanged();
			}
		}

	}

	/* return checked map ids to startActivityForResult caller */
	private void returnSelectedIds(ArrayList<ListItem> alItems) {
		// Ids go under "IntArrayListIdMap" with the company flag, and the screen finishes with
		// that result.
		ArrayList<Integer> alSltItems = new ArrayList<Integer>();
		for (ListItem oItem : alItems) {
			alSltItems.add(oItem.id);
		}
		Bundle oBundle = new Bundle();
		oBundle.putIntegerArrayList("IntArrayListIdMap", alSltItems);
		oBundle.putBoolean("bCompany", isCompany);
		ViewUtil.finishWithResult(this, oBundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ViewUtil.handleResult gets the first chance; a result of zero or more means it handled
		// the result.
		if (ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle dataBundle = ViewUtil.getResultBundle(resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0x3E9) {
			if (dataBundle != null) {
				int position = dataBundle.getInt("iPostion");
				boolean needReset = dataBundle.getBoolean("bNeedReset", false);
				// After the refresh the edited row is toggled again by position.
				if (needReset) {
					cfgChanged = true;
					refreshList();
					ListItem oBaseItem = items.get(position);
					if (oBaseItem == null) {
						return;
					}
					oBaseItem.checked = oBaseItem.checked ? false : true;
					adapter.notifyDataSetChanged();
				}
				// -1 means the editor made a new map; its row is found by id so the list can
				// scroll to it.
				if (position == -1) {
					cfgChanged = true;
					refreshList();

					int idMap = dataBundle.getInt("idMap");
					for (int i = 0; i < items.size(); ++i) {
						if (idMap == items.get(i).id) {
							position = i;
							break;
						}
					}
				}
				listView.setSelection(position);
			} else {
				// A success without data still counts as a change and refreshes.
				cfgChanged = true;
				refreshList();
			}
			return;
		}
		if (dataBundle == null)
			return;

		/* a file has been selected for import */
		if (requestCode == 21101) {
			String strPathNm = dataBundle.getString("strPath");
			importFile(strPathNm);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static void startSelf(Activity owner, int requestCode) {
		// Passes no extras, so the screen opens in plain management mode.
		ViewUtil.startForResult(owner, CusMapMgrActivity.class, requestCode, null);
	}

	/* open the custom map manager; only supported with the SQLite map database */
	public static void startCusMapMgr(Activity owner, int requestCode) {
		// Other database engines get a message and the screen is not opened.
		if (JNIOMapSrv.GetMapDbEngineType() != JNIODef.DB_ENGINE_TYPE_SQLITE()) {
			oFun.showMsg(owner, StringRes.get("只有新版数据库才支持自定义地图，请先到系统设置的高级中把数据库类型改为新版"));
			return;
		}
		Task taskSelf = () -> {
			startSelf(owner, requestCode);
		};
		taskSelf.run();
	}

	/* build a find message holding the checked maps (all maps when none are checked),
	   also write the text form */
	public long buildShareMsg(String[] strInfo) {
		int iItemCnt = items.size();
		int iCountType = ListItem.countChecked(items);
		long sp = JNIOMapSrv.NewFndMsg();
		StringBuilder sb = new StringBuilder();
		int mapCnt = 0;

		for (int i = 0; i < iItemCnt; ++i) {
			ListItem oBaseItem = items.get(i);
			boolean result = false;
			if (iCountType == 0)
				result = true;
			if (oBaseItem.checked)
				result = true;

			if (!result)
				continue;

			VcCustomMap oMap = StringUtil.cast(oBaseItem.obj, VcCustomMap.class);
			// Rows without a map object are skipped and do not advance the numbering.
			if (oMap == null)
				continue;

			/* 37: custom map object type */
			long spMap = JNIOCommon.NewCustomMapP(oMap);
			JNIOmShare.AddFndMsgSignObj(sp, spMap, 37);
			++mapCnt;
			sb.append(JNIOCommon.FmtObjBufMsgTxt(spMap, 37, mapCnt));
			// The per-map native copy is freed once it has been added to the message and
			// formatted.
			JNIOmShare.OmFree(spMap);
		}

		// Export passes null, so no text is written back.
		if (strInfo != null && strInfo.length > 0) {
			strInfo[0] = sb.toString();
		}
		return sp;
	}

	/* export the checked (or all) maps to a file */
	void exportAll() {
		// The same confirmation path as sharing, but ending in a file save.
		shareSelected(true);
	}

	/* share entry: offers sharing to friends or a QR code image */
	void showShareMenu() {
		if (items.isEmpty()) {
			oFun.showMsg(this, StringRes.get("没有任何条目"));
			return;
		}
		String[] astrOption = {
				StringRes.get("分享给好友"),
				StringRes.get("生成二维码")
		};
		DialogInterface.OnClickListener shareClick = (dialog, which) -> {
			// Option 0 shares the confirmed selection to friends; option 1 makes a QR image for
			// one checked map.
			boolean bShareFriend = (which == 0);
			if (bShareFriend) {
				if (oFun.canShareToFriends(this, false))
					shareSelected(false);
			} else {
				ListItem oSltItem = ListItem.getSingleChecked(items);
				if (oSltItem == null) {
					oFun.showMsg(this, StringRes.get("请选择单个条目"));
					return;
				}
				int[] cbOut = new int[1];
				byte[] qrImage = JNIOCommon.CreateCusMapTxtQRcodeLogoImage(oSltItem.id, cbOut);
				if (qrImage.length == 0) {
					oFun.showMsg(this, StringRes.get("分享失败"));
					return;
				}
				VcMemData qrData = JNIOCommon.ByteArrayToMemData(qrImage);
				// The image file name is built as "<id>_<name>.png".
				qrData.sData = StringRes.format("%s_%s%s", oSltItem.id, StringUtil.bytesToString(((VcCustomMap) oSltItem.obj).strName), ".png");
				Bundle bdTransfer = new Bundle();
				bdTransfer.putSerializable("oMemData", qrData);
				bdTransfer.putBoolean("qr", true);
				ViewUtil.start(this, ShowImgActivity.class, bdTransfer);
			}
			dialog.dismiss();
		};
		oFun.showChoiceDialog(this, astrOption, StringRes.get("分享"), -1, shareClick);
	}

	/* confirm the items to use, then export them to a file or pick a share target */
	void shareSelected(boolean bExportFile) {
		// Receives the total and checked counts and runs the follow-up only after the user
		// confirms.
		oFun.confirmSelection(this, bExportFile, items.size(), ListItem.countChecked(items),
				() -> onSelectionConfirmed(bExportFile));
	}

	private void onSelectionConfirmed(boolean bExportFile) {
		if (bExportFile) {
			exportToFile();
		} else {
			pickFindResult();
		}
	}

	/* turn the fast scroll bar off again once scrolling has stopped */
	@Override
	public void onRefreshTick(CountdownTimer timer) {
		// Example: idle recorded at scroll count 40; at the next tick whose count is a multiple of
		// 10, the bar is hidden if the count is still 40, and kept if a scroll raised it.
		++refreshCount;
		if (fastScrollPending && (refreshCount % 10 == 0)) {
			if (scrollCount == scrollCountSnapshot) {
				if (listView.isFastScrollEnabled()) {
					listView.setFastScrollEnabled(false);
				}
			}
		}
	}
}
