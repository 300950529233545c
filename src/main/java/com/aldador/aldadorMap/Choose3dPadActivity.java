/*
 * Shows a list screen of 2D and 3D map display settings and writes each change to the native map
 * service, app settings or the main activity. rebuildItems builds the rows from the live native
 * state into the items list, which the adapter shares. Taps reach the rows by three paths. Toggle
 * rows go to onCheckedChange. Option rows open SingleCheckPadActivity, whose answer returns
 * through onActivityResult. The rotate and pitch reset buttons go through onItemAction and then
 * refreshItem. onCreate must create the adapter before the first rebuildItems call, because
 * rebuildItems and every handler call adapter.notifyDataSetChanged.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ValueCallback;

import java.util.ArrayList;

public class Choose3dPadActivity extends BaseMapActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,AdapterItemClickListener,SlipButton.SlipButtonListener
{
    ImageView fullScreenView;
	/**
	 * Read once when the instance is created. Only the 3D-to-2D scale row uses it, and that row
	 * skips index 0 because the default entry takes that slot.
	 */
	double[] scaleSteps = ActivityUtils.getScaleSteps(false);
	/**
	 * Kept as a fraction. Row 23 stores it times 100, so 0.5 is value 50, and onActivityResult
	 * divides the row value by 100 before storing it here.
	 */
	double modelShowModeSpeed;
	TextView titleText;
	Button titleLeftButton,titleRightButton;
	ListView listView;
	/**
	 * Shared with the adapter and rebuilt in place, so the adapter never needs to be replaced. A
	 * row's id doubles as the request code for option pickers and as its tag in the click
	 * handlers.
	 */
	ArrayList<ListItem> items=new ArrayList<ListItem> ();
	ListItemAdapter adapter=null;
	
	/**
	 * Runs when the user picks a non-default terrain contrast and chooses to store it. The native
	 * scale changes only if the new value differs from the current one by at least 1e-6. The list
	 * is notified either way, so the row redraws even when nothing changed.
	 */
	private void saveAltScaleChange(double newScale, double scale, ListItem item, int selection, DialogInterface dialog, int which)
	{
		if( Math.abs(newScale - scale) >= 1e-6 )
		{
			JNIOMapSrv.SetAlt3dScaleSave(true);
			JNIOMapSrv.SetAlt3dScale(newScale);
			// The custom mark is set whenever the selection is not 10 (a scale of 1.0). For
			// example, a scale of 1.5 is selection 15, so the row is marked custom.
			item.custom = selection != 10;
			AppState.mainActivity.refreshMapScale();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the row back to the given scale without any native call. The caller passes the scale
	 * that is already in effect, so the row stops showing the rejected pick. For example, 1.0
	 * becomes d2i(10.0) = 10, which selects the normal entry and clears the custom mark.
	 */
	private void applyAltScaleWithoutSave(double scale, ListItem item, DialogInterface dialog, int which)
	{
		int selection = JNIOCommon.d2i(10 * scale);
		item.custom = selection != 10;
		item.setSelection(selection, 0);
		item.refreshText();
		adapter.notifyDataSetChanged();
	}

	void setupTitleBar()
	{
		ActivityNav.setText(titleText, "3D");
		ActivityNav.setText(titleRightButton, StringRes.translate("确定"));
		// The value this returns is not used.
		JNIOMapSrv.GetOm3dTrackTrouSet();
	}
   private void updateFullScreenIcon()
    {
        ActivityUtils.setFullScreenIcon(this, fullScreenView, AppSettings.fullScreen);
    }

        /**
         * Values from the slide-time dialog come in steps of 100. A pick of 5 stores 500. The list
         * is then rebuilt so that row 20 shows 500 / 1000 as "0.5".
         */
        private void setOm3dSlideTime(Object selectedValue)
        {
            int us = ((Integer) selectedValue).intValue() * 100;
            JNIOMapSrv.SetOm3dMoverSlideUs(us);
            rebuildItems();
        }

        /**
         * Runs after a rotate or pitch reset. It re-reads the angle text and refreshes the
         * view-altitude row (id 14). It also re-attaches this activity as
         * the row's action listener.
         */
        private void refreshItem(final ListItem item)
        {
            item.refreshText();
            ListItem altItem = ListItem.findById(items, 14);
            if(altItem != null)
                altItem.refreshText();
            adapter.notifyDataSetChanged();
            MapOperator.refreshMap();
            // onItemAction clears this listener before it starts a reset. Setting it again here,
            // after the delayed refresh, lets the reset button take another tap.
            item.actionListener = this;
        }

        /**
         * Mirrors saveAltScaleChange, except that it turns off the native save flag before it sets
         * the new scale.
         */
        private void discardAltScaleChange(double newScale, double scale, ListItem item, int selection, DialogInterface dialog, int which)
        {
            if( Math.abs(newScale - scale) >= 1e-6 )
            {
                JNIOMapSrv.SetAlt3dScaleSave(false);
                JNIOMapSrv.SetAlt3dScale(newScale);
                item.custom = selection != 10;
                AppState.mainActivity.refreshMapScale();
            }
            adapter.notifyDataSetChanged();
        }
    /**
     * Fills two parallel lists with 11 entries each, so index i of labels goes with index i of
     * values. Each value is the contrast times 10: 0.1 is 1, the normal 1x is 10 and 3.0 is 30.
     * Either list may be null, so a caller can fill just one of them.
     */
    public void fillAltScaleOptions(ArrayList<String> labels,ArrayList< Integer>values)
    {
        if(labels!=null){

            labels.add(StringRes.translate("忽略地形"));
            labels.add(StringRes.formatArgs(StringRes.translateIn("地形对比度", "%1 倍"), 0.1));
            labels.add(StringRes.formatArgs(StringRes.translateIn("地形对比度", "%1 倍"), 0.2));
            labels.add(StringRes.formatArgs(StringRes.translateIn("地形对比度", "%1 倍"), 0.3));
            labels.add(StringRes.formatArgs(StringRes.translateIn("地形对比度", "%1 倍"), 0.5));
            labels.add(StringRes.formatArgs(StringRes.translateIn("地形对比度", "%1 倍"), 0.8));
            labels.add(StringRes.formatArgs(StringRes.translate("%1 正常比例"), 1));
            labels.add(StringRes.formatArgs(StringRes.translate("%1 倍提升"), 1.5));
            labels.add(StringRes.formatArgs(StringRes.translate("%1 倍提升"), 2.0));
            labels.add(StringRes.formatArgs(StringRes.translate("%1 倍提升"), 2.5));
            labels.add(StringRes.formatArgs(StringRes.translate("%1 倍提升"), 3.0));
        }
        if(values!=null) {

            values.add(0);
            values.add(1);
            values.add(2);
            values.add(3);
            values.add(5);
            values.add(8);
            values.add(10);
            values.add(15);
            values.add(20);
            values.add(25);
            values.add(30);
        }
    }

    public void rebuildItems()
    {
        // Each rebuild starts empty and reads the mode and every setting again from the native
        // service. That way, handlers that change a mode can call this to show or hide whole
        // sections. Rows with id -1 are separators or help text, and onItemClick ignores them.
        items.clear();
        ListItem item;
        items.add(new ListItem("", -1));
        item = new ListItem("2D", 1);
        item.flags = 4096;
        item.checked = JNIOMapSrv.Is3DMode() == false;
        items.add(item);
        item = new ListItem("3D", 2);
        item.flags = 4096;
        item.checked = JNIOMapSrv.Is3DFullMode();
        items.add(item);
        // The 3D-to-2D mode row appears only when that feature is enabled in settings. Its id 3 is
        // still handled in onItemClick.
        if(AppSettings.enable3dTo2d)
        {
            item = new ListItem(StringRes.translate("3D转2D"), 3);
            item.flags = 4096;
            item.checked = JNIOMapSrv.Is3DTo2DMode();
            items.add(item);
        }
        boolean is3d = JNIOMapSrv.Is3DMode();
        boolean full3d = JNIOMapSrv.Is3DFullMode();
        boolean transform3d = JNIOMapSrv.Is3DTo2DMode();
        // The 2D-only section: the font mode, the 2D map scale, the 2D font size, the rotation
        // lock and, where supported, the pinch lock.
        if(!is3d)
        {
            items.add(new ListItem("", -1));
        item = new ListItem(StringRes.translate("大字体模式"), 37);
            item.checked = JNIOMapSrv.IsBigFont();
            item.flags = 4096;
            items.add(item);
        OptionList ol = new OptionList();
        int iDef;
        // The default entry's label shows the configured default scale as a percent, and its value
        // is that same percent. The row's current selection is AppSettings.mapScale times 100,
        // truncated, so 1.25 selects 125.
        iDef = (int) (AppSettings.defaultMapScale * 100);
            ol.add(StringRes.format("%s(%d%%)", StringRes.translate("默认"), iDef), iDef);
            ol.add("100%", 100);
            ol.add("125%", 125);
            ol.add("150%", 150);
            ol.add("175%", 175);
            ol.add("200%", 200);
            ol.add("225%", 225);
            ol.add("250%", 250);
            ol.add("300%", 300);
            item = new ListItem(StringRes.translate("地图缩放比例(2D)"), 38);
            item.flags = 32768;
            item.setOptions(ol);
            iDef = (int) (AppSettings.mapScale * 100);
            item.setSelection(iDef, 0);
            item.refreshText();
            items.add(item);
            ol = new OptionList();
            // Value 0 stands for the default font size, even though its label reads 100%. The loop
            // then adds 50% to 200% in steps of 10, which makes 17 entries in all.
            ol.add(StringRes.format("%s(%s%%)", StringRes.translate("默认"), "100"), 0);
            for(int i = 50; i <= 200; i += 10)
                ol.add(StringRes.format("%d%%", i), i);
            item = new ListItem(StringRes.format("2D%s", StringRes.translate("字体大小")), 17);
            item.flags = 32768;
            item.setOptions(ol);
            item.setSelection(JNIOMapSrv.Get2dFontScale(), 0);
            item.refreshText();
            items.add(item);
        item = new ListItem(StringRes.translate("旋转锁定"), 35);
            item.flags = 2;
            item.checkListener = this;
            item.checked = AppSettings.rotateLock;
            items.add(item);
            if(ActivityUtils.isPinchLockSupported())
            {
            item = new ListItem(StringRes.translate("双指缩放锁定"), 36);
                item.flags = 2;
                item.checkListener = this;
                item.checked = AppSettings.pinchLock;
                items.add(item);
            }
        }
        if(is3d)
        {
            items.add(new ListItem("", -1));
        item = new ListItem(StringRes.translate("大字体模式"), 37);
            item.checked = JNIOMapSrv.IsBigFont();
            item.flags = 4096;
            items.add(item);
            // In 3D-to-2D mode the scale options come from scaleSteps. A step of 1.5 gets the
            // label "150%" and the value 15. The current selection is the native 2D scale times
            // 10, rounded with d2i.
            if(transform3d)
            {
                java.util.ArrayList<String> optionNames = new java.util.ArrayList();
                java.util.ArrayList<Integer> optionValues = new java.util.ArrayList();
                int iDef = (int) (JNIOMapSrv.Get3dMapDefaultScale(true) * 100);
                optionNames.add(StringRes.format("%s(%d%%)", StringRes.translate("默认"), iDef));
                optionValues.add(0);
                for(int i = 1; i < scaleSteps.length; i++)
                {
                    optionNames.add(StringRes.format("%d%%", (int) (scaleSteps[i] * 100)));
                    optionValues.add((int) (scaleSteps[i] * 10));
                }
                int selection = JNIOCommon.d2i(JNIOMapSrv.Get2dScaleSet() * 10);
            item = new ListItem(StringRes.translate("地图缩放比例(3D转2D)"), 16);
                item.flags = 32768;
                item.labels = optionNames;
                item.values = optionValues;
                item.setSelection(selection, 0);
                item.refreshText();
                items.add(item);
            }
            if(full3d)
            {
                java.util.ArrayList<String> optionNames = new java.util.ArrayList();
                java.util.ArrayList<Integer> optionValues = new java.util.ArrayList();
                int iDef = (int) (JNIOMapSrv.Get3dMapDefaultScale(false) * 100);
                optionNames.add(StringRes.format("%s(%d%%)", StringRes.translate("默认"), iDef));
                optionValues.add(0);
                // The full-3D scale offers the values 10 to 40, labelled 100% to 400%, after the
                // default entry with value 0. The selection is Get3dScaleSet() times 10, rounded,
                // so 2.0 selects 20.
                for(int i = 10; i <= 40; i++)
                {
                    optionNames.add(StringRes.format("%d%%", i * 10));
                    optionValues.add(i);
                }
                int selection = JNIOCommon.d2i(JNIOMapSrv.Get3dScaleSet() * 10);
            item = new ListItem(StringRes.translate("地图缩放比例(3D)"), 18);
                item.flags = 32768;
                item.labels = optionNames;
                item.values = optionValues;
                item.setSelection(selection, 0);
                item.refreshText();
                items.add(item);
                OptionList ol = new OptionList();
                ol.add(StringRes.format("%s(%s%%)", StringRes.translate("默认"), "100"), 0);
                for(int i = 50; i <= 200; i += 10)
                    ol.add(StringRes.format("%d%%", i), i);
            item = new ListItem(StringRes.translate("3D字体大小"), 19);
                item.flags = 32768;
                item.setOptions(ol);
                iDef = JNIOMapSrv.Get3dFontScale();
                item.setSelection(iDef, 0);
                item.refreshText();
                items.add(item);
                // The slide time is shown as a value divided by 1000 with one decimal. This row
                // has no option list, and onItemClick opens a numeric dialog for it instead.
                float ms = JNIOMapSrv.GetOm3dMoverSlideUs() / 1000.0F;
            item = new ListItem(StringRes.translate("跳转时间"), 20);
                item.flags = 32768;
                item.text = StringRes.formatArgs(StringRes.translateIn("s", "%1秒"), StringRes.format("%.1f", ms));
                items.add(item);
                ArrayList<String> labels = new ArrayList();
                ArrayList<Integer> values = new ArrayList();
                fillAltScaleOptions(labels,values);

                selection = JNIOCommon.d2i(JNIOMapSrv.GetAlt3dScale() * 10);
                item = new ListItem(StringRes.translate("地形对比度"), 15);
                item.flags = 32768;
                item.labels = labels;
                item.values = values;
                // The row starts out marked custom whenever the stored contrast is not 1.0, so the
                // mark matches what the contrast dialog handlers set later.
                item.custom = selection != 10;
                item.setSelection(selection, 0);
                item.refreshText();
                items.add(item);
            }
        // The rotation row overrides refreshText so that it reads the live angle from the 3D
        // engine each time. refreshItem relies on this after a reset. The row appears in every 3D
        // mode, while the pitch row below appears only in full 3D.
        item = new ListItem(StringRes.translate("旋转角"), 12) {
                @Override
                public void refreshText() {
                    text = StringRes.format("%.1f°", JNIOm3d.GetRotateAngleX());
                }
            };
            item.flags = 32;
            item.buttonText = StringRes.translate("重置");
            item.actionListener = this;
            item.refreshText();
            items.add(item);
            if(full3d)
            {
            item = new ListItem(StringRes.translate("仰角"), 11) {
                    @Override
                    public void refreshText() {
                        text = StringRes.format("%.1f°", JNIOm3d.GetRotateAngleZ());
                    }
                };
                item.flags = 32;
                item.buttonText = StringRes.translate("重置");
                item.actionListener = this;
                item.refreshText();
                items.add(item);
            item = new ListItem(StringRes.translate("垂直视角锁定"), 33);
                item.flags = 2;
                item.checkListener = this;
                item.checked = JNIOMapSrv.IsLockZ();
                items.add(item);
            // The view-altitude row recomputes its text from the current view on each refresh.
            // refreshItem looks it up by id 14 after a rotate or pitch reset.
            item = new ListItem(StringRes.translate("视角海拔"), 14) {
                    @Override
                    public void refreshText() {
                        text = UnitFormat.formatAltitude(MapOperator.getViewAltitude());
                    }
                };
                item.flags = 65536;
                item.refreshText();
                items.add(item);
            }
        }
        // Help text and the on-map control panel toggles. The pitch panel (31) and the 3D surround
        // toggle (34) are added only in full 3D.
        if(is3d)
        {
            String s = StringRes.format("%s\n%s\n%s, %s", StringRes.translate("3D操作说明"), StringRes.translate("两个手指同时上下划动修改3D地图仰角, 同时也可通过两个手指对3D地图进行缩放与旋转操作"), 
                StringRes.translate("单指双击放大"), StringRes.translate("双指单击缩小"));
            items.add(new ListItem(s, -1));
            item = new ListItem(StringRes.format("%s[%s]", StringRes.translate("3D操作面板"), StringRes.translate("旋转角")), 32);
            item.flags = 2;
            item.checkListener = this;
            item.checked = AppState.mainActivity.isRotatePanel();
            items.add(item);
            if(full3d)
            {
                item = new ListItem(StringRes.format("%s[%s]", StringRes.translate("3D操作面板"), StringRes.translate("仰角")), 31);
                item.flags = 2;
                item.checkListener = this;
                item.checked = AppState.mainActivity.isAnglePanel();
                items.add(item);
                items.add(new ListItem(StringRes.translate("3D环绕开启后将自动环绕屏幕中心点进行顺时针旋转，双指单击屏幕加速，单指双击屏幕减速(速度小于0后将逆时针旋转)，单指长按屏幕退出环绕模式"), -1));
                item = new ListItem(StringRes.translate("3D环绕"), 34);
                item.flags = 2;
                item.checkListener = this;
                item.checked = AppSettings.surround3d;
                items.add(item);
            }
        }
        if(full3d)
        {
            items.add(new ListItem("", -1));
            // The entries are 0, 1 and 2, followed by 5 to 95 in steps of 5, which makes 22
            // entries. The selection is the native model display flag.
            OptionList ol = new OptionList();
            ol.add(StringRes.translate("默认(地形完全透明)"), 0);
            ol.add(StringRes.translate("地形不透明"), 1);
            ol.add(StringRes.translate("地形完全透明"), 2);
            for(int i = 5; i <= 95; i += 5)
                ol.add(StringRes.formatArgs(StringRes.translate("地形%1%%透明度"), i), i);
        item = new ListItem(StringRes.translate("模型被地形遮挡时显示模式"), 24);
            item.flags = 32768;
            item.setOptions(ol);
            item.setSelection(JNIOMapSrv.GetModelFirstFlag(), 0);
            item.refreshText();
            items.add(item);
            items.add(new ListItem(StringRes.translate("模型浏览"), -1));
        item = new ListItem(StringRes.translate("模型浏览模式"), 21);
            item.flags = 2;
            item.checkListener = this;
            item.checked = AppSettings.modelBrowseMode;
            items.add(item);
            // The collision settings row (22) and the browse speed row (23) exist only while
            // browse mode is on. Toggling row 21 therefore changes which rows the list holds.
            if(AppSettings.modelBrowseMode)
            {
            item = new ListItem(StringRes.translate("3D碰撞检测设置"), 22);
                item.flags = 32768;
                items.add(item);
                java.util.ArrayList<String> labels = new java.util.ArrayList();
                java.util.ArrayList<Integer> values = new java.util.ArrayList();
                ActivityUtils.fillBrowseSpeeds(labels, values);
            item = new ListItem(StringRes.translate("模型浏览速度"), 23);
                item.flags = 32768;
                item.labels = labels;
                item.values = values;
                // The speed fraction is scaled by 100 and truncated to find the option, so 0.75
                // selects 75.
                item.setSelection((int) (modelShowModeSpeed * 100), 0);
                item.refreshText();
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChange(View ItList,boolean isChecked) {
            int iTag;
            ListItem item = ListItem.fromView(ItList);
            if(item == null)
                return;
            iTag = item.id;
            item.checked = isChecked;
            StringRes.recordTag(iTag);
            // The pitch panel cannot turn on while the vertical lock is active. The request is
            // forced to false, and the row is then read back from the main activity.
            if(iTag == 31)
            {
                if(JNIOMapSrv.IsLockZ() && isChecked)
                {
                    ActivityUtils.showMessage(this,null, StringRes.translate("请先关闭垂直视角锁定"));
                    isChecked = false;
                }
                AppSettings.setAnglePanelFlag(isChecked);
                AppState.mainActivity.setAnglePanel(isChecked);
                item.checked = AppState.mainActivity.isAnglePanel();
            }else if(iTag == 33)
            {
                JNIOMapSrv.SetLockZ(isChecked);
                item.checked = isChecked;
                if(isChecked)
                {
                    AppSettings.setAnglePanelFlag(false);
                    AppState.mainActivity.setAnglePanel(false);
                    item.checked = AppState.mainActivity.isAnglePanel();
                }
                rebuildItems();
                MapOperator.refreshMap();
            }else if(iTag == 35)
            {
                aldadorMapActivity.rotateLocked = isChecked;
                AppSettings.setRotateLock(isChecked);
                item.checked = isChecked;
                ActivityUtils.setRotateLockUi(isChecked);
                AppState.mainActivity.refreshLayout();
            } else if(iTag == 36)
            {
                AppSettings.setPinchLock(isChecked);
                item.checked = isChecked;
            }else if(iTag == 32)
            {
                AppSettings.setRotatePanelFlag(isChecked);
                AppState.mainActivity.setRotatePanel(isChecked);
                item.checked = AppState.mainActivity.isRotatePanel();
            }else if(iTag == 21)
            {
                // If the user does not confirm browse mode, the setting is cleared and the list is
                // rebuilt, which drops the rows that depend on it.
                if(!ActivityUtils.confirmModelBrowse(this, true))
                {
                    AppSettings.modelBrowseMode = false;
                    rebuildItems();
                }
            }else if(iTag == 34)
            {
                if(isChecked)
                {
                    // The route is cleared after the follow-mode check. Refusal returns early,
                    // leaving surround3d unchanged.
                    if(AppSettings.routeFollowMode)
                    {
                        ActivityUtils.showMessage(this,null, StringRes.translate("图随路转、导航模式下无法使用"));
                        item.checked = false;
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // Turning surround on shows the top and bottom navigation bars, with the
                    // bottom one labelled for leaving surround. In both directions the activity
                    // closes after the setting is stored.
                    ActivityUtils.clearRoute(null);
                    ActivityNav.setVisibility(AppState.mainActivity.naviTopView, View.VISIBLE);
                    ActivityNav.setVisibility(AppState.mainActivity.naviBottomView, View.VISIBLE);
                    ActivityNav.setVisibility(AppState.mainActivity.naviMiddleView, View.GONE);
                    ActivityNav.setText(AppState.mainActivity.naviBottomView, StringRes.translate("退出3D环绕"));
                    AppState.mainActivity.naviBottomView.setState(0);
                } else
                {
                    AppState.mainActivity.stopSurround();
                }
                AppSettings.surround3d = isChecked;
                item.checked = isChecked;
                ActivityNav.finishWithResult(this, null);
                if(AppSettings.refreshOnSurroundToggle)
                    AppState.mainActivity.exitSurround();
            }
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAction(ArrayAdapter<?> adapter, int position, View view, final ListItem item, Object button) {
        if(adapter != this.adapter)
            return;
        boolean bPitch;
        boolean bRotate;

        if(item == null)
            return;
        item.actionListener = null;
                bPitch = false;
                bRotate = false;
                final int iTag = item.id;
                if(iTag == 0xb)
                    bPitch = true;
                else
                if(iTag == 0xc)
                    bRotate = true;
                if(!bPitch && !bRotate)
                    return;
        // The reset runs while the 3D engine is locked, and the lock is released right after
        // startRotate.
        JNIOm3d.Lock3d(true);
        MapOperator.startRotate(bPitch, bRotate, false);
        JNIOm3d.UnLock3d(true);
        (new Handler()).postDelayed(() -> refreshItem(item), 200L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that ActivityNav handles itself stop here. Otherwise the bundle carries nSelect,
        // the chosen option index, and iData, the position of the row that opened the picker.
        if(ActivityNav.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle bundle = ActivityNav.getResultBundle(resultCode, data);
        if(bundle == null)
            return;
        int nSelect = bundle.getInt("nSelect");
        int iData = bundle.getInt("iData");
        ListItem li = items.get(iData);
        // The result is accepted only if the row at that position still has the id given as the
        // request code. A list rebuilt in between could have moved the row.
        if(li == null || li.id != requestCode)
            return;
        if(requestCode == 15 || requestCode == 16 || requestCode == 17 || requestCode == 18 || requestCode == 19 || requestCode == 38 || requestCode == 24 || requestCode == 23)
        {
            // The option index is stored first, so getValue() below returns the picked value and
            // not the old one.
            li.selected = nSelect;
            li.refreshText();
            if(requestCode == 15)
            {
                int selection = li.getValue();
                // The value is the contrast times 10, so 15 gives 1.5.
                double scale = selection / 10D;
                final double oldScale = JNIOMapSrv.GetAlt3dScale();
                // Any contrast other than 1.0 first shows a confirmation dialog. The method
                // returns early here, and the dialog's listeners apply the change and notify the
                // list. Going back to 1.0 takes effect right away and clears the custom mark.
                if(scale != 1D)
                {

                    final double newScale = scale;
                    final  ListItem item=li;
                    DialogInterface.OnClickListener onClickSaveButton = (dialog, which)->{
                        saveAltScaleChange(newScale, oldScale, item, selection, dialog, which);
                    };
                    DialogInterface.OnClickListener onClickCancelButton = (dialog, which)->{
                        discardAltScaleChange(newScale, oldScale, item, selection, dialog, which);
                    };
                    DialogInterface.OnClickListener onClickApplyButton = (dialog, which)->{
                        applyAltScaleWithoutSave(oldScale, item, dialog, which);
                    };

                    ActivityUtils.showAltScaleDialog(this,null, StringRes.translate("更改默认地形对比度将影响3D测量、3D标绘、剖面图等各种3D计算结果，悬空对象也可能被地形遮挡，是否要继续？"), onClickCancelButton, StringRes.translate("确定但不存盘"), onClickApplyButton, StringRes.translate("取消"), onClickSaveButton, StringRes.translate("确定并存盘"));
                    return;
                }
                li.custom = false;
                if(Math.abs(scale - oldScale) >= 1e-6)
                {
                    JNIOMapSrv.SetAlt3dScale(scale);
                    AppState.mainActivity.refreshMapScale();
                }
            }else

            if(requestCode == 23){
                // The speed is stored as a fraction: a value of 50 gives 0.5, which is kept here
                // and sent to the engine.
                modelShowModeSpeed = li.getValue() / 100D;
                JNIOm3d.SetModelShowModeSpeed(modelShowModeSpeed);
            } else  if(requestCode == 16)
            {
                // Scale values are stored times 10, so 15 becomes 1.5. Row 16 passes it in the
                // second argument and row 18 in the third, with -1 in the other slots.
                double fOld = li.getValue() / 10D;
                JNIOMapSrv.Set3dEngineType(-1, fOld, -1D);
                AppState.mainActivity.refreshMapScale();
            }
            else
            if(requestCode == 17)
                JNIOMapSrv.Set2dFontScale(li.getValue());
            else
            if(requestCode == 18)
            {
                double fOld = li.getValue() / 10D;
                JNIOMapSrv.Set3dEngineType(-1, -1D, fOld);
                AppState.mainActivity.refreshMapScale();
            }else

            if(requestCode == 19)
            {
                JNIOMapSrv.Set3dFontScale(li.getValue());

            }else if(requestCode == 38)
            {
                // The percent becomes a fraction: 150 is stored as 1.5. The navigation display is
                // updated only while route-follow mode, navigation or beeline navigation is
                // active.
                AppSettings.setMapScale(li.getValue() / 100D);
                AppState.mainActivity.refreshMapView();
                AppState.mapView.invalidate();
                if(AppSettings.routeFollowMode || AppState.isNavigating() || JNIOMapSrv.IsBeelineNaviMode())
                    AppState.mainActivity.updateNavigation();
            } else
            if(requestCode == 24)
            {
                JNIOMapSrv.SetModelFirstFlag(li.getValue());

            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v)
    {
        // Only the back button and the full-screen icon are registered with this listener in
        // onCreate.
        if(v == titleLeftButton)
            finish();
        else if(v == fullScreenView)
        {
            AppSettings.setFullScreen(!AppSettings.fullScreen);
            ActivityUtils.setFullScreenIcon(this, fullScreenView, AppSettings.fullScreen);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        (new Handler()).postDelayed(() -> {
            updateFullScreenIcon();
        }, 250L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order of the steps matters. The views are bound before setupTitleBar writes to them.
        // The adapter is created before rebuildItems notifies it. The model speed is read before
        // rebuildItems uses it for row 23.
        ActivityUtils.initActivity(this, 2);
        setContentView(R.layout.list_title_bar);
        titleText = (TextView)findViewById(R.id.textView_tTitle);
        fullScreenView = (ImageView)findViewById(R.id.img_wnd_full);
        titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
        titleRightButton = (Button)findViewById(R.id.btn_titleRight);
        listView = (ListView)findViewById(R.id.listView_l);
        setupTitleBar();
        titleLeftButton.setOnClickListener(this);
        fullScreenView.setOnClickListener(this);
        ActivityUtils.setFullScreenIcon(this, fullScreenView, AppSettings.fullScreen);
        listView.setOnItemClickListener(this);

        adapter = new ListItemAdapter(this, items);
        listView.setAdapter(adapter);
        modelShowModeSpeed = JNIOm3d.GetModelShowModeSpeed();
        rebuildItems();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(parent != listView)
            return;
        ListItem item = items.get(position);
        if(item == null)
            return;
        if(item.flags == 2)
            item.checkListener.onCheckedChange((View) item.tag, !item.checked);
        final int iTag = item.id;
        if(iTag == -1 || iTag == 0)
            return;
        // Tapping the font mode row resets the main view and closes the activity. The font mode is
        // not changed here.
        if(iTag == 37)
        {
            AppState.mainActivity.resetView();
            ActivityNav.finishWithResult(this, null);
        }
        // Option rows open a single-choice picker for this position. The answer comes back through
        // onActivityResult with this row's id as the request code.
        if(iTag == 15 || iTag == 16 || iTag == 17 || iTag == 18 || iTag == 19 || iTag == 38 || iTag == 24 || iTag == 23)
        {
            SingleCheckPadActivity.launchFromListItem(this, position, item);
            return;
        } else
        if(iTag == 22)
        {
            ActivityNav.openActivity(this, Set3dCollisionActivity.class, null);
            return;
        }else if(iTag== 20)
        {
            ValueCallback callback = (selectedValue)->{
                setOm3dSlideTime(selectedValue);
            };
           // The dialog starts from the stored slide time divided by 100, which is the same step
           // that setOm3dSlideTime multiplies by 100. A stored 500 therefore opens as 5.
           ActivityUtils.showSlideTimeDialog(this, StringRes.translate("跳转时间"), JNIOMapSrv.GetOm3dMoverSlideUs() / 100, callback);
        }else if(iTag == 2 || iTag == 3 || iTag == 1)
        {
            // Maps the row id to a mode code for checkMapFeature: 3D (2) is 3, 3D-to-2D (3) is 1
            // and 2D (1) is 2. The activity closes only if that check passes.
            int iMode;
            if(iTag == 2)
                iMode = 3;
            else
            if(iTag == 3)
                iMode = 1;
            else
                iMode = 2;

            if(!ActivityUtils.checkMapFeature(this, iMode))
                return;
            ActivityNav.finishWithResult(this, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Activity.onTouchEvent receives only the touches that no view has consumed, so a tap
        // outside the list closes this screen.
        finish();
        return true;
    }

}
