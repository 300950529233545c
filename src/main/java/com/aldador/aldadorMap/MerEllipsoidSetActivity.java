/*
 * Lets the user view and edit ellipsoid parameters passed in through the launching intent, then
 * return them as the activity result. onCreate reads the long half-axis, inverse flattening and
 * elevation from the extras and recalculates the dependent values. It then builds a settings list
 * whose item types route clicks. Type 11 opens a single-choice screen of preset ellipsoids, whose
 * answer comes back through onActivityResult. Types 21 to 24 open a text dialog, whose input goes
 * through applyEllipsoidInput. Each accepted change rebuilds the list from the shared
 * ellipsoidParams, and the right title button validates the values and finishes with them.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MerEllipsoidSetActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	ListView listView;
	TitleBar titleBar;

	/**
	 * Shared state behind every numeric row, since each row's updateText reads it, so it must be
	 * updated before reloadItems runs.
	 */
	EllipsoidParams ellipsoidParams = new EllipsoidParams();

	ArrayList<ListItem> items = new ArrayList<>();
	SettingItemAdapter adapter = null;

	/**
	 * Applies dialog text to the field chosen by the row type. Empty text is ignored. A value
	 * within 1e-6 of the current one returns early without rebuilding the list. The two half-axes
	 * and the inverse flattening must be positive, while elevation (type 24) accepts any number,
	 * including zero and negatives.
	 */
	private void applyEllipsoidInput(int type, String content) {
		if (content.isEmpty()) {
			return;
		}
		double value = JNIOCommon.batof(StringUtil.toBytes(content));
		if (type == 21) {
			if (Math.abs(value - ellipsoidParams.longHalfAxis) < 1e-6) {
				return;
			}
			if (value <= 0) {
				oFun.doInputWrong(this, LangUtil.translate("长半轴必须大于0"));
				return;
			}

			ellipsoidParams.longHalfAxis = value;
			ellipsoidParams.recalculate(true);
		} else if (type == 22) {
			if (Math.abs(value - ellipsoidParams.shortHalfAxis) < 1e-6) {
				return;
			}
			if (value <= 0) {
				oFun.doInputWrong(this, LangUtil.translate("短半轴必须大于0"));
				return;
			}

			ellipsoidParams.shortHalfAxis = value;
			ellipsoidParams.recalculate(false);
		} else if (type == 23) {
			if (Math.abs(value - ellipsoidParams.oblatenessInv) < 1e-6) {
				return;
			}
			if (value <= 0) {
				oFun.doInputWrong(this, LangUtil.translate("扁率倒数必须大于0"));
				return;
			}

			ellipsoidParams.oblatenessInv = value;
			ellipsoidParams.recalculate(true);
		} else if (type == 24) {
			ellipsoidParams.elev = value;
		}
		reloadItems();
	}

	void initTitleBar() {
		ViewUtil.setText(titleBar.title, LangUtil.translate("椭球体参数"));
		ViewUtil.setText(titleBar.btnRight, LangUtil.translate("确定"));
	}

	/**
	 * Rebuilds all rows from scratch on every call, so no row keeps stale text. The type numbers
	 * given here are the ones onItemClick, applyEllipsoidInput and onActivityResult test. The
	 * adapter must already exist, which onCreate ensures by creating it before the first call.
	 */
	public void reloadItems() {
		items.clear();

		OptionList ellChoice = new OptionList();
		ellChoice.add(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_WGS84), JNIODef.ELLPS_WGS84);
		ellChoice.add(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_KRASS), JNIODef.ELLPS_KRASS);
		ellChoice.add(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_IAG75), JNIODef.ELLPS_IAG75);
		ellChoice.add(JNIOMultiLang.GetEllipsoidName(JNIODef.ELLPS_GRS80), JNIODef.ELLPS_GRS80);
		ListItem itSelEll = new ListItem(LangUtil.translate("预置椭球体"), 11);
		itSelEll.flags = 112;
		itSelEll.setChoices(ellChoice);
		itSelEll.choiceIndex = -1;
		items.add(itSelEll);

		// 参数
		{
			// Blank separator row between the preset picker and the numeric rows; its type -1
			// matches none of the branches in applyEllipsoidInput.
			ListItem itEmpty = new ListItem("", -1);
			items.add(itEmpty);
		}
		{
			// updateText is overridden so the row text is read from ellipsoidParams each time it
			// is called rather than fixed when the row is made.
			ListItem itRow = new ListItem(LangUtil.translate("椭球体长半轴"), 21) {
				@Override
				public void updateText() {
					text = JNIOCommon.FormatFloatTextD(ellipsoidParams.longHalfAxis);
				}
			};
			itRow.flags = 112;
			itRow.updateText();
			items.add(itRow);
		}
		{
			ListItem itRow = new ListItem(LangUtil.translate("椭球体短半轴"), 22) {
				@Override
				public void updateText() {
					text = JNIOCommon.FormatFloatTextD(ellipsoidParams.shortHalfAxis);
				}
			};
			itRow.flags = 112;
			itRow.updateText();
			items.add(itRow);
		}
		{
			ListItem itRow = new ListItem(LangUtil.translate("椭球扁率"), 23) {
				@Override
				public void updateText() {
					text = JNIOCommon.FormatFloatTextD(ellipsoidParams.oblatenessInv);
				}
			};
			itRow.flags = 112;
			itRow.updateText();
			items.add(itRow);
		}
		{
			ListItem itRow = new ListItem(LangUtil.translate("投影高度"), 24) {
				@Override
				public void updateText() {
					text = JNIOCommon.FormatFloatTextD(ellipsoidParams.elev);
				}
			};
			itRow.flags = 112;
			itRow.updateText();
			items.add(itRow);
		}

		adapter.notifyDataSetChanged();
	}

	void showInputDialog(ListItem item) {
		final int type = item.type;
		String text = item.text;

		// type is copied to a final local so the lambda applies the input to the clicked row's
		// field even though reloadItems later replaces the items.
		InputDialog.showEdit(this, (String content) -> {
			applyEllipsoidInput(type, content);
		}, item.title, LangUtil.format("%s:", LangUtil.translate("请输入")), text, null, null, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results already handled by ViewUtil return early; here only request code 11 is
		// processed, the same number as the preset row's type.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if (null == bundle)
			return;

		switch (requestCode) {
		case 11: {
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");

			// iData is the list position handed to SingleCheckActivity.startFromItem in
			// onItemClick, so it indexes this same items list; nSelect picks among that row's
			// choices.
			ListItem itemChoice = items.get(iData);
			if (null == itemChoice)
				break;

			VcProjArgs projArgs = JNIOCommon.GetProjArgs(itemChoice.choice(nSelect));
			if (null == projArgs) {
				oFun.doInputWrong(this, LangUtil.translate("未知错误"));
				break;
			}

			// A preset supplies only the long half-axis and inverse flattening; recalculate(true)
			// then recomputes the dependent values before the list is rebuilt.
			this.ellipsoidParams.longHalfAxis = projArgs.a;
			this.ellipsoidParams.oblatenessInv = projArgs.rf;
			this.ellipsoidParams.recalculate(true);

			reloadItems();
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		do {
			if (v == titleBar.btnLeft) {
				finish();
				return;
			}
			// Only the long half-axis, inverse flattening and elevation are returned, under the
			// same keys loadEllipsoidFromIntent reads; the short half-axis is not sent back.
			if (v == titleBar.btnRight) {
				if (ellipsoidParams.longHalfAxis <= 0) {
					oFun.doInputWrong(this, LangUtil.translate("长半轴必须大于0"));
					return;
				}
				if (ellipsoidParams.oblatenessInv <= 0) {
					oFun.doInputWrong(this, LangUtil.translate("扁率倒数必须大于0"));
					return;
				}

				Bundle extras = new Bundle();
				extras.putDouble("fLongHalfAxis", ellipsoidParams.longHalfAxis);
				extras.putDouble("fOblatenessInv", ellipsoidParams.oblatenessInv);
				extras.putDouble("fElev", ellipsoidParams.elev);
				ViewUtil.finishWithResult(this, extras);
				break;
			}
		} while (false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intent data is read before any view is inflated, so a missing bundle finishes the
		// activity without building the UI.
		if (false == loadEllipsoidFromIntent()) {
			finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		// 标题
		initTitleBar();
		listView.setOnItemClickListener(this);
		titleBar.setOnClick(this, true);

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Brings the values loaded from the intent into a consistent state before the first list
		// build.
		ellipsoidParams.recalculate(true);
		reloadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != this.listView) {
			return;
		}
		final ListItem item = items.get(position);
		if (null == item) {
			return;
		}

		final int type = item.type;
		LangUtil.trace(type);
		// Row type 11 is the preset picker, answered in onActivityResult with request code 11;
		// every other row, including the blank separator, opens the input dialog.
		if (type == 11) {
			SingleCheckActivity.startFromItem(this, position, item);
		} else {
			this.showInputDialog(item);
		}
	}

	/**
	 * Bundle.getDouble yields 0.0 for a missing key, so an absent long half-axis or inverse
	 * flattening loads as 0 and is rejected later by the confirm button's checks.
	 */
	boolean loadEllipsoidFromIntent() {
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		do {
			this.ellipsoidParams.longHalfAxis = bundle.getDouble("fLongHalfAxis");
			this.ellipsoidParams.oblatenessInv = bundle.getDouble("fOblatenessInv");
			this.ellipsoidParams.elev = bundle.getDouble("fElev");
		} while (false);
		return true;
	}
};
