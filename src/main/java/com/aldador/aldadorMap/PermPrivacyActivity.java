/*
 * Shows a privacy and service agreement screen as a list of ListItem rows and records whether the
 * user accepts it. onCreate reads the launch extras into firstShow and needRestart, wires the
 * title and bottom bars, creates the adapter over the shared items list and then fills it through
 * buildItems. Row actions come back through onListItemAction by item id: the two document names
 * open web pages, accepting clears a stored flag and then either restarts the app or closes the
 * screen, and declining shows a dialog that can finish the activity. The accept and decline rows
 * are added only when firstShow is set.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class PermPrivacyActivity extends BaseActivity2
		implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener, OnItemActionListener {
	/**
	 * When true, the screen runs in first-launch mode: onCreate hides both title buttons and
	 * buildItems adds the accept and decline rows.
	 */
	boolean firstShow = false;
	/**
	 * Defaults to true both when the intent has no extras and when the bNeedRestart extra is
	 * absent.
	 */
	boolean needRestart = true;
	TitleBar titleViews;
	BottomBarViews agreementViews;
	ListView listView;
	/**
	 * Shared with the adapter, so buildItems refills this same list and then notifies the adapter
	 * rather than replacing the list.
	 */
	ArrayList<ListItem> items = new ArrayList<>();
	ListItemAdapter2 adapter = null;
	
	/**
	 * With no extras bundle the field defaults are kept; a missing bPermFirstShow reads as false.
	 */
	boolean readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
			return true;
		firstShow = bundle.getBoolean("bPermFirstShow");
		needRestart = bundle.getBoolean("bNeedRestart", true);
		return true;
	}
	
	void setupTitles() {
		ViewUtil.setText(titleViews.titleText, StringRes.getText("隐私与服务协议"));
		ViewUtil.setText(titleViews.rightButton, StringRes.getText("申请权限"));
		
		ViewUtil.setText(agreementViews.leftButton, StringRes.getText("隐私政策"));
		ViewUtil.setText(agreementViews.rightButton, StringRes.getText("用户服务协议"));
		
		if(firstShow)
			ViewUtil.setText(titleViews.leftButton, StringRes.getText("关闭"));
	}
	
	/**
	 * The bShowPrivacy flag is stored before any dialog is shown, so the consent persists even if
	 * the restart never happens. With needRestart set, the restart runs only from the dialog's
	 * confirm button.
	 */
	void confirmAgreement() {
		AppSettings.putBoolean(this, "bShowPrivacy", false);
		if(needRestart) {
			DialogInterface.OnClickListener onListener = (dialog, which) -> {
				AppContext.MapSettings.restartApp(true);
			};
			oFun.showMessageDialog(this, StringRes.getText("奥维互动地图"),
					StringRes.getText("您同意了隐私与服务协议，需要重新启动APP才能生效，点确定按钮后将重新启动。"),
					onListener, StringRes.getText("确定"));
		} else {
			ViewUtil.closeActivity(this);
		}
	}
	
	public void buildItems() {
		// Clearing first lets this run again without duplicating rows. The adapter must already
		// exist, because it is notified at the end.
		items.clear();
		ListItem item;
		
		item = new ListItem(StringRes.getText("感谢您信任并使用奥维互动地图！\n" +
				"奥维非常重视您的个人信息保护，特就《隐私政策》向您说明如下：\n" +
				"1、奥维互动地图APP默认使用高德定位SDK获取粗略位置（通过WIFI列表与IP地址）与精确位置，启动APP后，在地图主页面上（含静默状态）将每秒一次调用SDK获取位置，用于实时更新您当前的位置方位等信息。\n" +
				"2、奥维互动地图APP部分功能需要用到麦克风、相册、存储等权限，如：当您希望在指定位置生成关联的录音附件、照片附件、视频附件时，需要录音、相册、拍照权限；导出收藏夹数据时需要数据存储权限。当您用到此功能时，奥维互动地图APP会弹窗提示您并由您来决定是否允许使用相应权限，如您拒绝也并不影响您使用奥维互动地图的其他功能。\n" +
				"3、我们会采用业界先进的安全措施保护您的个人信息安全。"),
				-1);
		item.itemType = 1;
		item.textAppearance = android.R.style.TextAppearance_Medium;
		items.add(item);
		
		{
			item = new ListItem(StringRes.getText("请您在使用奥维互动地图前仔细阅读并同意"), -1);
			item.itemType = 1;
			item.centered = true;
			item.textAppearance = android.R.style.TextAppearance_Large;
			items.add(item);
		
			// This one row carries both document names, in text and text2. onListItemAction
			// expects data 0 for the first name and 1 for the second.
			item = new ListItem(StringRes.format("《%s》", StringRes.getText("隐私政策")), 31);
			item.text2 = StringRes.format("《%s》", StringRes.getText("用户服务协议"));
			item.itemType = 2;
			item.centered = true;
			item.textAppearance = android.R.style.TextAppearance_Medium;
			item.actionListener = this;
			items.add(item);
		}
		// This row has blank text and id -1, an id that matches no case in onListItemAction.
		item = new ListItem("", -1);
		items.add(item);
		
		if(firstShow) {
			item = new ListItem("", -1);
			items.add(item);
			
			item = new ListItem(StringRes.getText("同意"), 32);
			item.itemType = 3;
			item.textAppearance = android.R.style.TextAppearance_Large;
			item.actionListener = this;
			items.add(item);
			
			item = new ListItem(StringRes.getText("不同意"), 33);
			item.itemType = 4;
			item.textAppearance = android.R.style.TextAppearance_Small;
			item.actionListener = this;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	
	void openPrivacyPage() {
		oFun.openWebLink(this, StringUtil.getString(JNIOmClient.GetPageWebLink(oFun.PageId.Privacy.ordinal())));
	}
	
	void openAgreementPage() {
		oFun.openWebLink(this, StringUtil.getString(JNIOmClient.GetPageWebLink(oFun.PageId.Agreement.ordinal())));
	}
	
	private void exitApp(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	public void onListItemAction(ArrayAdapter<?> adapter, int iPos, View view, ListItem item, Object data) {
		// Dispatches on the ids assigned in buildItems; any other id is ignored.
		switch(item.itemId) {
		case 31:
			if(null == data)
				break;
			// A null cast result ends the handling without opening a page.
			Integer iSel = StringUtil.safeCast(data, Integer.class);
			if(null == iSel)
				break;
			if(iSel == 0) {
				openPrivacyPage();
			} else if(iSel == 1) {
				openAgreementPage();
			}
			break;
		case 32:
			confirmAgreement();
			break;
		case 33:
			// The view-agreement button uses the empty dismissDialog, so the user stays on this
			// screen. The still-disagree button calls exitApp, which finishes the activity.
			oFun.showChoiceDialog(this, StringRes.getText("您需要同意协议\n才能体验奥维互动地图"),
					StringRes.getText("若您不同意协议，很遗憾我们将无法为您提供服务"),
					PermPrivacyActivity::dismissDialog,
					StringRes.getText("查看协议"), this::exitApp, 
					StringRes.getText("仍不同意"));
			break;
		}
	}
	
	/**
	 * Has an empty body and serves only as a button listener that leaves the screen unchanged.
	 */
	private static void dismissDialog(DialogInterface dialog, int which) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative result means ViewUtil already handled this request, so no further
		// handling is done here.
		if(0 <= ViewUtil.handleActivityResult(this, requestCode, resultCode, data))
			return;
		
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(null == bundle)
			return;
		switch(requestCode) {
		case 11:
		{
			int iSel = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			// Request 11 returns the chosen index in nSelect and the row position in iData. The
			// result is applied to that row, which is then redrawn.
			ListItem item = items.get(iData);
			if(item == null)
				break;
			item.selectIndex = iSel;
			item.refreshSelection();
			adapter.notifyDataSetChanged();
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Pressing back finishes the activity without storing consent.
		finish();
	}

	@Override
	public void onClick(View view) {
		if(view == titleViews.leftButton)
			finish();
		else if(view == agreementViews.leftButton) {
			openPrivacyPage();
		} else if(view == agreementViews.rightButton) {
			openAgreementPage();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!this.readIntentExtras()) {
			this.finish();
			return;
		}
		setContentView(R.layout.list_title_tool_bar);
		
		listView = (ListView)findViewById(R.id.listView_l);
		titleViews = new TitleBar(this);
		agreementViews = new BottomBarViews(this);
		
		setupTitles();
		
		listView.setOnItemClickListener(this);
		
		titleViews.bindClick(this, false);
		agreementViews.bindClick(this, true);
		
		// While the bottom bar is hidden, the document links are reached through row 31 instead.
		ViewUtil.setVisibility(agreementViews.layout, View.GONE);
		
		if(firstShow) {
			ViewUtil.setVisibility(titleViews.leftButton, View.INVISIBLE);
			ViewUtil.setVisibility(titleViews.rightButton, View.INVISIBLE);
		}
		// The adapter is created before buildItems runs, because buildItems calls
		// notifyDataSetChanged on it.
		adapter = new ListItemAdapter2(this, items);
		listView.setAdapter(adapter);
		buildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(adapterView != listView)
			return;
		
		ListItem item = items.get(position);
		if(null == item)
			return;
		StringRes.lookupId(item.itemId);
		 
		// A tap on a row flips its checked flag and redraws the list.
		item.checked = !item.checked;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only results that oFun accepts go further. The shared permission dialog is then
		// dismissed, and the screen closes unless the first permission is BLUETOOTH_CONNECT, which
		// assumes the permissions array is not empty.
		if(!oFun.checkPermissionResult(requestCode, permissions, grantResults))
			return;
		if(AppContext.MapSettings.permissionDialog != null)
			AppContext.MapSettings.permissionDialog.dismiss();
		if(!permissions[0].equals(android.Manifest.permission.BLUETOOTH_CONNECT))
			ViewUtil.closeActivity(this);
	}
}
