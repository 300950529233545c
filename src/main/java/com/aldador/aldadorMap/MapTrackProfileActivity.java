/*
 * Shows an elevation profile for one map track, identified by the idObj intent extra, and lets the
 * user scrub along it to move a marker on the map. onCreate reads the extras, binds the views,
 * picks an altitude source and calls LoadTrackPro. LoadTrackPro builds the native elevation sample
 * set (handle m_hElevObj, count m_iElevPtCnt) from one of four sources. For sources 1 and 3 it
 * downloads heights on a worker thread and returns the result to the UI thread through
 * MessageHandler. RefreshProfile renders the native base image and SetProfile draws the bitmap,
 * the cursor marker and any highlighted range. A static instance pointer keeps one live screen,
 * and toggling map control relaunches the screen through the map activity with its state packed
 * into extras.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.MessageHandler;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

/**
 * Serves as its own click, touch, slip-switch, timer-tick and message callback, so each callback
 * dispatches on the view or source it receives.
 */
public class MapTrackProfileActivity extends BaseActivity2
        implements View.OnClickListener, CountdownTimer.Callback, MessageHandler.Callback, View.OnTouchListener,
        SlipButton.OnSlipChangeListener {
    /**
     * Holds the live instance: onCreate finishes any earlier one before taking its place,
     * onDestroy clears it only while it still points here, and IsTrackExist shows its dialog only
     * while it is set.
     */
    @SuppressLint("StaticFieldLeak")
    public static MapTrackProfileActivity m_ins;
    TextView m_txtTip;
    ImageView m_imgProfile;
    LinearLayout m_layoutControl;
    LinearLayout m_layoutSaveFav;
    LinearLayout m_layoutControlMap;
    LinearLayout m_layoutHighlight;
    LinearLayout m_layoutCnt;
    TextView m_txtCnt;
    TextView m_txtInclude;
    EditText m_edCnt;
    TextView m_txtHighlight;
    TextView m_txtControlMap;
    SlipButton m_slibHighlight;
    SlipButton m_slibControlMap;
    SlipButton m_slibInclude;
    /**
     * Map object whose track is profiled; InitBundleData rejects 0.
     */
    int m_idOjb;
    /**
     * Native handle to the elevation samples; LoadTrackPro, PrepareTrack and updateElevData
     * replace it, and drawing, statistics, CSV export and favourites read it together with
     * m_iElevPtCnt.
     */
    long m_hElevObj;
    /**
     * Filled by RegetSumDis together with m_iSumDis, and passed with it to the native profile,
     * copy and base-image calls.
     */
    long m_fSumDis;
    /**
     * Track fed to MakeBaseImg and read for bRealLl; PrepareTrack takes it from the map service,
     * while LoadTrackPro replaces it with the resampled track.
     */
    VcMapTrack m_mt;
    Toolbar m_toolbar;
    TextView m_txtTitle;
    TextView m_txtType;
    Button m_btnLeft;
    Button m_btnRight;
    Button m_btnType;
    Button m_btnSaveFav;
    TextView m_txtInfo;
    /**
     * Chooses whether the shorter or the longer screen side counts as the drawing width;
     * onConfigurationChanged keeps it current.
     */
    boolean m_bPortrait = aldadorMapActivity.portraitMode;
    String m_strObjName = "";
    boolean m_bControlMap = false;
    boolean m_bIncludeTrack = false;
    /**
     * Nonzero only when StartProfileActivity relaunched this screen; onCreate then restores the
     * previous settings.
     */
    int m_iProfPtCnt = 0;
    int m_iSelIndex = 0;
    /**
     * Requested divider count, applied from m_iTempCurPtCnt by LoadTrackPro.
     */
    int m_iCurPtCnt = 200;
    /**
     * Number of entries actually held by m_hElevObj; it can differ from m_iCurPtCnt when track
     * points are included or the track's own points are used.
     */
    int m_iElevPtCnt = 200;
    int m_iSumDis = 0;
    /**
     * Divider count waiting to be applied; the edit box and the relaunch bundle feed it.
     */
    int m_iTempCurPtCnt = 200;
    /**
     * Indexed by m_iTypSel: 0 track-point altitude, 1 downloaded elevation data, 2 3D model first,
     * 3 track altitude overlaid on terrain.
     */
    String m_strTypes[] = {
            StringRes.get("从轨迹点中获取海拔"),
            StringRes.get("从高程数据获取海拔"),
            StringRes.get("优先从3D模型获取海拔"),
            StringRes.get("轨迹点高度与地形高度叠加显示")
    };
    int m_iTypSel = 0;
    /**
     * Ticks every 500 ms while a download runs, so onTick can show progress.
     */
    CountdownTimer m_cIntervalTime = new CountdownTimer(this);
    /**
     * Moves the download result from the worker thread back to the UI thread, where handleMessage
     * receives it.
     */
    MessageHandler m_cElevFetcher = new MessageHandler(this);
    /**
     * Touch x coordinates in view pixels; SetProfile divides them by the drawing width to get 0..1
     * ratios.
     */
    int m_iAlignOffset = 0;
    int m_iTouchDownX = 0;
    //高亮模式下拖动到的横坐标
    int m_iTmpHighlghtXMoveX = 0;
    boolean m_bHighlight = false;
    /**
     * Altitude type of the track's 3D settings, stored by GetTrackPointCount; nonzero makes
     * SetProfile label the marker with the track altitude.
     */
    int m_iObjAltType = 0;
    /**
     * Kept so that repeated IsTrackExist failures show the missing-track dialog only once.
     */
    MessageDialog m_dialogNoTrack = null;

    /**
     * Returns false, so that onCreate finishes, when the intent has no extras or idObj is 0. The
     * other keys are the ones StartProfileActivity writes, and on a first launch they default to
     * false and 0.
     */
    boolean InitBundleData() {
        Bundle bl = this.getIntent().getExtras();
        if (null == bl) {
            LogUtil.log(this, "InitBundleData bundle == null");
            return false;
        }
        m_idOjb = bl.getInt("idObj");
        m_strObjName = bl.getString("strObjName", "");
        if (0 == m_idOjb) {
            LogUtil.log(this, "InitBundleData idObj == 0");
            return false;
        }
        //获取全屏扩展参数
        m_bControlMap = bl.getBoolean("bControlMap");
        // This key must be spelled exactly as in StartProfileActivity, or the highlight switch is
        // lost on relaunch.
        m_bHighlight = bl.getBoolean("bHighlght");
        m_bIncludeTrack = bl.getBoolean("bIncludeTrackPoint");
        m_iProfPtCnt = bl.getInt("iProPtCnt");
        m_iSelIndex = bl.getInt("iSelIndex");
        return true;
    }

    void SetLabels() {
        ViewUtil.setText(m_txtTitle, StringRes.get("轨迹剖面图"));
        ViewUtil.setText(m_txtType, StringRes.get("海拔获取方式"));
        ViewUtil.setText(m_txtCnt, StringRes.get("分隔点"));
        ViewUtil.setText(m_txtInclude, StringRes.get("含轨迹点"));
        ViewUtil.setText(m_btnSaveFav, StringRes.get("添加到收藏夹"));
        ViewUtil.setText(m_txtControlMap, StringRes.get("操作地图"));
        ViewUtil.setText(m_txtHighlight, StringRes.get("高亮模式"));
        String strTemp = StringRes.get("输出CSV");
        ViewUtil.setText(m_btnRight, strTemp);
        ViewUtil.setText(m_txtInfo, "");
    }

    /**
     * bFull makes the window pass outside touches to the map behind it instead of closing. When
     * bTemp is false the screen is rebuilt: the map activity is brought forward and, 250 ms later,
     * a new profile screen is started with the new mode. onCreate calls this with bTemp true so
     * that restoring the mode does not trigger another relaunch.
     */
    void SetFullScreen(boolean bFull, boolean bTemp) {
        final Window fWnd = getWindow();
        WindowManager.LayoutParams lp = fWnd.getAttributes();
        if (bFull) {
            // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
            // WATCH_OUTSIDE_TOUCH still reports them to this window.
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            lp.flags &= (~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }
        setFinishOnTouchOutside(!bFull);

        if (!bTemp) {//回到地图界面后重新打开剖面图界面
            // SINGLE_TOP with CLEAR_TOP reuses an existing map activity and closes the activities
            // above it in its task.
            Intent intent = new Intent(MapTrackProfileActivity.this, aldadorMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            // Delayed so that the map activity is in front before the new profile screen is
            // stacked on it; the mode is copied into a final local for the lambda.
            final Handler handler = new Handler();
            final boolean bControlMap = bFull;
            Runnable runnable = () -> StartProfileActivity(bControlMap);
            handler.postDelayed(runnable, 250);
        }
        // Only small screens collapse the controls, and then only in a full single-window layout;
        // multi-window always keeps them visible.
        if (!oFun.isLargeScreen(this)) {
            if (oFun.isMultiWindow(this) || !bFull) {
                ViewUtil.setVisibility(m_layoutControl, View.VISIBLE);
                ViewUtil.setVisibility(m_layoutCnt, View.VISIBLE);
                ViewUtil.setVisibility(m_layoutSaveFav, View.VISIBLE);
                ViewUtil.setVisibility(m_txtInfo, View.VISIBLE);
                ViewUtil.setVisibility(m_toolbar, View.VISIBLE);
            } else {
                ViewUtil.setVisibility(m_layoutControl, View.GONE);
                ViewUtil.setVisibility(m_layoutCnt, View.GONE);
                ViewUtil.setVisibility(m_layoutSaveFav, View.GONE);
                ViewUtil.setVisibility(m_txtInfo, View.GONE);
                ViewUtil.setVisibility(m_toolbar, View.GONE);
            }
            if (!oFun.isMultiWindow(this)) {
                // Portrait is forced only when going full, the device is not on API 26, and the
                // map is not already in portrait mode; every other case releases the orientation
                // lock.
                int iTurno = bFull && Build.VERSION.SDK_INT != Build.VERSION_CODES.O &&
                        !aldadorMapActivity.portraitMode ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                setRequestedOrientation(iTurno);
            }
            final boolean bFullScreen = bFull;
            // Applied after 200 ms, once the visibility and orientation changes have been
            // processed.
            Handler handler = new Handler();
            final Runnable runnable = () -> ApplyWindowFlag(bFullScreen);
            handler.postDelayed(runnable, 200);
        }
        // The flag edits above only change the local copy of the attributes; nothing takes effect
        // until this call.
        fWnd.setAttributes(lp);
    }

    /**
     * Packs the current state into the keys InitBundleData reads. The divider count is taken from
     * the edit box, so a 0 there makes the new instance skip the restore branch.
     */
    private void StartProfileActivity(boolean bControlMap) {
        Bundle bl = new Bundle();
        bl.putInt("idObj", m_idOjb);
        bl.putString("strObjName", m_strObjName);
        bl.putBoolean("bControlMap", bControlMap);//是否操作地图
        bl.putBoolean("bHighlght", m_bHighlight);
        bl.putBoolean("bIncludeTrackPoint", m_slibInclude.isChecked());
        bl.putInt("iProPtCnt", JNIOCommon.atoi(ViewUtil.getText(m_edCnt)));
        bl.putInt("iSelIndex", m_iTypSel);
        ViewUtil.startActivity(AppContext.MapSettings,
                MapTrackProfileActivity.class, bl);//启动剖面图界面
    }

    private void ApplyWindowFlag(boolean bFull) {
        oFun.applyFullScreen(this, bFull);
    }

    /**
     * The drawing width is the screen side minus 32 dp. For example, on a 1080 x 2340 portrait
     * screen with a 96 px margin it is 984. A touch at x 492 then gives dRatio 0.5. Large screens,
     * and multi-window in map-control mode, use the window width instead.
     */
    private void SetProfile(boolean bAligh) {
        if (!IsTrackExist()) return;
        int[] S = oFun.getScreenSize(this);
        int wmPt = (m_bPortrait ? Math.min(S[0], S[1]) : Math.max(S[0], S[1])) - oFun.dipToPx(this, 32.0F);
        if (oFun.isLargeScreen(this)) {
            wmPt = oFun.getWindowWidth(this);
        } else {
            if (oFun.isMultiWindow(this) && m_bControlMap) {
                wmPt = oFun.getWindowWidth(this);
            }
        }
        double dRatio = (double) m_iAlignOffset / (double) wmPt;//宽度比例
        double dStartDis = -1;
        double dEndDis = -1;
        // True only for touch events, which move the map marker; RefreshProfile passes false, so
        // the bitmap is redrawn without moving the map.
        if (bAligh) {
            if (m_bHighlight) {
                // Any earlier highlight track is deleted first, so at most the newest range stays
                // on the map.
                RemoveHighlightTrack();
                dStartDis = (double) m_iTouchDownX / (double) wmPt;
                dEndDis = (double) m_iTmpHighlghtXMoveX / (double) wmPt;
                // Swaps the values without a temporary. For example, start 0.6 and end 0.2 become
                // end 0.8, then start 0.2, then end 0.6.
                if (dEndDis < dStartDis) {//反划，需要交换
                    dEndDis += dStartDis;
                    dStartDis = dEndDis - dStartDis;
                    dEndDis -= dStartDis;
                }
                HighlightRange(dStartDis, dEndDis);// 高亮显示范围内的轨迹
            } else {
                RemoveHighlightTrack();
            }
            {
                // One-element arrays act as output parameters for the native call.
                double pValue[] = {0};
                double pTrackAlt[] = {0};
                double pAltitude[] = {0};
                VcLatLngExt llExt = new VcLatLngExt();
                // A null result means no point was found at this ratio, so the map marker and map
                // position are left unchanged.
                byte arr[] = JNIOCommon.GetProfileLl(dRatio, pValue, pAltitude, pTrackAlt, llExt);
                if (arr != null) {
                    String s = StringUtil.bytesToString(arr);
                    int iType = 0;
                    // With a nonzero object altitude type, the marker shows the track altitude
                    // truncated to an integer and uses marker type 4.
                    if (0 != m_iObjAltType) {
                        pAltitude[0] = (int) pTrackAlt[0];
                        iType = 4;
                    }
                    JNIOMapSrv.SetTmpMapSignAndShowLL2(llExt.lat, llExt.lng, 0 != llExt.bRealLl, pAltitude[0], iType, -1, s, 1, "", true);
                    oFun.moveMapTo(llExt.lng, llExt.lat, 0, 0 != llExt.bRealLl, false);
                }
            }
        }
        // The start and end stay -1 when no range is highlighted, including every call made with
        // bAligh false.
        byte bmpData[] = JNIOCommon.DrawProfile(dRatio, dStartDis, dEndDis);
        Bitmap bmp = StringUtil.decodeBitmap(bmpData, null);
        // If decoding fails, the previous image stays on screen.
        if (null == bmp) return;
        ActivityHelper.decorateBitmap(this, bmp);
        m_imgProfile.setImageBitmap(bmp);
    }

    /**
     * A track exists when the map service returns it with a nonzero pMtp. Otherwise a dialog whose
     * button finishes this screen is shown, but only once and only while m_ins is set.
     */
    boolean IsTrackExist() {
        VcMapTrack mt = JNIOMapSrv.GetObjMapTrack(m_idOjb, true);
        if (null != mt && 0 != mt.pMtp) {
            return true;
        }
        //对话框显示
        if (null != m_ins && null == m_dialogNoTrack) {
            m_dialogNoTrack = oFun.showMessageDialog(this, null, StringRes.get("当前轨迹不存在或对象发生改变，无法查看剖面图"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ViewUtil.finishActivity(MapTrackProfileActivity.this, null);
                        }
                    }, StringRes.get("关闭"));
        }
        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns 0 when it is absent.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The id comes from HighlightRange through AppSettings; 0 means there is no highlight to
     * remove.
     */
    void RemoveHighlightTrack() {
        int idObj = AppSettings.highlightTrackId;
        if (0 == idObj) return;
        JNIOMapSrv.DelObjItemInTree(idObj, 8);
    }

    /**
     * bRefresh 0 means a fresh type-0 load, while RefreshProfile passes 3 for the overlay source.
     * On a fresh load, fewer than 2 points sets the count to 0, draws an empty profile and returns
     * false. With any other bRefresh, only an empty track returns false. A fresh load also reloads
     * m_mt and copies the distance data into m_hElevObj when m_iSumDis is positive.
     */
    boolean PrepareTrack(int bRefresh) {
        int iPtCount = GetTrackPointCount();
        if (iPtCount == 0 && bRefresh == 0) {
            m_iElevPtCnt = 0;
            RefreshProfile();
            return false;
        }
        if (iPtCount == 0) return false;
        if (iPtCount < 2 && bRefresh == 0) {
            m_iElevPtCnt = 0;
            RefreshProfile();
            return false;
        }
        if (bRefresh == 0) {
            m_mt = JNIOMapSrv.GetObjMapTrack(m_idOjb, true);
            if (m_iSumDis > 0) {
                m_hElevObj = JNIOMapSrv.MallocCpyElvObj(m_fSumDis, m_iSumDis);
                m_iElevPtCnt = m_iSumDis;
            }
        }
        return true;
    }

    /**
     * Also stores the track's altitude type in m_iObjAltType as a side effect, so every count
     * query refreshes it.
     */
    int GetTrackPointCount() {
        VcMapTrack mt = JNIOMapSrv.GetObjMapTrack(m_idOjb, true);
        if (mt == null) {
            return 0;
        }
        m_iObjAltType = mt.mov3d.bAltType;
        return mt.nMtp;
    }

    /**
     * Chooses dark status-bar icons unless dark mode is on, and colors the navigation bar for the
     * theme. From API 28 it also lets content extend into the display cutout and then restores the
     * top padding.
     */
    public void setupSystemBars(final boolean bControlMap) {
        final Window window = getWindow();
        final View decor = window.getDecorView();
        if (!AppSettings.disableSystemUiFlags) {
            decor.setSystemUiVisibility(
                    !AppSettings.darkMode ?
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE :
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setNavigationBarColor(AppSettings.darkMode ? Color.argb(0xFF, 0x33, 0x33, 0x33) : Color.argb(0xFF, 0xFF, 0xFF, 0xFF));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowManager.LayoutParams windowAttributes = window.getAttributes();
            windowAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(windowAttributes);

            //内容区域的顶部留出状态栏高度
            View content = decor.findViewById(android.R.id.content);
            content.setPadding(0, 0, 0, 0);
            content.post(() -> ApplyContentPadding(bControlMap, content));
            String strName = this.getClass().getName();
            int colorNormal = Color.argb(255, 0xFF, 0xFF, 0xFF);
            int colorActivity = Color.argb(255, 0x2A, 0x2A, 0x2A);
            if (strName.contains(".RegisterActivity") ||
                    strName.contains(".LoginActivity")) {
                colorNormal = Color.argb(255, 0xFA, 0xFA, 0xFC);
                colorActivity = Color.argb(255, 0x1E, 0x1E, 0x1E);
            }
            window.setStatusBarColor(AppSettings.darkMode ? colorActivity : colorNormal);
        }
    }

    /**
     * Leaves the status-bar height as top padding, except in map-control mode or on a large
     * screen, where the content starts at the top edge.
     */
    private void ApplyContentPadding(boolean bControlMap, View content) {
        content.setPadding(0, (bControlMap || oFun.isLargeScreen(this) ? 0 : getStatusBarHeight()), 0, 0);
    }

    /**
     * Uses the same width rule as SetProfile and samples two thirds of it; for example, 984 / 3 *
     * 2 gives 656 points. The overlay source first runs PrepareTrack to reload the track. The base
     * image is built natively, then SetProfile(false) paints it at the current cursor without
     * moving the map.
     */
    void RefreshProfile() {
        if (m_iTypSel == 3) {
            PrepareTrack(3);
        }
        int[] S = oFun.getScreenSize(this);
        int wmPt = (m_bPortrait ? Math.min(S[0], S[1]) : Math.max(S[0], S[1])) - oFun.dipToPx(this, 32.0F);
        if (oFun.isLargeScreen(this)) {
            wmPt = oFun.getWindowWidth(this);
        } else {
            if (oFun.isMultiWindow(this) && m_bControlMap) {
                wmPt = oFun.getWindowWidth(this);
            }
        }
        int iPtCnt = (wmPt) / 3 * 2;
        final boolean bIncludeTrack = m_slibInclude.isChecked();
        if (!IsTrackExist()) return;
        JNIOCommon.MakeBaseImg(m_mt, m_hElevObj, m_iElevPtCnt, m_fSumDis, m_iSumDis,
                wmPt, iPtCnt, m_iTypSel, bIncludeTrack, m_idOjb, oFun.getDisplayDensity(this));
        SetProfile(false);
    }

    /**
     * strFullPath is the path returned by the save dialog. The export uses the same elevation
     * handle and count as the drawing, and the result is reported by a toast.
     */
    private void SaveCsv(String strFullPath, String curSubProper) {
        if (JNIOCommon.TrackProfileCsvEncode(strFullPath, GlobalVars.csvOption,
                m_hElevObj, m_iElevPtCnt, m_mt.bRealLl)) {
            oFun.showToast(MapTrackProfileActivity.this,
                    StringRes.get("操作成功"));
        } else {
            oFun.showToast(MapTrackProfileActivity.this,
                    StringRes.get("保存文件失败"));
        }
    }

    /**
     * Suggests a file name made from the object name plus a suffix, with a csv extension; the
     * chosen path is passed to SaveCsv.
     */
    void SavePhotoFav() {
        FileDialogUtil.showSaveDialog(this, StringRes.format("%s_%s", m_strObjName,
                StringRes.get("轨迹剖面图信息")), "csv",
                (type, text) -> SaveCsv(type, text));
    }

    /**
     * With bFromFun true it runs on the worker thread and only posts the flag. handleMessage
     * brings msg.arg1 back here with bFromFun false, so the view updates run on the UI thread. A
     * flag of 0 means the download failed.
     */
    void onThreadGetLlListElev(int bFlag, boolean bFromFun) {
        if (bFromFun) {//从下载线程转到界面线程处理
            m_cElevFetcher.send(bFlag, 0);
        } else {
            // Stopping the timer first keeps onTick from overwriting the result text.
            m_cIntervalTime.stop();
            String str = StringRes.get(0 == bFlag ? "失败" : "完成");
            ViewUtil.setText(m_txtInfo, str);
            if (0 != bFlag) ChangeHighlightInfo(true);
            // Restores the controls that LoadTrackPro hid during the download, using the same rule
            // it applies for type 0.
            if ((!m_bControlMap || oFun.isMultiWindow(this))) {
                ViewUtil.setVisibility(m_layoutControl, View.VISIBLE);
                ViewUtil.setVisibility(m_btnSaveFav, View.VISIBLE);
            }
            ViewUtil.setVisibility(m_layoutHighlight, View.VISIBLE);
            ViewUtil.setVisibility(m_layoutControlMap, View.VISIBLE);
            // Only a successful download redraws with the new heights and enables CSV export.
            if (0 != bFlag) {
                //再绘制一次图
                RefreshProfile();
                //图像生成过后可以输出CSV文件
                ViewUtil.setEnabled(m_btnRight, true);
            }
        }
    }

    /**
     * Runs on the worker thread and turns the download result into a flag of 1 or 0. Nothing is
     * posted when the control block is missing or its exit flag is set.
     */
    void fetchElevData() {
        final boolean bRealLl = m_mt.bRealLl != 0;
        int iDownFlag = JNIOmClient.StartGetLlListElev(
                m_hElevObj, m_iElevPtCnt, true, bRealLl) ? 1 : 0;
        VcGetLlElevCtrl ec = JNIOmClient.GetLlElevCtrl();
        if (null == ec || 0 != ec.iExitFlag) return;
        onThreadGetLlListElev(iDownFlag, true);
    }

    /**
     * Starts a new thread on every call; each start is preceded in LoadTrackPro by a stop and a
     * reset of the previous download.
     */
    void onThreadGetLlE() {
        Thread produceThread = new Thread() {
            @Override
            public void run() {
                fetchElevData();
            }
        };
        produceThread.start();
    }

    /**
     * The native call returns the distance value and writes its count into pSumDis[0].
     */
    void RegetSumDis() {
        int[] pSumDis = new int[1];
        m_fSumDis = JNIOMapSrv.RegetDis(m_idOjb, pSumDis);
        m_iSumDis = pSumDis[0];
    }

    /**
     * Rebuilds the elevation samples for the selected source. The count is clamped to at least 2.
     * Including track points gives dividers + points − 2 entries; for example, 200 dividers and 50
     * points give 248. Sources 0 and 2 finish synchronously, while 1 and 3 start a download that
     * ends in onThreadGetLlListElev.
     */
    @SuppressLint("SuspiciousIndentation")
    public void LoadTrackPro() {
        if (m_iTempCurPtCnt < 2) {
            m_iTempCurPtCnt = 2;
        }
        m_iElevPtCnt = m_iCurPtCnt = m_iTempCurPtCnt;
        boolean bIncludeTrack = m_slibInclude.isChecked();
        if (bIncludeTrack) {
            //要取的高度点 = 分隔点数 + 轨迹点数 - 2
            int iPtCount = GetTrackPointCount();
            m_iElevPtCnt += iPtCount - 2;
        }
        // A new handle sized by the divider count replaces the previous one before any
        // source-specific work.
        m_hElevObj = JNIOConvObj.NewGetLlElevObjN(m_iCurPtCnt);
        RegetSumDis();
        ViewUtil.setEnabled(m_btnRight, false);
        // Any running download is stopped and reset before a new load, so a stale result cannot
        // overwrite the new samples.
        JNIOmClient.StopGetLlListElev();
        JNIOmClient.ResetGetLlListElev(0);
        int iType = m_iTypSel;
        // The track's own altitudes are used, so the edit box shows the real sample count rather
        // than the divider setting.
        if (iType == 0) {
            if (!PrepareTrack(iType)) return;
            ViewUtil.setText(m_edCnt, StringRes.format("%d", m_iElevPtCnt));
            ChangeHighlightInfo(true);
            if (!m_bControlMap || oFun.isMultiWindow(this)) {
                ViewUtil.setVisibility(m_layoutControl, View.VISIBLE);
                ViewUtil.setVisibility(m_btnSaveFav, View.VISIBLE);
            }
            ViewUtil.setVisibility(m_layoutHighlight, View.VISIBLE);
            ViewUtil.setVisibility(m_layoutControlMap, View.VISIBLE);
            RefreshProfile();
            return;
        }
        // The old image is cleared so that stale data is not shown while the download runs.
        if (iType == 1) {
            m_imgProfile.setImageDrawable(null);
            UpdateTipMsg();
        }
        // Fills mt and a new elevation handle with the resampled points; the sample count then
        // follows the resampled track's point count.
        VcMapTrack mt = m_mt = new VcMapTrack();
        final long pElevObj[] = new long[1];
        if (JNIOMapSrv.NewObjMapTrackProfileSimPoint(m_idOjb, pElevObj,
                m_iCurPtCnt, m_fSumDis, m_iSumDis, bIncludeTrack, mt)) {
            m_hElevObj = pElevObj[0];
            m_iElevPtCnt = m_mt.nMtp;
            // For source 2, heights come synchronously from the 3D data through updateElevData.
            if (iType != 1 && iType != 3) {
                updateElevData(iType);
                ChangeHighlightInfo(true);
                RefreshProfile();
            } else {
                // Sources 1 and 3 hide the controls and start the download; the timer then shows
                // progress until the worker reports back.
                JNIOmClient.ResetGetLlListElev(2);
                //下载高程数据期间隐藏控制区
                ViewUtil.setVisibility(m_layoutControl, View.GONE);
                ViewUtil.setVisibility(m_btnSaveFav, View.GONE);
                ViewUtil.setVisibility(m_layoutHighlight, View.GONE);
                ViewUtil.setVisibility(m_layoutControlMap, View.GONE);
                onThreadGetLlE();
                m_cIntervalTime.start(500, 500);
            }
        } else {
            // Resampling failed, so an empty profile is drawn with the zero count.
            m_iElevPtCnt = 0;
            RefreshProfile();
            ChangeHighlightInfo(true);
        }
    }

    /**
     * Choosing the 3D source is refused unless the map is in 3D mode (GetI3DMode 1), and the
     * dialog stays open for another choice. Any accepted choice reloads the data and updates the
     * tip and the edit-box state.
     */
    private void onTypeSelected(DialogInterface dialog, int which) {
        if (JNIOMapSrv.GetI3DMode() != 1 && 2 == which) {
            oFun.showMessage(MapTrackProfileActivity.this,
                    null, StringRes.get("请切换至3D模式并确保当前轨迹在地图视野内"));
            return;
        }
        m_iTypSel = which;
        ViewUtil.setText(m_btnType, m_strTypes[which]);
        LoadTrackPro();
        UpdateTipMsg();
        UpdateCntEditState();
        dialog.dismiss();
    }

    /**
     * Status-bar visibility is adjusted only in multi-window mode: shown normally and hidden in
     * map-control mode.
     */
    private void RefreshStatusBar() {
        if (oFun.isMultiWindow(this)) {
            oFun.showStatusBar(this, !m_bControlMap);
        }
    }

    /**
     * Accepts Done and the unspecified action, which the Enter key can produce. Values from 2 to
     * 10000 become the new divider count and reload the profile. Anything else restores the last
     * accepted value and returns false.
     */
    private boolean onCntEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
            return false;
        }
        int iTemp = JNIOCommon.atoi(ViewUtil.getText(m_edCnt));
        if (iTemp >= 2 && iTemp <= 10000) {
            m_iTempCurPtCnt = iTemp;
            ViewUtil.setText(m_edCnt, StringRes.format("%d", iTemp));
            LoadTrackPro();
            oFun.showMessage(MapTrackProfileActivity.this,
                    null, StringRes.formatArgs(StringRes.getPlural("分隔点个数修改为%1个", iTemp), iTemp));
            return true;
        }
        ViewUtil.setText(m_edCnt, StringRes.format("%d", m_iTempCurPtCnt));
        oFun.showMessage(MapTrackProfileActivity.this,
                null, StringRes.get("分隔点个数必须在[2-10000]之间"));
        return false;
    }

    /**
     * The CSV and favourite actions both check first that the track still exists, and CSV export
     * also passes the VIP check.
     */
    @Override
    public void onClick(View v) {
        if (v == m_btnLeft) {
            finish();
        } else if (v == m_btnRight) {//输出CSV
            if (!IsTrackExist()) return;
            String strFunName = StringRes.get("导出为CSV");
            if (!oFun.checkVipFunction(MapTrackProfileActivity.this, StringRes.formatArgs(StringRes.get("需要VIP用户才能支持'%1'功能"), strFunName), 1))
                return;
            SavePhotoFav();
        } else if (v == m_btnType) {
            DialogInterface.OnClickListener onClickListener = (dialog, which) -> onTypeSelected(dialog, which);
            oFun.showSingleChoiceDialog(this, m_strTypes, null, m_iTypSel, onClickListener);
        } else if (v == m_btnSaveFav) {//轨迹加入收藏夹
            if (!IsTrackExist()) return;
            // The favourite folder name is built from the server time, so repeated saves get
            // different names.
            String strDir = StringRes.get("剖面图") + TimeUtil.formatTime(JNIOmClient.GetSrvTime(), "(mm_dd_hh_mi_ss)");
            byte arrName[] = StringUtil.stringToBytes(strDir);
            boolean bOp = JNIOMapSrv.SaveTrackProfileFav(
                    m_hElevObj, m_iElevPtCnt, (m_mt.bRealLl), arrName);
            oFun.showToast(MapTrackProfileActivity.this,
                    bOp ? StringRes.get("操作成功") : StringRes.get("操作失败"));
        }
    }

    /**
     * Orientation is recorded before redrawing so that the width rule sees it. The status bar is
     * updated after 250 ms, once the new configuration has settled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        m_bPortrait = (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        RefreshProfile();
        final Handler handler = new Handler();
        Runnable runnable = () -> RefreshStatusBar();
        handler.postDelayed(runnable, 250);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The extras are checked before anything else, and an earlier instance is finished before this
     * one takes m_ins. The default source is the 3D model in 3D mode and downloaded elevation
     * otherwise. A relaunch restores the previous switches and source. LoadTrackPro runs last,
     * after every view it touches is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!InitBundleData()) {
            finish();
            return;
        }
        oFun.initActivity(this, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setupSystemBars(!oFun.isLargeScreen(this) && m_bControlMap);
        }
        if (oFun.isLargeScreen(this)) {
            oFun.showStatusBar(this, !m_bControlMap);
        }

        if (null != m_ins) {
            m_ins.finish();
        }

        m_ins = this;

        setContentView(R.layout.map_track_profile);
        m_toolbar = findViewById(R.id.toolbar);
        m_txtTitle = findViewById(R.id.textView_tTitle);
        m_txtType = findViewById(R.id.textView_txtType);
        m_btnLeft = findViewById(R.id.btn_titleLeft);
        m_btnRight = findViewById(R.id.btn_titleRight);
        m_btnSaveFav = findViewById(R.id.btn_saveFav);
        m_btnType = findViewById(R.id.btn_txtType);
        m_txtInfo = findViewById(R.id.textView_info);
        m_txtTip = findViewById(R.id.textView_tip);
        m_imgProfile = findViewById(R.id.imageView_profile);
        m_imgProfile.setOnTouchListener(this);
        m_txtHighlight = findViewById(R.id.textView_highlight);
        m_slibInclude = findViewById(R.id.slipButton_include);
        m_slibHighlight = findViewById(R.id.slipButton_highlight);
        m_layoutHighlight = findViewById(R.id.linearLayout_highlight);
        m_slibInclude.setOnSlipChangedListener(this);
        m_slibHighlight.setOnSlipChangedListener(this);
        //操作地图
        m_txtControlMap = findViewById(R.id.textView_controlMap);
        m_slibControlMap = findViewById(R.id.slipButton_controlMap);
        m_layoutControlMap = findViewById(R.id.linearLayout_controlMap);
        m_slibControlMap.setOnSlipChangedListener(this);
        m_layoutCnt = findViewById(R.id.linearLayout_cnt);
        m_layoutControl = findViewById(R.id.linearLayout_contorl);
        m_layoutSaveFav = findViewById(R.id.linearLayout_saveFav);
        m_txtInclude = findViewById(R.id.textView_include);
        m_txtCnt = findViewById(R.id.textView_cnt);
        m_edCnt = findViewById(R.id.edit_cnt);//点隔数
        SetLabels();
        JNIOCommon.InitMpi();
        ViewUtil.setVisibility(m_btnRight, View.VISIBLE);
        m_btnLeft.setOnClickListener(this);
        m_btnSaveFav.setOnClickListener(this);
        m_btnRight.setOnClickListener(this);
        m_btnType.setOnClickListener(this);
        ViewUtil.setEnabled(m_btnRight, false);
        if (JNIOMapSrv.GetI3DMode() == 1) {
            m_iTypSel = 2;
        } else {
            m_iTypSel = 1;
        }
        m_fSumDis = 0;
        m_iSumDis = 0;
        m_iTempCurPtCnt = 200;
        //点隔数
        ViewUtil.setText(m_edCnt, StringRes.format("%d", m_iElevPtCnt));
        m_edCnt.setOnEditorActionListener((v, actionId, event) -> onCntEditorAction(v, actionId, event));
        // The timer runs from the start, but onTick writes progress only while a download is
        // active.
        m_cIntervalTime.start(500, 500);
        VcLatLngLv go_pos = new VcLatLngLv();

        boolean bRealLl = JNIOMapSrv.IsMapTypeIsReal();
        JNIOMapSrv.GetObjItemLlGo(m_idOjb, go_pos, bRealLl);

        // Moves the map to the object before the profile loads.
        oFun.gotoObjectView(go_pos, JNIOm3d.GetObjItemMap3dView(m_idOjb, null), bRealLl);
        RegetSumDis();
        // A nonzero point count marks a relaunch from StartProfileActivity.
        if (0 != m_iProfPtCnt) {
            ViewUtil.setText(m_edCnt, StringRes.format("%d", m_iProfPtCnt));
            m_iTempCurPtCnt = m_iProfPtCnt;
            //复位各项设置
            if (m_bIncludeTrack) {
                m_slibInclude.setCheck(true);
            }
            if (m_bControlMap) {
                m_slibControlMap.setCheck(true);
                // bTemp is true here so that restoring map-control mode does not start another
                // relaunch.
                SetFullScreen(true, true);
            }
            if (m_bHighlight) {
                m_slibHighlight.setCheck(true);
            }
            m_iTypSel = m_iSelIndex;
        }
        ViewUtil.setText(m_btnType, m_strTypes[m_iTypSel]);
        LoadTrackPro();
        UpdateTipMsg();
        UpdateCntEditState();
    }

    /**
     * Stops the timer and any download before teardown. m_ins is cleared only if it still points
     * here, because a newer instance may already have replaced it.
     */
    @Override
    protected void onDestroy() {
        //结束定时器
        m_cIntervalTime.stop();
        JNIOmClient.StopGetLlListElev();
        JNIOmClient.ResetGetLlListElev(0);
        if (m_ins == this) {
            m_ins = null;
        }
        super.onDestroy();
    }

    /**
     * On DOWN the parent is told not to intercept, so that drags stay on the image until UP.
     * Without highlight mode every event moves the cursor and the map marker. In highlight mode
     * the redraw waits until a MOVE has set the end x, and the range then runs from the DOWN x to
     * the latest MOVE x. The event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                m_iAlignOffset = (int) event.getX();
                m_iTouchDownX = (int) event.getX();
                m_iTmpHighlghtXMoveX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {//拖动状态
                m_iAlignOffset = (int) event.getX();
                if (m_bHighlight) {
                    m_iTmpHighlghtXMoveX = (int) event.getX();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            }
            default:
                break;
        }
        if (m_bHighlight) {//高亮模式下拖动后才刷新
            if (0 != m_iTmpHighlghtXMoveX) {
                SetProfile(true);
            }
        } else {
            SetProfile(true);
        }
        return true;
    }

    /**
     * Turning highlight mode on or off resets every touch position. The map-control switch
     * relaunches the screen, and the include switch reloads the samples with the new count rule.
     */
    @Override
    public void onSlipChanged(View v, boolean checkState) {
        if (v == m_slibHighlight) {
            m_bHighlight = checkState;
            m_iTouchDownX = 0;
            m_iTmpHighlghtXMoveX = 0;
            m_iAlignOffset = 0;
        } else if (v == m_slibControlMap) {//操作地图
            SetFullScreen(checkState, false);
        } else if (v == m_slibInclude) {
            LoadTrackPro();
            UpdateTipMsg();
        }
    }

    /**
     * Source 0 uses the track's own points, so the divider edit and the include switch are
     * disabled and the box shows the real sample count.
     */
    public void UpdateCntEditState() {
        m_slibInclude.setSliptEnable(m_iTypSel != 0);
        m_txtInclude.setEnabled(m_iTypSel != 0);
        ViewUtil.setEnabled(m_edCnt, m_iTypSel != 0);
        ViewUtil.setText(m_edCnt, StringRes.format("%d", m_iTypSel != 0 ? m_iTempCurPtCnt : m_iElevPtCnt));
    }

    /**
     * Scans the samples for the minimum, maximum and mean altitude; for example, 100, 150 and 200
     * give 100, 200 and 150. Readable samples also enable the source and CSV buttons. With bTemp
     * false, a failure text is shown instead of the statistics.
     */
    public void ChangeHighlightInfo(boolean bTemp) {
        //统计最高点、最低点与平均高度
        VcGetLlElevObj[] obj = JNIOConvObj.GetLlElevObj(m_hElevObj, m_iElevPtCnt);
        double fMax = -100000;
        double fMin = 100000;
        double fAverage = 0;
        double altTot = 0;
        if (null != obj) {
            ViewUtil.setEnabled(m_btnType, true);
            ViewUtil.setEnabled(m_btnRight, true);
            for (int i = 0; i < m_iElevPtCnt; i++) {
                if (obj[i].dAltitude < fMin) fMin = obj[i].dAltitude;
                if (obj[i].dAltitude > fMax) fMax = obj[i].dAltitude;
                altTot += obj[i].dAltitude;
            }
            fAverage = altTot / m_iElevPtCnt;
        }
        String strInfo = bTemp ? StringRes.formatArgs(StringRes.get(
                "最低点：%1；最高点：%2；平均高度：%3。"),
                JNIOCommon.MyFmtAltitudeTxt(fMin, -1),
                JNIOCommon.MyFmtAltitudeTxt(fMax, -1),
                JNIOCommon.MyFmtAltitudeTxt(fAverage, -1)
        ) : StringRes.get("失败");
        ViewUtil.setText(m_txtInfo, strInfo);
    }

    /**
     * The tip is hidden for source 0. Source 2 adds a line asking for the track to be within the
     * map view, and every source keeps the reminder that the divider count is applied on Enter.
     */
    public void UpdateTipMsg() {
        ViewUtil.setVisibility(m_txtTip, View.VISIBLE);
        String strTip;
        if (2 == m_iTypSel) {
            strTip = StringRes.get("请确保轨迹在地图视野内");
        } else {
            if (0 == m_iTypSel) {
                ViewUtil.setVisibility(m_txtTip, View.GONE);
            }
            strTip = "";
        }
        String strInfo = StringRes.get("分隔点个数修改后要按回车键生效") + "\n" + strTip;
        ViewUtil.setText(m_txtTip, strInfo);
    }

    /**
     * Converts the 0..1 range to track distances natively and creates a separate track for that
     * span. The track id is stored globally so that RemoveHighlightTrack can delete it later. If
     * the conversion fails, no highlight is added.
     */
    void HighlightRange(double dStartDis, double dEndDis) {
        double pDis[] = {0};
        double pDis2[] = {0};
        if (!JNIOCommon.GetHighlightDis(dStartDis, dEndDis, pDis, pDis2)) return;
        AppSettings.highlightTrackId = JNIOMapSrv.NewTrackByDistRange(m_idOjb, pDis[0], pDis2[0]);
    }

    public void updateElevData(int iType) {
        // The returned handle replaces the current one, so later readers use the 3D heights.
        m_hElevObj = JNIOm3d.GetAltListNew(m_idOjb, iType, m_hElevObj, m_iElevPtCnt);
    }

    /**
     * Shows a 1-based progress count; for example, iPtIndex 49 of 200 displays 50/200. Nothing is
     * written while no fetch is active.
     */
    @Override
    public void onTick(CountdownTimer countDownTimer) {
        VcGetLlElevCtrl ec = JNIOmClient.GetLlElevCtrl();
        if (null == ec) return;
        if (0 == ec.iGetFlag) return;
        String strInfo = StringRes.format("%s, %s: %d/%d",
                StringRes.get("正在下载高程数据"),
                StringRes.get("进度"), ec.iPtIndex + 1, ec.iPtCnt);
        ViewUtil.setText(m_txtInfo, strInfo);
    }

    @Override
    public void handleMessage(Message msg) {
        // Carries the download flag, sent from the worker thread, back into onThreadGetLlListElev
        // on the UI thread.
        onThreadGetLlListElev(msg.arg1, false);
    }
}
