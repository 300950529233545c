/*
 * Lists the stored comment templates, filtered by a typed keyword, and lets the user toggle,
 * invert, delete, import, export or share them, or pick one or several to hand back to the caller.
 * Templates come from JNIOMapSrv.DbGetCommentTemplateList into the templates array, and updateList
 * rebuilds the items list from it, which all the buttons then read. Any change to the database is
 * followed by a reload of templates and another updateList call. Imports arrive as a native
 * handle, a serialized array or a file path, and each one goes through confirmImport before
 * anything is saved.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ExportCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CommentTempMgrActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    TitleBar titleBar;
    ListView listView;
    ActionBarViews bottomBar;
    TextView filterLabel;
    EditText filterEdit;

    /**
     * Rebuilt by updateList from templates; each entry's data field holds its VcCommentTemplate,
     * which the click, delete, share and import checks cast back.
     */
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    EntryAdapter adapter = null;
    /**
     * 0 manages templates, 1 returns a single chosen name, 2 returns several names and hides the
     * bottom bar; it is only read when no strPath extra is given.
     */
    int selectMode = 0;
    long importHandle = 0;
    String importPath = "";
    boolean company = false;
    VcCommentTemplate[] templates = null;

    /**
     * Opens the screen on an import handle only when company is true; a zero handle only shows a
     * toast.
     */
    public static void startImportHandle(Activity activity, long ovLImport, boolean company) {
        if (ovLImport == 0) {
            oFun.showToast(activity, StringRes.translate("没有可导入的对象"));
            return;
        }
        if (company) {
            Bundle bundle = new Bundle();
            bundle.putLong("ovLImport", ovLImport);
            ViewUtil.startActivity(activity, CommentTempMgrActivity.class, bundle);
        }
    }

    /**
     * Passes the templates array as a serializable extra, which onCreate reads back when no handle
     * is present.
     */
    public static void startImportTemplates(Activity activity, VcCommentTemplate[] templates) {
        if (templates != null && templates.length != 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ovListImport", templates);
            ViewUtil.startActivity(activity, CommentTempMgrActivity.class, bundle);
            return;
        }
        oFun.showToast(activity, StringRes.translate("没有可导入的对象"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.comment_temp_mgr);

        Intent intent = getIntent();
        VcCommentTemplate[] ovListImport = null;
        Bundle bd = intent.getExtras();
        if (bd != null) {
            importPath = bd.getString("strPath", "");
            company = bd.getBoolean("bCompany", false);
            // A file path takes priority, so handle, array and selection-mode extras are ignored
            // whenever strPath is set.
            if (importPath.isEmpty()) {
                importHandle = bd.getLong("ovLImport");
                if (importHandle != 0) {
                    // The object list of type 43 is read out of the handle before the handle is
                    // released on the next line.
                    ovListImport = DataUtil.castArray(JNIOmShare.GetFndMsgObjList(importHandle, 43), VcCommentTemplate.class);
                    if (importHandle != 0) JNIOMapSrv.FreeSrvMsg(importHandle, 1);
                } else {
                    ovListImport = (VcCommentTemplate[]) bd.getSerializable("ovListImport");
                    // An empty array is turned into null, so confirmImport is skipped rather than
                    // showing its empty-list toast.
                    if (ovListImport == null || ovListImport.length <= 0) ovListImport = null;
                }
                selectMode = bd.getInt("iSelectTemp");
            }
        }

        listView = (ListView) findViewById(R.id.listView_l);
        titleBar = new TitleBar(this);
        bottomBar = new ActionBarViews(this);
        filterLabel = (TextView) findViewById(R.id.textView_filter);
        filterEdit = (EditText) findViewById(R.id.edit_filter);
        filterEdit.addTextChangedListener(this);

        setupTexts();

        listView.setOnItemClickListener(this);

        // The second argument is true in either selection mode, where the OK button is handled in
        // onClick.
        titleBar.bindListeners(this, selectMode > 0);
        bottomBar.bindListeners(this);

        if (selectMode == 2) {
            ViewUtil.setVisibility(bottomBar.layout, View.GONE);
        }

        adapter = new EntryAdapter(this, items);
        listView.setAdapter(adapter);

        // Templates are loaded and listed before any import prompt, so hasSameName can mark names
        // that already exist.
        templates = JNIOMapSrv.DbGetCommentTemplateList();
        updateList();

        if (ovListImport != null) {
            confirmImport(ovListImport);
        }

        if (!importPath.isEmpty()) {
            importFromFile(importPath);
        }

        filterEdit.setOnEditorActionListener((textView, i, keyEvent) -> onFilterEditorAction(textView, i, keyEvent));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-negative return means the shared helper has already consumed this result.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, intent) >= 0) return;
        Bundle bundle = ViewUtil.getResultExtras(resultCode, intent);
        if (bundle == null) return;

        switch (requestCode) {
            case 21101:
                // Request 21101 carries the chosen file in strPath, which is decoded the same way
                // as a path passed at startup.
                importFromFile(bundle.getString("strPath"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The do/while(false) block lets each button branch leave with break once it has been
        // handled.
        do {
            if (v == titleBar.backButton) {
                finish();
                break;
            }

            if (v == titleBar.okButton) {
                ArrayList<ListItem> entries = ListItem.getChecked(items);

                if (selectMode == 1) {
                    // Mode 1 needs exactly one checked entry; zero or two checked entries both get
                    // the same toast.
                    if (1 != entries.size()) {
                        oFun.showToast(this, StringRes.translate("请选择单个条目"));
                        break;
                    }

                    String name = DataUtil.bytesToStr(DataUtil.castAs(entries.get(0).data, VcCommentTemplate.class).strName);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bCompany", company);
                    bundle.putString("sTempName", name);
                    ViewUtil.finishWithResult(this, bundle);
                    break;
                } else if (selectMode == 2) {
                    if (items.isEmpty()) {
                        oFun.showToast(this, StringRes.translate("没有任何条目"));
                        break;
                    }

                    // With nothing checked, a confirmation offers to return every listed item
                    // instead.
                    if (entries.isEmpty()) {
                        oFun.showConfirm(this, null, StringRes.translate("您确定要选择所有条目吗？"),
                                (dialog, which) -> {
                                    shareAllItems(dialog, which);
                                });
                    } else {
                        shareTemplates(entries);
                    }
                }
                break;
            }
            if (v == bottomBar.invertButton) {
                int i;
                for (i = 0; i < items.size(); ++i) {
                    items.get(i).checked = !items.get(i).checked;
                }
                adapter.notifyDataSetChanged();
                break;
            }
            if (v == bottomBar.deleteButton) {
                // 删除选择的条目
                ArrayList<String> sa = new ArrayList<>();
                // Names are gathered in list order and the loop stops at 200, so with 250 checked
                // only the first 200 are sent for deletion.
                for (int i = 0, n = items.size(); i < n; ++i) {
                    ListItem item = items.get(i);
                    if (!item.checked) continue;
                    sa.add(DataUtil.bytesToStr(DataUtil.castAs(item.data, VcCommentTemplate.class).strName));
                    if (sa.size() >= 200) break;
                }

                String message;
                do {
                    if (sa.isEmpty()) {
                        oFun.showToast(this, StringRes.translate("请至少选择1个条目"));
                        break;
                    }
                    message = StringRes.translate("确定要删除所有选择的条目吗？");
                    // The count is taken again over all items because sa stops at 200 and cannot
                    // show that more were checked.
                    if (ListItem.countChecked(items) > 200) {
                        message = StringRes.translate("一次最多只能刪除200个备注模板,超过200个部分的模板将会被忽略。确定要删除吗？");
                    }

                    oFun.showConfirm(this, null, message,
                            (dialog, which) -> {
                                deleteTemplates(sa, dialog, which);
                            });
                } while (false);
                break;
            }

            if (v == bottomBar.shareButton) {
                // Sharing is abandoned when oFun.checkShareAllowed refuses it.
                if (!oFun.checkShareAllowed(this, false)) break;
                confirmShareChoice(false);
                break;
            }
            if (v == bottomBar.importButton) {
                FileSelectActivity.openFileSelect(this, AsgConstants.OV_FILE_TEMPLATE);
                break;
            }
            if (v == bottomBar.exportButton) {
                confirmShareChoice(true);
                break;
            }
        } while (false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        // Only type 12 entries toggle; updateList only creates that type, so every row here is
        // checkable.
        ListItem item = items.get(position);
        if (item == null) return;
        int type = item.type;
        StringRes.logValue(type);
        // 12: checkable entry
        if (type == 12) {
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {

    }

    @Override
    public void onTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit rebuilds the whole list from templates with the new filter.
        refreshFilter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void setupTexts() {
        ViewUtil.setText(titleBar.title, StringRes.translate("备注模板管理"));
        ViewUtil.setText(titleBar.okButton, StringRes.translate("确定"));
        ViewUtil.setText(bottomBar.invertButton, StringRes.translate("反选"));
        ViewUtil.setText(bottomBar.deleteButton, StringRes.translate("删除"));
        ViewUtil.setText(bottomBar.shareButton, StringRes.translate("分享"));
        ViewUtil.setText(bottomBar.importButton, StringRes.translate("导入"));
        ViewUtil.setText(bottomBar.exportButton, StringRes.translate("导出"));

        ViewUtil.setText(filterLabel, StringRes.translate("关键字过滤"));
        ViewUtil.setHint(filterEdit, StringRes.translate("您可以输入关键字进行过滤"));
    }

    void exportTemplates() {
        // The save dialog calls back with the chosen folder, which exportToFile encodes the
        // selected templates into.
        ExportCallback callback = (parent, nameWithExt) -> exportToFile(parent, nameWithExt);

        String tempName = StringRes.translate("备注模板");
        String defaultExt = JNIOCommon.GetOvFileExt(AsgConstants.OV_FILE_TEMPLATE);
        TimePickerUtil.showSaveFileDialog(this, tempName, defaultExt, callback);
    }

    private void exportToFile(String parentPath, String fileNameWithExt) {
        // With no error array, the summary text is not collected; the handle is created here and
        // released right after encoding.
        long fndHandle = buildSelectedHandle(null);
        boolean success = JNIOCommon.OvobjEncodeF(parentPath, fndHandle, null);
        JNIOMapSrv.FreeSrvMsg(fndHandle, 1);
        oFun.showToast(this, StringRes.translate(success ? "操作成功" : "保存文件失败"));
    }

    void refreshFilter() {
        updateList();
    }

    void importFromFile(String path) {
        byte[] filebuf = DataUtil.strToBytes(path);
        long fndHandle = JNIOMapSrv.NewFndMsg();
        String error;

        do {
            // A zero return means success; any other code is turned into readable text by
            // GetOvobjDecodeErrTxt.
            int ret = JNIOCommon.OvobjDecodeF(fndHandle, filebuf, null);
            if (ret == 0) {
                VcCommentTemplate[] ovListImport = DataUtil.castArray(JNIOmShare.GetFndMsgObjList(fndHandle, 43),
                        VcCommentTemplate.class);
                // The handle is released on both paths: here after the list is copied out, and
                // below after the error text is read.
                JNIOMapSrv.FreeSrvMsg(fndHandle, 1);
                confirmImport(ovListImport);
                break;
            }

            error = JNIOCommon.GetOvobjDecodeErrTxt(ret);

            JNIOMapSrv.FreeSrvMsg(fndHandle, 1);

            oFun.showToast(this, error);
        } while (false);
    }

    void confirmImport(VcCommentTemplate[] ovListImport) {
        int nTemp = DataUtil.arrayLength(ovListImport);
        if (nTemp <= 0) {
            oFun.showToast(this, StringRes.translate("没有可导入的对象"));
            return;
        }

        String title = StringRes.translate("备注模板");
        StringBuilder prompt = new StringBuilder();

        // Each line reads like "2. name", with a bracketed overwrite marker when a listed template
        // already has that name.
        for (int ii = 0; ii < nTemp; ++ii) {
            prompt.append(StringRes.format("%d. %s", ii + 1, DataUtil.bytesToStr(ovListImport[ii].strName)));
            if (hasSameName(ovListImport[ii])) {
                prompt.append(StringRes.format("[%s]", StringRes.translate("覆盖")));
            }
            prompt.append("\n");
        }
        prompt.append(StringRes.format("\n%s", StringRes.translate("确定要导入吗？")));

        oFun.showConfirmWithButton(this, title, prompt.toString(),
                (dialog, which) -> {
                    saveImportedTemplates(nTemp, ovListImport, dialog, which);
                },
                StringRes.translate("导入"));
    }

    /**
     * Compares raw name bytes against the entries currently in items, searching from the end of
     * the list.
     */
    public boolean hasSameName(VcCommentTemplate templateA) {
        for (int i = items.size() - 1; i >= 0; --i) {
            VcCommentTemplate templateB = DataUtil.castAs(items.get(i).data, VcCommentTemplate.class);
            if (DataUtil.bytesEqual(templateA.strName, templateB.strName))
                return true;
        }
        return false;
    }

    /**
     * Each template is written through DbSetCommentTemplate, then the list is reloaded so new and
     * overwritten entries appear.
     */
    private void saveImportedTemplates(int nCount, VcCommentTemplate[] templates, DialogInterface dialog, int which) {
        int ii;
        for (ii = 0; ii < nCount; ++ii) {
            JNIOMapSrv.DbSetCommentTemplate(templates[ii]);
        }
        this.templates = JNIOMapSrv.DbGetCommentTemplateList();

        updateList();
    }

    void shareSelected() {
        String[] error = new String[1];
        // error[0] receives the text summary of the chosen templates, and the handle is passed on
        // to FndSelectActivity.
        long fndHandle = buildSelectedHandle(error);

        FndSelectActivity.start(this, fndHandle, error[0]);
    }

    /**
     * Builds a new message handle holding the checked templates, or every listed template when
     * none is checked, and returns it to the caller, who must free it.
     */
    public long buildSelectedHandle(String[] error) {
        int nItem = items.size();
        int nCheck = ListItem.countChecked(items);
        boolean checked;
        StringBuilder builder = new StringBuilder();
        long fnd = JNIOMapSrv.NewFndMsg();
        int count = 0;

        for (int ii = 0; ii < nItem; ++ii) {
            ListItem item = items.get(ii);
            // nCheck == 0 makes every row count as chosen; otherwise only checked rows do.
            checked = nCheck == 0;
            if (!checked) {
                checked = item.checked;
            }
            if (!checked) continue;
            VcCommentTemplate vcTemp = DataUtil.castAs(item.data, VcCommentTemplate.class);
            if (vcTemp == null) continue;
            // The full template is fetched again by name; rows that no longer exist in the
            // database are skipped and not counted.
            vcTemp = JNIOMapSrv.DbGetCommentTemplateData(DataUtil.bytesToStr(vcTemp.strName));
            if (vcTemp == null) continue;
            long cmtTempHandle = JNIOCommon.NewCommentTemplateP(vcTemp);
            JNIOmShare.AddFndMsgSignObj(fnd, cmtTempHandle, 43);
            ++count;
            // count is incremented first, so the summary numbering starts at 1.
            String objText = JNIOCommon.FmtObjBufMsgTxt(cmtTempHandle, 43, count);
            builder.append(objText);
            // The per-template handle is freed after it has been added and formatted; only fnd
            // survives the loop.
            JNIOmShare.FreeCommentTemplate(cmtTempHandle, 1, true);
        }

        if (error != null && error.length > 0) error[0] = builder.toString();
        return fnd;
    }

    /**
     * Returns the names plus the company flag to the caller and closes the screen.
     */
    void shareTemplates(ArrayList<ListItem> entries) {
        ArrayList<String> sa = new ArrayList<>();
        String name;

        for (ListItem item : entries) {
            VcCommentTemplate template = DataUtil.castAs(item.data, VcCommentTemplate.class);
            name = DataUtil.bytesToStr(template.strName);
            sa.add(name);
        }

        Bundle bd = new Bundle();
        bd.putBoolean("bCompany", company);
        bd.putStringArrayList("saTempNameList", sa);
        ViewUtil.finishWithResult(this, bd);
    }

    public void updateList() {
        String filter = ViewUtil.getText(filterEdit);
        // Matching ignores case: filter "Ab" becomes "ab", so "Grab" is kept and its row
        // highlights "ab".
        filter = filter.toLowerCase();

        items.clear();
        int nTemp = DataUtil.arrayLength(templates);
        for (int i = 0; i < nTemp; ++i) {
            VcCommentTemplate template = templates[i];
            String templateName = DataUtil.bytesToStr(template.strName);
            String nameLower = templateName.toLowerCase();

            // An empty filter keeps every template and sets no highlight.
            if (!filter.isEmpty() && !nameLower.contains(filter)) continue;

            String desc = StringRes.translate("名称") + ": " + templateName + "\n";
            desc += StringRes.translate("大小") + ": " + JNIOCommon.hfmtbytes(template.nLen) + "\n";
            desc += StringRes.translate("修改时间") + ": " + DateUtils.formatTime(template.tmModify, "yyyy-mm-dd hh:mi") + "\n";
            desc += StringRes.translate("创建时间") + ": " + DateUtils.formatTime(template.tmCreate, "yyyy-mm-dd hh:mi");

            ListItem item = new ListItem(desc, 12);
            // Rows are checkable type 12 and get view flag 4096.
            item.viewFlags = 4096;
            item.data = template;

            if (!filter.isEmpty() && nameLower.contains(filter)) {
                item.highlight = true;
                item.highlightText = filter;
                item.highlightColor = Color.RED;
            }

            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    void confirmShareChoice(boolean all) {
        // Share passes all=false and export passes all=true; after the scope prompt, onShareChoice
        // runs the matching action.
        oFun.chooseSelectionScope(this, all, items.size(), ListItem.countChecked(items), () -> {
            onShareChoice(all);
        });
    }

    private void onShareChoice(boolean all) {
        if (all) {
            exportTemplates();
        } else {
            shareSelected();
        }
    }

    private boolean onFilterEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            // 当点击键盘上的确认按钮时的逻辑
            refreshFilter();
        }
        // Returning false lets the keyboard carry on with its default handling of the action.
        return false; // 返回 false 表示未处理事件
    }

    private void shareAllItems(DialogInterface dialog, int which) {
        shareTemplates(items);
    }

    private void deleteTemplates(ArrayList sa, DialogInterface dialog, int which) {
        // Deletes by name in one call, then reloads so the list no longer shows the removed
        // entries.
        JNIOMapSrv.DbDelCommentTemplate(DataUtil.listToArray(sa, String.class));
        this.templates = JNIOMapSrv.DbGetCommentTemplateList();
        updateList();
    }
}
