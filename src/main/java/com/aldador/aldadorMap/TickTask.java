/*
 * Timer task that drives periodic work for the map activity, using owner.navStep as a tick
 * counter. Each branch fires when navStep is a multiple of its period (2, 3, 5, 10, 19, 50 or
 * 100), so one counter gives many rates. It checks for background state, records the map position
 * while recording, updates the map-time label, refreshes the GL view and posts numbered messages
 * to the activity. Native calls run on the timer thread and view changes are posted to the UI
 * thread. Once past the menu-lock check, each exit path advances navStep by exactly one.
 */
package com.aldador.aldadorMap;

import android.view.View;

import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.StrUtil;

import java.util.Date;
import java.util.TimerTask;

class TickTask extends TimerTask {

    final aldadorMapActivity owner;

    TickTask(aldadorMapActivity owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // While the menu lock is set, navStep stays frozen, so the periodic cycles pause rather
        // than skip.
        if (owner.menuLockState != 0) return;
        // Wraps navStep back to 0. 6000000 is divisible by 2, 3, 5, 10, 50 and 100, so those
        // cycles stay aligned across the wrap.
        if (owner.navStep % 6000000 == 0)
            owner.navStep = 0;

        //检查是否后台
        if (owner.navStep % 2 == 0) {
            // A pauseTime of 0 counts as background. A pauseTime above 1 that is more than 10 s
            // old is cleared and also counts as background. For example, a pause stamped 12 s ago
            // is reset to 0 and updateForegroundState runs.
            boolean isForeground = AppState.pauseTime != 0;
            if (AppState.pauseTime > 1 && (System.currentTimeMillis() - AppState.pauseTime) > 10000) {
                AppState.pauseTime = 0;
                isForeground = false;
            }
            if (!isForeground) {
                owner.updateForegroundState();
            }
        }

        if (owner.navStep % 5 == 0) {
            JNIOMapSrv.DecCurrentObjItemFlushCnt();
        }
        if (owner.navStep % 2 == 0) {
            //设置标题上的历史时间
            if (AppState.lookMode.iType != 0) {
                // The title map name and comparison time are refreshed only in a look mode with a
                // nonzero iType.
                AppContext.titleState.mapName = JNIOMapSrv.GetMapUtf8NameByID(AppState.curMapId, false);
                if (JNIOMapSrv.IsHistoryMap(AppState.curMapId)) {
                    long iTime = JNIOCommon.MyGetGeHistoryDateFilterSec(true, AppState.curMapId);
                    int iTempHisType = JNIOCommon.GetHisTypeByMapType(AppState.curMapId);
                    AppContext.titleState.compareTimeText = StrUtil.formatIndexed("%1 %2", StrUtil.localize("对比时间"), JNIOCommon.GetHistoryVersionDateText(iTime, iTempHisType, 0, true));
                }
            }

            boolean is_record = JNIOCommon.GetRecord();
            // The screen-centre map pixel is converted to lng/lat for the recorded point. In 3D
            // full mode, the rotation angles are added, and when the accurate 3D view is available
            // it replaces the coordinates, rotation and eye distance.
            if (is_record && !AppState.recordReplaying) {
                //地图记录重放时，不记录地图位置
                VcOmapTmLatlng lastPoint = new VcOmapTmLatlng();
                long tempMapX = owner.getMapX();
                long tempMapY = owner.getCurrentMapY();
                int level = owner.getMapLevel();
                VcLatLngExt tempLatLngWA = JNIOMapSrv.MapPixelToCoordTypeLngLat(tempMapX, tempMapY, level, owner.getMapType());
                lastPoint.fLat = tempLatLngWA.lat;
                lastPoint.fLng = tempLatLngWA.lng;
                lastPoint.bReal = tempLatLngWA.bRealLl;
                lastPoint.iLevel = level;
                if( JNIOMapSrv.Is3DFullMode() ){
                    lastPoint.fRotatex = JNIOm3d.GetRotateAngleX();
                    lastPoint.fRotatez = JNIOm3d.GetRotateAngleZ();
                    VcMapObj3DViewDouble dVecView = JNIOm3d.GetScreenMid3DViewAccurate();
                    if (dVecView != null) {
                        lastPoint.fLng = dVecView.dViewLng;
                        lastPoint.fLat = dVecView.dViewLat;
                        lastPoint.fRotatez = dVecView.dRotateZ;
                        lastPoint.fEye = dVecView.dEyeToView;
                        lastPoint.bReal = dVecView.bRealLl;
                    }
                }
                JNIOCommon.Add(lastPoint);
            }

        }
        if( owner.navStep%19 == 0 ){
            JNIOmClient.SetDevTimeChange();
        }
        if (owner.navStep % 3 == 0) {
            //刷新地图时间显示
            ThreadUtil.runOnUi(()->{
                int type = owner.getMapType();

                if (JNIODef.IS_MAP_TIME_GET_ASNYC(type)) {
                    //部分地图可以获取时间，在此显示
                    if (AppState.hideTimeLabel || AppState.compactMode) {
                        ViewUtil.setVisibility(owner.coordLabel2, View.GONE);
                    } else if (AppState.showMapTime) {
                        ViewUtil.setVisibility(owner.coordLabel2, View.VISIBLE);
                    }

                    if (!AppState.showMapTime || JNIOMapSrv.IsBeelineNaviMode() || AppContext.isNaviBusy()) {
                        ViewUtil.setVisibility(owner.coordLabel2, View.GONE);
                        return;//不显示
                    }

                    long x = owner.getMapX();
                    long y = owner.getCurrentMapY();
                    int iLevel = owner.getMapLevel();
                    // Dividing map pixels by 256 gives tile indices. If the level changed, or the
                    // view moved more than one tile since the last check, the label is hidden and
                    // the new position is stored. For example, x going from 51200 to 51500 is 200
                    // to about 201.17 tiles, so the label is hidden. The tile time is fetched only
                    // once a later check finds the view still.
                    double iCurXT = aldadorMapActivity.lastTimeMapX / 256.0, iCurYT = aldadorMapActivity.lastTimeMapY / 256.0;
                    if (aldadorMapActivity.dialogState != iLevel || Math.abs(x / 256.0 - iCurXT) > 1 || Math.abs(y / 256.0 - iCurYT) > 1) {
                        //缩放级别改变 或 移动地图完成
                        aldadorMapActivity.dialogState = iLevel;
                        aldadorMapActivity.lastTimeMapX = x;
                        aldadorMapActivity.lastTimeMapY = y;
                        ViewUtil.setVisibility(owner.coordLabel2, View.GONE);
                        return;
                    }

                    // cityName holds the tile time string here; null becomes empty so the label
                    // shows nothing.
                    owner.cityName = JNIOMapSrv.GetMapTileTimeStrAsync((int) (x / 256L), (int) (y / 256L), aldadorMapActivity.dialogState, type, false);
                    if (owner.cityName == null) {
                        owner.cityName = "";
                    }

                    ViewUtil.setText(owner.coordLabel2, owner.cityName);
                    if (!AppState.hideTimeLabel && !AppState.compactMode) {
                        ViewUtil.setVisibility(owner.coordLabel2, View.VISIBLE);
                    }
                }
            });
        }

        // The GL refresh runs on every tick, not on a cycle, while timer rendering is on in 3D
        // full mode.
        if( AppState.glTimerRender ){
            if (JNIOMapSrv.Is3DFullMode() && owner.glSurfaceView != null ) {
                owner.glSurfaceView.refresh(AppState.glRenderMode, true);
            }
        }
        //定时界面刷新
        if( AppState.timedRefreshOn && (owner.navStep%50) == 0 ){
            owner.runOnUiThread(new TickRefreshRunnable(this));
        }
        //历史地图时间列表刷新
        if(owner.needsRefresh && (owner.navStep % 5) == 0) {
            JNIOMapSrv.GetHistoryMapTimeList(owner.getMapType(), owner.getMapX(), owner.getCurrentMapY(), owner.getMapLevel());
        }

        if( (owner.navStep%100)==0 ){
            owner.checkDiskSpace();
            JNIOMapSrv.UpdateExtDeviceShow(true);
        }
        //对象数过多
        if( (owner.navStep % 50) == 0 ){
            // The native exceed check runs only when flagO and objCntWarnOn are both true, because
            // of short-circuit evaluation.
            if( owner.flagO && AppState.objCntWarnOn && JNIOMapSrv.ShowOviObjCntExceed(true)){
                ThreadUtil.runOnUi(()->{
                    oFun.showPendingTips(owner, null, null, false);
                });
            }
        }
        // This early return skips the increment at the end, so navStep is advanced here instead
        // and the periodic branches above keep their cycles while both loop flags are off.
        if( !AppState.mainLoopOn && !AppState.bgLoopOn ) {
            owner.navStep++;
            return;
        }
        // Everything from here down runs only while the main or background loop flag is on.
        if( (owner.navStep % 10) == 0 ) {
            if (aldadorMapActivity.isLoggedInExt) {
                owner.sendRefreshMessage();
            }
        }
        // crosshairSize and errorCount are countdowns. Each positive value drops by one per tick,
        // and message 228 is posted on the tick it reaches 0; for example, 3 posts on the third
        // tick. A value of 0 or below is left alone.
        if( owner.crosshairSize>0 && --owner.crosshairSize<=0 ){
            owner.postMessage2(228);
        }
        if( owner.errorCount>0 && --owner.errorCount<=0 ){
            owner.postMessage2(228);
        }
        if( AppState.locWatchOn ) {
            // A lastRefreshTime of 0 means no refresh has been recorded. Otherwise message 703 is
            // posted on every tick while the last refresh is at least 1 s old.
            if (owner.lastRefreshTime != 0 && new Date().getTime() - owner.lastRefreshTime >= 1000) {
                //刷新时间超1秒
                owner.postMessage2(703);
            }
        }
        // Above 65535, message 442 is posted every tick, and message 441 is also posted every
        // tenth tick.
        if(AppContext.onlineFileFlag >65535) {
            if( (owner.navStep % 10) == 0 ){
                owner.postMessage2(441);
            }
            owner.postMessage2(442);
        }

        //小圈显示与隐藏
        if( (owner.navStep % 10) == 0 ){
            long msTime = JNIOmCompany.GetLastSyncToCompanyEnd();
            // The UI is touched only when the company sync end time changes. The spinner shows
            // only when logged in and the time is positive.
            if (owner.lastTimeMs != msTime) {
                owner.lastTimeMs = msTime;
                boolean visible = false;
                if (JNIOmCompany.IsLogin() && msTime > 0) {
                    visible = true;
                }
                // visible is reassigned above, so it is copied into v, an effectively final local
                // the lambda can capture.
                boolean v = visible;
                ThreadUtil.runOnUi(()->{
                    boolean isVisible = false;
                    if (v) isVisible = true;
                    ViewUtil.setVisibility(owner.loadingAnim, isVisible ? View.VISIBLE : View.GONE);
                    if (isVisible) owner.loadingAnim.start();
                    else owner.loadingAnim.stop();
                });
            }
        }

        //地图属性刷新
        if( MapInfoHelper.attrView!=null && (owner.navStep%50==0) && oFun.isTopActivity(owner) ){
            // Throttles the attribute refresh to refreshIntervalMs. The early return must advance
            // navStep itself, and a due refresh runs on MapInfoHelper's executor rather than on
            // this timer thread.
            if( (System.currentTimeMillis() - MapInfoHelper.lastRefreshMs) < MapInfoHelper.refreshIntervalMs ){
                owner.navStep++;
                return;
            }
            MapInfoHelper.executor.submit(MapInfoHelper::refresh);
        }

        owner.navStep++;
    }
}
