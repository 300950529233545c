/*
 * Lets the user choose overlay layers, colours and transparency for the small-font and big-font
 * settings of one map, taken as ints from the launching intent and returned as ints on confirm.
 * buildItems turns those ints into ListItem rows with ids 12 to 14 for small and 15 to 17 for big.
 * Taps send a row either to SingleCheckActivity, whose result comes back through onActivityResult,
 * or to a colour picker handled by applyPickedValue. Each flag holds colour in its low 24 bits and
 * alpha in its top byte; transparency is edited separately as a percent index and merged into the
 * top byte only on confirm.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CusMapLayerActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
	int mapId;
	int bigLayerId;
	int smallLayerId;
	/**
	 * Colour flags: the low 24 bits are the colour and the top byte is alpha; 0 is replaced by ~0.
	 */
	int smallLayerFlag;
	/**
	 * Index into the 100-entry transparency option list built in buildItems.
	 */
	int smallAlphaPercent;
	int bigLayerFlag;
	int bigAlphaPercent;
	/**
	 * Only map servers whose coordinate type equals this value are offered as layers; it is not
	 * returned.
	 */
	int coordType;
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter adapter = null;

	boolean InitBundleData() {
		Bundle Data = getIntent().getExtras();
		if (Data == null) {
			LogUtil.log(this,"InitBundleData bundle == null");
			return false;
		}
		// A missing key reads as 0, Bundle.getInt's default, and buildItems then treats a 0 flag
		// as unset.
		mapId = Data.getInt("idMap");
		bigLayerId = Data.getInt("idLayerBig");
		smallLayerId = Data.getInt("idLayerSmall");
		bigLayerFlag = Data.getInt("iLayerBigFlag");
		smallLayerFlag = Data.getInt("iLayerSmallFlag");
		coordType = Data.getInt("iCoordType");
		return true;
	}

	void UpdateContent() {
		ViewUtil.setText(titleText, StringRes.get("叠加层设置"));
		ViewUtil.setText(rightButton, StringRes.get("确定"));
	}

	/**
	 * Must run after adapter exists, because it ends with notifyDataSetChanged; rows with id -1
	 * are section headers that neither click path acts on.
	 */
	public void buildItems() {
		items.clear();
		// ~0 is 0xFFFFFFFF: all 24 colour bits and the alpha byte set.
		if (smallLayerFlag == 0) smallLayerFlag = ~0;
		if (bigLayerFlag == 0) bigLayerFlag = ~0;
		ListItem item = new ListItem(StringRes.get("小字体"), -1);
		items.add(item);
		int[] idMapSrvs = JNIOMapSrv.GetAllMktMapIndex(mapId, false);
		if (idMapSrvs == null) idMapSrvs = new int[0];
		ArrayList<String> layerOption = new ArrayList<>();
		ArrayList<Integer> layerValue = new ArrayList<>();
		// Option 0 with value 0 stands for no layer; options and values are parallel lists, and
		// both layer rows share these same two lists.
		layerOption.add(StringRes.get("无"));
		layerValue.add(0);
		for (int idMapSrv : idMapSrvs) {
			int iMapType = JNIOCommon.GetMapTypeBySdbIndex(idMapSrv);
			String name = TimeUtil.getMapTypeName(iMapType);
			int iCoordType = JNIOMapSrvFunc.GetMapCoordType(iMapType);
			if (iCoordType == coordType) {
				layerOption.add(StringRes.format("%d[%s]", idMapSrv, name));
				layerValue.add(idMapSrv);
			}
		}
		item = new ListItem(StringRes.get("叠加层"), 12);
		item.inputType = 32768;
		item.options = layerOption;
		item.optionValues = layerValue;
		item.setSelected(smallLayerId, 0);
		item.refresh();
		items.add(item);

		item = new ListItem(StringRes.get("颜色"), 13);
		item.inputType = 16;
		item.valueText = StringUtil.formatColor(smallLayerFlag, true);
		item.actionListener = this;
		items.add(item);
		// The alpha byte is inverted before conversion: for flag 0xFF112233, (flag >> 24) & 0xff
		// is 0xff, so 0xff - 0xff = 0 is passed in. Masking after the shift drops the sign
		// extension of the negative int.
		smallAlphaPercent = JNIODef.VALUE_BYTE_TO_PERCENT((0xff - (this.smallLayerFlag >> 24 & 0xff)),0);
		ArrayList<String> alpha = new ArrayList<>();
		alpha.add(StringRes.get("不透明"));
		// Index 0 has its own label and 1 to 99 are percentages, giving 100 options.
		for (int i = 1; i < 100; i++) {
			alpha.add(StringRes.format("%d%%", i));
		}
		item = new ListItem(StringRes.get("透明度"), 14);
		item.inputType = 32768;
		item.options = alpha;
		item.selectedIndex = this.smallAlphaPercent;
		item.refresh();
		items.add(item);

		item = new ListItem(StringRes.get("大字体"), -1);
		items.add(item);

		item = new ListItem(StringRes.get("叠加层"), 15);
		item.inputType = 32768;
		item.options = layerOption;
		item.optionValues = layerValue;
		item.setSelected(this.bigLayerId, 0);
		item.refresh();
		items.add(item);

		item = new ListItem(StringRes.get("颜色"), 17);
		item.inputType = 16;
		item.valueText = StringUtil.formatColor(bigLayerFlag, true);
		item.actionListener = this;
		items.add(item);
		bigAlphaPercent = JNIODef.VALUE_BYTE_TO_PERCENT((0xff - (this.bigLayerFlag >> 24 & 0xff)),0);
		item = new ListItem(StringRes.get("透明度"), 16);
		item.inputType = 32768;
		item.options = alpha;
		item.selectedIndex = this.bigAlphaPercent;
		item.refresh();
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only ids 13 and 17 open a picker; any other id, such as a -1 header arriving from
	 * onItemClick's default branch, does nothing.
	 */
	void openItemPicker(int itemId) {
		if (itemId == 13) {
			oFun.showColorPicker(this, smallLayerFlag,(item) -> {
				applyPickedValue(13, (Integer) item);
			});
		} else if (itemId == 17) {
			oFun.showColorPicker(this, bigLayerFlag,(item) -> {
				applyPickedValue(17, (Integer) item);
			});
		}
	}

	void applyPickedValue(int itemId, int color) {
		ListItem item = ListItem.findById(items, itemId);
		if (item == null) return;
		// A picked 0 becomes ~0, as in buildItems; the picked alpha byte is kept here but is
		// replaced from the transparency row on confirm.
		if (color == 0) color = ~0;
		String text = StringUtil.formatColor(color, true);
		if (itemId == 13)
			smallLayerFlag = color;
		else
			bigLayerFlag = color;
		item.valueText = text;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!InitBundleData()) {
			finish();
			return;
		}

		setContentView(R.layout.list_title_bar);
		titleText = findViewById(R.id.textView_tTitle);
		leftButton = findViewById(R.id.btn_titleLeft);
		rightButton = findViewById(R.id.btn_titleRight);
		listView = findViewById(R.id.listView_l);

		UpdateContent();
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter has to be created before buildItems, which notifies it.
		adapter = new ListItemAdapter(this,items);
		listView.setAdapter(adapter);
		buildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int nErr = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (nErr >= 0) {
			return;
		}
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) {
			return;
		}
		// iData is the list position handed to SingleCheckActivity.startFromItem; the switch
		// matches request codes against the same ids that onItemClick routes there.
		int nSelect = bundle.getInt("nSelect");
		int idx = bundle.getInt("iData");
		ListItem item = items.get(idx);
		if(item == null) return;
		switch (requestCode) {
			case 12: case 15:{
				item.selectedIndex = nSelect;
				item.refresh();
				if (requestCode == 12) {
					smallLayerId = item.getSelected();
				} else {
					bigLayerId = item.getSelected();
				}
				adapter.notifyDataSetChanged();
			}
			break;
			case 14: case 16: {
				item.selectedIndex = nSelect;
				item.refresh();
				if (requestCode == 14)
					smallAlphaPercent = nSelect;
				else
					bigAlphaPercent = nSelect;
				adapter.notifyDataSetChanged();
			}
			break;
			default:break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// Keeps the low 24 colour bits and puts 0xff minus the converted percent into bits 24
			// to 31; if the conversion gives 0, the alpha byte becomes 0xff.
			smallLayerFlag = (smallLayerFlag & 0xffffff) | ((0xff - JNIODef.VALUE_PERCENT_TO_BYTE(smallAlphaPercent,0)) << 24);
			bigLayerFlag = (bigLayerFlag&0xffffff) | ((0xff - JNIODef.VALUE_PERCENT_TO_BYTE(bigAlphaPercent,0)) << 24);
			Bundle bundle = new Bundle();
			bundle.putInt("idMap", mapId);
			bundle.putInt("idLayerSmall", smallLayerId);
			bundle.putInt("idLayerBig", bigLayerId);
			bundle.putInt("iLayerSmallFlag", smallLayerFlag);
			bundle.putInt("iLayerBigFlag", bigLayerFlag);
			ViewUtil.finishWithBundle(this, bundle);
		}
	}

	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int i, View v, ListItem item, Object value) {
		// The colour rows set this activity as actionListener, so their action taps open the same
		// picker as a plain tap.
		openItemPicker(item.itemId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int idx, long id) {
		if (parent != listView) return;
		ListItem item = items.get(idx);
		if (item == null) return;
		StringRes.fromInt(item.itemId);
		// The layer and transparency rows open a single-choice screen that reports back with this
		// position; every other id goes to openItemPicker.
		switch (item.itemId) {
			case 12: case 15: case 14: case 16:
				SingleCheckActivity.startFromItem(this, idx, item);
				break;
			default:
				openItemPicker(item.itemId);
		}
	}
}
