/*
 * Builds five checklist rows from a VcTrackClass in onCreate and lets taps toggle them. On confirm
 * it writes the trimmed name and one close flag per row back into that same object, then returns
 * it with the index it was given. Row order is set by the addRow calls in onCreate and read back
 * by position in onClick through closeFlag, so the two sequences must stay aligned. Missing extras
 * give index -1 and a fresh VcTrackClass.
 */
package com.aldador.aldadorMap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Edits the track class "oClassInfo" at "iClassIdx" (-1: a new one): its name and which of its
 * attributes (line colour, width, opacity, line type, track style) it links to its tracks (a
 * checked row has its bClose* flag 0). "保存" returns both keys as given, the class edited.
 */
public class MapTrackClassLinkActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Packs the index and class under the same keys onCreate reads, so the caller gets the pair
	 * back through the request code it passes.
	 */
	public static void startForResult(android.app.Activity activity, int requestCode, int index, VcTrackClass trackClass) {
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("iClassIdx", index);
		b.putSerializable("oClassInfo", trackClass);
		activity.startActivityForResult(new android.content.Intent(activity, MapTrackClassLinkActivity.class).putExtras(b), requestCode);
	}

	TitleBar titleBar;
	EditText nameEdit;
	ListView listView;

	int classIdx;
	VcTrackClass trackClass;
	/**
	 * Holds one SettingItem per linked attribute, in addRow order; the same list object is shared
	 * with the adapter, so rows added later show after notifyDataSetChanged.
	 */
	ArrayList items = new ArrayList();
	SettingItemAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores clicks from any other list; only listView rows toggle.
		if (parent != listView) return;
		SettingItem item = (SettingItem) items.get(position);
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Turns a row's check back into a stored flag, the reverse of addRow: checked gives 0,
	 * unchecked gives 1; e.g. row 2 checked sets bCloseOpacity to 0.
	 */
	int closeFlag(int row) {
		return ((SettingItem) items.get(row)).checked ? 0 : 1;
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		} else if (v == titleBar.confirmButton) {
			String name = ViewUtil.getText(nameEdit).trim();
			// A blank or all-space name keeps the screen open and returns nothing, so the class is
			// left unchanged.
			if (name.isEmpty()) {
				oFun.showMessage(this, StringRes.get("请输入"));
				return;
			}
			trackClass.strClassName = StringUtil.toBytes(name);
			// Indices 0 to 4 must match the addRow order in onCreate: colour, width, opacity, line
			// type, track style.
			trackClass.bCloseLineClr = closeFlag(0);
			trackClass.bCloseLineWidth = closeFlag(1);
			trackClass.bCloseOpacity = closeFlag(2);
			trackClass.bCloseLineType = closeFlag(3);
			trackClass.bCloseTrackStyle = closeFlag(4);
			Bundle b = new Bundle();
			b.putInt("iClassIdx", classIdx);
			b.putSerializable("oClassInfo", trackClass);
			ViewUtil.finishWithResult(this, b);
		}
	}

	void addRow(String title, int bClose) {
		SettingItem item = new SettingItem(StringRes.get(title), 1);
		item.style = 4096;
		// Only a flag of exactly 0 shows checked; any other value, e.g. 2, shows unchecked and is
		// saved back as 1.
		item.checked = bClose == 0;
		items.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		classIdx = b == null ? -1 : b.getInt("iClassIdx", -1);
		trackClass = b == null ? null : StringUtil.getSerializable(b, "oClassInfo", VcTrackClass.class);
		if (trackClass == null) trackClass = new VcTrackClass();
		setContentView(R.layout.map_track_class_link);
		titleBar = new TitleBar(this);
		titleBar.setClickListener(this, true);
		nameEdit = (EditText) findViewById(R.id.edit_name);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleBar.titleLabel, StringRes.get("轨迹类别"));
		ViewUtil.setText(titleBar.confirmButton, StringRes.get("保存"));
		ViewUtil.setText(nameEdit, StringUtil.bytesToString(trackClass.strClassName));
		listView.setOnItemClickListener(this);
		// The adapter is attached before the rows exist; the notify at the end of onCreate makes
		// them appear.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		addRow("线条颜色", trackClass.bCloseLineClr);
		addRow("线宽", trackClass.bCloseLineWidth);
		addRow("透明度", trackClass.bCloseOpacity);
		addRow("线型", trackClass.bCloseLineType);
		addRow("轨迹样式", trackClass.bCloseTrackStyle);
		adapter.notifyDataSetChanged();
	}
}
