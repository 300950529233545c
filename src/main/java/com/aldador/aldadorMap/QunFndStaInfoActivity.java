/*
 * Edits one group-member display record (a VcQunStaShow passed in the intent extras) and sends it
 * back through JNIOmClient. onCreate unpacks the packed fill and circle fields into the int fields
 * below, applying defaults for zero values, and rebuildItems turns those fields and the record
 * into list rows. Row clicks open choice screens, input dialogs, the color picker or the icon
 * picker, and each result updates a field and rebuilds the rows. Saving validates the ranges,
 * packs the fields back into the record, disables the save button and sends it; command 580 then
 * closes the screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunFndStaInfoActivity extends BaseActivity2 implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener, CmdCallbackListener,
		OnItemActionListener, SlipButton.OnSlipChangeListener{
	TitleBar titleBar;
	ListView listView;
	/**
	 * Record being edited; nickname, show flag and nickname switch are written into it directly,
	 * while line and circle values stay in the int fields until save packs them.
	 */
	VcQunStaShow showData;
	boolean isCompany;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	int picSelMode = 0;//0:图标,1:圆点
	int iconIndex = 0;// 图标ID
	int lineAlpha = 0;// 不透明度
	int lineWidth = 0;// 线条宽度
	int lineColor = 0;// 线条颜色
	int circleWidth = 0;// 圆点宽度
	int circleColor = 0;// 圆点颜色
	/**
	 * Color picker result; only the line color row (23) stores a value, and the rows are rebuilt
	 * so the swatch shows the new color.
	 */
	private void onValueSelected(int itemId, Object value) {
		switch (itemId) {
		case 23:// 线条颜色
			lineColor = (Integer)value;
			break;
		default:
			break;
		}
		rebuildItems();
	}

	/**
	 * Input dialog result. The nickname is stored as bytes without a check; numeric rows are
	 * parsed with JNIOCommon.atoi and range-checked, and an out-of-range value shows a tip and
	 * returns before rebuildItems, e.g. a line width of 25 leaves the previous width in place.
	 */
	private void applyInputValue(int itemId, Activity activity, String val) {
		switch (itemId) {
		case 12:// 昵称
			showData.strNick = StringUtil.toBytes(val);
			break;
		default:
		{
			int nValue = JNIOCommon.atoi(val);
			switch (itemId) {
			case 22:// 线条宽度
				if (nValue < 1 || nValue > 20) {
					oFun.showTip(activity, StringRes.formatIndexed(StringRes.tr("线条宽度为%1-%2像素"), 1, 20));
					return;
				}
				lineWidth = nValue;
				break;
			case 24:// 不透明度
				if (nValue < 1 || nValue > 100) {
					oFun.showTip(activity, StringRes.formatIndexed(StringRes.tr("线条不透明度为%1-%2"), 1, 100));
					return;
				}
				lineAlpha = nValue;
				break;
			case 26:// 圆点宽度
				if (nValue < 1 || nValue > 100) {
					oFun.showTip(activity, StringRes.formatIndexed(StringRes.tr("圆点宽度为%1-%2像素"), 1, 100));
					return;
				}
				circleWidth = nValue;
				break;
			default:
				break;
			}
		}
		}
		rebuildItems();
	}

	/**
	 * Fails when there are no extras or "oQunStaShow" is not a VcQunStaShow; onCreate then
	 * finishes the activity before any view is set up.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		showData = StringUtil.castAs(bundle.getSerializable("oQunStaShow"), VcQunStaShow.class);
		isCompany = bundle.getBoolean("bCompany");
		if (showData == null) {
			LogUtil.error(this, "InitBundleData data error");
			return false;
		}
		return true;
	}

	void initTitleBar() {
		ViewUtil.setText(titleBar.tvTitle, StringRes.tr("查看好友信息"));
		ViewUtil.setText(titleBar.btnRight, StringRes.tr("保存"));
	}

	/**
	 * Rebuilds every row from scratch; row ids (12, 13, 21-26, 28) are what onItemClick,
	 * onSwitchChanged and onActivityResult switch on, and -1 marks section headers that do nothing
	 * when clicked. adapter must already exist, since this ends with notifyDataSetChanged.
	 */
	public void rebuildItems() {
		items.clear();
		ListItem li = null;

		// 分隔标题
		li = new ListItem(StringRes.tr("群友信息"), -1);
		items.add(li);

		li = new ListItem(StringRes.tr("昵称"), 12);
		li.itemType = 32768;
		li.valueText = StringUtil.fromBytes(showData.strNick);
		items.add(li);

		ChoiceList choiceList = new ChoiceList();
		choiceList.add(StringRes.tr("不显示"));
		choiceList.add(StringRes.tr("显示最后位置"));
		choiceList.add(StringRes.tr("显示轨迹"));

		li = new ListItem(StringRes.trCtx("查看好友信息", "定位"), 13);
		li.itemType = 32768;
		li.setChoiceList(choiceList);
		li.selectIndex = showData.iShowFlag;
		li.updateSelectText();
		items.add(li);

		li = new ListItem(StringRes.tr("显示设置"), -1);
		items.add(li);

		li = new ListItem(StringRes.tr("显示昵称"), 21);
		li.itemType = 2;
		// The switch is on when bNotShowNick is 0, so it shows the inverse of the stored flag.
		li.checked = showData.bNotShowNick == 0 ? true : false;
		li.switchListener = this;
		items.add(li);

		li = new ListItem(StringRes.tr("线条宽度"), 22);
		li.itemType = 32768;
		li.valueText = StringRes.format("%d %s", lineWidth, StringRes.tr("像素"));
		items.add(li);

		li = new ListItem(StringRes.tr("线条颜色"), 23);
		li.itemType = 16;
		li.colorValue = StringUtil.makeColorValue(lineColor, true);
		li.actionListener = this;
		items.add(li);

		li = new ListItem(StringRes.tr("不透明度"), 24);
		li.itemType = 32768;
		li.valueText = StringRes.format("%d %%", lineAlpha);
		items.add(li);

		choiceList.clear();

		choiceList.add(StringRes.tr("图标"));
		choiceList.add(StringRes.tr("圆点"));

		li = new ListItem(StringRes.tr("好友图标"), 25);
		li.itemType = 32768;
		li.setChoiceList(choiceList);
		li.selectIndex = picSelMode;
		li.updateSelectText();
		items.add(li);

		// Icon mode shows the icon row (28) that opens the icon picker; dot mode shows the dot
		// width row (26) instead, so only one of them exists at a time.
		if(picSelMode == 0){
			li = new ListItem(StringRes.format("%s(ID: %d)", StringRes.tr("图标"), iconIndex), 28);
			li.itemType = 256;
			li.icon = oFun.getSignIcon(iconIndex);
		}
		else{
			li = new ListItem(StringRes.tr("圆点宽度"), 26);
			li.itemType = 32768;
			li.valueText = StringRes.format("%d %s", circleWidth, StringRes.tr("像素"));
		}
		items.add(li);

		adapter.notifyDataSetChanged();
	}

	void pickColor (int itemId) {
		switch( itemId ) {
		case 23: {
			int currentColor = lineColor;
			// The current line color seeds the picker, and the result goes through onValueSelected
			// with the same row id.
			oFun.showColorPicker(this, currentColor, (resultColor) -> onValueSelected(itemId, resultColor));
		}
		break;
		}
	}

	void showInputDialog(ListItem li) {
		int inputType;
		int itemId = li.itemId;
		// The nickname row keeps its displayed text as default; numeric rows are refilled below
		// with the bare number because valueText carries a unit, e.g. a width of 3 shows with a
		// pixel suffix but is prefilled as 3.
		String defaultTxt = li.valueText;
		InputCallback callback = (input) -> applyInputValue(itemId, QunFndStaInfoActivity.this, input);
		String title = li.title;
		String tips = StringRes.format("%s:", StringRes.tr("请输入"));
		switch (itemId) {
		case 12:// 昵称
			inputType = 0;
			break;
		default:
			// 数字输入
			inputType = 1;
			switch (itemId) {
			case 22:
				defaultTxt = StringRes.format("%d", lineWidth);
				break;
			case 24:
				defaultTxt = StringRes.format("%d", lineAlpha);
				break;
			case 26:
				defaultTxt = StringRes.format("%d", circleWidth);
				break;
			default:
				break;
			}
			break;
		}
		InputDialog.show(this, callback, title, tips, defaultTxt, null, null, inputType);
	}


	@Override
	public void onItemAction(ArrayAdapter<?> adp,int iID, View v, ListItem li, Object o) {
		// Swatch action on the line color row, the only row given this listener; handled the same
		// way as a click on that row.
		pickColor(li.itemId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When ViewUtil.handleResult returns zero or more, the result counts as consumed and
		// nothing below runs.
		if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
			return;
		
		if(requestCode == 1002){
			Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
			if(bundle != null){
				// Request 1002 is the icon picker opened from row 28; a missing bundle keeps the
				// current iconIndex but the rows are still rebuilt.
				iconIndex = bundle.getInt("iPicSel");
			}
			// Icons in the DB-backed range are loaded before rebuildItems asks oFun.getSignIcon
			// for the row image.
			if (JNIODef.IS_DB_SIGN_IMG(iconIndex)) {
				JNIOMapSrv.DbLoadMapSignImg(iconIndex, true);
			}
			rebuildItems();
			return;
		}
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if (bundle == null) return;
		// Requests 13 and 25 come from the choice screen started in onItemClick with the row
		// position; iData is used as an index into items and nSelect is the chosen index (0-2 for
		// the show flag, 0 icon or 1 dot for row 25).
		if(requestCode == 13 || requestCode == 25)
		{
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			ListItem li = items.get(iData);
			if (li == null) return;
			if(requestCode == 13)
				showData.iShowFlag = (byte)nSelect;
			else
			{
				picSelMode = nSelect;
			}
			rebuildItems();
		}
	}

	@Override
	public void onClick(View v) {
		if( v == titleBar.btnBack){
			QunFndStaInfoActivity.this.finish();
		}
		else if( v == titleBar.btnRight ){
			// Line width and alpha are checked again because values unpacked in onCreate never
			// went through the dialog checks.
			if( lineWidth < 1 || lineWidth > 20 ){
				oFun.showTip(this, StringRes.formatIndexed(StringRes.tr("线条宽度为%1-%2像素"), 1, 20));
				return;
			}
			if( lineAlpha < 1 || lineAlpha > 100 ){
				oFun.showTip(this, StringRes.formatIndexed(StringRes.tr("线条不透明度为%1-%2"), 1, 100));
				return;
			}
			int tmpCircle = circleColor;
			int tmpWidth = circleWidth;
			// In icon mode the circle field stores the icon id with width 0, the same encoding
			// onCreate decodes; users without VIP cannot save a VIP icon index.
			if(picSelMode == 0){
				if(!JNIOMapSrv.IsVip() && JNIODef.IS_VIP_USER_IMG_IDX(iconIndex)){
					oFun.showAlert(this, null, StringRes.tr("只有VIP用户才能设置‘VIP图标’"));
					return;
				}
				tmpCircle = iconIndex;
				tmpWidth = 0;
			}
			else{
				if( tmpWidth < 1 || tmpWidth > 100 ){
					oFun.showTip(this, StringRes.formatIndexed(StringRes.tr("圆点宽度为%1-%2像素"), 1, 100));
					return;
				}
			}
			showData.iShowAlpha = (byte)lineAlpha;
			// Width goes in the top byte and color in the low 24 bits, e.g. width 3 with color
			// 0xFF0000 packs to 0x03FF0000, and icon 7 in icon mode packs to 0x00000007.
			showData.dwClrFill = (lineWidth << 24) | lineColor;
			showData.dwClrCircle = (tmpWidth << 24) | tmpCircle;

			// The save button stays disabled while the request is pending, and command 580 in
			// onCmdCallback finishes the activity.
			ViewUtil.setEnabled(titleBar.btnRight, false);
			JNIOmClient.SendSetQunStaFnd(isCompany, showData);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!initBundleData()){
			finish();
			return;
		}
		
		setContentView(R.layout.list_title_bar);
		
		listView = (ListView) this.findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);

		initTitleBar();
		
		listView.setOnItemClickListener(this);
		
		titleBar.setListener(this, true);
		
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		// Top byte is the width and the low 24 bits the color; the 0xFF mask drops sign bits from
		// the arithmetic shift, e.g. 0x03FF0000 gives width 3 and color 0xFF0000.
		lineAlpha = showData.iShowAlpha;
		int tmpData = showData.dwClrFill;
		lineWidth = (tmpData >> 24) & 0x00FF;
		lineColor = tmpData & 0x00FFFFFF;

		tmpData = showData.dwClrCircle;
		circleWidth = (tmpData >> 24) & 0x00FF;
		circleColor = tmpData & 0x00FFFFFF;
		// A zero field means no stored setting, so defaults replace it: width 3 with color
		// 0xFF0000, alpha 50, dot width 5 with GetRgb(0, 0, 0).
		if(showData.dwClrFill == 0){
			lineWidth = 3;
			lineColor = 0xFF0000;
		}
		if(showData.iShowAlpha == 0){
			lineAlpha = 50;
		}
		if(showData.dwClrCircle == 0){
			circleWidth = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);
		}
		// Dot mode with icon 1 is the default, and a zero dot width switches to icon mode; a zero
		// dwClrCircle was already given width 5 above, so it stays in dot mode.
		picSelMode = 1;
		iconIndex = 1;
		// 圆点宽度为0时表示使用图标,此时颜色字段存放图标ID
		if(circleWidth == 0){
			picSelMode = 0;
			iconIndex = circleColor;
			circleWidth = 5;
			circleColor = JNIOCommon.GetRgb(0, 0, 0);
		}
		rebuildItems();
		// Registered with the same arguments onDestroy uses to unregister.
		OmCmdCallback.SetCmdCallbackExt(580, true, 0, this, isCompany);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(580, false, 0, this, isCompany);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
		if( parent != listView )
			return;
		ListItem li = items.get(position);
		if (li == null) return;

		// 开关条目
		if( li.itemType == 2 ) {
			// A tap on a switch row flips it through onSwitchChanged; its id 21 then matches no
			// case below.
			li.switchListener.onSwitchChanged(li.switchView, !li.checked);
		}

		StringRes.trace(li.itemId);
		if( !AppContext.isReady(this) )
			return;
		switch (li.itemId) {
		case 13:
		case 25:
			// The row position is passed along so the result can be matched back to this row in
			// onActivityResult.
			SingleCheckActivity.startFromItem(this, position, li);
			break;
		case 12:// 昵称
		case 22:
		case 24:
		case 26:
			showInputDialog(li);
			break;
		case 23:
		case 27:
			pickColor(li.itemId);
			break;
		case 28:
			Bundle bundle = new Bundle();
			bundle.putInt("iPicSel", iconIndex);
			// Opens the icon picker with the current icon preselected; the choice comes back as
			// request 1002.
			ViewUtil.startForResult(this, MapPicSelectActivity.class, 1002, bundle);
			break;
		}
	}

	@Override
	public void onSwitchChanged(View v, boolean bCheck) {
		ListItem li = ListItem.fromView(v);
		if (li == null) return;
		
		li.checked = bCheck;
		switch (li.itemId) {
		case 21:// 显示昵称
			// The stored flag is the inverse of the switch: on writes 0, off writes 1.
			showData.bNotShowNick = (byte) (bCheck ? 0 : 1);
			break;
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onCmdCallback(CmdEvent ev) {
		StringRes.trace(ev.cmd, ev.param1, ev.param2, ev.lParam, ev.param3);
		switch(ev.cmd) {
		// Command 580 answers the save sent from onClick and closes this screen with an OK result.
		case 580:
			ViewUtil.finishWithOk(this);
			break;
		}
	}
}
