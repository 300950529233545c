/*
 * Shows the account usage history as a paged list for a date range that the user picks. queryUsage
 * sends a request for the first page and disables the buttons. onCmdReceived, on command 170,
 * turns the buttons back on, stores the page options from the reply and rebuilds the list.
 * changePage asks for a neighbouring page using those stored options, and a new range returned
 * from SelTimeActivity starts a fresh query.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

public class ObHistoryActivity extends BaseActivity implements
		android.view.View.OnClickListener, ChatUpdateListener {
	Button backButton;
	Button queryButton;
	ListView listView;
	/**
	 * Request code used both to launch SelTimeActivity and to recognise its result.
	 */
	public final int requestType = 1;
	TextView titleView;
	TextView pageInfoView;
	Button prevButton;
	Button nextButton;
	
	ArrayList usageItems = new ArrayList();
	SettingItemAdapter usageAdapter = null;
	/**
	 * Range bounds in seconds, as given to GetDayBeginTime; the default range is the 365 days up
	 * to server time.
	 */
	int fromTime = 0;
	int toTime = 0;
	/**
	 * Paging options from the last reply; it stays null until the first reply, so changePage does
	 * nothing before then.
	 */
	GetObOpt pageOpt = null;
	
	// 初始化页面文本
	void initViewTexts()
	{
		ViewUtil.setText(titleView, StrUtil.getText("账户明细"));
		ViewUtil.setText(queryButton, StrUtil.getText("查询"));

		ViewUtil.setText(prevButton, StrUtil.getText("前一页"));
		ViewUtil.setText(nextButton, StrUtil.getText("后一页"));
		
		ViewUtil.setText(pageInfoView, "");
	}

	// 切页
	void changePage(int delta)
	{
		// Without page options or with a page size of zero, paging is ignored.
		if(pageOpt == null || pageOpt.nPageItem <= 0)
			return;
		int pageNo = pageOpt.iPageNo;
		
		if(delta < 0 && pageNo == 0)
		{
			DialogHelper.showToast(this, StrUtil.getText("已经是第一页"));
			return;
		}
		else if(delta > 0 && usageItems.size() < pageOpt.nPageItem)
		{
			DialogHelper.showToast(this, StrUtil.getText("已经是最后一页"));
			return;
		}

		pageNo += delta;
		
		// Reuses the range and page size of the last reply, so paging stays within the same query.
		JNIOmClient.GetObUseInfo(pageOpt.tStart, pageOpt.tEnd, pageNo, pageOpt.nPageItem);
	}
	
	// 启用/禁止按钮
	void enableButtons(boolean bEnable)
	{
		ViewUtil.setButtonEnabled(queryButton, bEnable);
		ViewUtil.setButtonEnabled(prevButton, bEnable);
		ViewUtil.setButtonEnabled(nextButton, bEnable);
	}

	// 查询账户明细
	void queryUsage()
	{
		int t1 = JNIOCommon.GetDayBeginTime(fromTime);
		// The end is pushed to the last second of the end day: a day beginning at B gives B +
		// 86399.
		int t2 = JNIOCommon.GetDayBeginTime(toTime) + 86400 - 1;
		
		// Always starts at page 0 with 10 rows per page; the buttons stay disabled until the 170
		// reply arrives.
		JNIOmClient.GetObUseInfo(t1, t2, 0, 10);
		enableButtons(false);
	}
	
	// Activity.onActivityResult
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult( requestCode, resultCode, data );

		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(bundle == null) return;
		if(requestCode == requestType)
		{
			fromTime = bundle.getInt("t1");
			toTime = bundle.getInt("t2");
			queryUsage();
		}
	}
	
	// View.onClick
	public void onClick( View v )
	{
		if(v == backButton) // 返回
		{
			finish();
		}
		else
		{
			// Every button except back requires a login first.
			if(!DialogHelper.ensureLogin(this, null, null))
				return;
		}
		if(v == queryButton) 
		{
			SelTimeActivity.launchForResult(this, requestType, fromTime, toTime);
		}
		else if( v == prevButton )
		{
			changePage(-1);
		}
		else if( v == nextButton )
		{
			changePage(1);
		}
	}
	
	// Activity
	@Override  
	public void onConfigurationChanged(Configuration newConfig) 
	{  
		super.onConfigurationChanged(newConfig);  
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView(LayoutRes.historyLayout);
		
		titleView = (TextView)findViewById( ResourceIds.titleView );
		backButton = (Button)findViewById(ResourceIds.backButton);
		queryButton = (Button)findViewById(ResourceIds.queryButton);
		listView = (ListView)findViewById(ResourceIds.listView);
		pageInfoView = (TextView)findViewById(ResourceIds.pageInfoView);
		prevButton = (Button)findViewById(ResourceIds.prevButton);
		nextButton = (Button)findViewById(ResourceIds.nextButton);
		 
		initViewTexts();
		
		ViewUtil.setVisible(queryButton, View.VISIBLE);
		backButton.setOnClickListener(this);
		queryButton.setOnClickListener(this);

		usageAdapter = new SettingItemAdapter(this, usageItems);
		listView.setAdapter(usageAdapter);
		
		ViewUtil.setVisible(nextButton, View.VISIBLE);
		ViewUtil.setVisible(pageInfoView, View.VISIBLE);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	
		toTime = JNIOmClient.GetSrvTime();
		fromTime = toTime - 86400 * 365;
		// Registers for command 170 before the first query so that its reply is delivered.
		OmCmdCallback.SetCmdCallback(170, true, 0, this);
		queryUsage();
	}

	// ChatUpdateListener.onCmdReceived
	@Override
	public void onCmdReceived(CmdResult result) 
	{
		if(result.code != 170)
			return;
		// Buttons are re-enabled even when the reply carries no data.
		enableButtons(true);
		if(result.data == null)
		{
			DialogHelper.showError(this, null, StrUtil.getText("从服务器获取信息失败"));
			return;
		}
		
		// The reply data holds the page options at index 0 and the row array at index 1.
		Object[] tmpObj = (Object[])result.data;
		pageOpt = (GetObOpt)tmpObj[0];
		Object[] obInfo = (Object[])tmpObj[1];

		usageItems.clear();
		for(int i =0; i < obInfo.length; i++)
		{
			String msg;
			
			ObUseInfo ob = (ObUseInfo)obInfo[i];

			// The row number continues across pages: page index 2 with 10 rows per page makes the
			// first row number 21.
			msg = StrUtil.format("%s: %d", StrUtil.getText("序号"), pageOpt.iPageNo * pageOpt.nPageItem + i + 1);
			msg += StrUtil.format("\n%s: %s", StrUtil.getText("时间"), TimeUtil.formatTime(ob.iOpTime, "yyyy-mm-dd hh:mi"));

			String typeNames = TimeUtil.opFlagName(ob.iOpFlag);
			msg += StrUtil.format("\n%s: %s", StrUtil.getText("类型"), typeNames);

			// Uses iOb unless it is zero, then iIob; a zero amount is shown without a sign.
			int nOb = ob.iOb != 0 ? ob.iOb: ob.iIob;
			String sign = (JNIOmShare.IS_EARN_OB_OPT_TYPE(ob.iOpFlag))?"+":"-";
			if(nOb == 0)
				sign = "";
			msg += StrUtil.format("\n%s: %s%d", StrUtil.getText("奥维币数量"), sign, nOb);

			String strDetail = StrUtil.getText("无");
			if(ob.strDetail != null && ob.strDetail.length > 0)
			{
				strDetail = StrUtil.format("[%s]", StringUtil.bytesToString(ob.strDetail));
			}
			msg += StrUtil.format("\n%s: %s", StrUtil.getText("详细信息"), strDetail);

			SettingItem item = new SettingItem(msg, 0);
			usageItems.add(item);
		}
		// The page index starts at zero, so one is added for display.
		ViewUtil.setText(pageInfoView, StrUtil.format("%d", pageOpt.iPageNo + 1));
		usageAdapter.notifyDataSetChanged();
	}
}
