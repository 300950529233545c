/*
 * Shows one page of server search results, either sign records (reply code 214) or tracks (reply
 * code 164), as a list with previous/next paging and jumps to the map. The static handleCmdResult
 * turns a server reply into a bundle and starts this activity. onCreate reads that bundle through
 * initBundleData, builds the views and fills the list from the summaries JNIOMapSrv currently
 * holds. Paging and user lookups send a new request through JNIOmClient and keep the wait dialog
 * in pendingRequest. onCmdReply then stores the returned search object and reloads the list, and
 * the cmdReply field decides which branch every method takes.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.PendingRequest;
import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class OvobjResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogDismissListener, CmdResultListener, ItemClickListener
{
	@SuppressLint("StaticFieldLeak")
	public static OvobjResultActivity instance = null;	//指向自己实例的指针

	/**
	 * Paging state for sign mode (iPageNo, nPageItem); each 214 reply replaces the whole object.
	 */
	SrhSign srhSign;					//检索对象结构，用于翻页
	SrhTrack srhTrack;	

	/**
	 * Holds 214 or 164 after a successful init; it selects every branch below and is passed on to
	 * the digest and map screens.
	 */
	int cmdReply;						//指令应答号

	TextView titleView;					//标题
	Button titleLeftButton;
	Button titleRightButton;
	
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	TextView toolTitleView;
	Button prevButton;					//上一个按钮
	Button nextButton;					//下一个按钮

	/**
	 * Non-null while a request is waiting; cleared when the dialog is dismissed or when checkReply
	 * accepts a reply.
	 */
	PendingRequest pendingRequest = null;	//等待服务器端应答
	
	//静态函数，用于处理服务器返回的结果
	//return	true 获取到结果
	//			false 获取失败或者获取到结果（空对象)
	public static boolean handleCmdResult(Activity activity, int cmdReply, int wParam, Object lParam)
	{
		// wParam is tested before lParam, so a nonzero wParam is always reported as a timeout even
		// if a payload came with it.
		if(wParam!=0)
		{
			AppDialogs.showMessage(activity, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
			return false;
		}
		else if( null == lParam )
		{
			AppDialogs.showMessage(activity, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
			return false;
		}
		
		
		Bundle b = null;
		// Only these two codes produce a bundle; any other code returns false without showing a
		// message.
		if( cmdReply == 214 )
		{//用于检索服务器签到记录
			b = ActivityUtil.makeBundle("srhSign", (SrhSign)lParam);
		}
		else if( cmdReply == 164 )
		{//用于检索服务器挂载的track
			b = ActivityUtil.makeBundle("srhTrack", (SrhTrack)lParam);
		}

		if( null == b ) return false;
		// initBundleData reads this key to decide which serialized search object to take from the
		// bundle.
		b.putInt("iCmdReply", cmdReply);
		ActivityUtil.startActivityWithBundle(activity, OvobjResultActivity.class, b);
		
		return true;
	}

	//点击了"取消"按钮时的处理，确保pendingRequest被置null
	@Override
	public boolean onDialogDismissed(AlertDialog dlg)
	{
		// Identity comparison: dismissing any other dialog leaves the pending request in place and
		// returns false.
		if( pendingRequest == dlg )
		{//等待着正在返回中，置空
			pendingRequest = null;
			return true;
		}
		return false;
	}
	
	//处理指令分发
	@Override
	public void onCmdReply(CmdMessage message)
	{
		boolean exist = false;
		
		int cmdReply = message.cmd;
		
		//等待中的请求收到应答后置空
		if( pendingRequest != null  )
		{
			// Runs before the code filter below, so the wait state can be resolved by a reply this
			// screen does not display.
			if( pendingRequest.checkReply(cmdReply,this) )
				pendingRequest = null;
		}
		
		switch( cmdReply )
		{
		case 214:
		case 164:
			exist = true;
			break;
		}
		if( !exist ) return;

		int wParam = message.wParam;
		// Same error checks as handleCmdResult, but the message is shown on this screen and the
		// current list is kept.
		if(wParam!=0)
		{
			AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
			return;
		}

		Object lParam = message.lParam;
		if( null == lParam )
		{
			AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
			return ;
		}

		switch( cmdReply )
		{
		case 214:
		{
			// The stored object carries the paging fields that loadSummaries uses to number the
			// rows.
			srhSign = (SrhSign)lParam;
			
		}
		break;
		case 164:
		{
			srhTrack = (SrhTrack)lParam;
		}
		break;
		default:
			break;		
		}
		loadSummaries();

	}	
    
	
	@Override
	public void onAdapterItemClick(ArrayAdapter<?> arrayAdapter, int index, View view, ListItem it, Object tag)
	{
		// Ignores clicks from any adapter except this list's own.
		if( arrayAdapter != adapter ) return;

		Bundle b = new Bundle();
		b.putInt("iCmdReply", cmdReply);
		// index is the position within the current page, the same value given to each ListItem as
		// its tag.
		b.putInt("nIndex", index);
		ActivityUtil.startActivityWithBundle(this, OvobjDigestActivity.class, b);
	}	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) //意图数据
	{
		int ret = ActivityUtil.handleActivityResult(this, requestCode, resultCode, data);
		// A positive result means ActivityUtil already handled it; only 0 is acted on below, and
		// negative results match no case.
		if( ret > 0 ) return;
		if( null == data ) return ;
    	Bundle b;
        if( (null == (b=data.getExtras())) ) return;
        
        switch( ret )
        {
        case 0:
        {
        	int iCmdReply = b.getInt("iCmdReply");
        	long lVaue_idUser = b.getLong("lVaue_idUser");
        	// A user id of 0 sends nothing and leaves the screen unchanged.
        	if( lVaue_idUser==0)return;
			String strTitle = null;

			if( iCmdReply == 214 )
			{//用于检索服务器签到记录
				strTitle = LangStrings.get("UTF8_SIGNATURE");
				JNIOmClient.SendSrhSign1( lVaue_idUser, 0, 0, 0, 0, 0, 0, 0, 10);
			}
			else if( iCmdReply == 164 )
			{//用于检索服务器挂载的track
				strTitle = LangStrings.get("UTF8_TRACK");
				JNIOmClient.SendSrhTrack1( lVaue_idUser, 0, 0, 0, 0, 0, 0, 0, 0,10);
			}
			else return ;
			
			ActivityUtil.setText(titleView, strTitle);
			// Switching cmdReply here makes the coming reply and loadSummaries follow the newly
			// chosen mode.
			this.cmdReply = iCmdReply;
			pendingRequest = AppDialogs.showWaitDialog(this, iCmdReply, null, true);

        }break;
        }
	}


	@Override
	public void onClick(View v) 
	{
		if(v == titleLeftButton)
		{
			finish();
		}
		else if(v == titleRightButton)
		{
			openMapActivity();	
		}
		else if(v == prevButton)
		{
			changePage(-1);
		}
		else if(v == nextButton)
		{
			changePage(+1);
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

		setContentView(R.layout.list_title_tool_bar);

    	// initBundleData has already called finish when it returns false; returning here skips all
    	// view setup, so adapter stays null and instance is never set.
    	if( !initBundleData() ) return;	//没有数据，出错返回

        titleView = (TextView)findViewById(R.id.textView_tTitle);
    	titleLeftButton = (Button)findViewById(R.id.btn_titleLeft);
    	titleRightButton = (Button)findViewById(R.id.btn_titleRight);

    	listView = (ListView)findViewById(R.id.listView_l);
    	
    	toolTitleView = (TextView)findViewById(R.id.textView_tooltitle);
        prevButton = (Button)findViewById(R.id.btn_toolLeft);
        nextButton = (Button)findViewById(R.id.btn_toolRight);

    	setButtonTexts();
    	
    	ActivityUtil.setVisibility(titleRightButton, View.VISIBLE);
        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);

        //列表
        listView.setOnItemClickListener(this);
        adapter = new ListItemAdapter(this, items, R.drawable.sr_img_detail_disclosure);
        listView.setAdapter(adapter);
    	
        ActivityUtil.setVisibility(nextButton, View.VISIBLE);
        ActivityUtil.setVisibility(toolTitleView, View.VISIBLE);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);      

        String strTitle = "";
    	if( cmdReply == 214 )
    	{//用于检索服务器签到记录
    		strTitle = LangStrings.get("UTF8_SIGNATURE");
    	}
    	else if( cmdReply == 164 )
    	{//用于检索服务器挂载的track
    		strTitle = LangStrings.get("UTF8_TRACK");
    	}
		ActivityUtil.setText(titleView, strTitle);

		// Fills the list from whatever summaries JNIOMapSrv holds now; in track mode the reply to
		// the request sent in initBundleData reloads it later.
		loadSummaries();
		instance = this;
	}

	@Override
	protected void onDestroy()
	{
		instance = null;
    	// Passes false for both reply codes this screen handles before the activity is torn down.
    	OmCmdCallback.SetCmdCallback(214, false, 0, this);	//用于检索服务器签到记录
    	OmCmdCallback.SetCmdCallback(164, false, 0, this);	//用于检索服务器挂载的track
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(parent == listView)
    	{
			VcLatLngLv lvll = null;
			
        	if( cmdReply == 214 )
        	{//用于检索服务器签到记录
        		// A native pointer for the row; 0 means there is no summary at that position, so
        		// nothing happens.
        		long pObj = JNIOMapSrv.GetSignSummaryPointer(position);
        		if( pObj == 0 ) return;

    			lvll = JNIOMapSrv.GetLlGoL( 25, pObj );
        	}
        	else if( cmdReply == 164 )
        	{//用于检索服务器挂载的track
        		long pObj = JNIOMapSrv.GetTrackSummaryOnePointer(position);
        		if( pObj == 0 ) return;

    			lvll = JNIOMapSrv.GetLlGoL( 24, pObj );
        	}

        	// lvll stays null when cmdReply is neither code, and then no jump is made.
        	if( null == lvll ) return;
			//显示后再跳转到地图界面
			AppDialogs.setMapJumpLocation( lvll );
			openMapActivity();
    	}
	}

	//装载初始数据
	//以bundle数据为输入数据
	boolean initBundleData()
	{
		Bundle b = this.getIntent().getExtras(); 
        if( null == b )
        {
        	DebugLog.log(this, "InitBundleData bundle == null");
			this.finish();
        	return false;
        }

        cmdReply = b.getInt("iCmdReply");

    	if( cmdReply == 214 )
    	{//用于检索服务器签到记录
    		srhSign = (SrhSign) b.getSerializable("srhSign");
			if( null == srhSign )
			{
				DebugLog.log(this, "InitBundleData srhSign == null");
				this.finish();
				return false;
			}
    	}
    	else if( cmdReply == 164 )
    	{//用于检索服务器挂载的track
			srhTrack = (SrhTrack) b.getSerializable("srhTrack");

			if( null == srhTrack )
			{
				DebugLog.log(this, "InitBundleData srhTrack == null");
				this.finish();
				return false;
			}

			//头一次，发送到服务器请求信息
			srhTrack.iPageNo= 0;
			JNIOmClient.SendSrhTrack6(srhTrack, 0);
			pendingRequest = AppDialogs.showWaitDialog(this, cmdReply, null, true);
    	}
    	else
    	{
			DebugLog.log(this, "InitBundleData unknown iCmdReply");
			this.finish();
			return false;
    	}
    	
		return true;
	}	
	
    	
	void setButtonTexts()
	{
		ActivityUtil.setText(titleRightButton, LangStrings.get("UTF8_MAP"));
		ActivityUtil.setText(toolTitleView, "");
		ActivityUtil.setText(prevButton, LangStrings.get("UTF8_PREVIOUS_PAGE"));
		ActivityUtil.setText(nextButton, LangStrings.get("UTF8_NEXT_PAGE"));
	}
	

	void openMapActivity()
	{
		ActivityUtil.prepareJump(this, null);

		Bundle b = new Bundle();
		b.putInt("iCmdReply", cmdReply);
		// Both objects are written even though one of them is null in either mode.
		b.putSerializable("srhSign", srhSign);
		b.putSerializable("srhTrack", srhTrack);

		//跳转到地图界面
		MapStateUtil.current.jumpToMap(this.getClass(), b, null);
	}
	
	//用于显示搜索的结果
	void loadSummaries()
	{
		items.clear();
		String s;

		int iStart, iPage=0;
    	if( cmdReply == 214 )
    	{//用于检索服务器签到记录
			SignSummary oSignSummary[] = JNIOMapSrv.GetSignSummaryAll();
			
			int total = ArrayStrUtil.arrayLength(oSignSummary);
			// Ranks run across pages: with iPageNo 2 and nPageItem 10, iStart is 20 and the first
			// row shows rank 21.
			iStart = srhSign.iPageNo*srhSign.nPageItem;
			for( int i=0; i<total; i++)
			{
				SignSummary ss = oSignSummary[i];
				String strID = ArrayStrUtil.toStr(JNIOCommon.GetAnonymityName(ss.iPubFlag, ss.idUser, ss.strUserName));
				strID = ArrayStrUtil.toStr(strID);

				s = LangStrings.get("UTF8_RANKING") + ": " + (iStart+i+1)
					+  "\n" + LangStrings.get("UTF8_AUTHOR_ID") + ": " + strID
					+  "\n" + LangStrings.get("UTF8_CONTRIBUTION_DEGREE") + ": " + ss.nScore
					+  "\n" + LangStrings.get("UTF8_SIGNATURE_CONTENT") + ": " + ArrayStrUtil.toStr(ss.strSignTxt)
					+  "\n" + LangStrings.get("UTF8_SIGNATURE_TM") + ": " + DateUtil.formatTime(ss.iTime, "yyyy-mm-dd hh:mi");
				if( JNIOCommon.IsShowPubName(ss.iPubFlag, ss.idUser) && ArrayStrUtil.strLength(ss.strSignName)>0 )
				{
					s += "\n" + LangStrings.get("UTF8_NAME") +  ": " + ArrayStrUtil.toStr(ss.strSignName);
				}

				// The tag i is the row's index within the page, not its global rank.
				ListItem li = new ListItem(s, i);
				li.listener = this;
				this.items.add(li);
			}
			
			iPage = srhSign.iPageNo+1;
    	}
    	else if( cmdReply == 164 )
    	{//用于检索服务器挂载的track
			TrackSummary oTrackSummary[] = JNIOMapSrv.GetTrackSummaryAll();

			int total = ArrayStrUtil.arrayLength(oTrackSummary);
			iStart = srhTrack.iPageNo*srhTrack.nPageItem;
			for( int i=0; i<total; i++)
			{
				TrackSummary ts = oTrackSummary[i];

				String strID = ArrayStrUtil.toStr(JNIOCommon.GetAnonymityName(ts.flagPub, ts.idUser, ts.strName));
				strID = ArrayStrUtil.toStr(strID);
				s = LangStrings.get("UTF8_RANKING")+": "+ (iStart+i+1)
				+ "\n" + LangStrings.get("UTF8_TRACK_NAME")+": " + ArrayStrUtil.toStr(ts.strTitle)
				+ "\n" + LangStrings.get("UTF8_AUTHOR_ID") + ": "+ strID
				+ "\n" + LangStrings.get("UTF8_TRACK_HOT") + ": " + ts.nScore;
				
				ListItem li = new ListItem(s, i);
				li.listener = this;
				this.items.add(li);
			}
			
			iPage = srhTrack.iPageNo+1;
    	}
    	
    	// Page label is 1-based: iPageNo 0 shows "1"; if cmdReply matches neither code it shows 0
    	// and the list is empty.
    	ActivityUtil.setText(toolTitleView, LangStrings.format("%d", iPage));
    	
		adapter.notifyDataSetChanged();
	}
	
	//nDelta -1 表示查上一页，＋1表示查下一页
	void changePage(int nDelta)
	{
		if( nDelta==0 ) return;
		
    	if( cmdReply == 214 )
    	{//用于检索服务器签到记录
		
			int count = JNIOMapSrv.GetSignSummaryCount();

    		//本页未满时已是最后一页
			if(count < srhSign.nPageItem && nDelta>0 ) 
			{
				AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_LAST_PAGE") );
				return ;
				
			}
			
			// Example: on page 0 with nDelta -1 this gives -1, so the first-page message is shown
			// and nothing is sent.
			int iPageNo_tmp = srhSign.iPageNo+nDelta;
			if(iPageNo_tmp<0)
			{
				AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_FIRST_PAGE") );
				return ;
			}
			
        	// srhSign.iPageNo is not changed here; onCmdReply replaces srhSign with the reply's
        	// object before the rows are renumbered.
        	JNIOmClient.SendSrhSign6( srhSign, iPageNo_tmp );
		
		}
    	else if( cmdReply == 164 )
    	{//用于检索服务器挂载的track
		
			int count = JNIOMapSrv.GetTrackSummaryCount();
    		//本页未满时已是最后一页
			if(count < srhTrack.nPageItem && nDelta>0 ) 
			{
				AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_LAST_PAGE") );
				return ;
			}
			
			int iPageNo_tmp = srhTrack.iPageNo+nDelta;
			if(iPageNo_tmp<0)
			{
				AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_FIRST_PAGE") );
				return ;
			}
			
        	JNIOmClient.SendSrhTrack6( srhTrack, iPageNo_tmp );

    	}
    	else
    	{
    		return;
    	}
    	
    	// Reached only after a request was sent; the branches that show a message return before
    	// this point.
    	pendingRequest = AppDialogs.showWaitDialog(this, cmdReply, null, true);
    	
	}	
}
