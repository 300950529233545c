/*
 * Lets the user build an ordered list of map menu entries and returns it to the calling screen.
 * `items` holds every chosen entry, while `displayItems` is a filtered copy that rebuildList makes
 * and MenuAdapter shows; toItemIndex maps a visible row back to its position in `items`. Add,
 * edit, default, delete and drag all change `items` and then rebuild or refresh the adapter, while
 * taps and invert only flip `checked` on display rows. onCreate seeds `items` from the intent's
 * ids or from the default set, and Done packs the visible ids into a result bundle.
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

/**
 * DragListView asks this class whether dragging is allowed and which view is the handle, and
 * reports finished moves through onItemMoved.
 */
public class CusMapMenuActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, DragListView.DragListener
{
	TitleBar titleBar;
	DragListView listView;
	
	ToolBarViews toolBar;

	/**
	 * `items` is the list that edits change; `displayItems` holds fresh copies of its visible
	 * entries and is what the adapter, the selection counters and Done read.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ArrayList<ListItem> displayItems = new ArrayList<ListItem>();
	MenuAdapter adapter = null;
	
	/**
	 * Controls both isDragEnabled and whether each row shows the drag handle or a tick on its
	 * right.
	 */
	boolean canDrag = true;
	
	/**
	 * Stays 0 in the code shown, so titleBar.init receives false.
	 */
	int 	initialMode =0;
	
	/**
	 * Read from "nCusMapMenu"; extraMapIds is read only when this is non-zero, and onCreate reads
	 * its first mapCount entries, so the array must be at least that long.
	 */
	int mapCount=0;
	int[]	extraMapIds;
	
	/**
	 * Reset to true on each Done and cleared when any visible row's groupId equals the current
	 * TourSession value.
	 */
	boolean		needChange = true;
	
	void applyLabels()
	{
		ViewUtil.setText( titleBar.titleText, StringRes.translate("\u5b9a\u5236\u5730\u56fe\u83dc\u5355") );
		ViewUtil.setText( titleBar.doneButton, StringRes.translate("\u5b8c\u6210") );

		ViewUtil.setText( toolBar.addButton, StringRes.translate("\u6dfb\u52a0") );
		ViewUtil.setText( toolBar.editButton, StringRes.translate("\u4fee\u6539") );
		ViewUtil.setText( toolBar.defaultButton, StringRes.translate("\u9ed8\u8ba4") );
		ViewUtil.setText( toolBar.deleteButton, StringRes.translate("\u5220\u9664") );
		ViewUtil.setText( toolBar.invertButton, StringRes.translate("\u53cd\u9009") );
	}

	/**
	 * Renders displayItems rows; the slip button, the plain button and the colour button are
	 * always hidden.
	 */
	class MenuAdapter extends ArrayAdapter<ListItem> {
		private final int layoutRes = R.layout.iitem_img_text2_mix;
	    private final List<ListItem> items;
	    private final LayoutInflater inflater;
	    public int fallbackColor = 0;

	    public MenuAdapter(Context context, List<ListItem> objects) {
	        super(context, R.layout.iitem_img_text2_mix, objects);

	        this.inflater = LayoutInflater.from(context);
	        this.items = objects;
	    }

	    @Override
	    public boolean isEnabled(int position) {
	        if (!ListItem.isItemEnabled(items, position)) return false;
	        return super.isEnabled(position);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        // Recycles convertView when given; newView records whether the row was just inflated
	        // so fallbackColor is applied only to fresh rows.
	        View view = (convertView == null) ? inflater.inflate(layoutRes, null) : convertView;
	        boolean newView = (convertView == null);

	        LinearLayout viewItem = (LinearLayout)view.findViewById(R.id.linearLayout_item);

	        ImageView imgLfPic = (ImageView)view.findViewById(R.id.imageView_lfPic);
	        TextView textView = (TextView)view.findViewById(R.id.textView_text);
	        TextView text2 = (TextView)view.findViewById(R.id.textView_text2);
	        SlipButton slipButton = (SlipButton)view.findViewById(R.id.slipButton_slip);
	        Button button = (Button)view.findViewById(R.id.button_btn);
	        ImageButton colorButton = (ImageButton)view.findViewById(R.id.imageButton_color);
	        ImageView imgRithPic = (ImageView)view.findViewById(R.id.imageView_image);
	        ImageView imgRithPic2 = (ImageView)view.findViewById(R.id.imageView_i48);

	        // With no data or a stale position the inflated or recycled view is returned unfilled.
	        if ( items == null || items.isEmpty() ) return view;
	        if(position >= items.size()) return view;

	        ListItem item = items.get(position);

	        int type = item.type;
	        String title = item.getDisplayTitle();
	        String subTitle = item.subtitle;

	        if(subTitle == null) subTitle = "";

	        ViewUtil.setText(textView, title);
	        ViewUtil.setText(text2, subTitle);
	        
	        int color = 0;
	        // item.colorId wins over fallbackColor; e.g. fallbackColor 5 and colorId 0 gives 5 on
	        // a fresh row, while a recycled row makes no colour call and keeps whatever colour it
	        // had.
	        if(newView && fallbackColor!=0) color = fallbackColor;
	        if(item.colorId != 0) color = item.colorId;
	        if(color != 0) {
	        	ViewUtil.setTextColorById(textView, getContext(), color);
	        }
	        
	        int txtResId = 0;
	        // 8 is the value of View.GONE and 0 of View.VISIBLE, so text is shown and the detail
	        // text and second image start hidden.
	        int vTxt = 0, vTxt2 = 8, vImageView2 = 8, vImageView = View.GONE;

	        txtResId = item.getIcon(1);

	        // Rows with type -1 or lower show the title only when it is non-empty; rebuildList
	        // gives every display row type 11, so its rows take the else branch.
	        if(type <= -1){
	        	vTxt = title!=null && !title.isEmpty() ? View.VISIBLE : View.GONE;
	        	if(vTxt == View.VISIBLE) txtResId = item.getIcon(4);
	        }
	        else
	        {
	        	vTxt2 = View.VISIBLE;
	        	vImageView2 = View.INVISIBLE;
	        	// 0x1000 is the 4096 flag rebuildList sets, so every rebuilt row gets the check
	        	// circle.
	        	if ((item.flags & 0x1000) != 0)
	        	{
	            if ((item.flags & 0x1000) != 0)
	            {	            
	            	// 该行的是否选择框
	            	int imageId = 0;
	            	if( item.checked )
	            	{
	            		txtResId = item.getIcon(2);
		                imageId = R.drawable.sr_img_check_tick_w;
	            		imgLfPic.setBackgroundResource(R.drawable.check_circle_fill);
	            	}
	            	else{
	            		imgLfPic.setBackgroundResource(R.drawable.circel_gray_uncheck);
	            	}
	            	
	            	// With dragging on, the right image becomes the drag handle (its id is the one
	            	// getDragHandleId returns) and is made non-clickable; otherwise it shows a
	            	// tick for checked rows and stays INVISIBLE, keeping its space, for unchecked
	            	// ones.
	            	if ( canDrag ) {
	            		imgRithPic.setBackgroundResource(R.drawable.list_drag);
	            		imgRithPic.setOnClickListener(null);
	            		imgRithPic.setClickable(false);
		            	vImageView = View.VISIBLE;
					} else {
						if(imageId == 0){
			            	vImageView = View.INVISIBLE;
						}
						else{
							imgRithPic.setBackgroundResource(imageId);
			            	vImageView = View.VISIBLE;
			            }
					}
	            }
	        	}
	        }

	        // Non-selectable rows get fixed grey text instead of the state background.
	        if (item.selectable) {
	        	ViewUtil.setTextBackground(getContext(), textView,  txtResId);
	        	ViewUtil.setTextBackground(getContext(), text2,  R.drawable.sr_color_table_txt_detail);
	        } else {
	        	textView.setTextColor(0xFF808080);
	        	text2.setTextColor(0xFF808080);
	        }

	        ViewUtil.setVisibility( imgLfPic, View.VISIBLE );
	        ViewUtil.setVisibility( textView, vTxt );
	        ViewUtil.setVisibility( text2, vTxt2 );
	        ViewUtil.setVisibility( imgRithPic2, vImageView2 );
	        ViewUtil.setVisibility( slipButton, View.GONE);
	        ViewUtil.setVisibility( button, View.GONE );
	        ViewUtil.setButtonEnabled( button, item.selectable );
	        ViewUtil.setVisibility( colorButton, View.GONE );
	        ViewUtil.setVisibility( imgRithPic, vImageView );
	        

	        return view;
	    }

	 }
	
	void goBack()
	{
		finish();
	}
	
	void addMap(){
		showMapPick(true, 0, 0);
	}
	
	/**
	 * Needs exactly one checked row; the loop finds it and converts its display index with
	 * toItemIndex because `items` may also hold hidden entries.
	 */
	void editMap(){
		if(mapSelCount() != 1){
			oFun.showToast(this, StringRes.translate("\u8bf7\u9009\u62e9\u5355\u4e2a\u6761\u76ee"));
			return;
		}

		int size = displayItems.size();
		for(int iItem = size - 1; iItem >= 0; --iItem) {
			ListItem item = displayItems.get(iItem);
			if (!item.checked) continue;
			
			showMapPick(false, toItemIndex(iItem), item.mapId);

		}
		
		
	}
	
	/**
	 * Replaces every entry with the default id set; ids whose title lookup fails are dropped by
	 * addMapById, and all check marks are lost.
	 */
	void setDefaultMap(){
		items.clear();

		ArrayList<Integer> idMapDefList = new ArrayList<Integer>();
		oFun.fillMapIds(idMapDefList, true);
		for(int i=0; i<idMapDefList.size(); i++){
			addMapById(idMapDefList.get(i));
		}
		
		rebuildList();
	}
	
	/**
	 * Asks for confirmation before removing every checked row from `items`.
	 */
	void deleteMap(){
		if(mapSelCount() < 1){
			oFun.showToast(this, StringRes.translate("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		oFun.showConfirm(this, null, StringRes.translate("\u786e\u5b9a\u8981\u5220\u9664\u6240\u6709\u9009\u62e9\u7684\u6761\u76ee\u5417\uff1f"),
				(dialog, which) -> {
						int size = displayItems.size();
						// Walks from the last display row to the first, so each removal only
						// shifts entries after the ones still to remove; e.g. items [A,H,B,C] with
						// H hidden and B, C checked removes index 3, then index 2.
						for(int iItem = size - 1; iItem >= 0; --iItem) {
							ListItem item = displayItems.get(iItem);
							if (!item.checked) continue;
							items.remove(toItemIndex(iItem));
						}
						
						rebuildList();
				});
	}
	
	/**
	 * Flips check marks on display rows only; rebuildList copies `checked` from `items`, which
	 * these toggles do not touch, so any later rebuild clears them.
	 */
	void invertMap(){
		int size = displayItems.size();
		for(int iItem = size - 1; iItem >= 0; --iItem) {
			ListItem item = displayItems.get(iItem);
			item.checked = !item.checked;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Regenerates displayItems from `items`, skipping hidden Gee ids and giving each copy type 11
	 * and flag 4096 so the adapter draws a check circle.
	 */
	void rebuildList()
	{
		displayItems.clear();
		
		int size = items.size();
		for(int iItem=0; iItem<size; iItem++) {
			ListItem item = items.get(iItem);

			if(isHiddenGee(item.mapId)){
				continue;
			}
			
			ListItem listItem = new ListItem(item.title, 11);
			
			listItem.flags = 4096;
			listItem.checked = item.checked;			
			listItem.mapId = item.mapId;
			listItem.groupId = item.groupId;
			listItem.subId = item.subId;
			displayItems.add(listItem);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Offers the non-default id set (fillMapIds with false) as a single-choice list; when editing,
	 * the row's current id is preselected.
	 */
	public void showMapPick(boolean isAdd, int iItem, int mapId0){

		ArrayList<String> mapMenuTitles = new ArrayList<String>();
		ArrayList<Integer> idMapDefList = new ArrayList<Integer>();

		oFun.fillMapIds(idMapDefList, false);
		
		int iCurSel = -1;
		for(int i=0; i<idMapDefList.size(); i++){
			int mapId = idMapDefList.get(i);
			
			int retLen[] = new int[1];
			String title = JNIOCommon.GetCusMapMenuTitle(mapId, 1, retLen);
			// Ids whose title lookup reports a negative length are dropped; i is stepped back so
			// the next id is not skipped, which keeps idMapDefList and mapMenuTitles aligned so
			// `which` indexes both.
			if(retLen[0]<0) { idMapDefList.remove(i--); continue; }
			
			if(!isAdd && mapId0 == idMapDefList.get(i)){
				iCurSel = i;
			}
			
			mapMenuTitles.add(title);
		}
		
		String[] mapMenuTitlesStr = new String[mapMenuTitles.size()];
		mapMenuTitlesStr = mapMenuTitles.toArray(mapMenuTitlesStr);
		
    	// Rejects a pick whose id is already in `items`, except the one id in the group that
    	// allows duplicates; otherwise it adds or overwrites the entry and rebuilds.
    	DialogInterface.OnClickListener saveChoice = (dialog, which) -> {
    				// 首先遍历一次items列表, 检查是否有两个相同的id
    				for(int i=0; i<items.size(); i++)
    				{
    					if(items.get(i).mapId != idMapDefList.get(which))
    						continue;
    					if(items.get(i).mapId == TimeUtil.makeMenuId(CoordConst.mapGroupDupAllowed, 0))
    						continue;
    					oFun.showToast(CusMapMenuActivity.this, StringRes.translate("\u8bf7\u52ff\u91cd\u590d\u6dfb\u52a0\u5730\u56fe"));
    					return;
    				}
		    		// The group and sub parts are split from the chosen id by TimeUtil.getHigh and
		    		// getLow and stored alongside it.
		    		int groupId = TimeUtil.getHigh(idMapDefList.get(which));
		    		int iSubMap = TimeUtil.getLow(idMapDefList.get(which));
		    		if(isAdd){
		    			ListItem listItem = new ListItem("", -1);
		    			listItem.mapId = idMapDefList.get(which);
		    			listItem.sourceIndex = which;
		    			listItem.groupId = groupId;
		    			listItem.subId = iSubMap;
		    			listItem.title = mapMenuTitles.get(which);
		    			
		    			items.add(listItem);
		    		}
		    		else{
		    			// iItem here is already an index into `items`, converted by editMap.
		    			items.get(iItem).sourceIndex = which;
		    			items.get(iItem).mapId = idMapDefList.get(which);
		    			items.get(iItem).groupId = groupId;
		    			items.get(iItem).subId = iSubMap;
		    			items.get(iItem).title = mapMenuTitles.get(which);
		    		}
					
					rebuildList();
		    	
		    	dialog.dismiss();
    		};
    	
    	// -1 leaves nothing preselected when adding.
    	oFun.showSingleChoice(this, mapMenuTitlesStr, StringRes.translate("\u5b9a\u5236\u5730\u56fe\u83dc\u5355"), isAdd ? (-1) : iCurSel, saveChoice);		
	}
	
	@Override
	public void onClick(View view) {
		if(view == titleBar.backButton){
			goBack();
		}
		else if(view == titleBar.doneButton){
			// Done collects the visible ids in display order, so hidden entries are never
			// returned.
			needChange = true;
			int nRetValueSz = displayItems.size();
			int[] iMapDisplay = new int[nRetValueSz];
			for(int i=0; i<nRetValueSz; i++){
				iMapDisplay[i] = displayItems.get(i).mapId;
				
				if(displayItems.get(i).groupId == AppContext.MapSettings.TourSession()){
					needChange = false; 
				}
			}
			
			boolean bResetCusMap = oFun.isDefaultMapIds(iMapDisplay);
			
			AppSettings.setCusMapChanged(true);
			AppSettings.setNeedRefresh(true);
			
			Bundle myData = new Bundle();
			// When the list matches the default id set an empty array is sent instead of the ids.
			myData.putIntArray("iarrayCusMapMenu", bResetCusMap?new int[0]:iMapDisplay);
			myData.putBoolean("bNeedChange", needChange);
			
			ViewUtil.finishWithResult(this, myData);
		}
		else if(view == toolBar.addButton){
			addMap();
		}
		else if(view == toolBar.editButton){
			editMap();
		}
		else if(view == toolBar.defaultButton){
			setDefaultMap();
		}
		else if(view == toolBar.invertButton){
			invertMap();
		}
		else if(view == toolBar.deleteButton){
			deleteMap();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Counts checked rows among the visible rows only.
	 */
	public int mapSelCount()
	{
		int cnt = 0;
		int sz = displayItems.size();
		for(int i = sz - 1; i >= 0; --i) {
			ListItem item = displayItems.get(i);
			if (!item.checked) continue;
			++cnt;
		}
		return cnt;
	}
	
	/**
	 * When IsGeeAllow(false) returns false, two specific Gee sub-ids stay in `items` but are left
	 * out of the display list.
	 */
	private static boolean isHiddenGee(int mapId){
		if(JNIOmClient.IsGeeAllow(false)) return false;
		return mapId == TimeUtil.makeMenuId(CoordConst.mapGroupGee, 2) || mapId == TimeUtil.makeMenuId(CoordConst.mapGroupGee, 9);
	}

	/** The index in items of display row iDisplay: the rows that rebuildList leaves out are skipped. */
	private int toItemIndex(int iDisplay){
		// E.g. items [A,H,B] with H hidden: display row 1 returns 2; a row past the visible count
		// returns -1.
		int n = 0;
		for(int i=0; i<items.size(); i++){
			if(isHiddenGee(items.get(i).mapId)) continue;
			if(n++ == iDisplay) return i;
		}
		return -1;
	}
	
	/**
	 * Appends without rebuilding, so callers must call rebuildList afterwards; ids whose title
	 * lookup reports a negative length are skipped.
	 */
	public void addMapById(int iMapId){
		
		int groupId = TimeUtil.getHigh(iMapId);
		int iSubMap = TimeUtil.getLow(iMapId);
		
		int retLen[]= new int[1];
		String strTitle = JNIOCommon.GetCusMapMenuTitle(iMapId,  1,  retLen);
		if(retLen[0]<0) return;
		
		ListItem listItem = new ListItem("", -1);
		listItem.mapId = iMapId;
		listItem.groupId = groupId;
		listItem.subId = iSubMap;
		listItem.title = strTitle;
		
		items.add(listItem);
	}
	
	/**
	 * Fails only when the intent has no extras; a missing "nCusMapMenu" reads as 0, which makes
	 * onCreate load the defaults.
	 */
	boolean InitBundleData()
	{

		Intent intent = getIntent();
		Bundle myData = intent.getExtras();		
		if(myData == null){
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}
		
	    mapCount = myData.getInt("nCusMapMenu");
	    if(mapCount!=0){
		    extraMapIds = myData.getIntArray("iarrayCusMapMenu");
	    }
		
		return true;		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if(!InitBundleData()){
    		finish();
    		return;
    	}
        
        setContentView(R.layout.list_item_tool_bar_m5);
        this.listView = (DragListView)this.findViewById(R.id.listView_l);

        titleBar = new TitleBar(this);
        toolBar = new ToolBarViews(this);
        
        applyLabels();
        
        listView.setDraglvListener(this);
        
        this.titleBar.init(this, this.initialMode!=0);
        
        this.toolBar.addButton.setOnClickListener(this);
        this.toolBar.editButton.setOnClickListener(this);
        this.toolBar.defaultButton.setOnClickListener(this);
        this.toolBar.invertButton.setOnClickListener(this);
        this.toolBar.deleteButton.setOnClickListener(this);

        ViewUtil.setVisibility(titleBar.doneButton, View.VISIBLE);
        
        
        adapter = new MenuAdapter(this, displayItems);      
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        
        // The default branch goes through onClick, whose setDefaultMap already rebuilds; the later
        // rebuildList repeats it for the intent branch.
        if(mapCount!=0){
        	for(int i=0; i<mapCount; i++){
            	addMapById(extraMapIds[i]);
            }
        }
        else{
        	onClick(toolBar.defaultButton);
        }
        
        rebuildList();
    }

	@Override
	public boolean isDragEnabled(DragListView view) {
		return canDrag;
	}
	@Override
	public int  getDragLayoutId( DragListView view){
		return 0;
	}
	@Override
    public int  getDragHandleId( DragListView view){
		// The row's right image is the handle that MenuAdapter fills with the drag icon.
		return R.id.imageView_image;
	}
	@Override
	public void  onDragStarted(){
	}
	@Override
	public void  onDragStopped(){		
	}	
	@Override
	public boolean  onItemLongPress( DragListView view, ListAdapter adapter, int pointPosition){
		return false;
	}
	
	@Override
	public void  onItemTouch( DragListView view, ListAdapter adapter, int iTouch, boolean bDown){
	}
	@Override
	public void  onItemTouchCancel( DragListView view, ListAdapter adapter, int iTouch){	
	}
	@Override
	public void  onDragResult(  DragListView view ,ListAdapter adapter, int bSucceed){
	}
	@Override
	public void  onItemMoved(DragListView view, ListAdapter adapter, int iFrom, int iTo){
		
		
		// Dropping a row where it started leaves both lists unchanged.
		if(iFrom == iTo) return;
		
		
		ListItem item1 = displayItems.get(iFrom);
		ListItem item2 = displayItems.get(iTo);
		if(item1 != null && item2 != null){
			
			
			// When moving upward to a row other than the first, the move is dropped if the row
			// above the target is null.
			if(iFrom>=iTo && iTo>0){
				ListItem item3 = displayItems.get(iTo-1);
				if(item3==null) return;
			}
							
			// Both lists are moved by matching positions so the order written back on Done follows
			// the dragged order.
			StringUtil.moveItem(displayItems, iFrom, iTo);
			// toItemIndex reads only `items`, so moving displayItems first does not change these
			// converted indexes.
			StringUtil.moveItem(items, toItemIndex(iFrom), toItemIndex(iTo));

			
			this.adapter.notifyDataSetChanged();
				
		}
	}
	@Override
	public void  onItemMoving( DragListView view, ListAdapter adapter, int iFrom, int iTo, boolean bRevert){	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    public void onItemClick(AdapterView<?> list, View view, int iItem, long id) {

        if(list!=listView) return;

        ListItem item = displayItems.get(iItem);
        if(item == null) return;

        int type = item.type;
        StringRes.markClick(type);
        
        // Tapping a row only toggles its check mark; the order and contents of `items` are
        // untouched.
        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
		
        
    }
    
   
	
}
