/*
 * Shows one of three server rankings, page by page: areas (230), signs (232) or users (234),
 * chosen by the iCmdReply extra. onCreate sends the first page request. onCmdReply accepts the
 * matching reply, frees the earlier native buffer through clearData, and keeps the echoed request
 * (rankingReq or srhSign) and the new dataPointer. refreshList then turns these into ListItem
 * text. The paging buttons and the title-right level/sort picker send new requests whose replies
 * return by the same path. Tapping an item sets a map target and finishes, or, for users, sends a
 * sign search whose reply 214 is handed to OvobjResultActivity.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.PendingRequest;
import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

/**
 * The activity is its own dialog-dismiss and command-reply listener, so the same instance is
 * passed to the wait dialog and to OmCmdCallback registration.
 */
public class RankingListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogDismissListener, CmdCallbackListener
{
	TextView titleText;				//标题
	Button btnTitleLeft;
	Button btnTitleRight;
	ListView listView;				//列表
	TextView toolText;
	Button btnToolLeft;
	Button btnToolRight;

	ArrayList<ListItem> items = new ArrayList<ListItem>();	//列表
	/**
	 * Built in onCreate over the items list itself, so refreshList edits items in place and then
	 * calls notifyDataSetChanged instead of creating a new adapter.
	 */
	ListItemAdapter adapter = null;

	// 230: area ranking, 232: sign ranking, 234: user ranking
	int cmdReply;
	/**
	 * Echoed request of a sign ranking reply (232); holds the page number and page size that
	 * refreshList and changePage read.
	 */
	SrhSign srhSign = null;
	/**
	 * Echoed request for area (230) and user (234) replies, since both cast their reply data to
	 * this type.
	 */
	GetRankingReq rankingReq = null;
	/**
	 * Native buffer taken over from the last accepted reply; while nonzero it is held here and
	 * released only by clearData, before replacement or on destroy.
	 */
	long dataPointer = 0;
	/**
	 * Record count of the last reply, taken from arg1; used as the read count for the native
	 * arrays and to detect a short last page.
	 */
	int itemCount = 0;
	/**
	 * Page size of the first request and of picker-triggered requests; paging reuses the size
	 * echoed in the reply.
	 */
	int pageSize = 10;
	/**
	 * Level for the area ranking, first read from the iLevel extra and later replaced by the level
	 * picker.
	 */
	int areaLevel;
	/**
	 * Sort key for the user ranking; onCreate starts it at 1, and the picker offers 1, 2 or 3.
	 */
	int userSortType;

	/**
	 * Wait dialog for the pending sign search; set back to null when it is dismissed or when
	 * checkReply accepts a reply.
	 */
	PendingRequest progressDialog = null;
	
	/**
	 * Returns true only for the dialog this activity tracks, and drops the reference so later
	 * replies no longer check it.
	 */
	@Override
	public boolean onDialogDismissed(AlertDialog dialog) 
	{
		if( progressDialog == dialog )
		{
			progressDialog = null;
			return true;
		}
		return false;
	}

	@Override 
	public void onCmdReply( CmdMessage msg )
	{
		int iCmd = msg.cmd;
		int arg1 = msg.arg1;
		int arg2 = msg.arg2;

		// Lets the pending wait dialog close on this reply before the reply itself is handled.
		if( progressDialog != null )
		{
			if( progressDialog.checkReply(iCmd, this) )
				progressDialog = null;
		}
		
		// reply to the sign search sent from a user item
		if( iCmd == 214 )
		{
			// A nonzero arg2 is reported as a timeout, and nothing else is done with the reply.
			if( arg2 != 0 )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			if( msg.data == null )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			OvobjResultActivity.handleCmdResult(this, iCmd, arg2, msg.data);
		}
		else if( iCmd == 230 
				|| iCmd == 232
				|| iCmd == 234
				)
		{
			// A reply for a ranking kind other than the one shown is not kept: its native buffer
			// is freed at once and an error naming both codes is shown.
			if( iCmd != cmdReply )
			{
				if( msg.dataPointer != 0 )
					JNIOmShare.OmFree( msg.dataPointer );
				
				String sErr = LangStrings.format("%s(iCmd[%d] != iCmdReply[%d])", LangStrings.getString("UTF8_UNKNOWN_ERR"), iCmd, cmdReply);
				DebugLog.log( this, sErr );
				AppDialogs.showMessage(this, sErr);
				return;
			}
			// Frees the previous page's buffer before a new one is stored, so at most one buffer
			// is held; a reply without data therefore leaves none.
			clearData();
			
			if( msg.data == null )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			itemCount = arg1;
			// Area and user replies carry a GetRankingReq echo and sign replies carry a SrhSign,
			// so later code reads whichever one matches cmdReply.
			if( iCmd == 230 )
			{
				rankingReq = (GetRankingReq) msg.data;
				dataPointer = msg.dataPointer;
			}
			else if( iCmd == 232 )
			{
				srhSign = (SrhSign) msg.data;
				dataPointer = msg.dataPointer;
			}
			else
			{
				rankingReq = (GetRankingReq) msg.data;
				dataPointer = msg.dataPointer;
			}
			refreshList();	
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A nonnegative return means the shared helper has handled the result, so it is not
		// processed again here.
		if ( ActivityUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
			return;
		Bundle bl = ActivityUtil.getResultExtras(resultCode, data);
		if( bl == null )
			return;
		
		// result of the single check list
		if( requestCode == 1 )
		{
			int nSelect = bl.getInt("nSelect");
			int iData = bl.getInt("iData");
			int[] iValueList = bl.getIntArray("iValueList");
			
			// iData echoes the cmdReply passed to the picker, so a choice made for another ranking
			// kind is ignored.
			if( iData != cmdReply || iValueList == null )
				return;
			
			// nSelect indexes the value list built in onClick; for example, the third row of the
			// level list gives iValueList[2] = 14.
			int iValue = iValueList[nSelect];
			if( cmdReply == 230 )
			{
				areaLevel = iValue;
				// A new level or sort key always restarts at page 0 with pageSize records.
				JNIOmClient.SendGetRankingArea(areaLevel, 0, pageSize);
			}
			else if( cmdReply == 234 )
			{
				userSortType = iValue;
				JNIOmClient.SendGetRankingUser(userSortType, 0, pageSize);
			}
		}
	}
	@Override
	public void onClick(View v) 
	{
		if( v == btnTitleLeft )
			finish();
		else if( v == btnTitleRight )
		{
            ArrayList<String> items = new ArrayList<String>();
            int[] iValueList = null;
            int iSel = 0;
            String sTitle = null;
            // The three sort labels are paired in order with the values 1, 2 and 3.
            if( cmdReply == 234 )
            {
            	sTitle = LangStrings.getString("UTF8_SORT");
            	items.add(LangStrings.getString("UTF8_MAP_ACTIVE_CNT"));
            	items.add(LangStrings.getString("UTF8_SIGN_AREA_CNT"));
            	items.add(LangStrings.getString("UTF8_MAP_SIGN_CNT"));
            	
            	iValueList = new int[]{1, 2, 3};               	
            	iSel = userSortType;
            }
            else if( cmdReply == 230 )
            {
            	sTitle = LangStrings.getString("UTF8_LEVEL");
            	iValueList = new int[16];
            	
            	// levels listed from 16 down to 1
            	for( int iLevel = 16; iLevel >= 1; iLevel -= 1 )
	            {
	            	String sName = LangStrings.format("%s", iLevel);
	            	// Index 16 - iLevel puts level 16 in row 0 and level 1 in row 15, keeping each
	            	// label beside its value.
	            	int iIndex = 16 - iLevel;
	            	items.add(sName);
	            	iValueList[iIndex] = iLevel;
	            }
            	iSel = areaLevel;
            }
            else
            {
            	// The sign ranking has no picker, and onCreate hides its title-right button.
            	return;
            }
            // Request code 1 and cmdReply passed as data let onActivityResult route the result and
            // check it.
            SingleCheckActivity.startWithSelection(
            		this, 
					1, 
					sTitle, 
					items, iValueList, 
					iSel, 
					cmdReply);	
		}
		else if( v == btnToolLeft )
			changePage(-1);
		else if( v == btnToolRight )
			changePage(1);		
	}
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{	
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_tool_bar);
		// initBundleData has already called finish on failure; returning here skips the view setup
		// of a closing screen.
		if( false == initBundleData() )
			return;
		
		titleText		= (TextView) findViewById(R.id.textView_tTitle);
		btnTitleLeft 	= (Button) findViewById(R.id.btn_titleLeft);
		btnTitleRight 	= (Button) findViewById(R.id.btn_titleRight);
		listView		= (ListView) findViewById(R.id.listView_l);
		toolText		= (TextView) findViewById(R.id.textView_tooltitle);
		btnToolLeft		= (Button) findViewById(R.id.btn_toolLeft);
		btnToolRight		= (Button) findViewById(R.id.btn_toolRight);
		// Sets default texts; the title-right text is overwritten below for the area and user
		// rankings.
		setButtonTexts();

		ActivityUtil.setVisibility(btnTitleRight, View.VISIBLE);
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		adapter =new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		ActivityUtil.setVisibility(btnToolRight, View.VISIBLE);
		ActivityUtil.setVisibility(toolText, View.VISIBLE);
		btnToolLeft.setOnClickListener(this);
		btnToolRight.setOnClickListener(this);


		// Registers for the chosen ranking reply code before the first request is sent; onDestroy
		// unregisters the same code.
		OmCmdCallback.SetCmdCallback(cmdReply,true,0,this);
		
		String sTitle = "";
		if( cmdReply == 230 )
		{
			sTitle = LangStrings.getString("UTF8_AREA_CONTRIBUTE_RANK_LIST");

			ActivityUtil.setText(btnTitleRight, LangStrings.getString("UTF8_LEVEL"));
			
			// Each branch asks for page 0 with pageSize records, and the reply arrives in
			// onCmdReply.
			JNIOmClient.SendGetRankingArea( areaLevel, 0, pageSize );
		}
		else if( cmdReply == 232 )
		{
			sTitle = LangStrings.getString("UTF8_SIGNA_CONTRIBUTE_RANK_LIST");

			ActivityUtil.setVisibility(btnTitleRight, View.INVISIBLE);
			
			JNIOmClient.SendGetRankingSign( 0, pageSize );
		}
		else if( cmdReply == 234 )
		{
			sTitle = LangStrings.getString("UTF8_USR_RANK_LIST");
			userSortType = 1;
			
			ActivityUtil.setText(btnTitleRight, LangStrings.getString("UTF8_SORT"));
			
			JNIOmClient.SendGetRankingUser( userSortType, 0, pageSize );	
		}
		ActivityUtil.setText(titleText, sTitle);
	}
	@Override
	protected void onDestroy()
	{
		// Unregisters both reply codes this screen uses, then frees any native buffer still held.
		OmCmdCallback.SetCmdCallback( cmdReply, false, 0, this );
		OmCmdCallback.SetCmdCallback(214,false,0,this);
		clearData();
		super.onDestroy();
	}
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position,long id )
    {
		if( parent == listView )
    	{
    		// position indexes items, which refreshList fills in reply order.
    		ListItem item = items.get(position);
    		if( cmdReply == 230 )
    		{
    			int iMap = item.mapId;
    			int iLevel = item.mapLevel;
    			
    			// Converts the stored map index and level to a coordinate; if that fails, the
    			// screen stays open.
    			VcLatLng ll = JNIOCommon.MapIndexToGoogleLl(iMap, iLevel);
    			if( ll == null )
    				return;
    			VcLatLngLv ll_lv = new VcLatLngLv();
    			ll_lv.lat 		= ll.lat;
    			ll_lv.lng 		= ll.lng;
    			ll_lv.iLevel 	= iLevel;
    			
    			AppDialogs.setMapTarget(ll_lv);
    			ActivityUtil.finishWithResult(this, null);
    		}
    		else if( cmdReply == 232 )
    		{
    			// Sign items are read straight from the native buffer by position, so a buffer
    			// must exist and position must lie within this page's count.
    			if( dataPointer == 0 || itemCount == 0 )
    				return;
    			if( position >= itemCount )
    				return;
    			
    			long lSummary = JNIOMapSrv.GetSignSummaryPointer2(dataPointer, position);
		    	JNIOMapSrv.ShowSignSummary(lSummary);
		    	
		    	VcLatLngLv ll_lv = JNIOMapSrv.GetLlGoL(25, lSummary);
		    	if( ll_lv == null )
	    			return;
    			AppDialogs.setMapTarget(ll_lv);
    			ActivityUtil.finishWithResult(this, null);
    		}
    		else if( cmdReply == 234 )
    		{
    			// Searches signs by the tapped user's id, asks for 10 results, and shows a wait
    			// dialog tied to reply 214.
    			JNIOmClient.SendSrhSign1(item.userId, 0, 0, 0L, 0L, 0L, 0L, 0, 10);
    			progressDialog = AppDialogs.showWaitDialog(this, 214, null, true);
    		}
    	}
    }
	boolean initBundleData()
	{
		Bundle bl = getIntent().getExtras();
    	if( bl == null )
    	{
    		DebugLog.log( this, "InitBundleData bundle == null" );
    		this.finish();
    		return false;
    	}
    	
    	// A missing key reads as 0, which fails the check below and closes the screen.
    	cmdReply = bl.getInt("iCmdReply");
    	areaLevel = bl.getInt("iLevel");
    	if( cmdReply != 234 
    			&& cmdReply != 232
    			&& cmdReply != 230
    			)
    	{
    		DebugLog.log( this, "InitBundleData Unknown iCmdReply=%d", cmdReply);
    		this.finish();
    		return false;
    	}
    	
    	return true;
	}
	void setButtonTexts()
	{
		ActivityUtil.setText(btnTitleRight, LangStrings.getString("UTF8_OK"));
		
        ActivityUtil.setText(toolText, "");
        ActivityUtil.setText(btnToolLeft, LangStrings.getString("UTF8_PREVIOUS_PAGE"));
        ActivityUtil.setText(btnToolRight, LangStrings.getString("UTF8_NEXT_PAGE"));
	}
	
	/**
	 * Drops both echoed requests and frees the native buffer once, zeroing the pointer so a
	 * repeated call does nothing.
	 */
	public void clearData()
	{
		srhSign = null;
		rankingReq = null;
		if( dataPointer != 0 )
		{
			JNIOmShare.OmFree(dataPointer);
			dataPointer = 0;
		}
	}
	void refreshList()
	{		
		// Clears items first, so a missing buffer leaves an empty list instead of the previous
		// page.
		items.clear();
		
		if( dataPointer == 0 )
		{
			AppDialogs.showMessage(this, LangStrings.format("%s[lDataPointer==0]", LangStrings.getString("UTF8_ILLEGAL_ERROR")));
			adapter.notifyDataSetChanged();
			return;
		}
		
		// The page shown to the user counts from one, so iPageNo 0 is displayed as 1.
		int iCurPage = 0;
		if( cmdReply == 230 )
		{
			JNIOmClient.SendGetPubSignMaxContributeInfo(dataPointer, itemCount);
			
			VcRankingAreaReply[] rankingAreas = JNIOMapSrv.getRankingAreaReplys(dataPointer, itemCount);
			int count = ArrayStrUtil.getLength(rankingAreas);
			
			for( int i = 0; i < count; ++i )
			{
    			VcRankingAreaReply areaReply = rankingAreas[i];
    			final String sRealName = ArrayStrUtil.bytesToString(JNIOCommon.GetAnonymityName(areaReply.iPubFlag, areaReply.idMaxContribute, areaReply.strUser));
    			// The rank is the absolute position across pages: with iPageNo 2, nPageItem 10 and
    			// i 0 it is 2*10+0+1 = 21.
    			final String sText = LangStrings.getString("UTF8_RANKING") + ": " + (rankingReq.iPageNo * rankingReq.nPageItem + i + 1)
    						+ "\n" + LangStrings.getString("UTF8_MAP_AREA_ID") + ": " + rankingReq.iLevel + "-" + JNIOMapLib.getIntH(areaReply.idMap) + "-" + JNIOMapLib.getIntL(areaReply.idMap)
    						+ "\n" + LangStrings.getString("UTF8_MAP_AREA_CONTRIBUTE") + ": " + areaReply.iTotalContribute
        					+ "\n" + LangStrings.getString("UTF8_MAP_SIGN_CNT") + ": " + areaReply.nSignCnt
        					+ "\n" + LangStrings.getString("UTF8_MAP_PILEUP_SCORE") + ": " + areaReply.iPileupScore
        					+ "\n" + LangStrings.getString("UTF8_MAP_PILEUP_OB") + ": " + (areaReply.iPileupOb + areaReply.iPileupIob)
    						+ "\n" + LangStrings.getString("UTF8_MAP_MAX_CONTRIBUTE_USER") + ": " + sRealName;
    			ListItem item = new ListItem(sText, i);
    			// Keeps the map id and level on the item so onItemClick can locate the area.
    			item.mapId = areaReply.idMap;
    			item.mapLevel = rankingReq.iLevel;
    			items.add(item);
			}
			iCurPage = rankingReq.iPageNo  + 1;
		}
		else if( cmdReply == 232 )
		{
			SignSummary[] ssList = JNIOMapSrv.GetSignSummaryAll( dataPointer, itemCount );
			int count = ArrayStrUtil.getLength(ssList);
			for( int i = 0; i < count; ++i )
			{
				SignSummary ss = ssList[i];
    			final String sName = ArrayStrUtil.bytesToString(JNIOCommon.GetAnonymityName(ss.iPubFlag, ss.idUser, ss.strUserName));
    			String sText = LangStrings.getString("UTF8_RANKING") + ": " + (srhSign.iPageNo * srhSign.nPageItem + i + 1)
    						+ "\n" + LangStrings.getString("UTF8_AUTHOR_ID") + ": " + sName
        					+ "\n" + LangStrings.getString("UTF8_CONTRIBUTION_DEGREE") + ": " + ss.nScore
        					+ "\n" + LangStrings.getString("UTF8_DONOR_TIME") + ": " + ss.nSupport
    						+ "\n" + LangStrings.getString("UTF8_SIGNATURE_CONTENT") + ": " + ArrayStrUtil.bytesToString(ss.strSignTxt)
        					+ "\n" + LangStrings.getString("UTF8_SIGNATURE_TM") + ": " + DateUtil.formatTime(ss.iTime, "yyyy-mm-dd hh:mi");
    			
    			String strMaxContribute = "";
    			// The top supporter is named only when the flag is nonnegative, the id is set and
    			// the supporter is not the author; otherwise the field stays blank.
    			if( ss.iMaxSupportPubFlag >= 0 && ss.idMaxSupportUid != 0 && ss.idMaxSupportUid != ss.idUser )
				{
					String sMaxSupportName = ArrayStrUtil.bytesToString(JNIOCommon.GetAnonymityName(ss.iMaxSupportPubFlag, ss.idMaxSupportUid, ss.strMaxSupportName));
					strMaxContribute = sMaxSupportName;
				}
    			sText += String.format("\n%s: ", LangStrings.getString("UTF8_MAP_MAX_CONTRIBUTE_USER"));
    			sText += strMaxContribute;
    			
    			boolean isShowName = JNIOCommon.IsShowPubName(ss.iPubFlag, ss.idUser);
    			// Name and comment stay masked unless IsShowPubName allows them for this author.
    			String strName = "******", strComment = "******";
    			if( isShowName )
    			{
    				strName = ArrayStrUtil.bytesToString(ss.strSignName);
        			strComment = ArrayStrUtil.bytesToString(ss.strSignComment);
    			}
    			sText += String.format("\n%s: ", LangStrings.getString("UTF8_NAME"));
    			sText += strName;
    			sText += String.format("\n%s: ", LangStrings.getString("UTF8_COMMENT"));
    			sText += strComment;

    			ListItem item = new ListItem(sText, i);
    			items.add(item);
			}
			iCurPage = srhSign.iPageNo  + 1;
		}
		else if( cmdReply == 234 )
		{
			VcRankingUserReply[] rankingUsers = JNIOMapSrv.getRankingUserReplys(dataPointer, itemCount);
			int count = ArrayStrUtil.getLength(rankingUsers);
			
			for( int i = 0; i < count; ++i )
			{
    			VcRankingUserReply userReply = rankingUsers[i];
    			final String sName = ArrayStrUtil.bytesToString(JNIOCommon.GetAnonymityName(userReply.iPubFlag, userReply.idUser, userReply.strUser));
    			final String sText = LangStrings.getString("UTF8_RANKING") + ": " + (rankingReq.iPageNo * rankingReq.nPageItem + i + 1)
    						+ "\n" + LangStrings.getString("UTF8_AUTHOR_ID") + ": " + sName
    						+ "\n" + LangStrings.getString("UTF8_MAP_ACTIVE_CNT") + ": " + userReply.nWorldFirst
    						+ "\n" + LangStrings.getString("UTF8_SIGN_AREA_CNT") + ": " + userReply.nMeFirst
    						+ "\n" + LangStrings.getString("UTF8_MAP_SIGN_CNT") + ": " + userReply.nSignCnt
						    + "\n" + LangStrings.getString("UTF8_PUBLISH_TRACK_CNT") + ": " + userReply.nTrackCnt;
    			ListItem item = new ListItem(sText, i);
    			// Keeps the user id for the sign search sent when the item is tapped.
    			item.userId = userReply.idUser;
    			
    			items.add(item);
			}
			iCurPage = rankingReq.iPageNo  + 1;
		}
		ActivityUtil.setText(toolText, LangStrings.format("%d", iCurPage));

        adapter.notifyDataSetChanged();
	}
	
	// -1: already on the first page, -2: already on the last page
	void changePage(int bForward)
	{
		int iPage = -1;
		if( cmdReply == 230 || cmdReply == 234 )
		{
			// No reply has been accepted yet, so there is no page to move from.
			if( rankingReq == null )
				return;
			if( bForward <= 0 && rankingReq.iPageNo == 0 )
				iPage = -1;
			else if( bForward > 0 && itemCount < rankingReq.nPageItem )
				iPage = -2;
			else if( bForward != 0 )
				iPage = rankingReq.iPageNo + bForward;
			else
				iPage = 0;
		}
		else if( cmdReply == 232 )
		{
			if( srhSign == null )
				return;
			if( bForward <= 0 && srhSign.iPageNo == 0 )
				iPage = -1;
			else if( bForward > 0 && itemCount < srhSign.nPageItem )
				iPage = -2;
			else if( bForward != 0 )
				iPage = srhSign.iPageNo + bForward;
			else
				iPage = 0;
		}
		else
		{
			return;
		}
		if( iPage < 0 )
		{
			if( iPage == -1 )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_ALREADY_FIRST_PAGE"));
			}
			else if( iPage == -2 )
			{
				AppDialogs.showMessage(this, LangStrings.getString("UTF8_ALREADY_LAST_PAGE"));
			}
			return;
		}
		// The request reuses the echoed level, sort type and page size, and its reply replaces the
		// buffer through onCmdReply.
		if( cmdReply == 230 )
			JNIOmClient.SendGetRankingArea( rankingReq.iLevel, iPage, rankingReq.nPageItem );	
		else if( cmdReply == 232 )
			JNIOmClient.SendGetRankingSign( iPage, srhSign.nPageItem );
		else if( cmdReply == 234 )
			JNIOmClient.SendGetRankingUser( rankingReq.iSortType, iPage, rankingReq.nPageItem );
	}
}
