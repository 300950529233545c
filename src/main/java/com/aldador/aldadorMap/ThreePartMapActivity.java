/*
 * Lists the extra cooperative map menu entries reported by the native layer and returns the tapped
 * entry as the result. loadCoopMenu turns each raw entry into an id and name through TimeUtil and
 * checks the entry matching the current coop map setting. A tap finishes the screen with that id
 * under "nSelect". Only the entry with id 57 gets an inline action, which is passed to
 * oFun.handleCoopMenuAction.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ThreePartMapActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
    ListView listView;
    TitleBar titleBar;

    ArrayList<ListItem> menuItems = new ArrayList<>();
    CoopMenuAdapter adapter = null;

    @Override
    public void onItemAction(ArrayAdapter<?> adapter, int pos, View v, ListItem li, Object oAction) {
        // Only rows with id 57 get this listener in loadCoopMenu; the id check keeps any other row
        // from triggering the action.
        if (li.id == 57) {
            oFun.handleCoopMenuAction(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        // Any remaining result bundle is read and discarded; this screen acts on no sub-screen
        // result.
        ViewUtil.getResultBundle(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The left button finishes without setting a result.
        if (v == this.titleBar.leftButton) {
            this.finish();

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_title_bar);
        this.listView = findViewById(R.id.listView_l);

        this.titleBar = new TitleBar(this);
        this.setupTitleBar();

        this.listView.setOnItemClickListener(this);

        // init runs after setupTitleBar has set the title and right button texts.
        this.titleBar.init(this, false);

        this.adapter = new CoopMenuAdapter(this, this.menuItems);
        this.listView.setAdapter(this.adapter);

        this.loadCoopMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result carries the entry's menu id, not its list position.
        if (parent == this.listView) {
            ListItem li = this.menuItems.get(position);
            int nSel = li.id;

            Bundle mBundle = new Bundle();
            mBundle.putInt("nSelect", nSel);
            ViewUtil.finishWithResult(this, mBundle);
        }
    }

    // ////////////////////////// member method //////////////////////////////
    void setupTitleBar() {
        ViewUtil.setText(this.titleBar.titleView, StringRes.translate("第三方地图"));
        ViewUtil.setText(this.titleBar.rightButton, StringRes.translate("确定"));
    }

    public void loadCoopMenu() {
        this.menuItems.clear();

        // One-element out parameter that receives the number of valid entries in menuList.
        int[] flag = new int[1];
        int[] menuList = JNIOCommon.GetExtCoopMenuList(flag);
        // A null list or a zero count leaves menuItems empty, but the adapter is still notified so
        // the list clears.
        if (menuList != null && flag[0] > 0) {
            for (int i = 0; i < flag[0]; i++) {
                int nId = TimeUtil.getMenuId(menuList[i]);

                ListItem li = new ListItem(TimeUtil.getMenuName(nId), nId);
                li.iconType = 1;

                // Check marks the entry equal to the currently saved coop map id.
                if (AppContext.MapSettings.getCoopMapId() == nId) {
                    li.checked = true;
                }

                // Only id 57 gets an action control, routed to onItemAction.
                if (nId == 57) {
                    li.actionEnabled = true;
                    li.actionListener = this;
                }

                this.menuItems.add(li);
            }
        }

        this.adapter.notifyDataSetChanged();
    }

}
