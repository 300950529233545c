/*
 * Edits one relate point, which pairs a latitude/longitude with a CAD X/Y coordinate, and hands
 * the result back to the screen that opened it. The caller passes "index" and a serializable
 * "ovRelatePt" in the intent extras, and a negative index means a new point is being added.
 * onCreate reads those extras, binds the views and fills the fields. The mark button opens
 * map-object selection, and onActivityResult copies the chosen sign's position into the fields.
 * Save parses the fields into the shared relatePt and returns it under the same index, while
 * delete returns a null point under that index.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class RelatePtSetActivity extends Activity implements View.OnClickListener{
	TextView titleLabel;
	Button backButton,okButton;
	
	TextView nameHeaderLabel,nameLabel;
	EditText nameEdit;
	
	TextView latLongHeaderLabel,latitudeLabel,longitudeLabel;
	EditText latitudeEdit;
	EditText longitudeEdit;
	
	LinearLayout offsetLayout;
	TextView deviationLabel;
	SlipButton offsetSwitch;
	
	Button markButton;
	
	TextView cadCoordHeaderLabel,cadXLabel,cadYLabel;
	EditText cadXEdit;
	EditText cadYEdit;
	
	Button saveButton,deleteButton;
	
	final int mapSignRequest=1;
	ArrayList itemList=new ArrayList();
	MapObjItem selectedObject=null;
	
	int pointIndex=0;//用于判断是新的，还是已经存在的
	/**
	 * Point being edited; onCreate replaces a null value with a fresh instance, so save and delete
	 * always have an object to read or write.
	 */
	VcCadCoordAdj relatePt=null;

	/**
	 * Fetches every caption by key from LangUtil; the CAD header is "CAD" followed by the inline
	 * word for coordinate. The save button starts as "modify", and onCreate relabels it "add"
	 * afterwards for new points, so this must run first.
	 */
	void setLabelTexts(){
		ViewUtil.setText(titleLabel, LangUtil.getString("UTF8_RELATE_PT"));
		ViewUtil.setText(backButton, LangUtil.getString("UTF8_BACK"));
		ViewUtil.setText(okButton, LangUtil.getString("UTF8_OK"));
		
		ViewUtil.setText(nameHeaderLabel, LangUtil.getString("UTF8_NAME"));
		ViewUtil.setText(nameLabel, LangUtil.getString("UTF8_NAME"));
		
		ViewUtil.setText(latLongHeaderLabel, LangUtil.getString("UTF8_LAT-LONG"));
		ViewUtil.setText(latitudeLabel, LangUtil.getString("UTF8_LATITUDE"));
		ViewUtil.setText(longitudeLabel, LangUtil.getString("UTF8_LONGITUDE"));
		
		ViewUtil.setText(deviationLabel, LangUtil.getString("UTF8_DEVIATION_LATLNG"));
		
		ViewUtil.setText(cadCoordHeaderLabel, LangUtil.format("CAD%s",LangUtil.getInlineString("UTF8_COORDINATE")));
		ViewUtil.setText(saveButton, LangUtil.getString("UTF8_MODIFY"));
		ViewUtil.setText(deleteButton, LangUtil.getString("UTF8_DELETE"));
	}
	
	/**
	 * bCheckLatLng is true on the first attempt and false once the user has confirmed an
	 * out-of-range position, which skips that one check.
	 */
	void saveRelatePt(boolean bCheckLatLng){
		String strName=nameEdit.getText().toString();
		if(strName==null || strName.length()==0){
			DialogUtil.showAlert(RelatePtSetActivity.this, 
					null, LangUtil.getString("UTF8_NAME_CANNOT_BE_EMPTY"));

			
			return;
		}
		String strLat,strLng,strCadX,strCadY;
		strLat=latitudeEdit.getText().toString();
		strLng=longitudeEdit.getText().toString();
		strCadX=cadXEdit.getText().toString();
		strCadY=cadYEdit.getText().toString();

		// Empty text also fails parseDouble, so all four coordinate fields must hold numbers
		// before anything is returned.
		try{
			relatePt.latAldador=Double.parseDouble(strLat);
			relatePt.lngAldador=Double.parseDouble(strLng);
			
			relatePt.dxCad=Double.parseDouble(strCadX);
			relatePt.dyCad=Double.parseDouble(strCadY);
		}catch (Exception e) {
			DialogUtil.showAlert(this, null, 
					LangUtil.getFormatString("UTF8_FMT_PLEASE_ENTER_VALID_S",
							LangUtil.getString("UTF8_DIGIT")) );
			return;
		}
		// Example: a save with an out-of-range latitude shows this dialog, and confirming it calls
		// saveRelatePt(false), which re-reads and re-parses every field before returning the
		// point.
		if(bCheckLatLng && !JNIOCommon.IsLlInRange(
				relatePt.latAldador, relatePt.lngAldador)){
			//坐标超出范围时确认后不再检查，直接保存
			DialogUtil.showConfirm(RelatePtSetActivity.this, 
					null,
					LangUtil.format("%s\n%s?",
							LangUtil.getString("UTF8_LAT_LONG_BEYOND_RANGE"),
							LangUtil.getString("UTF8_SURE_TO_CONTINUE")),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveRelatePt(false);
					}
				});
			
			return;
		}
		// Name is stored as bytes and the offset switch as 1 or 0, matching how onCreate reads
		// them back.
		relatePt.strName=ByteUtil.stringToBytes(strName);
		relatePt.bOffset=offsetSwitch.getCheck()?1:0;
		// Same keys as the incoming extras, so the caller can match the result to the point it
		// sent.
		Bundle b=new Bundle();
		b.putInt("index", pointIndex);
		b.putSerializable("ovRelatePt", relatePt);
		ViewUtil.finishWithResult(RelatePtSetActivity.this, b);
		return;
	}
	
	/**
	 * Returns false and finishes the activity when the extras are missing, or when no point is
	 * given for an existing index.
	 */
	boolean initBundleData(){
		Intent intent=this.getIntent();
		Bundle b=intent.getExtras();
		if(b==null){
			DebugLog.error(this,"InitBundleData bundle == null");
			
			finish();
			return false;
		}
		relatePt=(VcCadCoordAdj)b.getSerializable("ovRelatePt");
		pointIndex=b.getInt("index");
		
		// Example: index -1 with no point is add mode and accepted; index 3 with no point is
		// rejected.
		if(relatePt==null && !(pointIndex<0) ){
			DebugLog.error(this,"InitBundleData data wrong");
			
			finish();
			return false;
		}
		
		
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data)
	{
		// A non-negative return means ViewUtil already handled this result.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)
			return;
		
		Bundle b=ViewUtil.getResultBundle(resultCode, data);
		if( null==b ) return ;
		
		VcMapSign sign=null;
		// mapSignRequest results carry a sign index; the other handled request carries a list of
		// object ids and is used only when exactly one id is present.
		if( requestCode == mapSignRequest	){
			sign=JNIOMapSrv.GetMapSign(b.getInt("index"));
		}else if(requestCode==21104){
			int[] idListIdData=b.getIntArray("idListIdData");
			if(null==idListIdData
					|| 1!=idListIdData.length ) return ;
			sign=JNIOMapSrv.GetObjMapSign(idListIdData[0],true);
		}else return;
		
		if( null==sign) return ;
			
		// Keeps a name the user already typed and fills the sign's name only into an empty field.
		String strName=nameEdit.getText().toString();
		if(strName==null || strName.length()==0){
			ViewUtil.setText(nameEdit, ByteUtil.bytesToString(sign.strName));
		}
		ViewUtil.setText(latitudeEdit,LangUtil.format("%.7f",sign.mp.lat));
		ViewUtil.setText(longitudeEdit,LangUtil.format("%.7f",sign.mp.lng));
		// Positions taken from a map sign switch the offset option on.
		offsetSwitch.setCheck(true);
		
		// CAD fields change only if the sign's comment decodes into two doubles; otherwise they
		// keep their current text.
		double[]dxyCadData=JNIOCommon.DecodeTwoDouble(sign.pstrComment);
		if( null!=dxyCadData ){
			ViewUtil.setText(cadXEdit,LangUtil.format("%.7f",dxyCadData[0]));
			ViewUtil.setText(cadYEdit,LangUtil.format("%.7f",dxyCadData[1]));
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==backButton)
		{
			finish();
		}
		else if(v==okButton)
		{
		}else if(v==markButton){
			MapObjSelActivity.startMapObjSel(this, 0);
		}else if(v==saveButton){
			saveRelatePt(true);
		}else if(v==deleteButton){
			// Points with bSysUse set cannot be deleted; for others a null ovRelatePt with the
			// index tells the caller to remove that entry.
			if(relatePt.bSysUse!=0){
				DialogUtil.showAlert(RelatePtSetActivity.this, 
						null, LangUtil.getString("UTF8_THE_RELATE_PT_USE_SYS_COORD_NO_DEL"));
				return;
			}
			Bundle b=new Bundle();
			b.putInt("index", pointIndex);
			b.putSerializable("ovRelatePt", null);
			ViewUtil.finishWithResult(RelatePtSetActivity.this, b);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views exist, so relatePt and pointIndex are set when the fields are
		// filled below.
		initBundleData();
		setContentView(R.layout.relate_pt_set);
		
		//基本框架控件初始化
		titleLabel=(TextView)findViewById(R.id.textView_tTitle);
		backButton=(Button)findViewById(R.id.btn_titleLeft);
		okButton=(Button)findViewById(R.id.btn_titleRight);
		
		nameHeaderLabel=(TextView)findViewById(R.id.textView_nameH);
		nameLabel=(TextView)findViewById(R.id.textView_nameL);
		nameEdit=(EditText)findViewById(R.id.edit_nameR);
		
		latLongHeaderLabel=(TextView)findViewById(R.id.textView_latLongH);
		latitudeLabel=(TextView)findViewById(R.id.textView_latL);
		latitudeEdit=(EditText)findViewById(R.id.edit_latR);
		longitudeLabel=(TextView)findViewById(R.id.textView_lngL);
		longitudeEdit=(EditText)findViewById(R.id.edit_lngR);
		
		offsetLayout=(LinearLayout) findViewById(R.id.linearLayout_offsetLl);
		deviationLabel=(TextView)findViewById(R.id.textView_offsetL);
		offsetSwitch=(SlipButton)findViewById(R.id.slipButton_offsetLl);
		
		markButton=(Button)findViewById(R.id.btn_mark);
		
		cadCoordHeaderLabel=(TextView)findViewById(R.id.textView_cadCoorH);
		cadXLabel=(TextView)findViewById(R.id.textView_cadXL);
		cadXEdit=(EditText)findViewById(R.id.edit_cadXR);
		
		cadYLabel=(TextView)findViewById(R.id.textView_cadYL);
		cadYEdit=(EditText)findViewById(R.id.edit_cadYR);
		
		saveButton=(Button)findViewById(R.id.btn_save);
		deleteButton=(Button)findViewById(R.id.btn_del);
		
		
		setLabelTexts();
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		offsetSwitch.setCheck(false);
		markButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// Add mode shows empty fields and hides delete; only an existing index with a point fills
		// the fields.
		if(pointIndex<0){
			ViewUtil.setText(saveButton,LangUtil.getString("UTF8_ADD"));
			ViewUtil.setVisibility(deleteButton, View.GONE);
		}
		else if(relatePt!=null){
			ViewUtil.setText(nameEdit, ByteUtil.bytesToString(relatePt.strName));
			ViewUtil.setText(latitudeEdit, LangUtil.format("%.7f",relatePt.latAldador));			
			ViewUtil.setText(longitudeEdit, LangUtil.format("%.7f",relatePt.lngAldador));
			ViewUtil.setText(cadXEdit, LangUtil.format("%.7f",relatePt.dxCad));
			ViewUtil.setText(cadYEdit, LangUtil.format("%.7f",relatePt.dyCad));
		}
		if(relatePt==null)
			relatePt=new VcCadCoordAdj();
		// Overrides the earlier false, so a new point starts with the offset off unless its
		// bOffset says otherwise.
		offsetSwitch.setCheck( relatePt.bOffset!=0 );
		
		// The offset row is hidden unless IsBigChina is true, but the switch value is still saved
		// with the point.
		if( !JNIODef.IsBigChina() )
			ViewUtil.setVisibility(offsetLayout, View.GONE);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
