/*
 * Shows one map tile's storage summary and its related files in a single list. It also lets the
 * user delete checked files, or open the download and map-manager screens for the tile. onCreate
 * reads the tile coordinates, level and map type from the intent extras and wires the views, then
 * calls reloadTileList. reloadTileList rebuilds the shared items list from native queries and
 * refreshes the adapter. Taps toggle the checked flag on file rows; the delete button gathers
 * those rows, asks for confirmation, deletes them natively and reloads, and since each reload
 * creates new rows, checks do not survive it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class TileMgrActivity extends BaseActivity2
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Tile column, row, zoom level and map type, filled from intent extras by loadIntentArgs; the
	 * native queries and the delete in this class are keyed by these values.
	 */
	int xIndex = 0;
	int yIndex = 0;
	int level = 0;
	int mapType = 0;
	
	LinearLayout toolbarMiddle4Layout;	LinearLayout toolbarMiddle5Layout;
	TextView titleText;
	Button btnTitleLeft, btnTitleRight;
	ListView listView;
	Button btnToolbarMiddle1, btnToolbarMiddle2;
	Button btnToolbarMiddle3, btnToolbarMiddle4, btnToolbarMiddle5;
	
	/**
	 * Backing list shared with the adapter and rebuilt by reloadTileList; onItemClick and the
	 * delete handler read it by list position.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	CoopMenuAdapter adapter = null;
	
	void initLabels()
	{
		ViewUtil.setText(titleText, StringRes.localize("图块管理"));
		ViewUtil.setText(btnTitleRight, StringRes.localize("刷新"));
		ViewUtil.setText(btnToolbarMiddle1, StringRes.localize("下载"));
		ViewUtil.setText(btnToolbarMiddle2, StringRes.localize("管理"));
		ViewUtil.setText(btnToolbarMiddle3, StringRes.localize("删除文件"));
	}
	
	/**
	 * Rebuilds items as a summary row, then one row per level from this tile's level up to
	 * MAX_LEVEL (levels below 8 folded into the level-8 row), then a file header row, then one
	 * checkable type 12 row per related file.
	 */
	public void reloadTileList()
	{
		items.clear();
		{
			VcMapDbSumary sumary = JNIOMapSrv.GetMapSumary(xIndex, yIndex, level, mapType);
			
			// Index 0 of the summary arrays is read as the overall figure; the per-level rows
			// below read other indices.
			String info = StringRes.format("%s: %02d-%04d-%04d\n%s=%d\n%s=%s",
				StringRes.localize("图块ID"), level, xIndex, yIndex,
				StringRes.localize("图块总数"), sumary.iTotalLevelRec[0],
				StringRes.localize("图块占用空间"), JNIOCommon.hfmtbytes(sumary.iTotalLevelLen[0]));
			
			ArrayList<ListItem> itemsTmp = new ArrayList<ListItem>();
			// 汇总同样的级别
			ArrayList<ListItem> itemsSame = new ArrayList<ListItem>();
			// dwTileTotal is the tile count at level i under this tile (1 at the start level, four
			// times more per level), and dwLvTotal is the running sum of those counts. Example
			// with level 5: at i=8 dwLvTotal is 1+4+16+64=85, shown on a row labelled 5-8, and at
			// i=9 the row shows 256.
			long dwLvTotal = 0, dwTileTotal = 1;
			for (int i = level; i <= JNIODef.MAX_LEVEL; i++) {
				dwLvTotal += dwTileTotal;
				String strLevel = StringRes.format("%d", i);
				int jj = 0;
				// Levels below 8 add to the running total but get no row of their own, and the
				// level-8 row reads summary index 1 while each later level reads its own index. If
				// the start level is above 8, the i == 8 branch never runs and every row shows
				// only its own level's count, starting at 1.
				if (i >= 8) {
					// 第8级显示前面各级的累计图块数
					long dwShowTotal;
					if (i == 8) {
						jj = 1;
						dwShowTotal = dwLvTotal;
						if (level < 8) strLevel = StringRes.format("%d-8", level);
					} else {
						jj = i;
						dwShowTotal = dwTileTotal;
					}
					String strTmp = StringRes.format("%s: %s", StringRes.localize("级别"), strLevel);
					strTmp += StringRes.format("\n%s: %d", StringRes.localize("总图块"), dwShowTotal);
					strTmp += StringRes.format("\n%s: %d", StringRes.localize("已下载的图块"), sumary.iTotalLevelRec[jj]);
					strTmp += StringRes.format("\n%s: %s", StringRes.localize("占用空间"), JNIOCommon.hfmtbytes(sumary.iTotalLevelLen[jj]));
					
					ListItem listItem = new ListItem(strTmp, 11);
					listItem.flags = 1;
					// 跳过没有建立的级别
					if (i > 16 && sumary.iTotalLevelRec[jj] == 0
						&& sumary.iTotalLevelLen[jj] == 0) {
						// Empty levels above 16 are held back and flushed only once a later level
						// has data, so only a trailing run of empty levels is dropped; empty
						// levels between filled ones stay listed.
						itemsSame.add(listItem);
					} else {
						if (!itemsSame.isEmpty()) {
							itemsTmp.addAll(itemsSame);
							itemsSame.clear();
						}
						itemsTmp.add(listItem);
					}
				}
				dwTileTotal <<= 2;
			}
			
			String str = info;
			// The detail count is the number of level rows kept, after any trailing empty levels
			// were dropped.
			str += StringRes.format("\n\n%s: %d", StringRes.localize("图块详情"), itemsTmp.size());
			
			items.add(new ListItem(str, -1));
			items.addAll(itemsTmp);
			itemsTmp.clear();
		}
		// 列出图块的所有文件
		{
			VcMapTileFileRelate fileRelate = JNIOMapSrv.GetMapTileFile(xIndex, yIndex, level, mapType);
			
			String strFmt = StringRes.formatTemplate(
				StringRes.localizeTemplate("关联的文件(%1个), 红色字体文件表示被其它图块所共用", fileRelate.nRelateFile),
				fileRelate.nRelateFile);
			
			items.add(new ListItem(strFmt, -1));
			
			// 获取当前地图所在的目录
			String fnMap = JNIOMapSrv.GetMapPath();
			// Each path is shown relative to the current map directory when hGetRelativePath
			// returns one, otherwise in full; filePath keeps the full path for the delete call.
			for (int i = 0; i < fileRelate.nRelateFile; i++) {
				String strBrief = StringUtil.fromBytes(fileRelate.pFnList[i]);
				String strRPath = JNIOCommon.hGetRelativePath(strBrief, fnMap);
				if (strRPath == null) strRPath = strBrief;
				
				long dwFileSize = JNIOCommon.hgetfilelen64(fileRelate.pFnList[i]);
				String strTmp = StringRes.format("%s: %s",
					StringRes.localize("大小"), JNIOCommon.hfmtbytes(dwFileSize));
				strTmp += StringRes.format("\n%s: %s", StringRes.localize("路径"), strRPath);
				
				ListItem listItem = new ListItem(strTmp, 12);
				listItem.flags = 1;
				listItem.filePath = strBrief;
				// Shared rows get icon 11, and selecting one makes the delete confirmation add a
				// warning.
				listItem.shared = fileRelate.bFlagShare[i] != 0;
				if (listItem.shared) {	// 被其它图块所共用
					listItem.iconRes = 11;
				}
				
				items.add(listItem);
			}
		}
		
		// The adapter must already exist here; onCreate builds it before the first reload.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Collects the full paths of the chosen rows and passes them to the native delete in one call,
	 * then rebuilds the list from fresh native queries.
	 */
	private void deleteSelectedTiles(final ArrayList<ListItem> selected, DialogInterface dialog, int which) {
		int nSel = selected.size();
		String [] fnList = new String[nSel];
		for (int iSel = 0; iSel < nSel; iSel++) {
			ListItem iSelItem = selected.get(iSel);
			fnList[iSel] = iSelItem.filePath;
		}
		JNIOMapSrv.DelMapTileFile(mapType, fnList, false);
		reloadTileList();
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnTitleLeft) {
			finish();
		} else if (v == btnTitleRight) {
			reloadTileList();
			return;
		} else if (v == btnToolbarMiddle1 || v == btnToolbarMiddle2) {
			// 获取此图块的形状路径用于传递给其它页面
			int idObjInit = JNIOMapSrv.MakeTileTmpMapShape(xIndex, yIndex, level, mapType);
			if (idObjInit == 0) {
				oFun.showMessage(this, StringRes.localize("未知错误"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("idObjInit", idObjInit);
			
			if (v == btnToolbarMiddle1) {	// 下载单个图块
				ViewUtil.startActivity(this, DownloadMapActivity.class, bundle);
			} else if (v == btnToolbarMiddle2) {	// 地图管理
				ViewUtil.startActivity(this, MapManagerActivity.class, bundle);
			}
		} else if (v == btnToolbarMiddle3) {
			// Only checked type 12 rows are collected; other rows never become checked because
			// onItemClick toggles type 12 only.
			ArrayList<ListItem> selected = new ArrayList<ListItem>();
			boolean hasShared = false;
			for (ListItem item : items) {
				if (item.type != 12 || !item.checked) continue;
				if (item.shared) {
					hasShared = true;
				}
				selected.add(item);
			}
			
			if (selected.isEmpty()) {
				oFun.showMessage(this, StringRes.localize("请至少选择一个文件"));
				return;
			}
			
			String szAlert = StringRes.localize("确定要删除选中的文件吗？");
			if (hasShared) {
				szAlert += StringRes.format("\n%s: %s",
					StringRes.localize("注意"),
					StringRes.localize("您所选择的文件中含有被其他图块所共用的文件"));
			}
			
			// Deletion runs only after the user confirms; the lambda uses the selection gathered
			// at the time of the tap.
			oFun.showConfirm(this, null, szAlert, (dialog, which) -> deleteSelectedTiles(selected, dialog, which));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras the activity closes before any layout is set, so reloadTileList never
		// runs.
		if (!loadIntentArgs()) { finish(); return; }
		
		setContentView(R.layout.list_title_tool_bar_m5);
		
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		btnTitleLeft = (Button) findViewById(R.id.btn_titleLeft);
		btnTitleRight = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		LinearLayout toolbarLayout1 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle1);
		LinearLayout toolbarLayout2 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle2);
		LinearLayout toolbarLayout3 = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle3);
		toolbarMiddle4Layout = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle4);
		toolbarMiddle5Layout = (LinearLayout) findViewById(R.id.linearLayout_toolbarMiddle5);
		
		btnToolbarMiddle1 = (Button) findViewById(R.id.btn_toolbarMiddle1);
		btnToolbarMiddle2 = (Button) findViewById(R.id.btn_toolbarMiddle2);
		btnToolbarMiddle3 = (Button) findViewById(R.id.btn_toolbarMiddle3);
		btnToolbarMiddle4 = (Button) findViewById(R.id.btn_toolbarMiddle4);
		btnToolbarMiddle5 = (Button) findViewById(R.id.btn_toolbarMiddle5);
		
		
		initLabels();
		
		ViewUtil.setVisibility(btnTitleRight, View.VISIBLE);
		
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// Only the first three toolbar slots are shown; the fourth and fifth are hidden.
		ViewUtil.setVisibility(toolbarMiddle4Layout, View.GONE);
		ViewUtil.setVisibility(toolbarMiddle5Layout, View.GONE);

		btnToolbarMiddle1.setOnClickListener(this);
		btnToolbarMiddle2.setOnClickListener(this);
		btnToolbarMiddle3.setOnClickListener(this);
		btnToolbarMiddle4.setOnClickListener(this);
		btnToolbarMiddle5.setOnClickListener(this);
		
		// The adapter shares the items list, so reloadTileList only has to change items and
		// notify.
		adapter = new CoopMenuAdapter(this, items);
		listView.setAdapter(adapter);
		reloadTileList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != listView){
			return;
		}
		// The position indexes items directly because the adapter is backed by that same list.
		ListItem item=items.get(position);
		if (item==null)
		{
			return;
		}
		int nType=item.type;
		StringRes.logType(nType);
		if ( nType == 12) {
			item.checked = !item.checked;
			adapter.notifyDataSetChanged();
		}

	}
	boolean loadIntentArgs() {
		Intent intent = this.getIntent();
		
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}

		// Bundle.getInt yields 0 for a missing key; the map type read here is then passed through
		// GetMapRealType with -1 before use.
		xIndex=bundle.getInt("xindex");
		yIndex=bundle.getInt("yindex");
		
		level=bundle.getInt("iLevel");
		mapType=bundle.getInt("iMapType");
		mapType=JNIOMapSrv.GetMapRealType(mapType, -1);
		
		return true;
	}
}
