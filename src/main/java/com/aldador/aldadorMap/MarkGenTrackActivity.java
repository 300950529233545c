/*
 * Collects map marks picked in a separate selection screen, lets the user toggle, delete and
 * drag-reorder them, then asks the native map service to build a track through their coordinates
 * in list order. markList holds the mark data and idList mirrors its ids through syncIdList.
 * displayList holds the rows the adapter draws; refreshList rebuilds it from markList, so each row
 * shares its index with its mark. Handlers index both lists by the same position, so every edit to
 * markList must be followed by refreshList. New marks come back through request 1001 in
 * onActivityResult, which replaces markList with marks fetched for the merged id set.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class MarkGenTrackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.DragListener
{
	ToolBarHolder toolBar;
	BottomBarHolder bottomBar;
	
	DragListView listView;

	/**
	 * Ids of the marks currently held, or null when none are. New picker selections are merged
	 * into it.
	 */
	int[] idList = null;
	ArrayList<MarkItem> markList = new ArrayList<>( ); // 标记列表
	/**
	 * Row i describes markList entry i, because refreshList keeps the two lists aligned.
	 */
	ArrayList<MarkItem> displayList = new ArrayList<>( ); // 显示的标记列表
	
	TrackPointAdapter adapter = null; // 适配器 

	/**
	 * When true, rows in marking state show the drag handle instead of the tick image.
	 * isDragEnabled also reports it to the list.
	 */
	boolean dragEnabled = true;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.list_item_tool_bar_m3 );
		
		listView = (DragListView)findViewById( R.id.listView_l );
		toolBar = new ToolBarHolder( this );
		bottomBar = new BottomBarHolder( this );
		
		initLabels( );
		
		listView.setOnItemClickListener( this );
		listView.setDraglvListener( this );
		
		toolBar.setClickListener( this, true );
		bottomBar.setClickListener( this, true );
		bottomBar.rightButton.setVisibility( View.VISIBLE );
		
	    // The adapter must exist before refreshList runs, since refreshList calls
	    // notifyDataSetChanged on it.
	    adapter = new TrackPointAdapter( this, displayList );
	    listView.setAdapter( adapter );
	    
	    refreshList( );
	}
	
	@Override
	protected void onDestroy( )
	{
		super.onDestroy( );
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// The shared handler gets the result first; a non-negative return means it consumed it.
		if( ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) >= 0 )
			return;
		
		Bundle bundle = ViewUtil.getResultBundle( resultCode, data );
		if( bundle == null ) return;

		// Matches the request code sent by the add-mark button. The chosen ids are read from
		// MapObjSelActivity.selectedIds, not from the bundle.
		if( requestCode == 1001 )
		{
			int i, nC;
			int[] idTmp;
			// 设置id
			if( idList == null )
				idList = MapObjSelActivity.selectedIds;
			else
			{
				idTmp = MapObjSelActivity.selectedIds;
				if( idTmp== null ) return;
				
				// Combines the held ids with the newly picked ones, so adding marks extends the
				// list instead of replacing it.
				idList = AppUiUtil.toIntArray( AppUiUtil.mergeList( AppUiUtil.toIntList( idList ), AppUiUtil.toIntList( idTmp ) ) );
			}
			if( idList == null ) return;

			VcMapSign[] markA = JNIOMapSrv.GetMarksByIds( idList );
			if( markA == null ) return;
			nC = markA.length;
			if( nC <= 0 ) return;
			
			MarkItem[] markTA = new MarkItem[markA.length];
			String strName;
			
			for( i=0; i<nC; i++ )
			{
				strName = ByteStringUtil.bytesToString( markA[i].strName );
				// These are data items; only the rows built in refreshList are drawn.
				MarkItem mItem = new MarkItem( "", -1 );
				
				mItem.idObj = markA[i].idObj;
				mItem.name = strName;
				mItem.lat = markA[i].mp.lat;
				mItem.lng = markA[i].mp.lng;
				// Kept so track generation knows which coordinates need conversion.
				mItem.realLl = markA[i].bRealLl != 0;
				mItem.altitude = markA[i].iAltitude;
				markTA[i] = mItem;
			}
			// 刷新视图
			markList.clear( );
			// markList was just cleared, so it now holds exactly the fetched marks in the order
			// GetMarksByIds returned them.
			ByteStringUtil.addAll( markList, markTA );
			refreshList( );
			return;
		}
	}

	@Override
	public void onClick( View v )
	{
		if( v == toolBar.backButton )
		{
			finish( );
		}
		else if( v == toolBar.rightButton )
		{
			// Unlike the back button, this finishes through ViewUtil with an empty result.
			ViewUtil.finishWithResult( this, null );
		}
		else if( v == bottomBar.leftButton )
		{
			Bundle bundle = new Bundle( );
			// Asks the picker for type-7 objects, group marks included, multiple selection, and
			// mark ids returned.
			bundle.putInt( "idObjType", 7 );
			bundle.putBoolean( "bSignOnGroup", true ); // 包含群标记
			bundle.putBoolean( "bSelMore", true );
			bundle.putBoolean( "bGetSignId", true );
			
			ViewUtil.startForResult( this, MapObjSelActivity.class, 1001, bundle );
		}
		else if( v == bottomBar.middleButton )
		{
			int i;
			if( countSelected( ) < 1 )
			{
				AppUiUtil.showMessage( this, StringRes.getString( "UTF8_YOU_NO_SEL_ANY_ITEM" ) );
				return;
			}
			// Walks backwards so removing index i never shifts entries not yet visited.
			// displayList is not changed here, so its index still names the same mark. Example:
			// rows 1 and 3 selected out of 4 removes 3 first, then 1.
			for( i=displayList.size()-1; i>=0; i-- )
			{
				MarkItem item = displayList.get( i );
				if( !item.selected ) continue;
				markList.remove( i );
			}
			
			// Resyncing idList means the next add merges with the surviving marks only.
			syncIdList( );
			refreshList( );
		}
		else if( v == bottomBar.rightButton )
		{
			String text;
			int i, nC = markList.size( );
			// Zero marks asks the user to add marks; exactly one says a track needs at least 2
			// points.
			if( nC < 2 )
			{
				if( nC <= 0 )
				{
					text = StringRes.formatRes( "UTF8_FMT_PLEASE_ADD_S_FIRST", StringRes.getString( "UTF8_MARK" ) );
				}
				else
				{
					text = StringRes.formatRes( "UTF8_FMT_TRACK_NEEDS_AT_LEAST_N_POINTS", 2 );
				}
				AppUiUtil.showMessage( this, text );
				return;
			}
			VcMapTrackPoint[] pA = new VcMapTrackPoint[nC];
			for( i=0; i<nC; i++ )
			{
				pA[i] = new VcMapTrackPoint( );
				pA[i].mp = new VcMapPoint( );
				// [0] 经度, [1] 纬度
				double coord[] = new double[2];
				
				coord[1] = markList.get(i).lat;
				coord[0] = markList.get(i).lng;
				// RealLlToGoogle rewrites the coord array in place, so the values read back below
				// are the converted ones.
				if( markList.get(i).realLl )
				{
					JNIOCommon.RealLlToGoogle( coord );
				}
				pA[i].mp.lat = coord[1];
				pA[i].mp.lng = coord[0];
				pA[i].iAltitude = markList.get(i).altitude;
			}
			
			int idTrack;
			// Points go in markList order, so drag order decides the track order. The name is the
			// current time formatted by the native call. A non-zero return is the new track id;
			// zero is failure.
			idTrack = JNIOMapSrv.SetPointGenTrack( pA, nC, JNIOCommon.hfmtdatetime( JNIOCommon.htime(), ByteStringUtil.stringToBytes( "yyyy-mm-dd hh:mi:ss" ) ), null );
			if( idTrack != 0 )
			{
				String title = StringRes.getString( "UTF8_TRACK_SETTING" );
				// Reports success and offers to open the track setting window; onGotoChoice
				// receives the new id.
				AppUiUtil.showConfirm( this, null,
							   StringRes.format( "%s, %s?", StringRes.getString( "UTF8_OPERATION_SUCCEEDS" ), StringRes.formatRes( "UTF8_FMT_IS_GOTO_S_WND", title ) ),
							   ( DialogInterface dialog, int which )->{ onGotoChoice( idTrack, dialog, which ); } );
		    }
			else
			{
				AppUiUtil.showMessage( this, StringRes.getString( "UTF8_OPERATION_FAILS" ) );
			}
		}
	}
	
	@Override
	public void onItemClick( AdapterView<?> a, View v, int position, long id )
	{
		if( a != listView )
		{
			return;
		}
		
		// The same position is valid in markList because the two lists are aligned.
		MarkItem item = displayList.get( position );
		if( item == null ) return;
		
		StringRes.traceValue( item.tag );
		// The display row's flag is mirrored on the markList entry. The delete and count code read selection from
		// displayList.
		item.selected = !item.selected;
		markList.get( position ).selected = item.selected;
		adapter.notifyDataSetChanged( );
	}

	@Override
	public void onDragEnd( )
	{
		
	}

	@Override
	public boolean isDragEnabled( DragListView l )
	{
		return dragEnabled;
	}

	@Override
	public int getDragViewId( DragListView l )
	{
		return R.id.imageView_image;
	}

	@Override
	public void onDragOver( DragListView l, ListAdapter adapter, int position )
	{
		
	}

	@Override
	public void onDragBegin( )
	{
		
	}

	@Override
	public void onDragDrop( DragListView l, ListAdapter adapter, int fromPos, int toPos )
	{
		// Dropping a row back on its own place changes nothing.
		if( fromPos == toPos )
		{
			return;
		}
		MarkItem itFrom = displayList.get( fromPos );
		MarkItem itTo = displayList.get( toPos );
		
		if( itFrom == null || itTo == null )
		{
			return;
		}
		// When moving upward to a row after the first, a null row just above the target blocks the
		// drop.
		if( fromPos >= toPos && toPos > 0 && displayList.get( toPos-1 ) == null )
		{
			return;
		}
		
		// Both lists move with the same indices to stay aligned. refreshList then renumbers the
		// rows, so dragging row 3 to position 1 makes it "Sequence: 1".
		ByteStringUtil.moveItem( displayList, fromPos, toPos );
		ByteStringUtil.moveItem( markList, fromPos, toPos );
		syncIdList( );
		refreshList( );
	}

	@Override
	public void onDragStart( DragListView l, ListAdapter adapter, int position )
	{
		
	}

	/**
	 * Draws each display row in a shared item layout. It hides the widgets this screen does not
	 * use and picks the look from the item's tag, mode and selection flag.
	 */
	class TrackPointAdapter extends ArrayAdapter<MarkItem>
	{
		private final int layoutResId; // 布局id
		private final LayoutInflater inflater; // 布局加载器
		private final List<MarkItem> items; // 列表项(数据)		
		public int highlightColor = 0;
		
		public TrackPointAdapter( Context context, List<MarkItem> objects )
		{
		    super( context, R.layout.iitem_img_text2_mix, objects );
		    
		    layoutResId = R.layout.iitem_img_text2_mix;
		    
		    inflater = LayoutInflater.from( context );
		    
		    items = objects;
		}
		
		@Override
		public boolean isEnabled( int position )
		{
			// Rows rejected by MarkItem.isEnabledAt cannot be clicked, whatever the base adapter
			// says.
			if( !MarkItem.isEnabledAt( items, position ) )
			{
				return false;
			}
			return super.isEnabled( position );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View convertView2;
			// Only freshly inflated views take highlightColor. A non-zero item.bgColor overrides
			// it either way.
			boolean bSetHighlight = false;
			if( convertView == null )
			{
				convertView2 = inflater.inflate( layoutResId, null );
				bSetHighlight = true;
			}
			else
			{
				convertView2 = convertView;
			}
			View convertView3 = convertView2;
			
			LinearLayout layout = (LinearLayout) convertView2.findViewById( R.id.linearLayout_item );
			ImageView imgView = (ImageView) convertView2.findViewById( R.id.imageView_lfPic );
			TextView textView = (TextView) convertView2.findViewById( R.id.textView_text );
			TextView textView2 = (TextView) convertView2.findViewById( R.id.textView_text2 );
			SlipButton slip = (SlipButton) convertView2.findViewById( R.id.slipButton_slip );
			Button btn  = (Button) convertView2.findViewById( R.id.button_btn );
			ImageButton colorBtn = (ImageButton) convertView2.findViewById( R.id.imageButton_color );
			ImageView imgView2 = (ImageView) convertView2.findViewById( R.id.imageView_image );
			ImageView imgView48 = (ImageView) convertView2.findViewById( R.id.imageView_i48 );
			
			MarkItem item = items.get( position );
			
			int tag = item.tag;
			
			String title = item.getTitle();
			String sTitle = item.detail;
			
			if( sTitle == null )
			{
				sTitle = "";
			}
			
			ViewUtil.setText( textView, title );
			ViewUtil.setText( textView2, sTitle );
			
			int bgColor = 0;
			int textShow;
			int text2Show;
			int spinShow;
			int imgViewShow;
			
			if( bSetHighlight )
			{
				bgColor = highlightColor;
			}
			if( item.bgColor != 0 )
			{
				bgColor = item.bgColor;
			}
			if( bgColor != 0 )
			{
		    	ViewUtil.setBgColor( textView, getContext(), bgColor );
			}
			
			int mainImg = item.getTextColor( 1 ); // 主文字颜色
			
			// Rows built by refreshList carry tag 11, so every mark row takes this branch.
			if( tag > -1 )
			{
				int tagBmp = 0;
				
				imgViewShow = View.INVISIBLE;
				text2Show = View.VISIBLE;
				
				if( ( item.mode & 0x1000 ) != 0 ) // 进入"标记状态"
				{
					// Selected rows switch to text colour 2 and prepare the tick image.
					if( ( item.mode & 0x1000 ) != 0 && item.selected )
					{
						mainImg = item.getTextColor( 2 );
						tagBmp = R.drawable.sr_img_check_tick_w;
					}
					// The drag handle takes precedence over the tick, so with dragging on,
					// selection shows only through the text colour. This view's id is the one
					// getDragViewId returns.
					if( dragEnabled ) // 拖动状态
					{
						imgView2.setBackgroundResource( R.drawable.list_drag );
						imgView2.setOnClickListener( null );
						imgView2.setClickable( false );
						imgViewShow = View.VISIBLE;
					}
					else if( tagBmp != 0 )
					{
						imgView2.setBackgroundResource( tagBmp );
						imgViewShow = View.VISIBLE;
					}
				}
				else
				{
					imgViewShow = View.GONE;
				}
				textShow = View.VISIBLE;
				spinShow = View.INVISIBLE;
			}
			else
			{
				// Other rows show their title only when it is non-empty.
				if( title != null && title.length() > 0 )
				{
					mainImg = item.getTextColor( 4 );
					textShow = View.VISIBLE;
				}
				else
				{
					textShow = View.GONE;
				}
				imgViewShow = View.GONE;
				text2Show = View.GONE;
				spinShow = View.GONE;
			}
			
			if( item.enabled )
			{
				// 文字
		    	ViewUtil.setTextColorRes( getContext(), textView, mainImg );
				ViewUtil.setTextColorRes( getContext(), textView2, R.drawable.sr_color_table_txt_detail );
			}
			else
			{
				// Disabled items are drawn in grey, ignoring the colour chosen above.
				textView.setTextColor( 0xff808080 );
				textView2.setTextColor( 0xff808080 );
			}
			
			// The left picture is hidden for every row.
			ViewUtil.setVisibility( imgView, View.GONE );

			ViewUtil.setVisibility( textView, textShow );
			ViewUtil.setVisibility( textView2, text2Show ); 
			
			ViewUtil.setVisibility( imgView48, spinShow );
			ViewUtil.setVisibility( slip, View.GONE ); // 默认没有
			ViewUtil.setVisibility( btn, View.GONE ); // 默认没有
			ViewUtil.setEnabled( btn, item.enabled ); 
			ViewUtil.setVisibility( colorBtn, View.GONE ); // 默认没有
			ViewUtil.setVisibility( imgView2, imgViewShow ); 
			
			return convertView3;
		}
	}
	
    void initLabels( )
    {
    	ViewUtil.setText( toolBar.titleView, StringRes.getString( "UTF8_MARK_GEN_TRACK" ) );
    	ViewUtil.setText( toolBar.rightButton, StringRes.getString( "UTF8_CLOSE" ) );
    	ViewUtil.setText( bottomBar.leftButton, StringRes.getString( "UTF8_ADD_MARK" ) );
    	ViewUtil.setText( bottomBar.rightButton, StringRes.getString( "UTF8_GEN_TRACK" ) );
    	ViewUtil.setText( bottomBar.middleButton, StringRes.format( "%s%s", StringRes.getString( "UTF8_DELETE" ), StringRes.getStringSpaced( "UTF8_MARK" ) ) );
    }
    
	/**
	 * Loops over markList's size but reads the flags from displayList; the two sizes match after
	 * each refreshList.
	 */
	public int countSelected( )
	{
		int i, nC = markList.size( );
		int nSel = 0;
		
		for( i=nC-1; i>=0; i-- )
		{
			MarkItem item = displayList.get(i);
			if( !item.selected ) continue;

			nSel++;
		}
		return nSel;
	}
	
	/**
	 * Each row's text is "Sequence: n" followed by "Name: name", with n starting at 1. For
	 * example, a third mark named A gives sequence 3 and name A. Copying selected and idObj lets
	 * selection survive the rebuild, and mode 0x1000 puts the row into marking state in the
	 * adapter.
	 */
	public void refreshList( )
	{
		int i, nCount;
		
		displayList.clear( );
		
		for( i = 0, nCount = markList.size( ); i < nCount; i++ )
		{
			MarkItem mark = markList.get( i );
			String sInfo = StringRes.getString( "UTF8_SEQUENCE" );
			sInfo += ": " + ( i + 1 );
			sInfo += "\n";
			sInfo += StringRes.getString( "UTF8_NAME" ) + ": " + mark.name;
			
			MarkItem item = new MarkItem( sInfo, 11 );
			item.mode = 0x1000;
			item.selected = mark.selected;
			item.idObj = mark.idObj;
			
			displayList.add( item );
		}
		adapter.notifyDataSetChanged( );
	}
	
	private void onGotoChoice( int idTrack, DialogInterface dialog, int which )
	{
		// The pressed button is not examined, so any choice that fires the listener opens the
		// type-8 window for the new track.
		AppUiUtil.openObjWindow( this, 8, idTrack );
	}

	public void syncIdList( )
	{
		// An empty list resets idList to null, so the next add in onActivityResult takes the
		// first-selection path.
		if( markList.size( ) == 0 )
		{
			idList = null;
		}
		else
		{
			idList = new int[markList.size( )];
			for( int i=0; i<markList.size(); i++ )
			{
				idList[i] = markList.get( i ).idObj;
			}
		}
	}
}
