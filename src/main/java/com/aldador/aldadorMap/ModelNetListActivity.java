/*
 * Lets the user pick a server type, enter an address, fetch a list of models from that server,
 * pick one and load its data. The search and confirm buttons start native requests through
 * JNIOMapSrv. Their results come back asynchronously to onModelListResult, which onCreate
 * registers with OmCmdCallback and onDestroy unregisters. Each server type keeps its own typed
 * address, so switching types restores it. A static instance and progress handle let the static
 * progress helpers show and hide a dialog from the result callback.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;

public class ModelNetListActivity extends BaseActivity2 implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, DeviceEventListener {
    TitleBar views;
    TextView addrLabel;
    TextView addrTypeLabel;
    TextView saveToLocalLabel;
    Button searchButton;
    EditText addrEdit;
    SlipButton saveToLocalSwitch;
    ListView listView;
    /**
     * Read from the intent; it only sets the starting state of the save-to-local switch at the end
     * of onCreate.
     */
    boolean netModel = false;
    ArrayList<ListItem> modelItems = new ArrayList<ListItem>();
    ListItemAdapter listAdapter = null;
    /**
     * Path passed in by the caller; onCreate uses it to choose the starting server type and to
     * pre-fill the address.
     */
    String initialUrl = "";
    String defaultHttpAddr = "";
    String defaultOmsrvAddr = "";
    /**
     * Server type whose text is currently in addrEdit. It is -1 until onCreate sets it, and
     * applyAddrType uses it to know which slot to save the field into.
     */
    int lastAddrType = -1;
    boolean createModel = false;
    /**
     * Remembered address for each type, filled by applyAddrType when the type changes: httpAddr
     * for type 0, omsrvAddr for type 1, tilesAddr for type 2.
     */
    String httpAddr = "";
    String omsrvAddr = "";
    String tilesAddr = "";
    /**
     * Text that a 3D Tiles address must contain, checked by onCreate and by the search button.
     */
    String tilesetFileName = "tileset.json";
    String defaultTilesUrl = "https://www.abc.com/tileset.json";

    String[] modelNames;

    /**
     * Choice labels indexed by addrTypeIndex: 0 is the HTTP server, 1 is the enterprise server and
     * 2 is the 3D Tiles server.
     */
    String[] addrTypeNames = new String[]{
            StringRes.translate("奥维Http服务器"),
            StringRes.translate("奥维企业服务器"),
            StringRes.translate("3DTiles服务器"),
    };
    /**
     * Selected server type, starting as the enterprise server. It chooses the address check in
     * onClick, the error text in onModelListResult and the slot in applyAddrType.
     */
    int addrTypeIndex = 1;

    /**
     * Base URL returned with the last model list; the confirm button appends the chosen model name
     * to it.
     */
    String serverUrl;

	long[] modelSizes; // 模型文件大小
	/**
	 * Entry count from the last result event. refreshModelList reads this many entries from
	 * modelNames and modelSizes, so both arrays must hold at least that many.
	 */
	int modelCount;
    Button addrTypeButton;

    /**
     * When there are no extras, the defaults stay: an empty URL and both flags false.
     */
    void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) return;
        initialUrl = bundle.getString(Set3dModelActivity.KEY_RELATE_PATH, "");
        netModel = bundle.getBoolean("bNetModel", false);
        createModel = bundle.getBoolean("bCreateModel", false);
    }

    void initTexts() {
        ViewUtil.setText(views.title, StringRes.translate("从网络加载模型"));
        ViewUtil.setText(views.rightButton, StringRes.translate("确定"));
        ViewUtil.setText(searchButton, StringRes.translate("搜索"));
        ViewUtil.setText(saveToLocalLabel, StringRes.translate("缓存已浏览的模型数据到本地数据库"));
        ViewUtil.setText(addrLabel, StringRes.translate("服务器地址:"));
        ViewUtil.setText(addrTypeLabel, StringRes.translate("服务器类型:"));

        // These become input hints for the HTTP and enterprise types. defaultHttpAddr is also the
        // fallback address in the search handler.
        defaultHttpAddr = StringRes.translate("http://服务器:端口号");
        defaultOmsrvAddr = StringRes.translate("omsrv://服务器:端口号");
    }

    /**
     * Rebuilds the rows from the last result; if either array is null, the list is just emptied. A
     * negative modelCount, as after an error, makes the loop run zero times.
     */
    public void refreshModelList() {
        modelItems.clear();

        if (null == modelNames
                || null == modelSizes) {
            listAdapter.notifyDataSetChanged();
            return;
        }
        int i;
        for (i = 0; i < modelCount; i++) {
            // Each row shows the model name and, on a second line, its size in readable units from
            // hfmtbytes.
            String strGrp = StringRes.translate("模型名称") + ": " + modelNames[i] +
                    "\n" + StringRes.translate("文件大小") + ": " + JNIOCommon.hfmtbytes(modelSizes[i]);

            ListItem item = new ListItem(strGrp, 11);

            // The confirm button reads name from the checked row and appends it to serverUrl.
            item.index = i;
            item.name = modelNames[i];
            item.flags = 4096;
            modelItems.add(item);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Receives both asynchronous results registered in onCreate. The event fields are copied
     * before the type is checked, so an info result also replaces the stored names, sizes and
     * count.
     */
    @Override
    public void onModelListResult(int request_type, CmdEvent evt) {

        serverUrl = evt.url;
        modelNames = evt.names;
        modelSizes = evt.values;
        int cmd = evt.iType;
        int count = evt.result;
        modelCount = count;
        if (cmd == OmCmdCallback.CB_FUNC_USR_GET_MODEL_LIST_END) {
            // A negative count is an error code. The network-failure text changes with
            // addrTypeIndex to describe the address form expected for that server type.
            if (count < 0) {
                if (count == JNIODef.ERR_GET_MODEL_LIST_NET) {
                    String tipStr = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（非80、443端口需要写上端口号如 http://192.168.1.101:3333）");
                    if (addrTypeIndex == 1) {
                        tipStr = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（非1616端口需要写上端口号如 omsrv://192.168.1.101:3333）");
                    } else if (addrTypeIndex == 2) {
                        tipStr = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（路径需包含'tileset.json'字符串）");
                    }
					oFun.showMessage(this, null, tipStr
                    );
                } else if (count == JNIODef.ERR_GET_MODEL_LIST_SERVICE) {
					oFun.showMessage(this, null, StringRes.translate(
							"此服务器未开启模型服务")
                    );
                } else if (count == JNIODef.ERR_GET_MODEL_LIST_IP) {
					oFun.showMessage(this, null, StringRes.translate(
							"您的IP未获得授权访问此服务器模型服务"));
                } else if (count == JNIODef.ERR_GET_MODEL_LIST_USERMAC) {
					oFun.showMessage(this, null, StringRes.translate(
							"您的用户ID或机器未获得授权访问此服务器模型服务")
                    );
                } else {
					oFun.showMessage(this, null, StringRes.translate(
							"未知错误")
                    );
                }
            } else if (count == 0) {
				oFun.showMessage(this, null, StringRes.translate(
						"此服务器的模型目录没有可共享的模型"));
            }
            // Runs for every list result, success or failure. It closes the dialog opened by
            // search, turns confirm back on and rebuilds the list, which is empty after an error.
            hideProgressDialog();
            ViewUtil.setEnabled(views.rightButton, true);
            refreshModelList();
        } else if (cmd == OmCmdCallback.CB_FUNC_USR_GET_MODEL_INFO_END) {
            hideProgressDialog();
            // -1 means the model data could not be fetched, so the controls disabled by confirm
            // are turned back on for a retry. Any other result ends the screen with an empty
            // result bundle.
            if (evt.result == -1) {
                ViewUtil.setEnabled(searchButton, true);
                ViewUtil.setEnabled(views.rightButton, true);
                ViewUtil.setEnabled(listView, true);
                ViewUtil.setEnabled(addrTypeButton, true);
				oFun.showMessage(this, null, StringRes.translate("获取模型信息失败"));
            } else {
                Bundle bundle = new Bundle();
                ViewUtil.finishWithResult(this, bundle);
            }
        }
    }

    private void applyAddrType() {
        String editString = ViewUtil.getText(addrEdit);

        if (lastAddrType == 0) {
            httpAddr = editString;
        } else if (lastAddrType == 1) {
            omsrvAddr = editString;
        } else if (lastAddrType == 2) {
            tilesAddr = editString;
        }

        String useAddr = "";
        String hintAddr = "";

        if (addrTypeIndex == 0) {
            hintAddr = defaultHttpAddr;
            useAddr = httpAddr;
        } else if (addrTypeIndex == 1) {
            hintAddr = defaultOmsrvAddr;
            useAddr = omsrvAddr;
        } else {
            hintAddr = defaultTilesUrl;
            useAddr = tilesAddr;
        }

        ViewUtil.setHint(addrEdit, hintAddr);
        ViewUtil.setText(addrEdit, useAddr);
        lastAddrType = addrTypeIndex;
        // This label lookup needs addrTypeIndex to be 0 to 2, which the single-choice dialog over
        // addrTypeNames provides.
        ViewUtil.setText(addrTypeButton, addrTypeNames[lastAddrType]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative return means ViewUtil already dispatched the result, so the generic
        // handler is skipped.
        if (ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        ViewUtil.handleActivityResult(resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == views.leftButton) {
            finish();
        } else if (v == views.rightButton) {
            ViewUtil.setEnabled(views.rightButton, false);
            ListItem item = ListItem.getFirstChecked(modelItems);
            if (null == item) {
				oFun.showMessageWithButton(this, null, StringRes.translate("请选择一个条目"),
						(dialog, which) -> {
                            ViewUtil.setEnabled(views.rightButton, true);
                        },
						StringRes.translate("确定"));
                return;
            }
            // The value passed is the switch's checked state.
            boolean saveToLocal = saveToLocalSwitch.isChecked();
            ViewUtil.setEnabled(listView, false);
            ViewUtil.setEnabled(searchButton, false);
            ViewUtil.setEnabled(addrTypeButton, false);
            // The model path is serverUrl from the last list result plus the chosen name. The
            // list, search and type controls stay disabled until the info result arrives.
            JNIOMapSrv.GetModelInfo(StringUtil.toBytes(serverUrl + item.name), saveToLocal);
            showProgress(StringRes.translate("正在获取模型数据"));
        } else if (v == searchButton) {
            ActivityHelper.hideSoftInput(this, addrEdit);
            String sAddr = ViewUtil.getText(addrEdit);

            // The checks use a trimmed, lower-cased copy, but the request sends the text as typed
            // plus any added scheme.
            String sAddrLower = sAddr.toLowerCase().trim();

            if (sAddrLower.isEmpty()) {
				oFun.showMessage(this, null, StringRes.translate("服务器地址不能为空"));
                return;
            }

            if (addrTypeIndex == 0) {
                if (!sAddrLower.contains("://")) {
                    sAddr = "http://" + sAddr;
                    ViewUtil.setText(addrEdit, sAddr);
                } else if (sAddrLower.startsWith("omsrv://")) {
					oFun.showMessage(this, null, StringRes.translate("Http服务器地址格式错误，仅支持 http://服务器:端口号 或 https://服务器:端口号"));
                    return;
                }
            } else if (addrTypeIndex == 1) {
                if (!sAddrLower.contains("://")) {
                    if (!sAddrLower.startsWith("omsrv://")) {
                        sAddr = "omsrv://" + sAddr;
                        ViewUtil.setText(addrEdit, sAddr);
                    }
                } else if (sAddrLower.startsWith("http://") || sAddrLower.startsWith("https://")) {
					oFun.showMessage(this, null, StringRes.translate("企业服务器地址格式错误，仅支持 omsrv://服务器:端口号"));
                    return;
                }
            } else if (addrTypeIndex == 2) {
                // Because sAddrLower is lower-cased, this check ignores case, so "TileSet.json"
                // also passes.
                if (!sAddrLower.contains(tilesetFileName)) {
					oFun.showMessage(this, null, StringRes.translate("3DTiles服务器地址格式错误，路径需包含'tileset.json'字符串"));
                    return;
                }
            }
            if (sAddr.isEmpty()) {
                sAddr = defaultHttpAddr;
            }
            JNIOMapSrv.GetModelList(StringUtil.toBytes(sAddr));
            // Confirm stays disabled while searching; onModelListResult turns it back on.
            ViewUtil.setEnabled(views.rightButton, false);
            showProgress(StringRes.translate("正在搜索模型列表"));
        } else if (v == addrTypeButton) {
            // Choosing an entry stores its position as the new type, and applyAddrType then swaps
            // the field's text and hint.
            DialogInterface.OnClickListener oc = (dialog, which) -> {
                addrTypeIndex = which;
                applyAddrType();
                dialog.dismiss();
            };

			oFun.showSingleChoice(this, addrTypeNames,
					StringRes.translate("服务器类型"), 17,
					addrTypeIndex, oc, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the views, picks the starting server type from initialUrl before applyAddrType fills
     * the field, and registers the result callbacks near the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_net_list);
        readIntentExtras();
        instance = this;
        listView = (ListView) findViewById(R.id.listView_l);
        views = new TitleBar(this);
        addrLabel = findViewById(R.id.textView_addr);
        addrTypeLabel = findViewById(R.id.textView_addr_type);
        addrEdit = findViewById(R.id.edit_addr);
        saveToLocalLabel = findViewById(R.id.textView_save_to_local);
        saveToLocalSwitch = findViewById(R.id.slipButton_save_to_local);
        searchButton = findViewById(R.id.btn_search);
        addrTypeButton = findViewById(R.id.btn_addr_type);
        initTexts();
        listView.setOnItemClickListener(this);

        views.setClickListener(this, true);
        searchButton.setOnClickListener(this);
        addrTypeButton.setOnClickListener(this);
        listAdapter = new ListItemAdapter(this, modelItems);
        listView.setAdapter(listAdapter);

        String addr = "";
        // A URL containing tileset.json is shown as it is, under the 3D Tiles type. An http, https
        // or omsrv URL picks type 0 or 1, and the field shows the part returned by
        // GetHostAndUrlFromFullUrl. Any other non-empty text keeps type 1 and blanks the field.
        if (initialUrl != null && !initialUrl.isEmpty()) {
            if (initialUrl.endsWith(tilesetFileName) || initialUrl.contains(tilesetFileName)) {
                addr = initialUrl;
                addrTypeIndex = 2;
            } else if (initialUrl.startsWith("http://") || initialUrl.startsWith("https://")
                    || initialUrl.startsWith("omsrv://")) {
                if (initialUrl.startsWith("omsrv://")) {
                    addrTypeIndex = 1;
                } else {
                    addrTypeIndex = 0;
                }
                addr = StringUtil.bytesToString(JNIOCommon.GetHostAndUrlFromFullUrl(StringUtil.toBytes(initialUrl)));
            }
            ViewUtil.setText(addrEdit, addr);
        }
        // The full initialUrl goes into the current type's slot. applyAddrType below replaces that
        // slot with whatever the field holds by then.
        lastAddrType = addrTypeIndex;
        if (lastAddrType == 0) {
            httpAddr = initialUrl;
        } else if (lastAddrType == 1) {
            omsrvAddr = initialUrl;
        } else if (lastAddrType == 2) {
            tilesAddr = initialUrl;
        }
        // If there is no enterprise address yet and a company connection is live, one is built
        // from that connection's host and port. It goes into the field only when creating a model
        // with no initial URL.
        if (null != omsrvAddr && omsrvAddr.isEmpty() && JNIOmCompany.IsConnect()) {
            omsrvAddr = StringRes.format("omsrv://%s:%d", StringUtil.bytesToString(JNIOmCompany.GetHost()), JNIOmCompany.GetSrvPort());
            if (createModel && (null == initialUrl || initialUrl.isEmpty())) {
                ViewUtil.setText(addrEdit, omsrvAddr);
            }
        }
        // lastAddrType equals addrTypeIndex here, so this call saves the field into the current
        // slot and sets the hint and the type label.
        applyAddrType();

        // The search IME action, or an action id equal to KeyEvent.ACTION_DOWN, hides the keyboard
        // and runs the search button's handler. Returning false leaves the default handling in
        // place.
        addrEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != KeyEvent.ACTION_DOWN &&
                    actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            searchButton.performClick();
            return false;
        });
        // Registers this activity for both result types; onDestroy removes both by passing false.
        OmCmdCallback.SetNoCmdCallback(OmCmdCallback.CB_FUNC_USR_GET_MODEL_LIST_END, true, this);
        OmCmdCallback.SetNoCmdCallback(OmCmdCallback.CB_FUNC_USR_GET_MODEL_INFO_END, true, this);
        saveToLocalSwitch.setCheck(netModel);
    }

    @Override
    protected void onDestroy() {
        // Removes the two registrations made in onCreate and clears instance, so showProgress
        // stops opening dialogs for this screen.
        OmCmdCallback.SetNoCmdCallback(OmCmdCallback.CB_FUNC_USR_GET_MODEL_LIST_END, false, this);
        OmCmdCallback.SetNoCmdCallback(OmCmdCallback.CB_FUNC_USR_GET_MODEL_INFO_END, false, this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item;
        if (parent == listView) {
            item = modelItems.get(position);
            if (null == item)
                return;
            StringRes.intToString(item.id);
            for (ListItem tItem : modelItems) {
                if (item.equals(tItem)) continue;
                tItem.checked = false;
            }
            item.checked = !item.checked;
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy; the static progress helpers use it as the dialog's
     * owner.
     */
    @SuppressLint("StaticFieldLeak")
    static ModelNetListActivity instance;

    /**
     * Shared by the static helpers and non-null while a dialog is open.
     */
    static ProgressHandle progressDialog;

    /**
     * Opens a dialog only if none is open and a screen exists, so repeated calls do nothing until
     * it is dismissed. The message gets a "please wait" suffix.
     */
    static void showProgress(String msg) {
        if (progressDialog == null && instance != null) {
			String s = StringRes.format("%s, %s ...", msg,
					StringRes.translate("请稍候"));
			progressDialog = oFun.showProgressDialog(instance, s, null);
        }
    }

    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Posts the dismissal to the UI thread, so it can be called from the result callback on any
     * thread. Calling it twice does no harm because the handle is set to null.
     */
    public static void hideProgressDialog() {
        ThreadUtil.runOnUiThread(ModelNetListActivity::dismissProgress);
    }

}
