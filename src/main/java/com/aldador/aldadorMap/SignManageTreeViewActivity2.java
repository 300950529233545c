/*
 * Shows the sign objects of one type at a time, chosen with five tab buttons, as a list of loose
 * items and named groups read from the native map library, and lets the user open, hide, show,
 * share, delete, rename, regroup and drag-reorder them. reloadTree rebuilds treeRoot, whose
 * children list is the row list the adapter displays. Each item node keeps its native index, so
 * deletes and moves first change the native objects and then remap the indices of the remaining
 * nodes with shiftRowsAfterDelete or shiftRowIndices. The signType field is shared state: tab
 * clicks change it, and most native calls here convert it to a message type. The adapter must
 * exist before reloadTree runs, which onCreate arranges.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.DragListViewListener;
import com.aldador.aldadorLib.TextRes;

import java.util.ArrayList;
import java.util.Arrays;

public class SignManageTreeViewActivity2 extends Activity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, DragListViewListener 
{
	/**
	 * Root whose children list is the visible row list; walkers below skip rows in it whose parent
	 * is another node and reach those rows through their group instead.
	 */
	SignTreeNode		treeRoot = new SignTreeNode();
	SignTreeAdapter		treeAdapter = null;
	Button				btnMark, btnArea, btnRoute, btnTrack, btnShape, btnBack, btnOperate,
						btnSyncSign;
	TextView			titleView;
	/**
	 * Icon cache shared with the adapter: key 0 is the collapsed expander, 1 the expanded one, 2
	 * the bookmark, 100 plus the icon id for marks, and 10 plus the sign type for every other
	 * type.
	 */
	SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>();
	DragListView		listView = null;
	/**
	 * Sign type of the selected tab; it is one of signTypeCodes and also indexes the six counts
	 * read in reloadTree.
	 */
	int					signType = 0;
	
	//标记, 区域, 路径, 航迹, 图形
	int					signTypeCodes[] = { 0, 4, 5, 3, 2 };

	/**
	 * MENU_ID_RENAME_GROUP equals MENU_ID_MODIFY_GROUP, so the modify-group entry added in
	 * onCreateContextMenu is handled by the rename case in onContextItemSelected; MENU_ID_OPEN
	 * likewise equals MENU_ID_VIEW_INFO.
	 */
	public final int MENU_ID_OPEN = 2, MENU_ID_RENAME_GROUP = 10;
	public final int MENU_ID_VIEW_INFO = 2, MENU_ID_ATTRIBUTE = 3, MENU_ID_HIDE_ITEM = 4, MENU_ID_SHOW_ITEM = 5,
					 MENU_ID_SHARE = 6, MENU_ID_EDIT_ITEM = 7, MENU_ID_DELETE_ITEM = 8,
					 MENU_ID_DOWNLOAD_AREA = 9, MENU_ID_MODIFY_GROUP = 10, MENU_ID_SHOW_GROUP = 11,
					 MENU_ID_HIDE_GROUP = 12, MENU_ID_DELETE_GROUP = 13,
					 MENU_ID_SHOW_ALL = 14, MENU_ID_HIDE_ALL = 15;
	/**
	 * A node's level is 0 for a group and signType + 1 for an item, so level - 1 recovers the sign
	 * type.
	 */
	public final int         GROUP_LEVEL = 0;    // 0是Group级别
	public final int         ITEM_LEVEL = 1;     // 1是Item级别
	/**
	 * isDragEnabled allows dragging only in mode 1; pressing the operate button in mode 1 returns
	 * to mode 0.
	 */
	int					operateMode = 0;	//0查看模式 1移动模式
	/**
	 * Fills the fixed keys 0, 1 and 2 of iconCache; it must run before the adapter is built with
	 * the cache.
	 */
	private void loadBitmaps() {
		Bitmap collapsedIcon = BitmapFactory.decodeResource( getResources(), R.drawable.ic_expander_minimized);
		Bitmap  expandedIcon = BitmapFactory.decodeResource( getResources(), R.drawable.ic_expander_maximized);
		Bitmap mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bookmark);

		iconCache.put(1,expandedIcon);
		iconCache.put(0,collapsedIcon);
		iconCache.put(2, mapIcon);
	} 
	
	/**
	 * Builds the title as type name, then a hidden marker when the whole type is switched off
	 * natively, then the object count, e.g. name(hidden text)(12). When signType is not one of the
	 * tab codes the title is left as it was.
	 */
	private void refreshTitle()
	{
		int msgType = JNIOCommon.SignTypeToMsgType(signType);
		
		String title = null;
		for( int i = 0; i < signTypeCodes.length; i++ )
		if(signType == signTypeCodes[i]) {
			title = SignTypeNames.getTypeName(msgType);
			break;
		}
		
		if( title == null )
		{
			return;
		}
		
		boolean bShow = JNIOMapSrv.IsSignObjectShow(msgType);
		
		if( !bShow )
		{
			//标题
			title += TextRes.format( "(%s)", TextRes.get( "UTF8_HIDE" ) );
		}
		
		int nObjectCount = JNIOCommon.GetSignObjCount(msgType);
		title += TextRes.format( "(%d)", nObjectCount );
		
		ActivityHelper.setViewText(titleView, title);
	}
	
	// read data tree of sign
	final void reloadTree() {
		// Rebuilds the tree for the current signType: clears it, refreshes the title, reads the
		// per-type counts, then reads each item. Items with an empty description go straight under
		// the root, the others under a group named by the description, created on first use by
		// findOrAddGroup. Empty groups made by addGroup are lost here, since groups come only from
		// item descriptions. treeAdapter must already be set, because both exits notify it.
		treeRoot.children.clear();
		
		//数据变化
		refreshTitle();

		int[] nNumInfo = new int[6];
		
		// When the counts cannot be read, the tree stays empty but the list is still refreshed.
		if( !JNIOMapLib.GetSignTypeNumInfo( nNumInfo ) ) {
			treeAdapter.notifyDataSetChanged();
			return;
		}
		
		byte szSignName[] = new byte[512];
		byte szDesc[] = new byte[81];
		int infoInt[] = new int[2];

		if( signType >= 0 && signType < nNumInfo.length )
		{
			int msgType = JNIOCommon.SignTypeToMsgType(signType);
			for( int j = 0; j < nNumInfo[signType]; j++ )
			{
				// The buffers are reused, so they are cleared before each read and nothing of the
				// previous item remains in them.
				Arrays.fill(szSignName, (byte)0);
				Arrays.fill(szDesc, (byte)0);
				Arrays.fill(infoInt, 0);
				
				String signName, desc;
				
				// An unreadable item is skipped without reusing its index j, so the remaining
				// nodes still carry their own native positions.
				if( !JNIOMapLib.GetSignTypeItemInfo(signType, j, szSignName, szDesc, infoInt) )
				{
					continue;
				}
				
				signName = ByteStringUtil.bytesToString(szSignName);
				desc = ByteStringUtil.bytesToString(szDesc);
				
				int iconCacheType;
				// Marks get one cache entry per icon id (icon 5 gives key 105); other types share
				// one entry per type (area, type 4, gives key 14). The offsets keep these keys
				// away from the fixed keys 0 to 2.
				if( signType == 0)
					iconCacheType = infoInt[1] + 100;
				else
					iconCacheType = signType + 10;
				Bitmap bitmap = iconCache.get(iconCacheType);
				if( bitmap == null )
				{
					// Runs only on a cache miss; a failed decode is not cached, so the next item
					// with the same key tries again.
					byte[] data = (byte[]) DialogUtil.getSignIconBytes(msgType, infoInt[1], 0);
					bitmap = ByteStringUtil.decodeBitmap(data, null);
					if( bitmap != null )
					{
						iconCache.put(iconCacheType, bitmap);
					}
				}
						
				SignTreeNode item = new SignTreeNode(signName);
				item.iconIndex = iconCacheType;
				item.level = signType + 1;
				item.index = j;
				// infoInt[0] is the item's level; at MaxLevel the item counts as hidden, the same
				// value used to hide an item in onContextItemSelected.
				item.hidden = infoInt[0] == JNIODef.MaxLevel();
				
				if( desc == null || desc.length() == 0 )
				{
					treeRoot.addChild(item);
				}
				else
				{
					SignTreeNode groupItem = new SignTreeNode(desc);
					// A group's hidden state is a native folder flag looked up by the raw name
					// bytes.
					groupItem.hidden = JNIOMapSrv.IsMapFolderHide(szDesc);
					groupItem = findOrAddGroup(groupItem);
					groupItem.addChild(item);
				}
			}
		}

		//数据变化
		treeAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Sets signType from the clicked tab (a null v keeps it), paints the selected tab with the
	 * variant-2 background and the rest with variant 1, and reloads the tree only when the type
	 * changed. onTouch and onCreate call it with null to redraw the tabs without a reload.
	 */
	public void MySetButtonImage( View v )
	{
		int i;
		int iResIDLeft1, iResIDLeft2, iResIDMiddle1, iResIDMiddle2, 
			iResIDRight1, iResIDRight2;

		View btnArray[] = { 
				btnMark, 
				btnArea, 
				btnRoute, 
				btnTrack, 
				btnShape, 
			};

		iResIDLeft1 = R.drawable.btn_bg_about_tool_left_1;
		iResIDLeft2 = R.drawable.btn_bg_about_tool_left_2;
		iResIDMiddle1 = R.drawable.btn_bg_about_tool_middle_1;
		iResIDMiddle2 = R.drawable.btn_bg_about_tool_middle_2;
		iResIDRight1 = R.drawable.btn_bg_about_tool_right_1;
		iResIDRight2 = R.drawable.btn_bg_about_tool_right_2;

		int preSignType = signType;
		
		//是否需要点击标记
		if( v != null )
		{
			//是否存在
			for( i = 0; i < btnArray.length; i++ )
			{
				// A view that is not one of the tabs leaves signType unchanged.
				if( btnArray[i] != v ) continue;

				signType = signTypeCodes[i];
				break;
			}
		}

		//标记, 区域, 路径, 航迹, 图形
		btnMark.setBackgroundResource( signType==signTypeCodes[0] ? iResIDLeft2:iResIDLeft1 );
		btnArea.setBackgroundResource( signType==signTypeCodes[1] ? iResIDMiddle2:iResIDMiddle1 );
		btnRoute.setBackgroundResource( signType==signTypeCodes[2] ? iResIDMiddle2:iResIDMiddle1 );
		btnTrack.setBackgroundResource( signType==signTypeCodes[3] ? iResIDMiddle2:iResIDMiddle1 );
		btnShape.setBackgroundResource( signType==signTypeCodes[4] ? iResIDRight2:iResIDRight1 );

		if( preSignType != signType )
		{
			//读取
			reloadTree();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Views other than the five tabs are not handled here.
		if( v != btnMark &&
			v != btnArea &&
			v != btnRoute &&
			v != btnTrack &&
			v != btnShape )
		{
			return false;
		}
		
		// The pressed background (variant 3) is chosen by tab position: left end, middle or right
		// end.
		int iResIDDown = 0;
		if( v == btnMark)
		{
			iResIDDown = R.drawable.btn_bg_about_tool_left_3;
		}
		else if( v == btnArea || v == btnRoute || v == btnTrack )
		{
			iResIDDown = R.drawable.btn_bg_about_tool_middle_3;
		}
		else if( v == btnShape)
		{
			iResIDDown = R.drawable.btn_bg_about_tool_right_3;
		}
	
		switch ( event.getAction() )
		{
			//按下
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource( iResIDDown );
			break;

			//移动
		case MotionEvent.ACTION_MOVE:
			break;

			//抬起
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing or cancelling restores the normal selected and unselected backgrounds; the
			// tab switch itself happens in onClick.
			MySetButtonImage( null );
			break;
		}
		// Returning false leaves the event to the button, so onClick still fires.
		return false;
	}

	void refreshButtonText()
	{
		btnMark.setText( SignTypeNames.getTypeName(7) );
		btnArea.setText( SignTypeNames.getTypeName(10) );
		btnRoute.setText( SignTypeNames.getTypeName(11) );
		btnTrack.setText( SignTypeNames.getTypeName(8) );
		btnShape.setText( SignTypeNames.getTypeName(13) );
		
		btnBack.setText( TextRes.get( "UTF8_BACK" ));
		btnSyncSign.setText( TextRes.get("UTF8_SYNCHRONIZE") );
		btnOperate.setText( TextRes.get("UTF8_OPERATE") );
	}

	
	/**
	 * Asks before deleting visible row pos, labelled as the group word or the type name followed
	 * by the node name in brackets; DeleteConfirmListener receives the message type and the
	 * position.
	 */
	public void confirmDeleteRow(final int pos)
	{
		int msgType = JNIOCommon.SignTypeToMsgType(signType);
		SignTreeNode node = treeRoot.getChild(pos);
		
		String str = TextRes.format( "%s[%s]",
				node.level == 0 ? TextRes.get("UTF8_GROUP") : SignTypeNames.getTypeName(msgType), node.name);
		DialogUtil.showConfirmDialog( this, null, TextRes.getFormat( "UTF8_FMT_SURE_TO_DEL_S", new Object[]{ str } ), new DeleteConfirmListener(this, msgType, pos));
	}


	/**
	 * After nCount native objects starting at nDelIndex are removed, lowers by nCount every item
	 * index above nDelIndex, recursing into groups. E.g. deleting 3 and 4 (nDelIndex 3, nCount 2)
	 * turns index 7 into 5, while indices up to 3 stay.
	 */
	void shiftRowsAfterDelete(SignTreeNode parent, int nDelIndex, int nCount)
	{
		int      nNumRows = parent.getChildCount();
		SignTreeNode     childNode;
		
		//调整下面的
		for( int k = 0; k < nNumRows; k++ )
		{
			childNode = parent.getChild(k);
			// Rows listed under this node but belonging to another node are handled when that
			// node's group is recursed into.
			if( childNode.parent != parent )
				continue;
			
			//组
			if( childNode.level == 0 )
			{
				shiftRowsAfterDelete(childNode, nDelIndex, nCount);
				continue;
			}
			
			//不是要删除的索引
			if( childNode.index > nDelIndex )
			{
				childNode.index = childNode.index - nCount;
			}
		}
	}
	
	/**
	 * Deletes a row, either one item or a whole group, natively and from the tree. Items are
	 * deleted in runs of consecutive native indices: each run is flagged, removed with one
	 * DelObjByDelFlag, and the remaining indices are shifted before the next run starts. E.g. a
	 * group with children 2, 3, 7: run 2..3 is deleted, the shift turns 7 into 5, then 5 is
	 * flagged and deleted. Finally the title count is refreshed and the rows leave the visible
	 * list.
	 */
	public void deleteRows(int msgType, SignTreeNode parent, int position)
	{
		SignTreeNode node = parent.getChild(position);
		int nIndex = -1, nLen = 0;
		ArrayList<SignTreeNode> childs = new ArrayList<SignTreeNode>();
		
		int nChildNum = node.getChildCount();
		// The row comes first; for an item it is the only entry, and for a group its children
		// follow in list order.
		childs.add(node);
		for( int i = 0; i < nChildNum; i++ )
		{
			childs.add(node.getChild(i));
		}

		for( SignTreeNode child : childs )
		{
			// group
			if( child.level == 0 )
			{
				// A group has no native object, so it is only detached.
				child.detach();
				continue;
			}
			if( nIndex == -1 )
			{
				JNIOMapSrv.CleanObjDelFlag(msgType);
				nIndex = child.index;
				nLen = 1;
			}
			else if( child.index == nIndex + nLen )
			{
				// The run grows only when this index directly follows the last one; any other
				// index, including a lower one, closes the run.
				nLen++;
			}
			else
			{
				JNIOMapSrv.DelObjByDelFlag(msgType);
				JNIOMapSrv.CleanObjDelFlag(msgType);

				//调整下面的
				shiftRowsAfterDelete(parent, nIndex, nLen);
				// Shifting node as well updates the children not yet deleted, including the
				// current one, so the index read next matches the native list after this deletion.
				shiftRowsAfterDelete(node, nIndex, nLen);
				
				nLen = 1;
				nIndex = child.index;
			}
			
			JNIOMapSrv.SetObjDelFlag(msgType, child.index, true);
			child.detach();
		}
		
		// nLen stays 0 only when no item was met, e.g. an empty group, and then nothing native is
		// deleted.
		if( nLen != 0 )
		{
			JNIOMapSrv.DelObjByDelFlag(msgType);
			// shift
			// 调整下面的
			shiftRowsAfterDelete(parent, nIndex, nLen);			
		}

		refreshTitle();
		
		// Drops the row and its children from the visible row list as well.
		parent.children.removeAll(childs);
		treeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Native index to move a group's block to. Walks visible rows upward from destRow (destRow - 1
	 * when moving up) and returns the first item index found plus direct: a root-level item's own
	 * index, otherwise the last child of that row's group. Returns 0 when no item lies above.
	 */
	int findPrevRowIndex(SignTreeNode parent, int sourceRow, int destRow)
	{
		// direct is 1 when the row moves up.
		int direct = sourceRow > destRow ? 1: 0;

		for (int k = destRow - direct; k >= 0; k--)
		{
			SignTreeNode node = parent.getChild(k);
			
			if( node.level != 0 )
			{
				if( node.parent == parent )
				{
					return node.index + direct;
				}
				
				node = node.parent;
			}
		
			ArrayList<SignTreeNode> childs = node.getChildList();
			int count = childs.size();
			if( count > 0 )
			{
				node = childs.get(count - 1);
				if( node.level != 0 )
				{
					return node.index + direct;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Handles a drag from visible row sourceRow to destRow. It first moves the native objects with
	 * MoveObjByDelFlag and remaps node indices with shiftRowIndices, then relinks the node. src is
	 * the node it is placed after, and target is the node it is placed under: the root, unless an
	 * item is dropped below a group member or below an empty added group. Groups made by addGroup
	 * are refused.
	 */
	public void moveRow(int msgType, SignTreeNode parent, int sourceRow, int destRow)
	{
		SignTreeNode node = parent.getChild(sourceRow);
		SignTreeNode target = null, src = null;
		
		if( node.level == 0 && node.keepEmpty )
		{
			Log.e(
				this.getClass().getSimpleName(),
				TextRes.format( "Error moveRowAtIndexPath... rs:%d rd:%d", sourceRow, destRow ) );
			
			return;
		}
		
		// The visible row that will sit just above the moved row. Moving up from 5 to 2, it is row
		// 1; moving down from 2 to 5, it is row 5, since the rows below the source shift up.
		int nChildIndex = sourceRow > destRow ? destRow - 1 : destRow;
		int objCount = JNIOCommon.GetSignObjCount(msgType);
		
		if( node.level == 0 )
		{
			// Dropped at the top or past the end: there is no predecessor, so the node goes to
			// position 0 of its target.
			if( nChildIndex < 0 || parent.getChildCount() < nChildIndex + 1 )
			{
				src = null;
			}
			else
			{
				src = parent.getChild(nChildIndex);
				//前一个
				if( src.level != 0 && src.parent != parent )
				{
					// The predecessor belongs to a group, so the node is placed after that group's
					// last child instead.
					src = src.parent;
					ArrayList<SignTreeNode> temp = src.getChildList();
					int count = temp.size();
					if( count > 0 )
					{
						src = temp.get(count - 1);
					}
				}
				else if( src.level == 0 && src.keepEmpty )
				{
					// For an empty added group, its last child is used when it has one.
					ArrayList<SignTreeNode> childs = src.getChildList();
					int len = childs.size();
					if( len > 0 )
					{
						src = childs.get(len - 1);
					}
					
				}
			}
			
			// A group move sends all of its children natively as one block and keeps their group
			// name. Its children need not be contiguous, so the shift below moves them one at a
			// time, the last first, each just above the ones already moved.
			int nDestBkIndex = findPrevRowIndex(parent, sourceRow, destRow);
			int nStart = -1;
			int nLen = 0;

			JNIOMapSrv.CleanObjDelFlag(msgType);
			ArrayList<SignTreeNode> childs = node.getChildList();
			int nChildNum = childs.size();
			// nStart ends as the smallest child index, and nLen counts the flagged children.
			for( int i = 0; i < nChildNum; i++ )
			{
				SignTreeNode childNode = childs.get(i);
				int index = childNode.index;
				
				if( nStart == -1 )
				{
					nStart = index;
				}
				else if( nStart > index )
				{
					nStart = index;
				}
				
				nLen += 1;
				JNIOMapSrv.SetObjDelFlag(msgType, index, true);
			}

			if( nLen > 0 )
			{
				//移动到..前面
				JNIOMapSrv.MoveObjByDelFlag(msgType, nDestBkIndex, null);	
				
				//调整其他之前的索引
				int nGap = nDestBkIndex > nStart ? nDestBkIndex + 1 : nDestBkIndex;
				// E.g. children at 2 and 5 with nDestBkIndex 8: nGap starts at 9; child 5 moves to
				// 8 (nGap 8), then child 2 moves to 7 (nGap 7), leaving them as the block 7, 8.
				for( int i = nChildNum - 1; i >= 0; i-- )
				{
					int index = childs.get(i).index;
					if( index < nGap ) nGap--;
					shiftRowIndices(parent, index, nGap, 1, objCount);
				}
			}
		}
		else
		{
			// Name of the group the item ends up in; it stays empty when the item lands at root
			// level.
			String strParentName = "";
			
			if( nChildIndex < 0 || parent.getChildCount() < nChildIndex + 1 )
			{
				src = null;
			}
			else
			{
				src = parent.getChild(nChildIndex);
				// Dropped right below an empty added group: the item joins that group.
				if( src.level == 0 && src.keepEmpty )
				{
					target = src;
				}
				else if( src.parent != parent )
				{
					// Dropped below a group member: the item joins that member's group.
					target = src.parent;
				}
				
				if( target != null )
				{
					strParentName = target.name;
				}
			}
			
			byte[] szGroupName = null;
			if( strParentName != null )
			{
				szGroupName = ByteStringUtil.stringToBytes(strParentName);
			}
			int nIndex = node.index;
			
			// Native destination index, taken from the nearest item above the drop point.
			int nDestBkIndex = findNextRowIndex(parent, sourceRow, destRow);
			JNIOMapSrv.CleanObjDelFlag(msgType);
			JNIOMapSrv.SetObjDelFlag(msgType, node.index, true);
			// The single flagged object is moved and given the target group's name.
			JNIOMapSrv.MoveObjByDelFlag(msgType, nDestBkIndex, szGroupName);

			int nMoveNum = 1;
			int nStart = nIndex;
			//调整其他之前的索引
			shiftRowIndices(parent, nStart, nDestBkIndex, nMoveNum, objCount);
		}
		
		// A node listed in the root rows while belonging to a group loses that row as well as its
		// link to the group.
		if( node.parent != parent )
		{
			parent.children.remove(node);
		}
		node.detach();
		
		if( target == null )
		{
			target = parent;
		}
		
		// When moving into a group, the node is also put back into the visible rows at destRow.
		if( target != parent) 
		{
			parent.children.add(destRow, node);
		}
		
		// Placed right after src in target; when src is null or not in target, it goes first.
		int index = target.children.indexOf(src);
		if( index >= 0 )
		{
			index++;
			target.insertChild(index, node);
		}
		else
		{
			target.insertChild(0, node);
		}
		
		treeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Works like findPrevRowIndex, but any item row answers with its own index whatever its
	 * parent, and an empty group exactly at the start row is passed over. Returns 0 when none is
	 * found.
	 */
	int findNextRowIndex(SignTreeNode parent, int sourceRow, int destRow)
	{
		int nRes = 0;
		int direct = sourceRow > destRow ? 1: 0;

		for (int k = destRow - direct; k >= 0; k--)
		{
			SignTreeNode child = parent.getChild(k);
			if( child.level != 0 )
			{
				return child.index + direct;
			}
			else if( child.level == 0 && child.keepEmpty && k == destRow - direct)
			{
				continue;
			}
		
			ArrayList<SignTreeNode> childs = child.getChildList();
			int len = childs.size();
			if( len > 0 )
			{
				child = childs.get(len - 1);
				if( child.level != 0 )
				{
					return child.index + direct;
				}
			}
		}
		return nRes;
	}
	
	/**
	 * Remaps item indices after the block sourceRow..sourceRow+count-1 moves to destRow, recursing
	 * into groups. Moved rows shift by offsetRows1 and the rows between by offsetRows2; others
	 * stay. E.g. source 2, count 1, dest 5: 2 becomes 5 and 3..5 become 2..4. Source 5, dest 2: 5
	 * becomes 2 and 2..4 become 3..5.
	 */
	void shiftRowIndices(SignTreeNode parent, int sourceRow, int destRow, int count, int objCount)
	{
		int      k;
		SignTreeNode     nodeBK;
		int      rowNum = parent.getChildCount();
		int      rangeMin, rangeMax;
		int      offsetRows1, offsetRows2;
		int		 sourceRowEnd = sourceRow + count - 1;
		
		if( destRow > sourceRow )
		{
			offsetRows1 = destRow - sourceRowEnd;
			offsetRows2 = -count;
			rangeMax = destRow;
			rangeMin = sourceRow;
		}
		else
		{
			offsetRows1 = -(sourceRow - destRow);
			offsetRows2 = count;
			rangeMax = sourceRowEnd;
			rangeMin = destRow;
		}

		//调整下面的
		for( k = 0; k < rowNum; k++ )
		{
			nodeBK = parent.getChild(k);
			if( nodeBK.parent != parent )
				continue;
				
			//组
			if( nodeBK.level == 0 )
			{
				shiftRowIndices(nodeBK, sourceRow, destRow, count, objCount);
				continue;
			}
			
			int nRow = nodeBK.index;
			if( nRow >= rangeMin && nRow <= rangeMax )
			{
				// moved rows get the first offset, the rows in between the second
				nodeBK.index = ( nRow >= sourceRow && nRow <= sourceRowEnd ) ? nRow + offsetRows1 : nRow + offsetRows2;
			}
		}
	}
	
	
	@Override
    public int getDragHandleId(DragListView lst) {
            return R.id.imageView_action;
    }

    @Override
    public boolean isDragEnabled(DragListView lst) {
    	return operateMode == 1;	//移动模式为1
    }

    @Override
    public void onItemRemoved(DragListView r, ListAdapter a, int index) {
    }

    @Override
    public void onItemDragged(DragListView r, ListAdapter a, int index) {
    }

    @Override
    public void onItemMoved(DragListView r, ListAdapter a, int srcIndex, int destIndex) {
    	int msgType = JNIOCommon.SignTypeToMsgType(signType);
    	// The native changes made by moveRow are bracketed by these record calls, as the hide and
    	// show actions are in onContextItemSelected.
    	JNIOMapSrv.StartRecordObjOpt();
		this.moveRow(msgType, treeRoot, srcIndex, destIndex);
		JNIOMapSrv.EndRecordObjOpt();		
    }
	
	//重命名组
	boolean renameGroup(int msgType, SignTreeNode groupItem, String groupName)
	{
		// Returns false when another group in the root rows already has groupName (exact,
		// case-sensitive match); an unchanged name returns true with no native call. Otherwise the
		// new name is written natively to each child by its native index, and then the node is
		// renamed.
		int nNumRows = treeRoot.getChildCount();
		SignTreeNode node = null;
		
		for( int j = 0; j < nNumRows; j++ )
		{
			node = treeRoot.getChild(j);
			if( node == groupItem )
			{
				continue;
			}
			
			if( node.level != 0 )
				continue;
				
			//已经存在
			if( node.name.compareTo(groupName) == 0 )
				return false;
		}
		
		//都一样, 不改
		if( groupItem.name.compareTo(groupName) == 0 )
		{
			return true;
		}

		byte []szGroupName = ByteStringUtil.stringToBytes(groupName);
		int nChildIndexMax = groupItem.getChildCount();
		//修改子的名称
		for( int j = 0; j < nChildIndexMax; j++ )
		{
			node = groupItem.getChild(j);
			JNIOMapSrv.SetGroupName(msgType, node.index, szGroupName);
		}
		groupItem.name = groupName;
		return true;
	}
	
	//增加组
	boolean addGroup(String groupName)
	{
		// A new group has no native object and is kept in the list while empty (keepEmpty),
		// inserted at the top; a duplicate name returns false.
		ArrayList<SignTreeNode> childs = treeRoot.children;
		for( SignTreeNode child : childs )
		{
			if( child.level == 0 && child.name.equals(groupName) )
			{
				return false;	//已经存在,添加失败
			}
		}
		
		SignTreeNode newItemTemp = new SignTreeNode(groupName);
		newItemTemp.keepEmpty = true;
		treeRoot.insertChild(0, newItemTemp);
	

		//数据变化
		treeAdapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Returns the root group with the same name, or appends groupNode; when an existing group is
	 * returned, groupNode and its hidden flag are discarded.
	 */
	SignTreeNode findOrAddGroup(SignTreeNode groupNode)
	{
		for( int i = 0; i < treeRoot.getChildCount(); i++ )
		{
			SignTreeNode child = treeRoot.getChild(i);
			if( child.level == 0 && child.name.equals(groupNode.name) )
			{
				return child;	//已经存在
			}
		}
		
		treeRoot.addChild(groupNode);
		
		return groupNode;
	}
	
	/**
	 * The dialog is prefilled with the current name; RenameGroupListener gets the input field, the
	 * message type and the node.
	 */
	void showRenameGroupDialog( final SignTreeNode groupItem )
	{
		View v = View.inflate( this, R.layout.alert_dialog_text_entry, null );
		TextView tTxt = (TextView)v.findViewById( R.id.textView_text1 );
		final EditText inputText = (EditText)v.findViewById( R.id.editText_edit1 );

		inputText.setText( groupItem.name );

		tTxt.setText( TextRes.get( "UTF8_PLEASE_ENTER_THE_GROUP_NAME" )+":" );
		
		final int msgType = JNIOCommon.SignTypeToMsgType(signType);
		new AlertDialog.Builder( this ).setTitle( TextRes.get( "UTF8_MODIFY_GROUP_NAME" ) )
			.setView( v )
			.setPositiveButton( TextRes.get( "UTF8_CONFIRM" ), new RenameGroupListener(this, inputText, msgType, groupItem))
			.setNegativeButton( TextRes.get( "UTF8_CANCEL" ), DialogUtil.getCancelListener()).show();
	
	}

	/**
	 * setItems passes the chosen entry's position in arrStr to OperateMenuListener, so the order
	 * of this array decides which position each action has.
	 */
	void showOperateMenu()
	{
		final int msgType = JNIOCommon.SignTypeToMsgType(signType);
		String[] arrStr = {
			TextRes.get("UTF8_EDIT"),
			TextRes.get("UTF8_HIDE_ALL"),
			TextRes.get("UTF8_UNHIDE"),
			TextRes.get("UTF8_NEW_GROUP"),
			TextRes.getPrefix("UTF8_CLEAR") + SignTypeNames.getTypeName(msgType),
			TextRes.getPrefix("UTF8_SEARCH") + SignTypeNames.getTypeName(msgType),
			TextRes.get("UTF8_BACKUP"),
		};
		new AlertDialog.Builder( this )
				.setTitle( TextRes.get("UTF8_OPERATE") )
				.setItems( arrStr, new OperateMenuListener(this, msgType) )
				.setNegativeButton(TextRes.get("UTF8_BACK"), DialogUtil.getCancelListener())
				.show();
	}
	
	
	/**
	 * NewGroupListener reads the entered name from inputText.
	 */
	void showNewGroupDialog()
	{
		View v = View.inflate( this, R.layout.alert_dialog_text_entry, null );
		TextView tTxt = (TextView)v.findViewById( R.id.textView_text1 );
		final EditText inputText = (EditText)v.findViewById( R.id.editText_edit1 );

		tTxt.setText( TextRes.get( "UTF8_PLEASE_ENTER_THE_GROUP_NAME" )+":" );
		
		new AlertDialog.Builder( this ).setTitle( TextRes.get( "UTF8_NEW_GROUP" ) )
			.setView( v )
			.setPositiveButton( TextRes.get( "UTF8_CONFIRM" ), new NewGroupListener(this, inputText))
			.setNegativeButton( TextRes.get( "UTF8_CANCEL" ), DialogUtil.getCancelListener()).show();
	}
	
	/**
	 * Switches the whole current type on or off natively; the title then gains or loses its hidden
	 * marker.
	 */
	void setSignShow(int nShow)
	{
		int msgType = JNIOCommon.SignTypeToMsgType(signType);
		JNIOMapSrv.SetSignObjectShow(msgType, nShow);
		// title
		refreshTitle();
	}
	
	/**
	 * Sets the show state of every item under parent, recursing into groups. nType is a sign type,
	 * not a message type; nState 0 shows and any other value hides. A node's hidden flag changes
	 * only when the native call succeeds.
	 */
	void applyShowStateToAll( SignTreeNode parent, int nState, int nType )
	{
		int nCurRows = parent.getChildCount();
		SignTreeNode childNode;
		for( int i = 0; i < nCurRows; i++ )
		{
			childNode = parent.getChild(i);
			if( childNode.parent != parent )
				continue;
			//组
			if( childNode.level == 0 )
			{
				applyShowStateToAll(childNode, nState, nType);
				continue;
			}
			boolean bRet = JNIOMapLib.ChangeSignState(nType, childNode.index, nState);	
			if( bRet )
			{
				childNode.hidden = nState != 0;
			}
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Results already handled by ActivityHelper stop here.
		int iResult=ActivityHelper.handleResult(this, requestCode, resultCode, data);
		if( iResult >= 0 )
		{
			return;
		}
		
		switch( requestCode )
		{
		// Request code 2 is the sync screen started in onClick; a successful sync reloads the list
		// and refreshes the app state.
		case 2:
			if( resultCode != RESULT_OK )
			{
				break;
			}
			
			reloadTree();
			AppState.instance.refresh();
			break;
		}
	}

	@Override
	public void onClick(View v) 
	{
		if( v == btnMark || v == btnArea ||	
			v == btnRoute || v == btnTrack || v == btnShape )
		{
			MySetButtonImage( v );
		}
		//同步服务器
		else if( v == btnSyncSign )
		{
			// The sync screen opens only when checkSyncAvailable allows it.
			if( DialogUtil.checkSyncAvailable( this, null, null ) )
			{
				Intent Intent1 = new Intent( this, SyncSrvSignActivity.class );
				startActivityForResult( Intent1, 2 );
			}
		}
		else if( v == btnBack )
			finish();
		else if( v == btnOperate )
		{
			// In move mode the operate button leaves that mode and restores its label, and the
			// rows are redrawn.
			if(operateMode == 1) {	//退出移动模式
				operateMode = 0;
				btnOperate.setText(TextRes.get("UTF8_OPERATE"));
				treeAdapter.notifyDataSetChanged();		//刷新控件
			}
			else
				showOperateMenu();
		}
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}


	/**
	 * Handles a context-menu choice for the row in the menu info. Group rows return true for every
	 * choice. For item rows the sign type is level - 1 and the native index is node.index.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		//对应touch ListView
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if( !(menuInfo instanceof AdapterView.AdapterContextMenuInfo) )
		{   
			return false;   
		}   
		
		int nClickPos = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		DebugLog.log( this.getClass().getSimpleName(), "onContextItemSelected, pos:"+nClickPos);
		
	    int idx = item.getItemId();
	    SignTreeNode node = treeRoot.getChild(nClickPos);
	    int nGroupLevel = node.level;
		int nIndex = node.index;
		
		if(nGroupLevel == GROUP_LEVEL)
		{
			switch(idx)
			{
			case MENU_ID_RENAME_GROUP:
				{
					showRenameGroupDialog(node);
				}
				break;
			case MENU_ID_SHOW_GROUP:
			case MENU_ID_HIDE_GROUP:
				{
					boolean isHide = node.hidden;
					// Choosing the state the group already has changes nothing.
					boolean bSetHide = (idx == MENU_ID_HIDE_GROUP) ? true : false;
					if( isHide == bSetHide )
					{
						return true;
					}

					// Group visibility is a native folder flag keyed by the group name bytes, not
					// a per-item state.
					byte szGroupName[] = ByteStringUtil.stringToBytes(node.name);
					
					JNIOMapSrv.SetMapFolderHideFlag(szGroupName, bSetHide);
					node.hidden = bSetHide;
					treeAdapter.notifyDataSetChanged();
				}
				break;
			case MENU_ID_DELETE_GROUP:
				confirmDeleteRow(nClickPos);
				break;
			}
			
			return true;
		}
		
		int groupType = (nGroupLevel - 1);
		if( groupType < 0 && groupType > 5 )
		{
			return false;
		}

		int info[] = new int[3];
		info[0] = groupType;
		info[1] = nIndex;
		
		switch(idx)
		{
		case MENU_ID_ATTRIBUTE:		//属性
			DialogUtil.showSignDetail(this, JNIOCommon.SignTypeToMsgType(info[0]), info[1]);
			break;
		case MENU_ID_HIDE_ITEM:
		case MENU_ID_SHOW_ITEM:
			{
				int itemInfo[] = new int[2];
				// The item must still be readable natively; otherwise the method returns false and
				// nothing changes.
				if( JNIOMapLib.GetSignTypeItemInfo(info[0], info[1],
						null, null, itemInfo) )
				{
					JNIOMapSrv.StartRecordObjOpt();
					if( idx == MENU_ID_HIDE_ITEM )
					{
						// Hiding sets the item's level to MaxLevel, matching the hidden test in
						// reloadTree; showing sets it to 0.
						boolean bRet = JNIOMapLib.ChangeSignState(info[0], info[1],
								JNIODef.MaxLevel());
						if( bRet )
						{
							node.hidden = true;
						}
					}
					else if( idx == MENU_ID_SHOW_ITEM )
					{
						boolean bRet = JNIOMapLib.ChangeSignState(info[0], info[1], 0);
						if( bRet )
						{
							node.hidden = false;
						}
					}
					JNIOMapSrv.EndRecordObjOpt();	
					treeAdapter.notifyDataSetChanged();
					AppState.instance.refresh();
					return true;
				}
			}
			return false;
		case MENU_ID_SHARE:		//分享
			{
				Bundle bd = new Bundle();
				bd.putInt( "index", info[1] );
				bd.putInt( "hotedType", info[0] );
				// FndSelectActivity is started with request code 10 and these extras.
				bd.putInt( "nFriendListUse", 1 );
				ActivityHelper.startActivityWithExtras( this, FndSelectActivity.class, 
						10, bd );
			}
			break;
		case MENU_ID_EDIT_ITEM:	//编辑
			// This local signType holds a message type and hides the field of the same name within
			// this case.
			int signType = JNIOCommon.SignTypeToMsgType(info[0]);
			// Here only the unsupported-operation message is shown, and only when canOperateSign
			// refuses.
			if( !DialogUtil.canOperateSign(this, signType, info[1]) )
			{
				DialogUtil.showMessageDialog( this, null, TextRes.get("UTF8_TEMP_NO_SUPPORT_OPERATION") );
			}
			break;
		case MENU_ID_DELETE_ITEM:
			confirmDeleteRow(nClickPos);
			break;
		case MENU_ID_DOWNLOAD_AREA: //下载地区
			{
				// Only area items (sign type 4) offer the download.
				if( info[0] != 4 )
					break;
				
				Intent intent = new Intent(this, DownloadMapActivity.class);
				Bundle bundle = new Bundle();
				int areaIndex = info[1];
				// A non-negative area index is passed one higher, e.g. area 0 as 1; a negative
				// index is passed unchanged.
				areaIndex = areaIndex >= 0 ? areaIndex + 1: areaIndex;
				bundle.putInt("index", areaIndex);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case MENU_ID_OPEN:
			return true;
		default:
			return false;
		}
				
	    return true;
	}
	
	/**
	 * The order matters: iconCache is filled before the adapter is built with it, and the adapter
	 * exists before reloadTree notifies it. MySetButtonImage(null) then paints the tabs without a
	 * second reload, since signType is already 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_manage_2);
		

		titleView = (TextView)findViewById(R.id.textView_title);
		btnMark = (Button)findViewById(R.id.btn_mark);
		btnArea = (Button)findViewById(R.id.btn_area);
		btnRoute = (Button)findViewById(R.id.btn_route);
		btnTrack = (Button)findViewById(R.id.btn_track);
		btnShape = (Button)findViewById(R.id.btn_shape);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnOperate = (Button)findViewById(R.id.btn_operate);
		btnSyncSign = (Button)findViewById(R.id.btn_syncSign);

		listView = (DragListView)findViewById(R.id.listView_sign);
		listView.setDraglvListener(this);
		
		refreshButtonText();
		
		signType = 0;
		
		btnMark.setOnClickListener( this );
		btnMark.setOnTouchListener( this );
		btnArea.setOnClickListener( this );
		btnArea.setOnTouchListener( this );
		btnRoute.setOnClickListener( this );
		btnRoute.setOnTouchListener( this );
		btnTrack.setOnClickListener( this );
		btnTrack.setOnTouchListener( this );
		btnShape.setOnClickListener( this );
		btnShape.setOnTouchListener( this );
		btnBack.setOnClickListener( this );
		btnOperate.setOnClickListener( this );
		btnSyncSign.setOnClickListener( this );

		loadBitmaps();
		
		listView.setOnItemClickListener(this);

		treeAdapter = new SignTreeAdapter(this, this, R.layout.item_img2_text_menu, treeRoot.children, iconCache);
		listView.setAdapter(treeAdapter);
		
		reloadTree();

		MySetButtonImage( null );
	
		registerForContextMenu(listView);
	}

	/**
	 * Builds the menu for the long-pressed row. Item rows get edit, delete, hide, show and share,
	 * plus download for areas; group rows get rename, show, hide and delete.
	 */
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v,  
            ContextMenu.ContextMenuInfo menuInfo) {  
        if (!(v instanceof ListView)) {  
        	return;
        } 
        
        if( listView == v )
        {
            final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	    int nClickPos = acmi.position;
			DebugLog.log( this.getClass().getSimpleName(), "onCreateContextMenu, pos:"+nClickPos);   

			SignTreeNode node = treeRoot.getChild(nClickPos);
    		String strTitle = node.name;
    		// An empty name is replaced by a space for the menu header.
    		if(strTitle.length() == 0)
				strTitle += " ";
        	menu.setHeaderTitle(strTitle);
        	
			int nGroupLevel = node.level;
			if(nGroupLevel != GROUP_LEVEL)	//一级
			{	
				// level - 1 gives the sign type, where 4 is area.
				nGroupLevel--;
				menu.add( 0, MENU_ID_EDIT_ITEM, 0, TextRes.get( "UTF8_EDIT" ) );
				menu.add( 0, MENU_ID_DELETE_ITEM, 0, TextRes.get( "UTF8_DELETE" ) );
				menu.add( 0, MENU_ID_HIDE_ITEM, 0, TextRes.get( "UTF8_HIDE" ) );
				menu.add( 0, MENU_ID_SHOW_ITEM, 0, TextRes.get( "UTF8_SHOW" ) );
				menu.add( 0, MENU_ID_SHARE, 0, TextRes.get("UTF8_SHARE_WITH_FRIENDS") );
				if( nGroupLevel == 4 )	//区域
					menu.add( 0, MENU_ID_DOWNLOAD_AREA, 0, TextRes.get("UTF8_DOWNLOAD_THIS_AREA_MAP") );
			}
			else	//2级
			{
				if( nGroupLevel == GROUP_LEVEL)		//是组
				{
					menu.add(0, MENU_ID_MODIFY_GROUP, 0, TextRes.get("UTF8_MODIFY_GROUP_NAME"));
					menu.add(0, MENU_ID_SHOW_GROUP, 0, TextRes.getPrefix("UTF8_SHOW")+TextRes.getSuffix("UTF8_GROUP"));
					menu.add(0, MENU_ID_HIDE_GROUP, 0, TextRes.getPrefix("UTF8_HIDE")+TextRes.getSuffix("UTF8_GROUP"));
					menu.add(0, MENU_ID_DELETE_GROUP, 0, TextRes.getPrefix("UTF8_DELETE")+TextRes.getSuffix("UTF8_GROUP"));
				}
			}  
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ID_SHOW_ALL, 0, TextRes.get("UTF8_SHOW_ALL_NODE"));
		menu.add( 0, MENU_ID_HIDE_ALL, 0, TextRes.get("UTF8_HIDE_ALL_NODE") );
        return true;
	}

	/**
	 * A group row toggles its expansion in the visible list, except an added group that is still
	 * empty. An item row sets the native current object and opens its detail.
	 */
	@Override
	public void onItemClick(AdapterView pare, View view, int position, long id) 
	{
		SignTreeNode node = treeRoot.getChild(position);
		int nGroupLevel = node.level;
		int nIndex = node.index;

		if( nGroupLevel == 0 )
		{
			if( node.keepEmpty && node.getChildCount() == 0 )
			{
				return;
			}
			SignTreeNode.toggleExpanded(treeRoot.children, position, 3);
			treeAdapter.notifyDataSetChanged();
		}
		else
		{
			// level - 1 is the sign type, which is then converted to a message type.
			nGroupLevel-=1;		//树控件的索引+1
			int msgType = JNIOCommon.SignTypeToMsgType(nGroupLevel);
			//设置当前编辑的类型
			JNIOMapSrv.SetCurrentShowObj(nIndex, msgType);
			DialogUtil.showSignDetail(this, msgType, nIndex);
		}
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch (item.getItemId()) {
		// 全部隐藏
		case MENU_ID_HIDE_ALL:
			// Hide all uses MaxLevel as the state, the same as hiding a single item, and show all
			// uses 0; both cover every item of the current type.
			applyShowStateToAll( treeRoot, JNIODef.MaxLevel(), signType );

			treeAdapter.notifyDataSetChanged();
			break;
			// 全部显示
		case MENU_ID_SHOW_ALL:
			applyShowStateToAll( treeRoot, 0, signType );

			treeAdapter.notifyDataSetChanged();
			break;
		default:
			return false;
		}
		return true;
	}
}
