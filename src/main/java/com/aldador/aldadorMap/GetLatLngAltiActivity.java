/*
 * Shows and edits the longitude, latitude and altitude of one map object, identified by the
 * "idObj" extra, and derives text for it: a summary, K code, plane coordinates, altitude and
 * address. onCreate reads the extras and loads the object's VcMapSign. It converts the stored
 * point into the fields lng and lat, binds the views, and routes every click to onClick, which
 * dispatches by view identity. The fields lng, lat, altitude, coordFormat and realLlEnabled are
 * shared state; input handlers update them and then call refreshDisplay. Saving writes them back
 * through SetObjMapSignLl. Altitude lookups that have no data yet are retried through
 * altitudeTask, whose tick calls onTaskFinished and then fetchAltitude.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.ThreadUtil;

public class GetLatLngAltiActivity extends BaseActivity2 implements View.OnClickListener, SlipButton.OnSlipChangeListener, CountdownTimer.Callback {
	TextView 		lngValue;
	LinearLayout	latRow;
	TextView 		latLabel;
	TextView 		latValue;
	LinearLayout	altiRow;
	TextView 		altiLabel;
	TextView 		altiValue;
	LinearLayout	offsetRow;
	TextView 		offsetLabel;
	SlipButton 		offsetSwitch;
	TextView		contentText;
	TextView		addrText;
	TextView		realLatlngText;
	Button			realLatlngButton;
	Button			changeOnMapButton;
	Button			changeRelOnMapButton;
	Button			altitudeButton;
	Button			copyPlaneButton;
	Button			copyKcodeButton;
	Button			copyLatlngButton;
	Button			addrInfoButton;
	Button			sendButton;
	Toolbar		toolbar;
	TextView 		titleText;
	TextView 		titleRightText;
	TextView 		ovCoorText;
	TextView 		chinaLimitText;
	LinearLayout fmtRow;
	TextView 		fmtLabel;
	TextView 		fmtValue;
	LinearLayout lngRow;
	TextView 		lngLabel;
	
    /**
     * Object id from the extras; readBundleData rejects 0, so every later native call gets a
     * non-zero id.
     */
    int objId = 0;
	/**
	 * Loaded once in onCreate. Its idMac decides whether edits need a confirmation, and its
	 * iAltitude feeds the plane-coordinate lookup.
	 */
	VcMapSign mapSign = null;
	/**
	 * Edited position in the form shown to the user, initialised in onCreate after the optional
	 * RealLlToGoogleL conversion.
	 */
	double lng = 0, lat = 0;
	/**
	 * Mirrors offsetSwitch. It is true on start and picks which conversion, if any, is applied
	 * before saving, copying or building text.
	 */
	boolean realLlEnabled = false;
	/**
	 * Index into degrees (0), degrees-minutes (1) or degrees-minutes-seconds (2), as the labels in
	 * updateFormatDisplay show.
	 */
	int coordFormat = 0;
	boolean groupRelated = false;
	boolean inChina = false;
	/**
	 * Read from GetDecodeLatlngFlag. Inside China, 1 and 2 restrict the text and controls shown,
	 * with 2 the stricter.
	 */
	int decodeFlag = 0;
	double altitude = 0;
	String areaName = "";
	/**
	 * Stays null until updateOvCoorDisplay gets info from the native call; copyPlaneButton refuses
	 * to copy while it is null.
	 */
	String planeCoord = null;
	/**
	 * Poll timer for altitude loading; this activity is its callback.
	 */
	CountdownTimer	altitudeTask = new CountdownTimer();

	/**
	 * Runs after the user confirms, or directly when no confirmation is needed. It closes this
	 * screen and stores the move type (0 for the label, 1 for related objects) and groupRelated in
	 * AppSettings before starting the on-map move for objId.
	 */
	private void SaveToAfterConfirm(int type, DialogInterface dialog, int which)
	{
		ViewUtil.finishWithExtras( this,null );
		AppSettings.moveObjType = type;
		AppSettings.moveObjRelated = groupRelated;
		AppContext.MapSettings.startMoveObjOnMap( objId );
	}
	
	/**
	 * Applies text typed in the degrees input dialog to the row v came from. Example: for lngRow,
	 * the new pair is (current lat, decoded value); for latRow it is (decoded value, current lng).
	 * The pair is validated together so a bad entry leaves both fields untouched.
	 */
	private void applyCoordInput(View v, String in) {
		double value = JNIOCommon.DecodeMixFmtLl(in);
		double nlat = (v == lngRow)? lat : value;
		double nlng = (v == lngRow)? value : lng;
		if (!oFun.checkLatLng(this, nlat, nlng)) {
			return;
		}
		if (v == lngRow) lng = value;
		else lat = value;
		refreshDisplay();
	}

	/**
	 * Picker callback; the cast assumes the picker hands back a Double.
	 */
	private void setLngFromValue(Object o) {
		lng = (Double)o;
		refreshDisplay();
	}

	private void setLatFromValue(Object o) {
		lat = (Double)o;
		refreshDisplay();
	}

	/**
	 * Accepts altitude text only within the range that IS_VALID_ALTD checks. Otherwise it shows
	 * the range bounds and keeps the old value. The stored value is formatted with five decimals
	 * and passed through trimNumber for display.
	 */
	private void applyAltitudeInput(String input) {
		double value = JNIOCommon.atof(input);
		if (!JNIODef.IS_VALID_ALTD(value)) {
			oFun.showMessage(this, null, StringRes.formatArgs(StringRes.get("海拔范围必须在(%1 - %2)之间"),
					JNIODef.MIN_VALID_ALTI(), JNIODef.MAX_VALID_ALTI()));
			return;
		}
		altitude = value;
		String s = oFun.trimNumber(StringRes.format("%.5f", altitude));
		ViewUtil.setText(altiValue, s);
	}

	private void onConfirmSave(DialogInterface dialog, int which) {
		saveCoordinate();
	}

	private void setAddressText(String name) {
		ViewUtil.setText(addrText, name);
	}

	/**
	 * Runs on a background thread (see addrInfoButton). The lookup uses the converted point when
	 * realLlEnabled is set, and an empty result is replaced by a failure text. The label is
	 * updated only by posting back to the UI thread.
	 */
	private void resolveAddress() {
		VcLatLng pt = new VcLatLng();
		pt.lng = lng;
		pt.lat = lat;
		if (realLlEnabled) JNIOCommon.GoogleLlToRealL(pt);
		String name = oFun.getAddress(this, pt.lng, pt.lat);
		if (name.isEmpty()) name = StringRes.get("解析失败");
		// A lambda may capture only an effectively final local, and name was reassigned above.
		String finalName = name;
		ThreadUtil.runOnUiThread(() -> setAddressText(finalName));
	}

	private void onNavBack(View v) {
		finish();
	}

	/**
	 * Returns false, and onCreate then finishes, when there are no extras or idObj is absent or 0;
	 * Bundle.getInt yields 0 for a missing key. A missing area name becomes "".
	 */
	boolean readBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		objId = bundle.getInt("idObj");
		areaName = bundle.getString("strAreaIn", "");
		if( objId == 0 )
		{
			LogUtil.log(this, "InitBundleData Err idObj == 0");
			return false;
		}
		return true;
	}
	
	void initTexts()
	{
		ViewUtil.setText( titleText, StringRes.get("经纬度") );
		ViewUtil.setText( titleRightText, StringRes.get("保存") );
		ViewUtil.setText( chinaLimitText, StringRes.get("大陆地区不支持显示经纬度") );
		ViewUtil.setText( fmtLabel, StringRes.get("经纬度输入格式") );
		ViewUtil.setText( lngLabel, StringRes.get("经度") );
		ViewUtil.setText( latLabel, StringRes.get("纬度") );
		ViewUtil.setText( altiLabel, StringRes.get("海拔") );
		ViewUtil.setText( offsetLabel, StringRes.get("GCJ-02坐标") );
		ViewUtil.setText( changeOnMapButton, StringRes.formatArgs(StringRes.get("在地图上调整%1位置"), StringRes.get("标签")) );
		ViewUtil.setText( changeRelOnMapButton, StringRes.formatArgs(StringRes.get("在地图上移动%1对象"), StringRes.get("关联")) );
		ViewUtil.setText( copyPlaneButton, StringRes.get("复制平面坐标") );
		ViewUtil.setText( copyKcodeButton, StringRes.get("复制K码") );
		ViewUtil.setText( copyLatlngButton, StringRes.get("复制经纬度") );
		ViewUtil.setText( sendButton, StringRes.get("发送短信") );
		ViewUtil.setText( altitudeButton, StringRes.get("获取高度") );
		ViewUtil.setText( addrInfoButton, StringRes.get("地址解析") );


		// The SMS button is hidden, but its click branch in onClick stays wired.
		ViewUtil.setVisibility( sendButton, View.GONE );
	}
	
	/**
	 * Shared gate for both "move on map" buttons. The object must be editable, and the follow-road
	 * mode must be off. A signed object (idMac != 0) asks for confirmation first, because moving
	 * it voids the signature; otherwise the listener is invoked directly with a null dialog.
	 */
	void showAssociateDialog( int type )
	{
		if( !oFun.checkObjEditable( this, objId, 0, false, true, 0 ) ) return;
		if( AppSettings.followRoadMode )
		{
			oFun.showMessage( this, null, StringRes.get("图随路转、导航模式下无法使用") );
			return;
		}
 		
		DialogInterface.OnClickListener listener = (dialog, which)-> {
			SaveToAfterConfirm( type, dialog, which );
		};
		if( mapSign.idMac != 0 )
		{
			oFun.showConfirm( this, null
					, StringRes.format( "%s, %s", StringRes.get("修改经纬度将会导致签名信息失效"), StringRes.get("确定要继续吗？") )
					, listener );
		}
		else
		{
			listener.onClick( null, 0 );
		}
	}
	
	/**
	 * Builds the multi-line summary: a coordinate line, then a K code line only inside China, then
	 * the area name when present. With realLlEnabled inside China the line reads like "经纬度:
	 * g<lng>, <lat>(GCJ-02坐标)". decodeFlag 2 replaces the coordinates with a restriction notice.
	 * decodeFlag 1 does the same only when realLlEnabled is false.
	 */
	public String buildCoordinateText()
	{
		VcLatLng gpt = new VcLatLng();
		gpt.lng = lng;
		gpt.lat = lat;

		boolean bAutoShow = !realLlEnabled;
		boolean bCnLl = JNIOCommon.IsLlInChina( gpt.lng, gpt.lat );
		// the "g" prefix marks GCJ-02 coordinates
		var text = StringRes.format( "%s%s, %s", bCnLl && !bAutoShow ? "g" : "",TimeUtil.formatLatLng( lng, coordFormat ), TimeUtil.formatLatLng( lat, coordFormat ) );
		if( bCnLl )
		{
			if( !bAutoShow )
				text += StringRes.format( "(%s)", StringRes.get("GCJ-02坐标"));
			if( decodeFlag == 2 )
			{
				text = StringRes.get("大陆地区不支持显示经纬度");
			}
			else if( decodeFlag == 1 )
			{
				if( bAutoShow ) text = StringRes.get("大陆地区不支持显示WGS84坐标");
			}
		}

		var shown = StringRes.format( "%s: %s", StringRes.get("经纬度"), text );
		// The conversion runs after the text is built, so it only affects the point used for the K
		// code.
		if( bAutoShow ) JNIOCommon.RealLlToGoogleL( gpt );
		if( bCnLl )
		{
			String kcode = StringUtil.fromBytes( JNIOCommon.LatLng2KCode(gpt.lat, gpt.lng) );
			if( kcode.isEmpty() )
				kcode = StringRes.get("不支持");
			shown += StringRes.format( "\n%s: %s", StringRes.get("K码"), kcode
					);
		}
		// Comparing with the literal also tolerates a null areaName.
		if( !"".equals( areaName ) )
			shown += StringRes.format( "\n%s:\n%s", StringRes.get("所属区域"), areaName );
		return shown;
	}

	/**
	 * When the native show flag is 2, the plane-coordinate info and its copy button are hidden.
	 * Otherwise the native call fills the byte buffers for tag, name, plane point and K code.
	 * Example: with planePt {1234.567, 89.1} and no K code, planeCoord becomes "1234.57,89.10".
	 * With a K code, it is prefixed followed by a comma.
	 */
	void updateOvCoorDisplay()
	{
		if( JNIOMapSrv.GetMapCoordShowFlag() == 2 )
		{
			ViewUtil.setVisibility( ovCoorText, View.GONE );
			ViewUtil.setVisibility( copyPlaneButton, View.GONE );
			return;
		}

		byte[] coorName = new byte[256];
		byte[] coorTag = new byte[256];
		double[] planePt = new double[3];
		byte[] kcode = new byte[256];
		boolean ok = JNIOCommon.GetMapCoordShowInfo( lat, lng, mapSign.iAltitude, coorTag, coorName, planePt, kcode );
		if( ok )
		{
			var name = StringUtil.fromBytes( coorName );
			var tag = StringUtil.fromBytes( coorTag );
			String kcodeText = StringUtil.fromBytes( kcode );
			if( kcodeText.isEmpty() )
				planeCoord = StringRes.format( "%.2f,%.2f", planePt[0],planePt[1] );
			else
				planeCoord = StringRes.format( "%s,%.2f,%.2f", kcodeText, planePt[0],planePt[1] );

			String coorDesc = StringRes.format( "%s[%s]", tag, name );
			ViewUtil.setText( ovCoorText, coorDesc );
			ViewUtil.setVisibility( ovCoorText, View.VISIBLE );
			ViewUtil.setVisibility( copyPlaneButton, View.VISIBLE );
		}
		else
		{
			ViewUtil.setVisibility( ovCoorText, View.GONE );
			ViewUtil.setVisibility( copyPlaneButton, View.GONE );
		}
	}

	/**
	 * Called after every format change. It relabels the format row and reformats both coordinate
	 * values, so the three views always use the same coordFormat.
	 */
	void updateFormatDisplay() {
		String formatStr = "";
		if (coordFormat == 0) formatStr = StringRes.getWithContext("经纬度单位","度");
		else if (coordFormat == 1) formatStr = StringRes.getWithContext("经纬度单位","度分");
		else if (coordFormat == 2) formatStr = StringRes.getWithContext("经纬度单位","度分秒");
		ViewUtil.setText(fmtValue, formatStr);

		ViewUtil.setText(lngValue, TimeUtil.formatLatLng(lng, coordFormat));
		ViewUtil.setText(latValue, TimeUtil.formatLatLng(lat, coordFormat));
	}

	/**
	 * Recomputes everything that depends on lat and lng, except contentText, which is rebuilt only
	 * on start and by the altitude paths.
	 */
	public void refreshDisplay()
	{
		updateFormatDisplay();
		updateOvCoorDisplay();
	}
	
	/**
	 * Validates first. Inside China with realLlEnabled false, the point goes through
	 * RealLlToGoogleL before being written; outside China it is stored as edited. finishOk then
	 * closes the screen.
	 */
	public void saveCoordinate()
	{
		if( !oFun.checkLatLng(this, lat, lng) ) return;

		VcLatLng gpt = new VcLatLng();
		gpt.lng = lng;
		gpt.lat = lat;
		if( JNIOCommon.IsLlInChina( gpt.lng, gpt.lat ) )
		{
			if( !realLlEnabled ) JNIOCommon.RealLlToGoogleL( gpt );
		}

		JNIOMapSrv.SetObjMapSignLl( objId, gpt.lat, gpt.lng, altitude );
		ViewUtil.finishOk( this );
	}

	/**
	 * ERR_ALTITUTE_NO_DATA is a sentinel and is shown as text instead of a number of metres.
	 */
	void showAltitude( int alti )
	{
		String altiDesc = alti == JNIODef.ERR_ALTITUTE_NO_DATA()
				? StringRes.get("无海拔数据"): StringRes.formatArgs(StringRes.get("海拔高度为%1米"), alti);
		String text = StringRes.format( "%s\n%s", buildCoordinateText(), altiDesc );
		ViewUtil.setText( contentText, text );
	}

	/**
	 * Poll tick. It queries without the load flag, shows whatever it gets (the sentinel included),
	 * then stops the timer and re-enables the button. A single tick therefore ends the wait.
	 */
	public void fetchAltitude() {
		VcLatLng gpt = new VcLatLng();
		gpt.lat = lat;
		gpt.lng = lng;
		boolean bAutoShow = !realLlEnabled;
		int alti = JNIOMapSrv.GetAltituteValueAndLoad( gpt.lat, gpt.lng, bAutoShow, false );
		showAltitude( alti );
		altitudeTask.stop();
		altitudeButton.setEnabled( true );
	}
	
	@Override
	public void onTaskFinished( CountdownTimer timer )
	{
		fetchAltitude();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return means ViewUtil consumed the result; only unclaimed results reach
		// processResultData.
		if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 ) return;
		ViewUtil.processResultData( resultCode, data );
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == fmtRow) {
			// Cycles 0 → 1 → 2 → 0; for example (2 + 1) % 3 = 0.
			coordFormat = (coordFormat + 1) % 3;
			updateFormatDisplay();
		} else if (v == lngRow || v == latRow) {
			// Degrees are typed as free text and decoded by applyCoordInput; the other two formats
			// use the picker, which returns a Double.
			if (coordFormat == 0) {
				InputCallback callback = s -> applyCoordInput(v, s);
				String title = v == lngRow ? StringRes.get("经度") : StringRes.get("纬度");
				String value = v == lngRow ? TimeUtil.formatLatLng(lng, coordFormat) : TimeUtil.formatLatLng(lat, coordFormat);
				InputDialog.show(this, callback, title, null, value, null, null, 0);
			} else if (v == lngRow) {
				ColorPickCallback callback = this::setLngFromValue;
				oFun.showLatLngPicker(this, TimeUtil.formatLatLng(lng, coordFormat), 80, coordFormat, lng, 179, callback);
			} else {
				ColorPickCallback callback = this::setLatFromValue;
				oFun.showLatLngPicker(this, TimeUtil.formatLatLng(lat, coordFormat), 80, coordFormat, lat, 84, callback);
			}
		} else if (v == altiRow) {
			InputCallback tmpCallback = this::applyAltitudeInput;
			InputDialog.show(this, tmpCallback, StringRes.get("海拔"),null,ViewUtil.getText(altiValue),null,null,2);
		} else if( v == altitudeButton )
		{
			VcLatLng gpt = new VcLatLng();
			gpt.lat = lat;
			gpt.lng = lng;
			boolean bAutoShow = !realLlEnabled;
			// Passes true to request loading, unlike the poll in fetchAltitude, which passes
			// false.
			int alti = JNIOMapSrv.GetAltituteValueAndLoad( gpt.lat, gpt.lng, bAutoShow, true );
			if( alti == JNIODef.ERR_ALTITUTE_NO_DATA() )
			{
				// no cached data yet: poll until the altitude has been loaded
				altitudeButton.setEnabled( false );
				String posDesc = buildCoordinateText();
				String text = StringRes.format( "%s\n%s", posDesc, StringRes.get("正在获取高度 ...") );
				ViewUtil.setText( contentText, text );
				altitudeTask.setCallback( this );
				altitudeTask.start( 500, 500 );
			}
			else
			{
				showAltitude( alti );
			}
		}
		else if( v == titleRightText )
		{
			// The range is checked before the signature prompt, so the user is never asked to
			// confirm a save that cannot go through.
			if( !JNIOCommon.IsLlInRange( lat, lng ) )
			{
				oFun.showMessage( this, null
						, StringRes.get("输入的经纬度超出范围(经度[-180,180], 纬度[-85, 85])") );
				return;
			}
			
			if( mapSign.idMac == 0 )
			{
				saveCoordinate();
			}
			else
			{
				DialogInterface.OnClickListener listener = (dialog, which)->{
					onConfirmSave( dialog, which );
				};
				oFun.showConfirm( this, StringRes.get("温馨提示")
						, StringRes.get("修改经纬度将会导致签名信息失效，确定要继续吗？") 
						, listener );
			}
		}
		else if( v == sendButton ) {
			VcLatLng gpt = new VcLatLng();
			gpt.lng = lng;
			gpt.lat = lat;
			boolean bCnLl = JNIOCommon.IsLlInChina( gpt.lng, gpt.lat );
			if( bCnLl && realLlEnabled )
				JNIOCommon.GoogleLlToRealL( gpt);

			String name = StringUtil.fromBytes( mapSign.strName );
			String body = oFun.buildLocationSms( gpt.lat, gpt.lng
					, altitude, name );
			if( body == null )
			{
				oFun.showToast( this, StringRes.get("不支持该功能") );
				return;
			}
			oFun.sendSms( this, "", body );
		} else if (v == copyLatlngButton) {
			// The "g" tag is added only inside China with realLlEnabled, matching
			// buildCoordinateText. Degrees are joined with ", " and the other formats with "," and
			// no space. The value views are also rewritten with the same strings.
			boolean bCnLl = JNIOCommon.IsLlInChina(lng, lat);
			String gTag = "";
			if (bCnLl && realLlEnabled)
				gTag = "g";
			String lngText = TimeUtil.formatLatLng(lng, coordFormat );
			ViewUtil.setText(lngValue, lngText);
			String latText = TimeUtil.formatLatLng(lat, coordFormat );
			ViewUtil.setText(latValue, latText);
			String sLlData = coordFormat == 0
					? StringRes.format("%s%s, %s", gTag, lngText, latText)
					: StringRes.format("%s%s,%s", gTag, lngText, latText);
			oFun.copyText(this, sLlData,
					StringRes.format("%s(%s)%s", StringRes.get("经纬度"), sLlData, StringRes.get("复制成功")));
		} else if( v == changeOnMapButton )
		{
			showAssociateDialog( 0 );
		}
		else if( v == changeRelOnMapButton )
		{
			// Temporary objects are refused unless they come from the comp favorite tree; the VIP
			// check comes after, so the cheaper local check runs first.
			if( JNIODef.IS_TMP_OBJID( objId )
					&& !JNIOMapSrv.IsObjItemFromCompFavoriteTree( objId, true ) )
			{
				oFun.showToast( this, StringRes.get("临时对象不支持此操作，请先保存后重试！") );
				return;
			}
			
			String key = StringRes.get("关联对象");
			if( !oFun.checkVip( this, StringRes.formatArgs(StringRes.get("只有VIP用户才支持'%1'功能"), key) ) )
				return;
			
			showAssociateDialog( 1 );
		}
		else if( v == copyPlaneButton )
		{
			// Also guards the case where the native info call never succeeded.
			if (planeCoord == null) {
				oFun.showToast( this, StringRes.get("未知错误") );
				return;
			}
			oFun.copyText( this,  planeCoord
					, StringRes.get("操作成功") );
		}
		else if( v == realLatlngButton )
		{
			oFun.showMessage( this, null
					, StringRes.get("该隐藏功能用于开发调试使用, 新版不再支持"));
		}
		else if( v == copyKcodeButton )
		{
			var tgp = new VcLatLng();
			tgp.lng = lng;
			tgp.lat = lat;
			boolean bChinaLl = JNIOCommon.IsLlInChina( tgp.lng, tgp.lat );
			// Uses the same conversion rule as buildCoordinateText, so the copied K code matches
			// the one shown there; a null or empty result shows a toast instead of copying.
			if( bChinaLl && !realLlEnabled )
				JNIOCommon.RealLlToGoogleL( tgp );

			byte[] kcode = JNIOCommon.LatLng2KCode( tgp.lat, tgp.lng );
			if( kcode == null || kcode.length == 0 )
			{
				oFun.showToast( this, StringRes.get("不支持") );
				return;
			}

			String text = StringUtil.fromBytes( kcode );
			String shown = StringRes.format("%s(%s)", StringRes.get("K码"), text );
			oFun.copyText( this, text
					, StringRes.formatArgs(StringRes.get("%1复制成功"), shown) );
		}
		else if( v == addrInfoButton )
		{
			// Validation runs on the UI thread before the background address lookup starts.
			if( !oFun.checkLatLng(this, lat, lng) ) return;
			ThreadUtil.runInBackground( () -> {
				resolveAddress();
			} );
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    if( !readBundleData() )
	    {
	    	finish();
	    	return;
	    }
	   
	    // Finishes if the sign or its point (mp) is missing, since most later code dereferences
	    // mapSign.
	    mapSign = JNIOMapSrv.GetObjMapSign( objId, true );
	    if( mapSign == null || mapSign.mp == null )
	    {
	    	finish();
	    	return;
	    }
	    
	    realLlEnabled = true;
	    // stored real coordinates are shown as GCJ-02 coordinates
	    VcLatLng gpt = new VcLatLng( mapSign.mp.lat, mapSign.mp.lng );
	    // A stored point flagged as real (bRealLl != 0) is converted once here; lng and lat hold
	    // the converted values from then on.
	    if( mapSign.bRealLl != 0 )
	    	JNIOCommon.RealLlToGoogleL( gpt );
	    lng = gpt.lng;
	    lat = gpt.lat;
	    
        setContentView( R.layout.get_latlng_alti );
        
        titleText = findViewById(R.id.title);
        toolbar = findViewById(R.id.toolbar);
    	titleRightText = findViewById(R.id.title_right);
    	ovCoorText = findViewById(R.id.textView_ovCoor);
		chinaLimitText = findViewById(R.id.textView_chinaLimit);
		fmtRow = findViewById(R.id.linearLayout_fmt);
		fmtLabel = findViewById(R.id.textView_fmtL);
		fmtValue = findViewById(R.id.textView_fmtR);
		lngRow = findViewById(R.id.linearLayout_lng);
		lngLabel = findViewById(R.id.textView_lngL);
		lngValue = findViewById(R.id.textView_lngR);
		latRow = findViewById(R.id.linearLayout_lat);
		latLabel = findViewById(R.id.textView_latL);
		latValue = findViewById(R.id.textView_latR);
		altiRow = findViewById(R.id.linearLayout_alti);
		altiLabel = findViewById(R.id.textView_altiL);
		altiValue = findViewById(R.id.textView_altiR);
		offsetRow = findViewById(R.id.linearLayout_offset);
		offsetLabel = findViewById(R.id.textView_offsetL);
		offsetSwitch = findViewById(R.id.slipButton_offset);
		contentText = findViewById( R.id.textView_content );
		addrText = findViewById(R.id.textView_addr);
		realLatlngText = findViewById(R.id.textView_realLatlng);
		realLatlngButton = findViewById(R.id.btn_realLatlng);
		changeOnMapButton = findViewById( R.id.btn_chgOnMap );
		changeRelOnMapButton = findViewById( R.id.btn_chgRelOnMap );
		altitudeButton = findViewById( R.id.btn_getAltitude );
		sendButton = findViewById( R.id.btn_send );
		copyLatlngButton = findViewById( R.id.btn_copyLatlng );
		copyPlaneButton = findViewById( R.id.btn_copyPlaneCoord );
		copyKcodeButton = findViewById( R.id.btn_cpyKcode );
		addrInfoButton = findViewById(R.id.btn_addrInfo);

		initTexts();
		
		// Only objects whose parent group is related keep the "move related" button.
		groupRelated = JNIOMapSrv.IsObjItemParentGroupRelate( objId );
    	if( !groupRelated )
    		ViewUtil.setVisibility( changeRelOnMapButton, View.GONE );
    	
    	ViewUtil.setVisibility( titleRightText, View.VISIBLE );
    	toolbar.setNavigationOnClickListener( (v)-> onNavBack(v) );
    	titleRightText.setOnClickListener(this);
		fmtRow.setOnClickListener(this);
		lngRow.setOnClickListener(this);
		latRow.setOnClickListener(this);
		altiRow.setOnClickListener(this);
		offsetSwitch.setOnSlipChangedListener( this );
		
        changeOnMapButton.setOnClickListener( this );
        changeRelOnMapButton.setOnClickListener( this );
        altitudeButton.setOnClickListener( this );
        sendButton.setOnClickListener(this);
		realLatlngButton.setOnClickListener(this);
        copyLatlngButton.setOnClickListener(this);
        copyPlaneButton.setOnClickListener( this );
        copyKcodeButton.setOnClickListener( this );
		addrInfoButton.setOnClickListener(this);

		offsetSwitch.setCheck(realLlEnabled);
		inChina = JNIOCommon.IsLlInChina(lng, lat);
		coordFormat = JNIOMapSrv.GetShowLatlangFmt();
		decodeFlag = JNIOMapSrv.GetDecodeLatlngFlag();

		// The switch state, inChina, the format and decodeFlag must all be set before the first
		// refresh and summary, because both read them.
		refreshDisplay();
		String posDesc = buildCoordinateText();
		ViewUtil.setText(contentText, posDesc);

		// Inside China the offset switch works only when decodeFlag is 0. Flag 2 hides the format,
		// coordinate and offset rows and the copy button, and gives the altitude row a single-row
		// background because it stands alone. Outside China the K code button and offset row are
		// hidden, and the altitude row takes the bottom background.
		if (inChina) {
			offsetSwitch.setSliptEnable(decodeFlag == 0);
			if (decodeFlag != 0) {
				offsetLabel.setTextColor(0xFF808080);
			}
			if (decodeFlag == 2) {
				ViewUtil.setVisibility( fmtRow, View.GONE );
				ViewUtil.setVisibility( lngRow, View.GONE );
				ViewUtil.setVisibility( latRow, View.GONE );
				altiRow.setBackgroundResource(AppSettings.darkTheme ? R.drawable.sr_img_table_bg_one_dark : R.drawable.sr_img_table_bg_one);
				ViewUtil.setVisibility( offsetRow, View.GONE );
				ViewUtil.setVisibility( copyLatlngButton, View.GONE );
				ViewUtil.setVisibility( chinaLimitText, View.VISIBLE );
			} else {
				ViewUtil.setVisibility( chinaLimitText, View.GONE );
			}
		} else {
			ViewUtil.setVisibility( chinaLimitText, View.GONE );
			ViewUtil.setVisibility( copyKcodeButton, View.GONE );
			altiRow.setBackgroundResource(AppSettings.darkTheme ? R.drawable.sr_img_table_bg_bottom_dark : R.drawable.sr_img_table_bg_bottom);
			ViewUtil.setVisibility( offsetRow, View.GONE );
		}

		ViewUtil.setVisibility( addrInfoButton, View.VISIBLE );


    	// Converts the stored integer altitude into the edited field; applyAltitudeInput later
    	// overwrites it with the same five-decimal display.
    	altitude = JNIOMapSrv.GetAltiValueFloat( mapSign.iAltitude );
    	String s = oFun.trimNumber(StringRes.format("%.5f", altitude));
    	ViewUtil.setText( altiValue, s );
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the poll before teardown so no further tick is requested for this activity.
		altitudeTask.stop();
		super.onDestroy();
	}

	@Override
	public void onSlipChanged(View v, boolean bCheck) {
		if (v == offsetSwitch) {
			realLlEnabled = bCheck;
		}
	}

}
