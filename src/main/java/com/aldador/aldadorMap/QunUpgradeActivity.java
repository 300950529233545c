/*
 * Shows a screen for upgrading a group's service period, member limit and folder space, and opens
 * the purchase flow once the user confirms. onCreate builds the three choice lists, loads the
 * group's current limits, registers for command 218, sends command 217 and keeps every control
 * disabled until the reply arrives. onCmdResult then stores the user's balance, enables the
 * controls and calls refreshHint, which recomputes the cost and rebuilds the list through
 * rebuildItems. Tapping a selectable row opens SingleCheckActivity, and onActivityResult writes
 * the chosen index back to that row. The OK button checks the selection, may ask for confirmation,
 * and then calls startUpgrade.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunUpgradeActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, OmCmdListener, View.OnClickListener
{
    TitleBar titleBar;
    ListView listView;
    long idQun;
    VcUserQunInfo qunInfo;
    MyProperty property;
    /**
     * Passed as the refresh flag to both GetQunDetail and the command callback registration, so
     * both use the same setting.
     */
    boolean forceRefresh = false;

    /**
     * Set when a confirmation dialog is shown, so the OK handler starts the upgrade either from
     * the dialog or directly, never both.
     */
    Boolean dialogShown = false;
    String infoText = "";
    String upgradeHint = "";
    String expireText = "";
    String limitCntText = "";
    String limitMbText = "";

    ArrayList<ListItem> items = new ArrayList<>();
    ItemAdapter adapter = null;

    /**
     * The numbers 15, 16 and 17 serve as each row's type, as the request code for
     * SingleCheckActivity and as the cases matched in onActivityResult and onItemClick, so they
     * must stay in step.
     */
    ListItem expireItem = new ListItem(StringRes.get("服务期限"), 15);
    ListItem limitCntItem = new ListItem(StringRes.get("人数上限"), 16);
    ListItem limitMbItem = new ListItem(StringRes.get("文件夹空间"), 17);

    /**
     * Runs when the user confirms a downgrade. It forwards the already computed new end time, not
     * the group's current one.
     */
    private void onUpgradeConfirmed(int expireDays, int newTmLimit, int countLimit, int mbLimit, DialogInterface dialog, int which) {
        startUpgrade(idQun, expireDays, newTmLimit, countLimit, mbLimit);
    }

    /**
     * Recomputes the cost text and then rebuilds the list. It reads property, so it must run only
     * after command 218 has filled it. The OK button is enabled at that same point, which is why
     * the disabled branch just clears the hint.
     */
    void refreshHint()
    {

        if (!titleBar.btnOk.isEnabled()) {
            upgradeHint = "";
        }
        else {
            int expireDays = expireItem.getSelectedValue();
            int countLimit = limitCntItem.getSelectedValue();
            int mbLimit = limitMbItem.getSelectedValue();

            // A stored end time of 0 falls back to the user's VIP end time, so a one-year
            // extension adds 365 × 86400 = 31,536,000 seconds to that time.
            int oldTmLimit = qunInfo.tmLimit;
            if (oldTmLimit == 0) {
                oldTmLimit = JNIOMapSrv.GetVipEndTime();
            }
            int newTmLimit = oldTmLimit;
            if (expireDays > 0)
                newTmLimit += expireDays * (24 * 3600);
            int needOb = JNIOmShare.CalcQunUpgradeNeedOb(qunInfo.tmLimit, qunInfo.nLimitCnt, qunInfo.nLimitMb, newTmLimit, countLimit, mbLimit);
            // A negative cost from the native calculator means the selection lowers a limit, so a
            // downgrade notice replaces the price.
            if (needOb < 0) {
                upgradeHint = StringRes.get("降级操作");
            } else {
                upgradeHint = StringRes.formatIndexed(StringRes.getInContext("奥维币", "大约需要%1%2"), needOb, JNIOCommon.GetOviCoinType(2, -1));
                // Compares the cost against the sum of both coin balances and appends a shortage
                // notice when the balances fall short.
                if (needOb > property.iMyOb + property.iMyIob) {
                    upgradeHint += StringRes.format("[%s]", StringRes.get("奥维币不足"));
                }
            }
        }

        rebuildItems();
    }

    /**
     * Rebuilds the list from scratch in a fixed order: info at index 0, a blank row, the "before"
     * header, three current-value rows, a blank row, the "after" header, the selectable rows at
     * indices 8, 9 and 10, and the hint at index 11. onActivityResult finds a row by the position
     * sent to SingleCheckActivity, so this order must not change.
     */
    public void rebuildItems()
    {
        items.clear();

        ListItem item = new ListItem(infoText, -1);
        item.updateValue();
        items.add(item);
        item = new ListItem("", -1);
        items.add(item);
        item = new ListItem(StringRes.get("升级之前"), -1);
        item.updateValue();
        items.add(item);

        // The anonymous subclass copies expireText when updateValue is called. The current-value
        // rows therefore show whatever text onCreate stored.
        item = new ListItem(StringRes.get("服务期限"), 0) {
            @Override
            public void updateValue()
            {
                value = expireText;
            }
        };
        item.updateValue();
        items.add(item);
        item = new ListItem(StringRes.get("人数上限"), 0) {
            @Override
            public void updateValue()
            {
                value = limitCntText;
            }
        };
        item.updateValue();
        items.add(item);
        item = new ListItem(StringRes.get("文件夹空间"), 0) {
            @Override
            public void updateValue()
            {
                value = limitMbText;
            }
        };
        item.updateValue();
        items.add(item);
        item = new ListItem("", -1);
        items.add(item);
        item = new ListItem(StringRes.get("升级之后"), -1);
        item.style = 112;
        items.add(item);
        // The three selectable rows are reused instances rather than new ones, so the user's
        // chosen index survives each rebuild.
        expireItem.updateValue();
        items.add(expireItem);
        limitCntItem.updateValue();
        items.add(limitCntItem);
        limitMbItem.updateValue();
        items.add(limitMbItem);
        item = new ListItem(upgradeHint, -1);
        item.updateValue();
        items.add(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * The third parameter carries the new end time that the caller computed. It is stored in the
     * bundle as "tmLimit" and passed to the cost calculation.
     */
    void startUpgrade(long idQun,int expireDays,int oldTmLimit,int countLimit, int mbLimit) {
        int needOb = JNIOmShare.CalcQunUpgradeNeedOb(qunInfo.tmLimit, qunInfo.nLimitCnt, qunInfo.nLimitMb, oldTmLimit, countLimit, mbLimit);
        // If no extension is chosen and the computed cost is below 900, the user sees a message
        // and no purchase screen opens.
        if (needOb < 900 && expireDays == 0) {
            oFun.showMessage(this, null, StringRes.get("VIP即将到期, 请先升级VIP时间或者选择一个延长时间"));
            return;
        }

        Bundle bl = new Bundle();
        bl.putLong("lValud_idQun", idQun);
        bl.putInt("tmLimit", oldTmLimit);
        bl.putInt("nLimitCnt", countLimit);
        bl.putInt("nLimitMb", mbLimit);

        ViewUtil.startQunUpgrade(this, bl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that ViewUtil handles itself, signalled by a return value of zero or more, stop
        // here before any bundle is read.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        Bundle bl = ViewUtil.getResultBundle(resultCode, data);
        if (null == bl)
            return;

        int nSelect;
        int iEndPoint;
        ListItem item;

        switch (requestCode) {
        case 16:
        case 17:
        case 15: {

            nSelect = bl.getInt("nSelect");
            // "iData" holds the list position sent by onItemClick. It indexes straight into items,
            // which relies on the fixed layout from rebuildItems.
            iEndPoint = bl.getInt("iData");
            item = items.get(iEndPoint);
            if(null == item)
                break;

            item.selectedIndex = nSelect;
            refreshHint();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onClick(View view)
    {

        if (view == titleBar.btnBack) {
            finish();
        } else if (view == titleBar.btnOk) {

            // An id of 0 means the group detail never loaded, so a generic error tip is shown and
            // nothing proceeds.
            if (qunInfo.idQun == 0) {
                oFun.showTip(this,StringRes.get("未知错误"));
                return;
            }

            int expireDays = expireItem.getSelectedValue();
            int countLimit = limitCntItem.getSelectedValue();
            int mbLimit = limitMbItem.getSelectedValue();

            int oldTmLimit = qunInfo.tmLimit;
            int nowTime = JNIOmClient.GetSrvTime();
            // A group counts as expiring soon when its end time is in the future but at most 15 ×
            // 86400 = 1,296,000 seconds away. Only then may the member or space limits be lowered.
            // Otherwise each lower choice is rejected with its own tip.
            boolean isExpiringSoon = oldTmLimit > nowTime && (oldTmLimit - nowTime <= 15 * 24 * 3600);

            // 检查是否允许降级
            if (!isExpiringSoon && countLimit < qunInfo.nLimitCnt) {
                oFun.showTip(this, StringRes.format("%s[%s]", StringRes.get("不允许降级"),StringRes.get("人数上限")));
                return;
            }
            if (!isExpiringSoon && mbLimit < qunInfo.nLimitMb) {
                oFun.showTip(this, StringRes.format("%s[%s]", StringRes.get("不允许降级"),StringRes.get("文件夹空间")));
                return;
            }
            // A paid group whose choices raise no limit and add no days is rejected as unchanged.
            // A free group skips this check.
            if (!JNIOCommon.IsFreeQun(qunInfo) && (countLimit > qunInfo.nLimitCnt || mbLimit > qunInfo.nLimitMb || expireDays != 0) == false) {
                oFun.showTip(this, StringRes.get("无任何变化"));
                return;
            }

            int oldTmLimit2 = oldTmLimit;
            if (oldTmLimit2 == 0) {
                oldTmLimit2 = JNIOMapSrv.GetVipEndTime();
            }
            // A group that is free or already expired must pick an extension. Its base then
            // becomes the day start plus 86399, the last second of the current server day.
            if (oldTmLimit2 == 0 || oldTmLimit2 <= nowTime) {
                if (expireDays == 0) {
                    oFun.showMessage(this, null, StringRes.get("免费群或者已过期的群必须选择一个延长期限"));
                    return;
                }
                oldTmLimit2 = JNIOCommon.GetDayBeginTime(nowTime) + (24 * 3600) - 1;
            }
            // 延长
            final int oldTmLimit3 = oldTmLimit2;
            int newTmLimit = oldTmLimit3;
            if (expireDays > 0)
                newTmLimit += expireDays * (24 * 3600);

            // 降级
            final int newTmLimit2 = newTmLimit;
            // Any lower member or space choice needs an explicit confirmation, and the upgrade
            // starts only from that dialog's callback. Otherwise it starts immediately below.
            dialogShown = false;
            if (countLimit < qunInfo.nLimitCnt || mbLimit < qunInfo.nLimitMb) {
                dialogShown = true;
                String msg = StringRes.formatIndexed(StringRes.getPlural("到期%1天之内, 允许降级操作, 但该操作会导致损失且不可恢复, 确定要继续吗？", 15L), 15);
                DialogInterface.OnClickListener lis = (dialog, which) -> {
                    this.onUpgradeConfirmed(expireDays, newTmLimit2, countLimit, mbLimit, dialog, which);
                };
                oFun.showConfirm(this, StringRes.get("充值"), msg, lis);
            } 

            if(!dialogShown) {
                startUpgrade(idQun, expireDays, newTmLimit, countLimit, mbLimit);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Steps in onCreate depend on their order: the adapter must exist before rebuildItems
        // calls notifyDataSetChanged, and the choice lists must be set before the select helpers
        // pick current options.
        setContentView(R.layout.list_title_bar);

        listView = (ListView) this.findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);

        initTitleBar();

        listView.setOnItemClickListener(this);

        titleBar.bindListener(this, true);

        adapter = new ItemAdapter(this, items);
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle bl = intent.getExtras();

        // Reads the extras without a null check, so the launching intent must supply the group id.
        idQun = bl.getLong("lValud_idQun");
        ChoiceList cl = new ChoiceList();
        // Each choice's value is its number of days, which refreshHint and onClick multiply by
        // 86400.
        cl.add(StringRes.get("不延长时间"), 0);
        cl.add(StringRes.get("延长一个季度"), 90) ;
        cl.add(StringRes.get("延长半年"), 180);
        cl.add(StringRes.get("延长一年"), 365) ;
        cl.add(StringRes.get("延长两年"), 730) ;
        cl.add(StringRes.get("延长三年"), 1095);
        cl.add(StringRes.get("延长五年"), 1825) ;
        expireItem.style = 112;
        expireItem.setChoices(cl);

        cl = new ChoiceList();
        // Member limits run from 100 to 1000 in steps of 100. Space values are in MB: 512, then
        // 1024 up to 10240.
        for (int i = 1; i <= 10; i ++) {
            int iVal = i * 100;
            String text = String.valueOf(iVal);
            cl.add(text, iVal);
        }
        limitCntItem.style = 112;
        limitCntItem.setChoices(cl);

        cl = new ChoiceList();
        cl.add(StringRes.format("%d M", 512), 512) ;
        for (int i = 1; i <= 10; i ++) {
            int iVal = i * 1024;
            String text = StringRes.format("%d G", i) ;
            cl.add(text, iVal);
        }
        limitMbItem.style = 112;
        limitMbItem.setChoices(cl);

        // When no detail is returned, qunInfo stays null, no command is sent and the controls
        // remain disabled.
        VcUserQunDetail quD = JNIOmClient.GetQunDetail(forceRefresh, true, idQun);
        if (null != quD) {

            qunInfo = quD.uqi;

            VcUserQunInfo qui = qunInfo;

            int tmLimit = qui.tmLimit;
            if (tmLimit == 0) {
                tmLimit = JNIOMapSrv.GetVipEndTime();
            }

            // Uses the same fallback to the VIP end time as refreshHint, and marks the date as
            // expired when it is not after server time.
            expireText = DateUtils.formatTime(tmLimit, "yyyy-mm-dd");
            if (tmLimit <= JNIOmClient.GetSrvTime()) {
                expireText += StringRes.get("已过期");
            }
            // Selecting the group's current limits also sets the starting choice of each "after"
            // row, so an untouched selection adds nothing.
            QunInfoActivity.selectCountOption(limitCntItem, qui.nLimitCnt);
            QunInfoActivity.selectSpaceOption(limitMbItem, qui.nLimitMb);
            limitCntText = limitCntItem.getSelectedText();
            limitMbText = limitMbItem.getSelectedText();

            // Registers for the reply to command 218 before sending command 217. onDestroy
            // unregisters it with false.
            OmCmdCallback.SetCmdCallbackExt(218, true, 0, this, forceRefresh);
            JNIOmClient.SendCmd(217);
        }

        // Stays locked until onCmdResult has the balance, since refreshHint and onClick would use
        // property before that.
        expireItem.enabled = false;
        limitCntItem.enabled = false;
        limitMbItem.enabled = false;

        ViewUtil.setEnabled(titleBar.btnOk, false);

        infoText = StringRes.get("正在从服务器获取信息,请稍候 ...");
        upgradeHint = "";
        rebuildItems();
    }

    @Override
    protected void onDestroy()
    {
        OmCmdCallback.SetCmdCallbackExt(218, false, 0, this, forceRefresh);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Handles only taps that come from this screen's list.
        if(parent != listView)
            return;

        ListItem item = items.get(position);
        if(null == item)
            return;
        int typeMt = item.type;
        StringRes.log(typeMt);
        if (false == AppContext.isReady(this))
            return;
        switch(typeMt)
        {
        case 16:
        case 17:
        case 15:
            // Passes the row's position, which returns as "iData" in onActivityResult.
            SingleCheckActivity.startFromItem(this, position, item);
            break;
        }
    }

    @Override
    public void onCmdResult(CmdResult cmdResult) {
        int lIdCmd = cmdResult.idCmd;
        int lRet = cmdResult.ret;
        int lParam1 = cmdResult.param1;
        Object pObjPtr = cmdResult.obj;
        StringRes.log(lIdCmd, lRet, lParam1, cmdResult.lParam, cmdResult.param2);

        String resultString;
        switch (lIdCmd) {
            case 218: {
                // property is replaced only when the call succeeds and converts. A failed reply
                // keeps any earlier value, and the break below handles the case where no value
                // exists.
                if (lRet >= 0 && null != pObjPtr) {
                    property = DataUtil.convert(pObjPtr, MyProperty.class);
                    if(null == property) {
                        oFun.showTip(this, StringRes.formatIndexed(StringRes.get("未知错误[%1]"), 1));
                    }
                }

                if (null == property)
                    break;

                // A stored end time of 0 adds a notice about free-group pricing to the balance
                // text.
                if(qunInfo.tmLimit == 0) {
                    resultString = StringRes.get("您当前拥有%1奥维币");
                    infoText = StringRes.formatIndexed(resultString, property.iMyOb + property.iMyIob) + StringRes.format("\r\n%s: %s", StringRes.get("提示"), StringRes.get("免费群升级时按新建群收费，免费群升级为收费群后，您将可以再创建一个免费群。"));
                }
                else {
                    resultString = StringRes.get("您当前拥有%1奥维币");
                    infoText = StringRes.formatIndexed(resultString, property.iMyOb + property.iMyIob);
                }
                // Enabling the button here is what lets refreshHint compute a cost instead of
                // clearing the hint.
                ViewUtil.setEnabled(titleBar.btnOk, true);

                expireItem.enabled = true;
                limitCntItem.enabled = true;
                limitMbItem.enabled = true;
                refreshHint();
                break;
            }
        }
    }

    void initTitleBar()
    {
        ViewUtil.setText(titleBar.tvTitle, StringRes.get("群升级"));
        ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));
    }

};
