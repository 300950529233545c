/*
 * Runs the purchase screen where the logged-in user either tops up coins (buyType 0) or buys or
 * upgrades a VIP level (buyType 1), for their own account or for a friend's. onCreate reads the
 * mode from the intent, builds the account picker, registers for command results and shows a wait
 * dialog, then rebuildItems fills the list. Every user choice lands in shared fields
 * (vipLevelChoice, buyYears, selectedAmount, customAmount, buyTargetStatus) and the list is
 * rebuilt from them. onCmdResult feeds in the caller's status (144) and the target's level (328);
 * the buy button validates and opens a confirmation. A 284 result then opens AppPayActivity.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldador.aldadorLib.WaitDialog;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the title bar buttons, list rows, the VIP/SVIP radio group and the
 * native command results, so all state changes pass through this one object.
 */
public class AppBuyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ChatUpdateListener, CmdResultListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Static, so it outlives the instance. It is cleared either in onDialogDismissed or when
	 * handleCmd in onCmdResult reports the dialog as finished.
	 */
	public static WaitDialog waitDialog;
	TitleBar viewHolder;
	ListView listView;
	String payDesc;
	final int payRequestCode=1002;
	final int altRequestCode=1003;

	/**
	 * Filled from GetLoginUserId in onCreate; a value of 0 makes the buy button refuse with an
	 * incomplete-data message.
	 */
	long loginUserId=0;
	/**
	 * Stays null until a successful command 144 result arrives, and the status, price and
	 * privilege sections of the list only appear once it is set.
	 */
	VcUserVipStatus selfVipStatus=null;
	/**
	 * idUser is the account selected in the picker; iVipLevel is -1 while that account's level is
	 * still unknown, and the VIP purchase path refuses to continue in that state.
	 */
	VcUserVipStatus buyTargetStatus=null;
	public int buyType=0;			// 类型, 0: 充值, 1: 开通VIP
	
	/**
	 * Every path that writes this field sets it to 2 or 6, and firstChecked on the level row
	 * treats values below 5 as the first radio button.
	 */
	public int vipLevelChoice=2;
	/**
	 * Ranges from 1 to 10 through the year picker and is reset to 1 whenever the target account
	 * changes.
	 */
	public int buyYears=1;
	/**
	 * Holds one of the preset amounts 10, 50, 100 or 1000, or 0 to mean that customAmount is used
	 * instead.
	 */
	public int selectedAmount=10;
	public int customAmount=10;
	
	ArrayList<SettingItem> items=new ArrayList<>();
	BuyItemAdapter adapter=null;
	
	private final List<SettingItem> placeholderList=new ArrayList<>();
	final List<SettingItem> pendingList=new ArrayList<>();
	String pendingText = null;
	long lastTime = 0;
	Map<?,?> extraMap=new HashMap<>();
	SettingItem accountItem=null;
	boolean busy=false;
    private long unusedId=0;

	/**
	 * These codes serve both as the itemId of list rows and as the request codes for child
	 * activities, so onItemClick and onActivityResult dispatch on the same values.
	 */
	final int codeBuyType=12;
	final int codeAccount=13;
	final int codeLevel=21;
	final int codeYears=22;
	final int codeVipAdjust=23;
	final int codeBuyButton=24;
	final int codeAmount=31;
	final int codeCustomAmount=32;
	final int codeOfficialRights=33;
	final int codeAgreement=34;

	/**
	 * Returns false only when there are no extras, and onCreate then finishes. A bundle without
	 * "iBuyType" yields 0 from getInt, which selects the top-up mode.
	 */
	boolean readBuyTypeFromIntent() {
		Bundle extras=getIntent().getExtras();
		if(extras==null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		buyType=extras.getInt("iBuyType");
		return true;
	}
	/**
	 * The title set here is replaced by rebuildItems with a mode-specific title.
	 */
	void setupTexts() {
		ViewUtil.setText(viewHolder.title, StrUtil.localize("标题"));
		ViewUtil.setText(viewHolder.rightButton, StrUtil.localize("购买"));
	}
	/**
	 * Appends the level, device limits, years and price to the description and fills b before
	 * showing the confirmation. selfVipStatus must be non-null here because it is dereferenced
	 * without a check.
	 */
	void showPayConfirm(String strPayDesc, VcBuyObFromAlipay b)
	{
		
		strPayDesc+=StrUtil.format("\n%s: %s",   StrUtil.localize("购买级别"),
				JNIOCommon.GetVipTypeName(1, vipLevelChoice, false));
		
		// Device and bind limits are only mentioned when they exceed 5.
		if(selfVipStatus.iDevLimit>5)
		{
			strPayDesc+=StrUtil.format("(%s)", 
					StrUtil.replaceArgs(StrUtil.localizePlural("绑定%1台定位设备", selfVipStatus.iDevLimit), selfVipStatus.iDevLimit));
		}
		if(selfVipStatus.iBindLimit>5)
		{
			strPayDesc+=StrUtil.format("(%s)", 
					StrUtil.replaceArgs(StrUtil.localizePlural("绑定限制%1台", selfVipStatus.iBindLimit), selfVipStatus.iBindLimit));
		}

		strPayDesc+=StrUtil.format("\n%s: %s",   StrUtil.localize("购买时间"),
				StrUtil.replaceArgs(StrUtil.localizePlural("%1年", buyYears), buyYears));

		int mYuan=DialogHelper.getVipPrice(selfVipStatus,vipLevelChoice,buyYears);
		// A negative price from getVipPrice is shown and sent as 0.
		if(mYuan<0)mYuan=0;
		strPayDesc+=StrUtil.format("\n%s", 
				StrUtil.replaceArgs(StrUtil.localize("支付金额: %1元"),  mYuan));

		b.iBuyYuan=mYuan;
		// Duration in seconds using 365-day years; for example, buyYears 2 gives 2*365*24*3600 =
		// 63072000.
		b.iBuyTime=buyYears*365*24*3600;
		b.iOb=vipLevelChoice;
		DialogHelper.showBuyConfirm(this, strPayDesc, b, true, StrUtil.replaceArgs(StrUtil.localize("我已知晓,%1"), JNIOMapSrv.GetVipBuyTips()));

	}
	/**
	 * Clears and rebuilds every row from the current fields and then notifies the adapter once.
	 * accountItem and buyTargetStatus must already exist, which onCreate ensures before the first
	 * call.
	 */
	public void rebuildItems(List<SettingItem> l) {
		items.clear();
		SettingItem lb;
		String strText;

		if(buyType==1)
		{
			strText=StrUtil.format("%s \n%s",JNIOMapSrv.GetVipBuyTips(),StrUtil.localize("每个VIP账号仅供1人使用，不能同时登录，最多可以绑定5台设备（包括PC和手机，以及平板)"));
			lb=new SettingItem(strText, -1);
			lb.tipStyle=0xb;
			items.add(lb);
		}

		strText = StrUtil.localize(buyType == 1 ? "购买VIP" : "购买奥维币");
		ViewUtil.setText(viewHolder.title, strText);
		// Re-selects the account row from buyTargetStatus, so a target changed by a callback is
		// reflected in the picker.
		accountItem.selectValue((int) buyTargetStatus.idUser, 0);
		accountItem.updateText();
		items.add(accountItem);
		// The target's status row appears only when its level is known and positive; -1 while
		// waiting and 0 both skip it.
		if(buyType==1&&selfVipStatus!=null)
		{
			if(buyTargetStatus.iVipLevel>0)
			{
				strText=StrUtil.format("%s",
							JNIOCommon.GetVipTypeName(1, buyTargetStatus.iVipLevel, false));

				// The expiry date and bind limit come from the caller's own status, so they are
				// shown only when the target is that same user.
				if(selfVipStatus.idUser!=0&&selfVipStatus.idUser==buyTargetStatus.idUser)
				{
		            strText+=StrUtil.format(", %s", 
		            		StrUtil.replaceArgs(StrUtil.localize("有效期至%1"),
		    											TimeUtil.formatTime(selfVipStatus.iVipTime, "yyyy-mm-dd")));
		            
					if(selfVipStatus.iBindLimit>5)
					{
						strText+=StrUtil.format(", %s",
								StrUtil.replaceArgs(StrUtil.localizePlural("允许授权设备为%1个", selfVipStatus.iBindLimit),selfVipStatus.iBindLimit));
					}
		            
		            if(selfVipStatus.iVipTime<JNIOmClient.GetSrvTime())
		            {
			            strText+=StrUtil.format("\n%s",   StrUtil.localize("过期VIP升级, 将从当前时间开始计算"));
		            }
				}
				
    			 lb=new SettingItem(strText, -1);
    			 items.add(lb);
			}
		}
		
		// Rows with id -1 or 0 match no code in onItemClick, so spacers, headers and text rows do
		// nothing when tapped.
		lb=new SettingItem("", -1);
		items.add(lb);
		
        if(buyType==1)  // 开通VIP
        {
    		 strText=StrUtil.localize("购买类型");
    		 lb=new SettingItem(strText, codeLevel);
    		 lb.itemType=115;
    		 lb.checkedListener=this;
    		 lb.firstChecked=vipLevelChoice<5;
    		 items.add(lb);
            
    	     OptionList o;
    		 o=new OptionList();
    		 // Ten options valued 1 to 10; selectIndex is buyYears-1, so buyYears 3 selects index
    		 // 2.
    		 for(int y=1;y<=10;++y)
    		 {
    			 o.add(StrUtil.replaceArgs(StrUtil.localizePlural("%1年", y), y), y);
    		 }
    		 strText=StrUtil.localize("购买时间");
    		 lb=new SettingItem(strText, codeYears);
    		 lb.itemType=112;
    		 
    		 lb.setOptions(o);
    		 lb.selectIndex=buyYears-1;
    		 lb.updateText();
    		 items.add(lb);
    		 
    		 // The adjust row is omitted for levels 0, 2 and 6; any other level, including -1
    		 // while the level is still loading, shows it.
    		 if(buyTargetStatus.iVipLevel!=6
    				 &&buyTargetStatus.iVipLevel!=2
    				 &&buyTargetStatus.iVipLevel!=0)
    		 {
	    		 strText=StrUtil.localize("VIP调整");
	    		 lb=new SettingItem(strText, codeVipAdjust);
	    		 lb.itemType=112;
	    		 if(selfVipStatus!=null)
	    		 {
	    			 // Enabled only while the caller's own VIP time is later than htime() and the
	    			 // target is the logged-in user.
	    			 lb.enabled=selfVipStatus.iVipTime>JNIOCommon.htime();
	    			 if(buyTargetStatus.idUser!=loginUserId)
	    			 {
	    				 lb.enabled=false;
	    			 }
	    		 }
	    		 items.add(lb);
    		 }
    		 
    		 if(selfVipStatus!=null)
    		 {
        		 lb=new SettingItem("", -1);
        		 items.add(lb);

        		 strText=StrUtil.localize("资费标准");
        		 lb=new SettingItem(strText, -1);
    			items.add(lb);

    			int iEuqLevel, iBuyPrice;
    			int nMaxLv = JNIODef.GetMaxVipLevel();
    			// Only levels 2 and 6 pass the filter, and each only if it lies below
    			// GetMaxVipLevel().
    			for(int i=1;i<nMaxLv;++i)
    			{
    				if(i!=2&&i!=6)
    					continue;

    				 iEuqLevel=JNIOmClient.GetVipEuqalLevel(i);
    				 // Multiplies before dividing, so truncation happens only once; for example,
    				 // iVipUpgradeOb 50 and an equal level of 2 give 50*24/100 = 12.
    				 iBuyPrice=selfVipStatus.iVipUpgradeOb*(12*iEuqLevel)/100;
    				 strText=StrUtil.replaceArgs(StrUtil.replaceArgs("%1 %2%3/%4"),
    												  JNIOCommon.GetVipTypeName(1, i, false),
    												  iBuyPrice,
    												  StrUtil.localize("元"),
    												  StrUtil.localize("年")
    												);
    				lb=new SettingItem(strText, 0);
    				items.add(lb);
    			}
    			
        		 lb=new SettingItem("", -1);
        		 items.add(lb);
        		 
        		 strText=StrUtil.localize("VIP特权");
        		 lb=new SettingItem(strText, -1);
    			items.add(lb);
    			
    			int[] mAryLv={2, 6};
    			
    			for(int iLvIdx=0;iLvIdx<mAryLv.length;++iLvIdx)
    			{
            		 // Joins the two privilege texts of each level with a newline, giving one row
            		 // for level 2 and one for level 6.
            		 StringBuilder sb=new StringBuilder();
            		 int iLv=mAryLv[iLvIdx];

            		 for(int v=0;v<0x2;++v)
            		 {
            			 if(v!=0)
            			{
            				 sb.append("\n");
            			}
            			 sb.append(DialogHelper.getVipPrivilegeText(iLv, v));
            		 }
            		 strText=sb.toString();
            					 
        			 lb=new SettingItem(strText, 0);
        			 items.add(lb);
    			}
        		 strText=StrUtil.format("%s\n%s",
        				 StrUtil.localize("VIP用户与免费用户相比增加如下功能：照相录像标签、备注模板化、直线导航、显示GPS信息窗口、对象批量修改、收藏夹内对象搜索与排序、专用设计工具条等，同时更高的VIP级别将支持更多的对象数量"),
        				 StrUtil.localize("SVIP比VIP具有更多的功能"));

    			 lb=new SettingItem(strText, -1);
    			items.add(lb);
    			
    			// 查看完整VIP特权
				 lb=new SettingItem(StrUtil.localize("官网查看VIP特权"), codeOfficialRights);
	    		 lb.itemType=112;
				 items.add(lb);
				 
				  // 奥维互动地图VIP会员服务协议
				 strText=StrUtil.localize("《奥维互动地图会员服务协议》");
				 lb=new SettingItem(strText, codeAgreement);
	    		 lb.itemType=114;
	    		 lb.textAppearance=android.R.style.TextAppearance_Medium;
	    		 
				 items.add(lb);
    		 }
            
        }
        else if(buyType==0) // 购买奥维币
        {
       	 OptionList o=new OptionList();
    		 o.add(StrUtil.replaceArgs(StrUtil.localize("%1元"), 10), 10);
    		 o.add(StrUtil.replaceArgs(StrUtil.localize("%1元"), 50), 50);
    		 o.add(StrUtil.replaceArgs(StrUtil.localize("%1元"), 100), 100);
    		 o.add(StrUtil.replaceArgs(StrUtil.localize("%1元"), 1000), 1000);
    		 // The custom option has value 0, which is how selectedAmount comes to mean custom.
    		 o.add(StrUtil.localize("自定义"), 0);
    		 strText=StrUtil.localize("充值金额");
    		 lb=new SettingItem(strText, codeAmount);
    		 lb.itemType=112;
    		 
    		 lb.setOptions(o);
    		 lb.selectValue(selectedAmount, 0);
    		 lb.updateText();
    		 items.add(lb);
    		 
    		 // The custom amount row exists only while the custom option is selected.
    		 if(selectedAmount==0)
    		 {
	    		 strText=StrUtil.localize("自定义金额(元)");
	    		 // Overrides updateText to read customAmount, so showCustomAmountInput only has to
	    		 // change the field and call updateText.
	    		 lb=new SettingItem(strText, codeCustomAmount) {
					@Override
					public void updateText() {
						valueText=StrUtil.format("%d", customAmount);
					}
	    		 }
				 ;
	    		 lb.itemType=112;
	    		 lb.updateText();
	    		 items.add(lb);
    		 }
    		 strText=StrUtil.format("%s, %s\n%s",
    				 StrUtil.localize("1元=100奥维币"),
    				 StrUtil.localize("每次充值金额最少10元,不超过10000元"),
    				 StrUtil.localize("目前支持支付宝、微信、对公转账付款"));
    		 lb=new SettingItem(strText, -1);
    		 items.add(lb);
        }
        adapter.notifyDataSetChanged();
	}

	/**
	 * Targeting self copies the level from selfVipStatus and rebuilds at once. Another account
	 * gets command 327 with its id and keeps iVipLevel at -1 until the 328 branch of onCmdResult
	 * writes it. Nothing happens while selfVipStatus is null.
	 */
	public void refreshVipStatus() {
		VcUserVipStatus status = selfVipStatus;
		if(null==status){
			return;
		}
		if((loginUserId==buyTargetStatus.idUser)){
			buyTargetStatus.iVipLevel = status.iVipLevel;
			rebuildItems(placeholderList);
		}else{
			JNIOmClient.SendCmdLong(
					327, 0, buyTargetStatus.idUser);
		}
	}

	@Override
	public boolean onDialogDismissed(AlertDialog dialog) {
		// Returns true only for the current wait dialog and drops the static reference, so
		// onCmdResult stops routing commands to it.
		if(waitDialog==dialog){
			waitDialog=null;
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty input is ignored; otherwise the text is parsed with batoi and stored without a range
	 * check, because onClick enforces 10 to 10000.
	 */
	void showCustomAmountInput(final SettingItem lb) {
		final int iLbCode=lb.itemId;
		String oldValue = lb.valueText;
		DialogUtil.showInputDialog(this, (s)->{
			if(s.isEmpty()){
				return;
			}
			int n=JNIOCommon.batoi(StringUtil.toBytes(s));
			if(iLbCode==codeCustomAmount){
				customAmount = n;
			}
			lb.updateText();
			adapter.notifyDataSetChanged();
		}, lb.title, StrUtil.format("%s:",  StrUtil.localize("请输入")), oldValue,
				null, null, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The shared handler gets the first chance; a non-negative return means it consumed the
		// result.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)
		return;

		// A successful payment closes this screen with an OK result as well.
		if(requestCode==payRequestCode
				&&resultCode==RESULT_OK)
		{
			ViewUtil.finishOk(this);
			return;
		}
		
		Bundle b;
		// Any result without extras, including a cancelled picker, stops here.
		if(null==(b=ViewUtil.getResultExtras(resultCode, data)))
		{
			return;
		}
		
		int iSelect, iData;
		SettingItem lb;
		
		switch (requestCode) {
    		case codeBuyType:
    		case codeAccount:
    		case codeLevel:
    		case codeYears:
    		case codeAmount:
    		{
    			iSelect=b.getInt("nSelect");
    			iData=b.getInt("iData");
    			// iData is read as the row index into items to find the row that launched the
    			// picker.
    			lb=items. get(iData);
    			if(null!=lb)
    			{
    				lb.selectIndex=iSelect;
    				if(requestCode==codeBuyType)
    				{
    					buyType=lb.getSelectedValue();
						rebuildItems(placeholderList);
    				}
    				else if(requestCode==codeAccount)
    				{
    					buyTargetStatus.idUser=lb.getSelectedValue();
    					// Setting the level to -1 and resetting the years blocks VIP purchase
    					// until refreshVipStatus delivers the new account's level.
    					buyTargetStatus.iVipLevel=-1;
    					buyYears=1;
						lb.updateText();
						adapter.notifyDataSetChanged();
    					refreshVipStatus();
    				}
    				else if(requestCode==codeLevel)
    				{
    					// Any value other than 2 maps to 6.
    					vipLevelChoice=(lb.getSelectedValue()!=2?6:2);
    					lb.updateText();
						adapter.notifyDataSetChanged();
    				}
    				else if(requestCode==codeYears)
    				{
    					buyYears=lb.getSelectedValue();
						rebuildItems(placeholderList);
    				}
    				else // codeAmount
    				{
    					selectedAmount=lb.getSelectedValue();
						rebuildItems(placeholderList);
    				}
    				
    			}
    			break;
    		}
    		case codeVipAdjust:
    		{
    			// Re-requests the service status after the adjust screen returns extras, so the
    			// shown level can change.
    			JNIOmClient.GetMacServiceStatus();
    			break;
    		}
		}
	}

	/**
	 * Only updates vipLevelChoice; the list is not rebuilt because the radio group already shows
	 * the choice.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if(checkedId==ResourceIds.rbtnVip){
			vipLevelChoice = 2;
		}else if(checkedId==ResourceIds.rbtnSvip){
			vipLevelChoice = 6;
		}
	}

	@Override
	public void onClick(View v) {
		
		int amount;
		// The left button closes the screen; the right button starts a purchase only after the
		// login, pay-readiness and data checks pass.
		if(v==viewHolder.leftButton)
		{
			finish();
		}else if(v==viewHolder.rightButton){

			if(!JNIOmClient.IsLogin()){
				DialogHelper.showMessage(this, null, StrUtil.localize("请先登录用户再进行操作"));
				return;
			}
			if(!DialogHelper.checkPayReady(this)) return;
			
			if(loginUserId==0||selfVipStatus==null)
			{
				DialogHelper.showMessage(this, null, StrUtil.localize("数据不完全, 请退出本页面再重新尝试"));
				return;
			}
			
			payDesc=StrUtil.format("%s: %d", StrUtil.localize("付款账号"),loginUserId);
			payDesc+=StrUtil.format("\n%s: %s",   StrUtil.localize("购买账号"),
					accountItem.getSelectedText());
			
			final VcBuyObFromAlipay b2=new VcBuyObFromAlipay();
			b2.idBuyForUser=accountItem.getSelectedValue();
			if(buyType==1)	// VIP
			{
				if(buyTargetStatus.iVipLevel<0)
				{
					DialogHelper.showMessage(this, null, StrUtil.localize("正在等待必须的服务器数据"));
					return;
				}
				// Applies when the chosen level is below the target's current one. For the
				// logged-in user, more than 15 days left (1296000 s) is refused. Between 0 and 15
				// days asks for confirmation first, and expired or missing time falls through to
				// purchase. For a friend it is always refused.
				if(buyTargetStatus.iVipLevel>vipLevelChoice)
				{
					// 检查目标较低
					
					String errStr=null;
					if(loginUserId==buyTargetStatus.idUser)
					{
						long iSrvTime=JNIOmClient.GetSrvTime();
						long iSrvVipTime=0;
						if(selfVipStatus.idUser==loginUserId)
							iSrvVipTime=selfVipStatus.iVipTime;
						long deltaT=iSrvVipTime-iSrvTime;
						if(iSrvVipTime>0 && deltaT>15*24*3600)
						{
							if(buyTargetStatus.iVipLevel!=6)
							{
				    			 errStr=StrUtil.localize("VIP收费方案有改动，请先调整VIP后再升级");
							}
							else
							{
								errStr=StrUtil.localize("当前VIP剩余时间大于半个月, 不允许降级操作");
							}
						}
						else if(iSrvVipTime>0 && deltaT>0)
						{
							// The confirm callback reads activity.payDesc when the user answers,
							// not when the dialog opens.
							final AppBuyActivity activity = this;
							DialogHelper.showConfirm(this, null,
								StrUtil.replaceArgs(StrUtil.localize("当前SVIP剩余时间%1天，购买VIP后当前SVIP将会变为VIP，是否继续？"),
							     		StrUtil.format("%.1f",
							     				((float)deltaT)/(24*3600))),(dialogInterface, i)->{
											activity.showPayConfirm(activity.payDesc, b2);
										},
								     StrUtil.localize("是"), null, StrUtil.localize("否"));
							return;
						}
					}
					else
					{
						if(buyTargetStatus.iVipLevel!=6)
						{
			    			 errStr=StrUtil.localize("VIP收费方案有改动，请先调整VIP后再升级");
						}
						else
						{
							errStr=StrUtil.format("%s, %s",
									StrUtil.localize("为好友升级VIP"),
									StrUtil.localize("不允许降级操作"));
						}
					}
					if(errStr!=null)
					{
						DialogHelper.showMessage(this, null, errStr);
						return;
					}
				}
				showPayConfirm(payDesc, b2);
			}
			else
			if(buyType==0)
			{
				// selectedAmount 0 switches to customAmount; for example, a custom 5 is refused
				// while 10000 passes.
				amount=selectedAmount;
				if(amount<=0)
					amount=customAmount;
				//检查支付金额是否在10-10000元之间
				if(amount<10 || amount>10000 )
				{
					DialogHelper.showMessage(this, null, 
			    			StrUtil.localize("每次充值金额最少10元,不超过10000元"));
					 return;
				}

				payDesc+=StrUtil.format("\n%s",
							StrUtil.replaceArgs(StrUtil.localize("充值金额: %1元"),  amount));
				payDesc+=StrUtil.format("\n%s: %d",
						StrUtil.localize("奥维币数量"),
								100*amount);
				
				b2.iBuyYuan=amount;
				// 100 coins per yuan, so an amount of 50 requests 5000.
				b2.iOb=100*amount;
				String strLastLine=StrUtil.replaceArgs(StrUtil.localize("我已知晓,%1"), JNIOMapSrv.GetVipBuyTips());
				DialogHelper.showBuyConfirm(this, payDesc, b2, false, strLastLine);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without intent extras the screen closes before any layout or callback is set up.
		if(!readBuyTypeFromIntent())
		{
			 finish();
			 return;
		}
		
	    setContentView(LayoutRes.appBuy);

	    listView=(ListView)findViewById(ResourceIds.listViewItems);
	    viewHolder=new TitleBar(this);
	    setupTexts();
		listView. setOnItemClickListener(this);
	    
	    viewHolder.setListener(this, true);
	    adapter=new BuyItemAdapter(this, items);
	    listView.setAdapter(adapter);

		JNIOmClient.GetMacServiceStatus();
		loginUserId = JNIOmClient.GetLoginUserId();
		// The target starts as the logged-in user with level -1 until the 144 result arrives.
		buyTargetStatus=new VcUserVipStatus();
		buyTargetStatus.idUser=loginUserId;
		buyTargetStatus.iVipLevel=-1;
		
		int i, nUserCount;
		FndList[] aFndList = JNIOmClient.GetFndList(true, false);
        nUserCount=StringUtil.arrayLength(aFndList);
    	final OptionList oAccount=new OptionList();
        
    	int idFnd;
    	
        {
	           // 我自己
	           String nick=StrUtil.format("%s[%d]",  StrUtil.localize("我自己"),
	           												loginUserId);
	     
	           // The logged-in user is always the first option, ahead of any friends.
	           oAccount.add(nick, (int)loginUserId);
        }
        
        long extUserId=JNIOmClient.GetLoginUserIdExt(false);
	    for(i=0;i<nUserCount;++i)
	    {
	    	idFnd=(int)aFndList[i].idFnd;
	    	// Skips the extended login id and adds only friends whose flag is 1 or 3, each
	    	// labelled as nick[id].
	    	if(extUserId==idFnd)
	    		continue;
	    	
		    	int nFlag=aFndList[i].flag;

			    if(nFlag==1
						||nFlag==3
			    		) 
			    {
			       	 String name=StringUtil.toStr(aFndList[i].strNick);
			       	 name=StrUtil.format("%s[%d]",  name, idFnd);
				    oAccount.add(name, idFnd);
			    }
	    }

		accountItem=new SettingItem(StrUtil.localize("购买账号"), codeAccount);
		accountItem.itemType=112;
		accountItem.showArrow=false;
		accountItem.setOptions(oAccount);
		
		// Both callbacks are registered before the wait dialog is shown, so the command 144 result
		// can reach both the dialog and onCmdResult.
		OmCmdCallback.SetCmdCallback(144, true, 0, this);
		
		OmCmdCallback.SetCmdCallback(328, true, 0, AppBuyActivity.this);
		
		waitDialog=DialogHelper.showWaitDialog(AppBuyActivity.this, 144, null, true);

		// Built before any status arrives; the sections that depend on selfVipStatus appear after
		// the 144 result triggers another rebuild.
		rebuildItems(placeholderList);
		
		JNIOmClient.GetMacServiceStatus();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the command callbacks so this finished activity receives no more results.
		OmCmdCallback.SetCmdCallback(144, false, 0, AppBuyActivity.this);
		
		OmCmdCallback.SetCmdCallback(328, false, 0, AppBuyActivity.this);
		
		OmCmdCallback.SetCmdCallback(284, false, 0, this);

		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int iPos, long id) {
		if(parent==listView)
		{
			SettingItem lb=items. get(iPos);
			if(null!=lb)
			{
				int nType=lb.itemId;
				StrUtil.log(nType);
				
				if(nType==codeBuyType
						|| nType==codeAccount 
						|| nType==codeLevel 
						|| nType==codeYears
						|| nType==codeAmount
						)
				{
		    		SingleCheckActivity.startForItem
					(AppBuyActivity.this, iPos, lb);
					
		    		return;
				}
				else if(nType==codeCustomAmount)
				{
					showCustomAmountInput(lb);
					return;
				}
				else if(nType==codeVipAdjust)
				{
					// Levels 0 and 6 need no adjustment, matching the levels for which
					// rebuildItems omits the adjust row.
					if(buyTargetStatus.iVipLevel==0
							||buyTargetStatus.iVipLevel==6
							)
					{
						DialogHelper.showMessage(AppBuyActivity.this, null, StrUtil.replaceArgs(StrUtil.localize("您当前是%1, 不需要进行VIP调整"),
								JNIOCommon.GetVipTypeName(0, buyTargetStatus.iVipLevel, false)));
						return;
					}
					if(null==selfVipStatus)
					{
						DialogHelper.showMessage(AppBuyActivity.this, null, StrUtil.localize("未知错误"));
						return;
					}
					
					Bundle lb2=new Bundle();
					// Passes the target's level together with the caller's own VIP time to the
					// adjust screen.
					lb2.putInt("iVipLevel", buyTargetStatus.iVipLevel);
					lb2.putLong("iVipTime", selfVipStatus.iVipTime);

		    		ViewUtil.startForResult(this, VipAdjActivity.class,
							codeVipAdjust, lb2);
					return;
				}
				else if(nType==codeOfficialRights)
				{
					String url=StringUtil.toStr(JNIOmClient.GetPageWebLink(DialogHelper.PageId.VIP.ordinal()));
					DialogHelper.openUrl(AppBuyActivity.this, url);
					return;
				}
				else if(nType==codeBuyButton)
				{
					onClick(viewHolder.rightButton);
					return;
				}
				else
				if(nType==codeAgreement)
				{
					String strUrl=StringUtil.toStr(JNIOmClient.
							GetPageWebLink(DialogHelper.PageId.MembershipAgreement.ordinal()));
					Bundle b=new Bundle();
					b.putString(WebActivity.EXTRA_URL, strUrl);
					b.putBoolean(WebActivity.EXTRA_FLAG, true);
					ViewUtil.startActivity(this, WebActivity.class, b);
					return;
				}
	    		
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onCmdResult(CmdResult r) {
		final int iCmd=r.cmd;
		final int iRet=r.ret;
		final int iMsgSeq=r.msgSeq;
		final long ptrHigh=r.ptrHigh;
		final int ptrLow=r.ptrLow;
		
		StrUtil.log(iCmd, iRet, iMsgSeq, ptrHigh, ptrLow);
		// While busy is false, the wait dialog sees every command first and is dropped once
		// handleCmd reports it as finished.
		if(null!=waitDialog
				&& (!busy)
				)
		{
			if(waitDialog.handleCmd(iCmd, AppBuyActivity.this))
			{
				waitDialog=null;
			}
		}
		if(iCmd==144)
		{
			if(iRet>=0 && r.obj!=null) {
				// Only a result that casts to VcUserVipStatus is kept; the level it carries is
				// copied to the target only when the target is the logged-in user.
				selfVipStatus=(VcUserVipStatus)StringUtil.castTo(r.obj, VcUserVipStatus.class);
				if(selfVipStatus==null)
				{
					LogUtil.log(this, "Cast obj error of get status");
					return;
				}
				if (loginUserId == buyTargetStatus.idUser) {
					// 当前购买账户
					buyTargetStatus.iVipLevel = selfVipStatus.iVipLevel;
					if (selfVipStatus.iVipLevel > 1) {
						// 用户等级高于1, 则选择的默认值应等于当前的VIP等级
						if (vipLevelChoice==2) {
							vipLevelChoice = selfVipStatus.iVipLevel >= 5 ? 6 : 2;
						}
					}
					rebuildItems(placeholderList);
				}
				return;
			}
			LogUtil.log(this, "get status cmd return err, iRet=%d", iRet);
		}
		else if(iCmd==328){
			// 变更购买账号所对应的VIP等级
			buyTargetStatus.iVipLevel=iRet;
			rebuildItems(placeholderList);
		}
		else if(iCmd==284){
			// A non-zero msgSeq is reported as a server timeout, and a non-zero ret as an error
			// showing its code.
			if(iMsgSeq!=0)
			{
				DialogHelper.showMessage(this, null, StrUtil.localize("从服务器获取信息超时"));
				return;
			}
			if(iRet!=0)
			{
				DialogHelper.showError(this, 
						StrUtil.replaceArgs(StrUtil.localize("未知错误[%1]"),  iRet));
				return;
			}
			
			// The decoded order is handed to AppPayActivity, and its RESULT_OK closes this screen
			// through onActivityResult.
			VcBuyObFromAlipay b2=JNIODeco.decodeBuyObFromAlipay(ptrHigh, ptrLow);
			
			if(null==b2)
			{
				DialogHelper.showError(this, StrUtil.localize("未知错误"));
				return;
			}
			Bundle b=new Bundle();
			b.putSerializable("oBuyObFromAlipay", b2);
			b.putLong("lBuyUser", loginUserId);
    		ViewUtil.startForResult(this, AppPayActivity.class,
					payRequestCode, b);
		}
	}
}
