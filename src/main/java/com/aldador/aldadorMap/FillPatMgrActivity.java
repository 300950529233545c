/*
 * Lists the fill patterns of one kind and, in select mode, lets the user check several and return
 * their ids. onCreate reads the extras, builds the title bar and the adapter, and then loadItems
 * fills the shared items list from the map engine. onItemClick toggles a row's check. The right
 * button collects the checked ids into the result bundle. The adapter must exist before loadItems
 * runs, because loadItems notifies it.
 */
package com.aldador.aldadorMap;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Lists the picture or CAD fill patterns ("bCadPattern"). With "iSltType" 2 the patterns are
 * chosen and returned under "IntArrayListIdPat", with "bCadPattern" and "bCompany" as received.
 */
public class FillPatMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** Imports shared fill patterns into the personal or the company list. */
	public static void importPatterns(android.app.Activity activity, Object buf, boolean company, boolean show) {
		// The count the engine returns is the number shown in the toast.
		int n = JNIOMapSrv.ImportShapeFillPatternBuf(buf, company);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), n), android.widget.Toast.LENGTH_SHORT).show();
	}

	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * These are set from the intent extras in onCreate. They stay false when no extras come in.
	 */
	boolean cadMode = false;
	boolean selectMode = false;
	boolean company = false;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	void loadItems() {
		items.clear();
		// Patterns are read by position until the engine reports id 0, as FillPatSelectActivity does.
		for (int i = 0;; i++) {
			int[] pIds = new int[1];
			byte[] img = JNIOMapSrv.GetShapeFillPatternTxtImg(pIds, cadMode, i, 96, 24);
			if (pIds[0] == 0) break;
			// Rows get style 3 in select mode and 0 otherwise. The name is looked up by id within
			// the same pattern kind (cadMode).
			ListItem item = new ListItem(StringUtil.fromBytes(JNIOMapSrvFunc.GetPatternNameByID(cadMode, pIds[0])), selectMode ? 3 : 0);
			item.id = pIds[0];
			// A null image leaves the row without a bitmap, but the row is still listed.
			if (img != null) item.bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside select mode taps change nothing, since no result can be returned there.
		if (parent != listView || !selectMode) return;
		items.get(position).checked ^= true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (ListItem item : items) {
				if (item.checked) ids.add(item.id);
			}
			// An empty selection keeps the screen open and shows a message instead of returning an
			// empty list.
			if (ids.isEmpty()) {
				oFun.showMessage(this, StringRes.get("您没有选择任何条目"));
				return;
			}
			Bundle b = new Bundle();
			b.putIntegerArrayList("IntArrayListIdPat", ids);
			// The pattern kind and the company flag go back as they were received, with the ids
			// they belong to.
			b.putBoolean("bCadPattern", cadMode);
			b.putBoolean("bCompany", company);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			cadMode = b.getBoolean("bCadPattern");
			// Only iSltType 2 turns on select mode. Any other value gives a list without the
			// confirm button.
			selectMode = b.getInt("iSltType") == 2;
			company = b.getBoolean("bCompany");
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get(cadMode ? "CAD图案" : "图片图案"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		ViewUtil.setVisibility(titleRightBtn, selectMode ? View.VISIBLE : View.GONE);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter is created before loadItems, which calls notifyDataSetChanged on it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();
	}
}
