/*
 * Edits one geofence entry received as the "nIndex" and "oUdrd" extras and returns it with the
 * same index. The name and both alert switches are kept in fields, while coordinates and radius
 * are written straight into detail. refreshItems rebuilds all rows from these values after each
 * change. Text rows go through an input dialog into applyInput, switch rows update the alert
 * fields, and the two button rows open MapObjSelActivity (request 21104) to take coordinates from
 * a chosen object.
 */
package com.aldador.aldadorMap;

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

public class UnitRailSetActivity extends BaseActivity2 implements android.view.View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener ,
        OnItemActionListener,
        SlipButton.OnSlipChangeListener {
    TitleBar titleBar;

    ListView listView;
    /**
     * Returned unchanged on OK; -1 means add for the caller, and -100 marks a missing extra.
     */
    int index;
    /**
     * The deserialized entry; coordinate and radius edits change it in place.
     */
    VcUserDevRailDetail detail;
    String name;
    /**
     * Both alert fields are decoded from bFlag in onCreate and folded back into it only when OK is
     * pressed.
     */
    boolean enterAlert;
    boolean leaveAlert;

    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;

    /**
     * Fails when nIndex is missing (-100) or oUdrd cannot be cast, and onCreate then finishes.
     */
    boolean checkExtras()
    {
        Bundle b = this.getIntent().getExtras();
        if( b == null )
        {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }

        index = b.getInt("nIndex",-100);
        detail = StringUtil.castTo(b.getSerializable("oUdrd"),VcUserDevRailDetail.class);
        if(index == -100 || detail == null)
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
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (!this.checkExtras()) {
            this.finish();
            return;
        }
        this.setContentView(R.layout.list_title_bar);
        this.listView = findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);
        initTexts();
        listView.setOnItemClickListener(this);

        titleBar.bindClick(this, true);


        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);

        name = StringUtil.bytesToStr(detail.strName);
        // Each flag is tested as a bit, so a bFlag holding both bits sets both fields to true.
        enterAlert = 0 != (detail.udr.bFlag & JniConstants.USER_DEV_RAIL_FLAG_ENTER_ALERT);
        leaveAlert = 0 != (detail.udr.bFlag & JniConstants.USER_DEV_RAIL_FLAG_LEAVE_ALERT);
        this.refreshItems();
   }

    @Override
    protected void onDestroy() {
        //清除地图对象选择结果
        if (MapObjSelActivity.lastObjIds != null) {
            MapObjSelActivity.lastObjIds = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;

        Bundle b = ViewUtil.getResultBundle(resultCode,data);
        if (b == null) return;
        if (requestCode == 11) {//选项选择返回
            int nSel = b.getInt("nSelect");
            int iData = b.getInt("iData");
            ListItem li = this.items.get(iData);
            if (li == null) {
                return;
            }

            li.selectIndex = nSel;
            li.applySelect();
            this.adapter.notifyDataSetChanged();

        } else if (requestCode == 21104)//选择对象
        {
            // Exactly one selected object id is required; otherwise the result is ignored.
            if(MapObjSelActivity.lastObjIds == null || MapObjSelActivity.lastObjIds.length != 1) return;
            int idObj = MapObjSelActivity.lastObjIds[0];
            VcObjItem obj = JNIOMapSrv.GetObjItemFromTree(idObj,true);
            if(obj == null) return;
            //点对象
            if(obj.iType == 7)
            {
                // A type 7 point object supplies only the centre, narrowed from double to float.
                VcMapSign mapSign = StringUtil.castTo(JNIOMapSrv.GetObjItemObjSign(obj.lpThis, 0, 7),VcMapSign.class);
                if (mapSign != null && mapSign.mp != null) {

                    detail.udr.dlng = (float) mapSign.mp.lng;
                    detail.udr.dlat = (float) mapSign.mp.lat;
                }
            }
            else  if(obj.iType == 8)
            {
                VcMapTrack mapTrack = StringUtil.castTo(JNIOMapSrv.GetObjItemObjSign(obj.lpThis, 0, 8),VcMapTrack.class);
                if(mapTrack!= null)
                {
                    // When bRealLl is nonzero, the circle centre is converted in place by
                    // RealLlToGoogle before storing. The radius is truncated to an int, so 150.8
                    // becomes 150.
                    boolean bRealLI = mapTrack.bRealLl != 0;
                    VcMapTrackCircleAttr circleAttr = JNIOMapSrvFunc.GetMapTrackBufCircleAttr(obj.lpObjBuf,0);
                    if(circleAttr!= null)
                    {
                        double[] xy = {circleAttr.clng,circleAttr.clat};
                        if( bRealLI ) {
                            JNIOCommon.RealLlToGoogle(xy);
                        }
                        detail.udr.dlng = (float) xy[0];
                        detail.udr.dlat = (float) xy[1];
                        detail.udr.iRadius = (int)circleAttr.dRadius;
                    }
                }
            }
            JNIOMapSrv.UnLockObj(true);


            // Rows are rebuilt so the new coordinates and radius appear.
            this.refreshItems();


        }
    }
    /**
     * Always rebuilds the same eight rows. Type codes 21 to 28 identify them to the click, toggle
     * and check handlers, and coordinates are shown with five decimals.
     */
    public void refreshItems()
    {
        ListItem li;
        items.clear();
        // 32768: 文本编辑项
        li = new ListItem(StringRes.get("名称"), 21);
        li.displayType = 32768;
        // Shows the edited name field rather than detail.strName, which is updated only on OK.
        li.value = name;
        this.items.add(li);

        li = new ListItem(StringRes.get("经度"), 22);
        li.displayType = 32768;
        li.value =StringRes.format("%.5f", detail.udr.dlng);
        this.items.add(li);

        li = new ListItem(StringRes.get("纬度"), 23);
        li.displayType = 32768;
        li.value =StringRes.format("%.5f", detail.udr.dlat);
        this.items.add(li);

        li = new ListItem(StringRes.get("半径[米]"), 24);
        li.displayType = 32768;
        li.value =StringRes.format("%d", detail.udr.iRadius);
        this.items.add(li);

        // 2: 开关项
        li = new ListItem(StringRes.get("进入时告警"), 25);
        li.displayType = 2;
        li.checked = enterAlert;
        li.checkListener = this;
        this.items.add(li);
        li = new ListItem(StringRes.get("离开时告警"), 26);
        li.displayType = 2;
        li.checked = leaveAlert;
        li.checkListener = this;
        this.items.add(li);

        // 128: 按钮项
        li = new ListItem("", 27); // 标签
        li.displayType = 128;
        li.label = StringRes.get("标签");
        li.actionListener = this;
        this.items.add(li);

        li = new ListItem("", 28); // 轨迹圆
        li.displayType = 128;
        li.label = StringRes.get("轨迹圆");
        li.actionListener = this;
        this.items.add(li);


        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        if(v == titleBar.btnBack)
        {
            finish();
        }
        else if(v == titleBar.btnOk)
        {
            // Flags are rebuilt from zero, so bits other than the two alert bits are cleared; with
            // only enterAlert set, bFlag becomes just the enter flag.
            detail.strName = StringUtil.strToBytes(name);
            int nFlag = 0;
            if(enterAlert) nFlag |= JniConstants.USER_DEV_RAIL_FLAG_ENTER_ALERT;
            if(leaveAlert) nFlag |= JniConstants.USER_DEV_RAIL_FLAG_LEAVE_ALERT;
            detail.udr.bFlag = nFlag;

            Bundle b = new Bundle();
            b.putInt("nIndex",index);
            b.putSerializable("oUdrd",detail);
            ViewUtil.setResultAndFinish(this,b);

        }

    }



    @Override
    public void onItemToggle(ArrayAdapter<?> a,int nIndex, View v,ListItem li, Object tag) {
        int type = li.type;
        Bundle b = new Bundle();
        if(type == 27 || type == 28)
        {
            if(type == 27)
            {
                b.putInt("idObjType",7);
            }
            else if(type == 28)
            {
                b.putInt("idObjType",8);
                b.putBoolean("bTrackCircle",true);
            }
            ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 21104, b);
        }

    }
    /**
     * The callback captures the row type so that applyInput knows which value to update. The
     * dialog is prefilled with the row's current text.
     */
    void showInputDialog(ListItem li) {
        final int nControl = li.type;
        String szText = li.value;
        String szInputTip = StringRes.get("请输入");
        InputCallback cb =(s) ->{
             applyInput(nControl,s);
        };
        // 输入类型: 名称 0, 半径 1, 经纬度 2
        int nEditType = nControl == 21 ? 0 : nControl == 24 ? 1 : 2;
        InputDialog.showInput(this,cb,li.text, StringRes.format("%s:", szInputTip),szText,null,null,nEditType);
    }
    private void applyInput(int nControl,String szText)
    {
        if( nControl == 21 )
        {
            this.name = szText;
        }
        else if( nControl == 22 || nControl == 23)
        {
            // Text is converted to bytes and parsed by batof, then stored as float.
            double dbLatLon = JNIOCommon.batof(StringUtil.strToBytes(szText));
            if( nControl == 22 ) {
                this.detail.udr.dlng = (float)dbLatLon;
            }
            else {
                this.detail.udr.dlat = (float)dbLatLon;
            }
        }
        else if( nControl == 24 )
        {
            // Radius is parsed with atoi.
            this.detail.udr.iRadius = JNIOCommon.atoi(szText);
        }
        this.refreshItems();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switch rows pass the inverted state to their checkListener. Rows 21 to 24 open the input
        // dialog, and type 11 opens SingleCheckActivity.
        if(parent != listView) return;
        ListItem li = this.items.get(position);
        if(li == null) return;

        if(li.displayType == 2)
        {
         li.checkListener.onItemChecked(li.view, !li.checked);
        }
        int type = li.type;
        StringRes.log(type);
        if(li.displayType == 2)
        {
         li.checkListener.onItemChecked(li.view, !li.checked);
        }
        switch (type)
        {
            case 11:
                SingleCheckActivity.startFromItem(this,position,li);
                break;
            case 21:
            case 22:
            case 23:
            case 24: {
                    showInputDialog(li);
                }
                break;
        }
    }

    @Override
    public void onItemChecked(View v, boolean bChecked) {
        // The row is resolved from its view. Type 25 sets the enter alert and 26 the leave alert,
        // then all rows are rebuilt.
        ListItem li = ListItem.fromView(v);
        if(li == null) return;

        switch (li.type){
            case 25:
                this.enterAlert = bChecked;
                break;
            case 26:
                this.leaveAlert = bChecked;
                break;
        }
        this.refreshItems();
    }

}
