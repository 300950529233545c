/*
 * Converts one value between units of a chosen kind in a list view, backed by a native converter
 * object held as ucHandle. The header row picks the kind through SingleCheckActivity, whose result
 * returns through onActivityResult. The input row opens an InputDialog, and each unit row can be
 * tapped to become the input unit or copied through its action button. Each change goes through
 * applyInputValue, which pushes the text into the native object, and then rebuildItems, which
 * regenerates the rows from it.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

import ui.StatusBarUtil;

@SuppressLint("ViewConstructor")
public class TvUnitConv extends ListView
	implements AdapterView.OnItemClickListener,
	ListItemActionListener,
	TabInfoProvider
{
	public Activity activity;

	/**
	 * Native converter handle; replaced when the kind changes and released in finalize, with 0
	 * meaning none is held.
	 */
	long ucHandle;
	int objType; // 当前输入的值的类型
	String inputText; // 当前输入的字符串值 inputText <==> objType
	int unitMode;	// 换算类型
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter;
	ListItem headerItem;

	public TvUnitConv(Activity a) {
		super(a);
		activity = a;
		
		StatusBarUtil.setup(this, null);
		
		ColorDrawable color = new ColorDrawable(0x00000000);
		setSelector(color);
		setCacheColorHint(0);
		setDivider(color);
		
		setOnItemClickListener(this);
		adapter = new ListItemAdapter(activity, items);
		setAdapter(adapter);
		
		ArrayList<String> sgList = new ArrayList<String>();
		// Offers kinds 0 to 3 as the header's options, named by the native side.
		for (int i = 0; i <= 3; i++)
		{
			sgList.add(JNIOUnitConv.GetUcTypeName(i));
		}
		
		ListItem item = new ListItem(StringRes.localize("类型"), 101);
		item.options = sgList;
		item.flags = 32768;
		
		// unitMode is still 0 here, so the view starts on the first kind with that kind's default
		// input unit.
		item.iSelect = unitMode;
		headerItem = item;
		ucHandle = JNIOUnitConv.NewUcObject(item.iSelect);
		objType = JNIOUnitConv.GetDefautUcObjType(unitMode);
		rebuildItems();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (bundle == null) {
			return;
		}
		int iSelect = bundle.getInt("nSelect");
		int iData = bundle.getInt("iData");
		// iData carries the list position the chooser was started from, which picks the row to
		// update.
		ListItem item = items.get(iData);
		if (item == null) {
			return;
		}
		item.iSelect = iSelect;
		if (requestCode == 101) {
			unitMode = iSelect;
			// Changing kind replaces the native object, resets the input unit to the new kind's
			// default and clears the input, since unit indices belong to the previous kind.
			if (ucHandle != 0) {
				JNIOUnitConv.DelUcObject(ucHandle);
				ucHandle = JNIOUnitConv.NewUcObject(unitMode);
				objType = JNIOUnitConv.GetDefautUcObjType(unitMode);
				inputText = null;	// 重新输入
			}
		}
		rebuildItems();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != this) {
			return;
		}
		ListItem item = items.get(position);
		if (item == null) {
			return;
		}
		int nType = item.type;
		if (nType == 101)		// 类型
		{
			SingleCheckActivity.startFromItem(activity, position, item);
		} else if (nType == 102)
		{
			// The lambda parameter hides the field of the same name, hence this.inputText.
			InputCallback inputCallback = inputText -> {
				this.inputText = inputText;
				applyInputValue();
				rebuildItems();
			};
			
			String szTitle = item.title;
			String szCue = StringRes.format("%s:", StringRes.localize("请输入"));
			String szValue = item.value;
			InputDialog.show(activity, inputCallback, szTitle, szCue, szValue, null, null, 0);
		}
		else if (nType == 103)
		{
			// Tapping a unit row makes it the input unit and re-applies the same text in that
			// unit, so every result is recomputed.
			objType = item.objIndex;
			applyInputValue();
			rebuildItems();
		}
	}
	@Override
	protected void finalize() throws Throwable {
		if (ucHandle != 0) {
			JNIOUnitConv.DelUcObject(ucHandle);
			ucHandle = 0;
		}
		super.finalize();
	}
	void applyInputValue() {
		// Null or empty input leaves the native object untouched, and rebuildItems then shows no
		// values.
		if (inputText == null || inputText.isEmpty()) return;
		// Kind 0 takes the text through DecodeMixFmtLl and passes the result on as a %f string;
		// other kinds parse the text to a double with batof.
		if (unitMode == 0) {
			String llStr = StringRes.format("%f", JNIOCommon.DecodeMixFmtLl(inputText));

			JNIOUnitConv.SetUcValueS(ucHandle, objType, llStr);
		} else {
			double df = JNIOCommon.batof(StringUtil.toBytes(inputText));
			JNIOUnitConv.SetUcValueF(ucHandle, objType, df);
		}
	}
	public void rebuildItems() {
		items.clear();
		headerItem.reset();
		items.add(headerItem);
		String strName = JNIOUnitConv.GetUcObjName(unitMode, objType);
		{
			ListItem item = new ListItem(strName, 102);
			item.value = inputText;
			item.flags = 32768;
			items.add(item);
		}
		{
			ListItem item = new ListItem("", -1);
			items.add(item);
		}
		int cnt = JNIOUnitConv.GetUcObjCnt(unitMode);
		for (int i = 0; i < cnt; i++) {
			String name = JNIOUnitConv.GetUcObjName(unitMode, i);
			int flags = 65536;
			String value = null;
			// Values and flag 32 are set only when there is input; otherwise each unit row keeps
			// flag 65536 and a null value.
			if (inputText != null && !inputText.isEmpty())
			{
				value = (unitMode == 0)
					? JNIOUnitConv.GetUcValueS(ucHandle, i) :
						JNIOCommon.FormatFloatTextD(JNIOUnitConv.GetUcValueF(ucHandle, i));
				flags = 32;
			}
			
			ListItem item = new ListItem(name, 103);
			item.flags = flags;
			item.value = value;
			item.actionText = StringRes.localize("复制");
			item.actionListener = this;
			item.objIndex = i;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onItemCopy(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object userData) {
		String szFormat = StringRes.localize("%1复制成功");
		String szMsg = StringRes.formatTemplate(szFormat, item.value);
		oFun.copyText(activity, item.value, szMsg);
	}
	@Override
	public void onClose(boolean force) {
		// Only a forced close ends the hosting activity.
		if (force) activity.finish();
	}
	@Override
	public OvTabInfo getOvTabInfo() {
		return new OvTabInfo(StringRes.localize("单位换算"), StringRes.localize("返回"), null);
	}
}
