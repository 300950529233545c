/*
 * Lists area signatures fetched from the server, in one of two modes chosen by the lVaue_idUser
 * extra. When idUser is 0 it sends SendSrhSign5 for the map with the current sort index, page 0
 * and 10 items, and it offers a sort chooser and paging. Otherwise it sends SendSrhSign4 for that
 * user and map, hides the toolbar layout and turns the right button into a refresh. Replies to
 * command 214 reach onServerReply, which stores the echoed query in signQuery and rebuilds items
 * from the native signature summaries.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class BlockSignaActivity extends BaseActivity implements View.OnClickListener, DialogDismissListener{
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	TextView pageText;
	Button prevButton;//上一页
	Button nextButton;//下一页
	LinearLayout toolbarLayout;
			
    int mapId;
    /**
     * This is 0 when the extra is absent, as when opened from BlockListActivity, and 0 selects the
     * map-wide mode.
     */
    long idUser;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
    
    /**
     * The query echoed back with the last reply. Paging reuses it, so its map and sort order carry
     * over to the next page.
     */
    SrhSign signQuery = null;
    /**
     * An index into the two sort choices built in onClick: 0 is contribution degree and 1 is time.
     */
    int sortIndex = 0;
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onServerReply(CmdMessage msg) {
		switch ( msg.cmd )
		{
		case 214:
        {
			if ( 0 != msg.status ){
				AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT")); // 超时
				return ;
			}
			
	        if ( null == msg.param ){
				AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return ;
	        }
	        signQuery = (SrhSign)msg.param;
	        
	        // The rows are read from native state through the count and pointer calls, not from
	        // msg. The same pointer and count are also sent in SendGetPubSignMaxContributeInfo
	        // before the rows are built.
	        int nWantCnt = JNIOMapSrv.GetSignSummaryCount();
	        long hShare = JNIOMapSrv.GetSignSummaryPointer( 0 );
	        JNIOmClient.SendGetPubSignMaxContributeInfo( hShare, nWantCnt );
	        
	        items.clear();
	        SignSummary[] pSum = JNIOMapSrv.GetSignSummaryAll( hShare, nWantCnt );
	        for ( int i = 0; i < nWantCnt; i ++ )
	        {
	        	SignSummary sum = pSum[i];
	        	byte[] bName = JNIOCommon.GetAnonymityName( sum.iPubFlag, sum.idUser, sum.strUserName );
	        	StringBuilder str = new StringBuilder();
	        	
	    		str.append(LangStrings.get("UTF8_AUTHOR_ID")+": " + ArrayStrUtil.bytesToString(bName) + "\n");
				str.append(LangStrings.get("UTF8_CONTRIBUTION_DEGREE")+": " + sum.nScore + "\n");
				str.append(LangStrings.get("UTF8_PUBLISH_LEVEL")+": " + sum.iPubLevel + "\n");
				str.append(LangStrings.get("UTF8_DONOR_TIME")+": " + sum.nSupport + "\n");
				str.append(LangStrings.get("UTF8_SIGNATURE_CONTENT")+": " + ArrayStrUtil.bytesToString(sum.strSignTxt) + "\n");
				str.append(LangStrings.get("UTF8_SIGNATURE_TM")+": " + TimeUtil.formatTime(sum.iTime, "yyyy-mm-dd hh:mi") );
				// The top-supporter line is added only when the flag is nonnegative and the
				// supporter id is nonzero and differs from the author's.
				if ( sum.iMaxSupportPubFlag >= 0 && sum.idMaxSupportUid != sum.idUser && sum.idMaxSupportUid != 0 )
				{
					byte[] bMaxSupName = JNIOCommon.GetAnonymityName( sum.iMaxSupportPubFlag, sum.idMaxSupportUid, sum.strMaxSupportName );
					str.append("\n");
		    		str.append(LangStrings.get("UTF8_MAP_MAX_CONTRIBUTE_USER")+": " + ArrayStrUtil.bytesToString( bMaxSupName ) );
				}
				
				str.append("\n");
				// When IsShowPubName returns false, the signer's name and comment are masked with
				// asterisks.
				if ( JNIOCommon.IsShowPubName( sum.iPubFlag, sum.idUser ) )
				{
		    		str.append(LangStrings.get("UTF8_NAME")+": " + ArrayStrUtil.bytesToString(sum.strSignName) + "\n");
		    		str.append(LangStrings.get("UTF8_COMMENT")+": " + ArrayStrUtil.bytesToString(sum.strSignComment) );
				}
				else
					str.append(LangStrings.get("UTF8_NAME")+": " + "******" + "\n" + LangStrings.get("UTF8_COMMENT") + ": " + "******" );
				// The row index i is kept as the item's second value.
				ListItem	listItem = new ListItem(str.toString(), i);
	        	items.add(listItem);
	        }
			
			// The page label shows the zero-based iPageNo plus one.
			ActivityUtil.setText(pageText, String.valueOf( signQuery.iPageNo + 1 ) );

	        adapter.notifyDataSetChanged();
        }
			break;
		default:
			return;
		}
	}
    
    // 响应startActivityForResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = ActivityUtil.getResultBundle(resultCode, data);
		if ( bundle == null) return ;
		
		// Request code 1 is the one passed to SingleCheckActivity.start in onClick. Choosing a new
		// sort restarts the search at page 0 with 10 items.
		if (requestCode == 1){
			sortIndex = bundle.getInt("nSelect");
			JNIOmClient.SendSrhSign5( this.mapId, sortIndex, 0, 10 );
		}
	}
	
    @Override
    public void onClick(View v) {
        if(v == leftButton)
        {
            this.finish();
        }
        else if ( v == rightButton )
        {
        	// In user mode the button works as a refresh that repeats the SrhSign4 request.
        	if ( 0 != idUser )
        	{
        		JNIOmClient.SendSrhSign4( this.idUser, mapId );
        		return ;
        	}
       	   // This local list shadows the items field and holds only the sort labels. Their order
       	   // sets the index that comes back as nSelect.
       	   ArrayList<String> items = new ArrayList<String>();
       	   items.add(LangStrings.get("UTF8_CONTRIBUTION_DEGREE"));
	       items.add(LangStrings.get("UTF8_TIME"));

    	   // The current sortIndex is passed along with the two labels.
    	   SingleCheckActivity.start( this, 1, LangStrings.get("UTF8_SORT"), items, sortIndex, 0);
   	   
        }
        else if (v == prevButton)
        {
            this.turnPage(-1);
        }
        else if (v == nextButton) {
			this.turnPage(1);
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_title_tool_bar);
        if (!this.readIntent()) return;

        titleText = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);
        listView = (ListView) findViewById(R.id.listView_l);
        toolbarLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
        pageText = (TextView)findViewById(R.id.textView_tooltitle);
        prevButton = (Button)findViewById(R.id.btn_toolLeft);
        nextButton = (Button)findViewById(R.id.btn_toolRight);
        setLabels();
        // setLabels named this button as options; the mode branch below relabels it as sort or
        // refresh.
        ActivityUtil.setVisibility(rightButton,View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        ActivityUtil.setVisibility(pageText,View.VISIBLE);
        ActivityUtil.setVisibility(nextButton,View.VISIBLE);
        prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
			
        adapter = new ListItemAdapter(this,items);
        listView.setAdapter(adapter);
        
        // The callback is registered before either request is sent so that the first reply is
        // caught; onDestroy removes it.
        OmCmdCallback.SetCmdCallback(214, true, 0, this);
        if ( idUser == 0 )
        {
        	ActivityUtil.setText(rightButton, LangStrings.get("UTF8_SORT"));
        	JNIOmClient.SendSrhSign5( this.mapId, sortIndex, 0, 10 );
        }
        else{
        	ActivityUtil.setVisibility(toolbarLayout, View.GONE);
        	ActivityUtil.setText(rightButton, LangStrings.get("UTF8_REFRESH"));
            JNIOmClient.SendSrhSign4( this.idUser, mapId );
        }
    }
    
    @Override
    protected void onDestroy() {
    	OmCmdCallback.SetCmdCallback(214, false, 0, this);
        super.onDestroy();
    }
    
    boolean readIntent(){
		Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	DebugLog.log(this,"InitBundleData bundle == null");
        	this.finish();
        	return false;
        }

        mapId=extras.getInt("idMap");
        // getLong yields 0 when the key is missing, which selects the map-wide mode.
        idUser = extras.getLong("lVaue_idUser");
        return true;
	}

	void setLabels(){
		ActivityUtil.setText(titleText, LangStrings.get("UTF8_AREA_SIGNA"));
		ActivityUtil.setText(rightButton, LangStrings.get("UTF8_OPTION"));	
		ActivityUtil.setText(prevButton, LangStrings.get("UTF8_PREVIOUS_PAGE"));
		ActivityUtil.setText(nextButton, LangStrings.get("UTF8_NEXT_PAGE"));	
	}
	
	void turnPage( int nDirection ){
		if ( null == signQuery )
			return;
		int nPageNo = signQuery.iPageNo;
		if ( nDirection <= 0 && nPageNo == 0 ){
			AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_FIRST_PAGE"));
			return ;
		}
		
		// A page shorter than nPageItem is treated as the last one.
		if ( nDirection > 0 && items.size() < signQuery.nPageItem ){
			AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_LAST_PAGE"));
			return ;
		}
		
		// A direction of 0 resets to page 0; otherwise the page moves by the direction, so page 3
		// with -1 requests page 2.
		int nNewPageNo = 0 == nDirection ? 0 : nPageNo + nDirection;
		
		// signQuery still carries the original search, so only the page number changes.
		JNIOmClient.SendSrhSign6( signQuery, nNewPageNo );
	}
}
