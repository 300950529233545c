/*
 * Shows a summary of one map block, picked by the level and map id in the launching intent, as a
 * list that buildItems rebuilds from this activity's fields. Public info is read once in onCreate.
 * First-sign info and the top users' comments arrive later as command replies 228 and 294, and
 * each reply updates fields and calls buildItems. Tapping a comment header's button opens a text
 * editor, and the edited text is stored, sent through JNIOmClient and shown at once. The three
 * reply callbacks are registered in onCreate before the requests go out and removed in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class BlockSummaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,DialogDismissListener, ItemClickListener{
	TextView	titleText;
	Button		leftButton;
	Button		rightButton;
	ListView	listView;
	
	/**
	 * The adapter gets this list once in onCreate, so buildItems refills it in place rather than
	 * replacing it.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ItemAdapter adapter =null;
	
	int level;
	int mapId;
	
	/**
	 * Set only by a 228 reply whose level and map match this screen; while it is null the
	 * first-sign row is left out.
	 */
	GetFirstSignInfo firstSignInfo=null;
	/**
	 * Null when the lookup in onCreate finds nothing; every row that reads it then keeps an empty
	 * detail, and no comment request is sent.
	 */
	VcMapPubInfo mapPubInfo = null;
	
	/**
	 * Each flag is true only when the logged-in user id is positive and equals that top user's id;
	 * it picks the style of the matching comment header.
	 */
	boolean isMaxContributeUser = false;
	boolean isMaxNewSignUser = false;
	
	/**
	 * Set by a 294 reply when no comment was found for that user, so buildItems shows the none
	 * text; both stay false until the reply, so the detail is blank while waiting rather than
	 * none.
	 */
	boolean contributeNone = false;
	boolean newSignNone= false;
	String contributeComment = null;
	String newSignComment = null;
	
	/**
	 * Handles the three command ids registered in onCreate; a reply with any other id changes
	 * nothing.
	 */
	@Override
	public void onCmdReply(CmdMessage cmd) {
		int cmdId = cmd.cmdId;
		int result = cmd.result;
		int status = cmd.status;
		
		// A non-zero status is reported as a timeout and null data as a failure; neither changes
		// the list.
		if( cmdId	==	228 ){
			if( 0	!=	status)
			{
				AppDialogs.showMessage(BlockSummaryActivity.this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
				return;
			}
			if( null == cmd.data )
			{
				AppDialogs.showMessage(BlockSummaryActivity.this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return;
			}
			
			GetFirstSignInfo info = (GetFirstSignInfo)cmd.data;
			// Drops replies for another block, so an answer for level 12 never fills the screen of
			// a level 13 block.
			if( info.iMapID != mapId || info.iLevel != level )
			{
				return;
			}
			
			firstSignInfo = info;
			
			buildItems();
		}else if( cmdId	==	294 ){
			// Reset first so each reply rebuilds both comments from scratch.
			contributeNone = false;
			newSignNone = false;
			contributeComment = null;
			newSignComment = null;
			
			MapInfoComment[]a_mic = (MapInfoComment[])ArrayStrUtil.toArray(cmd.data, MapInfoComment.class );
			
			int cnt	=	ArrayStrUtil.length(a_mic);
			// Forcing the count to zero keeps the loop from reading a null mapPubInfo; both
			// comments then end up marked as none.
			if( null == mapPubInfo )cnt = 0;
			
			for( int i = 0; i < cnt; ++i ){
				if( null == a_mic[i])continue;
				
				
				// The two checks are independent, so a user who is both top contributor and top
				// new signer fills both comments from one entry; a non-zero iFlag replaces the
				// text with the shielded message, and with duplicate entries for one user the last
				// one wins.
				if( a_mic[i].idUser	==	mapPubInfo.idMaxContributeUser ){
					if( 0 != a_mic[i].iFlag )
					{
						contributeComment =  LangStrings.get("UTF8_THIS_USER_SPEECH_HAS_BEEN_SHIELDED");
					}else{
						contributeComment = ArrayStrUtil.bytesToStr(a_mic[i].strComment);
					}
				}
				if( a_mic[i].idUser	==	mapPubInfo.idMaxNewSign ){
					if( 0 != a_mic[i].iFlag )
					{
						newSignComment =  LangStrings.get("UTF8_THIS_USER_SPEECH_HAS_BEEN_SHIELDED");
					}else{
						newSignComment = ArrayStrUtil.bytesToStr(a_mic[i].strComment);
					}
				}
			}
			if( null	==	contributeComment ){
				contributeNone = true;
			}
			if( null ==	newSignComment ){
				newSignNone = true;
			}
			buildItems();
		}else if( cmdId	==	296 ){
			// Only result 1 counts as success; any other value shows the failure message.
			if( 1	==	result ){
				AppDialogs.showMessage(BlockSummaryActivity.this, LangStrings.get("UTF8_SET_OK"));
			}else{
				AppDialogs.showMessage(BlockSummaryActivity.this, LangStrings.get("UTF8_SETTING_FAILS"));
			}
		}
		
	}
	@Override
	public void onItemButtonClick(ArrayAdapter<?> adapter, int position,View view,ListItem item, Object data) {
		// Ignores clicks from another adapter or without a row; only ids 2 and 3, the comment
		// headers, act.
		if( adapter != this.adapter )return;
		if( null == item )return;
		
		
		int itemType = item.id;
		if( itemType	==	2 || itemType	==	3){
			String strTitle=null, strComment=null;
			if(  itemType	==	2 ){
				strTitle =  LangStrings.get("UTF8_MAP_MAX_CONTRIBUTOR_COMMENT");
				strComment = contributeComment;
			}else{
				strTitle =  LangStrings.get("UTF8_MAP_MAX_NEWSIGN_COMMENT");
				strComment = newSignComment;
			}
			Bundle bd = new Bundle();
			
			// The row id travels under strMultiTextData and comes back in the result, which is how
			// onActivityResult knows which comment was edited.
			bd.putInt("strMultiTextData", itemType);
			bd.putString("strTextTitle", strTitle);
			bd.putString("strTextContent", strComment);

			
			ActivityUtil.startForResult(this, MultiLineTextActivity.class, 10, bd);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// When ActivityUtil.handleResult returns zero or more, the result is left to it and
		// nothing below runs.
		if( ActivityUtil.handleResult( this, requestCode, resultCode,data )	>=	0 )
		{
			return;
		}
		
		Bundle bd = ActivityUtil.getResultBundle( resultCode,data );
		if( null == bd )
		{
			
			return;
		}
		
		if( requestCode	==	10 ){
			int dataType = bd.getInt("strMultiTextData");
			String result = bd.getString("strTextContent");
			
			// Any other type returns before anything is stored or sent.
			if(dataType	== 2 ){
				contributeComment = result;
			}else if( dataType	==	3 ){
				newSignComment = result;
			}else{
				return;
			}
			// The text is sent as bytes, and the list shows the new comment right away without
			// waiting for any reply.
			byte[] comment = ArrayStrUtil.strToBytes(result);
			JNIOmClient.SendSetMapInfoComment(level, mapId, comment);
			buildItems();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if( l == listView){
			ListItem item = items.get(position);
			if( null == item )return;
			int itemType = item.id;
			
			// Only the active-count row, id 1, navigates; it passes the same iLevel and idMap keys
			// that initBundleData reads.
			if( itemType	==	1 ){
				Bundle bd = new Bundle();
				bd.putInt("iLevel", level );
				bd.putInt("idMap", mapId );
				
				ActivityUtil.start(this, BlockListActivity.class, bd);
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if( v	==	leftButton){
			finish();
		}
	}
	
	boolean initBundleData(){
		// Without extras the activity finishes and onCreate stops before any view or callback is
		// set up; a missing key in a present bundle reads as 0.
		Bundle bd = this.getIntent().getExtras();
		if( bd	==	null ){
			DebugLog.log(this,"InitBundleData bundle == null");
			finish();
			return false;
		}
		
		level = bd.getInt("iLevel");
		mapId = bd.getInt("idMap");
		
		return true;
	}
	
	void setTitleTexts(){
		ActivityUtil.setText( titleText,  LangStrings.get("UTF8_AREA_DETAIL"));
		ActivityUtil.setText( rightButton,  LangStrings.get("UTF8_OK"));
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_title_bar);
		
		if( false == initBundleData() ){
			return;
		}
		
		titleText = (TextView)	findViewById(R.id.textView_tTitle);
		leftButton = (Button)	findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);

		listView = (ListView)findViewById(R.id.listView_l);

		setTitleTexts();

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener( this);

		
		// The adapter must exist before buildItems, which ends by notifying it.
		adapter = new ItemAdapter(this, items);
		listView.setAdapter(adapter);

		mapPubInfo = JNIOMapSrv.GetMapPubInfo(level, mapId);
		if( null != mapPubInfo )
		{
			// A non-positive id counts as not logged in, so neither top-user flag can be set.
			long myId = JNIOmClient.GetLoginUserId();
			if( myId > 0 && mapPubInfo.idMaxContributeUser == myId )
			{
				isMaxContributeUser = true;
			}
			if( myId > 0 && mapPubInfo.idMaxNewSign == myId )
			{
				isMaxNewSignUser = true;
			}
		}
		
		// This first build shows only local data; the replies requested below fill in the rest.
		buildItems();
		// Registered before the requests are sent, so their replies have a handler when they
		// arrive.
		OmCmdCallback.SetCmdCallback(228, true, 0, this);
		OmCmdCallback.SetCmdCallback(294, true, 0, this);
		OmCmdCallback.SetCmdCallback(296, true, 0, this);
		
		JNIOmClient.SendGetFirstSignInfo(level, mapId);
		if( null != mapPubInfo )
		{
			// The comment request needs both top-user ids, so it is skipped without public info.
			JNIOmClient.SendGetMapInfoComment( level, mapId,mapPubInfo.idMaxContributeUser,mapPubInfo.idMaxNewSign);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the same three ids so no reply reaches this activity after it is destroyed.
		OmCmdCallback.SetCmdCallback(228, false, 0, this);
		OmCmdCallback.SetCmdCallback(294, false, 0, this);
		OmCmdCallback.SetCmdCallback(296, false, 0, this);
		
		super.onDestroy();
	}
	
	public void buildItems(){
		
		// Row ids 2, 3 and 1 drive the click handlers; rows with id -1 or 0 do nothing when
		// tapped.
		items.clear();
		ListItem item = null;
		
		
		item = new ListItem(LangStrings.get("UTF8_MAP_MAX_CONTRIBUTOR_COMMENT"),2);
		// The style depends on whether the logged-in user is the top contributor; the none detail
		// appears only after a 294 reply found no comment.
		item.style = isMaxContributeUser?32:65536;
		if( contributeComment == null && contributeNone )
		{
			item.detail = LangStrings.get("UTF8_NONE");
		}
		item.buttonText= LangStrings.get("UTF8_SETTINGS");
		item.listener = this;
		items.add(item);
		
		// Text row under the header, empty while the comment is unknown.
		item = new ListItem(contributeComment!=null?contributeComment:"",-1);
		items.add(item);
		
		
		item = new ListItem(LangStrings.get("UTF8_MAP_MAX_NEWSIGN_COMMENT"),3);
		item.style = isMaxNewSignUser?32:65536;
		if( newSignComment == null && newSignNone )
		{
			item.detail = LangStrings.get("UTF8_NONE");
		}
		item.buttonText= LangStrings.get("UTF8_SETTINGS");
		item.listener = this;
		items.add(item);
		
		item = new ListItem(newSignComment!=null?newSignComment:"",-1);
		
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_AREA_ID"),0);
		item.style = 65536;
		// Shows the level, then the getIntH and getIntL parts of mapId, joined with dashes.
		item.detail = LangStrings.format("%d-%d-%d", level, JNIOMapLib.getIntH(mapId),JNIOMapLib.getIntL(mapId));
		
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_AREA_CONTRIBUTE"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			item.detail = LangStrings.format("%d", mapPubInfo.nTotalContribute);
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_ACTIVE_CNT"),1);
		item.style = 32768;
		// Levels above 15 get no detail, which keeps 16 - level at least 1; level 15 gives 2 * 2 =
		// 4 and level 10 gives 64 * 64 = 4096, and the 1L shifts keep level 0, 65536 squared, from
		// overflowing int.
		if( null != mapPubInfo && level <= 15)
		{
			// total number of blocks in the world at this level
			long allCnt = (1L<<(16-level)) * (1L<<(16-level));
			item.checked = true;
			item.detail = LangStrings.format("%d/%d", mapPubInfo.nWorldFirst,allCnt);
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_SIGN_CNT"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			item.detail = LangStrings.format("%d", mapPubInfo.nSignCnt);
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_PILEUP_SCORE"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			item.detail = LangStrings.format("%d", mapPubInfo.nPileUpScore);
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_PILEUP_OB"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			// Shows the sum of the two pile-up counts.
			item.detail = LangStrings.format("%d", mapPubInfo.nPileUpOb + mapPubInfo.nPileUpIob);
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_MAX_CONTRIBUTE_USER"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			// Names pass through GetAnonymityName with each user's publish flag, so the shown name
			// depends on that flag.
			item.detail = LangStrings.format("%s",
					ArrayStrUtil.bytesToStr(JNIOCommon.GetAnonymityName(mapPubInfo.iMaxContributeUserPubFlag, mapPubInfo.idMaxContributeUser, mapPubInfo.strMaxContributeUser)));
		}
		items.add(item);
		
		item = new ListItem(LangStrings.get("UTF8_MAP_MAX_NEWSIGN_USER"),0);
		item.style = 65536;
		if( null != mapPubInfo )
		{
			// Appends the top new signer's count in parentheses, for example name(7).
			item.detail = LangStrings.format("%s(%d)",
					ArrayStrUtil.bytesToStr(JNIOCommon.GetAnonymityName(mapPubInfo.iMaxNewSignUserPubFlag, mapPubInfo.idMaxNewSign, mapPubInfo.strMaxNewSignUser))
					,mapPubInfo.nMaxNewSign);
		}
		items.add(item);
		
		// Appears only after a matching 228 reply, so the list grows by one row then.
		if( null	!=	firstSignInfo )
		{
			item = new ListItem(LangStrings.get("UTF8_FIRST_SIGN_USR"),0);
			item.style = 65536;
			item.detail = LangStrings.format("%s",
					ArrayStrUtil.bytesToStr(JNIOCommon.GetAnonymityName(firstSignInfo.iPubFlag, firstSignInfo.idUser, firstSignInfo.strName)));
			items.add(item);
		}
		
		
		adapter.notifyDataSetChanged();
	}
}
