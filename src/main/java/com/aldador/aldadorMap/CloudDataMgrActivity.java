/*
 * Shows a screen for browsing server-side objects level by level, for the user's own account or,
 * in friend view, for a selected friend, and for selecting entries to download, delete, upload
 * into, share or inspect. A breadcrumb bar (navItems plus the views in naviBar) holds the current
 * path, and reloadList sends a JNIOmClient request suited to the last breadcrumb. Replies come
 * back through onCmdCallback and fill objList, which backs the ListView adapter. Within a level,
 * loadMore and checkPageMatch keep objList aligned with childList or with the server's paging
 * offsets. Command callbacks are enabled in onCreate and disabled in onDestroy, and some are
 * switched off around uploads and downloads. Two CountdownTimers poll download progress and idle
 * scrolling.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ActivityHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as click, item, command, sync, dialog-dismiss and timer listener at once. Every callback
 * works on the shared navItems, objList and childList state, so UI actions and server replies meet
 * in the same fields.
 */
public class CloudDataMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        CmdCallbackListener, DialogDismissListener, DeviceEventListener, OnItemActionListener, CountdownTimer.Callback {

    TitleBar titleBar;
    ToolbarButtons toolbarButtons;
    /**
     * 上方导航栏容器
     */
    LinearLayout naviBar;
    ListView listView;

    private final ArrayList<CloudObjInfo> navItems = new ArrayList<>();
    private final ArrayList<View> arrowViews = new ArrayList<>();

    /**
     * True when the screen was opened to browse friends' storage. That turns on the user picker,
     * the friend-specific toolbar rules and the share-list request at the root.
     */
    boolean isViewFnd;
    boolean isCompany = false;
    /**
     * Read from the launching intent. When set, the upload button only shows an alert.
     */
    boolean cloudExceed = false;
    /**
     * Id passed to fndItem.setup in onCreate, which picks the first selected user in friend view.
     */
    long fndInitId;
    /**
     * Zero means the user's own storage. Any other value is the selected friend's id, and it is
     * passed with every server request.
     */
    long fndId;
    ListItem fndItem = null;
    /**
     * Permission bits for the current top-level folder. Bit 4 allows upload and bit 8 allows
     * delete (see updateToolbar).
     */
    int shareFlags = 0;

    ArrayList<CloudObjInfo> objList = new ArrayList<>();
    ObjListAdapter adapter = null;
    /**
     * Parent id that the current childList or paged request refers to. checkPageMatch drops
     * replies whose idParent differs, so replies from a level the user has already left are
     * ignored.
     */
    long curParentId;
    /**
     * Full ordered child id list for the current level. It is filled by the command-332 reply, and
     * objList must match its first objList.size() entries.
     */
    ArrayList<VcSrvObjGroupChildList> childList = new ArrayList<>();

    /**
     * Wait dialog for an outstanding delete. It is cleared when its command arrives or when the
     * dialog is dismissed.
     */
    ProgressHandle pendingRequest = null;
    /**
     * Fires every 500 ms while a download runs, polling the sync thread for the progress text.
     */
    CountdownTimer progressTimer = new CountdownTimer(this);
    /**
     * Fires every 100 ms for the whole life of the activity. It only drives turning fast-scroll
     * off once scrolling has stopped.
     */
    CountdownTimer refreshTimer = new CountdownTimer(this);
    CfaProgressDialog progressDialog = null;
    boolean scrollIdle = false;
    /**
     * Incremented on every onScroll. When scrolling turns idle its value is copied to
     * scrollCountSnapshot, so the timer can tell whether any scroll happened since then.
     */
    int scrollCount = 0;
    int scrollCountSnapshot = 0;
    int tickCount = 0;
    /**
     * Set once a download thread has been started, so onDestroy knows it must stop the thread.
     */
    boolean syncStarted = false;
    /**
     * Set from the result of command 398 (true when the result is 1). It blocks uploads with a
     * message.
     */
    boolean spaceInsufficient = false;

    /**
     * Most recently created instance. onDestroy clears it only if it still points at this
     * activity, so a newer instance is not cleared.
     */
    @SuppressLint("StaticFieldLeak")
    public static CloudDataMgrActivity current;

    void applyTexts() {
        ViewUtil.setText(titleBar.tvTitle, StringRes.get("云端对象管理"));
        ViewUtil.setText(titleBar.btnRight, StringRes.get("用户"));

        ViewUtil.setText(toolbarButtons.btnDownload, StringRes.get("下载"));
        ViewUtil.setText(toolbarButtons.btnUpload, StringRes.get("上传"));
        ViewUtil.setText(toolbarButtons.btnShare, StringRes.get("分享设置"));
        ViewUtil.setText(toolbarButtons.btnDetail, StringRes.get("详情"));
        ViewUtil.setText(toolbarButtons.btnDelete, StringRes.get("删除"));
        ViewUtil.setText(toolbarButtons.btnMore, StringRes.get("更多"));
    }

    /**
     * Without extras the fields keep their defaults: own storage, personal account, no quota
     * limit. The method returns true in both paths.
     */
    boolean readExtras() {
        Bundle b = getIntent().getExtras();
        if (b == null) {
            return true;
        }
        isViewFnd = b.getBoolean("bViewFnd");
        fndInitId = b.getLong("idFndInit");
        isCompany = b.getBoolean("bCompany");
        cloudExceed = b.getBoolean("bCloudExceed");
        return true;

    }

    /**
     * Appends one breadcrumb: an arrow image before every crumb except the first, then a fixed 100
     * dp single-line label. The arrow list therefore always has one entry fewer than navItems, and
     * trimNavTo relies on that offset.
     */
    public void addNaviItem(CloudObjInfo fi) {
        String name = fi.name;

        if (!navItems.isEmpty()) {
            ImageView arrow = new ImageView(this);
            arrow.setBackgroundResource(R.drawable.dr_arrow);
            naviBar.addView(arrow);
            arrowViews.add(arrow);
        }

        TextView tv = new TextView(this);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        tv.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER_VERTICAL;
        params.width = ActivityHelper.dpToPx(this, 100.0F);
        tv.setLayoutParams(params);
        tv.setPadding(2, 0, 2, 0);
        ViewUtil.setTextColorRes(this, tv, R.drawable.sr_color_table_txt_title_normal);

        ViewUtil.setText(tv, name);

        tv.setOnClickListener(navClickListener);
        naviBar.addView(tv);

        // The label is stored on the item so that indexOfNavView can map a clicked label back to
        // its breadcrumb.
        fi.navView = tv;
        navItems.add(fi);
    }

    /**
     * Joins the breadcrumb names after the root entry at index 0. For example, root > A > B gives
     * "/A/B", and the root alone gives an empty string.
     */
    public String buildCloudPath() {
        int size = navItems.size();
        StringBuilder strPar = new StringBuilder();
        for (int i = 1; i < size; i++) {
            CloudObjInfo it = navItems.get(i);
            strPar.append(StringRes.format("/%s", it.name));
        }
        return strPar.toString();
    }

    /**
     * Looks up the local object linked to the current server folder and returns its tree path. The
     * root (objId 0), a lookup that finds nothing and an empty breadcrumb all give the "无" text.
     */
    public String buildLocalPath() {
        CloudObjInfo it = lastNavItem();
        if (it != null && it.objId != 0) {
            VcObjItem oi = JNIOMapSrv.GetObjItemFromTreeBySrvId(it.objId, true, true);
            if (oi == null) {
                return StringRes.get("无");
            }
            byte[] buf = JNIOMapSrv.GetObjItemPathInTree(oi.idObj, null, false, 0L);
            // Runs after the path bytes are read and only on the branch where the lookup found an
            // object.
            JNIOMapSrv.UnLockObj(true);
            return DataUtil.toStr(buf);
        }
        return StringRes.get("无");
    }

    public CloudObjInfo lastNavItem() {
        int size = navItems.size();
        if (size <= 0) return null;
        return navItems.get(size - 1);
    }

    /**
     * Compares by reference, so only labels created by addNaviItem match. Any other view gives -1.
     */
    public int indexOfNavView(TextView tv) {
        int size = navItems.size();
        for (int i = 0; i < size; i++) {
            if (navItems.get(i).navView == tv) return i;
        }
        return -1;
    }

    /**
     * Removes every breadcrumb after index, always taking the element at index + 1 while size
     * shrinks. Its arrow sits at arrowViews[i - 1]. For example, with 4 crumbs and index 1, items
     * 2 and 3 go, each time removal happens at position 2, and arrows 1 and 2 go with them,
     * leaving 2 crumbs and 1 arrow.
     */
    public void trimNavTo(int index) {
        int size = navItems.size();
        int i = index + 1;
        for (; i < size; size--) {
            CloudObjInfo it = navItems.remove(i);
            naviBar.removeView(it.navView);
            View arrow = arrowViews.remove(i - 1);
            naviBar.removeView(arrow);
        }
    }

    public void updateTitle() {
        if (!isViewFnd) {
            return;
        }
        // Until a friend is chosen, the title shows the id of the picker's current selection.
        long fndId = this.fndId != 0 ? this.fndId : fndItem.getSelectedId();
        String name = StringRes.format("%s[%d]", StringRes.get("好友云端"), fndId);
        ViewUtil.setText(titleBar.tvTitle, name);
    }

    public void updateToolbar() {
        if (!isViewFnd) {
            return;
        }
        // In friend view, permissions come from the top-level folder's flags. Share settings are
        // allowed only one level below the root: with breadcrumbs root > X the size is 2.
        boolean canUpload = (shareFlags & 4) != 0;
        boolean canDelete = (shareFlags & 8) != 0;
        boolean canSetting = navItems.size() == 2;

        ViewUtil.setEnabled(toolbarButtons.btnUpload, canUpload);
        ViewUtil.setEnabled(toolbarButtons.btnDelete, canDelete);
        ViewUtil.setEnabled(toolbarButtons.btnShare, canSetting);
    }

    public void clearList() {
        objList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the list and asks the server for the current level's contents. Replies arrive later
     * in onCmdCallback, so the list is briefly empty and the More button stays disabled until a
     * page reply turns it on.
     */
    public void reloadList() {
        objList.clear();
        adapter.notifyDataSetChanged();

        ViewUtil.setEnabled(toolbarButtons.btnMore, false);
        CloudObjInfo it = lastNavItem();
        if (it == null) {
            return;
        }
        // shareFlags is taken only at the root or one level below it. Deeper folders keep the
        // flags of the top-level folder they were reached through.
        if (navItems.size() <= 2) {
            shareFlags = it.shareFlags;
        }

        updateToolbar();

        // At the root, friend view asks for the share list. Own view asks for group info for the
        // two fixed folders, and the replies go through addGroupInfo.
        if (it.objId == 0) {
            if (isViewFnd) {
                JNIOmClient.SendGetObjShareList(fndId, isCompany);
                return;
            }
            // 收藏夹(1)与回收站(9)
            long[] idRoot = new long[]{1L, 9L};
            StringRes.log(JNIOmClient.GetSrvObjGroupListInfo(idRoot, fndId, isCompany));
        } else if (it.hasChildren || isViewFnd) {
            JNIOmClient.GetSrvObjGroupChildList(it.objId, fndId, isCompany);
        } else {
            childList.clear();
            curParentId = it.objId;
            loadMore(50);
        }
    }

    public CloudObjInfo findObjInfo(long objId) {
        for (CloudObjInfo it : objList) {
            if (it.objId == objId) return it;
        }
        return null;
    }

    /**
     * Filters server replies so that only entries belonging to the level on screen are added. At
     * the root in own view, only ids 1 and 9 pass whatever their parent. In friend view every root
     * entry passes.
     */
    boolean isParentMatch(long objId, long idParent) {
        CloudObjInfo it = lastNavItem();
        if (it == null) {
            return false;
        }
        if (it.objId == 0) {
            if (isViewFnd) return true;
            return objId == 1L || objId == 9L;
        }
        return it.objId == idParent;
    }

    /**
     * Applies one group-info record. An entry already in the list gets its label updated, at most
     * once because of childrenLoaded. A new entry is added only at the root for ids 1 and 9, or in
     * friend view. Empty names for ids 1 and 9 fall back to fixed labels.
     */
    void addGroupInfo(VcSrvObjGroupInfo gi) {
        if (gi == null || gi.idObj == 0 || !isParentMatch(gi.idObj, gi.idParent)) {
            return;
        }

        String name = DataUtil.toStr(gi.strName);
        if (gi.idObj == 1L && name.isEmpty()) {
            name = StringRes.get("收藏夹");
        }
        if (gi.idObj == 9L && name.isEmpty()) {
            name = StringRes.get("回收站");
        }

        CloudObjInfo obj = findObjInfo(gi.idObj);
        if (obj != null) {
            if (obj.childrenLoaded) {
                return;
            }
            if (obj.hasChildren) {
                // The item count is appended only for entries with hasChildren, so an entry
                // already added from a page reply shows, for example, "Maps[12]".
                name = name + StringRes.format("[%d]", gi.nAllCnt);
            }
            obj.displayName = LogUtil.isDebug()
                    ? name + StringRes.format(" [sid:%d]", gi.idObj)
                    : name;
        } else {
            if (!isViewFnd && gi.idObj != 1L && gi.idObj != 9L) {
                return;
            }
            // The recycle bin (id 9) is created with canOpen false, while favorites and friend
            // entries get true. Each is created with type 30.
            boolean canOpen = gi.idObj == 1L || isViewFnd;
            String nameWithCount = name + StringRes.format("[%d]", gi.nAllCnt);
            String dispName = LogUtil.isDebug()
                    ? nameWithCount + StringRes.format(" [sid:%d]", gi.idObj) : nameWithCount;
            obj = new CloudObjInfo(dispName, name, gi.idObj, gi.idParent,
                    30, canOpen, false, gi.tmModify, gi.iShareFlag);
            objList.add(obj);
        }
        obj.childrenLoaded = true;

        int dwMd5 = gi.dwMd5;
        obj.size = gi.nAllSize;

        // The recycle bin gets no local sync status check, so its syncStatus stays at whatever the
        // constructor set.
        if (gi.idObj != 9L) {
            obj.syncStatus = JNIOCommon.CheckSrvObjStatus(gi.idObj, gi.tmModify, dwMd5);
        }

        obj.updateLabel();
    }

    /**
     * Adds one data entry from a page reply. Null records, id 0, records for another level and ids
     * already listed are skipped, so a repeated reply cannot duplicate rows. The size is kept only
     * for entries whose type is not 30; those sizes come later from addGroupInfo.
     */
    public void addObjInfo(VcSrvObjDataInfo di, boolean canOpen) {
        if (di == null || di.idObj == 0) {
            return;
        }
        if (!isParentMatch(di.idObj, di.idParent)) {
            return;
        }
        if (findObjInfo(di.idObj) != null) {
            return;
        }
        boolean locked = di.bCrypt != 0;
        String name = DataUtil.toStr(di.strName);
        String dispName = LogUtil.isDebug()
                ? name + StringRes.format(" [sid:%d]", di.idObj) : name;
        CloudObjInfo oi = new CloudObjInfo(dispName, name, di.idObj, di.idParent,
                di.iType, canOpen, locked, di.tmModify, 0);
        objList.add(oi);

        if (di.iType != 30) {
            oi.size = di.nDataLen;
        }

        oi.syncStatus = JNIOCommon.CheckSrvObjStatus(di.idObj, di.tmModify, di.dwMd5);
    }

    /**
     * Only type-30 entries can be entered, and locked ones only raise an alert. A fresh breadcrumb
     * copies the fields reloadList needs: name, id, hasChildren and shareFlags.
     */
    public void openItem(CloudObjInfo it) {
        if (it == null) {
            return;
        }
        if (it.objType != 30) {
            return;
        }
        if (it.locked) {
            oFun.showAlert(this, null, StringRes.get("此文件夹设置了口令，不能查看。"));
            return;
        }

        CloudObjInfo fi = new CloudObjInfo();
        fi.name = it.name;
        fi.objId = it.objId;
        fi.hasChildren = it.hasChildren;
        fi.shareFlags = it.shareFlags;

        addNaviItem(fi);
        reloadList();
    }

    /**
     * Requests up to nCount more entries for the current level, starting after the ones already
     * shown. Paged levels send the start offset. Child-list levels send the next slice of ids. For
     * example, 120 children with 50 shown and nCount 50 requests childList[50..99]. When nothing
     * is left, no request is sent and More stays disabled.
     */
    public void loadMore(int nCount) {
        ViewUtil.setEnabled(toolbarButtons.btnMore, false);
        // When the list is not aligned with childList, a new request is not sent, because the
        // offsets would be wrong.
        if (!checkListConsistent()) {
            return;
        }
        CloudObjInfo it = lastNavItem();
        if (it == null) {
            return;
        }
        if (it.objId == 0) {
            return;
        }
        int idx = objList.size();
        if (!it.hasChildren) {
            JNIOmClient.GetSrvObjDataInfo(1, curParentId, idx, nCount, null, fndId, isCompany);
            return;
        }
        int count = childList.size() - idx;
        if (count > nCount) {
            count = nCount;
        }
        if (count == 0) {
            return;
        }
        long[] idItems = new long[count];
        for (int i = 0; i < count; i++) {
            VcSrvObjGroupChildList gc = childList.get(idx + i);
            idItems[i] = gc.idObj;
        }
        JNIOmClient.GetSrvObjDataInfo(0, curParentId, 0, 0, idItems, fndId, isCompany);
    }

    /**
     * For child-list levels, objList must be a prefix of childList in the same id order. Paged
     * levels only need a valid non-root breadcrumb. The root itself fails with a message.
     */
    boolean checkListConsistent() {
        CloudObjInfo it = lastNavItem();
        if (it == null || it.objId == 0) {
            oFun.showMessage(this, StringRes.get("未知错误"));
            return false;
        }
        if (!it.hasChildren) {
            return true;
        }
        int cn = childList.size();
        int n = objList.size();
        if (cn < n) {
            oFun.showMessage(this, StringRes.get("数据不一致"));
            return false;
        }
        for (int i = 0; i < n; i++) {
            CloudObjInfo oi = objList.get(i);
            VcSrvObjGroupChildList gi = childList.get(i);
            if (gi.idObj != oi.objId) {
                oFun.showMessage(this, StringRes.get("数据不一致"));
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether a 342 reply belongs to what is on screen and re-enables More when more can
     * follow. A paged reply (iFlag 1) must start exactly at objList.size(), and a full page
     * (iCount == n) means more may follow. An id-list reply must match childList[cn..cn+n-1] one
     * by one. More is enabled while childList still has ids beyond them.
     */
    boolean checkPageMatch(VcGetSrvObjDataInfo di, VcSrvObjDataInfo[] dis) {
        ViewUtil.setEnabled(toolbarButtons.btnMore, false);
        if (di.idParent != curParentId) {
            return false;
        }
        int n = DataUtil.len(dis);
        int cn = objList.size();
        if (di.iFlag == 1) {
            if (di.iCount == n) {
                ViewUtil.setEnabled(toolbarButtons.btnMore, true);
            }
            return cn == di.iStart;
        }

        // iFlag == 0: 按 ID 列表请求，检查 childList 是否完整
        int cc = childList.size();
        boolean mismatch = false;
        // For example, with 50 shown, a 50-item reply and 120 children, 120 >= 100, so the ids are
        // compared and More stays on because 120 > 100.
        if (cc < cn + n) {
            mismatch = true;
        }
        if (!mismatch) {
            for (int i = 0; i < n; i++) {
                if (dis[i].idParent != curParentId || childList.get(cn + i).idObj != dis[i].idObj) {
                    mismatch = true;
                    break;
                }
            }
        }
        if (cc > cn + n) {
            ViewUtil.setEnabled(toolbarButtons.btnMore, true);
        }
        return !mismatch;
    }

    /**
     * Callback for the sync-error dialog. A non-zero choice resumes the download UI: busy flag,
     * progress dialog and 500 ms polling. Zero abandons it: the download context callback is
     * removed and the list callback for 342 is enabled again.
     */
    private void setupDownload(int syncType) {
        boolean isSync = syncType != 0;
        if (isSync) {
            aldadorMapActivity.busyFlag = true;

            showProgressDialog(StringRes.get("下载"), StringRes.get("正在下载"));
            progressTimer.start(500L, 500L);
            aldadorMapActivity map = AppContext.MapSettings;
            if (map != null) {
                map.updateMenu(707);
            }
        } else {
            OmCmdCallback.RegCtxCmdCallback(false, this);
            OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, isCompany);
        }
    }

    /**
     * Clicking a breadcrumb label drops every crumb after it and reloads that level.
     */
    private void onNaviClick(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) v;
        int idx = indexOfNavView(tv);
        if (idx < 0) {
            oFun.showMessage(this, StringRes.get("未知错误"));
            return;
        }
        trimNavTo(idx);
        reloadList();
    }

    /**
     * Sends one delete request for all selected entries, using each entry's parent and type. The
     * wait dialog is kept in pendingRequest so that onCmdCallback or onDialogDismissed can clear
     * it.
     */
    private void deleteObjects(ArrayList<CloudObjInfo> selList, int iActDelObj, DialogInterface d, int which) {
        int n = selList.size();
        VcDelSrvObj[] idItems = new VcDelSrvObj[n];
        for (int i = 0; i < n; i++) {
            CloudObjInfo oi = selList.get(i);
            VcDelSrvObj it = new VcDelSrvObj();
            it.idObj = oi.objId;
            it.idParent = oi.parentId;
            it.iType = oi.objType;
            idItems[i] = it;
        }
        JNIOmClient.DelSrvObj(idItems, iActDelObj, fndId, isCompany);
        pendingRequest = oFun.showWaitDialog(this, 344, null, true, isCompany);
    }

    /**
     * Also resets the stored progress flag that showProgressDialog set.
     */
    void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        oFun.setSetting(AppSettings.progressFlagKey, false);
        progressDialog.dialog.dismiss();
        progressDialog = null;
    }

    /**
     * At most one progress dialog exists; a second call while one is open leaves it unchanged. Its
     * close button stops the sync thread, stops polling, restores the callbacks as the abandon
     * path of setupDownload does, and dismisses the dialog.
     */
    void showProgressDialog(String strTitle, String strMsg) {
        if (progressDialog != null) {
            return;
        }
        oFun.setSetting(AppSettings.progressFlagKey, true);
        progressDialog = InputDialog.showProgress(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressDialog != null && v == progressDialog.btnClose) {
                    aldadorMapActivity.busyFlag = false;

                    JNIOmClient.StopSyncThread(isCompany);
                    progressTimer.stop();

                    OmCmdCallback.RegCtxCmdCallback(false, CloudDataMgrActivity.this);
                    OmCmdCallback.SetCmdCallbackExt(342, true, 0, CloudDataMgrActivity.this, isCompany);
                    dismissProgress();
                }
            }
        }, strTitle, strMsg);
    }

    @Override
    public void onTimerTick(CountdownTimer timer) {
        // Download progress is polled, not pushed. While the thread reports iRunFlag 0 the text is
        // left unchanged. Running types 6, 7 and 8 pick the task line; other types show "无".
        if (timer == progressTimer) {
            VcSyncThreadParam ti = JNIOmClient.GetSyncThreadParam(isCompany);
            if (ti.iRunFlag == 0) {
                return;
            }
            String strCurPath = DataUtil.toStr(ti.strCurrentPath);
            if (strCurPath.isEmpty()) {
                strCurPath = StringRes.get("无");
            }
            String strMsg = ti.iRunningType == 6
                    ? StringRes.get("正在下载该对象")
                    : ti.iRunningType == 7
                    ? StringRes.get("正在获取子对象列表")
                    : ti.iRunningType == 8
                    ? StringRes.get("正在获取子对象信息")
                    : StringRes.get("无");
            String strFmt = StringRes.format("%s: %d/%d\n%s: %s\n%s: %s",
                    StringRes.get("进度"), ti.iSync, ti.iSyncTotal,
                    StringRes.get("任务"), strMsg,
                    StringRes.get("路径"), strCurPath);
            if (progressDialog != null) {
                ViewUtil.setText(progressDialog.textMsg, strFmt);
            }
        } else if (timer == refreshTimer) {
            // Fast scroll is turned off only on every 10th tick (about once a second), while idle
            // and with no scroll event since the list became idle.
            int tc = ++tickCount;
            if (scrollIdle && tc % 10 == 0 && scrollCount == scrollCountSnapshot && listView.isFastScrollEnabled()) {
                listView.setFastScrollEnabled(false);
            }
        }
    }

    /**
     * Only sync type 4 is handled. Result 21 closes the progress dialog and asks the user through
     * showSyncError, whose answer goes to setupDownload. Any other result ends the download:
     * positive means done, and -1, -11 and -12 map to specific messages, anything else to the
     * generic one.
     */
    @Override
    public void onSyncEvent(int iSync, CmdEvent item) {
        if (iSync != 4) {
            return;
        }
        int iRet = item.result;
        if (iRet == 21) {
            progressTimer.stop();
            dismissProgress();
            InputDialog.showSyncError(this, false, iRet, iHadConfirm -> setupDownload(iHadConfirm), isCompany);
            return;
        }
        aldadorMapActivity.busyFlag = false;

        progressTimer.stop();

        OmCmdCallback.RegCtxCmdCallback(false, this);
        OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, isCompany);

        String strMsg = StringRes.formatIndexed(StringRes.get("未知错误[%1]"), iRet);
        if (iRet > 0) {
            strMsg = StringRes.get("下载完成");
        } else if (iRet == -1) {
            strMsg = StringRes.get("下载超时");
        } else if (iRet == -11) {
            strMsg = StringRes.get("内存分配失败");
        } else if (iRet == -12) {
            strMsg = StringRes.get("数据不一致");
        }

        // The finished dialog stays open showing the result, and its button is relabelled to
        // close. Closing it goes through the handler set in showProgressDialog.
        if (progressDialog == null) {
            return;
        }
        aldadorMapActivity.busyFlag = false;

        ViewUtil.setText(progressDialog.textMsg, strMsg);
        ViewUtil.setText(progressDialog.btnClose, StringRes.get("关闭"));

        aldadorMapActivity map = AppContext.MapSettings;
        if (map != null) {
            map.updateMenu(707);
        }
    }

    @Override
    public boolean onDialogDismissed(AlertDialog dialog) {
        // Returns true only when the dismissed dialog is the pending wait dialog, which is
        // forgotten so that a later command does not touch it.
        if (pendingRequest == dialog) {
            pendingRequest = null;
            return true;
        }
        return false;
    }

    /**
     * Tapping a row's action area toggles its checkbox. The toolbar actions work on every checked
     * entry in objList.
     */
    @Override
    public void onItemAction(ArrayAdapter<?> parent, int position, View view, ListItem item, Object dockBarItem) {
        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) {
            return;
        }
        // Rows map by position straight into objList, the adapter's backing list.
        CloudObjInfo it = objList.get(position);
        if (it == null) {
            return;
        }
        openItem(it);
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnBack) {
            finish();
        } else if (v == titleBar.btnRight) {
            if (!isViewFnd) {
                return;
            }
            if (fndItem == null) {
                return;
            }
            SingleCheckActivity.startFromItem(this, 0, fndItem);
        } else if (v == toolbarButtons.btnDownload) {
            ArrayList<CloudObjInfo> selList = new ArrayList<>();
            boolean hasFav = false, hasRecycle = false;
            for (CloudObjInfo it : objList) {
                if (!it.checked) {
                    continue;
                }
                if (it.objId == 1L) {
                    hasFav = true;
                } else if (it.objId == 9L) {
                    hasRecycle = true;
                }
                selList.add(it);
            }
            if (selList.isEmpty()) {
                oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
                return;
            }
            if (hasFav && hasRecycle) {
                oFun.showMessage(this, StringRes.get("不能同时下载收藏夹与回收站。"));
                return;
            }
            CloudObjInfo curIt = lastNavItem();
            if (curIt == null) {
                oFun.showMessage(this, StringRes.get("未知错误"));
                return;
            }
            boolean bRecycle = curIt.objId == 0 ? hasRecycle : !curIt.hasChildren;
            int n = selList.size();
            VcSrvObjDataInfo[] idItems = new VcSrvObjDataInfo[n];
            for (int i = 0; i < n; i++) {
                CloudObjInfo oi = selList.get(i);
                VcSrvObjDataInfo it = new VcSrvObjDataInfo();
                it.idObj = oi.objId;
                it.idParent = oi.parentId;
                it.iType = oi.objType;
                it.tmModify = oi.modifyTime;
                it.strName = DataUtil.toBytes(oi.name);
                idItems[i] = it;
            }
            String strDstPathUtf8 = buildCloudPath();
            // List replies for 342 are disabled while the thread runs. The context id from
            // RegCtxCmdCallback is handed to the thread so that its events reach onSyncEvent.
            OmCmdCallback.SetCmdCallbackExt(342, false, 0, this, isCompany);
            long ctx = OmCmdCallback.RegCtxCmdCallback(true, this);
            JNIOmClient.StartSyncDownloadThread(idItems, DataUtil.toBytes(strDstPathUtf8),
                    bRecycle, ctx, fndId, isCompany);
            showProgressDialog(StringRes.get("下载"), StringRes.get("正在准备下载"));
            progressTimer.start(500L, 500L);
            syncStarted = true;
        } else if (v == toolbarButtons.btnDelete) {
            ArrayList<CloudObjInfo> selList = new ArrayList<>();
            boolean hasFav = false, hasRecycle = false;
            for (CloudObjInfo it : objList) {
                if (!it.checked) {
                    continue;
                }
                if (it.objId == 1L) {
                    hasFav = true;
                } else if (it.objId == 9L) {
                    hasRecycle = true;
                }
                selList.add(it);
            }
            if (selList.isEmpty()) {
                oFun.showMessage(this, StringRes.get("请至少选择1个条目"));
                return;
            }
            String msg;
            // Picking both fixed folders at the root means emptying everything, which gets its own
            // confirmation text.
            if (hasFav && hasRecycle) {
                msg = StringRes.get("您确定要彻底清空云端所有对象吗？");
            } else if (hasFav) {
                msg = StringRes.get("您确定要清空云端收藏夹吗？");
            } else {
                msg = StringRes.get("确定要删除选中的对象吗？");
            }
            CloudObjInfo curIt = lastNavItem();
            if (curIt == null) {
                oFun.showMessage(this, StringRes.get("未知错误"));
                return;
            }
            // Mode 1 is used inside a non-root level whose hasChildren is false. Everything else,
            // including the root, uses mode 0.
            int iActDelObj = curIt.objId != 0 && !curIt.hasChildren ? 1 : 0;
            oFun.showConfirm(this, null, msg, (d, which) -> deleteObjects(selList, iActDelObj, d, which));
        } else if (v == toolbarButtons.btnShare) {
            // Share settings are only for the user's own storage. Friend view returns silently,
            // then a VIP check applies. The root, favorites and levels without children each get
            // an alert.
            if (fndId != 0) {
                return;
            }
            if (!oFun.checkVip(this, StringRes.formatIndexed(StringRes.get("需要VIP用户才能支持'%1'功能"),
                    StringRes.get("对象分享")), 1)) {
                return;
            }
            CloudObjInfo it = lastNavItem();
            if (it == null) {
                oFun.showMessage(this, StringRes.get("未知错误"));
                return;
            }
            if (it.objId == 0 || it.objId == 1L) {
                oFun.showAlert(this, null, StringRes.get("根文件夹不能设置分享。"));
                return;
            }
            if (!it.hasChildren) {
                oFun.showAlert(this, null, StringRes.get("回收站不能设置分享。"));
                return;
            }
            String path = buildCloudPath();
            Bundle b = new Bundle();
            b.putLong("idObj", it.objId);
            b.putString("strPath", path);
            b.putBoolean("bCompany", isCompany);
            ViewUtil.startActivity(this, CloudObjShareSetActivity.class, b);
        } else if (v == toolbarButtons.btnUpload) {
            // Uploads are blocked when the quota is exceeded, at the root, or when the 398 reply
            // reported no space.
            if (cloudExceed) {
                oFun.showAlert(this, null, StringRes.get("您的云端空间已超出限制，请进入云端管理页面删除部份数据后再执行操作。"));
                return;
            }
            CloudObjInfo it = lastNavItem();
            if (it == null) {
                oFun.showMessage(this, StringRes.get("未知错误"));
                return;
            }
            if (it.objId == 0) {
                oFun.showMessage(this, StringRes.get("根文件夹不允许上传"));
                return;
            }
            if (spaceInsufficient) {
                String fndNick = fndItem.getSelectedText();
                oFun.showMessage(this, StringRes.formatIndexed(StringRes.get("%1用户云端空间不足，无法上传！"), fndNick));
                return;
            }
            String path = buildCloudPath();
            Bundle b = new Bundle();
            b.putLong("lValud_idFnd", fndId);
            b.putLong("idSrvObj", it.objId);
            b.putString("strCloudPath", path);
            b.putBoolean("bCompany", isCompany);
            // The child-list and page callbacks are disabled while the upload screen is open, and
            // onActivityResult with request code 2 turns them back on before reloading.
            OmCmdCallback.SetCmdCallbackExt(332, false, 0, this, isCompany);
            OmCmdCallback.SetCmdCallbackExt(342, false, 0, this, isCompany);
            ViewUtil.startActivityForResult(this, CloudObjUploadActivity.class, 2, b);
        } else if (v == toolbarButtons.btnDetail) {
            String strMsg = StringRes.format("%s: %s\n%s %s\n%s %s\n%s: %s",
                    StringRes.get("用户"), fndItem.getSelectedText(),
                    StringRes.get("云端路径："), buildCloudPath(),
                    StringRes.get("本地路径："), buildLocalPath(),
                    StringRes.get("权限"), JNIOCommon.GetAttaSharePrivilegeTxt(shareFlags));
            oFun.showAlert(this, StringRes.get("详情"), strMsg);
        } else if (v == toolbarButtons.btnMore) {
            loadMore(50);
        }
    }

    @Override
    public void onCmdCallback(CmdEvent item) {
        // Every command first gets a chance to finish the pending wait dialog, and is then also
        // handled by the switch below.
        StringRes.log(item.cmdId, item.result, item.arg, item.dataPtr, item.dataLen);

        if (pendingRequest != null && pendingRequest.onCmd(item.cmdId, this)) {
            pendingRequest = null;
        }

        switch (item.cmdId) {
            case 398:
            case 330: {
                // Both commands carry group-info arrays. Only 398 also updates the space flag.
                if (item.cmdId == 398) {
                    boolean noSpace = item.result == 1;
                    spaceInsufficient = noSpace;
                }

                VcSrvObjGroupInfo[] items = JNIODeco.decodeSrvObjGroupInfoArray(item.dataPtr, item.dataLen);
                int count = DataUtil.len(items);
                for (int i = 0; i < count; i++) {
                    addGroupInfo(items[i]);
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case 332: {
                long idParent = JNIODeco.decodeLong(item.dataPtr, item.dataLen, 0);
                CloudObjInfo it = lastNavItem();
                // The reply is used only when it succeeded and its leading 8-byte parent id equals
                // the current breadcrumb. A late reply for a level the user left is dropped. The
                // child array follows those 8 bytes.
                if (item.result == 0 || it == null || idParent == 0 || it.objId != idParent) {
                    return;
                }

                int ep = item.dataLen - 8;
                long offItem = item.dataPtr + 8;
                VcSrvObjGroupChildList[] items = JNIODeco.decodeVcSrvObjGroupChildListArray(offItem, ep);
                int n = DataUtil.len(items);
                childList.clear();
                curParentId = idParent;
                // Replaces the child list, then immediately requests the first 50 entries by id.
                childList.addAll(Arrays.asList(items).subList(0, n));
                loadMore(50);
                break;
            }
            case 344: {
                // After a delete reply, the 344 callback is disabled and the level is reloaded so
                // the list shows what the server now has.
                OmCmdCallback.SetCmdCallbackExt(344, false, 0, this, isCompany);
                reloadList();
                break;
            }
            case 342: {
                // The reply is a request header followed by an item array starting at
                // offsetGetSrvObjDataInfo(). Entries requested by id (iFlag 0) are openable. Every
                // type-30 entry then gets a group-info request so that its count, size and status
                // are filled in by addGroupInfo.
                VcGetSrvObjDataInfo vi = JNIODeco.decodeGetSrvObjDataInfo(item.dataPtr, item.dataLen);
                int aoff = JNIODeco.offsetGetSrvObjDataInfo();
                long offItem = item.dataPtr + aoff;
                int leftLen = item.dataLen - aoff;
                VcSrvObjDataInfo[] items = JNIODeco.decodeSrvObjDataInfoArray(offItem, leftLen);

                if (checkPageMatch(vi, items)) {
                    int n = DataUtil.len(items);
                    boolean canOpen = vi.iFlag == 0;
                    ArrayList<Long> sharedGroups = new ArrayList<>();
                    for (int i = 0; i < n; i++) {
                        VcSrvObjDataInfo it = items[i];
                        addObjInfo(it, canOpen);
                        if (it.iType == 30) {
                            sharedGroups.add(it.idObj);
                        }
                    }
                    if (!sharedGroups.isEmpty()) {
                        JNIOmClient.GetSrvObjGroupListInfo(
                                DataUtil.toLongArray(sharedGroups), fndId, isCompany);
                    }
                }
                // Notified even when the page did not match, because checkPageMatch has already
                // changed the More button.
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private final View.OnClickListener navClickListener = this::onNaviClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any view exists, since isViewFnd and isCompany decide the toolbar
        // layout and which account the callbacks use.
        if (!readExtras()) {
            finish();
            return;
        }

        setContentView(R.layout.cloud_data_mgr);
        naviBar = findViewById(R.id.linearLayout_naviBar);
        listView = findViewById(R.id.listView_objItem);

        titleBar = new TitleBar(this);
        toolbarButtons = new ToolbarButtons(this);

        applyTexts();
        titleBar.init(this, true);
        toolbarButtons.init(this);
        ViewUtil.setVisibility(toolbarButtons.spareBar, View.GONE);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                CloudDataMgrActivity.this.scrollCount += 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        CloudDataMgrActivity.this.scrollIdle = true;
                        CloudDataMgrActivity.this.scrollCountSnapshot = CloudDataMgrActivity.this.scrollCount;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        CloudDataMgrActivity.this.scrollIdle = false;
                        if (!CloudDataMgrActivity.this.listView.isFastScrollEnabled()) {
                            CloudDataMgrActivity.this.listView.setFastScrollEnabled(true);
                        }
                        break;
                }
            }
        });

        adapter = new ObjListAdapter(this, objList);
        adapter.itemListener = this;
        listView.setAdapter(adapter);

        fndId = 0;
        // Entry 0 of the user picker is always the signed-in user. Friends equal to that id are
        // skipped, so index 0 means own storage and any other index means a friend. Choosing a
        // friend hides the own-data toolbar.
        if (isViewFnd) {
            ViewUtil.setText(toolbarButtons.btnShare, StringRes.get("分享"));

            ArrayList<String> names = new ArrayList<>();
            ArrayList<Long> ids = new ArrayList<>();
            UserInfo pi = JNIOmClient.GetUserInfo(isCompany);
            names.add(StringRes.format("%d[%s]", pi.id, DataUtil.toStr(pi.strUser)));
            ids.add(pi.id);
            FndList[] fis = JNIOmClient.GetFndList(true, isCompany);
            int n = fis == null ? 0 : fis.length;
            for (int i = 0; i < n; i++) {
                FndList fi = fis[i];
                if (fi.idFnd == pi.id) continue;
                names.add(StringRes.format("%d[%s]", fi.idFnd, DataUtil.toStr(fi.strNick)));
                ids.add(fi.idFnd);
            }
            fndItem = new ListItem(StringRes.get("用户"), 1);
            fndItem.names = names;
            fndItem.ids = ids;
            fndItem.setup(fndInitId, 0);
            fndItem.reload();
            if (fndItem.selectIndex != 0) {
                fndId = fndItem.getSelectedId();
                ViewUtil.setVisibility(toolbarButtons.ownBar, View.GONE);
            }
        } else {
            ViewUtil.setVisibility(titleBar.btnRight, View.INVISIBLE);
            ViewUtil.setVisibility(toolbarButtons.friendBar, View.GONE);
        }

        // These four command callbacks stay enabled for the activity's lifetime except during
        // uploads and downloads. onDestroy disables all four.
        OmCmdCallback.SetCmdCallbackExt(398, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(330, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(332, true, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, isCompany);

        updateTitle();
        clearList();
        // 根节点
        CloudObjInfo fi = new CloudObjInfo();
        fi.name = StringRes.get("根");
        fi.objType = 30;
        openItem(fi);

        refreshTimer.start(100L, 100L);
        current = this;
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        if (syncStarted) {
            JNIOmClient.StopSyncThread(isCompany);
            ObjItemMgrPadActivity.refreshActive();
        }
        progressTimer.stop();
        refreshTimer.stop();
        OmCmdCallback.RegCtxCmdCallback(false, this);
        aldadorMapActivity.busyFlag = false;
        aldadorMapActivity map = AppContext.MapSettings;
        if (map != null) {
            map.updateMenu(707);
        }
        OmCmdCallback.SetCmdCallbackExt(398, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(330, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(332, false, 0, this, isCompany);
        OmCmdCallback.SetCmdCallbackExt(342, false, 0, this, isCompany);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results handled by ViewUtil stop here. Code 2 returns from the upload screen whatever
        // its result. Code 1 carries the user picker's index in nSelect.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        if (requestCode == 2) {
            OmCmdCallback.SetCmdCallbackExt(332, true, 0, this, isCompany);
            OmCmdCallback.SetCmdCallbackExt(342, true, 0, this, isCompany);
            reloadList();
            return;
        }
        Bundle b = ViewUtil.getResultBundle(resultCode, data);
        if (b == null) {
            return;
        }

        if (requestCode == 1) {
            int select = b.getInt("nSelect");
            if (fndItem == null) {
                return;
            }
            fndItem.selectIndex = select;
            fndItem.reload();
            // Index 0 goes back to own storage and shows the own toolbar. Any other index switches
            // to that friend. Either way the breadcrumbs go back to the root and reload.
            if (select == 0) {
                fndId = 0;
                ViewUtil.setVisibility(toolbarButtons.ownBar, View.VISIBLE);
            } else {
                fndId = fndItem.getSelectedId();
                ViewUtil.setVisibility(toolbarButtons.ownBar, View.GONE);
            }
            trimNavTo(0);
            updateTitle();
            reloadList();
        }
    }

}
