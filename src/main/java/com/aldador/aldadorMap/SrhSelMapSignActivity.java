package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Searches marks to select. The objects of the favorites (iCompFav 0 or 2) and of the company
 * favorites (1 or 2) whose name holds the text are listed, only those of iObjType when it is set
 * (30: folders); a tap returns its id in idList when bSingle, else the checked ones are returned
 * by the confirm button.
 */
public class SrhSelMapSignActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	boolean bSingle;
	int iCompFav;
	int iObjType;
	EditText srhEdit;
	ListView listView;
	final ArrayList<Integer> ids = new ArrayList<>();
	final ArrayList<String> names = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srh_sel_map_sign);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			bSingle = b.getBoolean("bSingle");
			iCompFav = b.getInt("iCompFav");
			iObjType = b.getInt("iObjType");
		}
		srhEdit = findViewById(R.id.edit_srhTxtR);
		listView = findViewById(R.id.listView);
		listView.setChoiceMode(bSingle ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		ViewUtil.setText(findViewById(R.id.textView_tTitle), StringRes.get("搜索"));
		ViewUtil.setText(findViewById(R.id.btn_srh), StringRes.get("搜索"));
		ViewUtil.setText(findViewById(R.id.btn_titleRight), StringRes.get("确定"));
		findViewById(R.id.btn_srh).setOnClickListener(this);
		findViewById(R.id.btn_titleRight).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_srh) {
			ids.clear();
			names.clear();
			String key = ViewUtil.getText(srhEdit);
			if (iCompFav == 0 || iCompFav == 2) collect(JNIOMapSrv.GetObjItemFromTree(1, true), key);
			if (iCompFav == 1 || iCompFav == 2) collect(JNIOMapSrv.GetObjItemFromTree(209, true), key);
			listView.setAdapter(new ArrayAdapter<>(this, bSingle ? android.R.layout.simple_list_item_1
					: android.R.layout.simple_list_item_multiple_choice, names));
		} else {
			ArrayList<Integer> sel = new ArrayList<>();
			for (int i = 0; i < ids.size(); i++) if (listView.isItemChecked(i)) sel.add(ids.get(i));
			finishWith(StringUtil.toIntArray(sel));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bSingle) finishWith(new int[] { ids.get(position) });
	}

	void finishWith(int[] idList) {
		Bundle b = new Bundle();
		b.putIntArray("idList", idList);
		ViewUtil.finishWithResult(this, b);
	}

	/** Adds the objects under item (itself too, unless it is a root) whose name holds key. */
	void collect(VcObjItem item, String key) {
		if (item == null) return;
		String name = DataUtil.toStr(JNIOMapSrv.GetObjItemObjName(item.lpThis, 0));
		if (item.idObj != 1 && item.idObj != 209 && name != null && name.contains(key)
				&& (iObjType == 0 || item.iType == iObjType)) {
			ids.add(item.idObj);
			names.add(name);
		}
		if (item.iType != 30) return;
		VcObjGroup group = (VcObjGroup) JNIOMapSrv.GetObjMapBufSign(item.lpObjBuf, item.iType);
		if (group == null || group.bCrypt == 1) return;
		for (int i = 0; i < group.nChild; i++) collect(JNIOMapSrv.GetObjItemObjItem(group.lpChild, i), key);
	}
}
