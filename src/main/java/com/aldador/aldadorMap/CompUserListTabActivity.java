/*
 * Shows the company's users as an expandable tree and the recent chat sessions as a message list,
 * in two tabs switched by radio buttons. The selected tab is kept in AppContext.compUserTabIndex,
 * so it survives across instances of this screen. onCreate registers for three command codes and
 * onDestroy unregisters them, and each of those commands rebuilds the tree through reloadUserTree,
 * which walks a native user tree with buildUserTree and reuses existing nodes. A timer keeps the
 * friend tab label current. Menu entries open other activities, mostly passing "bCompany" as true.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActionSheet;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;

/**
 * Listens for its own button clicks, list item clicks, command callbacks and per-node menu actions
 * from the tree rows.
 */
public class CompUserListTabActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener {

    /**
     * Invisible root of the tree, and its items list is the flat list that friendAdapter shows.
     * Direct children sit at root level + 1, and expanded descendants are inserted into the same
     * list at deeper levels.
     */
    ListItem rootUserNode = new ListItem();
    ListView friendListView;
    FndListAdapter friendAdapter;

    /**
     * Filled in place by MessageListAdapter.fillMessageList and shared by reference with
     * sessionAdapter, so the list must be changed in place, never replaced.
     */
    ArrayList<VcSrvMessage> sessionMessages = new ArrayList<>();
    ListView sessionListView;
    MessageListAdapter sessionAdapter = null;

    Button logoutButton;
    RadioButton friendRadio, sessionRadio;
    BadgeView unreadBadge;

    LinearLayout headerPanel;
    LinearLayout footerPanel;
    Toolbar toolbar;
    Button titleRightButton;
    Button menuButton;

    /**
     * Texts come from StringRes lookups rather than the layout, so they follow the string
     * resources loaded at runtime.
     */
    void setButtonTexts() {
        ViewUtil.setText(logoutButton, StringRes.getString("退出登录"));
        ViewUtil.setText(friendRadio, StringRes.getString("好友"));
        ViewUtil.setText(sessionRadio, StringRes.getString("会话"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fnd_list_tab_2);
        logoutButton = (Button) findViewById(R.id.btn_logout1);
        friendRadio = (RadioButton) findViewById(R.id.btn_friendList);
        sessionRadio = (RadioButton) findViewById(R.id.btn_sessionList);
        unreadBadge = (BadgeView) findViewById(R.id.badgeView_unread);
        friendListView = (ListView) findViewById(R.id.listView_friendList);
        sessionListView = (ListView) findViewById(R.id.listView_sessionMessage);
        headerPanel = (LinearLayout) findViewById(R.id.linearLayout0);
        footerPanel = (LinearLayout) findViewById(R.id.linearLayout1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleRightButton = (Button) findViewById(R.id.btn_titleRight);
        menuButton = (Button) findViewById(R.id.btn_titleRight1);

        // The right-hand title slot shows the menu button instead of btn_titleRight, the header
        // panel is hidden and the footer with the tab radios is shown.
        ViewUtil.setVisibility(titleRightButton, View.GONE);
        ViewUtil.setVisibility(menuButton, View.VISIBLE);
        ViewUtil.setVisibility(headerPanel, View.GONE);
        ViewUtil.setVisibility(footerPanel, View.VISIBLE);

        setButtonTexts();

        logoutButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        friendRadio.setOnClickListener(this);
        sessionRadio.setOnClickListener(this);
        unreadBadge.setOnClickListener(this);
        friendListView.setOnItemClickListener(this);
        sessionListView.setOnItemClickListener(this);
        toolbar.setNavigationOnClickListener(v -> onToolbarBack(v));

        // A level of -1 puts the root's direct children at level 0, which is what reloadUserTree
        // and collectLeafUsers test against (level == parent level + 1).
        rootUserNode.level = -1;
        friendAdapter = new FndListAdapter(this, rootUserNode.items);
        friendListView.setAdapter(friendAdapter);
        sessionAdapter = new MessageListAdapter(this, sessionMessages);
        sessionListView.setAdapter(sessionAdapter);

        // Registers for the same three codes that onDestroy unregisters and onCmdMessage handles;
        // all three places must stay in step.
        OmCmdCallback.SetCompCmdCallback(450, true, 0, this);
        OmCmdCallback.SetCompCmdCallback(722, true, 0, this);
        OmCmdCallback.SetCompCmdCallback(732, true, 0, this);

        // The tree and session list are filled before prepareList and before
        // MySetButtonImage(null), which restores the stored tab without changing it and sets which
        // list is visible.
        reloadUserTree();
        refreshSessionList();

        ListItem.prepareList(rootUserNode.items);
        MySetButtonImage(null);

        // Each tick runs onTimerTick, which refreshes the friend tab label (sync state can change
        // while the screen is open).
        refreshTimer.start(2000, 2000);
        // Static handle so other code can reach the live screen; onDestroy clears it first so no
        // caller reaches a dying activity.
        AppContext.compUserListTab = this;

    }

    @Override
    protected void onDestroy() {
        AppContext.compUserListTab = null;
        OmCmdCallback.SetCompCmdCallback(450, false, 0, this);
        OmCmdCallback.SetCompCmdCallback(722, false, 0, this);
        OmCmdCallback.SetCompCmdCallback(732, false, 0, this);
        // The timer is stopped before super.onDestroy so no tick touches views after teardown.
        refreshTimer.stop();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void onToolbarBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 0 or more from handleActivityResult means the result was consumed; only
        // otherwise is it passed to handleResultData.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        ViewUtil.handleResultData(resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // The unread badge is treated as a shortcut to the session tab, and the radios pass
        // themselves so MySetButtonImage can store their index.
        if (view == menuButton) {
            showMoreMenu();
        } else if (view == friendRadio || view == sessionRadio) {
            MySetButtonImage(view);
        } else if (view == unreadBadge) {
            MySetButtonImage(sessionRadio);
        } else if (view == logoutButton) {
            // Logs out on the native side and closes the screen, then updates the map's company
            // state only when MapSettings exists, posting an extra command when notifyOnLogout is
            // set.
            JNIOmCompany.Logout();
            finish();
            if (AppContext.MapSettings != null) {
                AppContext.MapSettings.updateCompanyState(true);
                oFun.refreshMapState(AppContext.MapSettings, true);
                if (AppSettings.notifyOnLogout)
                    AppContext.MapSettings.postCmd(707);
            }
        }
    }

    private void openChangePassword(Activity activity) {
        // Connected but not logged in means an anonymous session; such users get a tip and nothing
        // opens. The same guard appears in openCompanySync, openCompanyCloudMgr, reloadUserTree
        // and refreshSessionList.
        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
            oFun.showTip(this, StringRes.getString("匿名用户不允许此操作"));
            return;
        }
        ViewUtil.startActivity(activity, CompChgPwdActivity.class, null);
    }

    private static void openServerInfo(Activity activity) {
        ViewUtil.startActivity(activity, CompSrvInfoActivity.class, null);
    }

    private void openCompanySync(Activity activity) {
        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
            oFun.showTip(this, StringRes.getString("匿名用户不允许此操作"));
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, MapObjSyncActivity.class, extras);
    }

    private void openCompanyCloudMgr(Activity activity) {
        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
            oFun.showTip(this, StringRes.getString("匿名用户不允许此操作"));
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, CompShareCloudMgrActivity.class, extras);
    }

    private static void openOsDataMgr(Activity activity) {
        ViewUtil.startActivity(activity, CompOsDataMgrActivity.class, null);
    }

    private static void openEnterpriseFavorites(Activity activity) {
        // checkVipLevel receives the formatted message and the level 5; when it returns false
        // nothing else happens, otherwise the map state is refreshed before the favorites screen
        // opens.
        if (!oFun.checkVipLevel(activity, StringRes.formatIndexed(StringRes.getString("需要SVIP用户才能支持'%1'功能"), StringRes.getString("企业云收藏夹管理")), 5))
            return;
        oFun.refreshMapState(AppContext.MapSettings, false);
        Bundle extras = new Bundle();
        extras.putInt("iFavType", 2);
        ViewUtil.startActivity(activity, ObjItemMgrPadActivity.class, extras);
    }

    /**
     * Gathers every non-group user below the given node. An empty result shows a tip; otherwise
     * the users travel to ChatActivity as a serializable array under "saFndItem", one sDataObject
     * per user.
     */
    private void sendGroupMessage(ListItem item, Activity activity) {
        ArrayList<sDataObject> found = new ArrayList<>();
        collectLeafUsers(item, found);
        if (found.isEmpty()) {
            oFun.showTip(activity, StringRes.getString("未发现有效用户"));
            return;
        }
        sDataObject[] users = found.toArray(new sDataObject[0]);
        Bundle extras = new Bundle();
        OvSerializableArray.putSerializableArray(extras, "saFndItem", users);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, ChatActivity.class, extras);
    }

    /**
     * The qun's idUser is passed under "lValud_idQun", the key the other qun screens here also
     * use.
     */
    private static void openQunObjMgr(VcCompUserItemData qun, Activity activity) {
        Bundle extras = new Bundle();
        extras.putLong("lValud_idQun", qun.idUser);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, QunObjMgrActivity.class, extras);
    }

    private void sendMessageToUser(long userId) {
        openChatWith(userId);
    }

    /**
     * Groups and the system user have no cloud share, so both get an error tip; otherwise
     * CloudDataMgrActivity opens on that user through "idFndInit".
     */
    private static void openCloudShare(boolean isGroup, long userId, Activity activity) {
        if (isGroup || userId == CoordConst.SYSTEM_USER_ID) {
            oFun.showTip(activity, StringRes.getString("未知错误"));
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("bViewFnd", true);
        extras.putLong("idFndInit", userId);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, CloudDataMgrActivity.class, extras);
    }

    private static void openQunFndStaMgr(Activity activity) {
        Bundle extras = new Bundle();
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, QunFndStaMgrActivity.class, extras);
    }

    private static void openQunDownloads(Activity activity) {
        ViewUtil.startActivity(activity, QunShowDownloadActivity.class, null);
    }

    private void sendMessageToQun(VcCompUserItemData qun) {
        openChatWith(qun.idUser);
    }

    private static void openQunInfo(VcCompUserItemData qun, Activity activity) {
        Bundle extras = new Bundle();
        extras.putLong("lValud_idQun", qun.idUser);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, QunInfoActivity.class, extras);
    }

    private static void openQunMembers(VcCompUserItemData qun, Activity activity) {
        Bundle extras = new Bundle();
        extras.putLong("lValud_idQun", qun.idUser);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, QunMemMgrActivity.class, extras);
    }

    private static void openQunConfig(VcCompUserItemData qun, Activity activity) {
        Bundle extras = new Bundle();
        extras.putLong("lValud_idQun", qun.idUser);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(activity, QunCfgActivity.class, extras);
    }

    /**
     * Single entry point for one-to-one chat, used for users, quns and session messages; the id
     * goes under "lValud_idFnd".
     */
    void openChatWith(long userId) {
        Bundle extras = new Bundle();
        extras.putLong("lValud_idFnd", userId);
        extras.putBoolean("bCompany", true);
        ViewUtil.startActivity(this, ChatActivity.class, extras);
    }

    /**
     * Declared before refreshTimer because Java runs field initializers in textual order, so the
     * callback already exists when the timer is built.
     */
    CountdownTimer.Tick timerCallback = (timer) -> onTimerTick(timer);
    CountdownTimer refreshTimer = new CountdownTimer(timerCallback);

    private void onTimerTick(CountdownTimer timer) {
        refreshFriendRadioText();
    }


    /**
     * Syncs the children of root with the native children of parentData, read from the lpChild
     * chain and then lpNext. Nodes are reused by position when the id matches, otherwise inserted.
     * Example: old [A,B,C], new [A,C]: A is reused at 0; at 1, B ≠ C, so a new C is inserted
     * giving [A,C,B,C]; the final loop then removes index 2 twice, leaving [A,C].
     */
    public static void buildUserTree(ListItem root, VcCompUserItemData parentData, OnItemActionListener callback) {
        int iChild = 0;
        for (VcCompUserItemData childData = JNIOConvObj.MyGetCompUserItemData(parentData.lpChild, 0); childData != null; childData = JNIOConvObj.MyGetCompUserItemData(childData.lpNext, 0)) {
            // reuse the existing node at this position if it belongs to the same user
            ListItem child = null;
            // Same as iChild < count: only compare when a node already exists at this position.
            if (iChild + 1 <= root.getItemCount()) {
                ListItem existing = root.getItem(iChild);
                if (existing.id == childData.idUser)
                    child = existing;
            }
            if (child == null) {
                child = new ListItem();
                child.listener = callback;
                root.insertItem(iChild, child);
            }
            child.name = DataUtil.convertString(childData.strName);
            child.id = child.itemId = childData.idUser;
            int iType = child.type = childData.iType;
            child.fndType = childData.iFndType;
            child.hidden = childData.bHidden;
            child.online = childData.bOnline;
            child.isGroup = childData.bGroup != 0;
            child.inactive = childData.bExpired != 0;

            // For devices a fresh native status replaces the stored one unless the query returns
            // -1, in which case the stored value stays; status 1 then marks the node inactive.
            if (iType == CoordConst.COMP_USER_TYPE_DEVICE) {
                int devStatus = JNIOCommon.GetCompUserDevStatus(childData.lpThis, 0);
                if (devStatus != -1 && childData.iDevStatus != devStatus) {
                    childData.iDevStatus = devStatus;
                }
                if (childData.iDevStatus == 1)
                    child.inactive = true;
            }
            child.devStatus = childData.iDevStatus;
            child.data = childData;
            // Recurses with the new or reused node, so each subtree is synced against that child's
            // own lpChild chain.
            buildUserTree(child, childData, callback);
            iChild++;
        }

        // remove nodes left over from the previous tree
        while (iChild + 1 <= root.getItemCount()) {
            root.getItem(iChild).remove();
        }
    }

    /**
     * Does nothing for anonymous sessions. Otherwise it trims the flat list, rebuilds from a
     * freshly allocated native tree, frees that tree whether or not it had a root entry, and
     * re-expands nodes whose expanded flag survived on reused items.
     */
    public void reloadUserTree() {
        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) return;
        ArrayList<ListItem> items = rootUserNode.items;
        int count = items.size();
        int itemDepth = rootUserNode.level;
        // keep only the top-level entries of the flat list
        for (int i = count - 1; i >= 0; i--) {
            ListItem childItem = items.get(i);
            if (childItem.level > itemDepth + 1)
                items.remove(i);
        }
        long lpUserTree = JNIOCommon.NewCompUserTree(true);
        VcCompUserItemData curUserData = JNIOConvObj.MyGetCompUserItemData(lpUserTree, 0);
        if (curUserData != null) {
            buildUserTree(rootUserNode, curUserData, this);
            oFun.prepareUserTree(rootUserNode);
            oFun.updateUserTree(rootUserNode);
        }
        JNIOCommon.FreeCompUserTree(lpUserTree);

        // expand again the entries that were expanded before
        for (int i = items.size() - 1; i >= 0; i--) {
            ListItem item2 = items.get(i);
            if (item2.expanded) {
                ListItem.expandItem(items, i, item2);
            }
        }
    }


    /**
     * Anonymous sessions only hide the unread badge; otherwise the message list and badge are
     * refilled and the adapter is told to redraw.
     */
    public void refreshSessionList() {
        if (JNIOmCompany.IsConnect() && !JNIOmCompany.IsLogin()) {
            unreadBadge.setVisibility(View.GONE);
        } else {
            MessageListAdapter.fillMessageList(this, sessionMessages, unreadBadge, true);
            sessionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds a suffix to the label when the last sync to the company ended at a positive time; with
     * no login, the plain label is used.
     */
    public void refreshFriendRadioText() {
        String text = StringRes.getString("企业用户");
        if (JNIOmCompany.IsLogin()) {
            long syncEndTime = JNIOmCompany.GetLastSyncToCompanyEnd();
            if (syncEndTime > 0)
                text += StringRes.format("[%s]", StringRes.getString("自动同步"));
        }
        ViewUtil.setText(friendRadio, text);
    }

    /**
     * Only rows one level below the group count as its children, skipping deeper rows that share
     * the list. Groups recurse; every other row becomes an sDataObject with lData as its id and
     * sData as its name.
     */
    public void collectLeafUsers(ListItem group, ArrayList<sDataObject> outList) {
        int depth = group.level;
        for (ListItem child : group.items) {
            if (child.level != depth + 1) continue;
            if (child.isGroup) {
                collectLeafUsers(child, outList);
            } else {
                long userId = child.id;
                String nameText = child.name;
                sDataObject item = new sDataObject();
                item.lData = userId;
                item.sData = nameText;
                outList.add(item);
            }
        }
    }

    /**
     * A null view keeps the stored tab index; friendRadio maps to 0 and sessionRadio to 1. The
     * radios are then checked to match, and showTab(-1) applies the visibility without changing
     * the index.
     */
    public void MySetButtonImage(View view) {
        if (view != null) {
            View[] radios = new View[]{friendRadio, sessionRadio};
            for (int i = 0; i < radios.length; i++) if (radios[i] == view) AppContext.compUserTabIndex = i;
        }
        friendRadio.setChecked(AppContext.compUserTabIndex == 0);
        sessionRadio.setChecked(AppContext.compUserTabIndex == 1);
        refreshFriendRadioText();
        showTab(-1);
    }

    /**
     * An index outside 0..1 (such as -1) leaves the stored tab unchanged; the list at the stored
     * index is shown and the other is gone.
     */
    public void showTab(int iTab) {
        View[] listViews = new View[]{friendListView, sessionListView};
        if (iTab >= 0 && iTab < listViews.length) AppContext.compUserTabIndex = iTab;
        for (int i = 0; i < listViews.length; i++) {
            int viewID = (AppContext.compUserTabIndex == i ? View.VISIBLE : View.GONE);
            ViewUtil.setVisibility(listViews[i], viewID);
        }
    }

    /**
     * Six entries; the password, sync and cloud entries carry their own anonymous-user guard, and
     * the favorites entry carries its VIP check.
     */
    void showMoreMenu() {
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.addItem(StringRes.getString("修改密码"), () -> {
            openChangePassword(CompUserListTabActivity.this);
        });
        actionSheet.addItem(StringRes.getString("查看服务器服务"), () -> {
            openServerInfo(CompUserListTabActivity.this);
        });
        actionSheet.addItem(StringRes.getString("与企业服务器同步"), () -> {
            openCompanySync(CompUserListTabActivity.this);
        });
        actionSheet.addItem(StringRes.getString("企业共享云端管理"), () -> {
            openCompanyCloudMgr(CompUserListTabActivity.this);
        });
        actionSheet.addItem(StringRes.getString("查看已下载的数据"), () -> {
            openOsDataMgr(CompUserListTabActivity.this);
        });
        actionSheet.addItem(StringRes.getString("企业云收藏夹管理"), () -> {
            openEnterpriseFavorites(CompUserListTabActivity.this);
        });
        InputDialog.showActionSheet(this, StringRes.getString("更多"), actionSheet);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the flat list, so it matches the visible rows. Rows without
        // VcCompUserItemData are ignored, groups expand or collapse in place, and users or quns
        // open a chat; other types do nothing.
        if (parent == friendListView) {
            ListItem item = rootUserNode.items.get(position);
            VcCompUserItemData curUserData = DataUtil.castTo(item.data, VcCompUserItemData.class);
            if (curUserData == null) return;
            if (item.isGroup) {
                ListItem.toggleItem(rootUserNode.items, position, 3);
                friendAdapter.notifyDataSetChanged();
            } else if (curUserData.iType == CoordConst.COMP_USER_TYPE_USER || curUserData.iType == CoordConst.COMP_USER_TYPE_QUN) {
                openChatWith(item.id);
            }
        } else if (parent == sessionListView) {
            // System message types have no chat partner, so they only get a tip.
            VcSrvMessage message = sessionMessages.get(position);
            if (JNIODef.IS_SYSTEM_MSG_TYPE(message.type))
                oFun.showTip(this, StringRes.getString("未知错误"));
            else
                openChatWith(message.idFrom);
        }
    }

    /**
     * Builds a menu by the node's iType: groups, users, the qun menu node and quns each get their
     * own entries; any other type returns without showing a menu. The title defaults to the
     * group/user label and is replaced for the qun types.
     */
    public void showNodeMenu(ListItem item) {
        VcCompUserItemData curUserData = DataUtil.castTo(item.data, VcCompUserItemData.class);
        if (curUserData == null) return;
        boolean isGroup = item.isGroup;
        long userId = item.id;
        String title = StringRes.getString(isGroup ? "分组" : "用户");
        ActionSheet actionSheet = new ActionSheet();
        if (curUserData.iType == CoordConst.COMP_USER_TYPE_GROUP) {
            actionSheet.addItem(StringRes.getString("群发消息"), () -> {
                sendGroupMessage(item, CompUserListTabActivity.this);
            });
        } else if (curUserData.iType == CoordConst.COMP_USER_TYPE_USER) {
            actionSheet.addItem(StringRes.getString("发送消息"), () -> {
                sendMessageToUser(userId);
            });
            // The system user has no cloud share, so that entry is left out.
            if (userId != CoordConst.SYSTEM_USER_ID)
            actionSheet.addItem(StringRes.getString("查看好友云端分享"), () -> {
                openCloudShare(isGroup, userId, CompUserListTabActivity.this);
            });
        } else if (curUserData.iType == CoordConst.COMP_USER_TYPE_QUN_MENU) {
            title = StringRes.getString("菜单");
            actionSheet.addItem(StringRes.getString("查看已关注位置的群友"), () -> {
                openQunFndStaMgr(CompUserListTabActivity.this);
            });
            actionSheet.addItem(StringRes.getString("查看已下载的群对象"), () -> {
                openQunDownloads(CompUserListTabActivity.this);
            });
        } else if (curUserData.iType == CoordConst.COMP_USER_TYPE_QUN) {
            title = StringRes.getString("菜单");
            actionSheet.addItem(StringRes.getString("发送消息"), () -> {
                sendMessageToQun(curUserData);
            });
            actionSheet.addItem(StringRes.getString("查看群资料"), () -> {
                openQunInfo(curUserData, CompUserListTabActivity.this);
            });
            actionSheet.addItem(StringRes.getString("成员管理"), () -> {
                openQunMembers(curUserData, CompUserListTabActivity.this);
            });
            actionSheet.addItem(StringRes.getString("群设置"), () -> {
                openQunConfig(curUserData, CompUserListTabActivity.this);
            });
            actionSheet.addItem(StringRes.getString("群对象管理"), () -> {
                openQunObjMgr(curUserData, CompUserListTabActivity.this);
            });
        } else return;
        InputDialog.showActionSheet(this, title, actionSheet);
    }

    @Override
    public void onNodeMenuSelected(ArrayAdapter<?> adap, int event, View targetView, ListItem item, Object object) {
        // Action 1 flips the node's hidden state (hide unless hidden is 1), queries it back, then
        // rebuilds the tree and redraws; action 2 opens the node's menu.
        if (object.equals(1)) {
            JNIOmClient.SetHideFnd(item.id, item.fndType, item.hidden != 1, true);
            JNIOmClient.IsHideFnd(item.id, item.fndType, true);
            reloadUserTree();
            friendAdapter.notifyDataSetChanged();
        } else if (object.equals(2)) {
            showNodeMenu(item);
        }
    }


    @Override
    public void onCmdMessage(CmdEvent event) {
        // The three registered commands all rebuild the tree and redraw the friend list; other
        // codes are ignored.
        switch (event.cmd) {
            case 450:
            case 722:
            case 732:
                reloadUserTree();
                friendAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
