/*
 * Computes the highest and lowest altitude points of one map object and lets the user drop a sign
 * at either point. onCreate reads the object id, starts the native calculation on a worker thread
 * and starts a repeating timer. onTimerTick polls the native thread flag, shows download or
 * calculation progress, and on completion copies both points into highestPoint and lowestPoint and
 * re-enables the buttons. The get-altitude button reruns the calculation only for a newly chosen
 * altitude type, and the add buttons pass a stored point back to native code.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

public class GetAreaHighestAltActivity extends BaseActivity2 implements View.OnClickListener, CountdownTimer.Callback, View.OnLongClickListener {

	TitleBar titleBar;
	LinearLayout altTypeLayout,getAltLayout;
	TextView altTypeView;
	Button altTypeButton,getAltButton;
	Button addAtHighestButton,addAtLowestButton;
	EditText infoEdit;

	/**
	 * The position in this array is the altitude type value: altType takes the dialog index, and
	 * it reaches the native calculation through lastAltType.
	 */
	String[] altTypeNames={
			StringRes.get("从高程数据获取海拔"),
			StringRes.get("优先从3D模型获取海拔"),
	};
	
	int altType=1,lastAltType=1;//海拔获取类型
	int objId;
	byte[] objItemName;
	VcLatLngAlt highestPoint=new VcLatLngAlt();
	VcLatLngAlt lowestPoint=new VcLatLngAlt();
	int calcTick=0;
	

	
	void setupLabels(){
		ViewUtil.setText(titleBar.titleView,StringRes.get("获取海拔最高/最低点"));
		ViewUtil.setText(titleBar.okButton,StringRes.get("确定"));

		ViewUtil.setText(altTypeView,StringRes.get("海拔获取方式"));
		ViewUtil.setText(getAltButton,StringRes.get("获取海拔"));
	    ViewUtil.setText(addAtHighestButton,StringRes.get("在最高点处插入标签"));
	    ViewUtil.setText(addAtLowestButton,StringRes.get("在最低点处插入标签"));
	    
	    ViewUtil.setText(infoEdit,"");
	}
	
	private void onAltTypeSelected(DialogInterface dialog, int which) {
	    altType=which;
	    ViewUtil.setText(altTypeButton,altTypeNames[which]);
	    dialog.dismiss();
	}
	/**
	 * Uses whatever point the last completed run stored, and redraws the map whether or not the
	 * native insert succeeded.
	 */
	public void addSignAtExtreme(boolean bMax){
		VcLatLngAlt lla=bMax?highestPoint:lowestPoint;
		boolean bRet=JNIOMapSrv.addSignByAreaHighLow(bMax, objItemName, lla);
		String sText=StringRes.get(bRet?"操作成功":"操作失败");
		JNIOmClient.RedrawAllMap();
		oFun.showMessage(this, sText, null,false);
	}
	public
	void runGetAreaHighestAlt(){
	    aldadorMapActivity  mainActivity=AppContext.mapActivity;
		// Runs on a worker thread; without a map activity no calculation is started.
		if( null==mainActivity ) return;

	    JNIOMapSrv.GetShapeAreaHighestAlt(objId, mainActivity.getMapType(), lastAltType);
	}
	public void setButtonsEnabled(boolean bEnable) {
		ViewUtil.setEnabled(getAltButton, bEnable);
		ViewUtil.setEnabled(altTypeButton, bEnable);
	    ViewUtil.setEnabled(addAtHighestButton, bEnable);
	    ViewUtil.setEnabled(addAtLowestButton, bEnable);
	}
	/**
	 * threadFlag holds the last polled native state and is reset to 0 when a run completes or
	 * fails, which is what lets getAltButton start another run.
	 */
	int altIndex,altDataCount,threadFlag;
	CountdownTimer progressTimer=new CountdownTimer();

	//定时查询计算线程的状态
	@Override
	public void onTimerTick(CountdownTimer timer) {
        String sText="";

        threadFlag=JNIOMapSrv.GetAreaHighestAltThreadFlag();
        altDataCount=JNIOMapSrv.GetAreaHighestAltAltData();
    	// The percentage uses integer division, e.g. altIndex 30 of 120 data items gives
    	// 30*100/120 = 25.
    	if( threadFlag==1 && altDataCount!=0 ) {
    		altIndex=JNIOMapSrv.GetAreaHighestAltIndex();
    		sText=StringRes.formatArg(StringRes.get("高程数据已下载%1%%"), altIndex*100/altDataCount);
    	}else if( threadFlag==1 ) {
    		// calcTick rises on each tick and is halved, so the shown counter advances once every
    		// second tick.
    		sText=StringRes.formatArg(StringRes.get("正在计算海拔[%1]"), (calcTick++)/2);
    	}else if( threadFlag==3 ) {
    		JNIOMapSrv.GetHighestAndLowest(highestPoint,lowestPoint);
    		sText=StringRes.format("%s:\n%s%s,%s,%.02f\n%s:\n%s%s,%s,%.02f",
    				StringRes.get("最高点位置"),"g",TimeUtil.formatLatLng(highestPoint.lng,0),TimeUtil.formatLatLng(highestPoint.lat,0),highestPoint.alt,
    				StringRes.get("最低点位置"),"g",TimeUtil.formatLatLng(lowestPoint.lng,0),TimeUtil.formatLatLng(lowestPoint.lat,0),lowestPoint.alt);
    		// The add buttons are enabled only here, so a sign cannot be placed until a run has
    		// completed.
    		setButtonsEnabled(true);
            threadFlag=0;
            calcTick=0;
            progressTimer.stop();
    	}else if( threadFlag == -1 ){
    		sText=StringRes.get("操作失败");
    		JNIOMapSrv.GetHighestAndLowest(highestPoint,lowestPoint);
    		// Unlike the completed case, the add buttons stay disabled after a failure.
    		ViewUtil.setEnabled(getAltButton, true);
    		ViewUtil.setEnabled(altTypeButton, true);
    		// No type counts as computed after a failed run, so the same type can be fetched again.
    		lastAltType=-1;
    		calcTick=0;
            threadFlag=0;
            progressTimer.stop();
    	}
		
        ViewUtil.setText(infoEdit,sText);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0 ) return;//如果已经处理返回值
		ViewUtil.getResultBundle(resultCode, data);
    }
	
	@Override
	public void onClick(View v) {
		if( v == titleBar.backButton ){
			finish();
    	}else if( v == altTypeButton ){
    		oFun.showSingleChoiceDialog(this, altTypeNames, null, Gravity.CENTER, altType, (xx, ii)->{onAltTypeSelected(xx, ii);}, null);
    	}else if( v == getAltButton ){
    		// A click that repeats the type of the last started run does nothing.
    		if(altType==lastAltType) return;
        	lastAltType=altType;
    		// A new run starts only while no run is being polled; lastAltType is updated above
    		// even when this check fails.
    		if(threadFlag==0){
        		setButtonsEnabled(false);
                new Thread() {
                    public void run() {
                    	runGetAreaHighestAlt();
                    }
                }.start();
                progressTimer.setCallback(this);
            	progressTimer.start(100, 100);
        	}
		}else if( v == addAtHighestButton ){
			addSignAtExtreme(true);
		}else if( v == addAtLowestButton ){
			addSignAtExtreme(false);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		if( !initBundleData() ){
			finish();
			return;
		}
		setContentView(R.layout.get_area_highest_alt);
		titleBar = new TitleBar(this);
		
		altTypeLayout=(LinearLayout)findViewById(R.id.linearLayout_AltType);
		getAltLayout=(LinearLayout)findViewById(R.id.linearLayout_GetAlt);
		altTypeView=(TextView)findViewById(R.id.view_AltType);
		altTypeButton=(Button)findViewById(R.id.btn_AltType);
		getAltButton=(Button)findViewById(R.id.btn_GetAlt);
		addAtHighestButton=(Button)findViewById(R.id.btn_add_sing_at_highest);
		addAtLowestButton=(Button)findViewById(R.id.btn_add_sing_at_lowest);
		infoEdit=(EditText)findViewById(R.id.edit_info);
		
		altIndex=0;
		threadFlag=0;
		altDataCount=0;
		
		setupLabels();
		
		if( JNIOMapSrv.Is3DFullMode()){
			ViewUtil.setVisibility(altTypeLayout, View.VISIBLE);
			ViewUtil.setVisibility(getAltLayout, View.VISIBLE);
		}else{
			// Outside full 3D mode the type is fixed to index 0, the elevation-data option, and
			// its selector is not made visible.
			altType=lastAltType=0;
		}
		
		objItemName=JNIOMapSrv.GetObjItemNameFromTree(objId);

		ViewUtil.setText(altTypeButton,altTypeNames[altType]);
		
        // The first run uses lastAltType, which is 1 unless it was forced to 0 above.
        new Thread() {
            public void run() {
            	runGetAreaHighestAlt();
            }
        }.start();
        
        setButtonsEnabled(false);
        
    	progressTimer.setCallback(this);
    	progressTimer.start(100, 100);
		
		titleBar.setOnClickListener(this,false);

    	infoEdit.setOnLongClickListener(this);
    	altTypeButton.setOnClickListener(this);
		getAltButton.setOnClickListener( this );
		addAtHighestButton.setOnClickListener(this);
		addAtLowestButton.setOnClickListener(this);
	}
	@Override
	protected void onDestroy(){
		// Stopping the timer keeps onTimerTick from touching views after the activity is gone.
		progressTimer.stop();
		super.onDestroy();
	}
	@Override
	public boolean onLongClick(View v) {
		String strInfo=ViewUtil.getText(infoEdit);
		// The failure message is not copied, but any other text, including the result coordinates,
		// is; false is returned either way.
		if( strInfo.equals( StringRes.get("操作失败") ) ){
			return false;
		}
		
		oFun.copyText( this, strInfo, StringRes.get("复制操作成功") );
		return false;
	}
	/**
	 * Returns false only when the intent has no extras; a missing idObj key leaves objId at 0.
	 */
	boolean initBundleData(){
		Bundle bd=getIntent().getExtras();
		if( null==bd ){
			LogUtil.error( this,"InitBundleData bundle == null");
			return false;
		}
		objId=bd.getInt("idObj");
		
		return true;
	}

}
