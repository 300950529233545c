/*
 * Drives a bottom bar of five tabs, ordered locate, edit, favorite, hereI and more by their
 * resource ids. init must run first: it binds each tab's layout, icon and label, registers this
 * object as the click listener and sets the label texts. A click is mapped to its tab index and
 * passes through privacy, mode and startup checks on the shared main activity. It then triggers
 * the locate button, enters edit mode or opens one of three child activities. The selected object
 * is refreshed after every tab action.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

public class MainBottomBar implements View.OnClickListener {
    View rootView = null;
    Activity activity = null;
    /**
     * Indexed by tab position 0 to 4 and filled by init; they hold nulls before it runs.
     */
    LinearLayout[] tabLayouts = new LinearLayout[5];
    ImageView[] tabIcons = new ImageView[5];
    TextView[] tabLabels = new TextView[5];
    MyLinearLayout bottomBar = null;

    public void init(Activity activity, View rootView) {
        this.rootView = rootView;
        this.activity = activity;
        bottomBar = rootView.findViewById(ResourceIds.linearLayout_bottomBar);
        bottomBar.layoutFlag = 1;

        // The three id arrays are parallel: index i gives tab i's layout, icon and label, and
        // their order defines the tab indexes used in onClick.
        int[] layoutIds = { ResourceIds.linearLayout_locate, ResourceIds.linearLayout_edit, ResourceIds.linearLayout_favorite, ResourceIds.linearLayout_hereI, ResourceIds.linearLayout_more };
        int[] iconIds = { ResourceIds.imageView_locate, ResourceIds.imageView_edit, ResourceIds.imageView_favorite, ResourceIds.imageView_hereI, ResourceIds.imageView_more };
        int[] labelIds = { ResourceIds.textView_locate, ResourceIds.textView_edit, ResourceIds.textView_favorite, ResourceIds.textView_hereI, ResourceIds.textView_more };

        for (int i = 0; i < this.tabLayouts.length; i++) {
            tabLayouts[i] = (LinearLayout) rootView.findViewById(layoutIds[i]);
            tabIcons[i] = (ImageView) rootView.findViewById(iconIds[i]);
            tabLabels[i] = (TextView) rootView.findViewById(labelIds[i]);
            // The layout, not the icon or label, is the click target, so onClick compares the
            // clicked view against tabLayouts.
            tabLayouts[i].setClickable(true);
            tabLayouts[i].setOnClickListener(this);
        }
        setLabelTexts();
    }

    public void setLabelTexts() {
        ViewUtil.setText(this.tabLabels[0], StrUtil.translate("定位"));
        ViewUtil.setText(this.tabLabels[1], StrUtil.translate("编辑"));
        ViewUtil.setText(this.tabLabels[2], StrUtil.translateCtx("界面按钮", "收藏"));
        ViewUtil.setText(this.tabLabels[3], StrUtil.translate("我在这"));
        ViewUtil.setText(this.tabLabels[4], StrUtil.translate("更多"));
    }

    /**
     * Applies one colour to every label: white when selected, black otherwise. Needs init first,
     * because the labels are null before it.
     */
    void setSelectedState(boolean bSelected) {
        for (TextView tabLabel : tabLabels) {
            tabLabel.setTextColor(bSelected ? Color.WHITE : Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped entirely until the app is ready, and while it is blocked.
        if (!AppConfig.ready || AppConfig.blocked) {
            return;
        }
        int id = -1;
        for (int i = 0; i < tabLayouts.length; i++) {
            if (v == tabLayouts[i]) {
                id = i;
                break;
            }
        }
        // A view that is not one of the five layouts does nothing.
        if (id < 0) {
            return;
        }

        // While the privacy preference is true, including when it is unset, any tab opens the
        // privacy screen with the first-show flag instead of doing its own action.
        if (AppConfig.getPrefBool(AppContext.mainActivity, "bShowPrivacy", true)) {
            Bundle b = new Bundle();
            b.putBoolean("bPermFirstShow", true);
            ViewUtil.startActivity(AppContext.mainActivity, PermPrivacyActivity.class, b);
            return;
        }

        AppContext.mainActivity.setMenuVisible(false);

        // Outside measuring, drawing and navigating, any tab click turns location following back
        // on and clears the pending flag.
        if (!AppConfig.measuring && !AppConfig.drawing && !AppConfig.navigating) {

            AppContext.mainActivity.setFollowLocation(true);
            AppConfig.followPending = false;

        }

        AppContext.mainActivity.closePopups();
        // If the startup check fails, the prompt is shown only when startup info exists; the
        // favorite tab then stops here, while the other tabs carry on.
        if (!oFun.checkStartup(AppContext.mainActivity)) {
            if (AppContext.startupInfo != null)
                oFun.showStartupPrompt(AppContext.mainActivity, false);
            if (id == 2) {
                return;
            }
        }

        if (id == 0) {
            AppContext.mainActivity.onClick(AppContext.mainActivity.locateButton);
        } else if (id == 1) {
            // Non-VIP users are taken out of VIP edit mode before editing starts.
            if (!JNIOMapSrv.IsVip()) {
                AppConfig.setVipEditMode(false);
            }
            oFun.startEdit(null);
            AppContext.mainActivity.enterMode(0x100000);
        } else if (id == 2) {
            AppContext.mainActivity.setToolbarVisible(false);
            aldadorMapActivity.childActivityShown = true;
            // The currently selected object id goes into the extras under "idObj".
            int idObj = AppContext.mainActivity.objSelection.selectedObjId;
            Bundle b = new Bundle();
            b.putInt("idObj", idObj);
            ViewUtil.startActivity(activity, ObjItemMgrPadActivity.class, b);
        } else if (id == 3) {
            aldadorMapActivity.childActivityShown = true;
            ViewUtil.startActivity(activity, HereIActivity.class, null);
        } else if (id == 4) {
            AppContext.mainActivity.setToolbarVisible(false);
            aldadorMapActivity.childActivityShown = true;
            ViewUtil.startActivity(activity, MoreActivity.class, null);
        }
        // Runs after every tab action, including those that start another activity.
        AppContext.mainActivity.objSelection.update();
    }

}
