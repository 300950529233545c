/*
 * Lets the user search for other users by ID or user name and send a friend request to any result.
 * A search click checks the UTF-8 byte length of the text, clears the list, sends command 18 and
 * shows a wait dialog. OmCmdCallback then copies the returned objects into fndInfo and rebuilds
 * friendListData through FillFriendList. A row's add icon or its context menu passes the row
 * position to mySendAddFnd, which relies on friendListData and fndInfo having the same order, and
 * sends command 20, whose reply OmCmdCallback turns into a prompt. dataWaitDlg holds the open wait
 * dialog between a send and its reply or cancel.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.DataProgressDlg;
import com.aldador.aldadorLib.IL;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends Activity  implements OnClickListener, OmWaitListener, OmCmdListener{
	TextView textView_title;
	Button btn_back, btnSearchFriend;
	EditText editSerchFriend;
	ListView listViewSearchFriend;
	
	
	/**
	 * FillFriendList builds one row per fndInfo entry in the same order, so a row position is also
	 * an index into fndInfo.
	 */
	ArrayList<_tagSearchFriendItem> friendListData = new ArrayList<_tagSearchFriendItem>(); //ListView的内容
    SearchFriendViewItemAdapter searchFriendAdapter  = null;
    /**
     * Typed results of the last search reply; null before any search or when the reply held no
     * objects.
     */
    FndInfo[] fndInfo = null;
    public final int MENU_ADD_FRIEND = Menu.FIRST;
    /**
     * Set after each send; cleared when dismissMe in OmCmdCallback returns true or when
     * OmCancelWaitCmd receives this same dialog.
     */
    DataProgressDlg dataWaitDlg = null;
	/**
	 * Text form of one result: the ID as a decimal string, user name and nick decoded from bytes,
	 * and strCheck holding the localized verification rule.
	 */
	class _tagSearchFriendItem
	{
		String strID;
		String strUserName;
		String strNick;
		String strCheck;
	};
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    
    /**
     * Reads every view field, so onCreate calls it only after all views are found; the hint is
     * "ID(" plus the localized user name word plus ")".
     */
    void IntL()
    {
    	textView_title.setText(IL.getMl("UTF8_SEARCH_FRIEND"));
        btn_back.setText(IL.getMl("UTF8_BACK"));
        btnSearchFriend.setText(IL.getMl("UTF8_SEARCH_FRIEND"));
        editSerchFriend.setHint(IL.fmtS("ID(%s)", IL.getMl("UTF8_USERNAME")));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState ) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.search_friend);
    	  	
    	textView_title = (TextView)findViewById(R.id.textView_title);
    	btn_back = (Button)findViewById(R.id.btn_back);
    	editSerchFriend = (EditText)findViewById(R.id.edit_serchFriend);
    	btnSearchFriend = (Button)findViewById(R.id.btn_searchFriend);
    	
    	listViewSearchFriend = (ListView)findViewById(R.id.listView_searchFriend);
       
    	IntL();
   
    	// 为ListView设置Adapter
    	searchFriendAdapter = new SearchFriendViewItemAdapter(
				SearchFriendActivity.this, R.layout.search_friend_item,
				friendListData);

    	listViewSearchFriend.setAdapter(searchFriendAdapter);
    	
    	btn_back.setOnClickListener(this);
    	btnSearchFriend.setOnClickListener(this);
    	
    	// Long-pressing a row then goes through onCreateContextMenu and onContextItemSelected.
    	registerForContextMenu(listViewSearchFriend);
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
											ContextMenuInfo menuInfo) {
    	// Only the result list gets a menu; for any other view the menu stays empty.
    	if ( !(v instanceof ListView && listViewSearchFriend == v) )
    		return;
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
    	int pos = info.position;
    	oLog.dLogI(this.getClass().getSimpleName(), "onCreateContextMenu, pos:"+pos);
    	_tagSearchFriendItem Item = friendListData.get(pos);
    	
    	String strTitle = Item.strUserName;
    	
    	// An empty user name becomes a single space, so the header title is never an empty string.
    	if ( strTitle.length() == 0 )
    	{
    		strTitle += " ";
    	}
    	menu.setHeaderTitle(strTitle);
    	menu.add(0, MENU_ADD_FRIEND, 0, IL.getMl("UTF8_ADD_AS_FRIEND") );
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item ) {


		ContextMenuInfo info = item.getMenuInfo();

		// Items without adapter info carry no row position, so they are ignored.
		if ( !(info instanceof AdapterContextMenuInfo) )
			return false;
		AdapterContextMenuInfo ad = (AdapterContextMenuInfo)info;


		int pos = ad.position;
		int item_id = item.getItemId();
		
		switch ( item_id )
		{
		case MENU_ADD_FRIEND:
			mySendAddFnd(pos);
			break;
			default:return false;
		}
		return false;
	}
    
    @Override
	protected void onDestroy()
	{
		// Passes false for both commands this screen uses, 18 for search and 20 for add, undoing
		// the true passed before each send.
		OmCmdCallback.SetCmdCallback(18, false, 0, this);
		OmCmdCallback.SetCmdCallback(20, false, 0, this);
		
		super.onDestroy();
	}
    @Override
	public void onClick(View v)
	{
		if ( v == btnSearchFriend ){
			String strInfo = new String();
			
			// The check counts UTF-8 bytes, not characters, and a null conversion counts as 0.
			// Four ASCII letters give 4 bytes and are too short, while two characters of three
			// bytes each give 6 and pass.
			byte[] bbInfoTmp = oChg.SToU8(strInfo+editSerchFriend.getText().toString());
		
			int nSearchLen = 0;
			if ( bbInfoTmp != null )
			{
				nSearchLen = bbInfoTmp.length;
			}
			if ( nSearchLen < 5 )
			{
				MyStaMem.showMyToast(IL.getMlE("UTF8_THE_SRH_CONTENT_LEN")+IL.getMlL("UTF8_IS_TOO_SHORT"), SearchFriendActivity.this);
			}
			else if ( JNIOMapLib.IsNameInvalid(bbInfoTmp) )
			{
				MyStaMem.showMyToast(IL.getMl("UTF8_CONTAINS_UNUSABLE_CHARACTERS"), SearchFriendActivity.this);
			}
			else 
			{
				// The old results are cleared first, so the list stays empty until the reply
				// arrives; the callback for command 18 is switched on before sending so that the
				// reply can reach OmCmdCallback.
				ClearFriendList();
				OmCmdCallback.SetCmdCallback(18, true, 0, this);
				JNIOmClient.SendSrhFnd(bbInfoTmp);
				
				// The dialog is tied to command 18, which lets OmCmdCallback close it through
				// dismissMe when that reply comes.
				dataWaitDlg = oFun.showWaitProgressDlg(this, IL.getMl("UTF8_SEARCHING_FRIEND_PLEASE_WAIT_DOT"), 18, null, true);
			}

		}
		else if( v == btn_back )
		{
			finish();
		}
	}
    /**
     * Returns true only when a request is actually sent. It refuses when index is past the end of
     * fndInfo, when the friend count already reaches the limit fetched for 10000, or when nSecFlag
     * is neither 0 nor 1, the value FillFriendList shows as forbidden.
     */
    public boolean mySendAddFnd(int index)
    {
    	boolean bRet = false;
    	if ( index >= fndInfo.length )
			return bRet;
        	int nFndLimit = JNIOMapSrv.GetVipLevelLimit(10000, -1);
			int nFndNum = JNIOmClient.GetFndNum();
			
			if( nFndNum >= nFndLimit )
			{
				MyStaMem.showMyToast(IL.fmtMl("UTF8_FMT_FRIEND_NUM_EXCEED_D_D", nFndLimit, nFndNum), SearchFriendActivity.this);
			}
			else if ( fndInfo[index].nSecFlag!= 0 && fndInfo[index].nSecFlag!= 1 )
			{
				MyStaMem.showMyToast( IL.getMl("UTF8_THE_OTHER_DISALLOW_ANYONE_TO_ADD_HIM_AS_FRINED"), SearchFriendActivity.this);
			}
			else
			{
				String strInfo = "test";
				
				byte[] bbInfo = oChg.SToU8(strInfo);
				
				byte[] bbNick = fndInfo[index].strNick;
				
				// The request carries the nick, or the user name when the nick is null or empty.
				if ( bbNick == null || bbNick.length <= 0 )
				{
					bbNick = fndInfo[index].strUserName;
				}
				OmCmdCallback.SetCmdCallback(20, true, 0, this);
				JNIOMapLib.AddFnd(fndInfo[index].iUserID, bbNick, bbInfo, fndInfo[index].nSecFlag, fndInfo[index].iiAuth);
		
				// The outcome arrives later as command 20 in OmCmdCallback; bRet only means the
				// request went out.
				dataWaitDlg = oFun.showWaitProgressDlg(this, IL.getMl("UTF8_WAITING_FOR_SERVER_RESPONSE_DOT"), 20, null, true);
				bRet = true;
			}	
		return bRet;	
	}
    
    @Override
    public boolean OmCancelWaitCmd(AlertDialog dlg)
	{
		boolean bRet = true;
		if ( dataWaitDlg == dlg )
		{
			dataWaitDlg = null;
		}else
			bRet = false;
		return bRet;
	}
    /**
     * Holds the very list passed in, friendListData, so clearing or filling that list and calling
     * notifyDataSetChanged refreshes what is shown.
     */
    public class SearchFriendViewItemAdapter extends ArrayAdapter<_tagSearchFriendItem> {
		List<_tagSearchFriendItem> ListData = null;
		LayoutInflater mInflater;
		int mResourceId;

		public SearchFriendViewItemAdapter(Context context, int textViewResourceId,
				List<_tagSearchFriendItem> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			ListData = objects;
			mResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每个位置的View
			if (convertView == null) {
				// Recycled rows are reused as they are; since both texts and the click listener
				// are set again below, no values from an earlier position remain.
				convertView = mInflater.inflate(mResourceId,null);
			}

			_tagSearchFriendItem obj = ListData.get(position);

			TextView textView_userName = (TextView) convertView.findViewById(R.id.textView_userName);
			TextView textView_check = (TextView) convertView.findViewById(R.id.textView_check);
			ImageView imageView_add = (ImageView) convertView.findViewById(R.id.imageView_add);
			
			textView_userName.setText(obj.strUserName);
			textView_check.setText(obj.strCheck);
			
			// A final copy of the position lets the listener send the request for the row it was
			// bound to.
			final int fndIndex = position;
			
			imageView_add.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					mySendAddFnd(fndIndex);
					
				}
			});

			return convertView;

		}
	}
    
    public void ClearFriendList()
	{
    	
    	friendListData.clear();
		
		searchFriendAdapter.notifyDataSetChanged();
		
	}
	/**
	 * Rebuilds the rows from fndInfo: nSecFlag 0 shows no verification needed, 1 shows
	 * verification needed, any other value shows forbidden. With fndInfo null the list ends up
	 * empty.
	 */
	public void FillFriendList()
	{
		friendListData.clear();
		
		if( fndInfo != null )
		{
			for( int i = 0; i < fndInfo.length; i++ )
			{
				_tagSearchFriendItem item = new _tagSearchFriendItem();
				item.strID = ""+fndInfo[i].iUserID;
				item.strUserName = oChg.U8ToS(fndInfo[i].strUserName);
				item.strNick = oChg.U8ToS(fndInfo[i].strNick);
				
				if ( fndInfo[i].nSecFlag == 0 )
					item.strCheck = IL.getMl("UTF8_NO_AUTHENTICATION_IS_NEEDED");
				else if ( fndInfo[i].nSecFlag ==1  )
					item.strCheck = IL.getMl("UTF8_NEED_TO_VERIFY");
				else
					item.strCheck = IL.getMl("UTF8_FORBIDDEN");
								
				friendListData.add(item);
			}

		}

		
		searchFriendAdapter.notifyDataSetChanged();
		
	}
	@Override
	public void OmCmdCallback( OmMsg msg )
	{
		int iCmd = msg.iCmd;
		int bTimeout = msg.bTimeout;
		int iRet = msg.iRet;
		
		// Every reply first goes to the open wait dialog, which is forgotten once dismissMe
		// returns true.
		if( dataWaitDlg != null ){
			if( dataWaitDlg.dismissMe(iCmd, this)){
				dataWaitDlg = null;
			}
	    }
		// For the add reply a timeout takes priority over iRet; 0 shows request sent, 1 added, -1
		// already a friend, -2 not allowed to add oneself, and any other code shows nothing.
		if ( iCmd == 20 )
		{
			if ( bTimeout != 0 )
			{
				oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_NETWORK_CONNECTION_TIMEOUT"));
			}
			else if ( iRet == 0 )
			{
				oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_SEND_ADD_REQUEST_SUCCEEDS"));	
			}
			else if ( iRet == 1 )
			{
				oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_ADDED_SUCCESSFULLY"));	
			}
			else if ( iRet == -1 )
			{
				oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_THE_OTHER_IS_ALREADY_YOUR_FRINED"));
			}
			else if ( iRet == -2 )
			{
				oFun.showPromptAlertDlg(this, null, IL.getMl("UTF8_NO_ADD_SELF_AS_FND"));
			}
		}
		else if ( iCmd == 18 )
		{
			if ( bTimeout != 0 )
			{
				oFun.showPromptAlertDlg(this,null,IL.getMl("UTF8_GET_INFO_FROM_SERVER_TIMEOUT"));
			}
			else
			{
				// The payload is an Object array whose elements are cast to FndInfo and copied
				// into a new typed array; an empty array leaves fndInfo null.
				Object[] objTmp = (Object[]) msg.oObj;
				
				if( objTmp.length <= 0 )
				{
					fndInfo = null;
				}
				else
				{	
					fndInfo = new FndInfo[objTmp.length];

					for( int i = 0; i < objTmp.length; i++ )
					{
						fndInfo[i] = (FndInfo) objTmp[i];
					}
				}
				
				FillFriendList();
				
				// When the count comes out as 0 after filling, the not-found prompt is shown
				// instead of results.
				int nCnt = oChg.getObjArrayLen(fndInfo);
				
				if( nCnt == 0 )
					oFun.showPromptAlertDlg(this, null, IL.fmtMl("UTF8_FMT_NO_S_FOUND", IL.getMlL("UTF8_USER")));
			}
		}
	}
}
