/*
 * Edits the settings held in a VcMarkElevSet: the icon, folder, two numeric fields (elev and dist)
 * and a continuous-draw flag. onCreate loads the current settings from JNIOMapSrv and fills the
 * form. The right title button writes a new VcMarkElevSet back and closes the screen. Folder and
 * icon are chosen in separate activities started for a result under codes 101 and 100.
 * onActivityResult copies each choice into idGroup or pic and redraws that row, so these fields
 * hold the working copy between calls.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aldador.aldadorLib.StringRes;

import java.io.Serializable;

public class MarkElevSetActivity extends BaseActivity2 implements View.OnClickListener{
	Toolbar toolbar;
	TextView titleLabel,titleRight,iconLabel,elevLabel,distLabel,groupLabel;
	TextView groupEdit;
	ImageView groupImage;
	ImageButton picButton;	
	LinearLayout picLayout;
	CheckBox conDrawCheck;
	EditText elevEdit,distEdit;
	int idGroup,bConDraw;
	double elev,dist;
	VcSignPic pic;
	/**
	 * Every visible text goes through StringRes.get, keyed by its source string. It therefore must
	 * run after onCreate has looked up all the views.
	 */
	void setLabels(){
		ViewUtil.setText(titleLabel, StringRes.get("标高设置"));
		ViewUtil.setText(titleRight, StringRes.get("确定"));
		ViewUtil.setText(groupLabel, StringRes.get("文件夹"));
		ViewUtil.setText(iconLabel, StringRes.get("图标"));
		ViewUtil.setText(elevLabel, StringRes.get("地面高度(米)"));
		ViewUtil.setText(distLabel, StringRes.get("显示距离(米)"));
		ViewUtil.setText(conDrawCheck,StringRes.get("连续绘制"));
		ViewUtil.setHint(elevEdit,StringRes.get("请输入"));
		ViewUtil.setHint(distEdit,StringRes.get("请输入"));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * The bitmap comes from oFun by icon index, and the icon label gets that index appended; for
	 * example, iPic 7 adds (ID: 7).
	 */
	public void loadPicIcon(int iPic)
	{
		Bitmap gray = oFun.getSignPicBitmap(iPic);
		picButton.setImageBitmap(gray);
		String strId=StringRes.format("%s(ID: %d)", StringRes.get("图标"),iPic);
		ViewUtil.setText(iconLabel,strId);
	}
	public void refreshGroup()
	{
		// fall back to the default group when the current one can't be shown
		if(BitmapUtil.setGroupText(groupEdit, idGroup)){
			idGroup=1;
			BitmapUtil.setGroupText(groupEdit, 1);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mark_elev_set);
		
    	toolbar = (Toolbar)findViewById(R.id.toolbar);
		titleLabel = (TextView)findViewById(R.id.title);
    	titleRight = (TextView)findViewById(R.id.title_right);
		iconLabel=(TextView)findViewById(R.id.textView_icon);
		elevLabel=(TextView)findViewById(R.id.textView_fElev);
		distLabel=(TextView)findViewById(R.id.textView_fDist);
		groupLabel=(TextView)findViewById(R.id.textView_group);
		groupEdit=(TextView)findViewById(R.id.edit_group);
		groupImage=(ImageView)findViewById(R.id.imageView_group);
		picButton=(ImageButton)findViewById(R.id.imgbtn_pic);
		picLayout=(LinearLayout)findViewById(R.id.linearLayout_pic);
		conDrawCheck=(CheckBox)findViewById(R.id.check_ConDraw);
		elevEdit=(EditText)findViewById(R.id.edit_fElev);
		distEdit=(EditText)findViewById(R.id.edit_fDist);
		setLabels();
		groupEdit.setOnClickListener(this);
		groupImage.setOnClickListener(this);
		picButton.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		
		toolbar.setNavigationOnClickListener(view -> navigateBack(view));
		titleRight.setOnClickListener(this);
		// If no settings object comes back, the activity finishes at once and no field is filled.
		VcMarkElevSet elevSet = JNIOMapSrv.GetMarkElevSet();
		if(elevSet!=null) {
			pic=elevSet.pic;
			elev=elevSet.elev;
			dist=elevSet.dist;
			bConDraw=elevSet.bConDraw;
			idGroup=elevSet.idGroup;
			// A stored group of 0 is shown and saved as group 1, the same fallback refreshGroup
			// uses.
			if(idGroup==0)idGroup=1;
			if(bConDraw!=0)conDrawCheck.setChecked(true);
			ViewUtil.setText(distEdit, oFun.trimZero(StringRes.format("%f", dist)));
			ViewUtil.setText(elevEdit, oFun.trimZero(StringRes.format("%f", elev)));
			refreshGroup();
			loadPicIcon(pic.iSignPic);
		}else finish();
		
	}
	private void navigateBack(View view) {
		finish();
	}	
	@Override
	public void onClick(View v) {	
		if(v==titleRight)
		{
			// A non-VIP user confirming with an icon that IS_VIP_USER_IMG_IDX flags gets a
			// message, and nothing is saved or closed.
			if(JNIOMapSrv.IsVip()==false&&JNIODef.IS_VIP_USER_IMG_IDX(pic.iSignPic))
			{
				oFun.showMsg(this, null, StringRes.get("只有VIP用户才能设置‘VIP图标’"));
				return;
			}
			// The numbers are parsed from the text fields only at confirm time, so typing alone
			// changes nothing.
			elev=JNIOCommon.atof(ViewUtil.getText(elevEdit));
			dist=JNIOCommon.atof(ViewUtil.getText(distEdit));
			VcMarkElevSet set=new VcMarkElevSet();
			set.pic=pic;
			set.elev=elev;
			set.dist=dist;
			set.idGroup=idGroup;
			// The checkbox is stored as 1 or 0, matching the int bConDraw that onCreate reads.
			set.bConDraw=conDrawCheck.isChecked()?1:0;
			JNIOMapSrv.SetMarkElevSet(set);
			MarkElevSetActivity.this.finish();
		}
		else if(v==groupImage||v==groupEdit)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("idGroupSel", idGroup);
			bundle.putInt("iCompFav", 2);
			ViewUtil.startForResult(this, MapGroupSelActivity.class, 101, bundle);
		}
		else if(v==picButton||v==picLayout)
		{
			Bundle bundle = new Bundle();
			// The whole pic object goes along with bExtInfo true, so the picker can return a
			// changed VcSignPic under code 100.
			bundle.putInt("iPicSel", pic.iSignPic);
			bundle.putBoolean("bExtInfo", true);
			bundle.putSerializable("oPicInfo",pic);
			ViewUtil.startForResult(this, MapPicSelectActivity.class, 100, bundle);
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that ViewUtil.handleResult consumes (a return of 0 or more) are not handled
		// again here.
		if(ViewUtil.handleResult(this, requestCode, resultCode, data)>=0)return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(bundle==null)return;
		if(requestCode == 101) {
			int iGroupSel=bundle.getInt("idGroupSel");
			if(iGroupSel==0)return;
			idGroup=iGroupSel;
			refreshGroup();
		}
		else if(requestCode == 100) {
			int iPicSel=bundle.getInt("iPicSel");
			boolean bExtInfo=bundle.getBoolean("bExtInfo");
			if(bExtInfo)
			{
				Serializable selData=bundle.getSerializable("oPicInfo");
				VcSignPic selPic=StringUtil.castTo(selData, VcSignPic.class);
				if(selPic!=null)
				{
					// The returned pic replaces the current one only when extended info came back
					// and casts to VcSignPic.
					pic=selPic;
				}
			}
			// The selected index is applied in every case and overrides the index inside any
			// returned pic.
			pic.iSignPic=iPicSel;
			// Images flagged by IS_DB_SIGN_IMG are loaded through DbLoadMapSignImg before
			// loadPicIcon asks for the bitmap.
			if(JNIODef.IS_DB_SIGN_IMG(iPicSel))
				JNIOMapSrv.DbLoadMapSignImg(pic.iSignPic, true);
			loadPicIcon(pic.iSignPic);
		}
	}
}
