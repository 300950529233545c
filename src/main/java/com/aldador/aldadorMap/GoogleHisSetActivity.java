/*
 * Lets the user edit a historical-imagery settings object that arrives in the intent extras under
 * "oMyGeHisSet", then returns the edited object on OK. onCreate loads the object, and
 * buildSettingItems turns its current fields into list rows. A row tap opens a single-choice
 * picker (its result comes back through onActivityResult), opens a date picker (onDatePicked), or
 * flips a slip switch (onSlipStateChanged). Each handler writes into hisSet, then refreshes the
 * row text and the adapter. When bIsCresdaCall is set, a satellite filter chosen here is pushed to
 * the native service only on OK.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleHisSetActivity extends BaseActivity2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener {
    /**
     * Edited in place by every handler and sent back whole on OK; it stays null until
     * InitBundleData succeeds.
     */
    VcGeHisSet hisSet = null;
    TitleBar titleBar;
    ListView listView;
    /**
     * Rows shown by the adapter, rebuilt from scratch by buildSettingItems; onActivityResult
     * indexes this list with the returned "iData" position.
     */
    ArrayList<ListItem> items = new ArrayList<>();
    SettingItemAdapter adapter = null;
    /**
     * Pending satellite filter, sent to the native service only when OK is pressed.
     */
    int sateId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips the layout and every later use of hisSet, which would be null.
        if (!InitBundleData()) {
            finish();
            return;
        }
        setContentView(R.layout.list_title_bar);
        this.listView = (ListView) findViewById(R.id.listView_l);
		titleBar = new TitleBar(this);
        setupTitleBar();

        listView.setOnItemClickListener(this);
        titleBar.setClickListener(this, true);

        // The adapter must exist before buildSettingItems runs, because that method ends with
        // notifyDataSetChanged.
        adapter = new SettingItemAdapter(this, this.items);
        listView.setAdapter(adapter);

        if (hisSet.bIsCresdaCall) {
            // Calling with -1 returns the value used as the starting satellite selection.
            sateId = JNIOMapSrv.SetCresdaSateFilter(-1);
        }

        buildSettingItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    void setupTitleBar() {
        ViewUtil.setText(this.titleBar.tvTitle, StringRes.translate("历史影像设置"));
        ViewUtil.setText(this.titleBar.btnOk, StringRes.translate("确定"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results already handled by ViewUtil stop here, so only the picker codes below reach this
        // method's own logic.
        if (ViewUtil.dispatchActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
        if (null == bundle) {
            return;
        }

        if (requestCode == 22 || requestCode == 31 || requestCode == 32
                || requestCode == 33) //设置类型
        {
            // nSelect is an index into the row's option list; iData is the row's position in items
            // and must be within range, because get throws rather than returning null.
            int iSelect = bundle.getInt("nSelect");
            int iCurItem = bundle.getInt("iData");
            ListItem it = items.get(iCurItem);
            if (null == it) {
                return;
            }
            it.selectIndex = iSelect;

            if (requestCode == 22) {
                // Only remembered here; the native filter keeps its value until OK.
                sateId = it.getSelectedValue();
            } else if (requestCode == 31) {
                // The animation type decides which later rows exist (type 2 adds the interval row,
                // any nonzero type adds the speed, date and loop rows), so the list is rebuilt and
                // the now-replaced row is not refreshed.
                hisSet.iDhType = iSelect;
                buildSettingItems();
                return;
            } else if (requestCode == 32) {
                hisSet.iDhInterval = it.getSelectedValue();
            } else {
                hisSet.iDhSpeed = it.getSelectedValue();
            }

            it.refreshText();
            adapter.notifyDataSetChanged();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.btnBack) {
            finish();
            return;
        }
        if (v == titleBar.btnOk) {
            // Pressing back skips this call, so a satellite choice made on this screen is dropped.
            if (hisSet.bIsCresdaCall) {
                JNIOMapSrv.SetCresdaSateFilter(sateId);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("oMyGeHisSet", hisSet);
            ViewUtil.finishWithResult(this, bundle);
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (parent != listView) return;
        ListItem it = items.get(position);
        if (null == it) return;
        // 111: row with a slip button
        if (it.viewType == 111) {
            // Routes a tap on the row through the same handler as sliding the switch, passing the
            // inverted state.
            it.slipListener.onSlipStateChanged(it.slipView, !it.checked);
        }

        int iCurType = it.itemId;// 当前项类型
        StringRes.noteInt(iCurType);
        if (iCurType == 22 || iCurType == 31 || iCurType == 32
                || iCurType == 33)
        {
            SingleCheckActivity.startFromItem(this, position, it);
            return;
        }

        if (iCurType == 21 || iCurType == 34 || iCurType == 35)//选择日期
        {
            // Row 21 edits the search date, row 34 the playback start and row 35 the playback end.
            long tUtc = iCurType == 21 ? hisSet.tDate : iCurType == 34 ? hisSet.tStart : hisSet.tEnd;
            int Date[] = JNIOCommon.GetTimeDateInfo(tUtc);
            if (Date == null) return;

            // The earliest selectable date is the given seconds value only for app kind 23
            // (otherwise 0); the latest is the current time in seconds.
            oFun.showDatePicker(this, Date, obj -> onDatePicked(iCurType, it, obj),
                    AppContext.instance.getAppKind() == 23 ? 1514736000L : 0L,
                    System.currentTimeMillis() / 1000L);
        }
    }

    private void onDatePicked(int iCurType, ListItem it, Object obj) {
        DateEntity t = (DateEntity) obj;
        // The picked day is stored at 00:00:00, so start and end compare by whole days.
        long tUtc = JNIOCommon.MakeDateTime(t.getYear(), t.getMonth(), t.getDay(), 0, 0, 0);

        if (iCurType == 21) {
            hisSet.tDate = tUtc;
        } else if (iCurType == 34) {
            // A start later than the end is rejected with an alert and the field is left
            // unchanged; start equal to end is accepted.
            if (tUtc > hisSet.tEnd) {
                oFun.showAlert(this, null, StringRes.translate("播放开始时间不能大于播放结束时间"));
                return;
            }
            hisSet.tStart = tUtc;
        } else {
            // The same message is shown because an end before the start breaks the same ordering
            // rule.
            if (tUtc < hisSet.tStart) {
                oFun.showAlert(this, null, StringRes.translate("播放开始时间不能大于播放结束时间"));
                return;
            }
            hisSet.tEnd = tUtc;
        }
        it.refreshText();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSlipStateChanged(View v, boolean isSlipOpen) {
        ListItem it = ListItem.fromView(v);
        if (null == it) return;
        int type = it.itemId;// 当前项类型
        StringRes.noteInt(type);
        it.checked = isSlipOpen;
        // Only row 36 maps to a settings field; other slip rows just keep their checked state.
        if (type == 36) hisSet.bDhLoop = isSlipOpen;
        adapter.notifyDataSetChanged();
    }

    public void buildSettingItems() {
        // Rows are rebuilt from hisSet on every call, so the list always matches the current
        // animation type.
        items.clear();
        final OptionList oOL = new OptionList();

        // 112: plain setting row, 111: row with a slip button
        ListItem it = new ListItem(StringRes.translate("影像查找时间"), 21) {
            @Override
            public void refreshText() {
                valueText = TimeUtil.formatTime(hisSet.tDate, "yyyy-mm-dd");
            }
        };
        it.viewType = 112;
        it.refreshText();
        items.add(it);

        if (hisSet.bIsCresdaCall)//增加选择卫星
        {
            oOL.clear();
            // "All" carries the value 0 and is followed by one entry per satellite returned by the
            // native call.
            oOL.addWithValue(StringRes.translate("所有"), 0);
            VcCresdaSateItem sateArr[] = JNIOCommon.GetSateName();
            if (sateArr != null) {
                for (VcCresdaSateItem s : sateArr) {
                    oOL.addWithValue(StringUtil.toText(s.strSate) + "(" + s.iLevel + ")",
                            s.iSateId);
                }
            }
            it = new ListItem(StringRes.translate("卫星类型"), 22);
            it.viewType = 112;
            it.setOptionList(oOL);
            it.selectByValue(sateId, 0);
            it.refreshText();
            items.add(it);
        }

        {
            // Header row with id -1 and no view type; a tap on it matches none of the ids handled
            // in onItemClick.
            it = new ListItem(StringRes.translate("动画设置"), -1);
            items.add(it);
            oOL.clear();
            oOL.add(StringRes.translate("不播放"));
            oOL.add(StringRes.translate("按版本播放"));
            oOL.add(StringRes.translate("按时间播放"));

            it = new ListItem(StringRes.translate("动画设置"), 31);
            it.viewType = 112;
            it.setOptionList(oOL);
            // iDhType is used directly as the option index, so the order of the three options
            // above must match the type values, with 2 meaning "play by time".
            it.selectIndex = hisSet.iDhType;
            it.refreshText();
            items.add(it);
        }

        // The playback interval only applies to time-based playback.
        if (hisSet.iDhType == 2) {
            oOL.clear();
            oOL.addWithValue(StringRes.translate("一年"), Const.INTERVAL_YEAR);
            oOL.addWithValue(StringRes.translate("半年"), Const.INTERVAL_HALF_YEAR);
            oOL.addWithValue(StringRes.translate("一个季度"), Const.INTERVAL_QUARTER);
            oOL.addWithValue(StringRes.translate("一个月"), Const.INTERVAL_MONTH);

            it = new ListItem(StringRes.translate("播放间隔"), 32);
            it.viewType = 112;
            it.setOptionList(oOL);
            it.selectByValue(hisSet.iDhInterval, 0);
            it.refreshText();
            items.add(it);
        }

        if (hisSet.iDhType != 0) {
            int ItemValueArr[] = new int[]{1, 2, 3, 5, 10, 20, 30, 60, 120, 180, 300, 600};
            oOL.clear();
            // The first option stores 0 and is labelled as the default, showing the text for the
            // interval 5.
            oOL.addWithValue(StringRes.format("%s(%s)",
                    StringRes.translate("默认"), JNIOCommon.GetPlayIntervText(5)), 0);
            for (int speed : ItemValueArr) {
                oOL.addWithValue(JNIOCommon.GetPlayIntervText(speed), speed);
            }
            it = new ListItem(StringRes.translate("播放速度"), 33);
            it.viewType = 112;
            it.setOptionList(oOL);
            it.selectByValue(hisSet.iDhSpeed, 0);
            it.refreshText();
            items.add(it);

            it = new ListItem(StringRes.translate("播放开始时间"), 34) {
                @Override
                public void refreshText() {
                    valueText = TimeUtil.formatTime(hisSet.tStart, "yyyy-mm-dd");
                }
            };
            it.viewType = 112;
            it.refreshText();
            items.add(it);
            it = new ListItem(StringRes.translate("播放结束时间"), 35) {
                @Override
                public void refreshText() {
                    valueText = TimeUtil.formatTime(hisSet.tEnd, "yyyy-mm-dd");
                }
            };
            it.viewType = 112;
            it.refreshText();
            items.add(it);

            // The switch row has no value text; its state comes from checked, and this activity
            // receives its changes.
            it = new ListItem(StringRes.translate("循环播放"), 36);
            it.viewType = 111;
            it.slipListener = this;
            it.checked = hisSet.bDhLoop;
            items.add(it);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false, after logging, when the extras or the settings object are missing, which
     * makes onCreate finish.
     */
    boolean InitBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtil.log(this, "InitBundleData bundle == null");
            return false;
        }
        Serializable s = bundle.getSerializable("oMyGeHisSet");
        // A null result here counts as failure, the same as a missing entry.
        this.hisSet = StringUtil.asType(s, VcGeHisSet.class);
        if (this.hisSet == null) {
            LogUtil.log(this, "InitBundleData data = null");
            return false;
        }
        return true;
    }
}
