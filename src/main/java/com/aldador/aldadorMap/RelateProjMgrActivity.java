/*
 * onCreate wires the title, the list and the buttons, then fills rows from the native store
 * through refreshRows. rows is the one list shared by the adapter and every handler. Tapping a row
 * flips its checked flag. The right button starts RelateProjSetActivity under requestSet, and the
 * projection it returns is stored natively before the list is rebuilt. The apply button gathers
 * the checked rows' projections into the result Bundle and refuses an empty selection.
 * importRelateProjs is a static entry that stores projections without opening this screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangText;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Manages the relate projections: lists the saved ones, adds one with RelateProjSetActivity, and
 * returns the checked ones as "ovProjSel", with "bCompany" as received. Callers that only manage
 * read nothing back and rebuild.
 */
public class RelateProjMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code of the add screen; onActivityResult ignores results that carry any other code.
	 */
	final int requestSet = 1;
	TextView titleView;
	Button leftButton, rightButton, applyButton;
	ListView listView;
	/**
	 * The adapter's backing list, cleared and refilled in place so the adapter keeps the same list
	 * object; each row's data is its VcOvRelateProj and its int is its index in the name list.
	 */
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	DeviceListAdapter adapter = null;

	/** Adds shared relate projections to the stored ones. */
	public static void importRelateProjs(android.app.Activity activity, VcOvRelateProj[] list, boolean show) {
		// A null list adds nothing; with three elements, three Add calls are made, and when show
		// is true the toast gives the translated word followed by ": 3".
		for (int i = 0; list != null && i < list.length; i++)
			JNIOMapSrv.AddOvRelateProjListInfo(list[i]);
		if (show)
			android.widget.Toast.makeText(activity, StringRes.format("%s: %d", StringRes.translate("导入"), list == null ? 0 : list.length), android.widget.Toast.LENGTH_SHORT).show();
	}

	/** One row a stored projection: its name and number of relate points. */
	void refreshRows() {
		rows.clear();
		// Names are read from the native store on each call. The old rows are dropped, and with
		// them any checked flags. A name whose lookup returns null still gets a row, shown with 0
		// points and null data.
		String[] names = JNIOMapSrv.GetOvRelateProjNameList();
		for (int i = 0; names != null && i < names.length; i++) {
			VcOvRelateProj p = JNIOMapSrv.FindOvRelateProjListInfo(names[i]);
			// For a projection named P with 4 relate points the row text is "P (4)".
			ListItem li = new ListItem(StringRes.format("%s (%d)", names[i], p == null ? 0 : p.nPoint), i);
			li.data = p;
			rows.add(li);
		}
		// adapter must already exist when this runs, which is why onCreate creates it before the
		// first refreshRows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			Bundle bundle = new Bundle();
			// bCheckSame is passed as true to the add screen; the projection it returns arrives in
			// onActivityResult.
			bundle.putBoolean("bCheckSame", true);
			ViewUtil.startForResult(this, RelateProjSetActivity.class, requestSet, bundle);
		} else if (v == applyButton) {
			// Collects, in row order, the projections of the rows whose checked flag is set.
			ArrayList<VcOvRelateProj> sel = new ArrayList<VcOvRelateProj>();
			for (ListItem li : rows)
				if (li.checked) sel.add((VcOvRelateProj) li.data);
			// With nothing checked the screen stays open and shows a message asking for at least 1
			// item, built from a format text with the number 1.
			if (sel.isEmpty()) {
				DialogUtil.showMessage(this, null, LangText.getFmt("UTF8_FMT_PLEA_SEL_LEAST_D_ITEM", new Object[]{1}));
				return;
			}
			Bundle bundle = new Bundle();
			OvSerializableArray.putSerializableArray(bundle, "ovProjSel", sel.toArray(new VcOvRelateProj[0]));
			// bCompany is copied from the starting Intent, false when absent, so the caller gets
			// back the flag it sent.
			bundle.putBoolean("bCompany", getIntent().getBooleanExtra("bCompany", false));
			ViewUtil.finishWithResult(this, bundle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem li = rows.get(position);
		// Only the flag changes; notifyDataSetChanged makes the list redraw its rows with the new
		// state.
		li.checked = !li.checked;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A projection is read only from a result whose bundle exists and whose request code is
		// requestSet; anything else leaves the list untouched.
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null || requestCode != requestSet) return;
		VcOvRelateProj p = StringUtil.castTo(bundle.getSerializable("ovRelateProj"), VcOvRelateProj.class);
		// A missing projection ends here. Otherwise it is stored natively and the rows are rebuilt
		// from the store rather than appended, so the list keeps the store's name order.
		if (p == null) return;
		JNIOMapSrv.AddOvRelateProjListInfo(p);
		refreshRows();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_tool_m5_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		// The fifth middle toolbar button serves as the apply button.
		applyButton = (Button) findViewById(R.id.btn_toolbarMiddle5);
		// Only the apply button of the toolbar is used here.
		ViewUtil.setVisibility(findViewById(R.id.btn_toolbarMiddle1), View.GONE);
		ViewUtil.setVisibility(findViewById(R.id.btn_toolbarMiddle2), View.GONE);
		ViewUtil.setVisibility(findViewById(R.id.btn_toolbarMiddle3), View.GONE);
		ViewUtil.setVisibility(findViewById(R.id.btn_toolbarMiddle4), View.GONE);
		ViewUtil.setText(titleView, StringRes.translate("关联点投影"));
		ViewUtil.setText(leftButton, LangText.get("UTF8_BACK"));
		ViewUtil.setText(rightButton, LangText.get("UTF8_ADD"));
		ViewUtil.setText(applyButton, LangText.get("UTF8_APPLY"));
		// The right title button, labelled Add, is forced visible.
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The adapter is built on rows itself, so refreshRows can change that list in place and
		// only notify; it must be set before refreshRows runs.
		adapter = new DeviceListAdapter(this, rows);
		listView.setAdapter(adapter);
		refreshRows();
	}
}
