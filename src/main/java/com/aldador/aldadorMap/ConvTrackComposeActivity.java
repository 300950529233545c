/*
 * Lets the user gather map tracks into an ordered list and merge them into one track through
 * native calls. Tracks arrive from an object picker started with request 1001. Their ids are
 * merged into selectedObjIds, their names are read under a native lock, and they are kept in
 * trackItems, from which rebuildDisplayList derives the numbered rows in displayItems that the
 * adapter shows. Dragging reorders rows, tapping checks them and the delete button removes them,
 * and each of these is followed by syncTrackIds and rebuildDisplayList so both lists and the id
 * array stay aligned. The combine button checks VIP status and a two-track minimum, asks native
 * code which joining modes apply, and runs the merge into the chosen group.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ConvTrackComposeActivity extends BaseActivity2 implements View.OnClickListener,AdapterView.OnItemClickListener,DragListView.DraglvListener,CountdownTimer.Callback{
	TitleBar titleBar;
	BottomBarViews actionBar;
	SlipButton delTrackSwitch;
	TextView infoText;
	TextView deleteText;
	TextView saveLocText;
	TextView groupText;
	DragListView trackList;
	
	/**
	 * Object ids of the listed tracks in list order. syncTrackIds rebuilds it from trackItems and
	 * leaves it null when the list is empty, and onActivityResult uses null to detect the first
	 * selection.
	 */
	int[] selectedObjIds=null;
	/**
	 * Set once the user picks a save group. Until then, each selection resets groupId to the
	 * parent of the first listed track.
	 */
	boolean groupChosen=false;
	/**
	 * Source rows holding objId, name and checked state. displayItems is a parallel list of the
	 * same length and order, so an index names the same track in both.
	 */
	ArrayList<ListItem> trackItems = new ArrayList<ListItem>();
	ArrayList<ListItem> displayItems = new ArrayList<ListItem>();
	TrackAdapter adapter=null;
	
	boolean dragEnabled=true;
	/**
	 * Results of the native combine query, kept in fields because the dialog listener and
	 * doCombine read them after onClick has returned.
	 */
	int combineResult=0;
	int combineType=0;
	int combineKind=0;
	/**
	 * One-element arrays that the native calls fill as out parameters.
	 */
	int[] combineFlagsOut={0};
	int[] combineInfoOut={0};
	int groupId=1;
	
	/**
	 * Scroll bookkeeping for onTick: scrollCount rises on every onScroll callback, scrollMark
	 * records it when scrolling goes idle, and scrolled marks that idle state.
	 */
	boolean scrolled=false;
	int scrollCount=0;
	int scrollMark=0;
	int frameCount=0;
	CountdownTimer scrollTimer=new CountdownTimer(this);
	
	/**
	 * Binds displayItems to a shared row layout. Rows with type -1 or lower are drawn as text-only
	 * headers, and other rows as entries with an optional drag handle or check mark.
	 */
	class TrackAdapter extends ArrayAdapter<ListItem>{
		private final int layoutRes;
		private final LayoutInflater inflater;
		private final List<ListItem> items;
		public int textStyle=0;
		public TrackAdapter(Context context, List<ListItem> items) {
			super(context, R.layout.iitem_img_text2_mix, items);
			layoutRes=R.layout.iitem_img_text2_mix;
			inflater = LayoutInflater.from(context);
			this.items=items;
		}
		
		@Override
		public boolean isEnabled(int position){
			// Rows that ListItem.isItemEnabled rejects cannot be clicked, whatever the base
			// adapter says.
			if(!ListItem.isItemEnabled(this.items, position))
				return false;
			
			return super.isEnabled(position);
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			boolean isNull;
			// Recycled rows are reused, and isNull records whether the row was just inflated.
			if(convertView==null){
				view=inflater.inflate(layoutRes, null);
				isNull=true;
			}
			else{
				view=convertView;
				isNull=false;
			}
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout_item);
			ImageView lfPic = (ImageView) view.findViewById(R.id.imageView_lfPic);
			TextView text = (TextView) view.findViewById(R.id.textView_text);
			TextView text2 = (TextView) view.findViewById(R.id.textView_text2);
			SlipButton slipBtn =(SlipButton)view.findViewById(R.id.slipButton_slip);
			Button button=(Button)view.findViewById(R.id.button_btn);
			ImageButton imgBtn=(ImageButton)view.findViewById(R.id.imageButton_color);
						
			ImageView image=(ImageView)view.findViewById(R.id.imageView_image);
			ImageView i48=(ImageView)view.findViewById(R.id.imageView_i48);
			
			// An empty list or an out-of-range position returns the view without binding any data.
			if(items==null||items.isEmpty())
				return view;
			if(position>=items.size())
				return view;
			ListItem it=items.get(position);
			
			int type=it.type;
			String	strText=it.getText();
			String strText2=(it.detail==null)?"":it.detail;
			ViewUtil.setText(text, strText);
			ViewUtil.setText(text2, strText2);
			int textStyl=0;
			// the adapter-wide style only applies to freshly inflated rows
			if(isNull&&textStyle!=0)
				textStyl=textStyle;
			// A per-item style overrides the adapter-wide one; with both zero, the text keeps its
			// current style.
			if(it.textStyle!=0)
				textStyl=it.textStyle;
			if(textStyl!=0){
				ViewUtil.setTextStyle(text, getContext(),textStyl);
			}

			// getColorRes(1) gives the default text colour. Header rows with text switch to
			// getColorRes(4), and checked rows to getColorRes(2).
			int pic=it.getColorRes(1);
			
			int hide;
			int textHide;
			int text2Hide;
			int iBig;
			// Header branch: only the title text shows, and an empty title hides the text as well.
			if(type<=-1){
				if(strText!=null&&!strText.isEmpty()){
					pic=it.getColorRes(4);
					hide=View.GONE;
					textHide=0;
				}
				else{
					hide=View.GONE;
					textHide=View.GONE;
				}
				text2Hide=View.GONE;
				iBig=View.GONE;
			}
			else{
				hide=View.INVISIBLE;
				// 0x1000: row shows the check/drag image
				if((it.flags&0x1000)!=0)
				{
					int picChk=0;
					if((it.flags&0x1000)!=0&&it.checked){
						pic=it.getColorRes(2);
						picChk = R.drawable.sr_img_check_tick_w;
					}
					// With dragging on, the image becomes the handle named by getDragHandleId and
					// is made non-clickable. The tick picture is therefore drawn only when
					// dragging is off.
					if(dragEnabled){
						image.setBackgroundResource(R.drawable.list_drag);
						image.setOnClickListener(null);
						image.setClickable(false);
						hide=0;
					}
					else if(picChk!=0){
						image.setBackgroundResource(picChk);
						hide=0;
					}
				}
				else
					hide=View.GONE;
				textHide=0;
				text2Hide=0;
				iBig=View.INVISIBLE;
			}
			// Disabled rows are drawn in opaque grey instead of their resource colours.
			if(it.enabled){
				ViewUtil.setTextColorRes(getContext(), text, pic);
				ViewUtil.setTextColorRes(getContext(), text2, R.drawable.sr_color_table_txt_detail);
			}
			else{
				text.setTextColor(0xff808080);
				text2.setTextColor(0xff808080);
			}
			
			// Every optional widget is given its visibility on each call, because a recycled row
			// may still carry another row's settings.
			ViewUtil.setVisibility(lfPic, View.GONE);
			ViewUtil.setVisibility(text, textHide);
			ViewUtil.setVisibility(text2, text2Hide);
			ViewUtil.setVisibility(i48, iBig);
			ViewUtil.setVisibility(slipBtn, View.GONE);
			ViewUtil.setVisibility(button, View.GONE);
			ViewUtil.setEnabled(button, it.enabled);
			ViewUtil.setVisibility(imgBtn, View.GONE);
			ViewUtil.setVisibility(image, hide);
			return view;
		}
	}
	/**
	 * Fills the labels with translated strings. The second of the three usage notes reuses the
	 * same VIP message that the combine button shows.
	 */
	void initTexts(){
		ViewUtil.setText(titleBar.titleText,StringRes.translate("轨迹组合"));
		ViewUtil.setText(titleBar.rightButton,StringRes.translate("关闭"));
		ViewUtil.setText(infoText,StringRes.format("%s:\n 1. %s\n 2. %s\n 3. %s",
				StringRes.translate("注意事项"),
				StringRes.translate("只读轨迹将会被忽略"),
				StringRes.formatArgs(StringRes.translate("需要VIP用户才能支持'%1'功能"),StringRes.translate("轨迹组合")),
				StringRes.translate("若签名不一致或部分缺失，签名信息将被清除")
				));
		ViewUtil.setText(deleteText,StringRes.translate("删除旧轨迹"));
		ViewUtil.setText(actionBar.firstButton,StringRes.translate("选择"));
		ViewUtil.setText(actionBar.thirdButton,StringRes.translate("组合"));
		ViewUtil.setText(actionBar.secondButton,StringRes.translate("删除轨迹"));
		ViewUtil.setText(saveLocText,StringRes.translate("轨迹保存位置："));
	}
    /**
     * Finds the views and wires the click, drag and scroll listeners. It must run after
     * setContentView and before anything touches titleBar or actionBar, which are created here.
     */
    void initWidget(){
		titleBar=new TitleBar(this);
		actionBar=new BottomBarViews(this);
		
		deleteText=(TextView)findViewById(R.id.textView_del_track);
		delTrackSwitch=(SlipButton) findViewById(R.id.slipButton_del_track);
		
		infoText=(TextView)findViewById(R.id.textview_info);
		infoText.setTextColor(0xffff0000);
		
		saveLocText=(TextView)findViewById(R.id.textView_group);
		groupText=(TextView)findViewById(R.id.edit_group);
		groupText.setOnClickListener(this);
		
		initTexts();
		
		trackList=(DragListView)findViewById(R.id.listView_l);
		trackList.setOnItemClickListener(this);
		trackList.setDraglvListener(this);
		
		// Fast scroll is switched on as soon as the user touches or flings the list; onTick
		// switches it off again later.
		trackList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				scrollCount++;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrolled=false;
					if(!trackList.isFastScrollEnabled())
						trackList.setFastScrollEnabled(true);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Going idle takes a snapshot of scrollCount, so onTick can tell whether any
					// scroll has happened since.
					scrolled=true;
					scrollMark=scrollCount;
					break;
				}
			}
		});
    }
    
 	@Override
 	public void onDrop(final DragListView l, final ListAdapter adap, final int pos, int realPos) {
		if(pos==realPos)
			return;
		ListItem item = displayItems.get(pos);
		ListItem item2= displayItems.get(realPos);
		if(item==null||item2==null)
			return;
		if(pos>=realPos&&realPos>0) {
			if(displayItems.get(realPos-1)==null) {
				return;
			}
		}
		StringUtil.moveItem(displayItems, pos, realPos);
		StringUtil.moveItem(trackItems, pos, realPos);
		syncTrackIds();
		rebuildDisplayList();
	}
	
	@Override
	public boolean isDragEnabled(final DragListView l) {
		return dragEnabled;
	}
	
	@Override
	public int getDragMode(final DragListView l){
		return 0;
	}
	
	@Override
	public void onDragBegin(){
		return;
	}
	
	/**
	 * Counts checked rows by reading displayItems up to trackItems.size(), which relies on both
	 * lists having the same length.
	 */
	public int countChecked(){
		int count=0;
		int size=trackItems.size();
		for(int k=size-1;k>=0;k--){
			if(displayItems.get(k).checked)
				count++;
		}
		return count;
	}
	
	/**
	 * Replaces every display row with a fresh item labelled by its 1-based position and track
	 * name, so the numbers follow the current order; after the third track is moved to the top, it
	 * shows as number 1. Check state and objId are copied over, and the adapter must already exist
	 * because it is notified at the end.
	 */
	public void rebuildDisplayList() {
		displayItems.clear();
		for (int i = 0; i < trackItems.size(); i++) {
			ListItem item = trackItems.get(i);
			ListItem item2 = new ListItem(
					(StringRes.translate("序号"))+": "+(i+1)+"\n"+
					(StringRes.translate("名称"))+": "+item.name,
					11);
			item2.flags=0x1000;
			item2.checked=item.checked;
			item2.objId=item.objId;
			displayItems.add(item2);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds selectedObjIds from trackItems in list order. The native combine calls receive this
	 * array, so it must be refreshed after every reorder, removal or addition.
	 */
	public void syncTrackIds() {
		if (trackItems.isEmpty())
		{
			selectedObjIds=null;
		}
		else {
			selectedObjIds=new int[trackItems.size()];
			for (int i = 0; i < trackItems.size(); i++) {
				selectedObjIds[i] = trackItems.get(i).objId;;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Processing stops when ViewUtil.handleActivityResult reports zero or more, or when no
		// result bundle comes back.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)
			return;
		Bundle bu=ViewUtil.getResultBundle(resultCode, data);
		if (bu==null)
			return;
		
		switch(requestCode) {
		// The picker leaves its chosen ids in the static MapObjSelActivity.selectedIds, not in the
		// bundle.
		case 1001:
		{
			int newMoreIds[] = null;
			if (selectedObjIds==null)
			{	// 第一次选择轨迹
				newMoreIds=MapObjSelActivity.selectedIds;
				selectedObjIds=newMoreIds;
			}
			else {
				newMoreIds=MapObjSelActivity.selectedIds;
				if (newMoreIds==null) 
					return;
				// Later selections keep only the ids not yet listed and append them, so each track
				// appears once. For example, with 4 and 7 listed and 7 and 9 picked, only 9 is
				// added and the ids become 4, 7, 9.
				newMoreIds = oFun.toIntArray(oFun.subtract(oFun.toIntList(newMoreIds), oFun.toIntList(selectedObjIds)));
				if (newMoreIds==null || newMoreIds.length==0) 
					return;
				selectedObjIds=oFun.toIntArray(oFun.concat(oFun.toIntList(selectedObjIds), oFun.toIntList(newMoreIds)));
;
			}
			
			// On the first selection, newMoreIds is the picker's array itself, which may be null.
			if (newMoreIds==null || selectedObjIds==null) return;
			if (false==groupChosen)
			{
				// 设置默认保存组
				if (selectedObjIds.length>0)
				{
					VcObjItem objItem=new VcObjItem();
					objItem=JNIOMapSrv.GetObjItemFromTree1(selectedObjIds[0], true, objItem);
					if (objItem!=null) {
						// The unlock runs only when an item came back.
						JNIOMapSrv.UnLockObj(true);
						groupId=objItem.idParent;
						BitmapUtil.showGroupName(groupText, groupId);
					}
				}
			}
			int count= newMoreIds.length;
			if (count>0)
			{
				// Track data is read between LockObj and UnLockObj. An id whose track cannot be
				// read leaves its slot in items empty.
				JNIOMapSrv.LockObj(true);
				ListItem items[] = new ListItem[count];
				for (int i = 0; i < count; i++) {
					VcMapTrack trackItem=JNIOMapSrv.GetObjMapTrack(newMoreIds[i], false);
					if (trackItem==null)
					{
						continue;
					}
					String strName=StringUtil.decodeStr(trackItem.strName);
					ListItem item =new ListItem("", -1);
					item.objId=newMoreIds[i];
					item.name=strName;
					items[i]=item;
				}
				
				JNIOMapSrv.UnLockObj(true);
				// New rows go after the existing ones, and then the ids and display rows are
				// rebuilt to match.
				StringUtil.addArray(trackItems, items);
				syncTrackIds();
				rebuildDisplayList();
			}
		}
		break;
		case 1002:
		{
			// An id of 0 means no group was chosen, so the current group is kept.
			int targetId=bu.getInt("idGroupSel");
			if(targetId==0) 
				break;
			groupId=targetId;
			BitmapUtil.showGroupName(groupText, targetId);
			groupChosen=true;
		}
		break;
		}
	}
	
	@Override
	public void onItemPressed(final DragListView l,final ListAdapter adap,final int pos){
		return;
	}
	
	@Override
	public void onItemReleased(final DragListView l,final ListAdapter adap,final int pos){
		return;
	}
	
	@Override
	public boolean onItemLongClick(final DragListView l,final ListAdapter adap,final int pos){
		return false;
	}
	
	@Override
	public void onTick(CountdownTimer timer){
		// On every tenth tick, fast scroll is turned off if the list is idle and no onScroll has
		// arrived since it went idle.
		if(timer==scrollTimer){
			if(++frameCount%10==0&&scrolled&&scrollCount==scrollMark&&trackList.isFastScrollEnabled()){
				trackList.setFastScrollEnabled(false);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == titleBar.leftButton) {
			finish();
		}
		else if(v==titleBar.rightButton){
			ViewUtil.finishWithResult(this,null);
		}
		else if (v==actionBar.firstButton)
		{	// 选择
			Bundle bu=new Bundle();
			
			// Opens the picker in multi-select mode; its reply returns to onActivityResult under
			// request code 1001.
			bu.putInt("idObjType", 8);
			bu.putBoolean("bSelMore", true);
			bu.putBoolean("bGetTrackId", true);
			//启动子Activity,其返回码为requestCode
			ViewUtil.startForResult(this, MapObjSelActivity.class, 1001, bu);
		}
		else if (v==actionBar.secondButton)
		{	// 删除
			if (countChecked()<1) {
				oFun.showToast(this, StringRes.translate("您没有选择任何条目"));
			}
			else {
				// Removes from the end so the indexes still to be visited stay valid. Index i in
				// displayItems names the same track in trackItems.
				for (int i = displayItems.size()-1; i >=0; i--) {
					if (displayItems.get(i).checked) {
						trackItems.remove(i);
					}
				}
				syncTrackIds();
				rebuildDisplayList();
			}
		}
		else if (v==actionBar.thirdButton)
		{	// 组合
			// The out arrays are renewed on each press before the native query fills them.
			combineFlagsOut=new int[]{0};
			combineInfoOut=new int[]{0};
			if (false==oFun.checkVip(ConvTrackComposeActivity.this, (StringRes.formatArgs(StringRes.translate("需要VIP用户才能支持'%1'功能"),StringRes.translate("轨迹组合"))), 1))
				return;
			if (trackItems.size()<2) {
				oFun.showMessage(this, null, (StringRes.formatArgs((StringRes.translateCount("请至少选择%1条轨迹", 2L)), 2)));
				return;
			}
			// A negative result means the tracks cannot be merged; the info text from
			// GetMapTrackConbineInfo is then shown and nothing more happens.
			combineResult = JNIOCommon.GetMapTrackConbineType(selectedObjIds, combineInfoOut, combineFlagsOut);
			combineType=combineFlagsOut[0];
			combineKind=combineInfoOut[0];
			String combineInfoStr = StringUtil.decodeStr(JNIOCommon.GetMapTrackConbineInfo(combineResult, combineKind,combineType));
			if (combineResult<0) {
				oFun.showMessage(this, null, (combineInfoStr));
				return;
			}
			
			String listItems[] = {
					(StringRes.translate("组合")),
					(StringRes.translate("就近连接")),
			};
			
			// Kind 3 inserts a join-by-time option between plain combine and nearest join.
			if (combineKind==3) {
				listItems=new String[]{
						(StringRes.translate("组合")),
						(StringRes.translate("按时间连接")),
						(StringRes.translate("就近连接")),
				};
			}
			
			DialogInterface.OnClickListener listener =new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Maps the chosen entry onto the three-option order. With two options,
							// entry 1 (nearest join) becomes mode 2. With kind 3, the index is
							// used as is, so entry 1 there stays 1 (join by time).
							int idx=which==1&&combineKind!=3?2:which;
							// Types 1 and 2 first show the native info text in a confirm dialog,
							// and only its confirm button runs the merge.
							if(combineType==1||combineType==2){
								oFun.showConfirm(ConvTrackComposeActivity.this, null, StringUtil.decodeStr(JNIOCommon.GetMapTrackConbineInfo(combineResult, combineKind, combineType)),
										(o,w)->onCombineConfirmed(idx,o,w) ,(StringRes.translate("确定")),null,(StringRes.translate("取消")));
							}
							else{
								doCombine(idx);
								dialog.dismiss();
							}
						}
					};
		
			oFun.showListDialog(this, listItems, (StringRes.translate("轨迹组合")), -1, listener);
			
		}
		else if (v==groupText) {
			Bundle bu=new Bundle();
			// Opens the group picker on the current group; the reply arrives under request code
			// 1002.
			bu.putInt("idGroupSel", groupId);
			bu.putInt("iCompFav", 0);
			ViewUtil.startForResult(this, MapGroupSelActivity.class, 1002, bu);
		}
			
	}
	
	/**
	 * Confirm callback that ignores its dialog arguments and runs the merge with the mode chosen
	 * earlier.
	 */
	private void onCombineConfirmed(int idx,DialogInterface dlg, int id){
		doCombine(idx);
	}
	
	/**
	 * Merges selectedObjIds in the given mode into groupId, deleting the source tracks when the
	 * switch is on. A positive result redraws the map and empties the list, -1 means too many
	 * points, and any other value is reported as a failure.
	 */
	void doCombine(int idx){
	
		boolean clear=delTrackSwitch.isChecked();
		int result=JNIOCommon.MapTrackConbine(selectedObjIds, idx,combineInfoOut , combineFlagsOut, clear, groupId);
		combineResult=result;
		if (result>0) {
			JNIOmClient.RedrawAllMap();
			
			trackItems.clear();
			syncTrackIds();
			rebuildDisplayList();
			oFun.showToast(this, StringRes.translate("操作成功"));
		}
		else if(result==-1){
			oFun.showToast(this, StringRes.translate("点的数量超出限制"));
		}
		else{
			oFun.showToast(this, StringRes.translate("操作失败"));
		}
	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conv_track_compose);
		initWidget();
		titleBar.bindClickListener(this,true);
		actionBar.bindClickListener(this, true);
		actionBar.thirdButton.setVisibility(View.VISIBLE);
		// The adapter is attached before rebuildDisplayList, which notifies it. The listeners are
		// bound after initWidget has created the bars.
		adapter=new TrackAdapter(this, displayItems);
		trackList.setAdapter(adapter);
		
		// The delete-old-tracks switch starts on.
		delTrackSwitch.setCheck(true);
		BitmapUtil.showGroupName(groupText, groupId);
		rebuildDisplayList();
		
		// The scroll timer starts last and is stopped in onDestroy.
		scrollTimer.start(100L,100L);
	}
	
	@Override
	protected void onDestroy(){
		scrollTimer.stop();
		// Clears the picker's static result, so the next time this screen opens it does not treat
		// old ids as a new selection.
		if(MapObjSelActivity.selectedIds!=null)
			MapObjSelActivity.selectedIds=null;
		super.onDestroy();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent!=trackList)
			return;
		// The position indexes both lists, which stay parallel.
		ListItem item = displayItems.get(position);
		if(item==null)
			return;
		StringRes.debugInt(item.type);
		// The display item's check state is flipped and copied to the track item.
		item.checked=!item.checked;
		trackItems.get(position).checked=item.checked;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDragCancel() {
		
	}

	@Override
	public int getDragHandleId(DragListView l) {
		return R.id.imageView_image;
	}

	@Override
	public void onItemSwitch(DragListView l, ListAdapter adap, int pos, boolean sw) {
		
	}

	@Override
	public void onItemEvent(DragListView l, ListAdapter adap, int pos, int event, boolean sw) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
