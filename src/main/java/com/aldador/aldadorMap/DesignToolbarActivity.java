/*
 * Templates live in the static designs list, and each one is shown as a row. They are edited
 * through three setting screens, started for result with request codes 1 to 3, which match the
 * template kind. openDesign records the tag being edited and seeds the target screen's static
 * field. onActivityResult reads the saved object back from this class's static fields, then
 * updates the matching template or appends a new one with the next tag. After that it reloads the
 * rows.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * The design toolbar: the mark, track and shape templates drawn with it. The toolbar buttons open
 * DesignMarkSet, DesignTrackSet or DesignShapeSet for a new template, a tapped row opens its
 * template again; what they save comes back in mapSign, pendingTrack or designShape and the
 * result's hot key, drawing, folder and tag values.
 */
public class DesignToolbarActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The setting screens fill these before they return; onActivityResult reads the one that
	 * matches the request code and drops the result if it is null.
	 */
	public static VcMapSign mapSign;
	public static VcMapTrack pendingTrack;
	public static VcMapShape designShape;
	/** A shared toolbar waiting to be imported when the screen opens. */
	static Object importBuf;
	static boolean importShow;

	public static void setImportBuf(Object buf, boolean show) {
		importBuf = buf;
		importShow = show;
	}

	/** A template of the toolbar: kind 1 a mark, 2 a track, 3 a shape; tag is its number (from 1). */
	static class Design {
		int kind;
		Object obj;
		int hotKey, groupId, tag, shapeType;
		boolean conDraw;
	}
	/**
	 * Static, so templates outlive this screen; loadItems builds rows in this order, so a row
	 * position is an index here.
	 */
	static final ArrayList<Design> designs = new ArrayList<Design>();

	TextView titleText;
	Button titleLeftBtn, markButton, trackButton, shapeButton;
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/** The tag of the template being edited, 0 for a new one. */
	int editTag = 0;

	void loadItems() {
		items.clear();
		// Index 0 is a blank, so kinds can be indexed directly by kind 1 to 3.
		String[] kinds = { "", StringRes.get("标签"), StringRes.get("轨迹"), StringRes.get("图形") };
		for (Design d : designs) {
			// Any kind other than 1 or 2 is read as a shape.
			byte[] name = d.kind == 1 ? ((VcMapSign) d.obj).strName : d.kind == 2 ? ((VcMapTrack) d.obj).strName : ((VcMapShape) d.obj).strName;
			items.add(new ListItem(StringRes.format("%s: %s", kinds[d.kind], StringUtil.fromBytes(name)), 0));
		}
		adapter.notifyDataSetChanged();
	}

	void openDesign(int kind, Design d) {
		// Tags start at 1, so 0 never matches a stored template and the result of a new design is
		// appended.
		editTag = d == null ? 0 : d.tag;
		Bundle b = new Bundle();
		// Only an existing template passes its saved values; a new one opens without these extras.
		if (d != null) {
			b.putInt("iHotKeyValue", d.hotKey);
			b.putBoolean("bConDraw", d.conDraw);
			b.putInt("idGroup", d.groupId);
			b.putInt("iTagData", d.tag);
			b.putInt("iShapeType", d.shapeType);
		}
		if (kind == 1) {
			// The setting screen's static field is set before the screen starts; it is null for a
			// new template.
			DesignMarkSetActivity.mapSign = d == null ? null : (VcMapSign) d.obj;
			ViewUtil.startForResult(this, DesignMarkSetActivity.class, 1, b);
		} else if (kind == 2) {
			DesignTrackSetActivity.currentTrack = d == null ? null : (VcMapTrack) d.obj;
			ViewUtil.startForResult(this, DesignTrackSetActivity.class, 2, b);
		} else {
			DesignShapeSetActivity.currentShape = d == null ? null : (VcMapShape) d.obj;
			ViewUtil.startForResult(this, DesignShapeSetActivity.class, 3, b);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that the shared handler claims are not processed further here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		// Any other request code, or a result without a bundle, is dropped.
		if (b == null || requestCode < 1 || requestCode > 3) return;
		Object obj = requestCode == 1 ? mapSign : requestCode == 2 ? pendingTrack : designShape;
		if (obj == null) return;
		Design d = null;
		// One pass finds both the edited template and the highest tag. For example, tags 1, 2 and
		// 4 with editTag 0 give a new template tagged 5.
		int maxTag = 0;
		for (Design it : designs) {
			if (it.tag == editTag) d = it;
			maxTag = Math.max(maxTag, it.tag);
		}
		if (d == null) {
			d = new Design();
			d.tag = maxTag + 1;
			designs.add(d);
		}
		// The tag stays; kind, object and settings are overwritten from the result.
		d.kind = requestCode;
		d.obj = obj;
		d.hotKey = b.getInt("iHotKeyValue");
		d.conDraw = b.getBoolean("bConDraw");
		d.groupId = b.getInt("idGroup");
		d.shapeType = b.getInt("iShapeType");
		loadItems();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		// The position indexes designs directly because loadItems adds rows in designs order.
		Design d = designs.get(position);
		openDesign(d.kind, d);
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			finish();
		} else if (view == markButton) {
			openDesign(1, null);
		} else if (view == trackButton) {
			openDesign(2, null);
		} else if (view == shapeButton) {
			openDesign(3, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_tool_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		listView = (ListView) findViewById(R.id.listView_l);
		markButton = (Button) findViewById(R.id.btn_toolLeft);
		trackButton = (Button) findViewById(R.id.btn_toolMiddle);
		shapeButton = (Button) findViewById(R.id.btn_toolRight);
		ViewUtil.setText(titleText, StringRes.get("设计工具条"));
		ViewUtil.setText(markButton, StringRes.get("设计标签"));
		ViewUtil.setText(trackButton, StringRes.get("设计轨迹"));
		ViewUtil.setText(shapeButton, StringRes.get("设计图形"));
		// The right title button is hidden; only the left one, back, is wired.
		ViewUtil.setVisibility(findViewById(R.id.btn_titleRight), View.GONE);
		titleLeftBtn.setOnClickListener(this);
		markButton.setOnClickListener(this);
		trackButton.setOnClickListener(this);
		shapeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		// This must come after the adapter exists, since loadItems notifies it.
		loadItems();
	}
}
