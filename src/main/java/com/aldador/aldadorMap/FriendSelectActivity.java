/*
 * Shows friends as a two-level tree, under a "my friends" root and a "strangers" root, in a
 * ListView whose friend rows can be checked, and acts on the checked rows when confirm is pressed.
 * treeFriendRoot is the flat list of visible rows that the adapter draws: expanding a root inserts
 * its children after it, and collapsing removes them. rootFriend keeps the full tree, including
 * collapsed rows. Each friend row's item data holds its 1-based index into fndList, plus
 * DATA_CHECK_BIT when checked; root rows hold 0. The nFriendListUse mode, read from the intent
 * extras in onCreate, picks the title, how clicks behave and what confirm does.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.IL;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectActivity extends Activity implements
		AdapterView.OnItemClickListener , View.OnClickListener
{
	static final public int FRIEND_LIST_USER_SIGN_OBJ = 1; //签到用
	static final public int FRIEND_LIST_USER_SHARE = 2; //共享用
	static final public int FRIEND_LIST_USER_SINGLE = 3; //单选用
	Button btn_ok;
	Button btn_cancel;
	Button btn_finish;
	Button btn_back;
	ListView listView_friendSelect; 
	TextView textView_title; 
	/**
	 * hotedType and index come from the intent extras and identify the sign record; sign mode uses
	 * them to build the message and to delete the record in onDestroy.
	 */
	int hotedType; 
	int index; 
	int nFriendListUse; 
	/**
	 * Visible rows in tree order, shared by reference with friendListAdapter, so every change here
	 * must be followed by notifyDataSetChanged.
	 */
	ArrayList <FriendListItem>treeFriendRoot = new ArrayList<FriendListItem>();
	FriendListAdapter friendListAdapter = null;
	/**
	 * Bit 16 marks a checked row, and the low bits hold the friend index plus one; for example, a
	 * checked friend at fndList[4] stores 5 | 0x10000 = 0x10005.
	 */
	final public int DATA_CHECK_BIT = 0x00010000;
	
	FriendListItem[] rootFriend = null;
	Bitmap[] bitmapResource = null; // 0:collapsed expander 1:expanded expander
	/**
	 * Friend records from JNIOMapLib.GetFndList, indexed by the number decoded from each row's
	 * item data.
	 */
	FndList[] fndList = null;
	/**
	 * Read from the "bDelExit" extra; in sign mode it makes onDestroy delete the sign record.
	 */
	boolean bDelExit = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Sets the button labels from localized strings, so it must run after the buttons are looked
	 * up.
	 */
	void IntL()
	{
		btn_finish.setText(IL.getMl("UTF8_CONFIRM"));
		btn_back.setText(IL.getMl("UTF8_BACK"));
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_select);

		// Assumes the starting intent carries extras; each mode and key is read from this bundle.
		Bundle bundle = getIntent().getExtras();
		index = bundle.getInt("index");
		hotedType = bundle.getInt("hotedType");
		nFriendListUse = bundle.getInt("nFriendListUse");
		bDelExit = bundle.getBoolean("bDelExit");
		
		listView_friendSelect = (ListView) findViewById(R.id.listView_friendSelect);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_back = (Button) findViewById(R.id.btn_back);
		textView_title = (TextView) findViewById(R.id.textView_title);
		
		IntL();
		if(nFriendListUse == FRIEND_LIST_USER_SIGN_OBJ || nFriendListUse == FRIEND_LIST_USER_SINGLE)
			textView_title.setText(IL.getMl("UTF8_SEL_FND"));
		else if(nFriendListUse == FRIEND_LIST_USER_SHARE)
			textView_title.setText(IL.getMl("UTF8_FRIEND_SHARE"));
		// InitData binds the adapter to listView_friendSelect, so it runs only after the views are
		// looked up.
		InitData();
		InitEvent();
	}
	
	protected void onDestroy()
	{
		// Runs on every exit, confirmed or not, so in sign mode with bDelExit set the record for
		// hotedType and index is always deleted.
		if(nFriendListUse == FRIEND_LIST_USER_SIGN_OBJ && bDelExit)
		{
			JCommon.DelRecordSignTypeObj(hotedType, index);
		}
		
		super.onDestroy();
	}
	
	private void InitEvent()
	{
		btn_finish.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		listView_friendSelect.setOnItemClickListener(this);
	}

	public void onClick(View v)
	{
		int nRet;
		
		if(v == btn_finish)
		{
			// Nothing can be acted on until ResetFriendList has built the roots.
			if(rootFriend == null)
				return;
			
			long lFndID;
			long pFndMsg = 0;
			byte bbTxt[] = null;
			Bundle returnBundle = null;
			
			if(nFriendListUse == FRIEND_LIST_USER_SIGN_OBJ)
			{
				// Sign mode builds one message and sends it to every checked friend; each exit
				// path after this call frees it with FreeSrvMsg.
				pFndMsg = JNIOMapSrv.NewFndMsg();
				int iObjType = JNIOCommon.SignTypeToMsgType(hotedType);
				
				JNIOMapSrv.AddFndMsgSign(pFndMsg, index, iObjType);
				bbTxt = JNIOCommon.FmtSignSrvMsgTxt(pFndMsg);
				if(bbTxt == null)
				{
					oFun.showPromptAlertDlg(this,null,IL.getMl("UTF8_UNKNOWN_ERR"));
					JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
					return;
				}
				oChg.U8ToS(bbTxt);
			}
			// Measured once, only to report the text size if the send fails with rc -1.
			int nLenTxt = oChg.getByteArrayLen(bbTxt);
			// Walks the children of rootFriend rather than the visible rows, so friends under
			// collapsed roots are also included.
			for(int i = 0;i < rootFriend.length;i++)
			{
				ArrayList<FriendListItem> tmpList = rootFriend[i].getChildList();
				for(int j = 0;j < tmpList.size();j++)
				{
					FriendListItem c = tmpList.get(j);
					int nData = c.getItemData();
					
					if(nData == 0)
						continue;
					
					// Decodes the fndList index, for example 0x10005 gives 5 - 1 = 4.
					int indexFnd = (nData & ~DATA_CHECK_BIT) - 1;
					lFndID = fndList[indexFnd].idFnd;
					// Share mode writes the flag for every friend, checked or not, so unchecking a
					// friend clears its sharing.
					if (nFriendListUse == FRIEND_LIST_USER_SHARE)
					{
						nRet = (nData & DATA_CHECK_BIT) != 0?1:0;
						JNIOMapLib.SetFndStaFlag(lFndID, nRet);
					}
					else if(nFriendListUse == FRIEND_LIST_USER_SIGN_OBJ)
					{
						if((nData & DATA_CHECK_BIT) != 0)
						{
							long rc;
							rc = JNIOmClient.SendFndMsg(lFndID, pFndMsg, bbTxt);
							
							// A negative rc means failure: -2 is a general error, -1 means the
							// text is too long, and any other negative value is the message
							// length; for example, -3000 reports 3000 bytes. Each failure frees
							// the message and stays on the screen, and friends earlier in the loop
							// have already been sent the message.
							if(rc == -2)
							{
								oFun.showPromptAlertDlg(this,null,IL.getMl("UTF8_UNKNOWN_ERR"));
								JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
								return;
							}
							else if(rc == -1)
							{
								String strInfo = IL.fmtMl("UTF8_FMT_TXT_REACH_S_SYS_LIMIT_S_REDUCE", JCommon.hFmtBytes(nLenTxt),
										JCommon.hFmtBytes(JNIODef.MAX_FND_MSG_TXT()));
								oFun.showPromptAlertDlg(this,null,strInfo);
								JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
								return;
							}
							else if(rc < 0)
							{
								long nMsgLen = -rc;
								String strInfo = IL.fmtMl("UTF8_FMT_MSG_REACH_S_SYS_LIMIT_S_REDUCE", JCommon.hFmtBytes(nMsgLen),
										JCommon.hFmtBytes(JNIODef.MAX_FNDMSG_LEN()));
								oFun.showPromptAlertDlg(this,null,strInfo);
								JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
								return;
							}
						}
					}
					else if (nFriendListUse == FRIEND_LIST_USER_SINGLE)
					{
						if((nData & DATA_CHECK_BIT) != 0)
						{
							returnBundle = new Bundle();
							returnBundle.putLong("idUser", lFndID);
							// Takes the first checked friend; this break ends the inner loop and
							// the check below ends the outer one.
							break;
						}
					}
				}
				
				if (nFriendListUse == FRIEND_LIST_USER_SINGLE && returnBundle != null)
				{
					break;
				}
			}
			if(nFriendListUse == FRIEND_LIST_USER_SIGN_OBJ)
			{
				JNIOMapSrv.FreeSrvMsg(pFndMsg, 1);
			}
			
			// In single mode with nothing checked, the user is prompted and the screen stays open.
			if(nFriendListUse == FRIEND_LIST_USER_SINGLE && returnBundle == null)
			{
				oFun.showPromptAlertDlg(this,null,IL.getMl("UTF8_PLEASE_SEL_ONE_FND"));
				return;
			}
			// returnBundle stays null in share and sign modes, so only single mode returns a
			// friend id.
			oFun.finishWithResultOkData(this, returnBundle);
			return;
		}
		
		if(v == btn_back)
		{
			finish();
			return;
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int item_position, long id)
	{
		int position = item_position;
		
		if(parent == listView_friendSelect)
		{
			// The position indexes treeFriendRoot because the adapter draws that list.
			FriendListItem c = treeFriendRoot.get(position);
			int nData = c.getItemData();
			
			// Single mode clears every check, including the clicked row's, so the toggle
			// below always leaves the clicked row checked.
			if (nData != 0 && nFriendListUse == FRIEND_LIST_USER_SINGLE)//单选操作,把其它选项关闭
			{
				for (FriendListItem cRoot:rootFriend)
				for (FriendListItem cItem:cRoot.getChildList())
				{
					int nDataIn = cItem.getItemData();
					
					if (nDataIn == 0 || (nDataIn & DATA_CHECK_BIT) == 0)
					{
						continue;
					}
					nDataIn &= ~DATA_CHECK_BIT;
					cItem.setItemData(nDataIn);
				}
				nData = c.getItemData();
			}
			
			// Root rows carry no data, so clicking one toggles whether it is expanded.
			if(nData == 0)//不包含数据
			{
				ExpandItem(position, 3); // 3: toggle expanded state
				friendListAdapter.notifyDataSetChanged();
			}
			else
			{
				// Friend rows toggle only the check bit and keep their index bits.
				if((nData & DATA_CHECK_BIT) != 0)
					nData &= ~DATA_CHECK_BIT;
				else
					nData |= DATA_CHECK_BIT;
				
				c.setItemData(nData);
				friendListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class FriendListAdapter extends ArrayAdapter<FriendListItem>
	{
		LayoutInflater mInflater=null;
		List<FriendListItem> mFriendList=null;
		int mResourceId=0;

		public FriendListAdapter(Context context, int textViewResourceId, List<FriendListItem> objects)
		{
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mFriendList = objects;
			mResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so every branch below must set visibility and color again.
			if (convertView == null)
			{
				convertView = mInflater.inflate(mResourceId, null);
			}
			
			LinearLayout linearLayoutFriendItem = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_layoutParam);
			TextView textViewName = (TextView) convertView.findViewById(R.id.textView_name);
			ImageView imageViewPic = (ImageView) convertView.findViewById(R.id.imageView_pic);
			CheckedTextView checkTextView = (CheckedTextView) convertView.findViewById(R.id.checkedTextView_name);

			FriendListItem c = mFriendList.get(position);
			int nLevel = c.getLevel();

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Indents 30 pixels per level: roots at level 0 get 0 and friends at level 1 get 30.
			llp.setMargins(nLevel * 30, 0, 0, 0);
			linearLayoutFriendItem.setLayoutParams(llp);

			textViewName.setText(c.getName());
			textViewName.setTextColor(Color.BLACK);
			
			checkTextView.setText( c.getName() );
			// Resetting the color to black first clears any offline tint left on a recycled row.
			checkTextView.setTextColor( Color.BLACK );
			int nData = c.getItemData();
			if(nData != 0)
			{
				int index  = (nData & ~DATA_CHECK_BIT) - 1;
				// Offline friends are drawn in a pale red.
				if(fndList[index].bOnLine == 0)//friend offline
				{
					checkTextView.setTextColor(Color.rgb(0xE0, 0x80, 0x80));		
				}	
				oFun.setViewVisibility(checkTextView, View.VISIBLE);
				oFun.setViewVisibility(textViewName, View.GONE);
				
				imageViewPic.setImageBitmap( bitmapResource[0] );
				// INVISIBLE keeps the icon's space in the layout while hiding it on friend rows.
				oFun.setViewVisibility(imageViewPic, View.INVISIBLE);
				
				checkTextView.setChecked(( nData & DATA_CHECK_BIT ) != 0 );
			}
			else
			{
				if( c.isExpanded() )
				{
					imageViewPic.setImageBitmap( bitmapResource[1] );
				}
				else
					imageViewPic.setImageBitmap( bitmapResource[0] );
				
				// The expander shows only on roots that have friends under them.
				if(c.hasChild())
					oFun.setViewVisibility(imageViewPic, View.VISIBLE);
				else
					oFun.setViewVisibility(imageViewPic, View.INVISIBLE);
				oFun.setViewVisibility(checkTextView, View.GONE);
				oFun.setViewVisibility(textViewName, View.VISIBLE);

			}
			
			return convertView;
		}

	}
	
	/**
	 * Tree node for one row; addChild links the parent and sets the level, which getView uses for
	 * indentation and ExpandItem uses for collapsing.
	 */
	public class FriendListItem 
	{
		int level = 0;
		FriendListItem parent = null;
		ArrayList <FriendListItem> childList = new ArrayList<FriendListItem>();
		boolean expanded = false;
		String strName;
		/**
		 * 0 for root rows; otherwise the fndList index plus one, possibly with DATA_CHECK_BIT set.
		 */
		int nItemData = 0;
		
		public FriendListItem(String name )
		{
			strName = name;
			nItemData = 0;
		}
		
		public FriendListItem(String name, int nData)
		{
			strName = name;
			nItemData = nData;
		}
		
		public int getItemData()
		{
			return nItemData;
		}
		
		public void setItemData(int nItemData)
		{
			this.nItemData = nItemData;
		}
		
		public String getName()
		{
			return strName;
		}
		
		public int getLevel()
		{
			return level;
		}
		
		public void setLevel(int level)
		{
			this.level = level;
		}
		
		public boolean isExpanded()
		{
			return expanded;
		}
		
		public void setExpanded(boolean expanded)
		{
			this.expanded = expanded;
		}
		
		public ArrayList <FriendListItem> getChildList()
		{
			return childList;
		}
		
		public FriendListItem getParent()
		{
			return parent;
		}
		
		public void setParent(FriendListItem parent)
		{
			this.parent = parent;
		}
		
		public boolean hasChild()
		{
			return childList != null && childList.size() != 0;
		}
		
		
		/**
		 * The child's level is set one deeper than this node, so roots are at 0 and friends at 1.
		 */
		public void addChild(FriendListItem c)
		{
			childList.add(c);
			c.parent = this;
			c.level = this.level + 1;
		}
		
		public boolean hasParent()
		{
			return parent != null;
		}
	}
	
	public void InitData()
	{
		// Index 0 holds the collapsed expander icon and index 1 the expanded one, matching
		// isExpanded in getView.
		bitmapResource = new Bitmap[2];
		bitmapResource[0] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expander_minimized);
		bitmapResource[1] = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expander_maximized);
		
		friendListAdapter = new FriendListAdapter(this, R.layout.item_img_text_check, treeFriendRoot);
		listView_friendSelect.setAdapter(friendListAdapter);
		
		ResetFriendList();
	}
	
	
	public void ResetFriendList()
	{
		// Clears the visible rows before making fresh roots; the old rows would otherwise stay on
		// screen.
		treeFriendRoot.clear();

		final String[] strRootName = { IL.getMl("UTF8_MY_FRIENDS"), IL.getMl("UTF8_STRANGERS") };
		
		//就两个节点,一个是自己的好友，一个是外部人员
		rootFriend = new FriendListItem[strRootName.length];
		for(int i = 0;i < strRootName.length;i++)
		{
			rootFriend[i] = new FriendListItem( strRootName[i] );
			treeFriendRoot.add( rootFriend[i] );
		}
		
		oLog.dLogI(getClass().getSimpleName(), "ResetFriendList = JNIOMapLib.getFndList");
		fndList = JNIOMapLib.GetFndList();
		// Without a friend list only the two empty roots remain.
		if(fndList == null)
		{
			oLog.dLogI(getClass().getSimpleName(), "ResetFriendList error . fndList == null");
			return;
		}

		for(int i = 0;i < fndList.length;i++)
		{
			if(fndList[i] == null)
				continue;
			
			// Storing the index plus one keeps the friend at fndList[0] apart from root rows,
			// which hold 0.
			int nData = i + 1;
			// Share mode pre-checks friends whose staflag is set, so the list opens showing the
			// current sharing.
			if(nFriendListUse == FRIEND_LIST_USER_SHARE && fndList[i].staflag != 0)
				nData |= DATA_CHECK_BIT;
			
			FriendListItem fndItem = new FriendListItem( oChg.U8ToS(fndList[i].strNick), nData);
			
			// A flag of 1 or 3 files the friend under "my friends"; any other value files it under
			// "strangers".
			if(fndList[i].flag == 1 || fndList[i].flag == 3)
			{
				rootFriend[0].addChild(fndItem);
			}
			else
			{
					rootFriend[1].addChild(fndItem);
			}
			
		}
		
		//默认展开前两项 
		for(int i = 0;i < strRootName.length;i++)
		{
			// Flag 1 only expands. Each root is found by indexOf after the previous one's children
			// were inserted, so the second root's new position is used.
			ExpandItem( rootFriend[i], 1);
		}
		
		oLog.dLogI(getClass().getSimpleName(), "ResetFriendList end ... rnd count:" + fndList.length);
		friendListAdapter.notifyDataSetChanged();
	}
	
	public void ExpandItem(FriendListItem c, int nFlag)
	{
		// A node that is not visible gives -1 and is ignored.
		int position = treeFriendRoot.indexOf(c);
		
		if( position >= 0 )
		{
			ExpandItem(position, nFlag);
		}
	}

	/**
	 * nFlag 1 only expands, 2 only collapses, and any other value toggles. Expanding inserts only
	 * the direct children; collapsing removes every following row deeper than this node.
	 */
	public void ExpandItem(int position, int nFlag)
	{
		FriendListItem c = treeFriendRoot.get( position);
		if(c == null)
		{
			return;
		}
		
		boolean bExpand = c.isExpanded();
		
		if( !bExpand )
		{
			if(nFlag == 2) // 2: collapse only
				return;
			
			c.setExpanded(true);	
			//将子节点加入进来 
			int l = 0;
			l = c.getLevel() + 1;
			int nOffset= 0;
			for(FriendListItem element : c.getChildList())
			{
				element.setLevel(l);
				// Children start collapsed because their own children are not inserted.
				element.setExpanded( false );
				treeFriendRoot.add( position + 1 + nOffset, element );
				nOffset++;
			}
		}
		else
		{
			if(nFlag == 1) // 1: expand only
				return;
			c.setExpanded(false);
			//将子节点去处
			ArrayList<FriendListItem> temp = new ArrayList<FriendListItem>();
			
			// Stops at the first row at this node's level or shallower. For example, with roots at
			// rows 0 and 3, collapsing row 0 removes rows 1 and 2.
			for( int i = position + 1;i < treeFriendRoot.size() && c.getLevel() < treeFriendRoot.get( i ).getLevel(); i++ )
			{
				temp.add( treeFriendRoot.get( i ) );
			}
			treeFriendRoot.removeAll( temp );	
		}
	}
}
