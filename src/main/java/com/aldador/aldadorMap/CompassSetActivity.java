/*
 * Edits a mark's compass settings held in the ext info object taken from the intent. onCreate
 * finishes at once when there is none; otherwise it wires the title buttons and list and builds
 * five rows. A click on the first row toggles the click-event flag; the others open a number or
 * text dialog whose callback writes the field and calls buildItems to redraw. Confirm returns the
 * edited object; back finishes without a result.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Sets a mark's compass picture: click event, bind level, background alpha, rotation and scale.
 * Edits a copy of the ext info received under "oMapSignExtInfo" and returns it under the same key.
 */
public class CompassSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * Every row and edit reads or writes this object; it is non-null past the early return in
	 * onCreate.
	 */
	VcMapSignExtInfo extInfo;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Row types 11 to 15 are what onItemClick dispatches on, so keep both in step when adding a
	 * row. adapter must exist first, as this ends with notifyDataSetChanged.
	 */
	public void buildItems() {
		items.clear();
		ListItem item = new ListItem(StringRes.get("不响应点击事件"), 11);
		// Any nonzero flag counts as checked.
		item.checked = extInfo.bNoHotMapEvent != 0;
		items.add(item);
		items.add(new ListItem(StringRes.format("%s: %d", StringRes.get("绑定级别"), extInfo.nExtMapBindLevel), 12));
		items.add(new ListItem(StringRes.format("%s: %d", StringRes.get("背景透明度"), extInfo.iBackgroundAlpha), 13));
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.get("旋转角度"), JNIOCommon.hdtoa(extInfo.fMapRotateAngle)), 14));
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.get("缩放比例"), JNIOCommon.hdtoa(extInfo.fXScale)), 15));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		if (item.type == 11) {
			// Toggles between 0 and 1, so a stored 2 becomes 0 and then 1.
			extInfo.bNoHotMapEvent = extInfo.bNoHotMapEvent != 0 ? 0 : 1;
			buildItems();
		} else if (item.type == 12) {
			// Bind level and alpha are taken as whole numbers; the value given is stored as is.
			InputDialog.showNumberInput(this, extInfo.nExtMapBindLevel, v -> {
				extInfo.nExtMapBindLevel = v;
				buildItems();
			}, StringRes.get("绑定级别"), false);
		} else if (item.type == 13) {
			InputDialog.showNumberInput(this, extInfo.iBackgroundAlpha, v -> {
				extInfo.iBackgroundAlpha = v;
				buildItems();
			}, StringRes.get("背景透明度"), false);
		} else if (item.type == 14) {
			InputDialogUtil.showInputDialog(this, txt -> {
				// The parsed text is narrowed to float before being stored.
				extInfo.fMapRotateAngle = (float) JNIOCommon.atof(txt);
				buildItems();
			}, StringRes.get("旋转角度"), null, JNIOCommon.hdtoa(extInfo.fMapRotateAngle), null, null, true);
		} else if (item.type == 15) {
			InputDialogUtil.showInputDialog(this, txt -> {
				extInfo.fXScale = (float) JNIOCommon.atof(txt);
				buildItems();
			}, StringRes.get("缩放比例"), null, JNIOCommon.hdtoa(extInfo.fXScale), null, null, true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			Bundle b = new Bundle();
			// The edited object goes back under the key it arrived with.
			b.putSerializable("oMapSignExtInfo", extInfo);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		extInfo = b == null ? null : StringUtil.castTo(b.getSerializable("oMapSignExtInfo"), VcMapSignExtInfo.class);
		// Finishing and returning before the layout is set means buildItems never touches a null
		// extInfo.
		if (extInfo == null) {
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("罗盘设置"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}
}
