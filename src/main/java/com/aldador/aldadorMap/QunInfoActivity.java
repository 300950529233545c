/*
 * Shows one qun's details in a settings list, and either creates a new qun or views and upgrades
 * an existing one, depending on mode. onCreate reads the extras, builds the count and space option
 * lists, then either loads the server detail through applyQunInfo or applies new-qun defaults, and
 * sets mode. refreshItems rebuilds the visible list from the shared fields. Edits come back
 * through onActivityResult, and the title button sends SendQunUpgrade. Replies arrive in
 * onCommandResult, whose callbacks for commands 542 and 538 are registered in onCreate and removed
 * in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.customView.DateEntity;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class QunInfoActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener
{
	TitleBar titleBar;
	ListView listView;
	LoadingViewHolder loadingHolder;

	/**
	 * Set in onCreate after the qun lookup, and read by refreshItems and onClick to decide which
	 * rows are editable and what the right button submits.
	 */
	int mode; //31创建,32非群主查看,33群主升级,34单位群
	
	long qunId;
	long ownerId=0;
	long loginUserId;
	boolean isCompany=false; //是否为单位群
	
	/**
	 * True when an id was given but GetQunDetail returned nothing, which makes refreshItems show
	 * an empty list.
	 */
	boolean qunMissing=false;
	public long expireTime=JNIOCommon.htime();
	public String qunName="";
	public String qunBulletin="";
	ArrayList<ListItem> items=new ArrayList<ListItem>();
	
	SettingItemAdapter adapter=null;
	
	/**
	 * Its shown value is recomputed from expireTime on each updateValue call, so changing
	 * expireTime and refreshing is enough to update it.
	 */
	ListItem expireItem=new ListItem(StringRes.getText("服务期限"), 16) {
		@Override
		public void updateValue() {
			valueText = TimeUtil.formatTime( expireTime, "yyyy-mm-dd");
		}
	};

	ListItem countItem=new ListItem(StringRes.getText("人数上限"),17);
	
	/**
	 * Cleared by submitQun while a request is pending, and restored by a 542 reply that leaves
	 * nTag at 0 or by a 538 reply. It also sets whether the QR-code row can be tapped.
	 */
	boolean canSubmit=true;
	
	ListItem spaceItem=new ListItem(StringRes.getText("文件夹空间"),18);
	/**
	 * A value of 0 is treated as 100. If no existing option has the value, an OptionList is built
	 * over the item's option arrays and an entry labelled by hfmtbytes is added for it.
	 */
	public static void selectSpaceOption(ListItem item,int iValue){
		if(iValue==0){
			iValue=100;
		}
		if(item.selectByValue(iValue, -1)) return;
		OptionList optionList=new OptionList();
		optionList.texts=item.optionTexts;
		optionList.values=item.optionValues;
		optionList.add(JNIOCommon.hfmtbytes(iValue), iValue);
	}
	/**
	 * Same as selectSpaceOption, but 0 becomes 10 and the label is the plain number.
	 */
	public static void selectCountOption(ListItem item,int iValue){
		if(iValue==0){
			iValue=10;
		}
		if(item.selectByValue(iValue, -1)) return;
		OptionList optionList=new OptionList();
		optionList.texts=item.optionTexts;
		optionList.values=item.optionValues;
		optionList.add(StringRes.format("%d", iValue), iValue);
	}
	
	private void onBuyClick(DialogInterface dialog, int which)
	{
		// Gives up when checkCanBuy fails. Otherwise it opens the purchase screen with iBuyType 0.
		if(!oFun.checkCanBuy(this, null, null)) return;
		Bundle bd=new Bundle();
		bd.putInt("iBuyType", 0);
		ViewUtil.startActivity( this, AppBuyActivity.class, bd );
	}
	private void onFinishClick(DialogInterface dialog, int which)
	{
		finish();
	}
	private void onDateSelected(Object o)
	{
		// Stores the last second of the chosen day, found as the day's start plus 86400 minus 1.
		// For example, a day starting at T gives T+86399.
		DateEntity dateEntity = (DateEntity)o;
		expireTime = JNIOCommon.MakeDateLongTime( dateEntity.getYear(), dateEntity.getMonth(), dateEntity.getDay(), 0, 0, 0 );
		expireTime = JNIOCommon.GetDayBeginTime((int)expireTime) + 60*60*24 - 1;

		refreshItems();
	}
	
	boolean readExtras() //读取传入参数
	{
		Bundle bd=getIntent().getExtras();
		// Missing extras leave qunId at 0, which onCreate treats as creating a new qun. The method
		// never returns false as written.
		if(bd==null)return true;
		qunId=bd.getLong("lValud_idQun");
		isCompany=bd.getBoolean("bCompany");
		return true;
	}
	
	void setupTitle()
	{		
		ViewUtil.setText(titleBar.tvTitle, StringRes.getText("群信息"));
		ViewUtil.setText(titleBar.btnRight, StringRes.getText("创建"));
	}
	
	void loadNewQunDefaults()
	{
		// Only new quns (id 0) get defaults.
		if( qunId != 0 ) return;
		// In create mode the count and space pickers are locked to their first options, which are
		// 100 and 512 M as built in onCreate.
		if( mode == 31 ) { //新建群时不可修改人数和空间
			int option;
			option = countItem.selected;
			countItem.editable=false;
			countItem.selected=0;
			option = spaceItem.selected;
			spaceItem.editable=false;
			spaceItem.selected=0;
		}
		expireTime = JNIOMapSrv.GetVipEndTime();

		refreshItems();
	}
	
	void submitQun(boolean bFromNew)
	{
		byte[] tName = StringUtil.toBytes(qunName);
		byte[] tDesc = StringUtil.toBytes(qunBulletin);
		// Both limits are on the encoded byte length and must stay below the bound: 63 bytes at
		// most for the name, 4031 for the bulletin.
		if( tName.length >= 64 ) {
			BitmapUtil.showLengthExceeded(this, StringRes.getText("名称"), 64, tName.length );
			return;
		}
		if( tDesc.length >= 64*63 ) {
			BitmapUtil.showLengthExceeded(this, StringRes.getText("介绍"), 64*63, tDesc.length );
			return;
		}
		
		VcUserQunInfo myInfo = new VcUserQunInfo();
		myInfo.idQun = qunId;
		myInfo.strName = tName;
		myInfo.strBulletin = StringUtil.toBytes( qunBulletin );
		// The VIP check applies only when creating.
		if( bFromNew && !oFun.checkVip(this,StringRes.getText("普通用户不能创建群") )) return;

		// Operation type 2 is used for creation and 0 for an upgrade. The limit fields of myInfo
		// are left as constructed. The button stays disabled until onCommandResult re-enables it.
		JNIOmClient.SendQunUpgrade( isCompany, bFromNew ? 2 : 0 , myInfo.idQun, qunName, qunBulletin, myInfo.tmLimit, myInfo.nLimitCnt, myInfo.nLimitMb, myInfo.iShareFlag );
		ViewUtil.setEnabled( titleBar.btnRight, false );
		canSubmit = false;
	}

	void applyQunInfo(VcUserQunInfo myInfo)
	{
		ownerId = myInfo.idOwner;
		qunName = StringUtil.fromBytes(myInfo.strName);
		qunBulletin = StringUtil.fromBytes(myInfo.strBulletin);
		// A limit of 0 falls back to the VIP end time.
		expireTime = myInfo.tmLimit != 0 ? myInfo.tmLimit : JNIOMapSrv.GetVipEndLongTime();
		
		selectCountOption( countItem, myInfo.nLimitCnt);
		selectSpaceOption( spaceItem, myInfo.nLimitMb);
	
		refreshItems();
	}
	
	public void refreshItems()
	{
		// Rebuilds the whole list on each call. The name, bulletin and id rows are new objects
		// each time, while countItem keeps its selected option across rebuilds.
		items.clear();
		if(qunMissing){
			adapter.notifyDataSetChanged();
			return;
		}
		// The expiry row becomes read-only for any mode except creation.
		if(mode==33||mode==32||mode==34){
			expireItem.editable=false;
		}
		ListItem item = new ListItem("ID",12){
			@Override
			public void updateValue() {
				valueText = qunId != 0 ? StringRes.format("%d", qunId) : "";
			}
		};
		item.editable=false;
		item.updateValue();
		items.add(item);
		item = new ListItem(StringRes.getText("群主"),13){
			@Override
			public void updateValue() {
				valueText = ownerId != 0 ? StringRes.format("%d", ownerId) : "";
			}
		};
		item.editable=false;
		item.updateValue();
		items.add(item);
		item = new ListItem(StringRes.getText("名称"),14){
			@Override
			public void updateValue() {
				valueText = qunName;
			}
		};
		item.itemType=adapter.TYPE_DETAIL;
		item.updateValue();
		if(mode==32) item.editable=false;
		items.add(item);

		// The QR-code row appears only for an existing, non-company qun, and is tappable only when
		// no submit is pending.
		if(!qunMissing&&mode!=31&& !isCompany ){
			item=new ListItem(StringRes.getText("二维码"), 20);
			item.itemType=adapter.TYPE_DETAIL;
			item.editable=canSubmit;
			item.updateValue();
			items.add(item);
		}
		
		countItem.updateValue();
		items.add(countItem);

		// The bulletin uses two rows. A "介绍" header (id 19) opens the editor, and an id -1 row
		// under it shows the text itself.
		item=new ListItem(StringRes.getText("介绍"), 19);
		item.itemType=adapter.TYPE_DETAIL;
		if(mode==32) item.editable=false;
		items.add(item);

		item = new ListItem(qunBulletin, -1);
		items.add(item);
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-negative return from handleResult means the result was already consumed.
		if( ViewUtil.handleResult(this, requestCode, resultCode, data) >= 0 )
			return;
		final Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if( b == null ) return;

		switch (requestCode) {
			case 15:
			case 17:
			case 18: {
				int nSelect = b.getInt("nSelect");
				int iData = b.getInt("iData");
				// iData is the list position that onItemClick passed to SingleCheckActivity, so it
				// indexes items as they were when the picker opened.
				ListItem item = items.get(iData);
				if( item == null ) return;
				item.selected = nSelect;
				refreshItems();
			} break;
			case 14: //名称
			case 19: //介绍
			{
				String strInfo = b.getString("strTxtInfo");
				if( requestCode == 14 ) /*群名称*/qunName = strInfo;
				else qunBulletin = strInfo;
				
				refreshItems();
			} break;
			// Sends an upgrade with operation type 1 and the limits returned in the bundle, but no
			// name or bulletin.
			case 1002: {
				VcUserQunInfo myInfo = new VcUserQunInfo();
				myInfo.idQun = b.getLong("lValud_idQun");
				
				myInfo.tmLimit = b.getInt("tmLimit");

				myInfo.nLimitCnt = b.getInt("nLimitCnt");
				myInfo.nLimitMb = b.getInt("nLimitMb");
				
				JNIOmClient.SendQunUpgrade( isCompany, 1, myInfo.idQun, null, null, myInfo.tmLimit, myInfo.nLimitCnt, myInfo.nLimitMb, myInfo.iShareFlag );
			} break;
			} 
	}
	@Override
	public void onClick(View view) {
		if(view==titleBar.btnBack){
			finish();
		}else if(view==titleBar.btnRight){
			// Only create (31) and owner-upgrade (33) modes submit. For other modes the button
			// does nothing.
			if(mode==31){
				//创建
				submitQun(true);
			}else if(mode==33){
				//升级
				submitQun(false);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);// 必须调用父类方法
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !readExtras( )) {finish(); return;}
		
		setContentView(R.layout.list_title_tool_bar);
		listView=(ListView)findViewById(R.id.listView_l);
		titleBar=new TitleBar(this);
		loadingHolder=new LoadingViewHolder(this);
		// The loading overlay stays hidden on this screen.
		loadingHolder.layout.setVisibility(View.GONE);
		setupTitle();
		listView.setOnItemClickListener(this);
		titleBar.setListener(this, true);
		adapter=new SettingItemAdapter(this,items);
		listView.setAdapter(adapter);
		OptionList optionList= new OptionList();
		
		expireItem.itemType = adapter.TYPE_DETAIL;

		optionList=new OptionList();
		// Count options run 100, 200, up to 1000.
		for(int i=1;i<=10;i++){
			int j=i*100;
			optionList.add(String.valueOf(j), j);
		}
		countItem.itemType = adapter.TYPE_DETAIL;
		countItem.setOptions(optionList);
		
		optionList=new OptionList();
		// Space option values are 512, then i*1024 for the labels 1 G to 10 G (1024 to 10240).
		optionList.add(StringRes.format("%d M", 512), 512);
		for(int i=1;i<=10;i++){
			optionList.add(StringRes.format("%d G", i), i*1024);
		}
		spaceItem.itemType = adapter.TYPE_DETAIL;
		spaceItem.setOptions(optionList);
		
		if( qunId != 0 ) {
			ViewUtil.setText(titleBar.btnRight, StringRes.getText("确定"));
			VcUserQunDetail qunDet = JNIOmClient.GetQunDetail( isCompany, true, qunId );
			if( qunDet != null ) {
				VcUserQunInfo myInfo = qunDet.uqi;
				applyQunInfo( myInfo );
				
				loginUserId = JNIOmClient.GetLoginUserIdExt( isCompany );
				// Any user other than the owner gets view-only mode with the button hidden. Limits
				// are read-only either way.
				if( myInfo.idOwner != loginUserId ) //不是自己的群
				{
					mode = 32; //非群主
					ViewUtil.setVisibility(titleBar.btnRight, View.INVISIBLE);
				}
				else 
					mode = 33; //群主

				expireItem.editable = false;
				countItem.editable = false;
				spaceItem.editable = false;
			}
			else  {
				qunMissing = true; //群组不存在
				ViewUtil.setVisibility(titleBar.btnRight, View.GONE);
			}
			refreshItems();
		}
		else { //新建群
			mode = 31;
			loadNewQunDefaults();
		}
		// Company mode is set after the first refreshItems has already run with 31, 32 or 33.
		if(isCompany){
			mode=34;
		}
		
		//注册回调
		OmCmdCallback.SetCmdCallbackExt(542, true, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(538, true, 0, this, isCompany);
	}
	@Override
	protected void onDestroy() {
		OmCmdCallback.SetCmdCallbackExt(542, false, 0, this, isCompany);
		OmCmdCallback.SetCmdCallbackExt(538, false, 0, this, isCompany);
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent!=listView) return;
		ListItem item=items.get(position);
		if(item==null) return;
		int what=item.id;
		StringRes.log(what);
		// Taps are ignored until AppContext reports ready.
		if(!AppContext.checkReady(this)) return;
		switch(what){
		case 15:
		case 17://人数上限
		case 18:{//文件夹空间
			SingleCheckActivity.startForItem(this, position,item);
			break;
		}
		case 14:
		case 19:{//名称,介绍
				Bundle b = new Bundle();
				b.putString("sTitle", item.title);
				// Null text is passed on as an empty string. The name editor is single-line, while
				// the bulletin editor allows line breaks.
				String strTxtInfo = (what == 14) ? qunName : qunBulletin;
				b.putString("strTxtInfo", strTxtInfo != null ?  strTxtInfo : "");
				b.putBoolean("bEditable", true); //可编辑
				if( what == 14 ) b.putBoolean("bSingleLine", true); //名称不能换行

				ViewUtil.startActivityForResult(this,TextInfoActivity.class,what,b);
			}
			break;
		case 16: {//服务期限
				int[] iDate = JNIOCommon.GetTimeDateInfo(expireTime);
	            if ( iDate == null ) return;
				// The earliest pickable date is now, in seconds. The latest is passed as 0.
				long minYearMonth = System.currentTimeMillis() / 1000;
				long maxYearMonth = 0;
				oFun.showDatePicker(this, iDate, o -> onDateSelected(o), minYearMonth, maxYearMonth);
				break;
		}
		case 20:{
			oFun.showQunQrCode(this, qunId, isCompany, qunName);
			break;
		}
		}
	}
	

	@Override
	public void onCommandResult(CmdEvent event) {
		int what = event.cmd;
		int code = event.result;
		int wparam = event.param;
		int bufsize = event.bufLen;
		long lw = event.bufAddr;
		StringRes.log(what,code,wparam,lw,bufsize);
		if( what == 542 )
		{ 
			String HintMsg = null;
			VcUserQunInfo qunInfo = JNIODeco.decodeUserQunInfo( lw, bufsize );
			if( qunInfo == null ) return;

			// The server error code travels in idStaDev, the price in ret0 and the user's coin
			// balance in ret1.
			int nErr = (int)qunInfo.idStaDev;
			int nTag = 0, nPrice = qunInfo.ret0, nCoinCount = qunInfo.ret1;
			String ErrMsg = null;
			if( nErr == CoordConst.QUN_ERR_HAS_FREE ) ErrMsg = StringRes.getText("您已经拥有免费群，只能创建收费群！");
			else if( nErr == CoordConst.QUN_ERR_FAILED ) ErrMsg = StringRes.getText("操作失败");
			else if( nErr == CoordConst.QUN_ERR_NO_COIN ) ErrMsg = StringRes.getText("奥维币不足，请先充值！");
			else if( nErr < 0 ) {
				//未知错误,错误代码
				ErrMsg = StringRes.formatIndexed(StringRes.getText("未知错误[%1]"), nErr );
			}

			// The nTag values mean: 0 re-enables the button and shows HintMsg, 1 resends
			// immediately as a create (type 2) without showing HintMsg, and -1 leaves the button
			// disabled because the screen is closing.
			switch( code ) { //解析返回的错误码
			case 1: /*申请升级详细信息*/{
				
				// With no cost, an error is only reported, an existing qun just gets a note, and a
				// new free qun is submitted at once.
				if( nPrice == 0 ) { //奥维币无消耗,不用充值
					if( nErr != 0 ) {
						HintMsg = ErrMsg;
					}
					else if( qunInfo.idQun != 0 ) {
						HintMsg = StringRes.getText("此次操作不需要消耗奥维币");
					}
					else {
						HintMsg = StringRes.formatIndexed(StringRes.getText("每个VIP只能拥有一个%1人%2空间的免费群，确定现在创建吗？"), 100, "512M");
						nTag = 1; //免费群直接提交创建
					}
					
				}
				else {
					String HintMsg2;
					if( qunInfo.idQun == 0 ) //新创建
						HintMsg2 = StringRes.formatIndexed(StringRes.getText("创建%1人%2空间的收费群需要%3奥维币，"), qunInfo.nLimitCnt, JNIOCommon.GetQunSpaceTxt(qunInfo.nLimitMb), nPrice);
					else //升级
						HintMsg2 = StringRes.formatIndexed(StringRes.getText("升级到%1人%2空间到期时间为%3需要%4奥维币，"), qunInfo.nLimitCnt, JNIOCommon.GetQunSpaceTxt(qunInfo.nLimitMb), TimeUtil.formatTime( qunInfo.tmLimit, "yyyy-mm-dd"), nPrice);

					// Short of coins, a recharge dialog replaces the hint, and nTag stays 0 so the
					// button comes back.
					if( nPrice > nCoinCount ) { //需要充值
						HintMsg2 += StringRes.format("\n%s", StringRes.getText("您当前只有%1奥维币，请先充值！"), nCoinCount );
						DialogInterface.OnClickListener cb = new DialogInterface.OnClickListener() {							
							public void onClick(DialogInterface dialog, int which) {
								onBuyClick( dialog, which );
							}
						};
						oFun.showConfirmDialog( this, StringRes.getText("充值"), HintMsg2, cb );
						HintMsg = null; //已经有提示,不用再显示
					}
					else {
						HintMsg = HintMsg2 + StringRes.format("%s", StringRes.getText("确定要继续吗？") );
						nTag = 1;
					}
				}
				}
				break;
			case 0: /*修改*/
			case 2: {/*普通成功*/
				// A type 2 success on a qun that had no id counts as a creation.
				if( code == 2 && qunId == 0 ) nTag = 2; //免费直接转成创建
				HintMsg = StringRes.getText((code == 0) ? "修改成功" : "升级成功");
				if( nTag == 2 ) HintMsg = StringRes.getText("创建成功"); 
				// Command 537 is sent to the server, and the OK button of the success dialog
				// closes this screen.
				JNIOmClient.SendCmdExt( isCompany, 537 );
				DialogInterface.OnClickListener okcb = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onFinishClick(dialog, which);
					}
				};
				oFun.showMessageDialog( this, null, HintMsg, okcb );
				nTag = -1;
				}
				break;
			default: HintMsg = ErrMsg; break;
			}

			if( nTag == 0 ) { //恢复提交按钮并提示
				ViewUtil.setEnabled( titleBar.btnRight, true );
				canSubmit = true;
				if( HintMsg != null ) oFun.showMessage(this, HintMsg);
			}
			else if( nTag == 1 ) { //直接提交
				String strName = StringUtil.fromBytes(qunInfo.strName);
				String strBulletin = StringUtil.fromBytes(qunInfo.strBulletin);
			
				JNIOmClient.SendQunUpgrade( isCompany, 2, qunInfo.idQun, strName, strBulletin, qunInfo.tmLimit, qunInfo.nLimitCnt, qunInfo.nLimitMb, qunInfo.iShareFlag );
			}
		} else if( what == 538 ) {
			ViewUtil.setEnabled( titleBar.btnRight, true );
			canSubmit = true;
			// A 538 reply reloads the detail and re-applies it, which refreshes the list.
			VcUserQunDetail qunDet = JNIOmClient.GetQunDetail( isCompany, true, qunId );
			if( qunDet != null )
				applyQunInfo( qunDet.uqi );
		}
	}	

}
