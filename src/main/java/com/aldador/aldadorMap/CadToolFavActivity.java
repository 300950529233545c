/*
 * Lists the CAD objects in the engine group returned by SetGroupByCadTool as a tree and lets the
 * user check items and delete them. reloadItems refreshes the native tree, reads its root and
 * rebuilds the list through CadObjListAdapter, which shares the bitmaps cache with group
 * expansion. An edit toggle switches the adapter mode and the toolbar; in edit mode the delete
 * button sends the checked IDs to the engine, reports the change and reloads.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CadToolFavActivity extends BaseActivity2 implements android.view.View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener {
    TextView titleText;
    Button leftButton;
    Button rightButton;
    ListView listView;
    Button toolLeftButton;
    Button toolRightButton;

    public long groupId = 0;
    ArrayList<ListItem> items = new ArrayList<>();
    CadObjListAdapter adapter = null;
    /**
     * Bitmap cache keyed by long, filled by buildTree and expandItem and kept across reloads.
     */
    LongSparseArray<Bitmap> bitmaps = new LongSparseArray<>();

    boolean editMode = false;

    /**
     * adapter must exist before this runs, since its mode is set at once. Entering edit mode
     * clears every check, so a delete covers only items picked during this session, and the title
     * right button is disabled while editing.
     */
    public void setEditMode(boolean enable, boolean refresh) {
        editMode = enable;
        adapter.mode = enable ? 2 : 0;
        if (enable) {
            CadObjListAdapter.clearSelection(items);
            ViewUtil.setText(toolRightButton, StringRes.get("完成"));
        } else {
            ViewUtil.setText(toolRightButton, StringRes.get("编辑"));
        }
        ViewUtil.setEnabled(rightButton, !enable);
        ViewUtil.setVisible(toolLeftButton, enable ? View.VISIBLE : View.GONE);
        if (refresh) adapter.notifyDataSetChanged();
    }

    void initTexts() {
        ViewUtil.setText(titleText, StringRes.get("简易CAD对象"));
        ViewUtil.setText(rightButton, StringRes.get("导入"));
        ViewUtil.setText(toolLeftButton, StringRes.get("删除"));
        ViewUtil.setText(toolRightButton, StringRes.get("编辑"));
    }

    /**
     * groupId must be set first; the list is emptied, the native tree refreshed, and child 0 of
     * the group used as the root the adapter expands into items.
     */
    public void reloadItems() {
        items.clear();
        JNIOMapSrv.RefreshObjItemTreeUnsetID(groupId);
        VcObjItem extCadRoot = JNIOMapSrv.GetObjItemObjItem(groupId, 0);
        CadObjListAdapter.buildTree(items, extCadRoot, this, bitmaps, true, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAction(ArrayAdapter<?> adapter, int position, View view, ListItem item, Object data) {
        item.checked = !item.checked;
        CadObjListAdapter.updateItemCheck(item);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_tool_bar_div);

        titleText = findViewById(R.id.textView_tTitle);
        leftButton = findViewById(R.id.btn_titleLeft);
        rightButton = findViewById(R.id.btn_titleRight);
        listView = findViewById(R.id.listView_l);

        LinearLayout toolBar = findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        toolLeftButton = findViewById(R.id.btn_toolLeft);
        toolRightButton = findViewById(R.id.btn_toolRight);

        initTexts();

        // The title right button is hidden, and its click branch in onClick does nothing.
        ViewUtil.setVisible(rightButton, View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        ViewUtil.setVisible(toolRightButton, View.VISIBLE);
        toolLeftButton.setOnClickListener(this);
        toolRightButton.setOnClickListener(this);

        // The adapter is created before setEditMode and groupId is fetched before reloadItems,
        // since both of those read these fields.
        adapter = new CadObjListAdapter(this, items);
        listView.setAdapter(adapter);
        groupId = JNIOMapSrv.SetGroupByCadTool();
        setEditMode(false, false);
        reloadItems();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        ViewUtil.getResultBundle(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
        } else if (v == toolLeftButton) {
            if (editMode) {
                ArrayList<Integer> idList = new ArrayList<>();
                // Collects the IDs of checked items, starting from index 0; an empty selection
                // only shows a toast and leaves the engine untouched.
                CadObjListAdapter.collectChecked(idList, items, 0);
                int[] ids = StringUtil.toIntArray(idList);
                if (ids.length == 0) {
                    oFun.showToast(this, StringRes.get("您没有选择任何对象"));
                    return;
                }
                // Deletion works by selecting the IDs in the group, deleting the selection,
                // telling the engine the favourites changed, then rebuilding the list from the
                // engine.
                JNIOMapSrvFunc.SelectObjItemByID(groupId, ids);
                JNIOMapSrvFunc.DelSelectedObjItem(groupId, false);
                JNIOMapSrv.CadToolFavItemChange();
                reloadItems();
            }
        } else if (v == toolRightButton) {
            setEditMode(!editMode, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        ListItem item = items.get(position);
        if (item == null) return;
        StringRes.trace(item.text);
        // Items of type 30 expand through ListItem.expandGroup unless locked, and the adapter
        // loads their children with the shared bitmaps. Any other item flips its check state,
        // whether or not edit mode is on.
        if (item.itemType == 30) {
            if (item.locked) return;
            ListItem.expandGroup(items, position, 3);
            CadObjListAdapter.expandItem(item, bitmaps);
        } else {
            item.checked = !item.checked;
            CadObjListAdapter.updateItemCheck(item);
        }
        adapter.notifyDataSetChanged();
    }
}
