/*
 * Shows public map-area info from the server one page at a time, and opens BlockSignaActivity for
 * a tapped area. onCreate first shows an empty page, then registers for server command 256 and
 * asks for page 0 with 10 items. Each reply to that command replaces pageQuery and pubInfos and
 * redraws through loadPage. The prev and next buttons send new requests built from the last
 * reply's pageQuery, so the list changes only when such a request is answered.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangStrings;

import java.util.ArrayList;

public class BlockListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogDismissListener{
	TextView titleText;
	Button leftButton;
	Button rightButton;
	ListView listView;
	TextView pageText;
	Button prevButton;//上一页
	Button nextButton;//下一页
    
    int level;
    int mapId;
    ArrayList<ListItem> items = new ArrayList<ListItem>();
    ListItemAdapter adapter = null;
    
    /**
     * This is the query echoed back with the latest good reply. Its iPageNo and nPageItem drive
     * row numbering and paging, and it stays null until the first good reply.
     */
    GetMapSubPubInfo pageQuery = null;
    VcMapPubInfo [] pubInfos = null;
        
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onServerReply(CmdMessage msg) {
		switch ( msg.cmd )
		{
		case 256:
        {
			// The native buffer is released on the timeout path as well, before the message is
			// shown.
			if ( 0 != msg.status ){
    			if ( 0 != msg.dataPtr ) JNIOmShare.OmFree( msg.dataPtr );
				AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_TIMEOUT")); // 超时
				return ;
			}
			
	        // A missing query, a negative count or no buffer counts as a failure; the page already
	        // on screen stays as it is.
	        if ( null == msg.param
	        		||  (msg.count < 0) 
	        		|| 0 == msg.dataPtr )
	        {
    			if ( 0 != msg.dataPtr ) JNIOmShare.OmFree( msg.dataPtr );
				AppDialogs.showMessage(this, LangStrings.get("UTF8_GET_INFO_FROM_SERVER_FAILS"));
				return ;
	        }
	        pageQuery = (GetMapSubPubInfo)msg.param;
	        // The infos are decoded from the native buffer, and only then is the buffer freed on
	        // the next line, so the decode has to come first.
	        pubInfos = JNIOMapSrv.GetMapPubInfos( msg.dataPtr, msg.count);
			JNIOmShare.OmFree( msg.dataPtr );
			this.loadPage();
        }
			break;
		default:
			return;
		}
	}

    @Override
    public void onClick(View v) {
        if(v == leftButton)
        {
            this.finish();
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
        pageText = (TextView)findViewById(R.id.textView_tooltitle);
        prevButton = (Button)findViewById(R.id.btn_toolLeft);
        nextButton = (Button)findViewById(R.id.btn_toolRight);
        setLabels();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        
        listView.setOnItemClickListener(this);
		
        ActivityUtil.setVisibility(nextButton, View.VISIBLE);
        
        prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

        adapter = new ListItemAdapter(this,items,R.drawable.sr_img_table_detail);
        listView.setAdapter(adapter);

        // pubInfos and pageQuery are still null here, so this only clears the list and shows page
        // "0" until the server replies.
        this.loadPage();
        
        OmCmdCallback.SetCmdCallback(256, true, 0, this);
        // The request asks for this level and map, page number 0 and 10 items per page.
        JNIOmClient.SendGetMapSubPubInfo( this.level, this.mapId, 0, 10 );
    }
    
    @Override
    protected void onDestroy() {
		OmCmdCallback.SetCmdCallback(256, false, 0, this);
        super.onDestroy();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(parent == listView)
		{
			// A tap that lies beyond the decoded array, or that lands on a null entry, is ignored.
			if ( position >= ArrayStrUtil.getLength(pubInfos) ) return;
			VcMapPubInfo pubInfo = pubInfos[position];
			if (null == pubInfo) return;
			
			Bundle bundle = new Bundle();
			// Only idMap is passed. BlockSignaActivity then reads lVaue_idUser as 0 and runs its
			// map-wide, sortable search.
			bundle.putInt( "idMap", pubInfo.iMapID );
			ActivityUtil.startActivity(this, BlockSignaActivity.class, bundle);
		}
	}
	
	boolean readIntent(){
		Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	DebugLog.log(this,"InitBundleData bundle == null");
        	this.finish();
        	return false;
        }

        level=extras.getInt("iLevel");
        mapId=extras.getInt("idMap");
        
        return true;
	}

	void setLabels(){
		ActivityUtil.setText(titleText, LangStrings.get("UTF8_AREA_DETAIL"));
		ActivityUtil.setText(rightButton, LangStrings.get("UTF8_OK"));	
		ActivityUtil.setText(prevButton, LangStrings.get("UTF8_PREVIOUS_PAGE"));
		ActivityUtil.setText(nextButton, LangStrings.get("UTF8_NEXT_PAGE"));	
	}
	
	public void loadPage( )
	{
		items.clear();
		
		if ( null == pubInfos || null == pageQuery )
		{
			ActivityUtil.setText(pageText, "0");
			adapter.notifyDataSetChanged();
			return ;	
		}
		
		VcMapPubInfo pubInfo;
		int n = ArrayStrUtil.getLength(pubInfos);
		for ( int i = 0; i < n; i ++ )
		{
			pubInfo = pubInfos[i];
			// Numbering carries on across pages. With iPageNo 2 and nPageItem 10, the first row
			// (i=0) gets 2*10+0+1 = 21.
			String str = "" + LangStrings.format("%s: %d", LangStrings.get("UTF8_SEQUENCE"), pageQuery.iPageNo * pageQuery.nPageItem + i + 1);
			str += LangStrings.format("\n%s: %d-%d-%d", LangStrings.get("UTF8_MAP_AREA_ID"), pubInfo.iLevel, JNIOMapLib.getIntH(pubInfo.iMapID), JNIOMapLib.getIntL(pubInfo.iMapID));
			str += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_MAP_AREA_CONTRIBUTE"), pubInfo.nTotalContribute);
			str += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_MAP_SIGN_CNT"), pubInfo.nSignCnt);
			str += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_MAP_PILEUP_SCORE"), pubInfo.nPileUpScore);
			// The pile-up figure shown is the sum of nPileUpOb and nPileUpIob.
			str += LangStrings.format("\n%s: %d", LangStrings.get("UTF8_MAP_PILEUP_OB"), pubInfo.nPileUpOb + pubInfo.nPileUpIob);
			// The top contributor's name is passed through GetAnonymityName with that user's
			// publish flag instead of being shown raw.
			byte[] bName = JNIOCommon.GetAnonymityName( pubInfo.iMaxContributeUserPubFlag, pubInfo.idMaxContributeUser, pubInfo.strMaxContributeUser );
			str += LangStrings.format("\n%s: %s", LangStrings.get("UTF8_MAP_MAX_CONTRIBUTE_USER"), ArrayStrUtil.bytesToString( bName ));

			ListItem	listItem = new ListItem(str,0);

			items.add(listItem);
		}

		// iPageNo is zero-based, so the label shows it plus one.
		ActivityUtil.setText(pageText, String.valueOf( pageQuery.iPageNo + 1 ) );

		adapter.notifyDataSetChanged();
	}
	
	void turnPage( int nDirection ){
		// Paging is ignored until a reply has set the page state.
		if ( null == pageQuery )
			return;

		int nPageNo = pageQuery.iPageNo;
		if ( nDirection <= 0 && nPageNo == 0 ){
			AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_FIRST_PAGE"));
			return ;
		}

		// A page shorter than nPageItem is taken as the last one. A page of exactly nPageItem rows
		// still allows a request for the next page, which may come back empty.
		if ( nDirection > 0 && items.size() < pageQuery.nPageItem ){
			AppDialogs.showMessage(this, LangStrings.get("UTF8_ALREADY_LAST_PAGE"));
			return ;
		}

		// Level and map come from pageQuery rather than from the intent fields, so the new request
		// matches the page on screen. The page number moves by exactly one in either direction.
		JNIOmClient.SendGetMapSubPubInfo( pageQuery.iLevel, pageQuery.iMapID, nPageNo + (nDirection > 0 ? 1 : -1), pageQuery.nPageItem );
	}
}
