/*
 * Edits the ordered list of maps offered for quick switching. onCreate loads the saved map ids
 * from JNIOMapSrv.GetQuickSwitchMap, resolves each id to a menu title, and stores the rows in
 * selectedItems. refreshList then rebuilds displayItems, a parallel list of check-box rows that
 * MapItemAdapter draws. Add picks from BitmapUtil.getMapChoices in a single-choice dialog, delete
 * removes checked rows after confirmation, and drag moves keep both lists in the same order. Done
 * writes the ids in display order through SaveQuickWitchMapData and finishes with OK.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class QuickMapSwitchActivity extends BaseActivity2 implements
        View.OnClickListener, AdapterView.OnItemClickListener, DragListView.DragListener
{
    DragListView dragList;
    TitleBar toolBar;
    BottomBarViews bottomBar;

    /**
     * Source for the add dialog: optionTexts are shown, optionValues hold the matching map ids,
     * and selIndex decides what getSelectedText returns.
     */
    ListItem mapChoices;

    
    /**
     * selectedItems and displayItems must stay index-aligned: deletion reads check states from
     * displayItems and removes the same indices from selectedItems, and every drag move is applied
     * to both.
     */
    ArrayList<ListItem> selectedItems = new ArrayList<ListItem>(); // 已选列表
    ArrayList<ListItem> displayItems  = new ArrayList<ListItem>();// 显示列表，仅显示名称

    MapItemAdapter  adapter     = null;
    /**
     * Read by getView to draw the drag handle and returned by isDragEnabled; nothing in this class
     * changes it.
     */
    boolean         dragEnabled = true;

    int             dragMode     = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.list_item_tool_bar_m3 );

        dragList = (DragListView) findViewById( R.id.listView_l );

        toolBar = new TitleBar( this );
        bottomBar = new BottomBarViews( this );

        bindTexts();

        this.mapChoices = BitmapUtil.getMapChoices();

        // Registering this activity lets the list ask isDragEnabled and getDragHandleId and report
        // moves back to onItemMoved.
        dragList.setDraglvListener( this );
        
        toolBar.setup( this, dragMode != 0 );
        bottomBar.leftButton.setOnClickListener( this );
        bottomBar.rightButton.setOnClickListener( this );
        ViewUtil.setVisibility( toolBar.okButton, View.VISIBLE );
        ViewUtil.setVisibility( bottomBar.rightButton, View.VISIBLE );
        
        adapter = new MapItemAdapter( this, displayItems );
        dragList.setAdapter( adapter );
        dragList.setOnItemClickListener( this );

        int[] arrMap = JNIOMapSrv.GetQuickSwitchMap();
        ListItem[] arrItem = null;
        int iCnt = 0;
        ArrayList<Integer> arrData = new ArrayList<Integer>();

        // The first loop copies the ids and counts them; the second builds one row per id in the
        // same order, so the saved order is kept.
        if( arrMap != null ) {
            for( int iMap : arrMap ) {
                iCnt++;
                arrData.add( iMap );
            }

            arrItem = new ListItem[iCnt];

            for( int i = 0; i < iCnt; i++ ) {
                int iMapType = arrData.get( i );
                
                int[] pExp = new int[1];
                // A null or empty title gets a placeholder, but the row still keeps its id, so
                // saving writes that id back unchanged.
                String strTitle = JNIOCommon.GetCusMapMenuTitle( iMapType , 2, pExp );

                if( strTitle == null || strTitle.isEmpty() ) {
                	strTitle = StringRes.get( "地图不存在" );
                }
                ListItem item = new ListItem( "", -1 );
                item.intValue = iMapType;
                item.title = strTitle;

                arrItem[i] = item;
            }
        }

        // refreshList has to run after selectedItems is filled, because the adapter only reads
        // displayItems.
        StringUtil.addArray( selectedItems, arrItem );
        refreshList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    void bindTexts()
    {
        ViewUtil.setText( toolBar.titleText, StringRes.get( "快速切换地图设置" ) );
        ViewUtil.setText( toolBar.okButton, StringRes.get( "完成" ) );

        ViewUtil.setText( bottomBar.leftButton, StringRes.get( "添加" ) );
        ViewUtil.setText( bottomBar.midButton, "" );
        ViewUtil.setText( bottomBar.rightButton, StringRes.get( "删除" ) );
    }

    /**
     * Walks the indices of selectedItems but reads the check flags from displayItems, which relies
     * on both lists having the same size. Example: five rows with the first and last checked give
     * 2.
     */
    public int countChecked()
    {
        int iCnt = 0;

        for( int i = selectedItems.size() - 1; i >= 0; --i ) {
            if( !displayItems.get( i ).checked ) {
                continue;
            }

            iCnt++;
        }

        return iCnt;
    }

    /**
     * Each row is copied into a new ListItem with flags 4096, which is 0x1000, so getView draws it
     * in the check-box branch; the check state and map id are copied from the selectedItems entry.
     */
    public void refreshList()
    {
        displayItems.clear();

        ListItem item, dispItem;
        int itemCnt = selectedItems.size();

        for( int i = 0; i < itemCnt; ++i ) {

            item = selectedItems.get( i );

            dispItem = new ListItem( item.title, 11 );
            dispItem.flags = 4096;
            dispItem.checked = item.checked;
            dispItem.intValue = item.intValue;
            displayItems.add( dispItem );
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Draws each map row with a check circle on the left, the title, optional content, and a drag
     * handle on the right.
     */
    class MapItemAdapter extends ArrayAdapter<ListItem>
    {
        private final LayoutInflater inflater; // 界面生成实例
        /**
         * Used only for newly inflated views; a non-zero titleStyle on the item takes priority.
         */
        public int                   defaultStyleRes = 0;        // 默认样式id
        private final List<ListItem> items;

        private final int            itemLayoutRes;

        public MapItemAdapter(Context context, List<ListItem> items) {
            super( context, R.layout.iitem_img_text2_mix, items );
            itemLayoutRes = R.layout.iitem_img_text2_mix;
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from( context );
            this.items = items;
        }

        @Override
        public boolean isEnabled( int position )
        {
            // Positions outside items report disabled, so clicks on them are ignored.
            if( !ListItem.isValidIndex( items, position ) ) {
                return false;
            }

            return super.isEnabled( position );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // 复用已有视图时为true
            boolean bFakeSet = !( convertView == null );

            // Item视图
            View itemView = ( convertView == null ) ? inflater.inflate( itemLayoutRes, null ) : convertView;

            ImageView lfDrag = (ImageView) itemView.findViewById( R.id.imageView_lfPic );
            TextView txtTitle = (TextView) itemView.findViewById( R.id.textView_text );
            TextView txtContent = (TextView) itemView.findViewById( R.id.textView_text2 );
            SlipButton sbSlip = (SlipButton) itemView.findViewById( R.id.slipButton_slip );
            Button btn = (Button) itemView.findViewById( R.id.button_btn );
            ImageButton btnColor = (ImageButton) itemView.findViewById( R.id.imageButton_color );
            ImageView rtDrag = (ImageView) itemView.findViewById( R.id.imageView_image );
            ImageView dragDot = (ImageView) itemView.findViewById( R.id.imageView_i48 );

            // Empty data or an out-of-range position returns the bare view, so the list still gets
            // a View for every position it asks for.
            if( items == null || items.isEmpty() || position >= items.size() ) {
                return itemView;
            }

            ListItem item = items.get( position );

            // 取出Item设置
            int btnType = item.itemType;

            String strTitle = item.getShowTitle();
            String strContent = item.content != null ? item.content : "";

            // 按设置修改Item
            ViewUtil.setText( txtTitle, strTitle );
            ViewUtil.setText( txtContent, strContent );

            int dfSR = 0; // 默认样式
            // 新建视图且默认样式已赋值，选用默认样式
            if( !bFakeSet && defaultStyleRes != 0 ) {
                dfSR = defaultStyleRes;
            }
            // 若设有标题样式，改选用之
            if( item.titleStyle != 0 ) {
                dfSR = item.titleStyle;
            }

            if( dfSR != 0 ) { // 非0样式设置
                ViewUtil.setTextAppearance( txtTitle, getContext(), dfSR );
            }

            // Color slot 1 is the default title color; the branches below may replace it with slot
            // 4 or slot 2.
            int titleColorRes = item.getColorRes( 1 );
            int txtTitleVisibility;
            int txtContentVisibility;
            int dragDotVisibility;
            int rtDragVisibility;

            // 按钮类，仅显示标题
            if( btnType <= -1 ) {
                // A button-type item with an empty title hides the title view instead of leaving a
                // blank line.
                if( strTitle != null && !strTitle.isEmpty() ) {
                    titleColorRes = item.getColorRes( 4 );
                    txtTitleVisibility = View.VISIBLE;
                }
                else {
                    txtTitleVisibility = View.GONE;
                }
                txtContentVisibility = View.GONE;
                dragDotVisibility = View.GONE;
                rtDragVisibility = View.GONE;
            }
            // 选择框
            else if( ( item.flags & 0x1000 ) != 0 ) {
                int btnRes = 0;

                if( ( item.flags & 0x1000 ) != 0 ) {
                    // Checked rows take color slot 2 and a filled circle; btnRes holds the tick
                    // image, which is shown only when dragging is off.
                    if( item.checked ) { // 已选
                        titleColorRes = item.getColorRes( 2 );
                        btnRes = R.drawable.sr_img_check_tick_w;
                        lfDrag.setBackgroundResource( R.drawable.check_circle_fill );
                    }
                    else {
                        lfDrag.setBackgroundResource( R.drawable.circel_gray_uncheck );
                    }
                }

                txtTitleVisibility = View.VISIBLE;
                txtContentVisibility = View.VISIBLE;
                dragDotVisibility = View.INVISIBLE;

                // 可排序时右侧显示拖动图标
                if( dragEnabled ) {
                    // The handle is made non-clickable so touches reach DragListView, whose
                    // getDragHandleId names this same view.
                    rtDrag.setBackgroundResource( R.drawable.list_drag );
                    rtDrag.setOnClickListener( null );
                    rtDrag.setClickable( false );
                    rtDragVisibility = View.VISIBLE;
                }
                else if( btnRes != 0 ) {
                    rtDrag.setBackgroundResource( btnRes );
                    rtDragVisibility = View.VISIBLE;
                }
                else {
                    rtDragVisibility = View.INVISIBLE;
                }
            }
            // 文本
            else {
                txtTitleVisibility = View.VISIBLE;
                txtContentVisibility = View.VISIBLE;
                dragDotVisibility = View.INVISIBLE;
                rtDragVisibility = View.GONE;
            }

            // Disabled items use a fixed gray for both texts instead of the color resources.
            if( item.enabled ) {
                ViewUtil.setTextColorRes( getContext(), txtTitle, titleColorRes );
                ViewUtil.setTextColorRes( getContext(), txtContent, R.drawable.sr_color_table_txt_detail );
            }
            else {
                txtTitle.setTextColor( 0xff808080 );
                txtContent.setTextColor( 0xff808080 );
            }

            // Every child's visibility is set on each call because a recycled view still carries
            // the state of the row it last showed.
            ViewUtil.setVisibility( lfDrag, View.VISIBLE );
            ViewUtil.setVisibility( txtTitle, txtTitleVisibility );
            ViewUtil.setVisibility( txtContent, txtContentVisibility );
            ViewUtil.setVisibility( dragDot, dragDotVisibility );
            ViewUtil.setVisibility( sbSlip, View.GONE );
            ViewUtil.setVisibility( btn, View.GONE );
            ViewUtil.setEnabled( btn, item.enabled );
            ViewUtil.setVisibility( btnColor, View.GONE );
            ViewUtil.setVisibility( rtDrag, rtDragVisibility );

            return itemView;
        }
    }

    /**
     * This callback and the other empty drag callbacks below do nothing; reordering is done only
     * in onItemMoved.
     */
    @Override
    public void onItemDropped( DragListView lv, ListAdapter listAdapter, int pos )
    {

    }

    @Override
    public void onItemPicked( DragListView lv, ListAdapter listAdapter, int pos )
    {

    }

    @Override
    public boolean onItemLongPress( DragListView lv, ListAdapter listAdapter, int pos )
    {
        return false;
    }

    @Override
    public boolean isDragEnabled( DragListView lv )
    {
        return dragEnabled;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int pos, long id )
    {
        // Clicks from any list other than dragList are ignored.
        if( parent != dragList ) {
            return;
        }

        ListItem item = displayItems.get( pos );

        if( item == null ) {
            return;
        }

        StringRes.checkInt( item.itemType );

        // 切换选中状态
        item.checked = !item.checked;

        // Only the display copy is toggled; the redraw shows the new check image and title color.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemMoved( DragListView lv, ListAdapter listAdapter, int fromPos, int toPos )
    {
        ListItem dragObj, dropObj;

        if( fromPos == toPos ) {
            return;
        }

        dragObj = displayItems.get( fromPos );
        dropObj = displayItems.get( toPos );

        if( dragObj == null || dropObj == null ) {
            return;
        }

        // 向上拖动时，目标上方条目为空则停止
        if( fromPos >= toPos && toPos > 0 && displayItems.get( toPos - 1 ) == null ) {
            return;
        }

        // Both lists are moved with the same indices to keep them aligned. Example: moving from 3
        // to 0 puts the fourth map first in both lists.
        StringUtil.moveItem( displayItems, fromPos, toPos );
        StringUtil.moveItem( selectedItems, fromPos, toPos );

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemExpand( DragListView lv, ListAdapter listAdapter, int pos, boolean bExpand )
    {

    }

    @Override
    public void onDragStop()
    {

    }

    @Override
    public void onItemMoving( DragListView lv, ListAdapter listAdapter, int fromPos, int toPos, boolean bRefresh )
    {

    }

    @Override
    public void onDragStart()
    {

    }

    @Override
    public int getDragOffset( DragListView lv )
    {
        return 0;
    }

    @Override
    public int getDragHandleId( DragListView lv )
    {
        // Tells DragListView which child view of a row acts as the drag handle.
        return R.id.imageView_image;
    }

    @Override
    public void onClick( View v )
    {
    	if( v == toolBar.backButton ) {
    		finish();
            return;
		}
    	
    	if( v == toolBar.okButton ) {
    		// Ids are collected in on-screen order, so any drag reordering is what gets saved.
    		int[] arrMapNum = new int[displayItems.size()];
    		
    		for( int i = 0; i < displayItems.size(); i++ ) {
    			arrMapNum[i] = displayItems.get( i ).intValue;
    		}
    		
    		JNIOMapSrv.SaveQuickWitchMapData( arrMapNum );
    		
        	ViewUtil.finishOk( this, null );
            return;
        }
    	
    	if( v == bottomBar.leftButton ) {

            DialogInterface.OnClickListener listener = null;
            // 添加
            if( selectedItems.size() <= 9 ) {
                listener = ( idialog, which ) ->
                {

                    // A duplicate id shows a message and returns before dismiss, which leaves the
                    // dialog open for another choice.
                    if( !selectedItems.isEmpty() ) {
                        for( int i = 0; i < selectedItems.size(); i++ ) {
                            if( selectedItems.get( i ).intValue == mapChoices.optionValues.get( which ) ) {
                                oFun.showMessage( QuickMapSwitchActivity.this, StringRes.get( "请勿重复添加地图" ) );
                                return;
                            }
                        }
                    }

                    // Setting selIndex first makes getSelectedText return the text of the tapped
                    // option.
                    mapChoices.selIndex = which;

                    ListItem newItem = new ListItem( "", -1 );
                    newItem.selIndex = mapChoices.selIndex;
                    newItem.intValue = mapChoices.optionValues.get( which );
                    newItem.title = mapChoices.getSelectedText();

                    selectedItems.add( newItem );
                    refreshList();

                    idialog.dismiss();
                };

                // 弹对话框供用户添加
                oFun.showSingleChoice( QuickMapSwitchActivity.this, mapChoices.optionTexts.toArray( new String[0] ),
                        mapChoices.title, -1, listener );
            }
            else {
                oFun.showMessage( this, StringRes.formatArgs( StringRes.getPlural( "最多只能添加%1个%2", 10 ), 10, StringRes.get( "地图" ) ) );
            }

            return;
        }

    	if( v == bottomBar.rightButton ) {
    		// An empty selection is rejected before the confirmation dialog is ever shown.
    		if( countChecked() < 1 ) {
        		oFun.showMessage( this, StringRes.get( "您没有选择任何条目" ) );
                return;
            }

            DialogInterface.OnClickListener listener = ( idialog, which ) ->
            {
                // Removing from the end keeps the lower indices valid. Example: with rows 1 and 3
                // of five checked, index 3 is removed first, then index 1, and refreshList
                // rebuilds displayItems from the three rows left.
                for( int i = displayItems.size() - 1; i >= 0; i-- ) {
                    if( displayItems.get( i ).checked ) {
                        selectedItems.remove( i );
                    }
                }

                refreshList();
            };

            oFun.showConfirm( QuickMapSwitchActivity.this, null,
                    StringRes.get( "您确定要删除所有选择的条目吗？" ), listener );

            return;
        }
    }
}
