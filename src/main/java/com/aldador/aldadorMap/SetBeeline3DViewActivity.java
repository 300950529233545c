/*
 * Shows a settings list for the 3D view. Its rows are built from AppSettings and edited through a
 * slip switch, number dialogs or a separate choice screen. buildItems rebuilds the shared items
 * list, which the adapter displays, after any change that adds or removes a row. Numeric input is
 * checked against a range in applyInput before it is saved. The distance-type choice comes back
 * through onActivityResult.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetBeeline3DViewActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener {

	TextView titleView;
	Button leftButton, rightButton;
	ListView listView;

	/**
	 * Row order depends on lockAngle and eyeDistanceType, so a position can point at a different
	 * row after a rebuild. Handlers therefore dispatch on item.action rather than on position.
	 */
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;

	void initTitleBar(){
		ViewUtil.setText(titleView, StringRes.getString("3D视图设置"));
		ViewUtil.setText(rightButton, StringRes.getString("关闭"));
    }
	private void applyInput(int type, ListItem item, String text) {
		// An empty entry leaves the setting and the row text unchanged.
		if (text.isEmpty()) return;
		String normalizedText = StringUtil.normalizeNumber(text);
		double d = JNIOCommon.batof(normalizedText);
		// Bounds are inclusive. For example, 95 for type 2 shows an alert and is not saved, while
		// 90 is accepted. Type 4 is not handled here and falls through to the refresh.
		if (type == 2) {
			if (d < 0 || d > 90) {
				String desc = StringRes.getString("仰角范围必须在[%1 - %2]之间");
				desc = StringRes.formatArgs(desc, 0, 90);
				oFun.showAlert(this, null, desc);
				return;
			}
			AppSettings.setAngle(d);
		} else if (type == 3) {
			if (d < -180 || d > 180) {
				String desc = StringRes.getString("视点偏角范围必须在[%1 - %2]之间");
				desc = StringRes.formatArgs(desc, -180, 180);
				oFun.showAlert(this, null, desc);
				return;
			}
			AppSettings.setEyeAngle(d);
		} else if (type == 5) {
			if (d < 0) {
				oFun.showMessage(this, StringRes.getString("视点距离不能小于0"));
				return;
			}
			AppSettings.setEyeDistance(d);
		}
		// The valueText overrides read AppSettings, so the row shows the value just stored.
		item.updateValueText();
		adapter.notifyDataSetChanged();
	}
	public void buildItems() {
		items.clear();

		{
			ListItem item = new ListItem(StringRes.getString("锁定仰角"), 1);
			// slip button row
			item.itemType = 2;
			item.slipListener = this;
			item.checked = AppSettings.lockAngle;
			items.add(item);
		}
		// The angle row exists only while the lock switch is on.
		if (AppSettings.lockAngle) {
			ListItem item = new ListItem(StringRes.getString("仰角"), 2) {
				@Override
				public void updateValueText() {
					valueText = StringRes.format("%.1f°", AppSettings.angle);
				}
			};
			// editable row
			item.itemType = 32768;
			item.updateValueText();
			items.add(item);
		}

		{
			ListItem item = new ListItem(StringRes.getString("视点偏角"), 3) {
				@Override
				public void updateValueText() {
					valueText = StringRes.format("%.1f°", AppSettings.eyeAngle);
				}
			};
			item.itemType = 32768;
			item.updateValueText();
			items.add(item);
		}
		{
			OptionList os = new OptionList();
			os.add(StringRes.getString("默认"), 0);
			os.add(StringRes.getString("当前海拔"), 1);
			os.add(StringRes.getString("固定值"), 2);

			ListItem item = new ListItem(StringRes.getString("视点距离类型"), 4);
			item.itemType = 32768;
			item.setOptions(os);
			item.selectByValue(AppSettings.eyeDistanceType, 0);
			item.updateValueText();
			items.add(item);
		}
		if (AppSettings.eyeDistanceType == 2) {
			// A zero distance is seeded from the current 3D view's eye-to-view distance when fixed
			// mode is chosen. This gives the dialog a starting value.
			if (AppSettings.eyeDistance == 0) {
				AppSettings.eyeDistance = JNIOm3d.GetScreenMid3DViewAccurate().dEyeToView;
			}
			ListItem item = new ListItem(StringRes.getString("视点距离"), 5) {
				@Override
				public void updateValueText() {
					valueText = StringRes.format("%.1fm", AppSettings.eyeDistance);
				}
			};
			item.itemType = 32768;
			item.updateValueText();
			items.add(item);
		}
		// Requires adapter to be set, which is why onCreate creates it before the first buildItems
		// call.
		adapter.notifyDataSetChanged();
	}
	void showEditDialog(ListItem item) {

		int action = item.action;
		String originText = item.valueText;
		// action and item are captured now, so the callback applies the entry to this row even if
		// the list is rebuilt meanwhile.
		InputCallback callback = (text)->applyInput(action, item, text);

		String title = item.title;
		String msg = StringRes.format("%s:", StringRes.getString("请输入"));
		int inputType = 1;
		// The prefilled text is always formatted from AppSettings for actions 2, 3 and 5, rather
		// than taken from valueText.
		if (action == 2) {
			originText = StringRes.format("%.1f°", AppSettings.angle);
		} else if (action == 5) {
			originText = StringRes.format("%.1fm", AppSettings.eyeDistance);
		} else if (action == 3) {
			originText = StringRes.format("%.1f°", AppSettings.eyeAngle);
			inputType = 4;
		}
		InputDialog.show(this, callback, title, msg, originText, null, null,  inputType);
	}
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.list_title_bar);
        
        titleView = (TextView) findViewById(R.id.textView_tTitle);
        leftButton   = (Button) findViewById(R.id.btn_titleLeft);
        rightButton    = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);

		initTitleBar();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter wraps the same items list that buildItems clears and refills in place.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results already consumed by ViewUtil stop here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) return;

		int nSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		// iData is the row position that came back with the result. The action check below drops
		// the result if that position now holds a different row.
		ListItem item = items.get(iData);
		if (item == null) return;
		if (item.action != requestCode) return;

		switch (requestCode) {
			case 4: {
				item.selectedIndex = nSelect;
				item.updateValueText();
				// Changing the type can add or remove the distance row, so the list is rebuilt.
				AppSettings.setEyeDistanceType(item.getSelectedValue());
				buildItems();
			}
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// The left button closes without a result, and the right button closes through ViewUtil
		// with a null result.
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			ViewUtil.finishWithResult(this, null);
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		if (parent != listView) return;
		ListItem item = items.get(position);
		if (item == null) return;

		int action = item.action;
		switch(action) {
			case 2: 
			case 3:
			// Numeric rows open an input dialog, and the distance-type row opens a choice screen
			// whose answer arrives in onActivityResult.
			case 5: {
				showEditDialog(item);
			}
			break;
		case 4:
			SingleCheckActivity.startFromItem(this, position, item);
			break;
		default:
			break;
		}
	}
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// The switch carries its row id in iData and its ListItem in oData. The row state is
		// updated before the rebuild so it matches the setting.
		SlipButton sb = (SlipButton)v;
		int id = sb.iData;
		ListItem pItem = (ListItem)sb.oData;
		pItem.checked = checkState;

		switch (id) {
		case 1: {
			AppSettings.setLockAngle(checkState);
			buildItems();
		}
			break;

		}
	}

}
