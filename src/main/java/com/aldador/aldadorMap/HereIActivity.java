package com.aldador.aldadorMap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class HereIActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, DialogDismissListener {

	Button titleLeftButton, titleRightButton;
	TextView titleView;
	ListView listView;
	/**
	 * Rows shown by the adapter; the position in this list is what onItemClick uses to find a
	 * row's id.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	SettingItemAdapter adapter = null;
	/**
	 * Forwarded command results and dismissals in onCmdResult and onDialogDismissed, and cleared
	 * to null once either reports it finished.
	 */
	ProgressHandle dialog = null;

	/**
	 * Rebuilds the rows from scratch; rows with id -1 and empty text act as separators, which
	 * onItemClick ignores. Each id here picks a branch in onItemClick.
	 */
	public void buildMenuItems() {
		items.clear();

		ListItem item;
		item = new ListItem(StringRes.get("生成当前位置的奥维签名标签"), 1);
		item.viewType = 113;
		items.add(item);
		item = new ListItem(StringRes.get("收藏我的位置"), 3);
		item.viewType = 112;
		items.add(item);
		item = new ListItem("", -1);
		items.add(item);
		item = new ListItem(StringRes.get("分享给好友(我的位置)"), 4);
		item.viewType = 112;
		items.add(item);
		item = new ListItem(StringRes.get("发送短信(我的位置)"), 5);
		item.viewType = 112;
		items.add(item);
		item = new ListItem(StringRes.get("发送邮件(我的位置)"), 11);
		item.viewType = 112;
		items.add(item);
		item = new ListItem(StringRes.get("微信分享(我的位置)"), 12);
		item.viewType = 112;
		items.add(item);
		item = new ListItem("", -1);
		items.add(item);
		item = new ListItem(StringRes.get("查看我的历史位置"), 10);
		item.viewType = 112;
		items.add(item);
		item = new ListItem("", -1);
		items.add(item);
	}

	/**
	 * Sends the url as a WeChat webpage message to a chat session; it shows a message and returns
	 * before registering if WeChat is not installed.
	 */
	void shareWebpage(String url) {
		String webpageUrl = url;
		String APP_ID = "WX_APP_ID_PLACEHOLDER";
		final IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);

		if (!api.isWXAppInstalled()) {
			oFun.showMessage(this, StringRes.get("微信应用程序未安装"));
			return;
		}
		api.registerApp(APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = StringRes.format("%s: %s", StringRes.get("名称"), StringRes.get("我在这"));
		// The thumbnail is optional: a null bitmap simply sends the message without one.
		Bitmap thumb = BitmapUtil.loadBitmap(this, R.drawable.ov_app_w);
		if (thumb != null)
			msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		req.transaction = CommonUtil.buildTransaction("WXWebpageObject");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Only the left title button does anything; the right one is hidden in onCreate.
	 */
	public void onClick(View v) {
		if (v == titleLeftButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);

		titleView = (TextView)findViewById(R.id.textView_tTitle);
		titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
		titleRightButton = (Button)findViewById(R.id.btn_titleRight);
		listView = (ListView)findViewById(R.id.listView_l);

		setTitleTexts();

		ViewUtil.setVisibility(titleRightButton, View.GONE);

		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter is attached before buildMenuItems fills items.
		adapter = new SettingItemAdapter(this, items);
		listView.setAdapter(adapter);
		buildMenuItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View arg1, int paraId, long arg3) {
		if (parent == listView) {
			ListItem item = items.get(paraId);
			int id = item.id;
			if (id == -1)
				return;
			double fLat, fLng, fHead;
			// Only the sign-tag and favorite rows check permission and ask mainActivity to start
			// locating; the share rows use whatever location it already has.
			if (id == 1 || id == 3) {
				if (!checkLocationPermission()) {
					return;
				}
				if (AppContext.mainActivity != null)
					AppContext.mainActivity.startLocation(false);// 获取位置
			}

			if (id == 1) {
				oFun.setSignMode(this, true);
				BitmapUtil.openSignTag(this, false, 3);
				return;
			} else if (id != 7 && id != 8 && id != 9 && id != 10) {
				if (AppContext.mainActivity == null )
					return;
				LocationInfo tLoc = AppContext.mainActivity.getMyLocation();
				// A location of exactly 0,0 counts as no fix; the later check also rejects
				// near-zero values, e.g. lat 0.0000005 and lng 0 pass this test but fail the
				// 0.000001 one.
				if (tLoc == null || tLoc.lat == 0F && tLoc.lng == 0F) {
					oFun.showMessage(this, StringRes.get("获取不到我的位置"));
					return;
				}
				fLat = tLoc.lat;
				fLng = tLoc.lng;
				fHead = tLoc.head;
				if (Math.abs(fLng) < 0.000001 && Math.abs(fLat) < 0.000001) {
					oFun.showMessage(this, StringRes.get("获取不到我的位置"));
					return;
				}
				VcLatLng pFt = new VcLatLng();
				pFt.lng = fLng;
				pFt.lat = fLat;
				// Every later step reads pFt's fields rather than fLat and fLng, so it uses
				// whatever this call leaves there; the heading fHead is passed on unconverted.
				JNIOCommon.RealLlToGoogleL(pFt);

				if (id == 5) {
					String str = oFun.buildLocationMessage(pFt.lat, pFt.lng, fHead, StringRes.get("我在这"));
					if (str == null) {
						oFun.showMessage(this, StringRes.get("不支持该功能"));
						return;
					}
					oFun.sendSms(this, "", str);
					return;
				} else if (id == 11) {
					String str = oFun.buildLocationMessage(pFt.lat, pFt.lng, fHead, StringRes.get("我在这"));
					if (str == null) {
						oFun.showMessage(this, StringRes.get("不支持该功能"));
						return;
					}
					oFun.sendEmail(this, str);
					return;
				} else if (id == 12) {
					// Coordinates get eight decimals and the heading two, e.g. lat 39.9 becomes
					// "39.90000000".
					String url = StringRes.format("https://maps.example/obj/?obj=1&ll=%.8f,%.8f,%.2f", pFt.lat, pFt.lng, fHead);
					shareWebpage(url);
					return;
				}
				int zoom = AppContext.mainActivity.getZoom();
				int srvId = AppContext.mainActivity.getMapSrvId();
				// Ids 3 and 4 reach this point: the location is turned into a map pixel at the
				// current zoom and map service, and a temporary sign is set there before saving or
				// sharing.
				VcPoint64 stPixel = JNIOMapSrv.LngLatToMapPixel(pFt.lng, pFt.lat, zoom, srvId, false);
				JNIOMapLib.SetTmpMapSign(stPixel.x, stPixel.y, zoom, srvId, fHead, -1, 1, 0, true);

				Bundle data = new Bundle();
				if (id == 3) {
					int gtTime = JNIOmClient.GetSrvTime();
					// Default name is "my location-" plus the server time; it is used only when
					// GetQuickFavSignName returns null.
					String strFt = StringRes.format("%s-%s", StringRes.get("我的位置"), TimeUtil.formatTime(gtTime, "yyyy-mm-dd hh:mi:ss"));
					String fName = JNIOMapSrv.GetQuickFavSignName();
					if (fName == null)
						fName = strFt;
					oFun.addFavorite(this, 7, 211, fName);
				} else if (id == 4) {
					oFun.shareToFriend(this, 211, 0, true, false);
				} 
			} else {
				if (!oFun.checkLogin(HereIActivity.this, null, null))
					return;
				long uid = JNIOmClient.GetLoginUserId();
				if (uid == 0)
					return;

				// Id 9 toggles the area display and swaps the row text so the next tap does the
				// opposite; only the closing branch refreshes the list, because the opening one
				// returns to the map.
				if (id == 9) {
					if (JNIOMapSrv.IsFndGoArea(uid)) {
						JNIOMapSrv.CloseFndGoArea();
						item.text = StringRes.get("查看我签名过的地块");
						adapter.notifyDataSetChanged();
					} else {
						JNIOMapSrv.ShowFndGoArea(0);
						item.text = StringRes.get("关闭查看签名过的地块");
						ViewUtil.returnToMap(this, null);
					}
				} else {
					// Every other logged-in id opens the history screen, but only after checkVip
					// passes with this explanation.
					String showStr = StringRes.format("%s\n%s", StringRes.get("当您在账户设置中开启了位置采集后，使用此功能将可查看关联设备的历史位置。"), StringRes.get("只有VIP用户才支持该操作"));
					if (!oFun.checkVip(this, showStr)) {
						return;
					}
					SrhSrvGpsTrackActivity.launch(this, 0, 0);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean bLocSuc, bBgLocSuc;
		if (Build.VERSION.SDK_INT >= 23)
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Removes the notice dialog that checkLocationPermission stored on mainActivity, now that
		// the system prompt has been answered; failures while dismissing are ignored.
		if (AppContext.mainActivity != null && AppContext.mainActivity.permissionDialog != null) {
			try {
				if (!isFinishing() && AppContext.mainActivity.permissionDialog.isShowing())
					AppContext.mainActivity.permissionDialog.dismiss();
			} catch (Exception e) {
			}
		}
		// Only the location request code used by checkLocationPermission is handled.
		if (requestCode == 23005) {
			if (grantResults.length == 0)
				return;
			bBgLocSuc = ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
			bLocSuc = ContextCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限已被授予
				AppSettings.putBoolean(this, "ShowLocationRequestPer", true);
				// On API 30 and above background location has to be requested on its own after
				// fine location is granted, and only if mainActivity needs it.
				if (Build.VERSION.SDK_INT >= 30) {
					if (!bBgLocSuc) {
						if (AppContext.mainActivity != null && AppContext.mainActivity.needBgLocation)
							ActivityCompat.requestPermissions(this,
									new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, 23005);
						return;
					}
				}
			} else {
				AppSettings.putBoolean(this, "ShowLocationRequestPer", false);
				// The message names background location when fine location is already granted,
				// otherwise plain location; without the permission dialog setting, the denial is
				// only recorded.
				if (!bLocSuc || !bBgLocSuc) {
					if (AppSettings.usePermissionDialog) {
						String strMsg = StringRes.get("用于提供精确的定位及导航类服务");
						oFun.showPermissionDialog(this,
								StringRes.replaceArgs(StringRes.get("需要[%1]权限"), bLocSuc ? StringRes.get("后台定位") : StringRes.get("定位")), strMsg);
					} else
						AppSettings.setPermissionDenied(true);
				}
			}
		}
	}

	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		if (this.dialog == dialog) {
			this.dialog = null;
			return true;
		}
		return false;
	}

	void setTitleTexts() {
		ViewUtil.setText(titleView, StringRes.get("我在这"));
		ViewUtil.setText(titleRightButton, StringRes.get("设置"));;
	}

	@Override
	public void onCmdResult(CmdEvent event) {
		int id;

		id = event.cmd;

		if (dialog != null) {
			// A true result from handleCmd means the dialog finished with this command, so the
			// reference is dropped.
			if (dialog.handleCmd(id, this)) {
				dialog = null;
			}
		}
	}

	/**
	 * Returns true only if fine location is already granted; otherwise it shows a notice, starts
	 * an asynchronous request with code 23005 and returns false at once.
	 */
	boolean checkLocationPermission() {
		boolean bPermission = true;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			bPermission = false;
			LogUtil.debug(this, "myCreateWithCheckPermession, req permission[%s] ...", Manifest.permission.ACCESS_FINE_LOCATION);
			// If the system would show a rationale, the user has not refused permanently, so the
			// stored denied flag is cleared.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
				AppSettings.setPermissionDenied(false);
			String perDf[] = null;
			// Below API 30 fine and background location are asked for together; from API 30 only
			// fine location, with background asked for later in onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= 30)
				perDf = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
			else
				perDf = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION };
			if (AppContext.mainActivity != null) {
				String strMsg = StringRes.get("用于提供精确的定位及导航类服务");
				AppContext.mainActivity.permissionDialog = oFun.showPermissionNotice(this, StringRes.get("位置权限使用说明"), strMsg);
			}
			ActivityCompat.requestPermissions(this, perDf, 23005);
		}
		return bPermission;
	}
}
