/*
 * Lets the user buy imagery either for a shape drawn on the map (buyType 0) or for an
 * administrative area picked from province, city and county lists (buyType 1), and submits the
 * order through native calls. onCreate reads the launch extras, binds the views and registers for
 * command 660, then refreshView sets up the form for the current type and loads the area lists
 * through loadAreaLevel. Picking a level rebuilds the lists below it from the new choice. Viewing
 * an area on the map finishes this screen but saves the selection so it can be rebuilt on return,
 * and command 670 switches the form to shape purchase when the native side reports a non-zero
 * purchase area.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * Command results arrive through onCmdCallback; clicks on every bound button and image go through
 * the single onClick dispatcher.
 */
public class CresdaBuyActivity extends BaseActivity2 implements android.view.View.OnClickListener, CmdCallbackListener{
	TitleBar titleBar;
	Button provinceButton;//省
	Button cityButton;//市
	Button countyButton;//县
	Button quartersButton;// 季度
	Button amountButton;
	Button okButton;
	/**
	 * Static, so the loaded area data outlives this instance; onDestroy keeps them only when the
	 * screen was left to view an area on the map, letting the recreated screen reuse them.
	 */
	public static ArrayList<VcGaodeCityAreaData> provinceList;//省
	public static ArrayList<VcGaodeCityAreaData> cityList;//市
	public static ArrayList<VcGaodeCityAreaData> countyList;//县
	/**
	 * Display names kept parallel to the data lists: entry i of a names list labels entry i of the
	 * matching data list.
	 */
	ArrayList<String> provinceNames;
	ArrayList<String> cityNames;
	ArrayList<String> countyNames;
	String fullAreaName; // 自动命名
	EditText nameEdit; // EditText 名称
	EditText areaEdit; // EditText 面积
	EditText amountEdit; // EditText 金额
	final String[] quartersOptions = { StringRes.get("一个季度"), StringRes.get("半年"), StringRes.get("一年") };
	final String[] singleQuartersOption = { StringRes.get("一年") };
	/**
	 * Index 2 selects the one-year entry of quartersOptions and is passed to the native pricing
	 * calls.
	 */
	int quartersIndex = 2;// 默认一年
	TextView nameLabel, quartersLabel, areaLabel, amountLabel; // 名称、时长等文本
	TextView typeLabel, provinceLabel; // 类型、行政区域
	Button typeButton; // 类型 Button
	ImageView typeImage, quartersImage, provinceImage, cityImage, countyImage;
	LinearLayout provinceLayout, cityLayout, countyLayout; // 省、市、县 LinearLayout
	/**
	 * Indexes into the province, city and county lists; in the city and county lists index 0 is
	 * the "所有" entry.
	 */
	int selProvince = 0, selCity = 0, selCounty = 0;
	/**
	 * 0 buys a shape drawn on the map, 1 buys an administrative area.
	 */
	int buyType = 0;
	/**
	 * Set before leaving to view an area on the map and read back from the "bBuyCresda" extra, so
	 * refreshView restores the saved selection instead of reloading from scratch.
	 */
	boolean returnedFromMap = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cresda_buy);
		// These keys match the bundle built in onClick before the screen leaves for the map, so a
		// return restores type, selections and name lists.
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			buyType = bd.getInt("iCresdaBuyType", 0);
			provinceNames = bd.getStringArrayList("listProvinceStr");
			cityNames = bd.getStringArrayList("listCityStr");
			countyNames = bd.getStringArrayList("listCountyStr");
			returnedFromMap = bd.getBoolean("bBuyCresda", false);
			selProvince = bd.getInt("iSelProvince", 0);
			selCity = bd.getInt("iSelCity", 0);
			selCounty = bd.getInt("iSelCounty", 0);
		}
		titleBar = new TitleBar(this);
		LinearLayout lyoutTyp = findViewById(R.id.linearlayout_buy_type);
		provinceLayout = findViewById(R.id.linearlayout_province);
		cityLayout = findViewById(R.id.linearlayout_city);
		countyLayout = findViewById(R.id.linearlayout_county);
		typeLabel = findViewById(R.id.textView_buy_type);
		provinceLabel = findViewById(R.id.textView_province);
		TextView cityLabel = findViewById(R.id.textView_city);
		TextView countyLabel = findViewById(R.id.textView_county);
		nameLabel = findViewById(R.id.textView_name);
		quartersLabel = findViewById(R.id.textView_quarters);
		areaLabel = findViewById(R.id.textView_area_size);
		amountLabel = findViewById(R.id.textView_amount);
		typeButton = findViewById(R.id.btn_buy_type);
		provinceButton = findViewById(R.id.btn_province);
		cityButton = findViewById(R.id.btn_city);
		countyButton = findViewById(R.id.btn_county);
		quartersButton = findViewById(R.id.btn_quarters);
		amountButton = findViewById(R.id.btn_ed_amout);
		okButton = findViewById(R.id.btn_rOk);
		nameEdit = findViewById(R.id.edit_name);
		areaEdit = findViewById(R.id.edit_area_size);
		amountEdit = findViewById(R.id.edit_amout);
		typeImage = findViewById(R.id.img_buy_type);
		provinceImage = findViewById(R.id.img_province);
		cityImage = findViewById(R.id.img_city);
		countyImage = findViewById(R.id.img_county);
		quartersImage = findViewById(R.id.img_quarters);
		applyLabels();
		titleBar.bindListener(this, false);
		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		countyButton.setOnClickListener(this);
		typeImage.setOnClickListener(this);
		quartersImage.setOnClickListener(this);
		provinceImage.setOnClickListener(this);
		cityImage.setOnClickListener(this);
		countyImage.setOnClickListener(this);
		quartersButton.setOnClickListener(this);
		amountButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Command 660 opens the order list in onCmdCallback; the registration is removed in
		// onDestroy.
		OmCmdCallback.SetCmdCallback(660, true, 0, this);
		refreshView();
	}

	void applyLabels() {
		ViewUtil.setText(titleBar.titleView, StringRes.get("购买日新图"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
		ViewUtil.setText(okButton, StringRes.get("创建订单"));
		ViewUtil.setText(provinceLabel, StringRes.get("行政区域"));
		ViewUtil.setText(nameLabel, StringRes.get("名称"));
		ViewUtil.setHint(amountEdit, StringRes.get("请输入"));
		ViewUtil.setHint(nameEdit, StringRes.get("请输入"));
		ViewUtil.setHint(areaEdit, StringRes.get("请输入"));
		ViewUtil.setText(typeLabel, StringRes.get("购买类型"));
		ViewUtil.setText(quartersLabel, StringRes.get("购买时长"));
		ViewUtil.setText(areaLabel, StringRes.get("面积"));
		ViewUtil.setText(amountLabel, StringRes.get("总金额"));
	}

	@SuppressLint("SuspiciousIndentation")
	private void refreshView() {
		if (buyType == 0) {
			ViewUtil.setText(quartersButton, quartersOptions[quartersIndex]);
			ViewUtil.setText(quartersButton, StringRes.get("一年"));
			// The native side computes the area of the drawn shape; it is shown with two decimals
			// followed by the unit.
			ViewUtil.setText(areaEdit, StringRes.format("%.2f%s", JNIOMapSrv.GetCresdaBuyArea(), StringRes.get("平方公里")));
			updateAmountPrice();
		} else {
			ViewUtil.setText(quartersButton, singleQuartersOption[0]);
		}
		// A point count of 2 is treated as a rectangle, anything else as a polygon; this count
		// drives the labels and which controls are editable below.
		int cnt = JNIOMapSrv.GetObjMapShapePointCnt(246);
		provinceLayout.setVisibility(buyType == 0 ? View.GONE : View.VISIBLE);
		cityLayout.setVisibility(buyType == 0 ? View.GONE : View.VISIBLE);
		countyLayout.setVisibility(buyType == 0 ? View.GONE : View.VISIBLE);
		typeImage.setVisibility(View.GONE);
		quartersImage.setVisibility(View.GONE);
		// In shape mode the amount button is hidden for polygons, so changing area by amount is
		// offered only for rectangles.
		amountButton.setVisibility(cnt > 2 && buyType == 0 ? View.GONE : View.VISIBLE);
		ViewUtil.setText(typeButton, StringRes.get(buyType == 0 ? (cnt == 2 ? "绘制矩形区域购买" : "绘制多边形区域购买") : "按行政区域购买"));
		ViewUtil.setText(amountButton, StringRes.get(buyType == 0 ? "按金额修改面积" : "查看行政区域"));
		ViewUtil.setEnabled(amountEdit, buyType == 0 && cnt == 2);
		ViewUtil.setHint(amountEdit, buyType == 0 && cnt == 2 ? StringRes.get("请输入") : "");
		// On a fresh entry all four levels load in order, since each level reads the selection
		// made by the one before; any failure shows an alert whose close handler finishes the
		// screen.
		if (buyType == 1 && !returnedFromMap && (!loadAreaLevel(1) || !loadAreaLevel(2) || !loadAreaLevel(3) || !loadAreaLevel(4))) {
			DialogInterface.OnClickListener l = (dialog, which) -> onAreaErrorClose(dialog, which);
			oFun.showAlertThen(this, null, StringRes.formatIndexed(StringRes.get("获取[%1]失败"), StringRes.get("行政区域")), l);
		}
		if (buyType == 1 && returnedFromMap) {
			// The static lists may have been cleared while the screen was away, in which case the
			// full chain is loaded again.
			if (countyList == null || provinceList == null || cityList == null) {
				if (!loadAreaLevel(1) || !loadAreaLevel(2) || !loadAreaLevel(3) || !loadAreaLevel(4)) {
					DialogInterface.OnClickListener l = (dialog, which) -> onAreaReloadErrorClose(dialog, which);
					oFun.showAlertThen(this, null, StringRes.formatIndexed(StringRes.get("获取[%1]失败"), StringRes.get("行政区域")), l);
				}
			} else {
				// With the lists intact only level 4 runs, refilling the buttons, name, area and
				// amount from the restored indexes; the flags are then cleared so later refreshes
				// take the normal path.
				loadAreaLevel(4);
				AppSettings.viewingCresdaArea = false;
				returnedFromMap = false;
			}
		}
	}

	private void onAreaErrorClose(DialogInterface dialog, int which) {
		finish();
	}

	private void onAreaReloadErrorClose(DialogInterface dialog, int which) {
		finish();
	}

	private void updateAmountPrice() {
		// The native price depends on the chosen period, so the period is set before the total is
		// read back.
		JNIOMapSrv.SetCresdaBuyQuartersType(quartersIndex);
		ViewUtil.setText(amountEdit, StringRes.formatIndexed(StringRes.get("%1元"), JNIOMapSrv.GetCresdaBuyYuan()));
	}
	
	private void onOrderRetryClick(DialogInterface dialog, int which) {
		requestCityArea();
	}

	/*
	 * 重新申请行政区数据
	 */
	public void requestCityArea() {
		// Command 670 reports the result of the area request below; it is unregistered in
		// onDestroy.
		OmCmdCallback.SetCmdCallback(670, true, 0, this);
		VcGaodeCityAreaData sData = countyList == null ? null : countyList.get(selCounty);
		if(sData == null)
			return;
		AppContext.instance.clearCityArea();
		{
			VcLatLngLv gLoc = JNIOmClient.SendGetGdCityAreaData(sData.iGovCode, true);
			if(gLoc.iLevel > 0)
				oFun.moveToLocation(gLoc);
		}
	}

	/*
	 * 加载行政区域
	 */
	public boolean loadAreaLevel(int level) {
		// Every level scans the same flat native list, matching on iLevel and on iParentCode
		// against the parent's iGovCode.
		VcGaodeCityAreaData[] pcList = JNIOMapSrv.GetCresdaSysAreaList();
		if(pcList == null)
			return false;
		if (level == 1) {
			provinceNames = new ArrayList<String>();
			provinceList = new ArrayList<VcGaodeCityAreaData>();
			for (VcGaodeCityAreaData sData : pcList) {
				if (sData.iLevel == level) {
					provinceNames.add(StringUtil.getString(sData.strName));
					provinceList.add(sData);
				}
			}
			// Reloading a level resets its selection to the first entry, which the following
			// levels then build on.
			selProvince = 0;
		}
		if (level == 2) {
			VcGaodeCityAreaData sData = provinceList.get(selProvince);
			if(sData == null){
				return false;
			}
			cityNames = new ArrayList<String>();
			cityList = new ArrayList<VcGaodeCityAreaData>();
			// The "所有" entry reuses the province object itself, so choosing it means the whole
			// province; level 4 detects this by reference.
			cityNames.add(StringRes.get("所有"));
			cityList.add(sData);
			for (VcGaodeCityAreaData sData2 : pcList) {
				if (sData2.iLevel == level && sData2.iParentCode == sData.iGovCode) {
					cityNames.add(StringUtil.getString(sData2.strName));
					cityList.add(sData2);
				}
			}
			selCity = 0;
		}
		if (level == 3) {
			VcGaodeCityAreaData sData = cityList.get(selCity);
			if(sData == null){
				return false;
			}
			countyNames = new ArrayList<String>();
			countyList = new ArrayList<VcGaodeCityAreaData>();
			countyNames.add(StringRes.get("所有"));
			countyList.add(sData);
			for (int i = 0; i < pcList.length; i++) {
				// When the selected city is the "所有" entry it holds the province, whose level is
				// 1, so the loop breaks on the first pass and the county list keeps only its "所有"
				// entry.
				if (sData.iLevel == 2) {
					if (pcList[i].iLevel == level && pcList[i].iParentCode == sData.iGovCode) {
						countyNames.add(StringUtil.getString(pcList[i].strName));
						countyList.add(pcList[i]);
					}
				} else {
					break;
				}
			}
			selCounty = 0;
		}
		if (level == 4) {
			VcGaodeCityAreaData sData1 = provinceList.get(selProvince);
			VcGaodeCityAreaData sData2 = cityList.get(selCity);
			VcGaodeCityAreaData sData3 = countyList.get(selCounty);
			if(sData1 == null || sData2 == null || sData3 == null)
				return false;
			fullAreaName = StringUtil.getString(sData1.strName);
			// Parent entries are compared by reference to skip "所有" choices: for a province with
			// city "所有" and county "所有", all three are the same object and the name is the
			// province alone.
			if (sData2 != sData1) {
				fullAreaName += StringUtil.getString(sData2.strName);
			}
			if (sData3 != sData2) {
				fullAreaName += StringUtil.getString(sData3.strName);
			}
			// Subtracting 0.5 before formatting with no decimals makes the shown area round down:
			// 12.7 becomes 12.2 and is displayed as 12.
			ViewUtil.setText(areaEdit, StringRes.format("%.0f%s", sData3.dArea - 0.5, StringRes.get("平方公里")));
			// The amount shows the selected county entry's price, while the order button is
			// enabled only when the selected city entry has a positive price.
			if(sData2.iPrice > 0) {
				ViewUtil.setText(amountEdit, StringRes.formatIndexed(StringRes.get("%1元"), sData3.iPrice));
			} else {
				ViewUtil.setText(amountEdit, "");
			}
			okButton.setEnabled(sData2.iPrice > 0);
			ViewUtil.setText(provinceButton, provinceNames.toArray(new String[0])[selProvince]);
			ViewUtil.setText(cityButton, cityNames.toArray(new String[0])[selCity]);
			ViewUtil.setText(countyButton, countyNames.toArray(new String[0])[selCounty]);
			ViewUtil.setText(nameEdit, fullAreaName);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ViewUtil handles its own request codes first; only unhandled results that carry extras
		// go on.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
		if(ViewUtil.getResultExtras(resultCode, data) == null) return;
		// 24003 is the login started from the order button; after login the order is sent with
		// area code 0, the code used for shape purchases.
		if(requestCode == 24003) {
			if(ViewUtil.getResultExtras(resultCode, data) == null) return;
			int ret = JNIOmClient.SendCresdaBuyOrder(StringUtil.getBytes(nameEdit.getText().toString()), 0);
			// -3 offers a confirm dialog whose positive action calls requestCityArea; other
			// negative codes only show the native error text.
			if (ret == -3) {
				DialogInterface.OnClickListener l = (dialog, which) -> onOrderRetryClick(dialog, which);
				oFun.showConfirm(this, StringRes.get("温馨提示"), StringUtil.getString(JNIOCommon.GetCresdaOrderErrString(ret)), l);
			} else if (ret < 0) {
				oFun.showError(this, StringUtil.getString(JNIOCommon.GetCresdaOrderErrString(ret)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.backButton) {
			finish();
		}else if (v == quartersButton || v == quartersImage) {
			if(buyType == 1 || buyType == 0) return;
			DialogInterface.OnClickListener l = (dialog, which) -> onQuartersSelected(dialog, which);
			oFun.showSingleChoice(this, quartersOptions, null, quartersIndex, l);
		} else if (v == provinceButton || v == provinceImage) {
			// The names lists stay null until loaded or restored, so the picker is not opened
			// before then.
			if (provinceNames == null)
				return;
			String[] aStrName = provinceNames.toArray(new String[0]);
			DialogInterface.OnClickListener l = (dialog, which) -> onProvinceSelected(aStrName, dialog, which);
			oFun.showSingleChoice(this, aStrName, null, selProvince, l);
		} else if (v == cityButton || v == cityImage) {
			if (cityNames == null)
				return;
			String[] aStrName = cityNames.toArray(new String[0]);
			DialogInterface.OnClickListener l = (dialog, which) -> onCitySelected(aStrName, dialog, which);
			oFun.showSingleChoice(this, aStrName, null, selCity, l);
		} else if (v == countyButton || v == countyImage) {
			if (countyNames == null)
				return;
			String[] aStrName = countyNames.toArray(new String[0]);
			DialogInterface.OnClickListener l = (dialog, which) -> onCountySelected(aStrName, dialog, which);
			oFun.showSingleChoice(this, aStrName, null, selCounty, l);
		}
		else if (v == amountButton) {
			if(buyType == 0) {
				// The typed amount must be at least 100: entering 80 shows the minimum-amount
				// alert and leaves the area unchanged, while 300 asks the native side for the area
				// that amount buys for the chosen period.
				int price = JNIOCommon.atoi(amountEdit.getText().toString());
				if (price < 100) {
					String prompt = StringRes.formatIndexed(StringRes.get("订单金额必须大于或等于%1元"), 100);
					oFun.showAlert(this, null, prompt);
					return;
				}
				JNIOMapSrv.SetCresdaBuyAreaByMoney(price, quartersIndex);
				ViewUtil.setText(areaEdit, StringRes.format("%.2f%s", JNIOMapSrv.GetCresdaBuyArea(), StringRes.get("平方公里")));
			} else {
				// The county entry may be a "所有" entry, in which case its gov code is that of the
				// city or province it stands for.
				VcGaodeCityAreaData sData = countyList.get(selCounty);
				if(sData == null)
					return;
				AppContext.instance.clearCityArea();
				{
					VcLatLngLv gLoc = JNIOmClient.SendGetGdCityAreaData(sData.iGovCode, false);
					if(gLoc.iLevel > 0)
						oFun.moveToLocation(gLoc);
				}
				// The screen finishes first, then registers a return bundle with the current
				// selection so it can be rebuilt after the area has been viewed on the map.
				ViewUtil.finishWithResult(this, null);
				Bundle bd = new Bundle();
				bd.putInt("iCresdaBuyType", 1);
				bd.putInt("iSelProvince", selProvince);
				bd.putInt("iSelCity", selCity);
				bd.putInt("iSelCounty", selCounty);
				bd.putStringArrayList("listProvinceStr", provinceNames);
				bd.putStringArrayList("listCityStr", cityNames);
				bd.putStringArrayList("listCountyStr", countyNames);
				// Setting this before destruction stops onDestroy from clearing the static lists
				// that the returning screen reuses.
				returnedFromMap = true;
				bd.putBoolean("bBuyCresda", true);
				AppContext.instance.setReturnActivity(getClass(), bd, null);
				AppContext.instance.modeBar.setMode(0);
				AppSettings.viewingCresdaArea = true;
				ViewUtil.setVisibility(AppContext.instance.menuView, View.GONE);
			}
		} else if (v == okButton) {
			String name = nameEdit.getText().toString();
			// Stays 0 for shape purchases; only area purchases send a gov code.
			int city = 0;//行政区Code
			if(buyType == 1) {
				VcGaodeCityAreaData sData = countyList.get(selCounty);
				if(sData == null)
					return;
				city = sData.iGovCode;
			} else {
				// Without login, the login screen opens with request code 24003 and the order is
				// resumed in onActivityResult.
				if (!JNIOmClient.IsLoginExt(false)) {
					Bundle bd = new Bundle();
					bd.putBoolean("bLoginContinue", true);
					ViewUtil.startActivityForResult(this, LoginActivity.class, 24003, bd);
					return;
				}
			}
			byte[] nTmp = StringUtil.getBytes(name);
			// Null bytes for the name stop the order without a message.
			if (null == nTmp) {
				return; //非法名称
			} else {
				int ret = JNIOmClient.SendCresdaBuyOrder(nTmp, city);
				if (ret == -3) {
					DialogInterface.OnClickListener l = (dialog, which) -> onOrderRetryClick(dialog, which);
					oFun.showConfirm(this, StringRes.get("温馨提示"), StringUtil.getString(JNIOCommon.GetCresdaOrderErrString(ret)), l);
				} else if (ret < 0) {
					oFun.showError(this, StringUtil.getString(JNIOCommon.GetCresdaOrderErrString(ret)));
				} else if (ret > 0) {
					// A positive return is taken as the created order and passed with the name
					// length to the confirmation display.
					BitmapUtil.showOrderCreated(this, StringRes.get("名称"), ret, nTmp.length);
				}
			}
		}
	}
	
	private void onQuartersSelected(DialogInterface dialog, int which) {
		quartersIndex = which;
		ViewUtil.setText(quartersButton, quartersOptions[which]);
		updateAmountPrice();
		dialog.dismiss();
	}
	
	private void onProvinceSelected(String[] aStrName, DialogInterface dialog, int which) {

		// Choosing a province rebuilds the city, county and summary levels in that order, each
		// reading the selection reset by the level before.
		selProvince = which;
		ViewUtil.setText(provinceButton, aStrName[which]);
		loadAreaLevel(2);
		loadAreaLevel(3);
		loadAreaLevel(4);
		dialog.dismiss();
	}

	private void onCitySelected(String[] aStrName, DialogInterface dialog, int which) {
		selCity = which;
		ViewUtil.setText(cityButton, aStrName[which]);
		loadAreaLevel(3);
		loadAreaLevel(4);
		dialog.dismiss();
	}

	private void onCountySelected(String[] aStrName, DialogInterface dialog, int which) {
		selCounty = which;
		ViewUtil.setText(countyButton, aStrName[which]);
		loadAreaLevel(4);
		dialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(660, false, 0, this);
		OmCmdCallback.SetCmdCallback(670, false, 0, this);
		// The static lists survive only when the screen is being left to view an area on the map.
		if(!returnedFromMap) {
			cityList = null;
			provinceList = null;
			countyList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCmdCallback(CmdEvent event) {
		int cmd = event.cmd;
		int wParam = event.wParam;
		int lParam = event.lParam;
		long hObj = event.hObj;
		int nbrBytes = event.nbrBytes;
		StringRes.logCmd(cmd, wParam, lParam, hObj, nbrBytes);
		// 660 signals a placed order: the order list opens and this screen closes.
		if (cmd == 660) {
			ViewUtil.startActivity(this, CresdaOrderActivity.class, null);
			finish();
		}
		if (cmd == 670) {
			// A zero purchase area means the administrative area could not be turned into a
			// polygon, so the user is told to draw one.
			if(JNIOMapSrv.GetCresdaBuyArea() == 0) {
				oFun.showAlert(this, null, StringRes.get("行政区转换多边形失败，请自行绘制多边形后购买。"));
				return;
			}
			// After a successful conversion the form switches to shape purchase and refreshView
			// recomputes the area and price for the new shape.
			buyType = 0;
			refreshView();
		}
	}

}
