/*
 * Shows route directions as a three-level expandable list: a route title, its steps, and the lines
 * under each step. All of it is read from JNIOMapLib into byte buffers and converted with
 * oChg.U8ToS. With no intent extras it lists every temporary search-result route; otherwise it
 * lists only the saved route at the given index. In search-result mode, a click moves the map
 * highlight through MyStaMem.mainActivity. The send button puts the same text into an SMS draft,
 * and the back button closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 路线规划列表显示的Activity类
 */
public class DetailRoute extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	ListView listView = null;
	Context context;
	Button btn_send;
	Button btn_back;
	TextView textView_title;
	/**
	 * Sentinel for search-result mode, where every temporary route is listed. Any other nIndex
	 * names one saved route.
	 */
	public final int SHOW_SEARCH_RESULT_INDEX = -100000;
	public int nIndex = SHOW_SEARCH_RESULT_INDEX;
	ArrayList<IItemObj> treeRoot = new ArrayList<IItemObj>();
	ItemExpandableListAdapter treeViewAdapter = null;

	Bitmap[] bitmapResource = null; // 0 - 1 分别代表 ic_expander_minimized,
									// ic_expander_maximized 的默认展开和折叠图像

	/* 列表元素的 ItemData：高16位代表路线index+1，低16位代表子项序号+1 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void IntL() {
		textView_title.setText(IL.getMl("UTF8_ROUTE_DETAILS"));
		btn_send.setText(IL.getMl("UTF8_SEND"));
		btn_back.setText(IL.getMl("UTF8_BACK"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listTmp;
		int indexTmp;

		indexTmp = SHOW_SEARCH_RESULT_INDEX;
		Bundle myBundle = this.getIntent().getExtras();
		// Extras without an "index" key give 0, which selects the first saved route.
		if (myBundle != null)
			indexTmp = myBundle.getInt("index");

		setContentView(R.layout.list_title_bar_div);
		// 得到Main中的Data数据
		textView_title = (TextView) this.findViewById(R.id.textView_tTitle);
		btn_send = (Button) this.findViewById(R.id.btn_titleRight);
		btn_back = (Button) this.findViewById(R.id.btn_titleLeft);
		// 列表控件
		listTmp = (ListView) this.findViewById(R.id.listView_l);
		IntL();
		oFun.setViewVisibility(btn_send, View.VISIBLE);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		initialData(this, listTmp, indexTmp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	int nItemDataOld = -1;

	// 直接点击列表响应函数
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		int position = pos;
		int[] nArray = new int[2];
		IItemObj obj = treeRoot.get(position);
		// A zero item id falls back to the parent's id, so a line under a step is handled as that
		// step.
		int nNewItemData = obj.iItemId;
		// 如果定位在2级节点上，需要从其父节点上取得整条路线的信息
		if (nNewItemData == 0 && obj.parent != null)
			nNewItemData = obj.parent.iItemId;
		oLog.dLogI("TreeView onItemClick", "position:" + position + " Data:"
				+ nNewItemData);
		if (nIndex == SHOW_SEARCH_RESULT_INDEX
				&& AnalyzeSignItemData(nNewItemData, nArray)) {
			double[] dArray = new double[2];
			int nLevel = 0;
			int[] nRetArray = new int[3];

			// The map is re-centred only when the clicked route differs from the highlighted one;
			// otherwise nLevel stays 0. SetMapDirInfo gets the route in the -1 - index form, so
			// route 2 becomes -3. The step number runs from 1, with 0 for the route row itself.
			if (JNIOMapLib.GetHighLightIndex(nRetArray)) {
				if (nArray[0] != nRetArray[0]) { // 路线有更新，地图需要缩放中心获取新的数据给Activity
					nLevel = JNIOMapLib.SetMapDirectionsTmpShow(nArray[0], dArray);
				}
				MyStaMem.mainActivity.SetMapDirInfo(-1 - nArray[0], nArray[1], nLevel);
			} else {
				oLog.dLogI(getClass().getSimpleName(),
							"GetHighLightIndex error ...");
			}
		}
		// In search-result mode, a tap on a row without children closes the screen. Every other
		// tap passes the row to IItemObj.ExpandItem with mode 3 and redraws the list.
		if (nIndex == SHOW_SEARCH_RESULT_INDEX && !obj.hasChild()) {
			finish();
		} else {
			IItemObj.ExpandItem(treeRoot, position, 3);
			treeViewAdapter.notifyDataSetChanged();
		}
	}

	/***
	 * 初始化
	 * */
	public void initialData(Context context, ListView listView, int nIndex) {
		// The adapter is created here, so this must run before FillRouteItem or ClearRouteItem.
		this.context = context;
		this.nIndex = nIndex;
		if (listView != null) {
			this.listView = listView;
			listView.setOnItemClickListener(this);
		}

		bitmapResource = new Bitmap[2];
		bitmapResource[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_expander_minimized);
		bitmapResource[1] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_expander_maximized);

		treeViewAdapter = new ItemExpandableListAdapter(context,
				R.layout.item_img_text_menu,
				treeRoot, bitmapResource);
		listView.setAdapter(treeViewAdapter);
		FillRouteItem();
	}

	public void ClearRouteItem() {
		treeRoot.clear();
		treeViewAdapter.notifyDataSetChanged();
	}

	public void FillRouteItem() {
		treeRoot.clear();
		
		if (nIndex == SHOW_SEARCH_RESULT_INDEX) {
			int nNum = JNIOMapLib.GetTmpRouteInfoNum();

			for (int i = 0; i < nNum; i++) {
				insertRouteItem(i, true);
			}
		} else {
			insertRouteItem(nIndex, false);
		}

		int[] nHightArray = new int[3];
		// A route the native side reports as highlighted is expanded. With none, single-route mode
		// expands its only route at position 0.
		if (JNIOMapLib.GetHighLightIndex(nHightArray)) {
			SetSelect(nHightArray[0], nHightArray[1]);
		}else if(nIndex != SHOW_SEARCH_RESULT_INDEX){
			SetSelect(0, 0);
		}
		listView.setSelection(0);// 选择最上面的
		treeViewAdapter.notifyDataSetChanged();

	}

	/**
	 * Adds one route to treeRoot, with its steps as children and their lines under them. Temporary
	 * routes go to the native calls as -1 - index (0 becomes -1), and saved routes go as they are.
	 * A negative step count skips the route. Route ids are (index + 1) << 16 and step ids add i +
	 * 1, so step i = 1 of route 0 is 0x00010002.
	 */
	public void insertRouteItem(int index, boolean bTmp) { // bTmp 路线是否为临时数据	
		String strTitle;
		IItemObj treeTitle;
		IItemObj treeSubTitle;
		IItemObj treeSubSubTitle;
		int nItemData1;
		int nItemData2;
		int nTmpIndex = index;

		in_out: {
			if (bTmp)
				nTmpIndex = -1 - index;

			byte[] bbTitle = new byte[128];
			int nUnit = JNIOMapLib.GetRouteDirections(nTmpIndex, bbTitle);
			if (nUnit < 0)
				break in_out;
			strTitle = oChg.U8ToS(bbTitle);
			nItemData1 = ((index + 1) << 16);
			treeTitle = new IItemObj(strTitle, nItemData1);
			treeRoot.add(treeTitle);
			for (int i = 0; i < nUnit; i++) {
				// The 128-byte buffer is reused, so it is zeroed before each native call to clear
				// bytes left by a longer earlier title.
				Arrays.fill(bbTitle, (byte) 0);
				int nSubCount = JNIOMapLib.GetRouteDirectionSubs(nTmpIndex, i,
						bbTitle);
				strTitle = oChg.U8ToS(bbTitle);
				nItemData2 = nItemData1 + (i + 1);
				treeSubTitle = new IItemObj(strTitle, nItemData2);
				treeTitle.addChild(treeSubTitle);
				for (int j = 0; j < nSubCount; j++) {
					Arrays.fill(bbTitle, (byte) 0);
					JNIOMapLib.GetRouteDirectionSubSubs(nTmpIndex, i, j, bbTitle);
					strTitle = oChg.U8ToS(bbTitle);
					treeSubSubTitle = new IItemObj(strTitle);
					treeSubTitle.addChild(treeSubSubTitle);
				}
			}
		}
	}

	// 如果data不为0，返回true
	public boolean AnalyzeSignItemData(
			/* in */int nItemData,
			/* out */ int[] nArray) {
		// Reverses the ids built in insertRouteItem: 0x00030002 gives route 2 and step 2, and
		// 0x00030000 gives step 0. Returns false for a zero id or for an array shorter than two.
		int index;
		int subIndex;
		if (nItemData == 0)
			return false;
		subIndex = (nItemData & 0x0000FFFF);
		index = (nItemData >> 16) & 0x0000FFFF;
		if (nArray.length >= 2) {
			nArray[0] = index - 1;
			nArray[1] = subIndex;
			return true;
		}
		return false;
	}

	/**
	 * Treats i as a position in treeRoot and expands that row with mode 2 if it is not yet
	 * expanded; j is not read. An i of -1 changes nothing and returns true.
	 */
	public boolean SetSelect(int i, int j) {
		if (i == -1)
			return true;
		if (i >= treeRoot.size())
			return false;
		if (treeRoot.get(i).isExpanded()) {
			return true;
		} else { // 如果 not expanded，就强迫为 expanded.
			IItemObj.ExpandItem(treeRoot, i, 2);
			treeViewAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// In search-result mode, the text of every temporary route is joined with newlines. The
		// result goes into a new SMS draft with no recipient through the smsto: scheme.
		if (v == btn_send) {
			String strInfo = "";
			if (nIndex == SHOW_SEARCH_RESULT_INDEX) {
				int nNum = JNIOMapLib.GetTmpRouteInfoNum();
				for (int i = 0; i < nNum; i++) {
					String strTmp = getRouteInfo(i, true);
					if (strTmp != null)
						strInfo += (strInfo.length() > 0 ? "\n" : "") + strTmp;
				}
			} else {
				strInfo = getRouteInfo(nIndex, false);
			}
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", strInfo);
			startActivity(it);
			return;
		} else if (v == btn_back) {
			finish();
			return;
		}
	}

	/**
	 * Walks the same native data as insertRouteItem and returns it as text, with steps indented
	 * one tab and their lines two tabs. Returns null when the native step count is negative.
	 */
	public String getRouteInfo(int index, boolean bTmp) { // bTmp 路线是否为临时数据
		int nTmpIndex = index;
		String strRouteInfo = new String();

		if (bTmp)
			nTmpIndex = -1 - index;
		in_out: {
			byte[] bbTitle = new byte[128];
			int nUnit = JNIOMapLib.GetRouteDirections(nTmpIndex, bbTitle);
			if (nUnit < 0)
				break in_out;
			String strTitle = oChg.U8ToS(bbTitle);
			strRouteInfo += strTitle;
			for (int i = 0; i < nUnit; i++) {
				Arrays.fill(bbTitle, (byte) 0);
				int nSubCount = JNIOMapLib.GetRouteDirectionSubs(nTmpIndex, i,
						bbTitle);
				strTitle = oChg.U8ToS(bbTitle);
				strRouteInfo += "\n\t" + strTitle;
				for (int j = 0; j < nSubCount; j++) {
					Arrays.fill(bbTitle, (byte) 0);
					JNIOMapLib.GetRouteDirectionSubSubs(nTmpIndex, i, j, bbTitle);
					strTitle = oChg.U8ToS(bbTitle);
					strRouteInfo += "\n\t\t" + strTitle;
				}
			}
			return strRouteInfo;
		}
		return null;
	}
}
