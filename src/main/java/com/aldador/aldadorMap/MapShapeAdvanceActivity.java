/*
 * Shows a fixed menu of advanced operations for one map shape whose id comes from the launching
 * intent, and routes each tapped entry by its numeric id to a detail, calculation, simplification,
 * point-editing or move screen, or to a direct native call. Generating a download area takes two
 * stages. A child screen returns a scope and a strategy to onActivityResult, and a worker thread
 * then runs the native generation. The countdown timer's onTaskDone callback reports the outcome
 * once the thread flags completion through taskState. makeResult and errCode carry the thread's
 * output to that callback, which may offer to close this screen and open the shape's settings.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

/**
 * 图形高级功能
 */
public class MapShapeAdvanceActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        CountdownTimer.Callback {
    TextView titleView;
    Button leftButton, rightButton;
    ListView listView;

    //-------------------------
    int makeResult = 0;
    /**
     * Set to 1 by the worker thread only after makeResult and errCode are written; being volatile,
     * those earlier writes are visible to onTaskDone once it reads 1. onActivityResult resets it
     * to 0 before each run.
     */
    volatile int taskState = 0;
    /**
     * One-element array so the native call can hand an error code back; negative values select a
     * specific failure message in onTaskDone.
     */
    int[] errCode = new int[1];
    /**
     * Drives the onTaskDone callbacks while generation runs; it is stopped on completion and again
     * in onDestroy.
     */
    CountdownTimer progressHelper = new CountdownTimer(this);
    /**
     * Non-null only while the generation progress dialog is showing, which stops showProgress from
     * opening a second one.
     */
    ProgressHandle progressDialog = null;

    /**
     * Non-zero after a successful onCreate, because a zero id makes the activity finish before any
     * view is built.
     */
    int objId = 0;
    String objName = "";
    //-------------------------

    ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Created in onCreate before buildMenuItems runs, since buildMenuItems calls
     * notifyDataSetChanged on it.
     */
    SettingItemAdapter adapter = null;

    void applyLabels() {
        ViewUtil.setText(titleView, StringRes.translate("图形高级功能"));
        ViewUtil.setText(rightButton, StringRes.translate("确定"));
    }
    /**
     * Rebuilds the menu from scratch. Each item's numeric id is what onItemClick branches on, so
     * ids here and there must stay in step. Entries with an empty label and id -1 act as
     * separators: they match no branch, so tapping one does nothing.
     */
    public void buildMenuItems() {
        items.clear();
        ListItem li;

        li = new ListItem(StringRes.translate("详细信息"), 11);
        li.rightType = 112;
        items.add(li);

        li = new ListItem(StringRes.translate("获取海拔最高/最低点"), 14);
        li.rightType = 112;
        items.add(li);

        li = new ListItem(StringRes.translate("填挖方和面积"), 12);
        li.rightType = 112;
        items.add(li);

        li = new ListItem("", -1);
        items.add(li);

        li = new ListItem(StringRes.translate("转换成轨迹"), 21);
        li.rightType = 112;
        items.add(li);

        li = new ListItem(StringRes.translate("生成下载区域"), 23);
        li.rightType = 112;
        items.add(li);

        li = new ListItem(StringRes.translate("图形简化"), 22);
        li.rightType = 112;
        items.add(li);

        li = new ListItem("", -1);
        items.add(li);

        li = new ListItem(StringRes.translate("图形点编辑"), 31);
        li.rightType = 112;
        items.add(li);

        li = new ListItem(StringRes.translate("在地图上移动对象"), 32);
        li.rightType = 112;
        items.add(li);

        adapter.notifyDataSetChanged();
    }
    /**
     * Returns false when extras are missing or the id is zero, and onCreate then finishes. The
     * name is not checked and may be null.
     */
    boolean initBundleData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtil.error(this, "InitBundleData bundle == null");
            return false;
        }
        objId = bundle.getInt("idObj");
        objName = bundle.getString("strObjName");
        if (objId == 0) {
            LogUtil.error(this, "InitBundleData error idObj == 0");
            return false;
        }
        return true;
    }
    /**
     * Reads the shape while holding the native object lock and releases the lock straight after
     * the read. It then resets the map activity's state and starts its tour session before
     * checking the shape's points and angles.
     */
    public void fixShapeAngles() {
        JNIOMapSrv.LockObj(true);
        VcMapShape shape = JNIOMapSrv.GetObjMapShape(objId, false, null, false);
        JNIOMapSrv.UnLockObj(true);
        if (shape == null) return;

        AppContext.MapSettings.resetMapState();
        AppContext.MapSettings.TourSession();

        // && binds tighter than ||, so this returns when the point count is not 2, or when both
        // angles are zero; with 2 points and a start angle of 30, it carries on.
        if (shape.nMtp != 2 || shape.dStartAngle == 0 && shape.dEndAngle == 0) {
            return;
        }

        VcMapTrackPoint[] pMtp = JNIOConvObj.MyGetLatLngPointArray(shape.pMtp, shape.nMtp);
        if (pMtp == null) return;

        int iAngle = pMtp[1].diff;
        pMtp[1].diff = 1;
    }
    /**
     * Confirm handler for the 3D warning: it toggles the map mode, hides the 3D model view if it
     * was shown, sets map mode 0, schedules a refresh, then runs the angle step now that the map
     * is in 2D.
     */
    private void onSwitch2D(DialogInterface dialog, int which) {

        DialogUtil.switchMapMode(false);
        DialogUtil.switchMapMode(true);
        if (AppSettings.show3dModel) {
            AppSettings.setShow3dModel(false);
            JNIOm3d.Set3dModelShowMode(false);
            ViewUtil.setVisibility(AppContext.MapSettings.model3dView, View.GONE);
        }

        aldadorMapActivity mapActivity = AppContext.MapSettings;
        if (mapActivity != null) {
            mapActivity.setMapMode(0);
            // The refresh is posted on this thread's looper 150 ms later instead of running
            // inline.
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                refreshMapView();
            }, 150);
        }

        fixShapeAngles();
    }

    private static void refreshMapView() {
        AppContext.MapSettings.refreshMap();
    }

    /**
     * newType is the non-zero value returned by the track conversion and is passed on to the
     * settings screen.
     */
    private void onTrackConvertConfirmed(int newType, DialogInterface dialog, int which) {
        DialogUtil.openObjSetting(this, 8, newType);
    }

    /**
     * Opens the shape settings with the generation result, closes the stacked screens through
     * ViewUtil, then finishes this one.
     */
    private void onCloseConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        DialogUtil.openObjSetting(this, 13, makeResult);
        ViewUtil.finishActivities(this, null);
        finish();
    }

    /**
     * Closes the stacked screens first, then hands the object id to the map activity to start
     * moving it.
     */
    private void onMoveConfirmed(DialogInterface dialog, int which) {
        ViewUtil.finishActivities(this, null);
        AppContext.MapSettings.startMoveObj(objId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(R.layout.list_title_bar);
        titleView = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);

        applyLabels();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The adapter wraps the same items list, so changes made in buildMenuItems appear after
        // its notify call.
        adapter = new SettingItemAdapter(this, items);				//初始化设置适配器
        listView.setAdapter(adapter);

        buildMenuItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressHelper.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != listView) return;
        // Position indexes items directly; separators are real entries, so positions line up with
        // the rows shown.
        ListItem item = items.get(position);
        if (item == null) return;
        int k = item.id;
        Bundle b = null;
        StringRes.toText(k);

        if (k == 11) {				//图形详细页面
            b = new Bundle();
            b.putInt("idObj", objId);
            b.putString("strObjName", objName);
            ViewUtil.startActivity(this, MapShapeDetailActivity.class, b);
        } else if (k == 12) {			//填方
            // Fill/cut needs VIP first, and then 3D mode 1; either failing shows a message and
            // opens nothing.
            if (!JNIOMapSrv.IsVip()) {
                DialogUtil.showAlert(this, null, StringRes.translate("需要VIP会员才支持此功能"));
                return;
            }
            if (JNIOMapSrv.GetI3DMode() != 1) {
                DialogUtil.showMessage(this, StringRes.translate("2D模式下不支持该操作"));
                return;
            }
            b = new Bundle();
            b.putInt("idObj", objId);
            ViewUtil.openActivity(this, ModelCalActivity.class, b);
        } else if (k == 13) {
            // Any mode other than 0 asks to switch to 2D, and the switch handler runs the angle
            // step itself; in 2D it runs at once.
            if (JNIOMapSrv.GetI3DMode() != 0) {
                DialogInterface.OnClickListener CL = (dialog, which) -> onSwitch2D(dialog, which);
                DialogUtil.showConfirmWithButtons(this, null, StringRes.translate("3D模式下不支持该操作"),
                        CL, StringRes.format("%s2D", StringRes.translate("切换")), null, StringRes.translate("取消"));
            } else {
                fixShapeAngles();
            }
        } else if (k == 14) {			//区域最高海拔
            b = new Bundle();
            b.putInt("idObj", objId);
            ViewUtil.startActivity(this, GetAreaHighestAltActivity.class, b);
        } else if (k == 21) {			//转轨迹
            if (DialogUtil.isObjReadOnly(this, objId)) return;
            // A non-zero return counts as success and becomes the new type for the settings
            // screen; zero shows the failure message.
            int iRet = JNIOMapSrv.ConvertObjMapObjType(objId, 13, 8, false);
            if (0 != iRet)
            {
                DialogInterface.OnClickListener CL =  (dialog, which) -> onTrackConvertConfirmed(iRet, dialog, which);
                DialogUtil.showConfirm(this, null, StringRes.format("%s\n%s",
                        StringRes.translate("操作成功"), StringRes.translate("是否跳转到轨迹设置窗口？")),
                        CL);
            } else {
                DialogUtil.showMessage(this, StringRes.translate("操作失败"));
            }
        } else if (k == 22) { // 图形简化
            if (DialogUtil.isObjReadOnly(this, objId)) return;
            b = new Bundle();
            b.putInt("idObj", objId);
            ViewUtil.startActivity(this, ShapeSimplityActivity.class, b);
        } else if (k == 23) { // 生成下载区域
            if (DialogUtil.isObjReadOnly(this, objId)) return;
            b = new Bundle();
            b.putBoolean("bShape", true);
            // Request code 1001 is what onActivityResult matches to start the generation thread.
            ViewUtil.startActivityForResult(this, MapAreaScopeSetActivity.class, 1001, b);
        } else if (k == 32) { // 在地图上移动对象
            if (!DialogUtil.checkObjEdit(this, objId, 0, false, true, 0)) return;
            DialogInterface.OnClickListener CL =  (dialog, which) -> onMoveConfirmed(dialog, which);
            DialogUtil.showConfirm(this, null, StringRes.translate("您确定要在地图上移动对象吗？"),
                    CL);
        } else if (k == 31) { // 图形点编辑
            if (DialogUtil.isObjReadOnly(this, objId)) return;
            String tsText = StringRes.translate("图形点编辑");
            // 免费版限制
            if (!DialogUtil.checkVip(this, StringRes.fillArg(StringRes.translate("只有VIP用户才支持'%1'功能"), tsText))) return;
            b = new Bundle();
            b.putInt("idObj", objId);
            ViewUtil.openActivity(this, MapShapePointActivity.class, b);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {			//返回
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		//子窗口返回
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return means ViewUtil has handled the result, and nothing below runs.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
        if (null == bundle) return;

        if (requestCode == 1001) {
            final double fScope = bundle.getDouble("fScope");
            final int iStrategy = bundle.getInt("iStrategy");

            // Reset before the thread starts, so a 1 left from an earlier run cannot end this one
            // at the first callback.
            taskState = 0;
            progressHelper.start(100, 500);
            showProgress(StringRes.translate("正在生成"));
            new Thread() {
                @Override
                public void run() {
                    // Runs off the UI thread; makeResult is assigned before the volatile taskState
                    // write, and that order is what lets onTaskDone read it safely.
                    makeResult = JNIOMapSrv.MakeObjDownloadShape(objId, fScope, iStrategy, errCode);
                    taskState = 1;
                }
            }.start();
        }
    }

    void showProgress(String message) {
        if (progressDialog != null) {
            return;
        }
        progressDialog = DialogUtil.showProgressDialog(this, StringRes.format("%s, %s ...", message, StringRes.translate("请稍候")), null);
    }

    @Override
    public void onTaskDone(CountdownTimer obj) {
        // Callbacks that arrive before the worker sets taskState to 1 do nothing, so the dialog
        // stays up until completion.
        if (taskState == 1) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressHelper.stop();
            // A non-zero result means success: every map is redrawn and the user may jump to the
            // shape settings.
            if (makeResult != 0) {
                JNIOmClient.RedrawAllMap();
                DialogUtil.showConfirm(this, null, StringRes.translate("操作成功")
                                + StringRes.format("\n%s",
                                StringRes.translate("是否关闭本窗口并跳转到图形设置窗口？")),
                        (dialog, which) -> {
                            onCloseConfirmed(dialog, which);

                        });
            } else {
                String tsText = StringRes.translate("操作失败");
                // Only -1, -2 and -3 get their own text; another negative code such as -5 keeps
                // the plain failure text, while 0 or any positive code gets the scope hint.
                if (errCode[0] < 0) {
                    if (errCode[0] == -1) {
                        tsText = StringRes.translate("交错组合图形不支持该操作");
                    } else if (errCode[0] == -2) {
                        tsText = StringRes.translate("交错图形处理失败");
                    } else if (errCode[0] == -3) {
                        tsText = StringRes.translate("操作失败，请尝试修改[区域范围]这个参数");
                    }
                } else {
                    tsText = StringRes.translate("操作失败，请尝试修改[区域范围]这个参数");
                }

                DialogUtil.showMessage(this, tsText);
            }
        }
    }
}
