/*
 * Shows a read-only list of strings under a title, with an optional header row above them. The
 * title, header and list arrive as Intent extras packed by startTextList. The header and the
 * non-null entries become ListItems in menuItems, which the adapter displays. Row taps do nothing,
 * and the back key, back button and close button all finish the screen.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class TextListActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, View.OnClickListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;

    ArrayList<ListItem> menuItems = new ArrayList<>();
    IconListAdapter itemAdapter = null;
    String title = null;
    String header = null;

    ArrayList<String> contentList = null;
    /**
     * Keys must match those read in onCreate; startActivity is used, so this screen returns no
     * result.
     */
    public static void startTextList(Activity activity, String strTitle, String header, ArrayList<String> strContentList ) {
        Intent intent = new Intent(activity, TextListActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("strTitle", strTitle);
        mBundle.putString("strHeader", header);
        mBundle.putStringArrayList("strContentList", strContentList);
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }
    /**
     * Rebuilds menuItems from scratch: a header "H" with content ["a", null, "b"] gives three
     * rows, the header with id -1, then "a" and "b" with id 0. A null contentList leaves the list
     * untouched. itemAdapter must already exist, which onCreate ensures before calling it.
     */
    public void refreshList(){
        if (null == this.contentList) {
            return;
        }

        menuItems.clear();
        if (null != this.header){
            ListItem li = new ListItem(this.header, -1);
            menuItems.add(li);
        }
        for (int i = 0; i < this.contentList.size(); i++) {
            if (null == this.contentList.get(i)) {
                continue;
            }
            ListItem li = new ListItem(this.contentList.get(i), 0);
            menuItems.add(li);
        }

        itemAdapter.notifyDataSetChanged();
    }
    /**
     * Rows are display only, so clicks are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton || v == this.closeButton) {
            this.closeActivity();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave title, header and content null; a null title is shown as an empty
        // string and a null list gives an empty screen.
        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            this.title = mBundle.getString("strTitle");
            this.header = mBundle.getString("strHeader");
            this.contentList = mBundle.getStringArrayList("strContentList");
        }

        setContentView(R.layout.list_title_bar);
        this.titleView = findViewById(R.id.textView_tTitle);
        this.backButton = findViewById(R.id.btn_titleLeft);
        this.closeButton = findViewById(R.id.btn_titleRight);
        this.listView = findViewById(R.id.listView_l);

        setCloseLabel();

        if (null == this.title) {
            this.title = "";
        }
        ViewUtil.setText(titleView, this.title);

        this.closeButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        // The adapter wraps menuItems itself, so refreshList changes that same list and then
        // notifies.
        this.itemAdapter = new IconListAdapter(this, this.menuItems);
        this.listView.setAdapter(this.itemAdapter);
        this.refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, returning true, so only closeActivity handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.closeActivity();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    void setCloseLabel() {
        ViewUtil.setText(this.closeButton, StringRes.translate("关闭"));
    }

    public void closeActivity() {
        finish();
    }

}
