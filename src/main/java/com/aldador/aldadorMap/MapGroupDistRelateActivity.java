/*
 * Lets the user choose an adsorb direction and a distance in meters for the folder object given by
 * the "idObj" extra, then runs the adsorb through JNIOMapSrv. The list has a description row, a
 * choice row (type 12) edited in SingleCheckActivity and read back in onActivityResult, and a
 * distance row (type 13) edited through an input dialog that feeds applyInput. The right title
 * button first calls DoObjMapGroupMarkAdsorb with true and shows the returned counts for
 * confirmation. Only after OK does doAdsorb call it again with false. adsorbChoice and distance
 * are the shared state that both the rows and these calls read.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MapGroupDistRelateActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read from the "idObj" extra; 0 counts as missing and closes the screen.
	 */
	int objId;
	TitleBar titleBar;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<>();
	SettingItemAdapter adapter = null;

	int adsorbChoice = 0;//0:轨迹点吸附到标签上 1:标签吸附到轨迹点上
	double distance = 5;//距离

	/**
	 * Returns false when there are no extras or idObj is 0, which is also what getInt returns for
	 * an absent key.
	 */
	boolean readBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}

		objId = bundle.getInt("idObj");
		if (objId == 0) {
			LogUtil.logError(this, "InitBundleData idObj == 0");
			return false;
		}

		return true;
	}

	void setTitleTexts() {
		ViewUtil.setText(titleBar.titleView, StringRes.get("按距离关联标签"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
	}

	/**
	 * Rebuilds all rows from adsorbChoice and distance. It needs the adapter to exist already,
	 * since it ends with notifyDataSetChanged.
	 */
	public void loadItems() {
		items.clear();

		ListItem item = null;

		// Type -1 falls into the default branch of onItemClick, so tapping this description row
		// does nothing.
		item = new ListItem(StringRes.getWithDesc("奥维对象",
				"自动查找本文件夹下所有标签与轨迹，将它们按指定距离内的轨迹点执行吸附操作"),
				-1);
		items.add(item);

		{
			ArrayList<String> listChoose = new ArrayList<String>();
			listChoose.add(StringRes.get("轨迹点吸附到标签上"));
			listChoose.add(StringRes.get("标签吸附到轨迹点上"));
			item = new ListItem(StringRes.get("吸附规则"), 12);
			item.inputType = 112;
			item.options = listChoose;
			// The choice row is seeded from the current adsorbChoice, so a rebuild keeps the
			// user's selection.
			item.selectedIndex = adsorbChoice;
			item.updateText();
			items.add(item);
		}

		// updateText is overridden to read the distance field on every call, so applyInput only
		// has to change distance and call updateText to refresh this row.
		item = new ListItem(StringRes.format("%s[%s]",StringRes.get("距离"),StringRes.get("米")), 13) {
			@Override
			public void updateText() {
				value = JNIOCommon.FormatFloatTextD(distance);
			}
		};

		item.inputType = 112;
		item.updateText();

		items.add(item);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Finishing before setContentView means no views or adapter are created when the extras
		// are invalid.
		if (!readBundleData()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);

		listView = (ListView)findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		setTitleTexts();

		listView.setOnItemClickListener(this);

		titleBar.setup(this, true);

		// 创建适配器
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Runs after the adapter is created and set, because loadItems notifies it.
		loadItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty input is ignored and keeps the old value. Otherwise the text is normalized and parsed
	 * by JNIOCommon.batof. Only type 13 stores the value, so "20" sets distance to 20. Zero or
	 * negative values are accepted here and rejected later in onClick.
	 */
	private void applyInput(int type, ListItem item, String sInput) {
		if (sInput.isEmpty()) {
			return;
		}

		double dValue = JNIOCommon.batof(StringUtil.normalize(sInput));

		switch (type) {
		case 13:
			distance = dValue;
			break;

		default:
			break;
		}

		item.updateText();
		adapter.notifyDataSetChanged();
	}

	void showDistanceInput(ListItem item) {
		// The row's type and current text are captured so the dialog opens prefilled and the
		// callback knows which field to update.
		final int type = item.type;
		final String mValue = item.value;

		InputDialog.show(this, (String sText_i) ->MapGroupDistRelateActivity.this.applyInput(type, item, sText_i), item.label,
				StringRes.format("%s:", StringRes.get("请输入")),
				mValue, null, null, InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil handles itself (return value of 0 or more) are not processed here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null)
			return;

		// Request 12 matches the choice row opened with SingleCheckActivity. nSelect becomes
		// adsorbChoice, and onClick maps 0 to track-to-label and 1 to label-to-track.
		if (requestCode == 12) {
			int  nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");

			ListItem item = items.get(iData);
			if (item == null)
				return;

			adsorbChoice = nSelect;

			item.selectedIndex = nSelect;
			item.updateText();

			adapter.notifyDataSetChanged();
			return;
		}
	}

	private void closeOnDialogOk(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Runs when the confirmation is accepted, passing false where the counting call passed true. A
	 * null result shows an unknown-error toast and leaves the screen open. On success, the OK
	 * button of the result dialog closes the activity through closeOnDialogOk.
	 */
	private void doAdsorb(boolean bTrack2Label, DialogInterface dialog, int which) {
		VcSubGroupAdsorb adsorbStat = JNIOMapSrv.DoObjMapGroupMarkAdsorb(objId, distance, false,bTrack2Label);
		if (null == adsorbStat) {
			oFun.showToast(this, StringRes.get("未知错误"));
			return;
		}

		oFun.showOkDialog(this, null, StringRes.get("操作成功"), (dialogOk, whichOk) -> closeOnDialogOk(dialogOk, whichOk));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != listView)
			return;

		ListItem item = items.get(position);
		if (item == null) {
			return;
		}

		int type = item.type;
		StringRes.setCurrentType(type);

		switch (type) {
		case 12:
			SingleCheckActivity.startFromItem(this, position, item);
			return;
		case 13:
			showDistanceInput(item);
			return;
		default:
			return;
		}
	}

	@Override
	public void onClick(View v) {
		VcSubGroupAdsorb adsorbStat;
		if (v == titleBar.leftButton) {
			finish();
		} else if (v == titleBar.rightButton) {
			// A distance entered as "0" stops here with a toast, and no native call is made.
			if (distance <= 0) {
				oFun.showToast(this, StringRes.get("距离必须大于0"));
				return;
			}

			// Choice 0 gives true and choice 1 gives false, matching the comment on adsorbChoice.
			boolean bTrack2Label = adsorbChoice == 0;
			adsorbStat = JNIOMapSrv.DoObjMapGroupMarkAdsorb(objId, distance, true,bTrack2Label);
			if (null == adsorbStat) {
				oFun.showToast(this, StringRes.get("未知错误"));
				return;
			}

			// The object kind named in the message is tracks when bTrack2Label is true and labels
			// otherwise.
			String sTitle = StringRes.formatWith(StringRes.getWithDescForCount("奥维对象", "本文件夹当前一共有%1个[%2]对象，", adsorbStat.iTotalObj), adsorbStat.iTotalObj,
					bTrack2Label ? StringRes.get("轨迹") : StringRes.get("标签"));

			String sSet = StringRes.format("%s%s%s%s", 
					sTitle, 
					StringRes.formatWith(StringRes.getForCount("其中已吸附对象有%1个，", adsorbStat.iHasAdsorb), adsorbStat.iHasAdsorb),
					StringRes.formatWith(StringRes.getForCount("本次操作将吸附%1个对象，", adsorbStat.iWillAdsorb), adsorbStat.iWillAdsorb),
					StringRes.formatWith(StringRes.getForCount("还有%1个对象未吸附。", adsorbStat.iNotAdsorb), adsorbStat.iNotAdsorb));
			// The note about unset sub-folders is appended only when at least one exists.
			if (0 < adsorbStat.iUnsetGroup) {
				sSet += StringRes.format("\n%s",
						StringRes.formatWith(StringRes.getWithDescForCount("奥维对象", "当前还有%1个子文件夹未设置为对象关联", adsorbStat.iUnsetGroup), adsorbStat.iUnsetGroup));
			}

			// With, say, iTotalObj 5 and iWillAdsorb 0, only an info dialog is shown and doAdsorb
			// is never reached.
			if (0 == adsorbStat.iTotalObj || 0 == adsorbStat.iWillAdsorb) {
				oFun.showInfoDialog(this, null, sSet + StringRes.format("\n%s!", StringRes.get("不需要该操作")));
				return;
			}

			// The lambda captures the same direction used for the counts, so the real run matches
			// what was confirmed.
			oFun.showOkCancelDialog(this, null, sSet + StringRes.format("\n%s", StringRes.get("确定要继续吗？")),
					(dialog, which) -> doAdsorb(bTrack2Label, dialog, which));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
