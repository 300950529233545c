/*
 * Lets the user pick a payment coin, a target VIP level and an expiry date, shows the estimated
 * cost, and sends the upgrade through the native client. onCreate registers for commands 144, 166
 * and 190, requests the service status and builds a provisional list. The command-144 reply fills
 * vipStatus and enables OK. Pressing OK sends a check request; the 190 reply either reports a
 * short balance or asks for confirmation. The 166 reply reports failure, or registers 422 and asks
 * for the new status. Every change of coin, level or date recomputes expiryTime and needText
 * before rebuildItems, and onDestroy unregisters all four commands.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class VipUpgradeActivity extends Activity implements DatePickerDialog.OnDateSetListener,View.OnClickListener,AdapterView.OnItemClickListener,CmdListener{

	TextView	titleView;
	Button		backButton;
	Button		okButton;
	ListView	listView;
	/**
	 * Stays null until a command-144 reply arrives; requestUpgrade, computeExpiryTime and
	 * computeNeedText return early while it is null.
	 */
	UserVipStatus vipStatus=null;
	/**
	 * Set by the command-190 reply; confirmUpgrade and requestUpgrade(false) read its coin type
	 * and needed amount.
	 */
	CalcVipUpgrade upgradeCalc=null; 
	
	String		statusText=null;
	String		needText=null;

	/**
	 * Target level; it is also the position in the level option list, because names are added for
	 * levels 0 to max-1 in order.
	 */
	int			vipLevel=1;
	/**
	 * Expiry in seconds, since days are added as 3600*24 each; it is aligned to the start of a day
	 * before sending.
	 */
	int			expiryTime=0;
	int			coinType=0;
	ArrayList<ListItem> items=new ArrayList<ListItem>();
	ItemListAdapter adapter=null;
	
	/**
	 * Item ids 1, 2 and 3 pick the onItemClick branch; the status and cost rows use -1, so clicks
	 * on them do nothing.
	 */
	public final int itemTypeCoin=1;
    public final int itemTypeLevel=itemTypeCoin+1;
    public final int itemTypeDate=itemTypeLevel+1;
	
	@Override
	protected void onDestroy()
	{
		// 422 is unregistered too, because it stays registered after a successful upgrade until
		// its own reply arrives.
		OmCmdCallback.SetCmdCallback( 190, false, 0, this );
		OmCmdCallback.SetCmdCallback( 144, false, 0, this );
		OmCmdCallback.SetCmdCallback( 166, false, 0, this );
		OmCmdCallback.SetCmdCallback( 422, false, 0, this);
		
		super.onDestroy();
	}
	
	void setLabels()
	{
		ViewUtil.setText(titleView, LangUtil.get("UTF8_UPGRADE_TO_VIP"));
		ViewUtil.setText(backButton, LangUtil.get("UTF8_BACK"));
		ViewUtil.setText(okButton, LangUtil.get("UTF8_OK"));
	}

	@Override
	public void onCommandResult( CmdMessage msg )
	{
		int iCmd=msg.cmd;
		int retValue=msg.ret;
		int iRecvFlag=msg.recvFlag;
		
		/* 当前VIP状态 */
		if(iCmd==144)
		{
			if( retValue>=0 && msg.data!=null )
			{
				vipStatus=(UserVipStatus)msg.data;
				
				okButton.setEnabled(true);
				
				String strVip=JNIOCommon.GetVipTypeName( vipStatus.iVipType, vipStatus.iVipLevel, true );
				strVip=LangUtil.format("%s%s%s", LangUtil.getRaw("UTF8_YOU_CUR"),LangUtil.format(LangUtil.getRaw("UTF8_IS")),strVip);
				if( vipStatus.iVipLevel!=0 )
				{
					strVip+=LangUtil.format(", %s: %s", LangUtil.get("UTF8_SRV_EXPIRY_DATE"),SignTextUtil.formatTime(vipStatus.iVipTime,"yyyy-mm-dd"));
				}
				
				statusText=strVip+"\n";
				statusText+=TouchHelper.formatCoin(-1, vipStatus.iMyOb, vipStatus.iMyIob);
				
				
				// Order matters: the cost text reads expiryTime, and rebuildItems reads both
				// texts.
				computeExpiryTime();
				computeNeedText();	
				rebuildItems();
			}
			else
			{
				DialogUtil.showAlert(this, null, LangUtil.get("UTF8_GET_INFO_FROM_SERVER_FAILS") );
			}
		}else if(iCmd==166)
		{
			/* 升级结果 */
			String strShow;
			
			
			// A nonzero receive flag is reported as a timeout before ret is looked at.
			if( iRecvFlag!=0 )
			{
				DialogUtil.showAlert(this, null, LangUtil.get("UTF8_UPGRADE_TIMEOUT") );
			}
			else if( retValue<0 )
			{
				// The generic error text is the default; the known codes below overwrite it, and
				// later checks win over earlier ones.
				strShow=LangUtil.getFmt("UTF8_FMT_UNKNOWN_ERR_D",new Object[]{retValue});
				if(retValue==ExtDevTypes.ERR_NEED_EXTEND_SERVICE ){
					strShow=LangUtil.get("UTF8_NEED_AT_LEAST_EXTEND_2_MONTHS_SERVICE");
				}
				
				if(retValue==ExtDevTypes.ERR_NOT_ENOUGH_SCORE ){
					/* 积分不足 */
					strShow=LangUtil.get("UTF8_NOT_ENOUGH_SCORE_CANNOT_UPGRADE");
				}else if(retValue==ExtDevTypes.ERR_NOT_ENOUGH_OB || retValue==ExtDevTypes.ERR_NOT_ENOUGH_IOB){
					/* OB不足 */
					strShow=LangUtil.get("UTF8_NOT_ENOUGH_OVB_CANNOT_UPGRADE");
				}
				DialogUtil.showAlert(this, null, strShow);
			}
			else if( retValue>0 )
			{
				/* 成功 */
				int nPayReqID=msg.reqId;
				// 422 is registered only for this follow-up request and is removed when its reply
				// arrives.
				OmCmdCallback.SetCmdCallback( 422,true,0, this);
				
				JNIOmClient.SendGetVipAutoInfo(nPayReqID);
				
			}
		}else if(iCmd==422)
		{
			/* 针对上面成功后的状态显示 */
			OmCmdCallback.SetCmdCallback( 422,false,0, this);
			
			JNIOmClient.GetMacServiceStatus();
			
			int iCurVipLevel=JNIOMapSrv.getMiVipLevel();
			
			// Only a level in the range 0 to max-1 produces the success message.
			if(iCurVipLevel>=0 && iCurVipLevel<JNIODef.GetMaxVipLevel()){
				int iVipEndTime=JNIOMapSrv.getMiVipEndTime();
				String strShow=LangUtil.getFmt("UTF8_FMT_UPGRADE_TO_VIP_S_S_EXPIRED_SUCCESSFULLY", new Object[]{JNIOCommon.GetVipTypeName( -1, iCurVipLevel, false ),SignTextUtil.formatTime(iVipEndTime,"yyyy-mm-dd")});
				DialogUtil.showAlert(this, null, strShow );
			}
			
		}else if(iCmd==190)
		{
			/* 升级费用计算结果 */
			okButton.setEnabled(true);
			
			// OK is re-enabled first because requestUpgrade disabled it; on -1 upgradeCalc keeps
			// its previous value.
			if( retValue==-1 )
			{
				DialogUtil.showAlert(this, null, LangUtil.get("UTF8_NEED_LEAST_EXTEND_3_MONTH_SRV_TM") );
				return;
			}
			
			if( msg.data!=null )
			{
				upgradeCalc=(CalcVipUpgrade)msg.data;
				
				if( upgradeCalc.iMyValue<upgradeCalc.iNeedValue )
				{
					// Type 3 is paid in score, so only an alert is shown; other coin types offer
					// to go and buy more.
					if( upgradeCalc.iVipType==3 )
					{
						DialogUtil.showAlert(this, null, LangUtil.getFmt("UTF8_FMT_UPGRADE_NEED_SCORE_N_YOU_HAVE_SCORE_N", new Object[]{upgradeCalc.iNeedValue,upgradeCalc.iMyValue}) );
					}
					else
					{
						String strOb = JNIOCommon.GetOviCoinType( upgradeCalc.iVipType, -1 );
						String strShow=LangUtil.getFmt("UTF8_FMT_UPGRADE_NEED_S_N_YOU_HAVE_S_N_PLEASE_RECHARGE", 
								new Object[]{strOb,upgradeCalc.iNeedValue,strOb,upgradeCalc.iMyValue});
						strShow = strShow + ", "+LangUtil.get("UTF8_WHETHER_GOTO_BUY");
						
						DialogUtil.showConfirm( this, null, 
								strShow,
								new BuyConfirmListener(this) );
					}
				}
				else
				{
					confirmUpgrade();
				}
			}
		}
	}

	void requestUpgrade( boolean bCheckUpgrade )
	{
		// Does nothing when offline or before the status is known.
		if( !DialogUtil.checkConnected(this, null, null) )return ;
		if(vipStatus==null)
		{
			return;
		}

		if( vipLevel==0 && vipStatus.iVipLevel==0 )
		{
			DialogUtil.showAlert(this, null, LangUtil.get("UTF8_NO_UPGRADE_NORMAL_VER_SAME") );
			return;
		}
		
		int iSrvTime=JNIOmClient.GetSrvTime();
		
		// A downgrade is refused while more than 15 days (1,296,000 s) remain. Example: 20 days
		// left and a lower target, so the request is blocked.
		if( vipLevel<vipStatus.iVipLevel && (vipStatus.iVipTime-iSrvTime)>15*3600*24 )
		{
			DialogUtil.showAlert(this, null, LangUtil.get("UTF8_VIP_REST_HALF_MONTH_NO_DOWNGRADE") );
			return;
		}	

		// The check request uses the selected coin; the real request uses the coin type returned
		// in the 190 reply.
		int iCoinType=coinType;
		if( !bCheckUpgrade )
		{
			if( upgradeCalc==null )return ;
			iCoinType=upgradeCalc.iVipType;
		}
		
		/* 对齐到天的凌晨 */
		expiryTime=JNIOCommon.GetDayBeginTime(expiryTime);
		
		// The field now holds the day-aligned value, so later dialogs show that date.
		JNIOmClient.SendUpgradeVipLevel( vipLevel, expiryTime, iCoinType,bCheckUpgrade );
		
		// Stays disabled until a 190 reply re-enables it.
		okButton.setEnabled(false);
	}

	public void rebuildItems(){

		// Row order is status, coin, level, date, then the optional cost row; onActivityResult
		// looks rows up by this index.
		items.clear();
		
		ListItem statusItem=new ListItem(statusText, -1);
		items.add(statusItem);
		
		/* coin */
		ArrayList<String> coinName=new ArrayList<String>();
		// This local list hides the coinType field, so the field is read below as this.coinType.
		ArrayList<Integer> coinType=new ArrayList<Integer>();
		coinType.add(JNIODef.PROPERTY_TYPE_OB());
		
		// A second coin is offered only outside OB-only builds and when that balance is above
		// zero.
		if(!JNIODef.IS_DEF_OVB_ONLY() && vipStatus!=null && vipStatus.iMyIob>0){
			coinType.add(JNIODef.PROPERTY_TYPE_IOB());
		}
		
		for(Integer nType:coinType)
		{
			coinName.add(JNIOCommon.GetOviCoinType(nType, -1));
		}
		
		ListItem coinItem = new ListItem(LangUtil.get("UTF8_OVB"), itemTypeCoin);
        coinItem.style = 112;
        coinItem.optionNames = coinName;
        coinItem.optionValues = coinType;
        coinItem.selectByValue( this.coinType, 0 );
        coinItem.refresh();
		items.add(coinItem);
		
		/* level */
		ArrayList<String> vipName = new ArrayList<String>();
        // Position i holds the name of level i, so a selected position can be used as the level
        // directly.
        for (int i = 0, num = JNIODef.GetMaxVipLevel(); i < num; i++) {
            vipName.add(SignTextUtil.getVipLevelName(i));
        }
		ListItem levelItem = new ListItem(LangUtil.get("UTF8_UPGRADE_TO_VIP"), itemTypeLevel);
        levelItem.style = 112;
        levelItem.setOptions( vipLevel, vipName, true );
		items.add(levelItem);
		
		/* date */
		ListItem dateItem = new DateListItem(this, LangUtil.get("UTF8_EXPIRY_DATE"), itemTypeDate );
        dateItem.style = 112;
        dateItem.refresh();
		items.add(dateItem);
		
		if(needText!=null)
		{
			statusItem=new ListItem(needText, -1);
		 	items.add(statusItem);
		}
		// The adapter is created in onCreate before the first call.
		adapter.notifyDataSetChanged();
	}
	
	void confirmUpgrade()
	{
		String strAllTime;
		
		/* 默认类型目标到期 */
		String strNewType =JNIOCommon.GetVipTypeName( upgradeCalc.iVipType, vipLevel, false ); 
		String strOldType;
		
		// Shows the change from the old level and expiry only when the user already has a level
		// with a set time.
		if( vipStatus.iVipLevel>0 && vipStatus.iVipTime>0 )
		{
			strOldType=JNIOCommon.GetVipTypeName(vipStatus.iVipType, vipStatus.iVipLevel, false);
			strAllTime = LangUtil.getFmt("UTF8_FMT_CHANGE_FROM_VIP_S_S_EXPIRED_TO_VIP_S_S_EXPIRED", new Object[]{strOldType,SignTextUtil.formatTime(vipStatus.iVipTime,"yyyy-mm-dd"),strNewType,SignTextUtil.formatTime(expiryTime,"yyyy-mm-dd")});
		}
		else
		{
			strAllTime = LangUtil.getFmt("UTF8_FMT_UPGRADE_TO_VIP_S_S_EXPIRED",new Object[]{strNewType,SignTextUtil.formatTime(expiryTime,"yyyy-mm-dd")});
		}
		
		String strConfirm=LangUtil.getFmt("UTF8_FMT_SURE_TO_DO_S",new Object[]{LangUtil.get("UTF8_UPGRADE")});
		
		DialogUtil.showConfirm( this, null,strAllTime+LangUtil.format("\n%s%s: %d, %s?", LangUtil.getRaw("UTF8_NEED"),JNIOCommon.GetOviCoinType( upgradeCalc.iVipType, -1 ),upgradeCalc.iNeedValue,strConfirm), new UpgradeConfirmListener(this) );
	
	}
	
	public void computeExpiryTime()
	{
		if(vipStatus==null)
		{
			return;
		}
		int iAvailOb=0;
		// Any coin type other than OB uses the Iob balance.
		if(coinType==JNIODef.PROPERTY_TYPE_OB())
		{
			iAvailOb=vipStatus.iMyOb;
		}else
		{
			iAvailOb=vipStatus.iMyIob;
		}
		int iSrvTime=JNIOCommon.htime();
		
		// Days are counted from the later of the current expiry and now; an expiry already in the
		// past starts from now.
		int iVipStartTime=vipStatus.iVipTime>=iSrvTime?vipStatus.iVipTime:iSrvTime;
		int iDays=JNIOmShare.CalVipUpgradeDays( vipStatus.iVipLevel, iVipStartTime, vipStatus.iBindLimit, vipLevel, vipStatus.iVipUpgradeOb, iAvailOb );
		// Example: 30 days adds 2,592,000 seconds to the start time.
		expiryTime=iVipStartTime+3600*24*iDays;
		
	}
	
	public void computeNeedText()
	{
		// Cleared first, so an old cost line disappears when the new amount is zero or there is no
		// status yet.
		needText=null;
		if(vipStatus==null)
		{
			return;
		}
		// The cost is computed for the day-aligned expiry, the same value requestUpgrade sends.
		int iDayBegin=JNIOCommon.GetDayBeginTime(expiryTime);	
		int iNeedOb=JNIOmShare.GetVipUpgradeNeedOb( vipStatus.iVipLevel, vipStatus.iVipType, vipStatus.iVipTime, vipStatus.iBindLimit,
				                                     vipLevel, coinType, iDayBegin, vipStatus.iVipUpgradeOb );
		if( iNeedOb>0){
			needText = LangUtil.getFmt("UTF_FMT_ABOUT_NEED_S", new Object[]{LangUtil.format("%d%s",iNeedOb, JNIOCommon.GetOviCoinType(coinType, -1))});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Code 21002 only refreshes the service status; the selection codes are 1 (coin) and 2
		// (level), as handled below.
		if( resultCode!=RESULT_OK||intent == null )return ;
		if(requestCode == 21002 )
		{  
			JNIOmClient.GetMacServiceStatus();
			return ;
		}
		Bundle bundler=intent.getExtras();
		if( null==bundler || (requestCode!=2 && requestCode!=1) )return ;

		int nSelect = bundler.getInt("nSelect");
		int index = bundler.getInt("iData");
		
		// iData is the row index of the item that was edited.
		ListItem item=items.get(index);
	
		if( requestCode == 2 )
		{
			vipLevel=nSelect;
		}else if( requestCode == 1 )
		{
			// nSelect is a position, mapped to the coin constant through the row's option values.
			coinType = (Integer)item.optionValues.get(nSelect);
		}
		// A new level or coin resets the expiry from the balance, replacing any date picked
		// before.
		computeExpiryTime();
		computeNeedText();	
		rebuildItems();
	}

	
	@Override
	public void onClick(View v)
	{
		if(v==backButton)
		{
			finish();
		}
		else if(v==okButton)
		{
			requestUpgrade( true );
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

		setContentView(R.layout.list_title_bar);

		titleView=(TextView)findViewById(R.id.textView_tTitle);
		backButton=(Button)findViewById(R.id.btn_titleLeft);
		okButton=(Button)findViewById(R.id.btn_titleRight);
		listView=(ListView)findViewById(R.id.listView_l);
		
		setLabels();
		
		ViewUtil.setVisibility(okButton,0);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		ViewUtil.setVisibility(okButton,0);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		
		adapter = new ItemListAdapter( this, items );
	
	    listView.setAdapter( adapter );
	    
	    
	 
		// The target defaults to 1 unless the user already has a level.
		if( JNIOMapSrv.GetVipLevel()>0 )	
		{
			vipLevel = JNIOMapSrv.GetVipLevel();
		}
		
		// The default is 90 days (7,776,000 s) from now; computeExpiryTime below leaves it as is
		// because vipStatus is still null.
		expiryTime = JNIOmClient.GetSrvTime();
		expiryTime += 3600*24*90;
	
		
		
		OmCmdCallback.SetCmdCallback( 190, true, 0, this );
		OmCmdCallback.SetCmdCallback( 144, true, 0, this );
		OmCmdCallback.SetCmdCallback( 166, true, 0, this );
		
		JNIOmClient.GetMacServiceStatus();
		
	
		// OK stays off until the status reply enables it.
		okButton.setEnabled(false);
		
		//默认OB
		coinType=JNIODef.PROPERTY_TYPE_OB();
		computeExpiryTime();
		computeNeedText();	
		rebuildItems();
		
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		// DatePicker months start at 0, hence +1; only the cost is recomputed, so the picked date
		// is kept.
		expiryTime = JNIOCommon.MakeDateTime( year, monthOfYear+1, dayOfMonth, 0, 0, 0 );
		computeNeedText();	
		rebuildItems();
	}

	@Override
	public void onItemClick( AdapterView<?> l, View v, int index, long id )
	{
		if( l==listView )
		{
			ListItem item = items.get(index);
			if( item == null )return;

			switch( item.id )
			{
			// These fields can be case labels because they are final and set from constant
			// expressions.
			case itemTypeLevel:
			case itemTypeCoin:
				SingleCheckActivity.startFromItem(this, index, item );
				break;
			case itemTypeDate:
				// The month in info starts at 1, so 1 is taken off for the picker; no dialog is
				// shown when info is null.
				int[] info = JNIOCommon.GetTimeDateInfo(expiryTime);
				if( info != null )
				{
					new DatePickerDialog( this, 
							this, 
							info[0], info[1]-1, info[2]).show();		
				}
				break;
			}
		}
	}
}
