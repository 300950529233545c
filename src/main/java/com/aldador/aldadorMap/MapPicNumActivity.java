/*
 * Takes a serialised sign picture from the launching screen and lists its number colour, size and
 * X and Y offsets. Each row edits its field through a colour picker or a number dialog. Every edit
 * changes the local copy and rebuilds the rows. Confirm sends the copy back and back discards it.
 * launch is the entry point that packs a picture for this screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Sets how the number is drawn on a map picture: its colour, size and offset. Edits a copy of the
 * picture received under "oPicInfo" and, on confirm, returns it under the same key.
 */
public class MapPicNumActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * The copy under edit; the caller sees changes only by reading the returned picture.
	 */
	VcSignPic signPic;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;

	public static void launch(Activity activity, int requestCode, VcSignPic signPic) {
		Bundle b = new Bundle();
		// Serialised into the bundle, so this screen works on its own copy and never on the
		// caller's object.
		b.putSerializable("oPicInfo", signPic);
		ViewUtil.startForResult(activity, MapPicNumActivity.class, requestCode, b);
	}

	/**
	 * Rows 11 to 14 stand for colour, size, X offset and Y offset, and onItemClick dispatches on
	 * these types; each row shows the current value and is rebuilt after every edit.
	 */
	public void buildItems() {
		items.clear();
		items.add(new ListItem(StringRes.format("%s: %s", StringRes.get("颜色"), StringUtil.formatColor(signPic.iSignPicNumClr, true)), 11));
		items.add(new ListItem(StringRes.format("%s: %d", StringRes.get("大小"), signPic.iSignPicNumSize), 12));
		items.add(new ListItem(StringRes.format("%s: %d", StringRes.get("X偏移"), signPic.iSignPicNumOffx), 13));
		items.add(new ListItem(StringRes.format("%s: %d", StringRes.get("Y偏移"), signPic.iSignPicNumOffy), 14));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		// Each editor writes straight into signPic and rebuilds the rows; nothing is returned
		// until confirm.
		if (item.type == 11) {
			oFun.showColorPicker(this, signPic.iSignPicNumClr, value -> {
				signPic.iSignPicNumClr = (Integer) value;
				buildItems();
			});
		} else if (item.type == 12) {
			InputDialog.showNumberInput(this, signPic.iSignPicNumSize, v -> {
				signPic.iSignPicNumSize = v;
				buildItems();
			}, StringRes.get("大小"), false);
		} else if (item.type == 13) {
			InputDialog.showNumberInput(this, signPic.iSignPicNumOffx, v -> {
				signPic.iSignPicNumOffx = v;
				buildItems();
			}, StringRes.get("X偏移"), true);
		} else if (item.type == 14) {
			InputDialog.showNumberInput(this, signPic.iSignPicNumOffy, v -> {
				signPic.iSignPicNumOffy = v;
				buildItems();
			}, StringRes.get("Y偏移"), true);
		}
	}

	@Override
	public void onClick(View view) {
		// Back discards every edit, because only confirm puts signPic into the result.
		if (view == titleLeftBtn) {
			finish();
		} else if (view == titleRightBtn) {
			Bundle b = new Bundle();
			b.putSerializable("oPicInfo", signPic);
			ViewUtil.finishWithResult(this, b);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// A missing picture, or one that can't be deserialised, closes the screen before any view
		// is set up.
		signPic = b == null ? null : StringUtil.deserialize(b.getSerializable("oPicInfo"), VcSignPic.class);
		if (signPic == null) {
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("数字"));
		ViewUtil.setText(titleRightBtn, StringRes.get("确定"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		// The adapter is created first, because buildItems notifies it.
		buildItems();
	}
}
