/*
 * Lets the user pick a coordinate reference system for a project from a tree built by native
 * calls, optionally with an X/Y/height offset, and returns the choice to the caller. onCreate
 * reads the incoming VcSysCrs, loads the "ProjEarthTree.bin" asset into JNIOMapLib.FillSysPrj, and
 * gets a flat VcCrsNode array from RefreshTree. buildNodeList links that array into SettingItem
 * trees, and refreshList copies the checked node into mSysCrs, expands its ancestors and scrolls
 * to it. Row clicks, popup menus and results from PrjNewCoordActivity all end in refreshAfterOp,
 * which repeats the current search while mSearching is set. The OK button writes the offsets into
 * mSysCrs and returns it.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldador.aldadorLib.MenuBuilder;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrjSysSetActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnToggleListener, ItemActionListener, TextWatcher
{
    ListView mListView; ScrollView mScrollView;
    TitleBar mTitle;
    TextView mTextCur, mTextCommon, mTextAll, mTextOffSet, mTextXDiff, mTextYDiff, mTextZ;
    TextView mTextProjName;
    /**
     * Flat node array from the latest RefreshTree call. buildNodeList reads it, and a refresh
     * replaces it.
     */
    VcCrsNode[] mCrsNodes;
    EditText mEEditSearch, mEditXOffSet, mEditYOffSet, mEditZ;
    Button mBtDetail, mBtCustom, mBtEdit;
    LinearLayout mLayoutOffSet, mLayoutInput;
    SlipButton mBtnOffSet;
    /**
     * The system being edited. It comes from the caller's "oSysCrs" extra, leaf clicks and
     * refreshList overwrite its fields, onActivityResult replaces it with the returned object, and
     * OK sends it back.
     */
    VcSysCrs mSysCrs;
    /**
     * Every PrjNewCoordActivity launch uses this code, and onActivityResult only acts on results
     * that carry it.
     */
    public final int requestCode = 1001;
    CrsListAdapter mAdapter = null;
    /**
     * Selection state made by the most recent onItemAction. The menu actions fill in its wkid and
     * operation type, and onActivityResult hands it to refreshAfterOp; before any item menu has
     * opened it is null, which refreshes the tree the same way the first load does.
     */
    VcCrsSelSta mSelSta;
    int mSelType = 0;           // 0-所有类型 1-只选平面  2-只选地理
    /**
     * Passed as-is to every FillSysPrj and AddCommonCoordList call; nothing in this class assigns
     * it.
     */
    boolean mCreat = false;
    boolean mChange = false;
    /**
     * Mirrors the offset switch. It reaches mSysCrs.bUseOffset only on OK, and only while the
     * offset panel is visible.
     */
    boolean mUseOffSet = false;
    /**
     * Read from the "bParamValid" extra with a default of true. When it is false, OK refuses a
     * system whose param.bUse is set.
     */
    boolean m7ParamFlag = true;
    /**
     * Set by searchAndRefresh and cleared by reloadTree when the search box is empty.
     * refreshAfterOp uses it, together with mSearchString, to repeat the same search after an
     * edit.
     */
    boolean mSearching = false;
    /**
     * The three offsets are loaded from mSysCrs.OfsetXyz after the native load, shown by
     * showCrsInfo, and parsed back from the edit boxes on OK.
     */
    double mOffsetX = 0.0;
    double mOffsetY = 0.0;
    double mOffsetZ = 0.0;
    /**
     * Name shown as the current system. For EPSG types setProjection looks it up natively;
     * otherwise it is the node or caller name. OK refuses to return while it is empty.
     */
    String mNewProjName = "";
    String mSearchString = "";
    /**
     * Wkid handed to FillSysPrj and RefreshTree so the native tree marks it as selected. It starts
     * as the caller's wkid, takes the edited wkid after a modify result, and is emptied after a
     * create result.
     */
    String mSelectedWkid = "";

    final int typeOne = 1;
    final int typeTwo = 2;

    /**
     * Compared with VcCrsNode.iType, held as SettingItem.nodeType. These values decide which popup
     * menu onItemAction builds and which rows isSelectable allows.
     */
    int nodeTypeProj = 0;
    int nodeTypeCommon = 1;
    int nodeTypeSys = 2;

    /**
     * refreshList decodes both bitmaps again on every call and writes them into the same array
     * object that onCreate hands to the adapter.
     */
    Bitmap[] mIcons = new Bitmap[2];
    /**
     * The list object given to the adapter. clear/addAll and toggleAt change what the ListView
     * shows once notifyDataSetChanged runs.
     */
    ArrayList displayList = new ArrayList();
    /**
     * Maps node id to SettingItem. buildNodeList rebuilds it; getSysType and the add-to-common
     * action use it to find a row's parent group.
     */
    Map nodeMap;

    /**
     * Expand all ancestors of {@code node} so the selected leaf is visible.
     */
    public static void expandAncestors(ArrayList displayList, SettingItem node) {
        // Collects every ancestor by walking parent links up to the root, so a leaf at depth 3
        // yields its parent, grandparent and root in that order.
        SettingItem ancestor = node.parent;
        ArrayList toExpand = new ArrayList();
        while (ancestor != null) {
            toExpand.add(ancestor);
            ancestor = ancestor.parent;
        }
        // The order matters because toggleAt inserts an expanded row's children into displayList:
        // an inner ancestor only becomes a row after its outer ancestor has been expanded.
        Collections.reverse(toExpand); // outermost ancestor first
        for (Object o : toExpand) {
            SettingItem a = (SettingItem) o;
            // The index is looked up again on each pass because every expansion shifts later rows.
            // Ancestors missing from the list are skipped, and rows that are already expanded are
            // left alone so that toggling does not collapse them.
            int idx = indexOfNode(displayList, a);
            if (idx >= 0 && !((SettingItem) displayList.get(idx)).isExpanded()) {
                SettingItem.toggleAt(displayList, idx, 1);
            }
        }
    }

    // match by item id
    private static int indexOfNode(ArrayList displayList, SettingItem target) {
        // Linear search that compares itemId rather than object identity. If two rows share an id,
        // the first row wins.
        for (int i = 0; i < displayList.size(); i++) {
            SettingItem it = (SettingItem) displayList.get(i);
            if (it.itemId == target.itemId) return i;
        }
        return -1; // not found
    }

    /** Return previous sibling (left) or null if none. */
    public static SettingItem prevSibling(SettingItem item) {
        int idx = indexInSiblings(item);
        // The test idx <= 0 covers both the first child and an item with no parent, and it returns
        // before getParentItem() is dereferenced. For children [A, B, C], B yields A and A yields
        // null.
        if (idx <= 0) return null;
        List<SettingItem> parentList = item.getParentItem().children;
        return parentList.get(idx - 1);
    }

    /** Return next sibling (right) or null if none. */
    public static SettingItem nextSibling(SettingItem item) {
        int idx = indexInSiblings(item);
        // Short-circuit evaluation keeps getParentItem() from being dereferenced when idx is -1.
        // For children [A, B, C], idx 2 equals size - 1, so C yields null.
        if (idx < 0 || idx >= item.getParentItem().children.size() - 1) return null;
        List<SettingItem> parentList = item.getParentItem().children;
        return parentList.get(idx + 1);
    }

    /** Internal: find position of {@code item} within its parent's children list. */
    public static int indexInSiblings(SettingItem item) {
        if (item == null || item.getParentItem() == null) return -1;
        List<SettingItem> sibs = item.getParentItem().children;
        // Matches by reference (==), unlike indexOfNode, which matches by itemId.
        for (int i = 0; i < sibs.size(); i++) {
            if (sibs.get(i) == item) return i;
        }
        return -1;
    }

    private void reloadTree()
    {
        // Runs after every edit of the search box and again on the IME done action, so each
        // keystroke rebuilds the tree natively.
        String sKey = ViewUtil.getText(mEEditSearch);

        // An empty key leaves search mode and loads the full tree with mSelectedWkid marked. Any
        // other text becomes a search, and both paths rebuild the rows.
        if (sKey.isEmpty()) {
            mSearching = false;
            mCrsNodes = JNIOMapLib.RefreshTree(StringUtil.toNative(mSelectedWkid), null, false);
        } else {
            searchAndRefresh(sKey, null);
        }
        refreshList();
    }

    /**
     * 获取节点的坐标系类型（通过查找所属组名称）
     */
    int getSysType(SettingItem node) {
        // Uses the parent group's name to classify the row. A row whose parent is not in nodeMap,
        // such as a root, counts as nodeTypeCommon.
        int parentId = node.parentId;
        SettingItem parent = (SettingItem) nodeMap.get(parentId);
        if (parent == null) {
            return nodeTypeCommon;
        }
        return JNIOMapLib.GetItemSysType(StringUtil.toNative(parent.name));
    }

    /**
     * 设置展开状态, 刷新树节点树状图
     */
    public void refreshList() {

        // Both icons are decoded from resources on each refresh, before the rows are rebuilt.
        mIcons[0] = BitmapFactory.decodeResource(getResources(), DrawableIds.icon_group);
        mIcons[1] = BitmapFactory.decodeResource(getResources(), DrawableIds.icon_sys);

        displayList.clear();
        // Rebuilds the top-level rows from mCrsNodes. An empty node array leaves no rows.
        displayList.addAll(buildNodeList());

        // 查找选中节点
        SettingItem checkedNode = null;
        // Takes the first checked item found in nodeMap. HashMap iteration order is unspecified,
        // so if several nodes are checked the one chosen is arbitrary.
        Iterator iterator = nodeMap.values().iterator();
        while (iterator.hasNext()) {
            SettingItem node = (SettingItem) iterator.next();
            if (node.checked) {
                checkedNode = node;
                VcCrsNode crsNode = (VcCrsNode) node.objectData;
                // A checked node with a wkid becomes the current system. A checked node without
                // one clears the name, wkid and projection, so OK will refuse to return.
                if (crsNode != null && !crsNode.wkid.isEmpty())
                {
                    // For non-EPSG nodes the display name is set here, before setProjection; for
                    // EPSG nodes setProjection replaces it with the natively looked-up name.
                    if (crsNode.iProjType != eProjSrcType.eEpsg.ordinal())
                        mNewProjName = crsNode.name;

                    mSysCrs.strName = crsNode.name;
                    mSysCrs.strWkid = crsNode.wkid;
                    mSysCrs.param = crsNode.sevenParam;
                    // EPSG nodes pass their wkid as the projection string, and other types pass
                    // their proj text. onItemClick repeats the same copy, so changes here must be
                    // mirrored there.
                    setProjection((crsNode.iProjType == eProjSrcType.eEpsg.ordinal() ? crsNode.wkid : crsNode.proj), crsNode.iProjType);
                }
                else
                {
                    mSysCrs.strProj = "";
                    mSysCrs.strName = "";
                    mSysCrs.strWkid = "";

                    mNewProjName = "";
                    showCrsInfo();
                }
                break;
            }
        }

        // 展开树
        if (checkedNode != null)
        {
            // The checked row's ancestors are expanded first, so the checked row exists in
            // displayList before its index is taken.
            expandAncestors(this.displayList, checkedNode);
            final int idx = indexOfNode(this.displayList, checkedNode);

            // The adapter is notified before the scroll is posted, so the selection index refers
            // to rows the list already has. post defers setSelectionFromTop until after layout and
            // places the row 80 pixels below the top.
            mAdapter.notifyDataSetChanged();

            if (idx >= 0) {
                mListView.post(() -> mListView.setSelectionFromTop(idx, 80));
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    void updateOffsetVisibility(int sysType) {
        // The offset panel shows only when sysType is 2. The switch shows checked only when the
        // panel is allowed and mSysCrs.bUseOffset is set, yet mUseOffSet copies bUseOffset either
        // way.
        ViewUtil.setVisible(mLayoutOffSet, (sysType == 2 ? View.VISIBLE : View.GONE));
        boolean canOffSet = sysType == 2;
        mBtnOffSet.setCheck(canOffSet && mSysCrs.bUseOffset);
        mUseOffSet = mSysCrs.bUseOffset;
        ViewUtil.setVisible(mLayoutInput, (canOffSet && mUseOffSet ? View.VISIBLE : View.GONE));
    }
    void searchAndRefresh(String sKey, VcCrsSelSta sel)
    {
        // Records the key so that refreshAfterOp can repeat the search later. The refreshed tree
        // is requested with the search flag set and the current selection passed through.
        mSearching = true;
        mSearchString = sKey;
        JNIOMapLib.SearchTheNode(StringUtil.toNative(sKey));

        // This method does not rebuild the rows; its callers call refreshList afterwards.
        mCrsNodes = JNIOMapLib.RefreshTree(StringUtil.toNative(mSelectedWkid), sel, true);
    }
    void setProjection(String proj, int iType) {
        // Only EPSG types get their name from the native lookup here. Other types show whatever
        // mNewProjName the caller set beforehand, so callers must assign the name before calling
        // this method.
        mSysCrs.strProj = proj;
        mSysCrs.iType = iType;

        if(iType == eProjSrcType.eEpsg.ordinal())
            mNewProjName = StringUtil.fromNative(JNIOMapLib.getCrsName(false, StringUtil.toNative(proj), iType));
        ViewUtil.setText(mTextProjName, mNewProjName);
    }

    /**
     * 弹出重命名对话框
     */
    void showRenameDialog(VcCrsNode node, VcCrsSelSta sel)
    {
        // The dialog callback runs after the user confirms. Empty input shows a message, and an
        // unchanged name returns without any native call.
        DialogUtil.showInputDialog(this, input -> {
            if (input.isEmpty())
            {
                oFun.showMessage(this, null, StrUtil.localize("名称不能为空"));
                return;
            }

            if (input.equals(node.name)) return;

            // The new name goes into the selection state so that the refresh after a successful
            // rename can find the renamed node.
            sel.strName = input;

            int ret = JNIOMapLib.ModifyCommonCoord(node, StringUtil.toNative(input));

            // The native rename returns -1 for a name it will not accept and -2 for a name that
            // already exists. Any other value counts as success and refreshes the tree.
            if (ret == -1)
            {
                oFun.showMessage(this, null, StrUtil.localize("此名称不可用，请修改"));
            }
            else if (ret == -2)
            {
                oFun.showMessage(this, null, StrUtil.localize("该名称已存在，请重新输入"));
            }
            else
            {
                refreshAfterOp(sel);
            }
        }, StrUtil.localize("修改名称"),
                StrUtil.format("%s:", StrUtil.localize("请输入名称")),
                node.name, null, null, 0);
    }
    void showCrsInfo()
    {
        // Offsets are shown with Java's double-to-string conversion: 0.0 becomes "0.0", and
        // 12345678.9 becomes "1.23456789E7".
        ViewUtil.setText(mTextProjName, mNewProjName);
        ViewUtil.setText(mEditXOffSet, "" + mOffsetX);
        ViewUtil.setText(mEditYOffSet, "" + mOffsetY);
        ViewUtil.setText(mEditZ, "" + mOffsetZ);
    }

    @Override
    public void onClick(View v)
    {
        do
        {
            if (v == mTitle.backButton)
            {
                // Back closes the screen without setting a result.
                finish();
            }
            else if( v == mTitle.okButton)
            {
                // Offsets are read from the edit boxes only while the panel is visible. Otherwise
                // they are zeroed and switched off, so a system without the offset panel never
                // carries an offset back.
                if (ViewUtil.isVisible(mLayoutOffSet))
                {
                    mOffsetX = JNIOCommon.atof(ViewUtil.getText(mEditXOffSet));
                    mOffsetY = JNIOCommon.atof(ViewUtil.getText(mEditYOffSet));
                    mOffsetZ = JNIOCommon.atof(ViewUtil.getText(mEditZ));

                    mSysCrs.OfsetXyz[0] = mOffsetX;
                    mSysCrs.OfsetXyz[1] = mOffsetY;
                    mSysCrs.OfsetXyz[2] = mOffsetZ;
                    mSysCrs.bUseOffset = mUseOffSet;
                }
                else
                {
                    mSysCrs.OfsetXyz[0] = 0.0;
                    mSysCrs.OfsetXyz[1] = 0.0;
                    mSysCrs.OfsetXyz[2] = 0.0;
                    mSysCrs.bUseOffset = false;
                }

                // Checks run in order: a projection and a name are required, then the
                // seven/four-parameter restriction applies, and then checkSelType.
                if (mSysCrs.strProj.isEmpty() || mNewProjName.isEmpty())
                {
                    oFun.showMessage(this, null, StrUtil.localize("请选择一个坐标类型，再点击[确定]"));
                }
                else if( !m7ParamFlag && mSysCrs.param.bUse)
                {
                    oFun.showMessage(this, null, StrUtil.localize("不支持选择带七参数\\四参数的自定义坐标！"));
                }
                else
                {
                    if (checkSelType())
                    {
                        // For non-EPSG types the returned name is the shown name rather than the
                        // node name.
                        if (mSysCrs.iType != eProjSrcType.eEpsg.ordinal())
                        {
                            mSysCrs.strName = mNewProjName;
                        }
                        // The caller receives the system under "oSysCrs" and its display name
                        // under "mProjSysName".
                        Bundle extras = new Bundle();
                        extras.putSerializable("oSysCrs", mSysCrs);
                        extras.putString("mProjSysName", mNewProjName);
                        ViewUtil.setResultAndFinish(this, extras);
                    }
                }
            }
            else if(v == mBtDetail)
            {
                // Detail needs a name both in the field and on screen. A system-defined type only
                // shows a message, EPSG opens the details screen by name, and WKT, param and proj
                // types open the editor.
                if (mNewProjName.isEmpty() || ViewUtil.getViewText(mTextProjName).isEmpty())
                {
                    oFun.showMessage(this, null, StrUtil.localize("当前未选中坐标系"));
                }
                else if( mSysCrs.iType == eProjSrcType.eSysDefine.ordinal())
                {
                    oFun.showMessage(this, null, StrUtil.formatIndexed(StrUtil.localize("当前坐标系为:%1"), mNewProjName));
                }
                else if( mSysCrs.iType == eProjSrcType.eEpsg.ordinal())
                {
                    Bundle extras = new Bundle();
                    extras.putString("mProjSysName", mNewProjName);
                    ViewUtil.startActivity(this, PrjDetailsActivity.class, extras);
                }
                else if( mSysCrs.iType == eProjSrcType.eWkt.ordinal() || mSysCrs.iType == eProjSrcType.eParam.ordinal() || mSysCrs.iType == eProjSrcType.eProj.ordinal())
                {
                    VcCrsNode rootNode = null;
                    // 找到第一个根节点
                    List<SettingItem> roots = SettingItem.rootsOf(displayList);
                    if (!roots.isEmpty()) {
                        SettingItem r = roots.get(0);
                        rootNode = (VcCrsNode) r.objectData;
                    }

                    if (rootNode != null)
                    {
                        int selRootWkid = JNIOCommon.atoi(rootNode.wkid);
                        // Because && binds tighter than ||, this tests (1..200) || "Unknown". A
                        // root wkid of "150" opens the editor; "5000" does nothing.
                        if (selRootWkid > 0 && selRootWkid <= 200 || rootNode.wkid.equals("Unknown"))
                        {
                            Bundle extras = new Bundle();
                            extras.putSerializable("oSysCrs", mSysCrs);
                            extras.putSerializable("oCrsNode", rootNode);
                            extras.putBoolean("bCreatePrj", false);
                            ViewUtil.startActivityForResult(this, PrjNewCoordActivity.class, requestCode, extras);
                        }
                    }
                }
            }
            else if(v == mBtCustom || v == mBtEdit)
            {
                VcCrsNode selNode = null;

                VcCrsNode spcNode = null;
                List<SettingItem> roots = SettingItem.rootsOf(displayList);
                if (!roots.isEmpty()) {
                    SettingItem r = roots.get(0);
                    spcNode = (VcCrsNode) r.objectData;
                }
                if (spcNode != null)
                {
                    // The first root decides the action. A wkid of 1..200 (for example "12") makes
                    // it the node to edit and shows the menu. A wkid of zero or below clears it,
                    // so creation gets no node. A wkid above 200 (for example "300") is passed to
                    // creation as its node.
                    int selRootWkid = JNIOCommon.atoi(spcNode.wkid);
                    if (selRootWkid > 0 && selRootWkid <= 200)
                    {
                        selNode = spcNode;
                        spcNode = null;
                    }
                    else if (selRootWkid <= 200)
                        spcNode = null;
                }

                if( selNode == null)
                {
                    // Creation always starts from a fresh WKT-type system with bCreatePrj set.
                    VcSysCrs localCrs = new VcSysCrs();
                    localCrs.iType = eProjSrcType.eWkt.ordinal();
                    Bundle extras = new Bundle();
                    extras.putSerializable("oSysCrs", localCrs);
                    extras.putSerializable("oCrsNode", spcNode);
                    extras.putBoolean("bCreatePrj", true);
                    ViewUtil.startActivityForResult(this, PrjNewCoordActivity.class, requestCode, extras);
                }
                else
                {
                    MenuBuilder popup = new MenuBuilder();
                    VcSysCrs refCrs = new VcSysCrs();
                    refCrs.iType = eProjSrcType.eWkt.ordinal();
                    // selNode is reassigned above, so the lambdas capture this effectively final
                    // alias instead.
                    VcCrsNode copiedNode = selNode;
                    popup.addItem(StrUtil.localize("新建坐标系"), () -> {
                        Bundle extras = new Bundle();
                        extras.putSerializable("oSysCrs", refCrs);
                        extras.putSerializable("oCrsNode", null);
                        extras.putBoolean("bCreatePrj", true);
                        ViewUtil.startActivityForResult(this, PrjNewCoordActivity.class, requestCode, extras);
                    });
                    popup.addItem(StrUtil.localize("修改坐标系") , () -> {
                        // Modifying takes the node's own projection type. Creating keeps WKT with
                        // no node.
                        refCrs.iType = copiedNode.iProjType;

                        Bundle extras = new Bundle();
                        extras.putSerializable("oSysCrs", refCrs);
                        extras.putSerializable("oCrsNode", copiedNode);
                        extras.putBoolean("bCreatePrj", false);
                        ViewUtil.startActivityForResult(this, PrjNewCoordActivity.class, requestCode, extras);
                    });

                    DialogUtil.showMenuDialog(this, StrUtil.localize("编辑"), popup);
                }
            }
        } while (false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the activity finishes before any layout is set.
        if (!loadArguments()) {
            finish();
            return;
        }

        setContentView(LayoutRes.prj_sys_set);

        mListView = (ListView) findViewById(ResourceIds.list_crs);
        mScrollView = (ScrollView) findViewById(ResourceIds.scroll_view);

        // TitleBar must exist before applyLabels, which writes to its title and OK views.
        mTitle = new TitleBar(this);
        mTextCur = (TextView) findViewById(ResourceIds.text_cur);
        mTextCommon = (TextView) findViewById(ResourceIds.text_common);
        mTextAll = (TextView) findViewById(ResourceIds.text_all);
        mTextOffSet = (TextView) findViewById(ResourceIds.text_offset);
        mTextXDiff = (TextView) findViewById(ResourceIds.text_x_diff);
        mTextYDiff = (TextView) findViewById(ResourceIds.text_y_diff);
        mTextZ = (TextView) findViewById(ResourceIds.text_z);

        mTextProjName = (TextView) findViewById(ResourceIds.text_proj_name);
        mEEditSearch = (EditText) findViewById(ResourceIds.edit_search);
        mEditXOffSet = (EditText) findViewById(ResourceIds.edit_x_offset);
        mEditYOffSet = (EditText) findViewById(ResourceIds.edit_y_offset);
        mEditZ = (EditText) findViewById(ResourceIds.edit_z);

        mBtDetail = (Button) findViewById(ResourceIds.btn_detail);
        mBtCustom = (Button) findViewById(ResourceIds.btn_custom);
        mBtEdit = (Button) findViewById(ResourceIds.btn_edit);

        mLayoutOffSet = (LinearLayout) findViewById(ResourceIds.layout_offset);
        mBtnOffSet = (SlipButton) findViewById(ResourceIds.slip_offset);

        mLayoutInput = (LinearLayout) findViewById(ResourceIds.layout_input);

        applyLabels();

        mNewProjName = "";
        mSearchString = "";
        // Depends on mSysCrs, which loadArguments has already filled.
        mSelectedWkid = mSysCrs.strWkid;

        mUseOffSet = false;
        mOffsetX = 0.0;
        mOffsetY = 0.0;
        mOffsetZ = 0.0;
        mChange = false;
        mSearching = false;
        // mSelType is assigned only here, so checkSelType accepts every type.
        mSelType = PrjSysSelType.CanSelAllType.ordinal();
        // A non-EPSG caller keeps its own name. For EPSG, setProjection looks the name up after
        // the native load.
        if (mSysCrs.iType != eProjSrcType.eEpsg.ordinal())
            mNewProjName = mSysCrs.strName;

        mListView.setOnItemClickListener(this);
        mTitle.init(this, true);
        mBtDetail.setOnClickListener(this);
        mBtCustom.setOnClickListener(this);
        mBtEdit.setOnClickListener(this);
        mBtnOffSet.setOnSlipChangedListener(this);

        mAdapter = new CrsListAdapter(this, displayList, mIcons);
        mListView.setAdapter(mAdapter);

        // The list sits inside a ScrollView. While a finger is down the parent is told not to
        // intercept, so the list can scroll itself; on ACTION_UP the parent may intercept again.
        // Returning false leaves normal list handling in place.
        mListView.setOnTouchListener((v1, event) -> {
            // Disallow the touch request for parent scroll on touch of child view
            mScrollView.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
            return false;
        });

        byte[] trData = oFun.readAssetBytes(this, "ProjEarthTree.bin");
        // A missing or empty asset shows a message, and the activity finishes when that message is
        // dismissed.
        if (null == trData || 0 >= trData.length) {
            oFun.showMessageWithCallback(this, null, StrUtil.localize("加载数据失败"), (dialog, which) -> {
                finish();
            });
            return;
        }

        if (!JNIOMapLib.FillSysPrj(mCreat, StringUtil.toNative(mSelectedWkid), trData, mSysCrs)) {
            oFun.showMessageWithCallback(this, null, StrUtil.localize("加载数据失败"), (dialog, which) -> {
                finish();
            });
            return;
        }

        // The projection and offsets are read from mSysCrs only after FillSysPrj has received it.
        setProjection(mSysCrs.strProj, mSysCrs.iType);
        mOffsetX = mSysCrs.OfsetXyz[0];
        mOffsetY = mSysCrs.OfsetXyz[1];
        mOffsetZ = mSysCrs.OfsetXyz[2];

        // The first tree is unsearched, with the caller's wkid marked.
        mCrsNodes = JNIOMapLib.RefreshTree(StringUtil.toNative(mSelectedWkid), null, false);

        int sysType = JNIOMapLib.GetSysCrsType(mSysCrs);
        updateOffsetVisibility(sysType);

        // refreshList may overwrite mSysCrs from the checked node, so showCrsInfo runs after it.
        refreshList();

        showCrsInfo();

        // The watcher is registered last, so that every later edit of the box rebuilds a tree that
        // already exists.
        mEEditSearch.addTextChangedListener(this);

        mEEditSearch.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                reloadTree();
            }
            // Returning false leaves the editor action unconsumed.
            return  false;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each character typed triggers a full native search and row rebuild.
        reloadTree();
    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View view, SettingItem item, Object data) {
        // Called from the adapter for a row's action. The menu it builds depends on item.nodeType.
        final String name = item.name;
        final MenuBuilder popup = new MenuBuilder();
        VcCrsSelSta sel = new VcCrsSelSta();
        // A new selection state replaces mSelSta each time, so a later onActivityResult refresh
        // uses the state of the last menu that was opened.
        mSelSta = sel;
        sel.iCrsType = getSysType(item);
        VcCrsNode node = (VcCrsNode) item.objectData;
        int itemType = item.nodeType;
        if (itemType == nodeTypeProj) {
            popup.addItem(StrUtil.localize("修改节点名称"), () -> {
                mSelSta.strWkid = node.wkid;
                // Rename and modify actions use 1 as iOptType, and delete actions use 2.
                mSelSta.iOptType = 1;

                // Names the native library reports as system-defined cannot be renamed.
                if (JNIOMapLib.IsSysDefCoordName(StringUtil.toNative(node.name))) {
                    oFun.showMessage(this, null, StrUtil.localize("该坐标不支持重命名操作"));
                    return;
                }
                showRenameDialog(node, mSelSta);
            });
            popup.addItem(StrUtil.localize("删除节点"), () -> {
                // A return of -1 means the node may not be deleted. On success the selection moves
                // to the left neighbour, or to the right one if there is none, so the refresh
                // marks a nearby row.
                if (JNIOMapLib.DelCommonCoord(node) == -1) {
                    oFun.showMessage(this, null, StrUtil.localize("该坐标不支持删除操作"));
                } else {
                    mSelSta.iOptType = 2;

                    // The in-memory tree still holds the deleted item at this point, so its
                    // siblings can still be found.
                    SettingItem prev = prevSibling(item);     // 返回左边兄弟或 null
                    if (prev == null) prev = nextSibling(item);   // 返回右边兄弟或 null

                    if (prev != null) {
                        VcCrsNode nearNode = (VcCrsNode) prev.objectData;
                        if (nearNode != null) {
                            mSelSta.strWkid = nearNode.wkid;
                            if (!mSelSta.strWkid.isEmpty()) {
                                mNewProjName = nearNode.name;
                            } else {
                                mNewProjName = "";
                            }
                            showCrsInfo();
                        }
                    }
                    refreshAfterOp(mSelSta);
                }
            });
        } else if (itemType == nodeTypeSys) {
            popup.addItem(StrUtil.localize("修改坐标系"), () -> {
                mSelSta.strWkid = node.wkid;
                mSelSta.iOptType = 1;

                // The editor receives a copy of the node's type, name, wkid and projection.
                VcSysCrs localCrs = new VcSysCrs();
                localCrs.iType = node.iProjType;
                localCrs.strName = node.name;
                localCrs.strWkid = node.wkid;
                localCrs.strProj = node.proj;

                Bundle extras = new Bundle();
                extras.putSerializable("oCrsNode", node);
                extras.putSerializable("oSysCrs", localCrs);
                extras.putBoolean("bCreatePrj", false);

                ViewUtil.startActivityForResult(this, PrjNewCoordActivity.class, requestCode, extras);
            });

            popup.addItem(StrUtil.localize("删除坐标系"), () -> {
                mSelSta.iOptType = 2;
                int wkid = JNIOCommon.atoi(node.wkid);
                // Only wkids up to 200 are checked. For example, "12" is refused when it equals
                // the system projection's wkid or mSelectedWkid, while "5000" skips this check.
                if (wkid <= 200) {
                    if (JNIOMapLib.GetSysProjStr().strWkid.equals(node.wkid)
                            || mSelectedWkid.equals(node.wkid)) {
                        oFun.showMessage(this, null, StrUtil.localize("该自定义坐标系为系统设置或选中的坐标系，不支持删除操作。"));
                        return;
                    }
                }

                SettingItem prev = prevSibling(item);     // 返回左边兄弟或 null
                if (prev == null) prev = nextSibling(item);   // 返回右边兄弟或 null
                if (prev != null) {
                    VcCrsNode nearNode = (VcCrsNode) prev.objectData;
                    if (nearNode != null) {
                        mSelSta.strWkid = nearNode.wkid;
                        if (!mSelSta.strWkid.isEmpty()) {
                            mNewProjName = nearNode.name;
                        } else {
                            mNewProjName = "";
                        }
                        showCrsInfo();
                    }
                }

                // After the native delete, the asset is loaded again and FillSysPrj rebuilds the
                // native tree before the rows are refreshed.
                JNIOMapLib.DelUserCrs(StringUtil.toNative(node.name));
                byte[] trData = oFun.readAssetBytes(this, "ProjEarthTree.bin");
                JNIOMapLib.FillSysPrj(mCreat, StringUtil.toNative(mSelectedWkid), trData, mSysCrs);

                refreshAfterOp(mSelSta);

                // When no neighbour with a wkid was found, the current selection and projection
                // are cleared.
                if (mSelSta.strWkid.isEmpty()) {
                    mNewProjName = "";
                    mSysCrs.strProj = "";
                    mSysCrs.strWkid = "";
                    mSysCrs.strName = "";
                    showCrsInfo();
                }
            });
        } else if (itemType == nodeTypeCommon) {
            popup.addItem(StrUtil.localize("添加到常用坐标系"), () -> {
                final int pid = node.parentId;
                SettingItem group = (SettingItem) nodeMap.get(pid);
                if (group == null) return;

                // The native key joins the group and row names with "|": group "A" and row "B"
                // give "A|B". A return of -1 means the entry is already in the common list.
                String parent = group.name + "|";

                if (JNIOMapLib.AddCommonCoordList(StringUtil.toNative(parent + name), mCreat) == -1) {
                    oFun.showMessage(this, null, StrUtil.localize("该坐标系已存在于常用列表中"));
                } else {
                    // ts is the same object as mSelSta. Switching it to nodeTypeProj with this
                    // node's wkid lets the refresh mark the new common entry.
                    VcCrsSelSta ts = mSelSta;
                    ts.iCrsType = nodeTypeProj;
                    ts.strWkid = node.wkid;
                    refreshAfterOp(ts);
                }
            });
        }
        // The menu is shown for every node type; a type with no matching branch gets an empty
        // menu.
        DialogUtil.showMenuDialog(this, StrUtil.localize("编辑"), popup);
    }
    // slipButton check
    @Override
    public void onCheckedChanged(View view, boolean isChecked)
    {
        // Only the flag and the input row change here. mSysCrs.bUseOffset is updated on OK.
        mUseOffSet = isChecked;
        ViewUtil.setVisible(mLayoutInput, (isChecked ? View.VISIBLE : View.GONE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A shared handler sees the result first, and a non-negative return means it has already
        // handled it.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        do
        {
            Bundle extras = ViewUtil.getResultBundle(resultCode, data);
            if(extras == null) break;
            if (requestCode == this.requestCode) {
                // The returned object replaces mSysCrs entirely.
                mSysCrs = (VcSysCrs) extras.getSerializable("oSysCrs");
                boolean bCreate = extras.getBoolean("bCreatePrj", false);

                if(mSysCrs == null) break;

                // After a modify, the edited system stays selected by wkid. After a create,
                // nothing is preselected.
                if (!bCreate) {
                    mNewProjName = extras.getString("mProjSysName");
                    mSelectedWkid = mSysCrs.strWkid;
                } else {
                    mNewProjName = "";
                    mSelectedWkid = "";
                }
                showCrsInfo();
                // 刷新设置
                byte[] trData = oFun.readAssetBytes(this, "ProjEarthTree.bin");
                // The native tree is rebuilt from the asset before the rows are refreshed, so any
                // changes from the editor appear in them.
                JNIOMapLib.FillSysPrj(mCreat, StringUtil.toNative(mSelectedWkid), trData, mSysCrs);

                refreshAfterOp(mSelSta);

                int sysType = JNIOMapLib.GetSysCrsType(mSysCrs);
                ViewUtil.setVisible(mLayoutOffSet, (sysType == 2 ? View.VISIBLE : View.GONE));
                // Unlike updateOffsetVisibility, this keeps the switch and mUseOffSet as they are
                // and only sets panel visibility.
                boolean canOffSet = (sysType == 2) && mUseOffSet;
                ViewUtil.setVisible(mLayoutInput, (canOffSet ? View.VISIBLE : View.GONE));
            }
        } while ( false );
    }

    // 初始化传入参数
    boolean loadArguments()
    {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            LogUtil.log(this, "InitBundleData bundle == null");
            return false;
        }
        // "oSysCrs" holds the caller's current system. Everything in onCreate after layout reads
        // it.
        mSysCrs = (VcSysCrs) extras.getSerializable("oSysCrs");

        // A caller that omits "bParamValid" allows systems with seven or four parameters.
        m7ParamFlag = extras.getBoolean("bParamValid", true);

        return true;
    }
    // 翻译 界面控件文字
    void applyLabels() {
        // Every label goes through StrUtil.localize. The views and mTitle must already be bound
        // when this runs.
        ViewUtil.setText(mTitle.titleLabel, StrUtil.localize("工程坐标系设置"));
        ViewUtil.setText(mTitle.okButton, StrUtil.localize("确定"));
        ViewUtil.setText(mTextCur, StrUtil.localize("当前坐标系"));
        ViewUtil.setHint(mEEditSearch, StrUtil.localize("您可以输入关键字进行过滤"));
        ViewUtil.setText(mTextAll, StrUtil.localize("可用坐标系"));
        ViewUtil.setText(mTextOffSet, StrUtil.localize("使用校正参数"));
        ViewUtil.setText(mTextXDiff, StrUtil.localize("△X[米]"));
        ViewUtil.setText(mTextYDiff, StrUtil.localize("△Y[米]"));
        ViewUtil.setText(mTextZ, StrUtil.localize("投影高度"));
        ViewUtil.setHint(mTextZ, StrUtil.localize("请输入"));
        ViewUtil.setHint(mEditXOffSet, StrUtil.localize("请输入"));
        ViewUtil.setHint(mEditYOffSet, StrUtil.localize("请输入"));
        ViewUtil.setHint(mEditZ, StrUtil.localize("请输入"));
        ViewUtil.setHint(mBtCustom, StrUtil.localize("自定义坐标系"));
    }

    @Override
    protected void onDestroy()
    {
        // Both native trees, the normal one and the search one, are released before the activity
        // is torn down.
        JNIOMapLib.freePrjTree();
        JNIOMapLib.freePrjTreeSrh();
        super.onDestroy();
    }

    public ArrayList buildNodeList() {
        ArrayList result = new ArrayList();
        // A null or empty node array returns an empty list without rebuilding nodeMap.
        if (mCrsNodes == null || mCrsNodes.length == 0) return result;

        nodeMap = new HashMap<>();

        // 第一遍：创建所有节点
        for (VcCrsNode node : mCrsNodes) {
            boolean selectable = isSelectable(node);
            SettingItem item = new SettingItem();
            item.name = node.name;
            item.itemId = node.id;
            item.level = node.level;
            item.objectData = node;
            item.nodeType = node.iType;
            item.parentId = node.parentId;
            item.selectable = selectable;
            // Leaf status comes from the node's parent flag, not from actual children, so a group
            // with no children is still not a leaf.
            item.isLeaf = !node.bIsParent;
            item.host = this;

            nodeMap.put(node.id, item);
        }

        // 第二遍：设置父子关系
        for (VcCrsNode node : mCrsNodes) {
            SettingItem item = (SettingItem) nodeMap.get(node.id);
            if (item == null) {
                continue;
            }
            int parentId = node.parentId;
            int selIndex = node.iSelIndex;
            // A node is checked only when its iSelIndex equals its own id; -1 marks none.
            if (selIndex != -1) {
                if (selIndex == node.id)
                    item.checked = true;
            }
            // Only roots go into the result, and children are reachable through addChild. For [{id
            // 5, parent 2}, {id 2, parent -1}], row 5 ends up under 2 and the result is [2]. A
            // node whose parent id is missing is dropped.
            if (parentId == -1) {
                result.add(item);
            } else {
                SettingItem parent = (SettingItem) nodeMap.get(parentId);
                if (parent == null) {
                    continue;
                }
                parent.addChild(item);
            }
        }

        return result;
    }

    boolean checkSelType() {

        if (mSelType == PrjSysSelType.CanSelAllType.ordinal()) {
            return true;
        }

        int[] types = new int[1];

        // The native call returns a message and writes the system's category to types[0]; -1 means
        // the category is unknown, and the message is shown.
        String sCheck = StringUtil.fromNative(JNIOMapLib.GetCrsTypeFromSysCrs(mSysCrs, types));

        if (types[0] == -1) {
            oFun.showMessage(this, null, sCheck);
            return false;
        }

        // Plane-only mode accepts plane and Web Mercator. Geographic-only mode accepts GCJ-02,
        // WGS84 and geographic. Any other mode returns false.
        if (mSelType == PrjSysSelType.OnlyPlaneType.ordinal()) {
            if( types[0] == eProjCrsType.eCrsPlane.ordinal()
                    || types[0] == eProjCrsType.eCrsWebMer.ordinal()) {
                return true;
            }
            oFun.showMessage(this, null, StrUtil.localize("只支持选择平面坐标系，请重新选择。"));
            return false;
        } else if (mSelType == PrjSysSelType.OnlyGCSType.ordinal()) {
            if( types[0] == eProjCrsType.eCrsGcj02.ordinal()
                    || types[0] == eProjCrsType.eCrsWgs84.ordinal()
                    || types[0] == eProjCrsType.eCrsGeo.ordinal()) {
                return true;
            }
            oFun.showMessage(this, null, StrUtil.localize("只支持选择地理坐标系，请重新选择。"));
            return false;
        }
        return false;
    }

    boolean isSelectable(VcCrsNode node) {
        // Roots can never be selected, and proj rows only at level 1. For example, a proj row at
        // level 2 is refused while a common row at level 3 is allowed.
        if (node.parentId == -1) return false;
        int nodeType = node.iType;
        if (nodeType == nodeTypeProj && node.level != 1) return false;
        return nodeType == nodeTypeCommon || nodeType == nodeTypeProj || nodeType == nodeTypeSys;
    }

    /**
     * 操作后刷新树并更新adapter
     */
    void refreshAfterOp(VcCrsSelSta selSta) {
        // In search mode the saved search runs again with selSta. Otherwise the full tree is
        // requested. Both paths rebuild the rows.
        if (mSearching) {
            searchAndRefresh(mSearchString, selSta);
            refreshList();
        } else {
            mCrsNodes = JNIOMapLib.RefreshTree(StringUtil.toNative(mSelectedWkid), selSta, false);
            refreshList();
        }
    }

    @Override // listView Item单击
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        do {
            // Only clicks from this activity's own list are handled.
            if (parent != mListView) break;

            SettingItem item = (SettingItem) displayList.get(position);
            // Group rows expand or collapse in place. A leaf clears every check and becomes the
            // only checked row.
            if (item.hasChildren()) {
                SettingItem.toggleAt(displayList, position, 3);
            } else {
                ObjTreeAdapter.clearChecked(displayList);
                item.checked = true;

                VcCrsNode crsNode = (VcCrsNode) item.objectData;
                // A leaf without a node or wkid clears the current system. break leaves the loop
                // here, skipping notifyDataSetChanged.
                if(null == crsNode || crsNode.wkid.isEmpty()){
                    mSysCrs.strProj = "";
                    mSysCrs.strName = "";
                    mSysCrs.strWkid = "";

                    mNewProjName = "";
                    showCrsInfo();
                    break;
                }

                if (crsNode.iProjType != eProjSrcType.eEpsg.ordinal())
                    mNewProjName = crsNode.name;

                mSysCrs.strName = crsNode.name;
                mSysCrs.strWkid = crsNode.wkid;
                mSysCrs.param = crsNode.sevenParam;
                setProjection((crsNode.iProjType == eProjSrcType.eEpsg.ordinal() ? crsNode.wkid : crsNode.proj), crsNode.iProjType);
                // 处理平面、地理 下部工具栏显隐
                VcSysCrs tmpSysCrs = new VcSysCrs();
                tmpSysCrs.strProj = (crsNode.iProjType == eProjSrcType.eEpsg.ordinal() ? crsNode.wkid : crsNode.proj);
                tmpSysCrs.iType = crsNode.iProjType;

                int sysType = JNIOMapLib.GetSysCrsType(tmpSysCrs);
                ViewUtil.setVisible(mLayoutOffSet, (sysType == 2 ? View.VISIBLE : View.GONE));
                boolean canOffSet = (sysType == 2) && mUseOffSet;
                ViewUtil.setVisible(mLayoutInput, (canOffSet ? View.VISIBLE : View.GONE));
            }

            // Redraws the rows after either a toggle or a new check.
            mAdapter.notifyDataSetChanged();

        } while (false);
    }

    /**
     * Its ordinals are compared with mSelType, so reordering the constants changes which mode
     * checkSelType applies.
     */
    enum PrjSysSelType {
        CanSelAllType,
        OnlyPlaneType,
        OnlyGCSType,
    }
    /**
     * Its ordinals are compared with iType and iProjType values from the native layer, so the
     * constant order must match those values.
     */
    enum eProjSrcType
    {
        eNull,
        eEpsg,
        eWkt,
        eProj,
        eParam,
        eSysDefine,
    }
    /**
     * Its ordinals are compared with the category in types[0] that GetCrsTypeFromSysCrs writes, so
     * the constant order must not change.
     */
    enum eProjCrsType
    {
        eCrsGcj02,
        eCrsWgs84,
        eCrsGeo,
        eCrsPlane,
        eCrsWebMer,
        eCrsUnKnown
    }
}
