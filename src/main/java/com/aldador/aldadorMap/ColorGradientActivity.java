/*
 * Lets the user edit a two-colour gradient fill and, for a shape, its rotation. The two colours
 * are held in startColor and endColor until confirmed. onCreate picks the source (the shape from
 * the intent, else the shared SrhMapSignActivity.shapeAttr), loads both colours, wires the buttons
 * and list, and builds the rows. Each row click opens a colour picker or input dialog whose
 * callback updates state and calls buildItems to redraw. Confirm writes the colours back to the
 * chosen source; back finishes without a result.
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
 * Sets a colour gradient fill: the start colour (dwAreaClr), the end colour (dwFillChgClr) and,
 * for a shape, its rotation. A shape received under "oMapShape" is returned under the same key;
 * without one the colours of SrhMapSignActivity.shapeAttr are edited and no bundle is returned.
 */
public class ColorGradientActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * Non-null only when the intent carried a shape; it decides whether the rotation row exists
	 * and where confirm writes.
	 */
	VcMapShape mapShape;
	/**
	 * Working copies of the two colours; the source object sees them only when confirm is pressed.
	 */
	int startColor, endColor;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	/**
	 * Rebuilds every row from current state. Row types 11, 12 and 13 are what onItemClick
	 * dispatches on, so keep them paired. adapter must exist first, since the method ends with
	 * notifyDataSetChanged.
	 */
	public void buildItems() {
		items.clear();
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.get("起始颜色"), StringUtil.formatColor(startColor, true)), 11));
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.get("结束颜色"), StringUtil.formatColor(endColor, true)), 12));
		// The rotation row exists only for a shape, so type 13 is never clicked while mapShape is
		// null.
		if (mapShape != null) {
			items.add(new ListItem(StringRes.format("%s: %s°", StringRes.get("旋转角度"), JNIOCommon.hdtoa(mapShape.fFillRotate)), 13));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		if (item.type == 11) {
			oFun.showColorPicker(this, startColor, value -> {
				startColor = (Integer) value;
				buildItems();
			});
		} else if (item.type == 12) {
			oFun.showColorPicker(this, endColor, value -> {
				endColor = (Integer) value;
				buildItems();
			});
		} else if (item.type == 13) {
			// Rotation goes straight into mapShape when entered, not into a working copy like the
			// colours.
			InputDialogUtil.showInputDialog(this, txt -> {
				mapShape.fFillRotate = JNIOCommon.atof(txt);
				buildItems();
			}, StringRes.get("旋转角度"), null, JNIOCommon.hdtoa(mapShape.fFillRotate), null, null, true);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			if (mapShape != null) {
				mapShape.dwAreaClr = startColor;
				mapShape.dwFillChgClr = endColor;
				Bundle b = new Bundle();
				b.putSerializable("oMapShape", mapShape);
				ViewUtil.finishWithResult(this, b);
			} else {
				SrhMapSignActivity.shapeAttr.dwAreaClr = startColor;
				SrhMapSignActivity.shapeAttr.dwFillChgClr = endColor;
				ViewUtil.finishWithResult(this, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// A missing bundle or key leaves mapShape null, which switches the screen to editing
		// shapeAttr.
		mapShape = b == null ? null : StringUtil.castTo(b.getSerializable("oMapShape"), VcMapShape.class);
		if (mapShape != null) {
			startColor = mapShape.dwAreaClr;
			endColor = mapShape.dwFillChgClr;
		} else {
			startColor = SrhMapSignActivity.shapeAttr.dwAreaClr;
			endColor = SrhMapSignActivity.shapeAttr.dwFillChgClr;
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("渐变色"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}
}
