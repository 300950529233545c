/*
 * Shows a titled list screen for friends. The list is cleared on creation and never filled here,
 * so it starts empty. The left title button closes the screen, and a tapped row whose id is 1
 * opens FndListTabActivity.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class MoreFndActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView titleText;
    Button leftButton;
    Button rightButton;
    ListView listView;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;

    void initTexts() {
        ViewUtil.setText(titleText, StringRes.translate("好友"));
        ViewUtil.setText(rightButton, StringRes.translate("确定"));
    }

    /**
     * Empties the backing list and tells the adapter, so the ListView redraws with no rows.
     */
    public void refreshList() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the left button does anything; the right button uses this listener but has no
        // branch here.
        if (v == leftButton) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_bar);
        titleText = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);
        initTexts();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // The adapter wraps the items list itself, so changes made by refreshList show after
        // notifyDataSetChanged.
        adapter = new ListItemAdapter(this, items);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item;
        if (parent == listView) {
            item = items.get(position);
            if (null == item)
                return;
            // Only id 1 has an action; it opens FndListTabActivity with no extras.
            int viewId = item.id;
            StringRes.intToString(viewId);
            if (viewId == 1) {
                ViewUtil.startActivity(this, FndListTabActivity.class, null);
            }
        }
    }
}
