/*
 * Keeps projs, the schemes read from the map service's config, in step with items, the title-only
 * rows shown in the ListView, and writes the whole list back after each change. A row tap or the
 * add button records editIndex and starts the editor with request code 1; onActivityResult then
 * appends or replaces at editIndex and saves. saveProjs stores the array, sets hasSave and reloads
 * both lists from storage, so the rows show what was saved. exitPage, reached by back and by the
 * left button, returns hasSave.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the shape display schemes; "add" and a tapped row open ShapeShowProjSetActivity, and what
 * it returns is saved at once. Schemes shared by a friend ("oarrOvShapeShowProImport") are added
 * when the screen opens. Returns "bHasSave" when a scheme was saved.
 */
public class ShapeShowProjMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView titleText;
	Button titleLeftBtn, titleRightBtn;
	ListView listView;

	/**
	 * projs and items share positions, since loadItems rebuilds both from the same array; row n
	 * therefore edits projs.get(n).
	 */
	ArrayList<VcShapeShowProj> projs = new ArrayList<VcShapeShowProj>();
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	/** The position of the scheme being edited, -1 for a new one. */
	int editIndex = -1;
	/**
	 * Set by saveProjs and never cleared, so a single save during the screen's life is reported on
	 * exit.
	 */
	boolean hasSave = false;

	void loadItems() {
		projs.clear();
		// A null array from the service leaves both lists empty.
		VcShapeShowProj[] list = JNIOMapSrv.DbCfgGetShapeShowProj();
		if (list != null) projs.addAll(Arrays.asList(list));
		items.clear();
		for (VcShapeShowProj p : projs) items.add(new ListItem(StringUtil.fromBytes(p.strName), 0));
		adapter.notifyDataSetChanged();
	}

	/** Saves the schemes, each with its id, and lists them again. */
	void saveProjs() {
		// The whole array is written, not only the changed scheme, after RecalcShapeShowProjId has
		// been given every scheme, imported ones included.
		JNIOMapSrv.DbCfgSetShapeShowProj(JNIOMapSrvFunc.RecalcShapeShowProjId(projs.toArray(new VcShapeShowProj[0])));
		hasSave = true;
		loadItems();
	}

	void openProj(int index) {
		editIndex = index;
		Bundle b = new Bundle();
		// The editor gets the full list as well as the one scheme, with bAdd true when index is
		// negative.
		OvSerializableArray.putSerializableArray(b, "oShapeShowProjList", projs.toArray(new VcShapeShowProj[0]));
		b.putBoolean("bAdd", index < 0);
		if (index >= 0) b.putSerializable("oShapeShowProj", projs.get(index));
		ViewUtil.startForResult(this, ShapeShowProjSetActivity.class, 1, b);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that the shared helper handles (a non-negative return) stop here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null || requestCode != 1) return;
		VcShapeShowProj proj = StringUtil.castTo(b.getSerializable("oShapeShowProj"), VcShapeShowProj.class);
		if (proj == null) return;
		// An add result, or no editIndex, appends; otherwise the result replaces the scheme at
		// editIndex. For example, tapping row 2 sets editIndex to 2 and the returned scheme
		// overwrites projs[2].
		if (b.getBoolean("bAdd") || editIndex < 0) projs.add(proj);
		else projs.set(editIndex, proj);
		saveProjs();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView) return;
		openProj(position);
	}

	void exitPage() {
		Bundle b = new Bundle();
		b.putBoolean("bHasSave", hasSave);
		ViewUtil.finishWithResult(this, b);
	}

	@Override
	public void onBackPressed() {
		exitPage();
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftBtn) {
			exitPage();
		} else if (view == titleRightBtn) {
			openProj(-1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		titleLeftBtn = (Button) findViewById(R.id.btn_titleLeft);
		titleRightBtn = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		ViewUtil.setText(titleText, StringRes.get("图形显示方案管理"));
		ViewUtil.setText(titleRightBtn, StringRes.get("添加"));
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadItems();

		// Imports only on a fresh start; after recreation savedInstanceState is non-null, so the
		// same shared schemes are not added twice.
		Bundle b = savedInstanceState == null ? getIntent().getExtras() : null;
		VcShapeShowProj[] imported = b == null ? null
				: StringUtil.castTo(OvSerializableArray.gettSerializableArray(b, "oarrOvShapeShowProImport"), VcShapeShowProj[].class);
		if (imported != null && imported.length > 0) {
			for (VcShapeShowProj p : imported) {
				// The sharer's id is cleared before the scheme joins the list that saveProjs
				// passes through RecalcShapeShowProjId.
				p.idShowScheme = 0;
				projs.add(p);
			}
			saveProjs();
			// The count shown is imported.length; for example, three shared schemes give a message
			// ending in 3.
			oFun.showMessage(this, StringRes.format("%s: %d", StringRes.get("导入"), imported.length));
		}
	}
}
