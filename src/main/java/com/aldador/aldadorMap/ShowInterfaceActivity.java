/*
 * Builds a settings list of on/off switches and two single-choice rows that control which buttons
 * and overlays the main map screen shows, and writes each change straight to AppSettings.
 * buildItems rebuilds the shared items list from the current AppSettings values and refreshes the
 * adapter that onCreate bound to the ListView, so the adapter must exist before the first build.
 * Switch changes reach onSlipChanged either from the switch itself or from a row tap in
 * onItemClick, and are dispatched on the row id. Single-choice rows open SingleCheckActivity, and
 * the chosen position comes back through onActivityResult, which saves it and rebuilds the list.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ShowInterfaceActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        View.OnClickListener, SlipButton.OnSlipChangeListener {
    /* UI 控件 */
    TextView titleView;
    Button backButton, closeButton;
    ListView listView;
    /* ListView 相关 */
    ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Created in onCreate. buildItems calls notifyDataSetChanged on it, so buildItems cannot run
     * before onCreate has set it.
     */
    SettingItemAdapter adapter = null;

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared result handler means the result was handled there,
        // so this screen's own handling is skipped.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null) return;
        // nSelect is the position of the chosen option, and iData is the list position of the row
        // that opened the chooser.
        int nSelect = bundle.getInt("nSelect");
        int iData = bundle.getInt("iData");
        ListItem li = items.get(iData);
        if (li == null)
            return;
        // The row at that position must still carry the id that came back as the request code.
        // Otherwise the result is dropped, for example when the list was rebuilt with different
        // rows in the meantime.
        if (li.id != requestCode)
            return;
        // The center cross options hold values 0, 1 and 2 at positions 0, 1 and 2, so the position
        // is stored directly as the mode. Both the static field and the setter are updated.
        if (requestCode == 25) {
            AppSettings.centerCrossMode = nSelect;
            AppSettings.setCenterCrossMode(nSelect);
            buildItems();
        } else if (requestCode == 29) {
            // Turns a position in the 100%..200% option list back into a percent. Position 3 gives
            // 3 * 10 + 100 = 130.
            int newValue = nSelect * 10 + 100;
            AppSettings.setButtonScalePercent(newValue);
            buildItems();
            // The button configuration store is notified after the new scale is saved, the same as
            // after the full-screen switch changes.
            ButtonConfigStore.notifyChanged();
        }

    }

    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == closeButton) {
            // Close exits through ViewUtil, while back only finishes this activity.
            ViewUtil.exitActivity(this, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_title_bar);
        titleView = findViewById(R.id.textView_tTitle);
        backButton = findViewById(R.id.btn_titleLeft);
        closeButton = findViewById(R.id.btn_titleRight);
        listView = findViewById(R.id.listView_l);

        initTitles();

        ViewUtil.setVisibility(closeButton, View.VISIBLE);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The adapter holds the same items list that buildItems clears and refills, so a rebuild
        // only needs notifyDataSetChanged.
        adapter = new SettingItemAdapter(this, items);
        listView.setAdapter(adapter);

        buildItems();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        ListItem li = items.get(position);
        // A tap anywhere on a switch row toggles it by passing the opposite of its current state
        // to the row's listener. This is the same path a slide on the switch takes.
        if (li.viewType == 111) {
            li.slipListener.onSlipChanged(li.slipButton, !li.checked);
        }

        // Ids -1 (separator) and 0 do nothing. Only the two single-choice rows open the chooser,
        // passing the position that later returns as iData.
        switch (li.id) {
            case -1:
                break;
            case 0:
                break;
            case 25:
            case 29:
                SingleCheckActivity.startFromItem(this, position, li);
                break;
        }
    }

    @Override
    public void onSlipChanged(View v, boolean checkState) {
        // Relies on the switch carrying the row id in iData and its ListItem in oData.
        SlipButton sb = (SlipButton) v;
        int id = sb.iData;
        ListItem li = (ListItem) sb.oData;

        // The row's state is updated first, so the refreshed list shows the new value.
        li.checked = checkState;

        if (id == 2) {
            AppSettings.setShowQuickFavoriteButton(checkState);
        } else if (id == 11) {
            AppSettings.setShowTextTagButton(checkState);
        } else if (id == 3) {
            AppSettings.setShowScaleBar(checkState);
        } else if (id == 9) {
            AppSettings.setShowLayerSwitchButton(checkState);
        } else if (id == 4) {
            AppSettings.setShowZoomButtons(checkState);
        } else if (id == 1) {
            // Turning the toolbar on does not rebuild the list, so its row stays until the next
            // build, which leaves it out while the toolbar is shown.
            AppSettings.setShowMainToolbar(checkState);
        } else if (id == 5) {
            // The full-screen switch rebuilds the list because it decides whether the hide-top-bar
            // row (id 28) appears. buildItems already refreshes the adapter, hence the early
            // return.
            AppSettings.setShowFullScreenButton(checkState);
            buildItems();
            ButtonConfigStore.notifyChanged();
            return;
        } else if (id == 28) {
            AppSettings.setFullScreenHideTopBar(checkState);
        } else if (id == 6) {
            AppSettings.setShowPhotoTagButton(checkState);
        } else if (id == 7) {
            AppSettings.setShowRecordTagButton(checkState);
        } else if (id == 8) {
            AppSettings.setShowSelectMapButton(checkState);
        } else if (id == 10) {
            AppSettings.setShowCompassSettingButton(checkState);
        } else if (id == 20) {
            AppSettings.setShowPeripheralButton(checkState);
        } else if (id == 21) {
            AppSettings.setShowLocationSettingButton(checkState);
        } else if (id == 22) {
            AppSettings.setShowClearTempButton(checkState);
        } else if (id == 30) {
            AppSettings.setShowDestLineNavButton(checkState);
        } else if (id == 23) {
            AppSettings.setShow3dButton(checkState);
        } else if (id == 24) {
            AppSettings.setShow3dCompass(checkState);
        } else if (id == 26) {
            AppSettings.setShowQuickSwitchMapButton(checkState);
        } else if (id == 31) {
            AppSettings.setHideToolbarLocateButton(checkState);
        } else if (id == 27) {
            AppSettings.setShowMapRecordButton(checkState);
        }
        adapter.notifyDataSetChanged();
    }

    void initTitles() {
        ViewUtil.setText(titleView, StringRes.translate("主界面按钮开关"));
        ViewUtil.setText(closeButton, StringRes.translate("关闭"));
    }

    public void buildItems() {
        // The list is rebuilt from scratch each time, so rows that depend on other settings appear
        // or vanish. Row ids are the keys that onSlipChanged and onActivityResult dispatch on.
        items.clear();
        ListItem li;
        // viewType 111: on/off switch row, 112: single-choice row
        if (!AppSettings.showMainToolbar) {
            li = new ListItem(StringRes.translate("主界面工具条"), 1);
            li.viewType = 111;
            li.slipListener = this;
            li.checked = AppSettings.showMainToolbar;
            items.add(li);
        }
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        // Eleven options, from 100% to 200% in steps of 10. The text and value lists stay
        // index-aligned, which onActivityResult relies on when it turns a position back into a
        // percent.
        for (int percent = 100; percent <= 200; percent += 10) {
            titles.add(percent + "%");
            types.add(percent);
        }
        li = new ListItem(StringRes.translate("按钮缩放比例"), 29);
        li.viewType = 112;
        li.optionTexts = titles;
        li.optionValues = types;
        li.setSelectedValue(AppSettings.buttonScalePercent, 0);
        li.updateSelectionText();
        items.add(li);
        // An empty row with id -1 serves as a separator and is ignored on click.
        li = new ListItem("", -1);
        items.add(li);
        li = new ListItem(StringRes.translate("显示比例尺"), 3);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showScaleBar;
        items.add(li);
        li = new ListItem(StringRes.translate("显示叠加层切换按钮"), 9);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showLayerSwitchButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示缩放按钮"), 4);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showZoomButtons;
        items.add(li);
        li = new ListItem(StringRes.translate("显示全屏按钮"), 5);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showFullScreenButton;
        items.add(li);
        // The hide-top-bar switch appears when either the full-screen button is shown or full
        // screen is enabled.
        if (AppSettings.showFullScreenButton || AppSettings.fullScreenEnabled) {
            li = new ListItem(StringRes.translate("全屏切换隐藏上方工具条"), 28);
            li.viewType = 111;
            li.slipListener = this;
            li.checked = AppSettings.fullScreenHideTopBar;
            items.add(li);
        }
        // The photo tag switch is left out while the camera is disabled.
        if (!AppSettings.cameraDisabled) {
            li = new ListItem(StringRes.translate("显示照相标签按钮"), 6);
            li.viewType = 111;
            li.slipListener = this;
            li.checked = AppSettings.showPhotoTagButton;
            items.add(li);
        }
        li = new ListItem(StringRes.translate("显示录音标签按钮"), 7);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showRecordTagButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示选择地图按钮"), 8);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showSelectMapButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示设置罗盘按钮"), 10);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showCompassSettingButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示外围设备按钮"), 20);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showPeripheralButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示定位设置按钮"), 21);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showLocationSettingButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示快速收藏当前位置按钮"), 2);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showQuickFavoriteButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示文本标签按钮"), 11);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showTextTagButton;
        items.add(li);
        li = new ListItem(StringRes.translate("清除临时对象按钮"), 22);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showClearTempButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示目的地直线导航按钮"), 30);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showDestLineNavButton;
        items.add(li);
        li = new ListItem(StringRes.translate("3D按钮"), 23);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.show3dButton;
        items.add(li);
        li = new ListItem(StringRes.translate("3D指南针"), 24);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.show3dCompass;
        items.add(li);
        li = new ListItem(StringRes.translate("显示快速切换地图按钮"), 26);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showQuickSwitchMapButton;
        items.add(li);
        li = new ListItem(StringRes.translate("显示地图动画录制按钮"), 27);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.showMapRecordButton;
        items.add(li);
        li = new ListItem(StringRes.translate("隐藏主界面工具栏定位按钮"), 31);
        li.viewType = 111;
        li.slipListener = this;
        li.checked = AppSettings.hideToolbarLocateButton;
        items.add(li);
        // The center cross chooser and its separator are added only when that option is enabled.
        if (AppSettings.showCenterCrossOption) {
            li = new ListItem("", -1);
            items.add(li);
            ArrayList<String> tArray = new ArrayList<>();
            ArrayList<Integer> nArray = new ArrayList<>();
            tArray.add(StringRes.translate("默认"));
            nArray.add(0);
            tArray.add(StringRes.translate("显示"));
            nArray.add(1);
            tArray.add(StringRes.translate("隐藏"));
            nArray.add(2);
            li = new ListItem(StringRes.translate("屏幕中心校准十字架"), 25);
            li.viewType = 112;
            li.optionTexts = tArray;
            li.optionValues = nArray;
            li.setSelectedValue(AppSettings.centerCrossMode, 0);
            li.updateSelectionText();
            items.add(li);
        }

        // Refreshes the ListView after every rebuild, including the ones triggered from
        // onActivityResult and onSlipChanged.
        adapter.notifyDataSetChanged();
    }

}
