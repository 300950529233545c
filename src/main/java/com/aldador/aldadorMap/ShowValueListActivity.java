/*
 * Shows a read-only detail list built from two arrays in the intent extras: column names and rows
 * of values. onCreate loads both through loadExtras and closes the screen before inflating any
 * layout if either is missing. It then binds the adapter and calls buildRows, which turns each row
 * into one list item of name: value lines. Item taps are forwarded to StringRes.notifyItemClick
 * with the item id, and the back button finishes the activity.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class ShowValueListActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    /* UI 控件 */
    TitleBar titleBar;
    /* ListView 相关 */
    ArrayList<ListItem> items = new ArrayList<>();
    IconListAdapter adapter = null;
    ListView listView;
    /* data */
    String[] columnNames;
    String[][] rowValues;

    public void buildRows() {
        items.clear();
        ListItem li;

        int fieldCount = columnNames.length;
        for (String[] values : rowValues) {
            // Pairs names and values by index and stops at the shorter array, so extra entries are
            // dropped. Names {A, B, C} with values {1, 2} give "A: 1" and "B: 2" on two lines.
            int valueCount = Math.min(fieldCount, values.length);
            StringBuilder text = new StringBuilder();
            String prefix = "";
            for (int i = 0; i < valueCount; i++) {
                String line = StringRes.format("%s%s: %s",
                        prefix, columnNames[i], values[i]);
                text.append(line);
                // The newline prefix goes before every line except the first, so the text has no
                // trailing newline.
                prefix = "\n";
            }
            // Every row gets id 0, so a tap reports 0 whichever row is tapped. An empty rowValues
            // array gives an empty list.
            li = new ListItem(text.toString(), 0);
            items.add(li);
        }

        adapter.notifyDataSetChanged();
    }

    public void onClick(View v) {
        // Only the back button is handled here.
        if (v == titleBar.backButton) {
            finish();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without both arrays buildRows cannot run, so the activity closes before setting its
        // content.
        if (!loadExtras()) {
            finish();
            return;
        }
        setContentView(R.layout.list_title_bar);
        listView = findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);
        setButtonLabels();

        listView.setOnItemClickListener(this);

        titleBar.bindClickListener(this, false);
        adapter = new IconListAdapter(this, items);
        listView.setAdapter(adapter);

        buildRows();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        ListItem li = items.get(position);
        if (li == null) return;

        StringRes.notifyItemClick(li.id);
    }

    boolean loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            LogUtil.log(this, "InitBundleData bundle == null");
            return false;
        }

        // Both arrays are read as serialized objects under fixed keys, and each comes back null
        // when it cannot be read. A null for either makes loading fail.
        columnNames = OvSerializableObject.getSerializableData(extras, "osSlistFiled", String[].class);
        rowValues = OvSerializableObject.getSerializableData(extras, "osSlistValue", String[][].class);

        if (columnNames == null || rowValues == null) {
            LogUtil.log(this, "InitBundleData data == null");
            return false;
        }

        return true;
    }

    void setButtonLabels() {
        ViewUtil.setText(titleBar.titleView, StringRes.translate("详情"));
        ViewUtil.setText(titleBar.okButton, StringRes.translate("确定"));
    }

}
