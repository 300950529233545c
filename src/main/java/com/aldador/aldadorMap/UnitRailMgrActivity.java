/*
 * Manages the geofence entries of one device, whose nonzero id arrives as the "idDev" extra. On
 * first open it disables the buttons, sends command 81 and fills the list when event 82 arrives;
 * after a return from the map it restores the saved rows instead. Add and edit open
 * UnitRailSetActivity with request code 1002 and an index (-1 for add), and the result appends or
 * replaces a row. Delete removes checked rows after a confirmation. OK sends every entry through
 * SendSetUserDevRail, and event 84 closes the screen.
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

public class UnitRailMgrActivity extends BaseActivity2 implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener, CmdCallbackListener {
    TitleBar titleBar;

    ListView listView;

    ToolBarViews toolBar;
    /**
     * Read from the "idDev" extra; getLong yields 0 for a missing key, and checkExtras rejects 0.
     */
    long devId;

    /**
     * Backing list shared with the adapter; each row has type 12 and carries a VcUserDevRailDetail
     * in data, so changes here must be followed by notifyDataSetChanged.
     */
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    CoopMenuAdapter adapter = null;

    /**
     * Returns false when there are no extras or the device id is 0, and onCreate then finishes
     * before setting any layout.
     */
    boolean checkExtras()
    {
        Bundle b = this.getIntent().getExtras();
        if( b == null )
        {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }

        devId = b.getLong("idDev");
        if( devId == 0 )
        {
            LogUtil.error(this, "InitBundleData data error");
            return false;
        }

        return true;
    }
    void initTexts()
    {
        ViewUtil.setText(titleBar.titleView, StringRes.get("电子围栏设置"));
        ViewUtil.setText(titleBar.btnOk, StringRes.get("确定"));
        ViewUtil.setText(toolBar.btnSecond, StringRes.get("添加"));
        ViewUtil.setText(toolBar.btnThird, StringRes.get("编辑"));
        ViewUtil.setText(toolBar.btnFourth, StringRes.get("删除"));
        ViewUtil.setText(toolBar.btnFifth, StringRes.get("定位"));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!this.checkExtras()) {
            this.finish();
            return;
        }
        this.setContentView(R.layout.list_title_tool_bar_m5);
        this.listView = findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);
        toolBar = new ToolBarViews(this);
        initTexts();
        listView.setOnItemClickListener(this);
        titleBar.bindClick(this, true);
        toolBar.bindClick(this);
        // Only toolbar buttons two to five are used: add, edit, delete and locate.
        ViewUtil.setVisibility(toolBar.btnFirst, View.GONE);

        adapter = new CoopMenuAdapter(this, items);
        listView.setAdapter(adapter);
        // Events 82 and 84 are registered before command 81 can be sent; onDestroy unregisters the
        // same pair.
        OmCmdCallback.SetCmdCallback(82,  true, 0, this);
        OmCmdCallback.SetCmdCallback(84,  true, 0, this);
        //首次显示时发送命令获取列表信息,返回后在onCmdEvent中显示
        //否则恢复上一次的items内容显示
        ListItem liRestore = this.restoreState();
        if (liRestore == null) {
            this.setButtonsEnabled(false);
            JNIOmClient.SendCmdLong(81, 0, devId);
        } else {
            this.adapter.notifyDataSetChanged();
            // The saved first-visible position is range-checked against the restored row count
            // before it is applied.
            if (liRestore.position >= 0 && liRestore.position < listView.getCount()) {
                this.listView.setSelection(liRestore.position);
            }
        }
    }

    @Override
    protected void onDestroy() {
        //释放命令回调
        OmCmdCallback.SetCmdCallback(82,  false, 0, this);
        OmCmdCallback.SetCmdCallback(84,  false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from ViewUtil.handleActivityResult ends handling here, so only
        // other results reach the request-code checks.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;

        Bundle b = ViewUtil.getResultBundle(resultCode,data);
        if (b == null) return;
        if (requestCode == 11) {//选项选择返回
            int nSel = b.getInt("nSelect");
            int iData = b.getInt("iData");
            // iData is the row position that onItemClick passed to SingleCheckActivity for a type
            // 11 row.
            ListItem li = this.items.get(iData);
            if (li == null) return;

            li.selectIndex = nSel;
            li.applySelect();
            this.adapter.notifyDataSetChanged();
        }
        else if (requestCode == 1002) {

            // -100 marks a missing index. A negative index appends a row, and an in-range index
            // replaces that row; for example, 2 with five rows replaces the third. An index beyond
            // the list is ignored.
            int nIndex = b.getInt("nIndex", -100);
            VcUserDevRailDetail udrd = StringUtil.castTo(b.getSerializable("oUdrd"), VcUserDevRailDetail.class);
            if(nIndex == -100 || udrd == null) {
                oFun.showTip(this, StringRes.get("未知错误"));
            } else {
                // A fresh row is built around the returned detail, so its text is recomputed by
                // detailText.
                ListItem li = new ListItem("", 12);
                li.data = udrd;
                li.text = this.detailText(udrd);
                // 1: 选中, 5: 未选中
                li.displayType = li.checked ? 1 : 5;
                if(nIndex < 0) { //是添加围栏
                    //超过允许的最大数,不允许添加
                    if(this.items.size() >= JNIODef.MAX_USER_DEV_RAIL) return;
                    this.items.add(li);
                } else if(nIndex < this.items.size()){
                    this.items.set(nIndex,li);
                }
                this.adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Covers OK and toolbar buttons two to five; back stays usable.
     */
    void setButtonsEnabled(boolean bEnable)
    {
        ViewUtil.setEnabled(titleBar.btnOk, bEnable);
        ViewUtil.setEnabled(toolBar.btnSecond, bEnable);
        ViewUtil.setEnabled(toolBar.btnThird, bEnable);
        ViewUtil.setEnabled(toolBar.btnFourth, bEnable);
        ViewUtil.setEnabled(toolBar.btnFifth, bEnable);
    }

    /**
     * requestCode is the row count captured when delete was pressed. Walking from the end downward
     * keeps the indices still to be visited valid while rows are removed.
     */
    private void removeCheckedItems(int requestCode, DialogInterface dialog, int which) {
        for(int i = requestCode - 1; i >= 0; --i) {
            ListItem li = this.items.get(i);
            if(li == null || !li.checked) continue;
            this.items.remove(i);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v == titleBar.btnBack)
        {
            finish();
        }
        else if(v == titleBar.btnOk)//提交配置的电子围栏
        {
            // Rows whose data is not a VcUserDevRailDetail are left out of the submitted array.
            ArrayList<VcUserDevRailDetail> udrd_list = new ArrayList<>();
            for(ListItem li:items)
            {
                VcUserDevRailDetail udrd = StringUtil.castTo(li.data, VcUserDevRailDetail.class);
                if(udrd == null) continue;

                udrd_list.add(udrd);
            }

            // Buttons stay disabled after submitting; event 84 then closes the activity.
            this.setButtonsEnabled(false);

            JNIOmClient.SendSetUserDevRail(this.devId,udrd_list.toArray(new VcUserDevRailDetail[0]));
        }
        else if(v == toolBar.btnSecond || v == toolBar.btnThird)
        {
            VcUserDevRailDetail udrd;
            // -1 tells UnitRailSetActivity, and later onActivityResult, that this is an add.
            int nIndex = -1;
            if(v == toolBar.btnSecond) { //添加围栏
                //超过允许的最大数,不允许添加
                if(this.items.size() >= JNIODef.MAX_USER_DEV_RAIL) {
                    oFun.showTip(this, StringRes.fillArg(StringRes.getWithCount("最多只能添加%1个电子围栏",JNIODef.MAX_USER_DEV_RAIL),JNIODef.MAX_USER_DEV_RAIL));
                    return;
                }
                // The default name is numbered from the row count, so with two rows the
                // placeholder is filled with 3. The new fence gets radius 200 with both enter and
                // leave alerts set.
                String szName = StringRes.fillArg(StringRes.get("围栏%1"), this.items.size() + 1);

                udrd = new VcUserDevRailDetail();
                udrd.udr = new VcUserDevRail();
                udrd.strName = StringUtil.strToBytes(szName);
                udrd.udr.iRadius = 200;
                udrd.udr.bFlag = JniConstants.USER_DEV_RAIL_FLAG_ENTER_ALERT | JniConstants.USER_DEV_RAIL_FLAG_LEAVE_ALERT;
            }
            else {//编辑围栏
                // Edit uses the row from ListItem.getFirstChecked; if none is found in items,
                // nIndex stays -1 and a tip is shown.
                ListItem li = ListItem.getFirstChecked(this.items);
                if (li != null) nIndex = this.items.indexOf(li);
                if (nIndex < 0) {
                    oFun.showTip(this, StringRes.get("请选择单个条目"));
                    return;
                }

                udrd = StringUtil.castTo(li.data, VcUserDevRailDetail.class);
            }
            if (udrd == null) {
                oFun.showTip(this, StringRes.get("未知错误"));
                return;
            }
            Bundle b = new Bundle();
            b.putInt("nIndex", nIndex);
            b.putSerializable("oUdrd",udrd);

            ViewUtil.startActivityForResult(this, UnitRailSetActivity.class, 1002, b);
        }
        else if(v == toolBar.btnFourth)
        {
            // The size is captured here and handed to removeCheckedItems through the confirm
            // lambda; checked rows are counted first so an empty selection only shows a tip.
            int rqCode = this.items.size();
            //是否已经选择了条目
            int size = 0;
            for(int i = rqCode - 1; i >= 0; --i) {
                ListItem li = this.items.get(i);
                if(li == null || !li.checked) continue;
                ++size;
            }
            if (size == 0) {
                oFun.showTip(this, StringRes.get("请至少选择1个条目"));
                return;
            }

            DialogInterface.OnClickListener dcl =(dialog,which)-> {
                 removeCheckedItems(rqCode,dialog,which);
            };
            oFun.showConfirm(this, null, StringRes.get("您确定要删除所有选择的条目吗？"), dcl);
        }
        else if(v == toolBar.btnFifth)//定位电子围栏位置
        {
            // Locating needs exactly one checked row.
            ArrayList<ListItem> circled = ListItem.getCheckedItems(this.items);
            if(circled.size() != 1) {
                oFun.showTip(this, StringRes.get("请选择单个条目"));
                return;
            }
            VcUserDevRailDetail udrd = StringUtil.castTo(circled.get(0).data, VcUserDevRailDetail.class);
            if(udrd == null) {
                oFun.showTip(this, StringRes.get("未知错误"));
                return;
            }
            // Rows and scroll position are saved before leaving, so reopening restores them
            // through restoreState instead of sending command 81 again.
            this.saveReturnState();

            JNIOMapSrv.SetTmpUserDevRailDetail(udrd);

            oFun.locateMap(udrd.udr.dlng,udrd.udr.dlat,0,false,false);

            ViewUtil.backToMap(this,null);

        }
    }

    /**
     * Builds four lines: name, longitude and latitude with five decimals, radius in metres, and
     * the alert flag text. A null detail yields the unknown-error string.
     */
    public String detailText(VcUserDevRailDetail udrd)
    {
        if(udrd == null) return StringRes.get("未知错误");
        String _information;
        _information = StringRes.format("%s: %s", StringRes.get("名称"), StringUtil.bytesToStr(udrd.strName));
        _information += StringRes.format("\n%s: %.5f,%.5f", StringRes.get("经纬度"), udrd.udr.dlng, udrd.udr.dlat);
        _information += StringRes.format("\n%s(%s): %d", StringRes.get("半径"),StringRes.localized("m", "米"), udrd.udr.iRadius);
        _information += StringRes.format("\n%s: %s", StringRes.get("进出告警"),
                JNIOCommon.GetgUserDevRailFlagText(udrd.udr.bFlag));
        return _information;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 11 rows open SingleCheckActivity (answered through request code 11). Type 12 rows
        // toggle checked and switch displayType between 1 and 5.
        if(parent != listView) return;
        ListItem li = this.items.get(position);
        if(li == null) return;

        StringRes.log(li.type);
        switch (li.type)
        {
            case 11:
                SingleCheckActivity.startFromItem(this,position,li);
                break;
            case 12: {
                li.checked = !li.checked;
                // 1: 选中, 5: 未选中
                li.displayType = li.checked ? 1 : 5;
                adapter.notifyDataSetChanged();
            }
                break;
        }
    }

    /**
     * The tag identifies this screen to restoreState, and data holds the live items list. The
     * launch extras are handed to the main activity together with this state.
     */
    void saveReturnState() {
        // 保存状态
        ListItem liMcv = new ListItem();
        liMcv.tag = "UnitRailMgrActivity";
        liMcv.data = this.items;
        liMcv.position = listView.getFirstVisiblePosition();
        Bundle b = this.getIntent().getExtras();
        AppContext.mainActivity.setReturnState(this.getClass(), b, liMcv);
    }

    /**
     * The saved state is read once: returnState is cleared before the tag is checked, so state
     * saved for another screen is discarded as well. Any mismatch or failed cast returns null, and
     * onCreate then fetches the list afresh.
     */
    ListItem restoreState() {
        if (AppContext.mainActivity == null) return null;

        ListItem liMcv = AppContext.mainActivity.returnState;
        AppContext.mainActivity.returnState = null; //只获取一次
        if (liMcv == null || liMcv.tag == null || !liMcv.tag.equals("UnitRailMgrActivity")) return null;

        try {
            ArrayList<ListItem> liMcv_items = StringUtil.castTo(liMcv.data, ArrayList.class);
            if (liMcv_items != null) this.items.addAll(liMcv_items);
            else return null;
        } catch (Exception ignored) {
            return null;
        }

        return liMcv;
    }

    @Override
    public void onCmdEvent(CmdEvent ce) {
        int cmd = ce.cmd;
        int arg1 = ce.arg1;
        int arg2 = ce.arg2;
        int arg3 = ce.arg3;
        long lParam = ce.longArg;

        StringRes.log(new Object[]{cmd, arg1, arg2, lParam, arg3});
        // Event 82 replaces all rows with the array decoded from lParam and arg3, then re-enables
        // the buttons.
        if(cmd == 82) //服务器数据更新消息
        {
            this.items.clear();
            VcUserDevRailDetail[] udrd_array = JNIODeco.decodeUserDevRailDetailArray(lParam, arg3);
            for (int i = 0, nLen = StringUtil.length(udrd_array); i < nLen; ++i) {
                ListItem li = new ListItem("", 12);
                li.data = udrd_array[i];
                li.text = this.detailText(udrd_array[i]);
                // 1: 选中, 5: 未选中
                li.displayType = li.checked ? 1 : 5;
                this.items.add(li);
            }
            adapter.notifyDataSetChanged();

            this.setButtonsEnabled(true);
        }
        else if(cmd == 84)
        {
            // Event 84, the reply to the submit, closes this screen.
            ViewUtil.closeActivity(this);
        }
    }

}
