/*
 * Lets the user buy or upgrade a VIP level for the machine described by the VcMacVipInfo passed in
 * the launching intent's extras. onCreate builds a device summary, registers for command results
 * 218 and 416, and sends command 217. When 218 delivers the user's MyProperty, refreshUpgradeInfo
 * recomputes the coin cost, buildItemList redraws the list and the confirm button is enabled.
 * Level and duration choices come back through onActivityResult, which updates targetLevel or
 * purchaseYears and rebuilds the list. Confirming checks the downgrade rule, shows the notice
 * dialog, checks the coin balance and sends the purchase; result 416 re-enables the button and
 * shows a success toast.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MacVipUpgradeActivity extends BaseActivity2 implements View.OnClickListener, OnCmdCallbackListener, AdapterView.OnItemClickListener {

	TextView titleText;
	Button titleLeftButton, titleRightButton;
	ListView listView;

	/**
	 * Stays null until command 218 arrives; refreshUpgradeInfo and showUpgradeDialog return early
	 * while it is null.
	 */
	MyProperty property = null;
	/**
	 * infoText is rebuilt from deviceText on every refresh; a null restrictionText hides the last
	 * list row.
	 */
	String infoText = "", deviceText = "", restrictionText = "";
	/**
	 * Set to 2 for VIP or 6 for SVIP by the level choice, or from the machine's current level in
	 * onCreate.
	 */
	int targetLevel = 2;
	/**
	 * Zero-based index of the duration option, so 0 buys one year and 2 buys three years.
	 */
	int purchaseYears = 0;
	VcMacVipInfo macVipInfo = null;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;

	/**
	 * Returns true on both paths, so missing extras just leave macVipInfo null and the activity
	 * stays open.
	 */
	boolean loadVipInfo() {
		VcMacVipInfo info;
		Bundle bl = this.getIntent().getExtras();
		if (bl == null) {
			return true;
		}
		info = (VcMacVipInfo) bl.getSerializable("oSelMacVipInfo");
		macVipInfo = info;
		return true;
	}

	void initTitles() {
		ViewUtil.setText(titleText, StringRes.translate("为离线机器升级VIP"));
		ViewUtil.setText(titleRightButton, StringRes.translate("确定"));
	}

	void showUpgradeDialog(boolean bInverse) {
		if (!oFun.checkLogin(this, null, null)) {
			return;
		}
		AlertDialog d;
		if (property == null) {
			return;
		}

		setTheme(AppSettings.darkMode ? R.style.MyThemeDarkMode : R.style.MyThemeBrightMode);
		AlertDialog.Builder builder;

		final View v = View.inflate(this, R.layout.alert_dialog_mac_vip_upgrade, null);
		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox_Ok);
		cb.setVisibility(View.VISIBLE);
		// Checking or unchecking the box enables or disables OK to match, so the purchase only
		// proceeds while the notice is accepted.
		cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
			btn_ok.setEnabled(cb.isChecked());
		});
		ViewUtil.setText(btn_ok, StringRes.translate("确定"));
		ViewUtil.setText(btn_cancel, StringRes.translate("取消"));
		String strInfo = StringRes.format("%s,%s", StringRes.translate("我已阅读并接受"),
				StringRes.translate("奥维互动地图在某些机器上存在兼容性问题，在这些机器上运行取到的机器码经常变化，导致VIP无法有效绑定，请在购买前务必确认您的设备每次启动后机器码是否都一样（在VIP管理的离线授权页面中可以看到），如果不一样请不要购买。因机器码变化而导致的VIP失效元生华网公司概不负责。"));
		ViewUtil.setText(cb, strInfo);
		cb.setTextColor(Color.RED);

		// Only themeMode 4 selects the dark holo dialog theme; every other mode gets the light
		// one.
		builder = new AlertDialog.Builder(this, AppSettings.themeMode != 4 ? AlertDialog.THEME_HOLO_LIGHT : AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(StringRes.translate("重要说明")).setView(v);
		d = builder.show();
		if (oFun.needFitDialogSize(this)) {
			oFun.fitDialogSize(this, d);
			// refit the dialog after the configuration (e.g. orientation) changed
			final ComponentCallbacks refit = new ComponentCallbacks() {
				public void onLowMemory() {
				}

				public void onConfigurationChanged(Configuration newConfig) {
					Runnable r = () -> {
						reapply(d);
					};
					// Refits 250 ms after the change rather than inside the callback itself.
					new Handler().postDelayed(r, 250);
				}

				private void reapply(AlertDialog d) {
					oFun.fitDialogSize(MacVipUpgradeActivity.this, d);
				}
			};
			d.getContext().registerComponentCallbacks(refit);
			// Unregistering on dismiss keeps the callback from refitting a dialog that is gone.
			d.setOnDismissListener(dialog -> d.getContext().unregisterComponentCallbacks(refit));
		}

		btn_ok.setOnClickListener(v1 -> {
			d.dismiss();
			// Cost is per month per level unit, and level 9 counts as 20; for example, SVIP (6)
			// for two years (purchaseYears 1) with iVipUpgradeOb 1 needs 24 * 6 * 1 = 144 coins,
			// compared against both coin balances added together.
			int iLevel = (targetLevel == 9) ? 20 : targetLevel;
			int iMonths = (purchaseYears + 1) * 12;
			int iRequireOb = property.iVipUpgradeOb * iMonths * iLevel;
			int iTotalOb = property.iMyIob + property.iMyOb;
			if (iTotalOb < iRequireOb) {
				String strObName = StringRes.translate("奥维币");
				String strTip = StringRes.formatIndexed(StringRes.translate("此次升级所需%1: %2, 您当前只有%3: %4, 请先充值"), strObName, iRequireOb, strObName, iTotalOb);
				// When buying is disabled the user only sees the shortfall; otherwise a confirm
				// dialog offers to open the purchase screen with buy type 0.
				if (AppSettings.buyDisabled) {
					oFun.showMessage(this, null, strTip);
					return;
				}
				strTip = StringRes.format("%s, %s", strTip, StringRes.translate("是否前往购买"));
				DialogInterface.OnClickListener c1 = (dialog1, which) -> {
					if (!oFun.checkLogin(this, null, null)) {
						return;
					}

					Bundle bl = new Bundle();
					bl.putInt("iBuyType", 0);
					ViewUtil.startActivity(this, AppBuyActivity.class, bl);

				};
				DialogInterface.OnClickListener c2 = (dialog12, which) -> {

				};
				oFun.showConfirm(this, StringRes.translate("温馨提示"), strTip, c1, StringRes.translate("确定"), c2, StringRes.translate("取消"));
				return;
			}

			// Sends purchaseYears + 1 as the year count; the title button stays disabled until
			// result 416 re-enables it.
			JNIOmClient.SendBuyMacVip(macVipInfo.idMac, targetLevel, purchaseYears + 1);
			titleRightButton.setEnabled(false);
		});

		btn_cancel.setOnClickListener(v12 -> {
			d.dismiss();
		});
	}

	public void refreshUpgradeInfo() {
		MyProperty pn = property;
		if (pn == null) {
			return;
		}
		// infoText is reset to deviceText first so repeated refreshes do not append the coin line
		// again.
		restrictionText = null;
		infoText = deviceText;
		VcMacVipInfo vipInfo = macVipInfo;
		if (vipInfo == null) {
			return;
		}

		String strTmp = StringRes.translate("您当前拥有%1奥维币");
		strTmp = StringRes.formatIndexed(strTmp, property.iMyOb + property.iMyIob);
		infoText += "\r\n" + strTmp;

		int iLevel = (targetLevel == 9) ? 20 : targetLevel;
		// Same cost formula as the confirm handler in showUpgradeDialog, so the shown figure
		// matches the amount that handler checks.
		int iTotalOb = (purchaseYears + 1) * 12 * iLevel * pn.iVipUpgradeOb;
		strTmp = StringRes.translate("升级需要%1奥维币");
		strTmp = StringRes.formatIndexed(strTmp, iTotalOb);
		// The empty branch keeps the cost text. The restriction text replaces it only when the
		// machine has a VIP level above the target and more than 30*24*3600/2 = 1,296,000 (half a
		// 30-day month) remains beyond htime(); for example, current level 6, target 2 with 20
		// days left.
		if (vipInfo.iVipLevel <= 0 || targetLevel >= vipInfo.iVipLevel || vipInfo.iVipTime <= JNIOCommon.htime() + 30 * 24 * 3600 / 2);
		else {
			strTmp = StringRes.translate("当前VIP剩余时间大于半个月, 不允许降级操作");
		}
		restrictionText = strTmp;
	}

	/**
	 * Rows in order: the info text (cmd -1), the level choice (cmd 2), the year choice (cmd 3),
	 * and the restriction or cost row when restrictionText is set.
	 */
	public void buildItemList() {
		items.clear();
		{
			ListItem li = new ListItem(infoText, -1);
			items.add(li);
		}
		{
			OptionList opList = new OptionList();
			opList.add(StringRes.format("VIP"), 2);
			opList.add(StringRes.format("SVIP"), 6);
			ListItem li = new ListItem(StringRes.translate("购买级别"), 2);
			li.itemType = 112;
			li.setOptions(opList);
			li.selectedIndex = targetLevel >= 6 ? 1 : 0;
			li.updateDisplay();
			items.add(li);
		}
		{
			OptionList opList = new OptionList();
			for (int i = 1; i <= 3; ++i) {
				// Option values run 1 to 3, while selectedIndex holds the zero-based
				// purchaseYears.
				opList.add(StringRes.formatIndexed(StringRes.translatePlural("%1年", i), i), i);
			}
			ListItem li = new ListItem(StringRes.translate("购买时间"), 3);
			li.itemType = 112;
			li.setOptions(opList);
			li.selectedIndex = purchaseYears;
			li.updateDisplay();
			items.add(li);
		}
		if (restrictionText != null) {
			ListItem li = new ListItem(restrictionText, -1);
			items.add(li);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		// Request 21002 only re-queries the machine service status and skips the list handling.
		if (requestCode == 21002) {
			JNIOmClient.GetMacServiceStatus();
			return;
		}
		Bundle bl = ViewUtil.getResultBundle(resultCode, data);
		if (bl == null) {
			return;
		}
		int nSelect = bl.getInt("nSelect");
		int iData = bl.getInt("iData");
		ListItem li = items.get(iData);
		if (li == null) {
			return;
		}
		li.selectedIndex = nSelect;
		// Case 2 falls through into case 3 so a level change also refreshes; the requestCode == 3
		// guard keeps a level result from overwriting purchaseYears.
		switch (requestCode) {
			case 2:
				targetLevel = (nSelect != 0) ? 6 : 2;
			case 3: {
				if (requestCode == 3) {
					purchaseYears = nSelect;
				}
				refreshUpgradeInfo();
				buildItemList();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!loadVipInfo()) {
			this.finish();
			return;
		}
		setContentView(R.layout.list_title_bar);
		titleText = (TextView) this.findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button) this.findViewById(R.id.btn_titleRight);
		listView = (ListView) this.findViewById(R.id.listView_l);

		initTitles();
		ViewUtil.setVisibility(titleRightButton, 0);
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		ViewUtil.setVisibility(titleRightButton, 0);
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);

		if (macVipInfo != null) {
			String strTmp;
			deviceText += StringRes.format("%s: ", StringRes.translate("设备编号"));
			deviceText += StringRes.format("%d", macVipInfo.iMacSn);
			deviceText += ", ";
			VcMacVipInfo li = macVipInfo;
			if (li.iVipLevel > 0) {
				// Starts the level choice at the machine's current tier: any level of 6 or above
				// maps to SVIP (6), lower levels to VIP (2).
				targetLevel = (li.iVipLevel >= 6) ? 6 : 2;
				// Compares expiry with htime() to choose between the "expires on" and "expired on"
				// wording.
				if (li.iVipTime >= JNIOCommon.htime()) {
					strTmp = StringRes.formatIndexed(StringRes.translate("当前购买%1，到期时间：%2"), TimeUtil.vipLevelName(macVipInfo.iVipLevel), TimeUtil.formatTime(macVipInfo.iVipTime, "yyyy-mm-dd"));
					deviceText += strTmp;
				} else {
					strTmp = StringRes.formatIndexed(StringRes.translate("当前购买%1已于%2过期"), TimeUtil.vipLevelName(macVipInfo.iVipLevel), TimeUtil.formatTime(macVipInfo.iVipTime, "yyyy-mm-dd"));
					deviceText += strTmp;
				}
			} else {
				deviceText += StringRes.translate("当前未购买VIP");
			}
			infoText = deviceText;
			buildItemList();
		}

		// 218 delivers the property requested by 217, 416 answers the purchase
		OmCmdCallback.SetCmdCallback(218, true, 0, this);
		OmCmdCallback.SetCmdCallback(416, true, 0, this);
		JNIOmClient.SendCmd(217);

		// Kept disabled until result 218 supplies the property needed to price the upgrade.
		titleRightButton.setEnabled(false);

		JNIODef.PROPERTY_TYPE_OB();
		// property is still null here, so this refresh returns at once and the list shows only the
		// device text.
		refreshUpgradeInfo();
		buildItemList();
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(218, false, 0, this);
		OmCmdCallback.SetCmdCallback(416, false, 0, this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftButton) {
			this.finish();
		} else if (v == titleRightButton) {
			VcMacVipInfo li = macVipInfo;
			if (li == null) {
				return;
			}
			// Blocks a downgrade when the current level is above the target and at least 15 days
			// remain; in all other cases the notice dialog opens.
			if (li.iVipLevel <= 0 || li.iVipLevel <= targetLevel || li.iVipTime < JNIOCommon.htime() + 30 * 24 * 3600 / 2);
			else {
				String strTip = StringRes.translate("当前VIP剩余时间大于半个月, 不允许降级操作");
				oFun.showMessage(this, null, strTip);
				return;
			}
			showUpgradeDialog(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			int nCmd;
			ListItem li;
			li = items.get(position);
			if (li == null) {
				return;
			}
			nCmd = li.cmd;
			switch (nCmd) {
				case 2:
					SingleCheckActivity.startFromItem(this, nCmd, li);
					break;
				case 3:
					SingleCheckActivity.startFromItem(this, position, li);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCmdResult(CmdEvent evt) {
		int nCmd = evt.cmd;
		switch (nCmd) {
			// Stores the delivered property, reprices and enables confirming.
			case 218:
				property = (MyProperty) evt.data;
				refreshUpgradeInfo();
				buildItemList();
				titleRightButton.setEnabled(true);
				break;
			case 416:
				titleRightButton.setEnabled(true);
				String strTmp = StringRes.translate("购买成功");
				oFun.showToast(this, strTmp);
				break;
		}
	}

}
