/*
 * Builds and runs a list-based settings screen. buildSettingItems fills settingItems with ListItem
 * rows, each tagged with a numeric id, and tells settingsAdapter to redraw. onItemClick dispatches
 * taps by that id: it flips a switch row, asks for confirmation, opens another activity, or starts
 * a SingleCheckActivity pick, using the id as the request code. onActivityResult writes the
 * returned choice to native config or AppSettings, and onSwitchToggled stores switch changes,
 * rebuilding the list when the set of rows depends on them. onCreate must create settingsAdapter
 * before the first rebuild, and a command callback registered there and removed in onDestroy
 * rebuilds the list when command 182 arrives.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ColorPickCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for list taps, title buttons, row switches, row action buttons
 * and native command results, so every callback below shares the same settingItems and
 * settingsAdapter.
 */
public class AdvancedSettingsActivity extends BaseActivity2 implements CmdCallbackListener, AdapterView.OnItemClickListener, View.OnClickListener,
		SlipButton.OnSlipChangeListener, OnItemActionListener {
	/**
	 * Read from native config in onCreate and again when request 46 returns; buildSettingItems
	 * multiplies them by 1024*1024 before formatting, so they are used as megabyte counts.
	 */
	int mapCacheSize, modCacheSize;
	/**
	 * Rows in display order. A row's position is sent as iData to the pickers, and
	 * onActivityResult looks the row up by that index, so the index points at the right row only
	 * while the list keeps the same layout.
	 */
	ArrayList<ListItem> settingItems = new ArrayList<ListItem>();

	ListView listView;
	TextView titleView;
	Button leftButton, rightButton;

	/**
	 * Stays null until onCreate; buildSettingItems ends by notifying this adapter, so the rebuild
	 * cannot run before onCreate creates it.
	 */
	ListItemAdapter settingsAdapter = null;

	/**
	 * Starts as blue from GetRgb(0, 0, 255) and is reloaded from native config on each rebuild;
	 * the colour picker opens on this value.
	 */
	int trackArrowColor = JNIOCommon.GetRgb(0, 0, 255);
	/**
	 * Mirrors the value chosen on row 124 (0, 1 or 2); onActivityResult opens the colour picker
	 * only when it is 2 or more.
	 */
	int trackArrowColorType = 0;

	/**
	 * Runs when the restart alert is confirmed after the data path has been saved; it hands result
	 * code 20012 to the caller and closes the screen.
	 */
	private void exitAfterDataPathChange(DialogInterface dialog, int which) {
		setResult(20012);
		finish();
	}

	/**
	 * Runs after the clear-confirmation dialog. The list is rebuilt because row 97 is added only
	 * while JNIOmClient.IsGeeAllow(false) holds.
	 */
	private void clearGeeServerConfig(DialogInterface dialog, int which) {
		JNIOMapSrv.ClearGeEnterpriseCfg();
		oFun.showToast(this, StringRes.translate("操作成功"));
		buildSettingItems();
	}

	private void setTrackArrowColor(Object ob) {
		// The picker callback hands back a boxed Integer, so the cast fails on any other type.
		trackArrowColor = (Integer) ob;
		// pure black and pure white are nudged to a neighbouring colour
		if (trackArrowColor == 0)
			trackArrowColor = 0x010000;
		else if (trackArrowColor == 0xffffff)
			trackArrowColor = 0xfffffe;

		// The current type is written together with the colour, so the type chosen on row 124 must
		// already be in trackArrowColorType when the picker returns.
		JNIOMapSrv.DbCfgSetTrackArrowClr(trackArrowColorType, trackArrowColor);
	}

	/**
	 * Writes a diagnostic block to the log: the storage paths, the output of fixed shell listings,
	 * and then a listing of every directory prefix of the data files path.
	 */
	private void dumpDebugPaths(DialogInterface dialog, int which) {
		LogUtil.write(true, "ovialMap_oStorage", ">>>>>>>>>>\r\ndebug path begin\r\n");
		StorageUtil.getStoragePaths(this, true);

		final String[] listNoPathCmds = new String[] { "ls -la /", "ls -la /mnt", "ls -la /storage", "ls -la /system/fonts", "pwd", "whoami" };

		// Counts only the commands that produced output, so skipped commands leave no gaps in the
		// numbering.
		int iLog = 1;

		for (String strCmd : listNoPathCmds) {
			String strCmdRet = StorageUtil.runShellCommand(strCmd);
			if (strCmdRet == null || strCmdRet.isEmpty())
				continue;

			LogUtil.write(true, "ovialMap_oStorage", "run cmd %d: %s\r\n%s\r\n", iLog++, strCmd, strCmdRet);
		}

		String strPath = AppContext.MapSettings.filesPath;

		// list every parent directory of the path, and the full path itself
		int numPath = strPath != null ? strPath.length() : 0;
		// The index moves past each character before the test, so each substring ends just after a
		// slash or at the end of the path. For "/a/b" the commands list "/", "/a/" and "/a/b". A
		// null path gives a length of 0, and the loop is skipped.
		for (int i = 0; i < numPath;) {
			if (strPath.charAt(i++) != '/' && i != numPath)
				continue;
			String strPathIndex = strPath.substring(0, i);

			String strCmd = StringRes.format("ls -la %s", strPathIndex);

			String strCmdRet = StorageUtil.runShellCommand(strCmd);

			if (strCmdRet == null || strCmdRet.isEmpty())
				continue;

			LogUtil.write(true, "ovialMap_oStorage", "run cmd %d: %s\r\n%s\r\n", iLog++, strCmd, strCmdRet);
		}

		LogUtil.write(true, "ovialMap_oStorage", "debug end\r\n<<<<<<<<<<\r\n");
	}

	private static void setOpenCycleApiKey(String strKey) {
		// The key is turned into UTF-8 before it goes to native code.
		JNIOMapSrv.SetOpenCycleApiKey(StringUtil.toUtf8(strKey));
	}

	/**
	 * Sets the title text and the right button's label; the left button's text is left unchanged.
	 */
	void setTitles() {
		String strMapName = StringRes.translate("高级功能");
		String strRight = StringRes.translate("关闭");

		ViewUtil.setText(titleView, strMapName);
		ViewUtil.setText(rightButton, strRight);
	}

	/**
	 * Throws away every row and rebuilds the list from the current AppSettings and native config,
	 * so it is the one place where row order and row ids are decided. The ids are the keys that
	 * onItemClick, onActivityResult and onSwitchToggled switch on, and id -1 rows are blank
	 * separators that clicks ignore. Some rows depend on simpleMode, on notification support, on
	 * GEE permission, or on a parent switch being on.
	 */
	public void buildSettingItems() {
		settingItems.clear();

		ListItem item;

		// Used only as the fallback index for row 41.
		int nCurIndex;

		{ // 显示语言

			String strName = StringRes.translate("显示语言");
			item = new ListItem(strName, 6);
			int nLangCur = StringRes.getLanguage(AppContext.MapSettings);

			// The type gets 32 added only when the current language is above
			// CoordConst.LANG_SYS_MAX. The row's button goes to this activity as action listener,
			// and onSettingItemAction opens LangSetActivity for id 6.
			item.itemType = 32768;
			if (nLangCur > CoordConst.LANG_SYS_MAX)
				item.itemType += 32;
			item.buttonText = StringRes.translate("设置");
			item.actionListener = this;

			// Entry 0 (value 0) follows the system language; each language the native side reports
			// follows it, and LANG_CUSTOM gets a translated label instead of its native name.
			OptionList listCheck = new OptionList();
			listCheck.add(StringRes.translate("与系统语言一致"), 0);
			int[] iArr = JNIOCommon.GetSupportedLanguages();
			for (int iLang : iArr) {
				String strLang = StringUtil.fromUtf8(JNIOCommon.GetLanguageUtf8(iLang));
				if (iLang == CoordConst.LANG_CUSTOM)
					strLang = StringRes.translate("自定义");
				listCheck.add(strLang, iLang);
			}

			item.setOptions(listCheck);

			// Index 0, passed as the second argument, is the follow-system entry.
			item.selectByValue(nLangCur, 0);

			item.updateValueText();

			settingItems.add(item);
		}

		{// 数据保存地址
			String strName = StringRes.translate("数据存储卡");
			// This row has no value text; tapping it lists the storage paths, and the pick comes
			// back through request 7.
			item = new ListItem(strName, 7);
			item.itemType = 32768;
			settingItems.add(item);
		}

		{
			item = new ListItem("", -1);
			settingItems.add(item);
		}

		// Notification rows appear only outside simple mode. A bound user id of 0 adds a
		// no-linked-user note to the title, a positive id is appended in brackets, and a negative
		// id leaves the title plain.
		if (!AppSettings.simpleMode) {// 新消息通知
			String strTitle = StringRes.translate("新消息通知");
			long user_id = aldadorMapActivity.boundUserId;
			if (user_id == 0)
				strTitle = StringRes.format("%s(%s)", strTitle, StringRes.translate("未关联用户"));
			else if (user_id > 0)
				strTitle = StringRes.format("%s(%d)", strTitle, user_id);

			// Row 2 appears only on devices where pop notifications are supported.
			if (DeviceUtil.isPopNotifySupported()) {
				item = new ListItem(strTitle, 2);
				item.itemType = 2;
				item.slipListener = this;
				item.checked = AppSettings.popNotify;
				settingItems.add(item);
			}

			item = new ListItem(StringRes.translate("消息震动提示"), 3);
			item.itemType = 2;
			item.slipListener = this;
			item.checked = AppSettings.vibrateNotify;
			settingItems.add(item);
		}

		{
			item = new ListItem(StringRes.translate("消息声音提示"), 4);
			item.itemType = 2;
			item.slipListener = this;
			item.checked = AppSettings.soundNotify;
			settingItems.add(item);
		}

		{
			item = new ListItem(StringRes.translate("蜂窝网络看图提醒"), 5);
			item.itemType = 2;
			item.slipListener = this;
			// The switch shows the inverse of cellularWarnOff, and onSwitchToggled stores !on for
			// id 5, so "on" means the warning is active.
			item.checked = !AppSettings.cellularWarnOff;
			settingItems.add(item);
		}

		{// 空行
			item = new ListItem("", -1);
			settingItems.add(item);
		}
		{// 高程数据类型
			// Row 41 offers native data types 19 and 20. values turns a picked index back into the
			// type through getValue in onActivityResult.
			int iDataType = JNIOMapSrv.GetAltDataType();
			item = new ListItem(StringRes.translate("高程数据类型"), 41);

			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			ArrayList<Integer> listValue = new ArrayList<Integer>();
			listValueName.add(JNIOMultiLang.GetElevDataTypeTxt(19));
			listValueName.add(JNIOMultiLang.GetElevDataTypeTxt(20));
			listValue.add(19);
			listValue.add(20);
			item.valueNames = listValueName;
			item.values = listValue;
			nCurIndex = 0;
			item.selectByValue(iDataType, nCurIndex);
			item.updateValueText();
			settingItems.add(item);
		}
		{
			// The text is fixed from the two cache fields when the row is built, formatted as map
			// size slash mod size; it changes only after request 46 re-reads the sizes and
			// rebuilds the list.
			final String strCache = StringRes.format("%s/%s", JNIOCommon.hfmtbytes((long) mapCacheSize * 1024 * 1024),
					JNIOCommon.hfmtbytes((long) modCacheSize * 1024 * 1024));
			final String strName = StringRes.translate("缓存文件大小");
			item = new ListItem(strName, 46) {
				@Override
				public void updateValueText() {
					valueText = strCache;
				}
			};
			item.itemType = 32768;
			item.updateValueText();
			settingItems.add(item);
		}
		{
			final String strName = StringRes.translate("设置最大内存缓冲");
			// This row's text is read from native code each time updateValueText runs, so request
			// 45 refreshes only this row and does not rebuild the list. A size of 0 shows the
			// default label; for example, 256 shows "256 M".
			item = new ListItem(strName, 45) {
				@Override
				public void updateValueText() {
					int nSize = JNIOMapSrv.GetMapMemCacheSize();
					if (nSize == 0)
						valueText = StringRes.translate("默认");
					else
						valueText = StringRes.format("%d M", nSize);
				}
			};
			item.itemType = 32768;
			item.updateValueText();
			settingItems.add(item);
		}

		{
			item = new ListItem("", -1);
			settingItems.add(item);
		}

		// Outside simple mode only. There is no values list, so the stored shakeAction is used
		// directly as the index into the three labels; the choice comes back through request 111
		// and rebuilds the list.
		if (!AppSettings.simpleMode) {// 摇一摇
			String strName = StringRes.translate("摇一摇");
			item = new ListItem(strName, 111);
			item.selectedIndex = AppSettings.shakeAction;

			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			listValueName.add(StringRes.translate("不启用"));
			listValueName.add(StringRes.translate("导航回家"));
			listValueName.add(StringRes.translate("快速收藏我的位置"));
			item.valueNames = listValueName;
			item.updateValueText();
			settingItems.add(item);
		}

		{// 标签重叠文字
			item = new ListItem(StringRes.translate("标签重叠文字(2D)"), 21);
			// The native flag is the index itself, and onActivityResult writes nSelect straight
			// back for id 21.
			item.selectedIndex = JNIOMapSrv.GetSignTxtArrangeFlag();

			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			listValueName.add(StringRes.translate("自动调整位置"));
			listValueName.add(StringRes.translate("更小间距自动调整位置"));
			listValueName.add(StringRes.translate("关闭自动调整"));
			item.valueNames = listValueName;
			item.updateValueText();
			settingItems.add(item);
		}

		{// 自定义标签浮窗按钮
			// Switch rows 31, 32, 16 and 121 add their dependent rows only while enabled; toggling
			// any of them rebuilds the list so that those rows appear or disappear.
			item = new ListItem(StringRes.translate("启用自定义标签浮窗按钮"), 31);
			item.itemType = 2;
			item.checked = AppSettings.signFloatButton;
			item.slipListener = this;
			settingItems.add(item);
			if (AppSettings.signFloatButton) {
				item = new ListItem(StringRes.translate("自定义标签浮窗按钮"), 30);
				item.itemType = 32768;
				settingItems.add(item);
			}
		}

		{// 显示网页浮窗
			item = new ListItem(StringRes.translate("显示网页浮窗"), 32);
			item.itemType = 2;
			item.checked = AppSettings.htmlFloat;
			item.slipListener = this;
			settingItems.add(item);
			if (AppSettings.htmlFloat) {
				item = new ListItem(StringRes.translate("网页浮窗显示设置"), 33);// 网页浮窗显示类型设置项

				item.selectedIndex = AppSettings.htmlFloatMode;

				item.itemType = 32768;
				ArrayList<String> listValueName = new ArrayList<String>();
				listValueName.add(StringRes.translate("默认"));
				listValueName.add(StringRes.translate("仅显示html"));
				item.valueNames = listValueName;
				item.updateValueText();
				settingItems.add(item);
				item = new ListItem(StringRes.translate("网页浮窗大小"), 34);// 网页浮窗大小设置项
				item.itemType = 32768;
				settingItems.add(item);
			}
		}

		{// 空行
			item = new ListItem("", -1);
			settingItems.add(item);
		}
		{
			item = new ListItem(StringRes.translate("HTTP代理"), 78);
			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			listValueName.add(JNIOMultiLang.GetHttpProxTypeTxt(0));
			listValueName.add(JNIOMultiLang.GetHttpProxTypeTxt(1));
			item.valueNames = listValueName;
			// Index 1 when GetHttpAgent(null) reports true, otherwise 0. Request 78 rebuilds the
			// list whatever the result code, so this stays in step with SetHttpProxyActivity.
			item.selectedIndex = JNIOMapSrv.GetHttpAgent(null) ? 1 : 0;
			item.updateValueText();
			settingItems.add(item);
		}
		{
			ArrayList<String> listValueName = new ArrayList<String>();
			ArrayList<Integer> listValue = new ArrayList<Integer>();
			// Port 0 is labelled as the default. The stored port is matched by value and falls
			// back to index 0; for example, picking index 2 later writes port 443.
			int[] iPortArray = { 0, 1616, 443, 80, 8080 };
			for (int iPort : iPortArray) {
				String strName = String.valueOf(iPort);
				if (iPort == 0)
					strName = StringRes.translate("默认");
				listValueName.add(strName);
				listValue.add(iPort);
			}

			item = new ListItem(StringRes.translate("奥维服务器端口号"), 71);
			item.itemType = 32768;
			item.valueNames = listValueName;
			item.values = listValue;
			item.selectByValue(JNIOMapSrv.GetOmSrvPort(), 0);
			item.updateValueText();
			settingItems.add(item);
		}
		// Shown only while the native client allows GEE; tapping it asks for confirmation before
		// clearing.
		if (JNIOmClient.IsGeeAllow(false)) {
			item = new ListItem(StringRes.translate("清除GEE协议服务器配置"), 97);
			item.itemType = 32768;
			settingItems.add(item);
		}
		{// 空行
			item = new ListItem("", -1);
			settingItems.add(item);
		}

		{
			// 字体选项
			item = new ListItem(StringRes.translate("字体选项"), 92);
			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			listValueName.add(StringRes.translate("默认字体"));
			listValueName.add(StringRes.translate("自定义字体"));
			item.valueNames = listValueName;
			// Index 1 when a custom font is in use. Request 92 rebuilds the list after
			// SetFontFileActivity returns OK.
			item.selectedIndex = JNIOMapSrv.IsCustomOfont() ? 1 : 0;
			item.updateValueText();
			settingItems.add(item);
		}
		{
			// 主题模式
			String strName = StringRes.translate("主题模式");
			item = new ListItem(strName, 120);
			// The stored theme mode is used directly as the index into the three labels.
			item.selectedIndex = AppSettings.themeMode;

			item.itemType = 32768;
			ArrayList<String> listValueName = new ArrayList<String>();
			listValueName.add(StringRes.translate("默认"));
			listValueName.add(StringRes.translate("深色模式"));
			listValueName.add(StringRes.translate("明亮模式"));
			item.valueNames = listValueName;
			item.updateValueText();
			settingItems.add(item);
		}
		

		{
			// 轨迹属性扩展设置
			item = new ListItem(StringRes.translate("轨迹属性扩展设置"), 95);
			item.itemType = 32768;
			settingItems.add(item);
		}
		{
			// 标签属性扩展设置
			item = new ListItem(StringRes.translate("标签属性扩展设置"), 93);
			item.itemType = 32768;
			settingItems.add(item);
		}

		{
			// 标高设置
			item = new ListItem(StringRes.translate("标高设置"), 94);
			item.itemType = 32768;
			settingItems.add(item);
		}

		{
			// 速度延长提示线
			item = new ListItem(StringRes.translate("速度延长提示线"), 25);
			item.itemType = 32768;
			settingItems.add(item);
		}

		{
			// 自定义罗盘
			item = new ListItem(StringRes.translate("自定义罗盘"), 96);
			item.itemType = 32768;
			settingItems.add(item);
		}

		{// 空行
			item = new ListItem("", -1);
			settingItems.add(item);
		}
		{// 启用web第三方接口设置
			item = new ListItem(StringRes.translate("启用Web第三方接口设置"), 16);
			item.itemType = 2;
			item.checked = AppSettings.webThirdParty;
			item.slipListener = this;
			settingItems.add(item);
			if (AppSettings.webThirdParty) {
				item = new ListItem(StringRes.translate("Web第三方接口设置"), 17);// web第三方接口设置
				item.itemType = 32768;
				settingItems.add(item);
			}
		}
		{
			// 启用蓝牙按键设置
			item = new ListItem(StringRes.translate("启用蓝牙按键设置"), 121);
			item.itemType = 2;
			item.checked = AppSettings.bluetoothKey;
			item.slipListener = this;
			settingItems.add(item);

			if (AppSettings.bluetoothKey) {
				// 蓝牙按键设置
				item = new ListItem(StringRes.translate("蓝牙按键设置"), 122);
				item.itemType = 32768;
				settingItems.add(item);
			}
		}
		{
			{
				final String strTitle = StringRes.translate("轨迹箭头颜色");

				final ArrayList<String> listStr = new ArrayList<String>();
				listStr.add(StringRes.translate("默认"));
				listStr.add(StringRes.translate("与轨迹相同"));
				listStr.add(StringRes.translate("自定义颜色"));
				final ArrayList<Integer> listValue = new ArrayList<Integer>();
				listValue.add(0);
				listValue.add(1);
				listValue.add(2);

				item = new ListItem(strTitle, 124);

				item.itemType = 32768;
				item.valueNames = listStr;
				item.values = listValue;

				// Both type and colour are reloaded here, so the picker starts on the stored
				// colour and setTrackArrowColor writes back the stored type.
				trackArrowColorType = JNIOMapSrv.GetTrackArrowClrType();
				trackArrowColor = JNIOMapSrv.GetdwTrackArrowClrVal();
				item.selectedIndex = trackArrowColorType;

				item.updateValueText();

				settingItems.add(item);
			}
		}
		{// CAD最小线宽
			item = new ListItem(StringRes.translate("CAD最小线宽"), 47);

			item.itemType = 32768;

			ArrayList<String> listValueName = new ArrayList<String>();
			ArrayList<Integer> listValue = new ArrayList<Integer>();
			// Offers widths 0 to 10 pixels. Each label comes from translateCount with its argument
			// filled in, and 0 gets its own default label.
			final int NUM = 11;

			for (int i = 0; i < NUM; ++i) {
				String strName = StringRes.translateCount("%1 像素", i);
				strName = StringRes.fillArg(strName, i);
				if (i == 0)
					strName = StringRes.translate("0 像素(默认)");
				listValueName.add(strName);
				listValue.add(i);
			}

			item.valueNames = listValueName;
			item.values = listValue;

			// Selects the stored native width by value, falling back to index 0.
			item.selectByValue(JNIOMapSrv.GetTrackCadMinWidth(), 0);

			item.updateValueText();

			settingItems.add(item);
		}
		{
			{
				item = new ListItem(StringRes.translate("自定义网格设置"), 123);
				item.itemType = 32768;

				settingItems.add(item);
			}
		}
		settingsAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the picker on the current colour; the chosen colour goes through setTrackArrowColor.
	 */
	void showArrowColorPicker() {
		ColorPickCallback cb = ob -> setTrackArrowColor(ob);
		oFun.showColorPicker(this, trackArrowColor, cb);
	}

	/**
	 * Reached when the storage picker returns nSelect -1; the path dump runs only after the user
	 * confirms.
	 */
	public void showDebugPathWarning() {
		String strWarning = StringRes.format("%s\n%s",
				StringRes.translate("调试路径是专门与开发人员沟通调试时使用"),
				StringRes.translate("确定要继续吗？"));

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dumpDebugPaths(dialog, which);
			}
		};
		oFun.showConfirmDialog(this, StringRes.translate("调试路径"), strWarning, clickListener);
	}

	void showOpenCycleKeyInput() {
		// The dialog starts filled with the key currently held by native code, and the entered
		// text is saved through setOpenCycleApiKey.
		InputDialog.show(this, result -> setOpenCycleApiKey(result),
				StringRes.translate("OpenCycle API密钥"),
				StringRes.format("%s:", StringRes.translate("请输入")), JNIOMapSrv.GetOpenCycleApiKey(),
				null, null, 0);
	}

	@Override
	public void onSettingItemAction(ArrayAdapter<?> adapter, int action, View v, ListItem mi, Object ob) {
		if (adapter != settingsAdapter)
			return;
		if (mi == null)
			return;

		if (mi.id == 6) {
			ViewUtil.startActivity(this, LangSetActivity.class, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		Bundle b;
		int iItem;

		switch (requestCode) {
		case 46:
			mapCacheSize = JNIOMapSrv.GetMapCacheSize();
			modCacheSize = JNIOMapSrv.GetModCacheSize();
			// falls through
		case 78:
		case 79:
			buildSettingItems();
			return;

		default:
			if (resultCode != RESULT_OK)
				return;
			break;
		}

		switch (requestCode) {
		case 92:
			buildSettingItems();
			return;
		case 45: {
			// The local name aside, request 45 is the memory cache row, whose value text re-reads
			// native code.
			ListItem miFont = ListItem.findById(settingItems, requestCode);
			if (miFont == null)
				return;
			miFont.updateValueText();
			settingsAdapter.notifyDataSetChanged();
			return;
		}
		}

		// Requests that come back without extras stop here.
		b = ViewUtil.getResultExtras(resultCode, data);
		if (b == null)
			return;

		int nSelect = b.getInt("nSelect");
		iItem = b.getInt("iData");

		// iData is the row position sent when the picker was started.
		ListItem miSel = settingItems.get(iItem);
		if (miSel == null)
			return;

		switch (requestCode) {
		case 7:
			// A value of -1 comes back from the picker started with startWithButton and leads to
			// the debug-path warning instead of a path change.
			if (nSelect == -1) {
				showDebugPathWarning();
				return;
			}
			ArrayList<String> listStrValue = b.getStringArrayList("strValueList");
			if (listStrValue == null || nSelect >= listStrValue.size())
				return;
			if (!AppContext.checkMainActivity(this))
				return;
			aldadorMapActivity act = AppContext.MapSettings;
			if (act == null)
				return;
			String strSrc = act.dataPath;
			String strDstPath = listStrValue.get(nSelect);
			// A path is saved only when it differs from the current data path; the alert then
			// closes the screen through exitAfterDataPathChange, because the new path needs a
			// restart.
			boolean bChanged = !strDstPath.equals(strSrc);
			if (bChanged) {
				AppSettings.putString(this, "listPreference_dataPath", strDstPath);

				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitAfterDataPathChange(dialog, which);
					}
				};
				oFun.showAlertDialog(this, StringRes.translate("奥维互动地图"),
						StringRes.translate("由于您更改了数据存储路径,需重启程序"),
						clickListener, StringRes.translate("确定"));
			}
			return;

		default:
			// Guards against the row at iData now being a different setting, for example after a
			// rebuild moved rows.
			if (requestCode != miSel.id)
				return;
			break;
		}

		// Cases that break go on to store nSelect as the row's index and refresh its text. Ids 6
		// and 120 close the screen instead, and 71 and 74 do nothing here; 71 is written after the
		// index update.
		switch (requestCode) {
		case 28:
			JNIOMapSrv.DbCfgSetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, nSelect);
			break;
		case 41:
			JNIOMapSrv.SetAltDataType(miSel.getValue(nSelect));
			break;
		case 124:
			// A value of 2 or more opens the colour picker, which saves later; smaller values are
			// saved at once with the current colour.
			trackArrowColorType = miSel.getValue(nSelect);
			if (trackArrowColorType >= 2) {
				showArrowColorPicker();
			} else
				JNIOMapSrv.DbCfgSetTrackArrowClr(trackArrowColorType, trackArrowColor);
			break;
		case 21:
			JNIOMapSrv.SetSignTxtArrangeFlag(nSelect);
			break;
		case 71:
		case 74:
			break;
		case 111:
			buildSettingItems();
			break;
		case 120:
			// Stores and applies the theme, refreshes the main activity if present, then closes
			// this screen with a result.
			AppSettings.setThemeMode(nSelect);
			oFun.applyTheme(AppContext.MapSettings, 1);
			
			if (AppContext.MapSettings != null) {
				AppContext.MapSettings.refreshTheme();
			}
			ViewUtil.finishWithResult(this, null);
			break;
		case 33:
			AppSettings.setHtmlFloatMode(nSelect);
			break;
		case 6:
			// The index must be set before getSelectedValue, which reads the selection. Fonts are
			// then reloaded and every map redrawn before this screen closes and the main activity
			// refreshes its language.
			miSel.selectedIndex = nSelect;
			int nNewLang = miSel.getSelectedValue();
			StringRes.setLanguage(AppContext.MapSettings, nNewLang);
			JNIOMapSrv.initOmapFont(StorageUtil.getFontDir(this), true);
			JNIOmClient.RedrawAllMap();

			ViewUtil.finishWithResult(this, null);

			aldadorMapActivity map = AppContext.MapSettings;
			if (map != null)
				map.refreshLanguage();
			return;

		case 47:
			JNIOMapSrv.DbCfgSetTrackCadMinWidth(nSelect);
			break;
		default:
			return;
		}
		// The row is updated only after the native or AppSettings write above.
		miSel.selectedIndex = nSelect;

		miSel.updateValueText();

		switch (requestCode) {
		case 71:
			// Read after selectedIndex was updated, so the newly picked port is the one written.
			int nNewPort = miSel.getSelectedValue();
			JNIOMapSrv.SetOmSrvPort(nNewPort);
			break;
		}
		settingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The left button closes without a result, while the right button closes through
		// finishWithResult.
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			ViewUtil.finishWithResult(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: views and listeners first, then the adapter, which buildSettingItems
		// notifies. The cache sizes must also be read before the first build, because the cache
		// row captures them.
		setContentView(R.layout.list_title_bar);
		titleView = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		setTitles();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		settingsAdapter = new ListItemAdapter(this, settingItems);
		listView.setAdapter(settingsAdapter);

		// Registers for command 182 so that onCommandResult can rebuild the list; onDestroy
		// removes it.
		OmCmdCallback.SetCmdCallbackExt(182, true, 0, this, false);

		mapCacheSize = JNIOMapSrv.GetMapCacheSize();
		modCacheSize = JNIOMapSrv.GetModCacheSize();

		buildSettingItems();
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made in onCreate before the activity goes away.
		OmCmdCallback.SetCmdCallbackExt(182, false, 0, this, false);

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent != listView)
			return;
		ListItem miItem = settingItems.get(position);

		if (miItem.itemType == 2) {
			miItem.slipListener.onSwitchToggled(miItem.slipView, !miItem.checked);
		}

		int jsonID = miItem.id;
		if (jsonID == -1)
			return;
		if (jsonID == 97) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearGeeServerConfig(dialog, which);
				}
			};
			oFun.showConfirmDialog(this, null, StringRes.translate("确定要清除GEE协议服务器配置吗？"), clickListener);
			return;
		}

		Class<?> toLaunch = null;

		if (jsonID == 1) {
			toLaunch = ShowInterfaceActivity.class;
		} else if (jsonID == 96) {
			toLaunch = SetCompassActivity.class;
		} else if (jsonID == 95) {
			toLaunch = SetTrackAdvAttrActivity.class;
		} else if (jsonID == 93) {
			toLaunch = SetSignAdvAttrActivity.class;
		} else if (jsonID == 94) {
			toLaunch = MarkElevSetActivity.class;
		} else if (jsonID == 117) {
			if (!AppContext.checkMainActivity(this))
				return;
			ViewUtil.startActivity(this, CresdaSetActivity.class, null);
			return;
		}

		if (toLaunch != null) {
			ViewUtil.startActivity(this, toLaunch, null);
			return;
		}

		if (jsonID == 45) {
			toLaunch = SetMaxMemActivity.class;
		} else if (jsonID == 46) {
			toLaunch = DbCfgSqActivity.class;
		} else if (jsonID == 79) {
			toLaunch = SelDnsCacheActivity.class;
		} else if (jsonID == 78) {
			toLaunch = SetHttpProxyActivity.class;
		} else if (jsonID == 92) {
			toLaunch = SetFontFileActivity.class;
		} else if (jsonID == 73) {
			toLaunch = SelGoogleApiKeyActivity.class;
		} else if (jsonID == 25) {
			toLaunch = SetSpeedExtLineActivity.class;
		} else if (jsonID == 115) {
			showOpenCycleKeyInput();
			return;
		} else if (jsonID == 116) {
			toLaunch = SelTiandituApiKeyActivity.class;
		} else if (jsonID == 17) {
			toLaunch = SetWebSocketActivity.class;
		} else if (jsonID == 7) {
			String strTitle = StringRes.translate("调试路径");
			// An empty path list shows a message and stops. The path in use becomes the
			// preselected entry, or -1 if none matches. The values sent are the paths themselves,
			// and the row position is passed so the result can find this row.
			List<StoragePath> listPath = StorageUtil.getStoragePaths(this, false);
			int numPath = listPath.size();
			int iSelect = -1;
			if (listPath.isEmpty()) {
				oFun.showMessageDialog(this, null, StringRes.translate("没有找到可用的存储路径"));
				return;
			}
			aldadorMapActivity act = AppContext.MapSettings;
			if (act == null)
				return;
			String strSrc = act.dataPath;
			ArrayList<String> listName = new ArrayList<String>();
			ArrayList<String> listStrValue = new ArrayList<String>();
			for (int i = 0; i < numPath; ++i) {
				String strName;
				StoragePath inf = listPath.get(i);
				if (strSrc != null && strSrc.equals(inf.path)) {
					iSelect = i;
				}

				strName = inf.getDisplayName(i + 1, numPath);
				listStrValue.add(inf.path);
				listName.add(strName);
			}
			SingleCheckActivity.startWithButton(this, 7, miItem.title, listName, iSelect, listStrValue, strTitle,
					position);

			return;
		} else if (jsonID == 30) {
			toLaunch = SetSignAlertIconActivity.class;
		} else if (jsonID == 122) {
			toLaunch = SetBluetootKeyeventActivity.class;
		} else if (jsonID == 123) {
			toLaunch = SetCustomGridActivity.class;
		} else if (jsonID == 34) {
			toLaunch = SetPreviewHtmlSizeActivity.class;
		}

		if (toLaunch != null) {
			ViewUtil.startActivityForResult(this, toLaunch, jsonID, null);
			return;
		}
		// Ids not listed here, including the switch rows, end without launching anything.
		switch (jsonID) {
		default:
			return;
		case 41:
		case 6:
		case 28:
		case 21:
		case 72:
		case 74:
		case 71:
		case 47:
		case 120:
		case 33:
			SingleCheckActivity.startFromItem(this, position, miItem);
			return;

		case 111:
			Bundle b = new Bundle();
			// The row position travels as iData, the key onActivityResult reads back.
			b.putInt("iData", position);
			ViewUtil.startActivityForResult(this, sharkItOffSetActivity.class, 111, b);
			break;
		case 124:
			SingleCheckActivity.startFromItemWithOptions(this, position, miItem, true);
			break;
		}

	}

	@Override
	public void onSwitchToggled(View v, boolean on) {
		SlipButton b = (SlipButton) v;
		int jsonID = b.iData;
		ListItem mi = StringUtil.cast(b.oData, ListItem.class);
		mi.checked = on;
		switch (jsonID) {
		case 14:
			oFun.showMessageDialog(this, null,
					StringRes.translate("在中国大陆地区，Google地形图上的路网在地图上有偏移，你选择了修偏，则看到的路网会有偏差但地形图没有偏，如果不选修偏则路网无偏差但地形图有偏差"));
			break;
		case 12:
			AppSettings.setFloatButtonMode(on);
			break;
		case 16:
			AppSettings.setWebThirdParty(on);
			// Starts or stops the web service to match the switch. When it is turned off, the main
			// activity's web view is asked to run SaveDataToApp, and the changed flag is left on
			// the main activity's class.
			if (on) 
				oFun.startWebService();
			else 
				JNIOmClient.StopService();
			
			oFun.updateWebService(on);
			aldadorMapActivity.webThirdPartyChanged = true;
			if (!on) 
				AppContext.MapSettings.webView.loadUrl("javascript:SaveDataToApp()");
			
			buildSettingItems();
			return;
		case 2:
			// Turning the switch on stores 0L and turning it off stores -1L; the rebuild refreshes
			// the row.
			AppSettings.setPopNotify(on ? 0L : -1L, true);
			buildSettingItems();
			return;
		case 3:
			AppSettings.setVibrateNotify(on);
			break;
		case 4:
			AppSettings.setSoundNotify(on);
			break;
		case 5:
			AppSettings.setCellularWarnOff(!on);
			break;
		case 31:
			AppSettings.setSignFloatButton(on);
			buildSettingItems();
			return;

		case 121:
			AppSettings.setBluetoothKey(on);
			buildSettingItems();
			return;
		case 32:
			AppSettings.setHtmlFloat(on);
			buildSettingItems();
			return;
		}

		settingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCommandResult(CmdEvent event) {
		// Command 182 means the settings changed elsewhere, so the whole list is rebuilt.
		if (event.cmd == 182) {
			buildSettingItems();
		}
	}
}
