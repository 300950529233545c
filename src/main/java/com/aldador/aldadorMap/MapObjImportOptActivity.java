/*
 * Lets the user pick a target group, an import mode and whether to import attachments, then
 * returns those choices to the calling screen. readBundleExtras loads the caller's extras first,
 * and buildItems turns the fields into list rows. A row click either opens the group picker
 * (request 1002), opens a single-choice screen whose result is written back into importOpt, or
 * flips the attachment switch. On confirm, the screen checks that a group is selected and that
 * something would actually be imported, then returns iImportOpt, idGroup and bImportAtta.
 * buildItems reads groupName and importOpt, so both must be set before it runs.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * 导入对象到指定分组
 */
public class MapObjImportOptActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener{
    /**
     * Target group id. A value of 0 from the extras closes the screen, and a picker result of 0
     * leaves it unchanged.
     */
    int groupId;
    /**
     * When true, the option row offers merge (2) and no-merge (0), and merge becomes the default;
     * otherwise it offers add (0) and overwrite (1).
     */
    boolean optionsDisabled = false; //禁止修改选项
    boolean importAttachments = true;//导入附件
    /**
     * When true, buildItems adds the attachment switch row, and onClick applies the
     * all-attachments check before returning.
     */
    boolean attrDisabled = true;
    boolean allAttachments = false; //是否全部为附件
    VcMapObjCntDetail objDetail = null; //对象详情
    ArrayList<ListItem> items = new ArrayList<>();
    SettingItemAdapter adapter = null;
    String groupName = null;           // 目标分组名称
    int importOpt = 0;                 // 导入选项：0=添加/不合并，1=覆盖，2=合并

    TitleBar titleBar;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before any layout work; if they are missing or the group is 0,
        // the activity closes without building a view.
        if( !readBundleExtras() )
        {
            finish();
            return;
        }
        setContentView(R.layout.list_title_bar);
        listView = (ListView) findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);
        bindTitleBar();
        listView.setOnItemClickListener(this);
        titleBar.setClickListener(this, true);
        adapter = new SettingItemAdapter(this, items);
        listView.setAdapter(adapter);
        // The name is resolved before buildItems because the group row shows it as its sub-text.
        groupName = ToastUtils.getGroupName(groupId, null);
        // The default value follows the option set that buildItems will offer: 2 (merge) when
        // optionsDisabled is true, else 0 (add).
        importOpt = optionsDisabled ? 2 : 0;
        buildItems();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ViewUtil gets the first chance at every result; a non-negative return means it consumed
        // the result and nothing else runs.
        if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 ) {
            return;
        }
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if( bundle == null ) {
            return;
        }
        switch( requestCode )
        {
            // Result of the group picker started from onItemClick. An id of 0 means nothing was
            // chosen, so the current group stays.
            case 1002:{ // 选择目标分组
                int idGroupSel = bundle.getInt("idGroupSel");
                if( idGroupSel == 0 ) return;
                groupId = idGroupSel;
                groupName = ToastUtils.getGroupName(idGroupSel, null);
                // A full rebuild shows the new group name, and it recreates the option row from
                // importOpt so the current choice survives.
                buildItems();
                break;
            }
            // ACT_SINGLE_CHECK is also used as the request code; iData is the list position that
            // startFromItem received, used here to find the row again.
            case ACT_SINGLE_CHECK:{
                int nSelect = bundle.getInt("nSelect");
                int iData = bundle.getInt("iData");
                ListItem item = items.get(iData);
                if( item == null ) break;
                item.selectedOption = nSelect;
                // importOpt follows the last confirmed choice, so the value returned on confirm
                // matches what the row shows.
                importOpt = item.getSelectedOption();
                item.refresh();
                adapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {


        if( v == titleBar.leftButton )
        {
            finish();
        }
        else if( v == titleBar.rightButton )
        {
            //检测是否选择了分组
            if( oFun.checkGroupSelected(this, groupId) == false ) {
                return;
            }

            //检测附件是否需要导入
            boolean importAttr = attrDisabled;
            if( allAttachments && (importAttr && importAttachments == false ) ) {
                oFun.showMessage(this, null,
                        StringRes.format("%s\n%s",
                                StringRes.get("没有可导入的对象"),
                                StringRes.get("导入对象均为附件,您没有勾选导入附件选项")));
                return;
            }
            // These keys are the whole result handed back to the caller.
            Bundle bundle = new Bundle();
            bundle.putInt("iImportOpt", importOpt);
            bundle.putInt("idGroup", groupId);
            bundle.putBoolean("bImportAtta", importAttachments);
            ViewUtil.setResultAndFinish(this, bundle);
        }
    }

    @Override
    public void onSlipChanged(View view, boolean bSlipON) {
        // Updates both the row and the importAttachments field, because buildItems recreates the
        // row from the field on every rebuild.
        ListItem item = ListItem.fromView( view);
        if( item == null ) return;
        int optType = item.actionType;
        item.checked = bSlipON;
        switch( optType )
        {
            case ACT_IMPORT_ATTA:{
                importAttachments = bSlipON;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if( parent != listView )
        {
            return;
        }
        ListItem item = items.get(position);
        if( item == null )
        {
            return;
        }
        // Type 111 is the switch row set in buildItems. Tapping anywhere on the row goes through
        // the same onSlipChanged path as sliding, with the state inverted.
        if( 111 == item.itemType){ // 开关项：点击整行即切换
            item.slipListener.onSlipChanged(item.view, !item.checked );
        }
        int optType = item.actionType;
        StringRes.trace(optType);
        if( optType == ACT_SELECT_GROUP ) {// 目标分组
            Bundle bundle = new Bundle();
            bundle.putInt("idGroupSel", groupId);
            ViewUtil.startActivityForResult(this, MapGroupSelActivity.class, 1002, bundle);
        }
        else if( optType == ACT_SINGLE_CHECK ) {// 单选框
            SingleCheckActivity.startFromItem(this, position, item);
        }

    }
    void buildItems()
    {
        // The list is cleared and refilled, so this can be called again after any change. Row
        // order is summary, group, option, then the optional attachment switch.
        items.clear();
        String objSumText = "";
        if( objDetail != null )
        {
            // The object count is shown when there are non-attachment objects, or when there are
            // no attachments at all. For example, 3 objects and 2 attachments gives both counts
            // joined by a comma; 0 and 2 gives only the attachments; 0 and 0 gives an object count
            // of 0.
            if( objDetail.iTotalNoAtta != 0 || objDetail.iAtta == 0 ) {
                objSumText = StringRes.formatPlural(
                        StringRes.formatCount("对象: %1个", objDetail.iTotalNoAtta),
                        objDetail.iTotalNoAtta);
            }
            if( objDetail.iAtta != 0 ) {
                if (objSumText.isEmpty() == false) {
                    objSumText += ", ";
                }
                objSumText += StringRes.formatPlural(
                        StringRes.formatCount("附件: %1个", objDetail.iAtta),
                        objDetail.iAtta);
            }
        }
        // Action -1 matches no branch in onItemClick, so the summary row does nothing when tapped.
        ListItem itemObjSum = new ListItem(objSumText, -1);
        items.add( itemObjSum);

        //-------------------------------------------------
        ListItem itemGroup = new ListItem(StringRes.get("导入到文件夹"), ACT_SELECT_GROUP);
        itemGroup.itemType = 112;
        itemGroup.subText = groupName;
        items.add( itemGroup );

        // The number paired with each label is the value that ends up in importOpt and is returned
        // as iImportOpt.
        OptionList nameOpt = new OptionList();
        if( optionsDisabled == true )
        {
            nameOpt.add(
                    StringRes.format("%s[%s]",
                            StringRes.get("合并导入"), StringRes.get("导入到同名文件夹")),
                    2);
            nameOpt.add( StringRes.format("%s[%s]",
                            StringRes.get("不合并导入"), StringRes.get("生成新文件夹")),
                    0);
        }
        else
        {
            nameOpt.add( StringRes.get("添加导入"), 0);
            nameOpt.add( StringRes.get("覆盖导入"), 1);
        }
        ListItem itemOpt = new ListItem(StringRes.get("导入选项"), ACT_SINGLE_CHECK);
        itemOpt.itemType = 112;
        itemOpt.setOptions(nameOpt);
        itemOpt.setOptionIndex(importOpt, 0);
        itemOpt.refresh();
        items.add( itemOpt );

        if( attrDisabled )
        {
            ListItem itemAtta = new ListItem(StringRes.get("导入附件"), ACT_IMPORT_ATTA);
            itemAtta.itemType = 111;
            itemAtta.slipListener = this;
            itemAtta.checked = importAttachments;
            items.add( itemAtta );
        }

        adapter.notifyDataSetChanged();
    }
    boolean readBundleExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            LogUtil.logError(this, "InitBundleData bundle == null");
            return false;
        }
        // Missing int and boolean keys read as 0 and false, so a missing bDisableAttr hides the
        // attachment row even though the field starts as true.
        groupId = bundle.getInt("idGroup");
        optionsDisabled = bundle.getBoolean("bDisableOpt");
        importAttachments = bundle.getBoolean("bImportAtta");
        attrDisabled = bundle.getBoolean("bDisableAttr");
        allAttachments = bundle.getBoolean("bAllAtta");
        // objDetail may be null, in which case buildItems shows an empty summary row.
        objDetail = (VcMapObjCntDetail)bundle.getSerializable("oVcMapObjCntDetail");

        if(groupId == 0)
        {
            LogUtil.logError(this, "InitBundleData idObj == 0");
            return false;
        }
        return true;
    }

    void bindTitleBar()
    {
        ViewUtil.setText(titleBar.titleView, StringRes.get("导入选项"));
        ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
    }
    /**
     * The row ids, which onItemClick, onActivityResult (as request code) and onSlipChanged test.
     */
    private static final int ACT_SELECT_GROUP = 12;    // 目标分组
    private static final int ACT_SINGLE_CHECK = 13;    // 单选选项
    private static final int ACT_IMPORT_ATTA = 14;     // 是否导入附件
}
