/*
 * Shows a searchable list of stored GPS track points for the signed-in user or a friend, filtered
 * by user, device and a start/end time window. onCreate builds the list and registers for native
 * command replies 494 and 496; requestDeviceList and queryTrack send the requests, and onCmdResult
 * fills macNames, deviceList and trackPoints before calling rebuildList. Buttons stay disabled
 * while a request is in flight, and updateButtons(true) re-enables them when a reply arrives.
 * Before jumping to a point on the map, saveState hands the field values to the main activity, and
 * restoreState reads them back once on the next launch.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.ActionCallback;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles title-bar and toolbar clicks, list row taps and command replies itself, and receives
 * CountdownTimer ticks for hiding the fast-scroll thumb.
 */
public class SrhSrvGpsTrackActivity extends BaseActivity2 implements  View.OnClickListener,
        AdapterView.OnItemClickListener, CmdCallbackListener, CountdownTimer.Callback {
    ListView listView;
    TitleBar titleBar;
    ToolBarViews actionViews;

    /**
     * 0 selects the signed-in user's own tracks; updateTitle treats any value above 0 as a friend.
     */
    long friendId;
    /**
     * Holds the lValue of the chosen device entry; rebuildList uses it to preselect the device
     * row, falling back to index 0.
     */
    long deviceId;
    /**
     * Seconds-based window bounds from GetSrvTime; queryTrack refuses to run unless startTime <
     * endTime.
     */
    int startTime;
    int endTime;
    /**
     * Set by the 496 handler when a reply carried 1000 or more points; it gates the load-more
     * button (btn5).
     */
    boolean hasMore;
    boolean isFriendTrack = false;
    /**
     * Appended to the summary row by buildSummary when non-empty; it is cleared on every 496
     * reply.
     */
    String hintText = null;

    /**
     * Rows backing the adapter: the header (-1), user (12), device (13), start (14) and end (15)
     * rows, then the summary (-2) and the trackPoints rows (21).
     */
    ArrayList<ListItem> listItems = new ArrayList<>();
    ListItemAdapter adapter = null;

    KeyedItemList deviceList = new KeyedItemList();
    ArrayList<VcGpsMacName> macNames = new ArrayList<>();
    /**
     * Each item carries a VcLatLngPoint in data; the same objects are also in listItems, so
     * toggling checked in one is seen in the other.
     */
    ArrayList<ListItem> trackPoints = new ArrayList<>();

    /**
     * idleScrolling and idleScrollCount are recorded when scrolling stops; onTimer compares
     * idleScrollCount with scrollCount to tell whether any scroll event came after that.
     */
    boolean idleScrolling = false;
    int scrollCount = 0;
    int idleScrollCount = 0;
    int frameCount = 0;
    CountdownTimer refreshTimer = new CountdownTimer(this);

    private static final String BUNDLE_KEY_ID_FND = "lValud_idFnd";
    private static final String BUNDLE_KEY_ID_DEV = "idDev";

    /**
     * The caller passes friendId 0 to open the user's own tracks.
     */
    public static void launch(Activity from, long friendId, long deviceId) {
        Bundle args = new Bundle();
        args.putLong(BUNDLE_KEY_ID_FND, friendId);
        args.putLong(BUNDLE_KEY_ID_DEV, deviceId);
        ViewUtil.startActivity(from, SrhSrvGpsTrackActivity.class, args);
    }

    /**
     * Returns false without extras so that onCreate finishes at once; missing keys read as 0
     * through Bundle.getLong.
     */
    boolean readIntentArgs() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }

        friendId = args.getLong(BUNDLE_KEY_ID_FND);
        deviceId = args.getLong(BUNDLE_KEY_ID_DEV);
        return true;
    }

    void initLabels() {
        updateTitle();
        ViewUtil.setText(titleBar.rightButton, StringRes.getString("\u67e5\u8be2"));
        ViewUtil.setText(actionViews.btn1, StringRes.getString("\u5b9a\u4f4d"));
        ViewUtil.setText(actionViews.btn2, StringRes.getString("\u53cd\u9009"));
        ViewUtil.setText(actionViews.btn3, StringRes.getString("\u5bfc\u51fa\u8f68\u8ff9"));
        ViewUtil.setText(actionViews.btn4, StringRes.getString("\u5220\u9664"));
        ViewUtil.setText(actionViews.btn5, StringRes.getString("\u66f4\u591a"));
    }

    // delMode: 0 = query, 1 = delete (confirmed), 2 = delete (ask first)
    void queryTrack(int delMode, boolean bMore) {
        // With no device list loaded there is nothing to query, so the call is silently ignored.
        if (macNames.isEmpty()) {
            return;
        }

        if (startTime >= endTime) {
            oFun.showAlert(this, null,
                    StringRes.getString("\u8d77\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ec8\u6b62\u65f6\u95f4"));
            return;
        }
        ListItem userItem = ListItem.findByTag(listItems, 12);
        ListItem devItem = ListItem.findByTag(listItems, 13);
        if (devItem == null || userItem == null) {
            return;
        }
        if (devItem.choiceItems.isEmpty()) {
            oFun.showToast(this, StringRes.getString("\u8bf7\u9009\u62e9\u4e00\u4e2a\u8bbe\u5907"));
            return;
        }

        // useId starts as the viewed friend; for the user's own view it takes the device's owner
        // from iValue, which the 494 handler set from idBelong.
        long useId = friendId;
        ListItem item = StringUtil.cast(devItem.getSelectedObj(), ListItem.class);
        if (item == null) {
            oFun.showToast(this, StringRes.getString("\u672a\u77e5\u9519\u8bef"));
            return;
        }

        long mac = item.lValue;
        if (useId == 0) {
            useId = item.iValue;
        }
        int t1 = startTime;
        boolean bDel = (delMode > 0);
        // Mode 2 only asks: it refuses when useId is not 0 and otherwise shows a confirm dialog
        // whose callback re-enters here with mode 1.
        if (bDel && (delMode > 1)) {
            if (useId != 0) {
                oFun.showAlert(this, null,
                        StringRes.getString("\u60a8\u4e0d\u80fd\u5220\u9664\u597d\u53cb\u8bbe\u5907\u7684\u8f68\u8ff9"));
                return;
            }
            String msg = StringRes.formatIndexed(
                    StringRes.getString("\u662f\u5426\u8981\u5220\u9664\u7528\u6237\u4e3a[%1]\uff0c\u8bbe\u5907\u540d\u79f0\u4e3a[%2]\uff0c\u8d77\u59cb\u65f6\u95f4\u4e3a[%3]\uff0c\u7ec8\u6b62\u65f6\u95f4\u4e3a[%4]\u7684\u6240\u6709\u8bb0\u5f55\u5417\uff1f"),
                    userItem.valueText, devItem.valueText,
                    TimeUtil.format(startTime, "yyyy-mm-dd hh:mi:ss"),
                    TimeUtil.format(endTime, "yyyy-mm-dd hh:mi:ss"));
            oFun.showConfirm(this, null, msg, (d, w) -> confirmDelete(bMore, d, w));
            return;
        }

        // Load-more sends t1 as the time of the last loaded point instead of startTime, so the
        // next batch continues from there; with no points it stays startTime.
        if (bMore) {
            // continue from the time of the last loaded point
            int size = trackPoints.size();
            if (size > 0) {
                ListItem lastItem = trackPoints.get(size - 1);
                t1 = StringUtil.cast(lastItem.data, VcLatLngPoint.class).time;
            }
        }
        // Buttons remain disabled until onCmdResult handles the reply and calls
        // updateButtons(true).
        updateButtons(false);
        if (bDel) {
            JNIOmClient.SendDelHistoryGpsTrack(useId, mac, t1, endTime);
        } else {
            JNIOmClient.SendGetHistoryGpsTrack(useId, mac, t1, endTime, bMore);
        }
    }
    /**
     * Packs the query state into a tagged ListItem whose iValue is the first visible row, so
     * restoreState can rebuild the same screen and scroll position.
     */
    void saveState() {
        Map<String, Object> map = new HashMap<>();
        map.put("m_idFnd", friendId);
        map.put("m_idDev", deviceId);
        map.put("m_gmnArr", macNames);
        map.put("m_lListDataDev", deviceList);
        map.put("m_arrPoint", trackPoints);
        map.put("m_tmStart", startTime);
        map.put("m_tmEnd", endTime);
        map.put("m_bHasMore", hasMore);

        ListItem si = new ListItem();
        si.tagName = SrhSrvGpsTrackActivity.class.getSimpleName();
        si.data = map;
        si.iValue = this.listView.getFirstVisiblePosition();

        // The original intent extras are saved with the state so the screen can be relaunched with
        // the same arguments.
        Bundle args = getIntent().getExtras();
        AppGlobals.mainActivity.saveBackState(getClass(), args, si);
    }

    /**
     * Exports every point when none are checked, otherwise only the checked ones; points whose
     * idBak is 0 are skipped.
     */
    void exportTrack() {
        int cSel = ListItem.countSelected(trackPoints);
        ArrayList<VcLatLngPoint> pointArr = new ArrayList<>();

        long timeFirst = 0;
        boolean bCrossDay = false;
        long id0 = 0;
        for (ListItem item : trackPoints) {
            boolean bSel = item.checked;
            if (0 != cSel && !bSel) {
                continue;
            }

            VcLatLngPoint point = StringUtil.cast(item.data, VcLatLngPoint.class);
            if (null == point) {
                continue;
            }
            if (0 == point.idBak) {
                continue;
            }
            // Compares each later point with the first kept point's time; one point on another day
            // is enough to offer per-day export.
            if (0 == timeFirst) {
                timeFirst = point.time;
            } else if (!bCrossDay) {
                if (!JNIOCommon.IsTimeSameDay(timeFirst, point.time)) {
                    bCrossDay = true;
                }
            }

            if (0 == id0) {
                id0 = point.idBak;
            }

            VcLatLng ll = new VcLatLng();
            ll.lat = point.lat;
            ll.lng = point.lng;
            // Converts GCJ-02 coordinates in place on the shared point and clears bGcj02, so a
            // second export or a later map jump does not convert them again.
            if (point.bGcj02 != 0) {
                JNIOCommon.GoogleLlToRealL(ll);
                point.bGcj02 = 0;
            }

            point.lat = ll.lat;
            point.lng = ll.lng;

            pointArr.add(point);
        }
        VcLatLngPoint[] pPoint = pointArr.toArray(new VcLatLngPoint[0]);
        VcGpsMacName[] pMacName = macNames.toArray(new VcGpsMacName[0]);

        // When the points cross days the user picks per-day or single export; both choices call
        // CreateSignatureObjMapTrack, differing only in the bDay flag.
        if (bCrossDay) {
            String msg = StringRes.getString("\u68c0\u6d4b\u5230\u5b9a\u4f4d\u70b9\u65f6\u95f4\u8de8\u5929, \u662f\u5426\u4ee5\u5929\u4e3a\u5355\u4f4d\u4e00\u5929\u5bfc\u51fa\u4e00\u6761\u8f68\u8ff9\uff1f");
            oFun.showChoiceDialog(this, null, msg,
                    (d, w) -> exportDailyTrack(pPoint, pMacName, d, w),
                    StringRes.getString("\u4ee5\u5929\u4e3a\u5355\u4f4d"),
                    (d, w) -> exportSingleTrack(pPoint, pMacName, d, w),
                    StringRes.getString("\u4e0d\u4ee5\u5929\u4e3a\u5355\u4f4d"), null, null);
        } else {
            boolean bDay = false;
            int iRet = JNIOMapSrv.CreateSignatureObjMapTrack(pPoint,
                    pPoint.length, bDay, pMacName, pMacName.length, true);
            // A return value of 1 or more counts as success; 0 or any negative value shows the
            // failure toast.
            if (iRet >= 1) {
                oFun.showToast(this,
                        StringRes.getString("\u5bfc\u51fa\u6210\u529f"));
            } else {
                oFun.showToast(this,
                        StringRes.getString("\u5bfc\u51fa\u5931\u8d25"));
            }
        }
    }

    /**
     * Consumes the main activity's backState exactly once by nulling it, and returns it only when
     * its tag matches this class's simple name.
     */
    ListItem restoreState() {
        ListItem si = null;
        aldadorMapActivity mainActivity = AppGlobals.mainActivity;
        if (mainActivity == null) {
            return null;
        }
        si = mainActivity.backState;
        mainActivity.backState = null;
        if (si == null) {
            return null;
        }
        if (si.tagName == null || !si.tagName.equals(SrhSrvGpsTrackActivity.class.getSimpleName())) {
            return null;
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = StringUtil.cast(si.data, Map.class);
            // Missing or mistyped entries fall back to -1 (or false for bHasMore), so incomplete
            // state is rejected below.
            long idFnd = StringUtil.longOrDefault(StringUtil.cast(
                    map.get("m_idFnd"), Long.class), -1);
            long idDev = StringUtil.longOrDefault(StringUtil.cast(
                    map.get("m_idDev"), Long.class), -1);
            int tmStart = StringUtil.intOrDefault(StringUtil.cast(
                    map.get("m_tmStart"), Integer.class), -1);
            int tmEnd = StringUtil.intOrDefault(StringUtil.cast(
                    map.get("m_tmEnd"), Integer.class), -1);

            boolean bHasMore = StringUtil.boolOrDefault(StringUtil.cast(
                    map.get("m_bHasMore"), Boolean.class), false);
            @SuppressWarnings("unchecked")
            ArrayList<VcGpsMacName> macName = StringUtil.cast(
                    map.get("m_gmnArr"), ArrayList.class);
            KeyedItemList deviceList = StringUtil.cast(
                    map.get("m_lListDataDev"), KeyedItemList.class);

            @SuppressWarnings("unchecked")
            ArrayList<ListItem> pointArr = StringUtil.cast(
                    map.get("m_arrPoint"), ArrayList.class);

            // All checks happen before any field is assigned, so a rejected state leaves the
            // intent-derived values untouched.
            if ((-1 == idFnd) || (-1 == idDev) || (-1 == tmStart) || (-1 == tmEnd)) {
                return null;
            }
            if (macName == null || deviceList == null || pointArr == null) {
                return null;
            }

            friendId = idFnd;
            deviceId = idDev;
            macNames = macName;
            this.deviceList = deviceList;
            trackPoints = pointArr;
            startTime = tmStart;
            endTime = tmEnd;
            hasMore = bHasMore;
        } catch (Exception e) {
            return null;
        }
        return si;
    }

    /**
     * With no devices loaded every button is forced off even when bEnable is true.
     */
    void updateButtons(boolean bEnable) {
        if (bEnable && macNames.isEmpty()) {
            bEnable = false;
        }
        ViewUtil.setEnabled(titleBar.rightButton, bEnable);
        ViewUtil.setEnabled(actionViews.btn1, bEnable);
        ViewUtil.setEnabled(actionViews.btn2, bEnable);
        ViewUtil.setEnabled(actionViews.btn3, bEnable);
        ViewUtil.setEnabled(actionViews.btn5, bEnable && hasMore);
        // only the user's own tracks can be deleted
        ViewUtil.setEnabled(actionViews.btn4, (bEnable && (friendId <= 0)));
    }

    /**
     * Produces "label[selected/total]", for example 3 checked of 10 points gives "[3/10]", plus "
     * -- hint" after a capped reply.
     */
    String buildSummary() {
        int cItem = trackPoints.size();
        int cSel = ListItem.countSelected(trackPoints);

        String str = StringRes.format("%s[%d/%d]",
                StringRes.getString("\u8f68\u8ff9\u70b9\u6570\u91cf"), cSel, cItem);
        if (hintText != null && !hintText.isEmpty()) {
            str += StringRes.format(" -- %s", hintText);
        }
        return str;
    }
    /**
     * Recreates the fixed rows on every call and then appends the shared trackPoints items, so
     * their checked states survive a rebuild.
     */
    @SuppressWarnings("unchecked")
    public void rebuildList() {
        listItems.clear();
        {
            ListItem item = new ListItem(StringRes.getString("\u6761\u4ef6"), -1);
            item.textStyle = android.R.style.TextAppearance_Medium;
            listItems.add(item);
        }
        {
            ChoiceList cl = new ChoiceList();

            // The signed-in user goes first with id 0, which matches friendId 0 in selectById;
            // friends follow keyed by idFnd.
            UserInfo ui = JNIOmClient.GetUserInfo(false);
            cl.add(StringRes.format("%d(%s)", ui.id,
                    StringUtil.toStr(ui.strUser)), 0);
            long idThis = JNIOmClient.GetLoginUserId();

            FndList[] fl = JNIOmClient.GetFndList(true, false);
            if (null == fl) {
                fl = new FndList[0];
            }

            for (FndList afl : fl) {
                FndList fl0 = afl;
                // Skips the entry that is the logged-in user so that the own account is not listed
                // twice.
                if (idThis == fl0.idFnd) {
                    continue;
                }
                cl.add(StringRes.format("%d(%s)", fl0.idFnd,
                        StringUtil.toStr(fl0.strNick)), fl0.idFnd);
            }

            ListItem item = new ListItem(StringRes.getString("\u7528\u6237\u540d"), 12);
            item.flags = 32768;
            item.textStyle = android.R.style.TextAppearance_Medium;
            item.setChoiceList(cl);
            item.selectById(friendId, -1);
            item.updateDisplay();
            listItems.add(item);
        }
        {
            ListItem item = new ListItem(StringRes.getString("\u8bbe\u5907\u540d\u79f0"), 13);
            item.flags = 32768;
            item.textStyle = android.R.style.TextAppearance_Medium;
            item.setKeyedList(deviceList);

            // Defaults to index 0, which after a 494 reply is the first entry added there, when no
            // entry's lValue equals deviceId.
            int selIndex = 0;
            for (int i = 0; i < deviceList.items.size(); ++i) {
                ListItem devEntry = StringUtil.cast(deviceList.items.get(i), ListItem.class);
                if (null == devEntry) {
                    continue;
                }
                if (devEntry.lValue != deviceId) {
                    continue;
                }
                selIndex = i;
                break;
            }
            item.selectIndex = selIndex;
            item.updateDisplay();
            listItems.add(item);
        }
        {
            // The override reads the startTime field each time it is called, so onTimeChosen only
            // needs to call updateDisplay after changing it.
            ListItem item = new ListItem(StringRes.getString("\u8d77\u59cb\u65f6\u95f4"), 14) {
                @Override
                public void updateDisplay() {
                    valueText = TimeUtil.format(startTime, "yyyy-mm-dd hh:mi:ss");
                }
            };
            item.flags = 32768;
            item.textStyle = android.R.style.TextAppearance_Medium;
            item.updateDisplay();
            listItems.add(item);
        }
        {
            ListItem item = new ListItem(StringRes.getString("\u7ec8\u6b62\u65f6\u95f4"), 15) {
                @Override
                public void updateDisplay() {
                    valueText = TimeUtil.format(endTime, "yyyy-mm-dd hh:mi:ss");
                }
            };
            item.flags = 32768;
            item.textStyle = android.R.style.TextAppearance_Medium;
            item.updateDisplay();
            listItems.add(item);
        }

        // The summary row and point rows are added only when there are points, so an empty result
        // shows just the query rows.
        if (trackPoints.size() > 0) {
            String str = buildSummary();
            ListItem item = new ListItem(str, -2);
            item.textStyle = android.R.style.TextAppearance_Medium;
            listItems.add(item);
            listItems.addAll(trackPoints);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sends command 493 with no payload for the own account or with the friend id otherwise;
     * buttons stay disabled until the 494 reply.
     */
    void requestDeviceList() {
        updateButtons(false);
        if (friendId == 0) {
            JNIOmClient.SendCmdByte(493, 1, null);
        } else {
            JNIOmClient.SendCmdLong(493, 1, friendId);
        }
    }
    /**
     * Acts only on every 10th tick while idle: if no scroll events arrived since scrolling
     * stopped, the fast-scroll thumb is hidden.
     */
    @Override
    public void onTimer(CountdownTimer t) {
        ++frameCount;
        if (!idleScrolling) {
            return;
        }
        if ((frameCount % 10) != 0) {
            return;
        }
        // hide the fast-scroll thumb once the list has stopped scrolling
        if ((scrollCount == idleScrollCount)
                && listView.isFastScrollEnabled()) {
            listView.setFastScrollEnabled(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (ViewUtil.handleResult(this, requestCode,
                resultCode, intent) >= 0) {
            return;
        }

        Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
        if (null == bundle) {
            return;
        }
        switch (requestCode) {
            // Request codes match the row tags 12 and 13 passed through
            // SingleCheckActivity.startFromItem; iData is the list position of that row.
            case 12:
            case 13: {
                int nSel = bundle.getInt("nSelect");
                int di = bundle.getInt("iData");

                ListItem item = listItems.get(di);
                if (null == item) {
                    return;
                }

                item.selectIndex = nSel;

                // Changing the user invalidates the device list, so it is cleared and requested
                // again, and the list is rebuilt without devices in the meantime.
                if (12 == requestCode) {
                    friendId = item.getSelectedId();
                    updateTitle();

                    deviceList.clear();
                    macNames.clear();
                    requestDeviceList();
                    rebuildList();
                } else {
                    ListItem devEntry = StringUtil.cast(
                            item.getSelectedObj(), ListItem.class);
                    if (null == devEntry) {
                        return;
                    }

                    // Changing only the device needs no request; the next query reads the
                    // selection from the row itself.
                    deviceId = devEntry.lValue;
                }
                item.updateDisplay();
                adapter.notifyDataSetChanged();
            }
            break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        if (v == titleBar.backButton) {
            finish();
            return;
        } else if (v == titleBar.rightButton) {
            queryTrack(0, false);
            return;
        }
        // Locating requires exactly one checked point; the state is saved first so that returning
        // here restores the query and scroll position.
        if (v == actionViews.btn1) {
            ListItem item = ListItem.getSingleSelected(trackPoints);
            if (item == null) {
                oFun.showToast(this, StringRes.getString("\u8bf7\u9009\u62e9\u5355\u4e2a\u6761\u76ee"));
                return;
            }

            VcLatLngPoint point = StringUtil.cast(item.data,
                    VcLatLngPoint.class);
            if (null == point) {
                oFun.showToast(this, StringRes.getString("\u672a\u77e5\u9519\u8bef"));
                return;
            }

            saveState();
            if (AppSettings.needRestoreMapView) {
                AppGlobals.mainActivity.restoreMapView();
            }
            // The last argument pair tells the map whether the point is still in GCJ-02 (bGcj02
            // non-zero) or already converted.
            oFun.moveMapTo(point.lng, point.lat,
                    0, (0 == point.bGcj02), true);
            ViewUtil.finishWithResult(this, null);
        } else if (v == actionViews.btn2) {
            // Inverts every point's checked flag, so inverting twice restores the original
            // selection; the summary row is refreshed to match.
            for (ListItem item : trackPoints) {
                item.checked = !item.checked;
            }
            ListItem si = ListItem.findByTag(listItems, -2);
            if (si != null) {
                si.title = buildSummary();
            }
            adapter.notifyDataSetChanged();
        } else if (v == actionViews.btn3) {
            int cItem = trackPoints.size();
            if (cItem == 0) {
                oFun.showToast(this, StringRes.getString("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
                return;
            }
            int cSel = ListItem.countSelected(trackPoints);
            // A track needs at least two points: a lone unchecked point or exactly one checked
            // point is rejected.
            if ((cSel == 0 && cItem == 1) || (cSel == 1)) {
                oFun.showToast(this, StringRes.getString("\u8f68\u8ff9\u81f3\u5c11\u9700\u89812\u4e2a\u70b9"));
                return;
            }

            ActionCallback onConfirm = this::exportTrack;
            oFun.showCountConfirm(this,
                    StringRes.getString((cSel == 0) ? "\u60a8\u786e\u5b9a\u8981\u5bfc\u51fa\u6240\u6709\u6761\u76ee\u5417\uff1f"
                            : "\u60a8\u786e\u5b9a\u8981\u5bfc\u51fa\u9009\u5b9a\u7684\u6761\u76ee\u5417\uff1f"), cItem, onConfirm);
        } else if (v == actionViews.btn4) {
            if (trackPoints.size() == 0) {
                oFun.showToast(this, StringRes.getString("\u6ca1\u6709\u4efb\u4f55\u6761\u76ee"));
                return;
            }
            // Delete goes through mode 2 so the user is asked before the delete command is sent.
            queryTrack(2, false);
        } else if (v == actionViews.btn5) {
            queryTrack(0, true);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!readIntentArgs()) {
            finish();
            return;
        }

        setContentView(R.layout.list_title_tool_bar_m5);
        listView = findViewById(R.id.listView_l);
        titleBar = new TitleBar(this);
        actionViews = new ToolBarViews(this);

        initLabels();

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollCount++;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        idleScrolling = true;
                        idleScrollCount = scrollCount;
                        break;
                    // Fast scroll is turned on while the user drags or flings and turned off later
                    // by onTimer once scrolling has been idle.
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        idleScrolling = false;
                        if (!listView.isFastScrollEnabled()) {
                            listView.setFastScrollEnabled(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        titleBar.bindClick(this, true);
        actionViews.bindClick(this);

        adapter = new ListItemAdapter(this, listItems);
        listView.setAdapter(adapter);

        endTime = JNIOmClient.GetSrvTime();
        startTime = JNIOCommon.GetDayBeginTime(endTime);

        // A restored state must be read before rebuildList so that the rows show its devices,
        // times and points.
        ListItem si = restoreState();

        rebuildList();

        // 496: history track points, 494: device list
        OmCmdCallback.SetCmdCallback(496, true, 0, this);
        OmCmdCallback.SetCmdCallback(494, true, 0, this);

        // A fresh launch asks for devices; a restored one already has them, so buttons are enabled
        // and the saved row is scrolled to if still in range.
        if (null == si) {
            requestDeviceList();
        } else {
            updateButtons(true);
            if ((si.iValue >= 0)
                    && (si.iValue < listView.getCount())) {
                listView.setSelection(si.iValue);
            }
        }
        refreshTimer.start(100, 100);
    }
    @Override
    protected void onDestroy() {
        // Stopping the timer and unregistering both callbacks keeps replies and ticks from
        // reaching a destroyed activity.
        refreshTimer.stop();

        OmCmdCallback.SetCmdCallback(496, false, 0, this);
        OmCmdCallback.SetCmdCallback(494, false, 0, this);
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) {
            return;
        }
        ListItem item = listItems.get(position);
        if (item == null) {
            return;
        }
        int iTag = (int) item.tag;
        Object[] args = {iTag};
        StringRes.debugLog(args);
        switch (iTag) {
            case 12:
            case 13: {
                // The device picker cannot open before the device list has arrived.
                if (13 == iTag) {
                    if (macNames.isEmpty()) {
                        return;
                    }
                }
                SingleCheckActivity.startFromItem(this, position, item);
            }
            break;
            case 14:
            case 15: {
                int time = ((iTag == 14) ? startTime : endTime);

                InputDialog.showTimePicker(this, time, sel -> {
                    onTimeChosen(iTag, item, sel);
                }, (iTag == 14 ? StringRes.getString("\u8d77\u59cb\u65f6\u95f4")
                        : StringRes.getString("\u7ec8\u6b62\u65f6\u95f4")), true);
            }
            break;
            // Tapping a point row toggles its check and refreshes the summary count.
            case 21: {
                item.checked = !item.checked;
                ListItem si = ListItem.findByTag(listItems, -2);
                if (si != null) {
                    si.title = buildSummary();
                }
                adapter.notifyDataSetChanged();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCmdResult(CmdEvent evt) {
        Object[] args = {
                evt.cmd, evt.count, evt.status,
                evt.dataPtr, evt.param
        };
        StringRes.debugLog(args);
        // Reads up to count names and stops at the first null; an empty result shows an alert, and
        // for a friend its dismissal finishes the activity.
        if (494 == evt.cmd) {
            int cnt = evt.count;
            macNames.clear();
            for (int i = 0; i < cnt; ++i) {
                VcGpsMacName macName = JNIOConvObj.MyGetGpsMacName(
                        evt.dataPtr, i);
                if (null == macName) {
                    break;
                }
                macNames.add(macName);
            }
            deviceList.clear();
            if (!macNames.isEmpty()) {
                // The catch-all entry is added first with a default ListItem, then one entry per
                // device holding idMac in lValue and the owner idBelong in iValue.
                deviceList.add(
                        StringRes.getString("\u6240\u6709\u8bbe\u5907"),
                        new ListItem());
                for (VcGpsMacName item : macNames) {
                    String mn = JNIOmClient.GetGpsMacNameShow(item);
                    ListItem item2 = new ListItem();
                    item2.lValue = item.idMac;
                    item2.iValue = item.idBelong;
                    deviceList.add(mn, item2);
                }

                updateButtons(true);
            } else {
                if (isFriendTrack) {
                    oFun.showAlertWithCallback(this, null,
                            StringRes.getString("\u6b64\u597d\u53cb\u6ca1\u6709\u5c06\u5386\u53f2\u4f4d\u7f6e\u5206\u4eab\u7ed9\u4f60"),
                            (d, w) -> onExportDismissed(d, w));
                } else {
                    oFun.showAlert(this, null,
                            StringRes.getString("\u6b64\u597d\u53cb\u6ca1\u6709\u5c06\u5386\u53f2\u4f4d\u7f6e\u5206\u4eab\u7ed9\u4f60"));
                }
            }
            rebuildList();
        } else if (496 == evt.cmd) {
            // A bMoreFlag of 0 marks a fresh query, which replaces the list; otherwise the batch
            // is appended to the points already loaded.
            if (JNIOConvObj.MyGetReqHistoryGps(evt.dataPtr, 0).bMoreFlag == 0) {
                trackPoints.clear();
            }

            // Points start at this offset from dataPtr, after the reply header read above.
            int offPoint = JNIODeco.offsetReqHistoryGps();

            for (int i = 0; i < evt.count; ++i) {
                VcLatLngPoint point = JNIOConvObj.MyGetLatLngPoint(
                        (evt.dataPtr + offPoint), i);
                if (point == null) {
                    continue;
                }

                // Falls back to the numeric idBak when no loaded device has a matching idMac.
                String nameAndTime = String.valueOf(point.idBak);
                for (VcGpsMacName macName : macNames) {
                    if (macName.idMac != point.idBak) {
                        continue;
                    }

                    nameAndTime = JNIOmClient.GetGpsMacNameShow(macName);
                    break;
                }

                nameAndTime = StringRes.getString("\u8bbe\u5907\u540d\u79f0") + ": " + nameAndTime + "\n";
                nameAndTime += StringRes.getString("\u65f6\u95f4") + ":"
                        + TimeUtil.format(point.time, "yyyy-mm-dd hh:mi:ss") + "\n";
                nameAndTime += StringRes.getString("\u7ecf\u7eac\u5ea6") + ": "
                        + point.lng + "," + point.lat + "\n";
                nameAndTime += StringRes.getString("\u6d77\u62d4") + "(m): " + point.iAlt + "\n";
                // Integer division truncates, for example iSpeed 12345 is shown as 12.
                nameAndTime += StringRes.getString("\u901f\u5ea6") + "(km/h): " + point.iSpeed / 1000;

                ListItem item = new ListItem(
                        nameAndTime,
                        21);
                item.flags =
                        4096;
                item.textStyle = android.R.style.TextAppearance_Small;
                item.data = point;

                trackPoints.add(item);
            }

            hintText = null;
            hasMore = false;
            // A reply of 1000 or more points is treated as capped: load-more is enabled and a hint
            // is added to the summary.
            if (evt.count >= 1000) {
                hasMore = true;
                hintText = StringRes.getString("\u6bcf\u6b21\u67e5\u8be2\u6700\u591a\u53ea\u8fd4\u56de1000\u6761");
            }
            updateButtons(true);
            rebuildList();
        }
    }
    /**
     * Tag 14 sets the start bound and any other tag the end bound; the order of the two is checked
     * only when a query runs.
     */
    private void onTimeChosen(int iTag, ListItem item, int sel) {
        if (14 == iTag) {
            startTime = sel;
        } else {
            endTime = sel;
        }
        item.updateDisplay();
        adapter.notifyDataSetChanged();
    }
    /**
     * Re-enters queryTrack in mode 1 so the delete is sent without asking again.
     */
    private void confirmDelete(boolean bMore, android.content.DialogInterface p, int q) {
        queryTrack(1, bMore);
    }
    private void exportSingleTrack(VcLatLngPoint[] pPoint, VcGpsMacName[] pMacName,
                              DialogInterface d, int w) {
        boolean bDay = false;
        int iRet = JNIOMapSrv.CreateSignatureObjMapTrack(pPoint,
                pPoint.length, bDay, pMacName, pMacName.length, true);
        if (iRet >= 1) {
            oFun.showToast(this,
                    StringRes.getString("\u5bfc\u51fa\u6210\u529f"));
        } else {
            oFun.showToast(this,
                    StringRes.getString("\u5bfc\u51fa\u5931\u8d25"));
        }
    }
    private void exportDailyTrack(VcLatLngPoint[] pPoint, VcGpsMacName[] pMacName,
                             DialogInterface d, int w) {
        boolean bDay = true;
        int iRet = JNIOMapSrv.CreateSignatureObjMapTrack(pPoint,
                pPoint.length, bDay, pMacName, pMacName.length, true);
        if (iRet >= 1) {
            oFun.showToast(this,
                    StringRes.getString("\u5bfc\u51fa\u6210\u529f"));
        } else {
            oFun.showToast(this,
                    StringRes.getString("\u5bfc\u51fa\u5931\u8d25"));
        }
    }
    private void onExportDismissed(android.content.DialogInterface p, int q) {
        finish();
    }
    /**
     * Also sets isFriendTrack, which the empty-device-list handler uses to decide whether
     * dismissing the alert closes the screen.
     */
    private void updateTitle() {
        isFriendTrack = (friendId > 0);
        String title = StringRes.getString(isFriendTrack ?
                "\u67e5\u770b\u597d\u53cb\u5386\u53f2\u4f4d\u7f6e" : "\u67e5\u770b\u6211\u7684\u5386\u53f2\u4f4d\u7f6e");
        ViewUtil.setText(titleBar.titleView, title);
    }
}
