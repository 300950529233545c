/*
 * Collects a host name and an IP address for a user DNS entry and returns them to the caller. The
 * list holds a blank header row and two editable rows whose refresh methods read the hostName and
 * hostIp fields. Tapping a row opens InputDialog, and its callback stores the input in those
 * fields and refreshes the row. The confirm button checks both values and finishes with a result
 * bundle.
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

public class AddDnsCacheActivity extends BaseActivity2 implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    TextView titleText;
    Button leftButton;
    Button rightButton;
    ListView listView;

    ArrayList<ListItem> items = new ArrayList<>();
    SettingItemAdapter adapter = null;

    /**
     * Zero means not entered: the row shows no value and confirm rejects it, so text that converts
     * to 0 is also refused.
     */
    int hostIp = 0;
    String hostName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_title_bar);

        titleText = (TextView)findViewById(R.id.textView_tTitle);
        leftButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);

        setTexts();
        ViewUtil.setVisibility(rightButton, View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The adapter is bound to the same items list that buildItems fills, so buildItems clears
        // and refills that list and then notifies rather than replacing it.
        adapter = new SettingItemAdapter(this, items);
        listView.setAdapter(adapter);

        buildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void setTexts()
    {
        ViewUtil.setText(titleText, StringRes.get("添加用户DNS"));
        ViewUtil.setText(rightButton, StringRes.get("确定"));
    }

    public void buildItems() {
        items.clear();

        ListItem li;


        // Header row with id -1; onItemClick's switch ignores it.
        li = new ListItem("", -1);
        items.add(li);
        li = new ListItem(StringRes.get("域名"), 1) {
            public void refresh() {
                // Reset to null first so an empty name leaves no stale value from an earlier
                // refresh.
                value = null;
                if (false == hostName.isEmpty())
                    value = hostName;
            }
        };
        li.style = 112;
        li.refresh();
        items.add(li);
        li = new ListItem(StringRes.get("IP地址"), 2) {
            public void refresh() {
                value = null;
                if (0 != hostIp)
                    value = StringUtil.fromBytes(JNIOCommon.hiptos(hostIp));
            }
        };
        li.style = 112;
        li.refresh();
        items.add(li);
        adapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == listView) {
            ListItem li = items.get(position);
            if (li == null)
                return;

            int itemFlags = li.id;
            StringRes.checkId(itemFlags);

            // Both editable ids open the same editor; the row id is carried into applyInput to
            // choose which field to write.
            switch (itemFlags) {
                case 1: // 域名
                    editItem(li);
                    break;
                case 2:// IP
                    editItem(li);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empty input is ignored, so a field cannot be cleared through the dialog. Example: text
     * entered on row 2 is converted with hstoip and stored in hostIp, and the row then reformats
     * it with hiptos.
     */
    private void applyInput(int type, ListItem li, String result) {
        if (result.isEmpty())
            return;
        if (type == 2) {
            hostIp = JNIOCommon.hstoip(StringUtil.toBytes(result));
        } else if (type == 1) {
            hostName = result;
        }
        li.refresh();
        adapter.notifyDataSetChanged();
    }

    void editItem(ListItem li) {
        final int imType = li.id;
        final ListItem fLi = li;
        // The current value prefills the dialog; it is null when nothing has been entered yet.
        String imResult = li.value;

        InputDialog.show(AddDnsCacheActivity.this, (result) -> applyInput(imType, fLi, result)
                , li.title, StringRes.format("%s:", StringRes.get("请输入")), imResult, null,
                null, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            // The name is checked before the IP, so with both missing only the name message
            // appears. The result carries the values under strHostName and dwIpAddr.
            if (hostName.isEmpty() || hostName.isEmpty()) {
                oFun.showMessage(this, StringRes.get("域名不能为空"));
                return;
            }
            if (0 == hostIp) {
                oFun.showMessage(this, StringRes.get("无效的IP地址"));
                return;
            }
            Bundle bundInfo = new Bundle();
            bundInfo.putString("strHostName", hostName);
            bundInfo.putInt("dwIpAddr", hostIp);
            ViewUtil.finishWithResult(this, bundInfo);
        }
    }

}
