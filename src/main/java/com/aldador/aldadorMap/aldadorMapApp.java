/*
 * Application class that sets up native and library state at process start and tracks activity
 * lifecycles across the app. onCreate initialises the message handler and environment, passes the
 * data path taken from preferences to native debug setup, registers the lifecycle tracker and
 * enables swipe-back for activities not in the exempt set. The tracker keeps
 * AppContext.topActivity and a count of started activities. That count decides when the app turns
 * visible, which may restore state and posts message 707, and when it goes to background, which
 * saves the 3D view and asks the hidden plugin to save its data.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.billy.android.swipe.SmartSwipeBack;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.aldador.aldadorLib.LibConfig;
import com.aldador.aldadorLib.StrUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class aldadorMapApp extends Application{
	/**
	 * swipeFilter matches by exact runtime class, so a subclass of a listed activity still gets
	 * swipe-back.
	 */
	Set<Class<? extends Activity>> swipeExemptActivities = new HashSet<>();
	Map<String, Object> activityMap = new HashMap<>();
	private static Context appContext;
	/**
	 * Counts activities that are started but not yet stopped; 0 means the app has nothing visible.
	 */
	private static int startedActivityCount;
	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return appContext;
	}

    /**
     * 注册滑动返回无效的界面
     */
	private void registerExemptActivities() {
        // 第三方库的页面
        swipeExemptActivities.add(ScanKitActivity.class);

        swipeExemptActivities.add(aldadorMapActivity.class);
		swipeExemptActivities.add(ImportBackupActivity.class);
		swipeExemptActivities.add(MapObjSelActivity.class);
		swipeExemptActivities.add(QrLoginActivity.class);
		swipeExemptActivities.add(CadToolActivity.class);
		swipeExemptActivities.add(CompassPngSelActivity.class);
		swipeExemptActivities.add(CompassPngSelCmpActivity.class);
		swipeExemptActivities.add(CusMapSelChildActivity.class);
		swipeExemptActivities.add(CusMapSetActivity.class);
		swipeExemptActivities.add(DownloadMapActivity.class);
		swipeExemptActivities.add(ExtDevMgrActivity.class);
		swipeExemptActivities.add(FileSelectActivity.class);
		swipeExemptActivities.add(FillPatMgrActivity.class);
		swipeExemptActivities.add(FindSyncDeviceActivity.class);
		swipeExemptActivities.add(FndDirectSendActivity.class);
		swipeExemptActivities.add(SignAttachSetActivity.class);
		swipeExemptActivities.add(MapScriptTrackSetActivity.class);
		swipeExemptActivities.add(FndSelectActivity.class);
		swipeExemptActivities.add(KmlExportActivity.class);
		swipeExemptActivities.add(MapManagerActivity.class);
		swipeExemptActivities.add(ObjConvPluginMgrActivity.class);
		swipeExemptActivities.add(ObjItemMgrPadActivity.class);
		swipeExemptActivities.add(PhotoShowActivity.class);
		swipeExemptActivities.add(PtpObjSyncActivity.class);
		swipeExemptActivities.add(PtpObjSyncCmpActivity.class);
		swipeExemptActivities.add(SetMaxMemActivity.class);
		swipeExemptActivities.add(ShowImgActivity.class);
		swipeExemptActivities.add(SrhMapSignActivity.class);
		swipeExemptActivities.add(SrhSelMapSignActivity.class);
		swipeExemptActivities.add(SrhSrvGpsTrackActivity.class);
		swipeExemptActivities.add(WebActivity.class);
        swipeExemptActivities.add(PermPrivacyActivity.class);

        swipeExemptActivities.add(MyCameraActivity.class);
        swipeExemptActivities.add(PanoramaActivity.class);
        swipeExemptActivities.add(CompShareCloudMgrActivity.class);
        swipeExemptActivities.add(QunObjMgrActivity.class);
        swipeExemptActivities.add(MapTrackProfileActivity.class);
        swipeExemptActivities.add(MoreActivity.class);
        swipeExemptActivities.add(ChooseMapPadActivity.class);
        swipeExemptActivities.add(DragBtnPositionActivity.class);

	}
	private SmartSwipeBack.ActivitySwipeBackFilter swipeFilter = activity -> {
		// 返回 false 表示不允许滑动返回
		return !swipeExemptActivities.contains(activity.getClass());
	};

	private class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityPaused(Activity activity) {
			// topActivity is cleared only if it is still the paused activity, so a late pause does
			// not wipe an activity that has already resumed.
			if( AppContext.topActivity == activity )
				AppContext.topActivity = null;
		}
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			AppContext.topActivity = activity;
		}
        @Override
        public void onActivityStarted(Activity activity) {
			// The count is raised before the check below, so a value of 1 marks the move from
			// background to visible, as when returning from the home screen.
			startedActivityCount++;

			aldadorMapActivity.appVisible = true;

			if (startedActivityCount == 1) {
				if (null != AppContext.mainActivity) {
					if( AppState.hidePluginMode ){
						oFun.restartHidePlugin(true);
					}
					// A pending file open is restored only when the main activity is the task
					// root. The flag is then cleared so the restore happens once.
					if( AppContext.mainActivity.isTaskRoot() ){
						if ( AppContext.mainActivity.isFileOpenPending ) {
							oFun.restoreFromBackground();
							oFun.showPendingTips(AppContext.mainActivity, null, null, false);
							oFun.refreshAfterRestore();
							AppContext.mainActivity.isFileOpenPending = false;
						}
					}
					AppContext.mainActivity.postMessage2(707);
				}
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// With no main activity yet, the stop returns before the count is lowered.
			if( AppContext.mainActivity == null )
				return;
			startedActivityCount--;
			// When the stopped activity is not one of the app's own, the count is forced to 0 and
			// the app is treated as being in background.
			if( !AppContext.isOwnActivity(activity) ){
				if( startedActivityCount != 0 )
					startedActivityCount = 0;
			}
			if (startedActivityCount == 0) {
				aldadorMapActivity.appVisible = false;
			}

			// The background save is skipped when pauseTime equals 1.
			if (startedActivityCount == 0 && AppState.pauseTime != 1){
				if( JNIOMapSrv.Is3DFullMode() ){
					JNIOMapSrv.DbSetLast3DView(JNIOm3d.GetScreenMid3DView());
				}
				if( AppState.hidePluginMode ){
					VcHidePlugin stPlugin = JNIOMapSrv.GetHidePluginCfg();
					AppContext.mainActivity.layoutSideD.setVisibility(View.GONE);
					// The plugin is told to save only when its configured path is non-empty and it
					// is enabled, via a JavaScript call into the main activity's webView.
					if( !StringUtil.fromUtf8(stPlugin.strPath).isEmpty() && stPlugin.bEnable != 0 ){
						// 通知隐藏插件保存数据
						AppContext.mainActivity.webView.loadUrl("javascript:SaveDataToApp()");
					}
				}
			}
		}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

		@Override
		public void onActivityDestroyed(Activity activity) {
        }

    }

	@Override
	public void onCreate() {
		super.onCreate();
		OmCmdCallback.InitMsgListenerHandler();
		oFun.initEnv();
		appContext = getApplicationContext();

		String strPath = AppState.getPrefString(this, "listPreference_dataPath", StrUtil.format("%s%s", PathUtil.getDataRoot(appContext), "/omap") );
		JNIOMapSrv.initDbgPath( strPath );
		LibConfig.getInstance().init(appContext);

		registerActivityLifecycleCallbacks(new ActivityTracker());
		// The exempt set is filled before swipe-back is installed with swipeFilter, so every
		// exempt class is already present when the filter first runs.
		registerExemptActivities();
		SmartSwipeBack.activitySlidingBack(this, swipeFilter, 300);
	}

    @Override
    public void onLowMemory() {
		LogUtil.info( this, "aldadorMapApp onLowMemory ...... ");
        super.onLowMemory();
    }
	@Override
	public void onTerminate() {
		LogUtil.info( this, "aldadorMapApp onTerminate ...... ");
		super.onTerminate();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
