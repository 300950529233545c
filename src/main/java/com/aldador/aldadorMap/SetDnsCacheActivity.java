/*
 * Shows two lists of DNS host-to-IP entries read from the native map service: system entries,
 * which are display-only, and user entries, which can be added, deleted and saved back. onCreate
 * loads both lists into systemDnsEntries and userDnsEntries, and refreshList builds displayItems
 * from them for the adapter. The add button opens AddDnsCacheActivity; its result comes back
 * through onActivityResult into addDnsEntry, which updates both userDnsEntries and displayItems.
 * Each row's delete button calls onEntryDelete, and the save button writes userDnsEntries to the
 * native service and closes the screen.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetDnsCacheActivity extends BaseActivity2 implements OnClickListener ,OnItemClickListener,OnItemActionListener {

    TextView titleView;
    Button leftButton;
    Button rightButton;
    ListView listView;
    Button toolLeftButton;
    Button toolRightButton;

    /**
     * Backing list of the adapter, laid out as system header, system rows, blank row, user header,
     * user rows and a trailing notice row; user rows are the same objects held in userDnsEntries.
     */
    ArrayList<ListItem> displayItems = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
    ArrayList<ListItem> systemDnsEntries = new ArrayList<ListItem>();
    /**
     * Source of truth for saving: each item carries the host in extraText and the IP as an int in
     * extraInt.
     */
    ArrayList<ListItem> userDnsEntries = new ArrayList<ListItem>();
  
    /**
     * Returns false without changing any list when the host is null or empty, when the IP is 0, or
     * when the notice row is missing. It does not notify the adapter, so the caller must do that.
     */
    boolean addDnsEntry(String hostName, int dwIpAddr) {
        if (hostName == null || hostName.isEmpty() || dwIpAddr == 0) {
            oFun.showMessage(this,
                    StringRes.translate("未知错误"));
            return false;
        }

        byte[] szIP = JNIOCommon.hiptos(dwIpAddr);
        String strInfo = StringRes.format(
                "%s(Host): %s\n%s(IP): %s"
                , StringRes.translate("DNS域名")
                , hostName
                , StringRes.translate("DNS地址")
                , StringUtil.bytesToString(szIP));

        ListItem adpItem = new ListItem(strInfo);
        adpItem.extraText = hostName;
        adpItem.extraInt = dwIpAddr;

        // new entries are inserted right before the notice item
        ListItem item = ListItem.findById(displayItems, -1002);
        if (item == null) {
            oFun.showMessage(this,
                    StringRes.translate("未知错误"));
            return false;
        }

        int pos = displayItems.indexOf(item);
        if (pos < 0) {
            oFun.showMessage(this,
                    StringRes.translate("未知错误"));
            return false;
        }

        userDnsEntries.add(adpItem);
        adpItem.command = 12;
        adpItem.style = 32;
        adpItem.buttonText = StringRes.translate("删除");
        adpItem.listener = this;

        displayItems.add(pos, adpItem);
        return true;
    }
    /**
     * Needs adapter to be set already, because it ends with notifyDataSetChanged. System items are
     * reused, not copied, so their command and style are set in place on the stored objects.
     */
    public void refreshList() {
        displayItems.clear();
        displayItems.add(new ListItem(StringRes.translate("系统DNS缓冲"), -1000));
        for (ListItem lItem : systemDnsEntries) {
            ListItem adpItem = lItem;
            adpItem.command = 11;
            adpItem.style = 0;
            displayItems.add(adpItem);
        }

        // Blank row with id -1 separates the system section from the user section.
        displayItems.add(new ListItem("", -1));
        displayItems.add(new ListItem(StringRes.translate("用户DNS缓冲"), -1001));
        for (ListItem lItem : userDnsEntries) {
            ListItem adpItem = lItem;
            adpItem.command = 12;
            adpItem.style = 32;
            adpItem.buttonText = StringRes.translate("删除");
            adpItem.listener = this;
            displayItems.add(adpItem);
        }

        ListItem listItem = new ListItem(
                StringRes.format("%s: %s", StringRes.translate("提示")
                        , StringRes.translate("系统DNS缓冲由奥维软件设置, 不可修改. 只有当系统DNS不起作用时才需要配置用户DNS"))
                , -1002);

        displayItems.add(listItem);

        adapter.notifyDataSetChanged();
    }
    @Override
    public void onEntryDelete(final ArrayAdapter<?> adapter, final int position, final View v, final ListItem selItem, final Object cookie) {
        userDnsEntries.remove(selItem);
        displayItems.remove(selItem);
        this.adapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative result means ViewUtil has already handled this result, so nothing more is
        // done here.
        int res = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
        if (res >= 0) {
            return;
        }
        Bundle b = ViewUtil.getResultBundle(resultCode, data);
        if (b == null) {
            return;
        }

        // Request code 0x01 matches the launch of AddDnsCacheActivity from the add toolbar button.
        if (requestCode == 0x01) {
            String strHostName = b.getString("strHostName");
            int dwIpAddr = b.getInt("dwIpAddr");
            if (!addDnsEntry(strHostName, dwIpAddr)) {
                return;
            }

            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            if (userDnsEntries.size() > 100) {
                oFun.showAlertDialog(this, null, StringRes.formatArg(
                        StringRes.translateFormat("用户DNS缓冲数量不能大于%1个", 100L),100));
                return;
            }

            // The array follows the order of userDnsEntries, so entries are saved in the order
            // they were loaded or added.
            VcDnsCache a_vcDnsArr[] = new VcDnsCache[userDnsEntries.size()];
            for (int i = 0; i < a_vcDnsArr.length; i++) {
                ListItem adpItem = userDnsEntries.get(i);
                a_vcDnsArr[i] = new VcDnsCache();
                a_vcDnsArr[i].strHost = StringUtil.stringToBytes(adpItem.extraText);
                a_vcDnsArr[i].dwIP = adpItem.extraInt;
            }

            // If the native save fails, the screen stays open and the edits are kept so the user
            // can retry.
            if (!JNIOMapSrv.SetDnsCacheUser(a_vcDnsArr)) {
                oFun.showMessage(this,
                        StringRes.translate("未知错误"));
                return;
            }

            ViewUtil.closeActivity(this);
        }else if(v == toolLeftButton){
            ViewUtil.launchActivityForResult(this, AddDnsCacheActivity.class, 0x01, null);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_title_tool_bar);

        titleView = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
        toolRightButton = (Button) findViewById(R.id.btn_toolRight);

        setButtonTexts();

        ViewUtil.setVisibility(rightButton, View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        toolLeftButton.setOnClickListener(this);
        toolRightButton.setOnClickListener(this);

        // The adapter must exist before refreshList runs at the end of this method, because
        // refreshList notifies it.
        adapter = new ListItemAdapter(this, displayItems);
        listView.setAdapter(adapter);
        VcDnsCache a_vcDns[] = JNIOMapSrv.GetDnsCacheSys();
        loadCachesToList(systemDnsEntries, a_vcDns);
        a_vcDns = JNIOMapSrv.GetDnsCacheUser();
        loadCachesToList(userDnsEntries, a_vcDns);
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) {
            return;
        }

        ListItem selItem = displayItems.get(position);
        if (selItem == null) {
            return;
        }

        // Row taps do nothing else here; user rows are removed only through their button listener.
        StringRes.consume(selItem.command);
    }
    void setButtonTexts() {
        ViewUtil.setText(titleView, StringRes.translate("配置DNS缓冲"));
        ViewUtil.setText(rightButton, StringRes.translate("保存"));
        ViewUtil.setText(toolLeftButton, StringRes.translate("添加"));
        ViewUtil.setText(toolRightButton, StringRes.translate("后一页"));
    }
    /**
     * Appends to list and never clears it first. A null array from the native call is treated as
     * an empty one.
     */
    void loadCachesToList(ArrayList<ListItem> list, VcDnsCache[] a_caches) {
        if (a_caches == null) {
            a_caches = new VcDnsCache[0];
        }

        for (VcDnsCache item : a_caches) {
            byte[] szIP = JNIOCommon.hiptos(item.dwIP);
            String strInfo = StringRes.format(
                    "%s(Host): %s\n%s(IP): %s"
                    , StringRes.translate("DNS域名")
                    , StringUtil.bytesToString(item.strHost)
                    , StringRes.translate("DNS地址")
                    , StringUtil.bytesToString(szIP));

            ListItem adpItem = new ListItem(strInfo);
            // The host is kept as a separate String and the raw IP int is kept too, so saving
            // rebuilds VcDnsCache from these fields instead of parsing the display text.
            adpItem.extraText = StringUtil.bytesToString(item.strHost);
            adpItem.extraInt = item.dwIP;

            list.add(adpItem);
        }
    }
}
