/*
 * Generates sheet-grid shapes for the visible map area at a scale the user picks. onCreate builds
 * labels from scaleValues and preselects the scale the native side reports. The type button's
 * dialog updates typeIndex through onTypeSelected. On confirm, onClick turns the screen size and
 * map center into a clamped pixel rectangle, converts its corners to coordinates and hands the
 * bounds and scale to the native generator. It then either alerts on an over-limit count or
 * redraws the map and finishes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

public class MakeTgSegGridObjActivity extends BaseActivity2 implements View.OnClickListener {

	TitleBar titleBar;
	TextView infoText;
	TextView typeText;
	Button typeButton;
	String[]typeNames;
	/**
	 * Scale values in the same order as typeNames, so typeIndex selects both the label shown and
	 * the value sent to the generator.
	 */
	int[]scaleValues = new int[]{1000000, 500000, 250000, 200000, 100000, 50000, 25000, 10000, 5000};
	int typeIndex = 0;
	
	private void onTypeSelected(DialogInterface d, int which)
	{
		typeIndex = which;
		ViewUtil.setText(typeButton, typeNames[which]);
		d.dismiss();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A non-negative return from the shared handler means the result was consumed there, so
    	// nothing below runs.
    	if(ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0)return;
    	
    	Bundle b = ViewUtil.getResultBundle(resultCode, data);
        if(b == null)return;
        switch(requestCode)
        {
        case 1:
        	int nSelect = b.getInt("nSelect");
        	int [] iValueList = b.getIntArray("iValueList");
        	break;
        }
    }
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.leftButton) {
			finish();
		}else if(v == titleBar.rightButton) {
			
			int mapsType = scaleValues[typeIndex];//获取地图类型
			int mapZoom = AppContext.mapSettings.getMapZoom();	//当前地图缩放级别
			int tourSession = AppContext.mapSettings.TourSession();	//标识
			
			long cxPixel = AppContext.mapSettings.getCenterPixelX();
			long cyPixel = AppContext.mapSettings.getCenterPixelY();
		    int[]size = oFun.getScreenSize(this);
		    
		    // Screen pixels divided by the 2D scale give the view size in map pixels; a
		    // 1080-pixel-wide screen at scale 2 is 540 map pixels wide.
		    int mapCurWidth = JNIODef.RoundH(size[0] / JNIOMapSrv.Get2dScale());
		    int mapCurHeight = JNIODef.RoundH(size[1] / JNIOMapSrv.Get2dScale());
		    
		    // World size in pixels at this zoom, 256 per tile times 2^zoom; at zoom 3 that is
		    // 2048.
		    int szScreenPixel = (1 << mapZoom) * 256;
		    
		    // Half-size offsets use integer division; with center x 1000 and width 540 the
		    // rectangle spans 730 to 1270.
		    long cLeft = cxPixel - mapCurWidth/2;
		    long cTop = cyPixel - mapCurHeight/2;
		    long cRight = cxPixel + mapCurWidth/2;
		    long cBottom = cyPixel + mapCurHeight/2;
		    
		    VcPoint64 vPlt = new VcPoint64(cLeft, cTop);
		    VcPoint64 vPrb = new VcPoint64(cRight, cBottom);
			
			// Keeps the corners inside the world pixel range of 1 to szScreenPixel - 1 so they
			// still convert near the edges; at zoom 3 a right edge of 2100 becomes 2047.
			if(vPlt.x < 1)vPlt.x = 1;
			if(vPlt.y < 1)vPlt.y = 1;			
			if(vPrb.x >= szScreenPixel)vPrb.x = szScreenPixel - 1;
			if(vPrb.y >= szScreenPixel)vPrb.y = szScreenPixel - 1;

			VcLatLng llLeftTopCur = JNIOMapSrv.MapPixelToLngLat(vPlt.x, vPlt.y, mapZoom, tourSession);
			VcLatLng llRightBottomCur = JNIOMapSrv.MapPixelToLngLat(vPrb.x, vPrb.y, mapZoom, tourSession);
			
			// Min and max put the bounds in order whatever direction latitude and longitude run
			// relative to the pixel axes.
			double leftBottomLng = Math.min(llLeftTopCur.lng, llRightBottomCur.lng);
			double rightTopLng = Math.max(llLeftTopCur.lng, llRightBottomCur.lng);
			
			double leftBottomLat = Math.min(llLeftTopCur.lat, llRightBottomCur.lat);
			double rightTopLat = Math.max(llLeftTopCur.lat, llRightBottomCur.lat);
			
			{
				int nCnt = JNIOMapSrv.MakeTopographicSegGridObj(mapsType, leftBottomLng, rightTopLng, leftBottomLat, rightTopLat);
				// A negative result means the limit was exceeded; its magnitude is the number of
				// shapes in view, shown in the second message.
				if(nCnt < 0){
					String msg = StringRes.formatWithCount("一次最多只能生成%1个图形", JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT);
					msg = StringRes.format(msg, JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT);
					String msg2 = StringRes.formatWithCount("当前视野范围内所选类型共有%1个图形.请放大地图级别或者修改类型", -nCnt);
					msg2 = StringRes.format(msg2, -nCnt);
					msg = StringRes.format("%1,%2", msg, msg2);
					oFun.showAlert(this, null, msg);
				} else {
					JNIOmClient.RedrawAllMap();
					ViewUtil.finishWithResult(this, null);
				}
			}
		} else if(v == typeButton) {
			DialogInterface.OnClickListener okListener = (dialog, which) -> {
				onTypeSelected(dialog, which);
			};
			oFun.showSingleChoice(this, typeNames, StringRes.get("类型"), Gravity.CENTER, typeIndex, okListener, null);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); 
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.make_tg_seg_grid_obj);
        
        titleBar = new TitleBar(this);
        infoText = (TextView)findViewById(R.id.textView_info);
		typeText = (TextView)findViewById(R.id.textView_type);
        typeButton = (Button)findViewById(R.id.btn_type);

        initTexts();
        
        // If the native scale matches none of scaleValues, typeIndex keeps its default of 0.
        int segGridType = JNIOMapSrv.GetTopographicSegGridScale();
        typeNames = new String[scaleValues.length];
        for(int i=0; i<scaleValues.length; i++) {
        	typeNames[i] = StringUtil.toDisplay(JNIOCommon.GetTopographicSegGridTxt(scaleValues[i]));
        	if(segGridType == scaleValues[i]) {
        		typeIndex = i;
        	}
        }
        ViewUtil.setText(typeButton, typeNames[typeIndex]);
        titleBar.init(this, true);
        
        typeButton.setOnClickListener(this);
	}
	
	@Override protected void onDestroy() {
	    super.onDestroy();
	}

	/**
	 * Uses titleBar, so onCreate must construct it before calling this method.
	 */
	void initTexts() {
		//设置界面显示文字
		ViewUtil.setText(titleBar.titleText, StringRes.get("生成分幅网格图形"));
		ViewUtil.setText(titleBar.rightButton, StringRes.get("确定"));
		ViewUtil.setText(infoText, StringRes.format(StringRes.formatWithCount("生成当前视野范围的分幅网格图形.\n一次最多只能生成%1个图形", JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT), JNIODef.MAX_MAKE_TG_SEG_GRID_OBJ_CNT));
		ViewUtil.setText(typeText, StringRes.get("类型"));
	}
}
