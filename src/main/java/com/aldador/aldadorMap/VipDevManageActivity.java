/*
 * Shows the VIP account's bound devices and lets the user unbind one by paying with score or
 * coins. onCreate loads vipStatus from the intent, builds the header text, registers for replies
 * 192 and 144, and requests the bind list. onCmdResult stores each reply in bindList or vipStatus
 * and calls refreshList to rebuild the shared listItems. Tapping a device opens
 * SingleCheckActivity with the payment choices. Its result goes through onActivityResult to
 * confirmUnbind, which checks the balance and asks for confirmation; unbindDevice then sends the
 * request, and the 194 reply triggers a refetch.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class VipDevManageActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, DialogDismissListener {
    TextView titleText;
    Button leftButton;
	Button rightButton;
    ListView listView;
    /**
     * Header row text, rebuilt by buildStatusText whenever vipStatus changes; also passed to the
     * picker as its header.
     */
    String statusText;
    String tipText;
    VcUserVipStatus vipStatus = null;
    /**
     * Null until the first 192 reply arrives; every index into it is range-checked against
     * StringUtil.arrayLength.
     */
    UserVipBind[] bindList = null;
	/**
	 * The same list object is handed to listAdapter, so it is cleared and refilled in place and
	 * then the adapter is notified.
	 */
	ArrayList<ListItem> listItems = new ArrayList<ListItem>();
    IconListAdapter listAdapter = null;
    /**
     * Wait dialog shown while an unbind request is outstanding; cleared on dismiss or when
     * checkCmd matches a reply.
     */
    ProgressHandle pendingDialog = null;
	
	/**
	 * Requires vipStatus to be non-null; it is called after initBundleData succeeds and after each
	 * 144 reply.
	 */
	private void buildStatusText() {
		// Stays -1 (passed to balanceText instead of the score) unless score-based unbinding is
		// offered.
		int i_score = -1;
		String typeStr = JNIOCommon.GetVipTypeName(vipStatus.iVipType,vipStatus.iVipLevel, true);
		if (vipStatus.iVipDelBindScore > 0)
			i_score = vipStatus.iMyScore;
		statusText = StringRes.format("%s%s%s, %s",
				StringRes.translate("您当前是"), StringRes.wordSpace(),
				typeStr, BitmapUtil.balanceText(i_score, vipStatus.iMyOb, vipStatus.iMyIob));
		if (vipStatus.iVipLevel > 0) {
			String deviceText = StringRes.translatePlural("已绑定%1台设备", vipStatus.iBindCnt);
			deviceText = StringRes.fillArgs(deviceText, vipStatus.iBindCnt);
			// Coin cost is half the upgrade price scaled by the level factor, computed with
			// integer division after the multiply: iVipUpgradeOb 15 and factor 1 give 7. It must
			// match the formula in confirmUnbind so the shown and checked costs agree.
			int ob_lv = vipStatus.iVipUpgradeOb * JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel) / 2;
			if (vipStatus.iVipDelBindScore > 0) {
				// Score cost is not halved: iVipDelBindScore 50 with factor 2 gives 100.
				int score_lv = vipStatus.iVipDelBindScore * JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel);
				String expr = StringRes.translate("每解绑一个设备需要%1积分或%2奥维币");
				statusText += StringRes.format(", %s\n%s", deviceText, StringRes.fillArgs(expr, score_lv, ob_lv));
			} else {
				String pexpr = StringRes.translate("每解绑一个设备需要%1奥维币");
				statusText += StringRes.format(", %s\n%s", deviceText, StringRes.fillArgs(pexpr, ob_lv));
			}
		}
	}
	/**
	 * The dialog arguments are unused; the wait dialog is created for command 194 so the unbind
	 * reply can close it.
	 */
	private void unbindDevice(int use_card, long idMac, DialogInterface dialog, int which) {
		JNIOmClient.SendDelVipBind(use_card, idMac);
		pendingDialog = oFun.showWaitDialog(this, 194, null, true);
	}
    void initTexts() {
    	ViewUtil.setText(titleText, StringRes.translate("VIP设备解绑"));
    	ViewUtil.setText(rightButton, StringRes.translate("确定"));
    }
	/**
	 * Order is header, then one row per device, then the tip footer. Header and footer carry index
	 * -1 so onItemClick ignores them. Device rows carry their bindList index, which is one less
	 * than their list position.
	 */
	public void refreshList()
	{
		listItems.clear();
		
		ListItem item0 = new ListItem(statusText, -1);
		listItems.add(item0);
		
		int n = bindList != null ? bindList.length : 0;
		for (int i = 0; i < n; ++i) {
			String itemText = StringRes.translate("设备编号") + ": " + bindList[i].iMacSn;
			itemText += "\n" + StringRes.translate("设备名称") + ": " + StringUtil.decodeString(bindList[i].strMacName);
			itemText += "\n" + StringRes.translate("设备类型") + ": " + TimeUtil.osTypeName(bindList[i].iOsType);
			// A bind time of 0 is shown as an empty string rather than formatted.
			String strBindTime = bindList[i].tmBind != 0 ? TimeUtil.formatTime(bindList[i].tmBind, null) : "";
			itemText += "\n" + StringRes.translate("绑定时间") + ": " + strBindTime;
			
			ListItem item = new ListItem(itemText, i);
			listItems.add(item);
		}

        ListItem item1 = new ListItem(tipText, -1);
        listItems.add(item1);

        listAdapter.notifyDataSetChanged();
}

    // use_card: 3 pays with score, 2 and 1 pay with coins
    void confirmUnbind(int use_card, int idx) {
        if(!oFun.checkConnected(this, null, null))
            return;

        // bindList can be replaced by a later 192 reply while the picker is open, so the index
        // returned from it is checked again here.
        if(idx < 0 || idx >= StringUtil.arrayLength(bindList)){
            oFun.showMessage(this, StringRes.invalidParamText());
            return;
        }
        int iMacSn = bindList[idx].iMacSn;
        long idMac = bindList[idx].idMac;
        String strUnit = StringRes.format("%s%s", StringRes.wordSpace(), JNIOCommon.GetOviCoinType(use_card, -1));
        String strMsg;
        int iNeedps;
        if(use_card == 3){
            iNeedps = vipStatus.iVipDelBindScore * JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel);
            // A zero score cost means score unbinding is not available, so the user is told and
            // nothing is sent.
            if(iNeedps == 0){
                oFun.showMessage(this, StringRes.translate("目前不支持采用积分解除"));
                return;
            }
            if(vipStatus.iMyScore < iNeedps){
                strMsg = StringRes.translate("解除绑定需要%1%2，您只有%3%4");
                strMsg = StringRes.fillArgs(strMsg, iNeedps, strUnit, vipStatus.iMyScore, strUnit);
                oFun.showMessage(this, strMsg);
                return;
            }
        }else if(use_card == 2
                || use_card == 1){
            iNeedps = vipStatus.iVipUpgradeOb * JNIOmClient.GetVipEuqalLevel(vipStatus.iVipLevel) / 2;
            // When IS_DEF_OVB_ONLY holds, both coin balances are pooled; otherwise 2 draws on
            // iMyOb and 1 on iMyIob. Example: iMyOb 30, iMyIob 50, cost 40 passes pooled (80), but
            // with use_card 2 it fails (30).
            int iHaveMoney = JNIODef.IS_DEF_OVB_ONLY() ?
                    (vipStatus.iMyOb + vipStatus.iMyIob)
                    : (use_card == 2 ? vipStatus.iMyOb : vipStatus.iMyIob);
            if (iHaveMoney < iNeedps) {
                strMsg = StringRes.translate("解除绑定需要%1%2，您只有%3%4");
                strMsg = StringRes.fillArgs(strMsg, iNeedps, strUnit, iHaveMoney, strUnit);
                oFun.showMessage(this, strMsg);
                return;
            }
        }else{
            oFun.showMessage(this, StringRes.invalidParamText());
            return;
        }
        strMsg = StringRes.translate("您确定要花%1%2解除编号为[%3]的VIP绑定吗？");
        strMsg = StringRes.fillArgs(strMsg, iNeedps, strUnit, iMacSn);
        // The lambda captures use_card and idMac rather than idx, so the request names the chosen
        // device even if the list is refreshed before the user confirms.
        oFun.showConfirm(this, null, strMsg, (dialog, which) -> unbindDevice(use_card, idMac, dialog, which));

    }

    @Override
    protected void	onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Results that ViewUtil.handleResult consumes (return value >= 0) stop here.
        if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)
            return;

        Bundle retData = ViewUtil.getResultBundle(resultCode, data);
        if(retData == null)
            return;

        // Request 1 comes from onItemClick. nSelect picks the row chosen in the picker, iValueList
        // maps that row to its payment code, and iData returns the bindList index.
        if(requestCode == 1){
            int iSelect = retData.getInt("nSelect");
            int use_card = retData.getIntArray("iValueList")[iSelect];
            confirmUnbind(use_card, retData.getInt("iData"));
        }
    }
    @Override
    public void	onClick(View source){
        if(source == leftButton){
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void	onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // If the extras are missing, initBundleData has already called finish, so the views are
        // never built.
        if(!initBundleData())
            return;

        setContentView(R.layout.list_title_bar);
        titleText = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        listView = (ListView)findViewById(R.id.listView_l);

        initTexts();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The adapter must exist before any reply arrives, because refreshList calls
        // notifyDataSetChanged on it.
        listAdapter = new IconListAdapter(this, listItems);
        listView.setAdapter(listAdapter);

        buildStatusText();
        tipText = StringRes.translate("每个VIP账号可关联5台不限种类的设备，用户登录成功后会自动与设备建立关联，如果要解除关联，则需要用积分或奥维币解除。每解除一个设备所需积分或奥维币为该VIP对应的半个月的服务费。");
        // Callbacks are registered before SendGetUserVipBind so its reply is not missed.
        OmCmdCallback.SetCmdCallback(192, true, 0, this);
        OmCmdCallback.SetCmdCallback(144, true, 0, this);
        JNIOmClient.SendGetUserVipBind();
    };
    @Override
    protected void	onDestroy(){
        // 194 is also removed here, together with the two registered in onCreate.
        OmCmdCallback.SetCmdCallback(192, false, 0, this);
        OmCmdCallback.SetCmdCallback(144, false, 0, this);
        OmCmdCallback.SetCmdCallback(194, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!oFun.checkConnected(this, null, null))
            return;
        if(parent != listView)
            return;
        ListItem listItem = listItems.get(position);
        if(listItem == null)
            return;

        int idx = listItem.index;
        // Header and footer rows (index -1) and stale indices are ignored.
        if(idx < 0 || idx >= StringUtil.arrayLength(bindList))
            return;
        int k = 0;
        int[] iValueList = new int[3];
        ArrayList<String> strContentList = new ArrayList<String>();
        if(vipStatus.iVipDelBindScore > 0){
            strContentList.add(StringRes.translate("使用积分解绑"));
            iValueList[k++] = 3;
        }
        if(JNIODef.IS_DEF_OVB_ONLY()){
            strContentList.add(StringRes.translate("使用奥维币解绑"));
            iValueList[k++] = 2;
        }else{
            strContentList.add(StringRes.translate("使用奥维币解绑"));
            iValueList[k++] = 2;
            if(vipStatus.iMyIob > 0){
                strContentList.add(StringRes.translate("使用奥维币解绑"));
                iValueList[k++] = 1;
            }
        }

        String strTitle = StringRes.format("%s[%d]", StringRes.translate("解绑设备"), bindList[idx].iMacSn);
        Bundle bundle = new Bundle();
        bundle.putString("strTitle", strTitle);
        bundle.putString("strHeader", statusText);
        bundle.putInt("nSelect", -1);
        bundle.putStringArrayList("strContentList", strContentList);
        bundle.putIntArray("iValueList", iValueList);
        bundle.putInt("iData", idx);
        ViewUtil.startForResult(this, SingleCheckActivity.class, 1, bundle);
    }

    @Override
    public boolean onDialogDismissed(AlertDialog dialog) {
        if (pendingDialog == dialog) {
            pendingDialog = null;
            return true;
        }
        return false;
    }

    @Override
    public void	onCmdResult(CmdEvent event){
            int cmd = event.cmd;
            int ack = event.ack;
            int err = event.err;

            if(pendingDialog != null){
                if(pendingDialog.checkCmd(cmd, this))
                    pendingDialog = null;
            }
            if(cmd == 192){
                if(err != 0){
                    oFun.showAlert(this, null,  StringRes.translate("从服务器获取信息超时"));
                    return;
                }
                Object obj = event.data;
                if(obj == null){
                    oFun.showAlert(this, null, StringRes.translate("从服务器获取信息失败"));
                    return;
                }
                // The reply replaces the whole bind list, and the rows are rebuilt from it.
                bindList = StringUtil.castArray(obj, UserVipBind.class);
                refreshList();
            }else if(cmd == 194){
                if(err != 0){
                    oFun.showAlert(this, null,  StringRes.translate("从服务器获取信息超时"));
                    return;
                }
                // Whatever the ack, the bind list and service status are requested again so the
                // screen reflects the server state.
                JNIOmClient.SendGetUserVipBind();
                JNIOmClient.GetMacServiceStatus();
                // ack 0 means the unbind failed; any other value is reported as success.
                if(ack == 0)
                    oFun.showMessage(this, StringRes.translate("解除绑定失败"));
                else{
                    JNIOmClient.GetMacServiceStatus();
                    oFun.showMessage(this, StringRes.translate("解除绑定成功"));
                }
            }else if(cmd == 144){
                if(err != 0){
                    oFun.showAlert(this, null,  StringRes.translate("从服务器获取信息超时"));
                    return;
                }
                // A negative ack or missing data leaves the current status untouched.
                if(ack < 0)
                    return;
                Object obj = event.data;
                if(obj == null)
                    return;
                vipStatus = (VcUserVipStatus)obj;
                // The header text is rebuilt before refreshList so the new balances appear in row
                // 0.
                buildStatusText();
                refreshList();
            }
    }

	/**
	 * Returns false and finishes the activity when the extras or their vipStatus object are
	 * missing; onCreate stops on false.
	 */
	boolean initBundleData(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null){
			LogUtil.logError(this, "InitBundleData bundle == null");
			finish();
			return false;
		}
		vipStatus = StringUtil.getBundleObject(bundle, "vipStatus", VcUserVipStatus.class);
		if(vipStatus == null){
            LogUtil.logError(this, "InitBundleData vipStatus == null");
            finish();
            return false;
		}
		return true;
	}
}
