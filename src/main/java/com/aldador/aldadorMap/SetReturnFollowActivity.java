/*
 * Shows a settings list for following the user's position, with a switch for following and a
 * single-choice auto-return time. loadItems rebuilds every row from AppSettings and refreshes the
 * adapter. It runs again after each switch change, so the rows show saved values. Choosing the
 * time row opens a single-choice screen whose answer returns through onActivityResult under
 * request 12 and is saved at once.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetReturnFollowActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener, SlipButton.OnSlipChangeListener {
    TitleBar titleBar;
    ListView listView;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        final Bundle bundle = UiUtil.getResultBundle(resultCode, data);
        if (null == bundle)return;

        // iData is used as the row index and nSelect as the option index; the chosen option's
        // value is saved before the row is redrawn.
        if ( 12 == requestCode ) {
            int nSelect = bundle.getInt("nSelect");
            int iData = bundle.getInt("iData");

            ListItem item = items.get(iData);
            if (item == null) return;
            item.selectIndex = nSelect;
            AppSettings.saveAutoReturnTime(item.getValue());
            item.refresh();
            this.adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) //实现OnClickListener接口
    {
        if (v == titleBar.leftButton)
            finish();
        else if (v == titleBar.rightButton)
            UiUtil.closeActivity(this, null);

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_bar);

        listView = (ListView) findViewById(R.id.listView_l);
        titleBar = new TitleBar(this);

        initTitleBar();

        listView.setOnItemClickListener(this);
        titleBar.setListener(this, true);
        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);

        loadItems();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent != listView) return;
        final ListItem item = items.get(position);
        if (item == null) return;
        // Tapping a switch row flips it through its own listener, which saves and rebuilds the
        // list; the action is still logged afterwards.
        if( item.itemType == 2) { //开关类型
            item.slipListener.onSlipChange(item.slipView, !item.slipOn);
        }
        final int actionIdNow = item.actionId;
        StringRes.logAction(actionIdNow);
        // Nothing is opened until the app context reports ready.
        if (!AppContext.isReady(this)) {
            return;
        }
        if( 12 == actionIdNow ) {
            SingleCheckActivity.startFromItem(this, position, item);
        }
    }
    @Override
    public void onSlipChange(View v, boolean bEnable) {
        // Saves first, then rebuilds all rows so the switch reads the new value.
        AppSettings.setFollowMyPosition(bEnable);
        loadItems();
    }
    void initTitleBar() {
        UiUtil.setText(titleBar.titleLabel, StringRes.get("跟随我的位置"));
        UiUtil.setText(titleBar.rightButton, StringRes.get("关闭"));
    }

    public void loadItems() {
        // Every row is re-added, so positions are fixed: 0 has an empty title and action -1, 1 is
        // the switch, 2 is the time choice.
        items.clear();
        items.add(new ListItem("", -1));

        ListItem linkFavContentListItem = new ListItem(StringRes.get("跟随我的位置"),  11);
        linkFavContentListItem.itemType = 2; //开关类型
        linkFavContentListItem.slipListener = this;
        linkFavContentListItem.slipOn = AppSettings.followMyPosition;
        items.add(linkFavContentListItem);

        // Stored values are ten times the labelled seconds, e.g. 30s stores 300; the current
        // setting selects the matching option.
        OptionList optionList = new OptionList();
        optionList.add("15s", 15*10);
        optionList.add("30s", 30*10);
        optionList.add("60s", 60*10);
        optionList.add("120s", 120*10);

        ListItem autoReturnTimeItem = new ListItem(StringRes.get("自动返回时间"), 12);
        autoReturnTimeItem.itemType = 32768; //单选类型
        autoReturnTimeItem.setOptions(optionList);
        autoReturnTimeItem.setSelectedValue(AppSettings.autoReturnTime, 0);
        autoReturnTimeItem.refresh();
        items.add(autoReturnTimeItem);


        adapter.notifyDataSetChanged();
    }
}
