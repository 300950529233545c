/*
 * Lets the user choose how to pay for a track download (score or one of two coin kinds), checks
 * whether their balance covers the cost, and returns the choice to the caller. onCreate reads a
 * PubTrackNeedInfo and a data length from the intent extras, picks a default type and shows the
 * balances. updateNeedInfo recomputes the requirement text whenever the type changes. Tapping the
 * type row opens a single-choice picker with request code 1, and onActivityResult maps its answer
 * back to obType. Confirm reruns the check and, on success, finishes with the type, length and
 * need info in a result bundle.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ProgressHandle;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class DownTrackOptActivity extends BaseActivity2 implements
View.OnClickListener,
CmdCallbackListener,
DialogDismissListener
{
	TextView tvTitle;
	Button btnLeft;
	Button btnRight;
	LinearLayout layoutObType;
	TextView tvOvbInfo;
	TextView tvNeedInfo;
	TextView tvObTypeL;
	TextView tvObTypeR;
	
	PubTrackNeedInfo trackNeedInfo = null;
	int objDataLen;
	
	// consumption type: 1 = internal coins, 2 = coins, 3 = score
	int obType = 0;
	
	/**
	 * Writes the requirement text for obType into tvNeedInfo and returns obType, or -1 when the
	 * balance is short or the type is unknown. Example: type 2 with nNeedOb 50, nMyOb 30 and
	 * IS_DEF_OVB_ONLY false appends the shortage note and returns -1. It reads trackNeedInfo, so
	 * initBundleData must have succeeded first.
	 */
	int updateNeedInfo()
	{
		int oCurType = obType;
		int iRet = 1;
		String sNeed="";
		
		if(oCurType == 1 || oCurType == 2)
		{
			sNeed = StringRes.format("%s%d%s%s", StringRes.get("需要"), trackNeedInfo.nNeedOb, StringRes.space(), JNIOCommon.GetOviCoinType(oCurType, -1));
			
			// When IS_DEF_OVB_ONLY holds, both coin kinds are pooled and the need is compared
			// against nMyOb + nMyIob; otherwise each type is compared only against its own
			// balance.
			if(JNIODef.IS_DEF_OVB_ONLY() )
			{
				if(trackNeedInfo.nNeedOb > (trackNeedInfo.nMyOb + trackNeedInfo.nMyIob) )
				{
					sNeed += StringRes.format("(%s)", StringRes.get("奥维币不足"));
					iRet = 0;
				}
			}
			else
			{
				if(oCurType == 2 &&
						trackNeedInfo.nNeedOb > trackNeedInfo.nMyOb)
				{
					sNeed += StringRes.format("(%s)", StringRes.get("奥维币不足"));
					iRet = 0;
				}
				else if(oCurType == 1 &&
						trackNeedInfo.nNeedOb > trackNeedInfo.nMyIob)
				{
					sNeed += StringRes.format("(%s)", StringRes.get("奥维币不足"));
					iRet = 0;
				}
			}
		}
		else if(oCurType == 3)
		{
			// A non-positive score price only adds a notice; iRet is left at 1 here, so the method
			// returns 3.
			if(trackNeedInfo.nNeedScore <= 0)
			{
				sNeed += StringRes.get("不支持积分下载");
			}
			else 
			{
				sNeed = StringRes.format("%s%d%s%s", StringRes.get("需要"), trackNeedInfo.nNeedScore, StringRes.space(), JNIOCommon.GetOviCoinType(oCurType, -1));
				
				if(trackNeedInfo.nNeedScore > trackNeedInfo.nMyScore)
				{
					sNeed += StringRes.format("(%s)", StringRes.get("积分不足"));
					iRet = 0;
				}
			}
		}
		else
		{
			sNeed += StringRes.get("未知错误");
			iRet = 0;
		}
		
		ViewUtil.setText(tvNeedInfo, sNeed);
		
		if( iRet == 0 )
			return -1;
		return oCurType;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bToBack = ViewUtil.getResultBundle(resultCode, data);
		if(bToBack == null)
			return;
		
		// Only request code 1, the picker from onClick, is handled; the returned index is looked
		// up in iValueList, so obType gets the type value rather than the list position.
		switch(requestCode)
		{
		case 1:
			{
				int nSelectValue = bToBack.getInt("nSelect");
				int [] nValueList = bToBack.getIntArray("iValueList");
				obType = nValueList [nSelectValue];
				
				ViewUtil.setText(tvObTypeR, BitmapUtil.getObTypeName(obType));
				updateNeedInfo();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == btnLeft)
		{
			finish();
		}
		else if(v == btnRight)
		{
			// The balance is checked again at confirm time; on failure the text just shown in
			// tvNeedInfo is also shown as a tip and the activity stays open.
			int oCurType = updateNeedInfo();
			if( oCurType < 0 )
			{
				oFun.showTip(this, ViewUtil.getText(tvNeedInfo));
				return;
			}
			
			Bundle bToBack = new Bundle();
			bToBack.putInt("iObType", oCurType);
			bToBack.putInt("nObjDataLen", objDataLen);
			bToBack.putSerializable("pubTrackNeedInfo", trackNeedInfo);
			ViewUtil.finishWithResult(this, bToBack);
		}
		else if(v == layoutObType)
		{
			// The picker lists score, coins, then internal coins; the third name is added only
			// when pooling is off and the user holds internal coins, while the value array always
			// keeps all three.
			int[] oCurTypes = new int[] {
					3,
					2,
					1, };
			ArrayList <String> listName = new ArrayList<String>();
			listName.add(BitmapUtil.getObTypeName(oCurTypes[0]));
			listName.add(BitmapUtil.getObTypeName(oCurTypes[1]));
			if( !JNIODef.IS_DEF_OVB_ONLY() 
					&& trackNeedInfo.nMyIob > 0 )
				listName.add(BitmapUtil.getObTypeName(oCurTypes[2]));
			
			SingleCheckActivity.startWithSelection(this, 1, StringRes.get("消费类型"), 
					listName, oCurTypes, obType, 0);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.down_track_opt);
		
		// initBundleData has already called finish on failure; returning here keeps the view setup
		// and trackNeedInfo reads from running on a null object.
		if(initBundleData() == false)
			return;
		
		tvTitle = (TextView)findViewById(R.id.textView_tTitle);
		btnLeft = (Button)findViewById(R.id.btn_titleLeft);
		btnRight = (Button)findViewById(R.id.btn_titleRight);
		
		layoutObType = (LinearLayout)findViewById(R.id.linearLayout_obType);
		tvOvbInfo = (TextView)findViewById(R.id.textView_ovbInfo);
		tvNeedInfo = (TextView)findViewById(R.id.textView_needInfo);
		tvObTypeL = (TextView)findViewById(R.id.textView_obTypeL);
		tvObTypeR = (TextView)findViewById(R.id.textView_obTypeR);
		
		initLabels();
		ViewUtil.setVisibility(btnRight, 0);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		layoutObType.setOnClickListener(this);
		
		// Score is the default; only when the score balance is exactly 0 does it fall back to
		// coins if any, else internal coins if any, else it stays at score.
		obType = 3;
		if( trackNeedInfo.nMyScore == 0 )
		{
			if( trackNeedInfo.nMyOb > 0 )
				obType = 2;
			else if(trackNeedInfo.nMyIob > 0 )
				obType = 1;
		}
		
		ViewUtil.setText(tvObTypeR, BitmapUtil.getObTypeName(obType));
		
		String sOvbInfo = BitmapUtil.getOvbInfo(trackNeedInfo.nMyScore, trackNeedInfo.nMyOb, trackNeedInfo.nMyIob);
		ViewUtil.setText(tvOvbInfo, sOvbInfo);
		
		updateNeedInfo();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	// Releases the progress dialog reference when it is the dialog being closed
	@Override
	public boolean onDialogDismiss(AlertDialog adTarget)
	{
		if(dialog == adTarget)
		{
			dialog = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false and finishes when the extras or the serialized need info are missing;
	 * nObjDataLen is read before the null check and is passed back unchanged on confirm.
	 */
	boolean initBundleData()
	{
		Bundle bData = getIntent().getExtras();
		if(bData == null)
		{
			LogUtil.error(this, "InitBundleData bundle == null");
			finish();
			return false;
		}

		trackNeedInfo = (PubTrackNeedInfo) bData.getSerializable("pubTrackNeedInfo");
		objDataLen = bData.getInt("nObjDataLen");
		if(trackNeedInfo == null)
		{
			LogUtil.error(this, "InitBundleData pubTrackNeedInfo == null");
			finish();
			return false;
		}
		return true;
	}

	ProgressHandle dialog=null;//进度对话框
	//实现 CmdCallbackListener 接口
	@Override
	public void onCmdCallback(CmdEvent ev) 
	{
		int uCmd=ev.cmd;
		int iError=ev.error;
		
		// When checkCmdDone reports true for this command, the progress dialog reference is
		// dropped.
		if(dialog != null && dialog.checkCmdDone(uCmd, DownTrackOptActivity.this))
		{
			dialog=null;
		}
		
		// 218: track download need-info request
		if(uCmd == 218)
		{
			// A non-zero error and a null payload each show their own message dialog; a successful
			// reply with data gets no further handling here.
			if(iError != 0)
			{
				oFun.showMsgDialog(this,null, StringRes.get("从服务器获取信息超时"));
				return;
			}
			if(ev.data == null)
			{
				oFun.showMsgDialog(this,null, StringRes.get("从服务器获取信息失败"));
				return;
			}
		}
	}
	
	/**
	 * Fills the title, confirm button and type label from string resources.
	 */
	void initLabels()
	{
		ViewUtil.setText(tvTitle, StringRes.get("下载轨迹"));
		ViewUtil.setText(btnRight, StringRes.get("确定"));
		
		ViewUtil.setText(tvObTypeL, StringRes.get("消费类型"));
	}
}
