/*
 * Drives a favorites manager screen that browses a tree of map objects held by native services,
 * switching between a local tree rooted at group 1 and a company cloud tree rooted at group 209. A
 * breadcrumb stack (navStack) mirrors the opened groups as views in navBar. Opening a group, going
 * back and tapping a breadcrumb all end in refreshObjList, which rebuilds the items list that the
 * inner ObjItemAdapter draws. Row taps, long presses and menus hand work to native calls or to
 * sub-activities, whose results return through onActivityResult and then refreshTree. A select
 * mode adds checkboxes, dragging and batch actions, and cloud attachment download and upload run
 * as callback-driven loops fed by onCmdCallback and onTimer.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.IntervalTimer;
import com.aldador.aldadorLib.MenuItemList;
import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own listener for title and toolbar clicks, list clicks, long presses, adapter row
 * actions, drag events, both interval timers and native command callbacks. Most handlers branch on
 * which view, timer or command id reached them. favType and currentGroupId decide which tree and
 * which group each action applies to.
 */
public class ObjItemMgrPadActivity extends BaseMapActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterItemClickListener,
		DragListView.DragListener, IntervalTimer.Callback, CmdCallbackListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Holds the most recently created instance so that the static refreshActive can reach the open
	 * screen. onDestroy clears it only if it still points at the instance being destroyed, so a
	 * newer screen is not lost when an older one goes away.
	 */
	@SuppressLint("StaticFieldLeak")
	private static ObjItemMgrPadActivity currentInstance;
	
	/**
	 * Id of the group whose children fill items. refreshObjList sets it, and the menus, sorting,
	 * new-group creation and drag-and-drop all act on it.
	 */
	int currentGroupId = 0;
	
	/**
	 * While true, row taps toggle checkmarks, rows can be dragged and the middle toolbar is shown.
	 * setSelectMode is the only place that changes it.
	 */
	boolean selectMode = false;
	
	/**
	 * 1 selects the local tree and 2 the company cloud tree. onCreate turns any other value taken
	 * from the intent into 1.
	 */
	int favType = 0;
	/**
	 * Object id passed in the intent as idObj. refreshListItems highlights and scrolls to its row,
	 * and restoreNav opens its ancestor groups. It stays 0 when the intent carries no extras.
	 */
	int initialObjId = 0;
	/**
	 * Object whose attachments were opened from a picture tap. The result for request code 24006
	 * writes values back to this object and then resets it to 0.
	 */
	int pendingExtObjId = 0;
	
	/**
	 * The same list instance is given to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ObjItemAdapter adapter = null;
	DragListView objListView;
	
	/**
	 * Native download handle. It is nonzero only from startDownloadAtta until handleDownloadState,
	 * stopAttaTransfer or onDestroy frees it, and a nonzero value makes startDownloadAtta return
	 * early.
	 */
	long attaHandle = 0L;
	/**
	 * Cached current object id. Rows and breadcrumbs with this id are drawn red, and the value is
	 * re-read after a row locates an object on the map.
	 */
	int currentObjId = 0;
	/**
	 * The three hidden flags cache the per-type hide state for types 7, 8 and 13. refreshTitles
	 * re-reads them, and refreshShowIcons and the icon toggles rely on that having happened first.
	 */
	boolean signsHidden = false;
	boolean trackHidden = false;
	boolean shapeHidden = false;
	
	/**
	 * Icon bitmaps for rows, keyed by whatever key ActivityUtils.getObjIcon uses. It lives as long
	 * as the activity, so rebuilding the list can reuse icons.
	 */
	LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<Bitmap>();
	/**
	 * One entry per opened group, with the root at index 0. An entry's objId is overwritten with
	 * the child group opened from it, and navigateTo later uses that id as the row to scroll back
	 * to.
	 */
	private final ArrayList<ListItem> navStack = new ArrayList<ListItem>();
	/**
	 * A single listener shared by every breadcrumb title and eye icon. onNavItemClick tells them
	 * apart by view type and by the entry stored in the view's tag.
	 */
	private final View.OnClickListener navClickListener = this::onNavItemClick;
	
	/**
	 * The scroll listener counts onScroll calls in scrollCounter and copies the count to
	 * scrollIdleMark when scrolling stops. onTimer hides the fast-scroll bar only if the count has
	 * not moved since then.
	 */
	boolean scrollIdle = false;
	int scrollCounter = 0;
	int scrollIdleMark = 0;
	/**
	 * Tick count of refreshTimer, used to run the fast-scroll check on every tenth tick only.
	 */
	int syncCounter = 0;
	/**
	 * Ticks every 100 ms while a tree is shown, polls for cloud tree changes and handles the
	 * fast-scroll check. reloadNav restarts it.
	 */
	IntervalTimer refreshTimer = new IntervalTimer(this);
	/**
	 * Polls every 100 ms after an upload starts and waits until the cloud stops syncing before the
	 * first attachment is sent.
	 */
	IntervalTimer uploadTimer = new IntervalTimer(this);
	boolean isCompassAtta = false;
	/**
	 * Attachment ids collected on the last picture tap: idExt first, then the nonzero backup ids.
	 */
	public long[] extIds = null;
	/**
	 * Ensures the help hint appears at most once per activity instance.
	 */
	boolean hintShown = false;
	/**
	 * Ids to keep checked across list rebuilds in select mode. Hide and show actions fill it, and
	 * leaving select mode empties it.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	/**
	 * The next three arrays hold the attachments still to upload, those still to download, and the
	 * list the running upload walks through.
	 */
	long[] needUploadIds;
	long[] needDownloadIds;
	long[] uploadAttaIds;
	VcMapSignAttachment currentAttachment;
	/**
	 * uploadIndex points into uploadAttaIds. It goes up after each completed send until it reaches
	 * uploadTotal, and uploadErrors feeds the summary text.
	 */
	int uploadIndex = 0;
	int uploadTotal = 0;
	int uploadErrors = 0;
	CfaProgressDialog progressDialog = null;
	/**
	 * Ancestor ids gathered by collectParentIds, nearest parent first and without the roots.
	 */
	ArrayList<Integer> parentIds = new ArrayList<Integer>();

	TextView titleText, navTip;
	Button leftTitleBtn, rightTitleBtn;
	ImageView fullscreenIcon;
	LinearLayout titleLayout, navBar, displayLayout;
	MyBoxTextButton localTab, compTab;
	FrameLayout listFrame;
	Button selectAllBtn, invertSelectBtn, moveBtn, deleteBtn, moreBtn;
	LinearLayout middleToolbar;
	ImageView signIcon, trackIcon, shapeIcon, searchIcon;
	
	/**
	 * Saves the top breadcrumb and the scroll position so the next launch can reopen the same
	 * group. The save has to happen before finish.
	 */
	private void exitPage() {
		saveNavState();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!AppState.checkReady(this))
			return;
		
		if(!readIntentArgs()) {
			finish();
			return;
		}
		
		// The window style has to be set before setContentView.
		ActivityUtils.initWindowStyle(this, 2);
		
		setContentView(R.layout.obj_item_mgr);
		
		titleText 		= (TextView)findViewById(R.id.textView_tTitle);
		leftTitleBtn 	= (Button)findViewById(R.id.btn_titleLeft);
		rightTitleBtn 	= (Button)findViewById(R.id.btn_titleRight);
		fullscreenIcon 	= (ImageView)findViewById(R.id.img_wnd_full);
		titleLayout 	= (LinearLayout)findViewById(R.id.linearLayout_title);
		localTab 		= (MyBoxTextButton)findViewById(R.id.btn_titleLocal);
		compTab 		= (MyBoxTextButton)findViewById(R.id.btn_titleComp);

		listFrame 		= (FrameLayout)findViewById(R.id.frameLayout_listview);
		navBar 			= (LinearLayout)findViewById(R.id.linearLayout_naviBar);
		displayLayout 	= (LinearLayout)findViewById(R.id.linearLayout_display_control);
		navTip 			= (TextView)findViewById(R.id.textView_tipForNavBar);
		objListView 	= (DragListView)findViewById(R.id.listView_objItem);
		middleToolbar 	= (LinearLayout)findViewById(R.id.linearLayout_toolbarMiddleBtn5);
		selectAllBtn 	= (Button)findViewById(R.id.btn_toolbarMiddle1);
		invertSelectBtn = (Button)findViewById(R.id.btn_toolbarMiddle2);
		moveBtn 		= (Button)findViewById(R.id.btn_toolbarMiddle3);
		deleteBtn 		= (Button)findViewById(R.id.btn_toolbarMiddle4);
		moreBtn 		= (Button)findViewById(R.id.btn_toolbarMiddle5);
		signIcon 		= (ImageView)findViewById(R.id.imageView_sign_control);
		trackIcon 		= (ImageView)findViewById(R.id.imageView_track_control);
		shapeIcon 		= (ImageView)findViewById(R.id.imageView_shape_control);
		searchIcon 		= (ImageView)findViewById(R.id.imageView_search);
		
		initTexts();
		ActivityUtils.updateFullScreenIcon(this, fullscreenIcon, AppSettings.fullScreen);
		
		ActivityNav.setVisibility(rightTitleBtn, View.VISIBLE);
		leftTitleBtn.setOnClickListener(this);
		rightTitleBtn.setOnClickListener(this);
		fullscreenIcon.setOnClickListener(this);
		
		localTab.setOnClickListener(this);
		compTab.setOnClickListener(this);
		
		// The current object id is read before any list is built, so the very first rows are
		// already coloured correctly.
		currentObjId = JNIOMapSrv.GetCurrentObjItem();
		
		ActivityNav.setVisibility(middleToolbar, View.GONE);
		selectAllBtn.setOnClickListener(this);
		invertSelectBtn.setOnClickListener(this);
		moveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		
		listFrame.setOnClickListener(this);
		middleToolbar.setOnClickListener(this);
		
		signIcon.setOnClickListener(this);
		trackIcon.setOnClickListener(this);
		shapeIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		
		objListView.setOnItemClickListener(this);
		objListView.setOnItemLongClickListener(this);
		adapter = new ObjItemAdapter(this, items);
		objListView.setAdapter(adapter);
		objListView.setDraglvListener(this);
		// Each scroll step bumps the counter. The idle state records the counter as a mark, and
		// touch or fling turns fast scrolling on, which onTimer later turns off.
		objListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				scrollCounter++;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState)
				{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//无滚动
					scrollIdle = true;
					scrollIdleMark = scrollCounter;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollIdle = false;
					
					if(!objListView.isFastScrollEnabled())
						objListView.setFastScrollEnabled(true);
					break;
				default:
					break;
				}
			}
		});
		
		// Registered before the first list is built, so a refreshActive call made while the screen
		// loads already finds this instance.
		currentInstance = this;
		
		AppState.mainActivity.prepareObjList();

		boolean bLogin = false;
		
		// Tabs are shown instead of a plain title when favType 2 was asked for, when a company
		// server id exists, or when the company side reports a login.
		if( favType == 2
			|| 0L != JNICompFavo.GetIdSrv() || JNICompFavo.IsLogin() )
			bLogin = true;
		
		// Any favType other than 1 or 2, including 0 when the intent had no extras, falls back to
		// the local tree.
		if( favType != 1 && favType != 2 ) {
			favType = 1;
		}
		
		ActivityNav.setVisibility(titleText, bLogin ? View.GONE : View.VISIBLE);
		ActivityNav.setVisibility(titleLayout, !bLogin ? View.GONE : View.VISIBLE);
		
		// An initial object that lives in the cloud tree forces the cloud tab. Otherwise a
		// remembered group of the cloud tree does so, but only when tabs are shown. Group ids 0
		// and 1 never count.
		if( 0 != initialObjId ) {
			if( JNIOMapSrv.IsObjItemFromCompFavoriteTree( initialObjId, true) )	{
				favType = 2;
			}
		}
		else if( AppSettings.lastGroupId > 1
			&& JNIOMapSrv.IsObjItemFromCompFavoriteTree( AppSettings.lastGroupId, true) && bLogin ) 
		{
			favType = 2;
		}
		
		// reloadNav pushes the root breadcrumb first, and restoreNav then opens the remembered
		// path on top of it, so this order is required.
		reloadNav();
		
		restoreNav();
	}

	/**
	 * Resets the screen to the root of the tree chosen by favType. It leaves select mode, removes
	 * every breadcrumb view, restarts refreshTimer and opens root 1 or 209. A favType other than 1
	 * or 2 opens group 0, which openGroup ignores when the lookup finds nothing.
	 */
	void reloadNav() {
		localTab.setSelectedState( favType == 1 );
		compTab.setSelectedState( favType == 2 );
		
		// setSelectMode can refuse to switch when the current group is not editable, in which case
		// select mode stays on.
		if( selectMode )
			setSelectMode( false );
		
		// The views have to be taken out of navBar before the stack is cleared, or they would stay
		// on screen with no entry pointing to them.
		for( ListItem listItem : navStack ) {
			if( null != listItem.arrowView )
				navBar.removeView( (View)listItem.arrowView );
			if( null != listItem.titleView )
				navBar.removeView( (View)listItem.titleView );
			if( null != listItem.eyeView )
				navBar.removeView( (View)listItem.eyeView );
		}
		
		navStack.clear();
		
		refreshTimer.stop();
		
		// 1: root of the local favorites, 209: root of the company cloud favorites
		int ObjId = 0;
		if( favType == 1 )
			ObjId = 1;
		else if( favType == 2 )
			ObjId = 209;
		
		refreshTimer.start( 100L, 100L );
		openGroup( ObjId );
	}

	/**
	 * Returns the ARGB colour of a row name. The current object gets red. Otherwise show state 0
	 * or 2 gets grey, and every other state gets the theme default, light grey in the dark theme
	 * and black otherwise. For example, id 57 with state 1, when currentObjId is 57, gives red.
	 */
	public int getNameColor(int ObjId, int iShowState)
	{
		int nColor = AppSettings.darkTheme ? 0xFFD5D5D5 : 0xFF000000;
		if( ObjId == currentObjId ) {
			nColor = 0xFFFF0000;
		}
		else if(	iShowState == 0
			||	iShowState == 2 )
		{
			nColor = 0xFF808080;
		}
		return nColor;
	}
	
	/**
	 * Picks the text colour resource for a breadcrumb title. An unloaded tree always gets grey,
	 * even for the current object. Otherwise the current object gets red, state 3 green, any state
	 * other than 0, 2 or 3 blue, and states 0 and 2 keep the grey start value.
	 */
	public int getTextIconRes(int objId, int showState, boolean isLoaded) {
		int color = R.drawable.sr_color_table_txt_title_gray_60;
		if (!isLoaded) {
			return R.drawable.sr_color_table_txt_title_gray_60;
		}
		if (objId == currentObjId) {
			color = R.drawable.sr_color_table_txt_title_red;
		} else if (showState != 0 && showState != 2) {
			color = showState == 3 ? R.drawable.sr_color_table_txt_title_green
					: R.drawable.sr_color_table_txt_title_blue;
		}
		return color;
	}
	
	/**
	 * Maps a show state to an eye drawable. States 0, 2 and -1 give the closed eye, 1 the fully
	 * open eye, and 3 the partly open eye, each with a dark-theme variant. Any other value gets
	 * the light fully open eye, even in the dark theme.
	 */
	public int getEyeIcon(int showState)
	{
		int eyeIcon = R.drawable.eye_open_all;
		if(	showState == 0
			||	showState == 2 
			||	showState == -1 )
		{
			eyeIcon = AppSettings.darkTheme ? R.drawable.eye_close_all_dark : R.drawable.eye_close_all;
		}
		else if( showState == 1 )
		{
			if( AppSettings.darkTheme )
				eyeIcon = R.drawable.eye_open_all_dark;
		}
		else if( showState == 3 )
		{
			eyeIcon = AppSettings.darkTheme ? R.drawable.eye_open_some_dark : R.drawable.eye_open_some;
		}
		return eyeIcon;
	}
	 
	/**
	 * Returns the deepest opened group entry, or null before the root is pushed.
	 */
	public ListItem getTopNav()
	{
		int nStackNum = navStack.size();
		if(0 == nStackNum)
			return null;
		return navStack.get( nStackNum-1 );
	}
	 
	/**
	 * Redraws one breadcrumb from the live tree with the name, the total child count in brackets,
	 * the colour and the eye icon. A failed lookup, or an object that is not a group, leaves the
	 * entry as it was.
	 */
	void updateNavItemView( ListItem navItem, int ObjId ) {
		VcObjItem ObjItem = JNIOMapSrv.GetObjItemFromTree( ObjId, true );
		
		if( null == ObjItem )
			return;
		
		// Passing -1 as the state, as everywhere in this class, reads the object's current show
		// state back. The result drives both the colour and the eye.
		int iShowState = JNIOMapSrvFunc.SetMapObjBufShowState( ObjItem.lpObjBuf, ObjItem.iType, -1 );
		
		VcObjGroup ObjGroup = ConvertUtil.castOrNull(JNIOMapSrv.GetObjItemObjSign( ObjItem.lpThis, 0, 30 ), VcObjGroup.class );
		// The object is read before the unlock, and only the returned Java object is used after
		// it.
		JNIOMapSrv.UnLockObj(true);
		if( null == ObjGroup )
			return;
		
		TextView vTextView = ConvertUtil.castOrNull(navItem.titleView, TextView.class);
		ActivityNav.setText(vTextView, ConvertUtil.bytesToString(ObjGroup.strName)+StringRes.format("[%d]",ObjGroup.nAllChild ) );
		boolean bIsLoad = true;
		// Only the cloud root can look unloaded. Every other group is coloured as loaded.
		if( ObjId == 209 )
			bIsLoad = JNICompFavo.IsLoad();
		
		ActivityNav.setTextColorRes(this, vTextView, getTextIconRes(ObjItem.idObj, iShowState, bIsLoad));
		
		int eyeIcon = getEyeIcon(iShowState);
		ConvertUtil.castOrNull(navItem.eyeView, ImageView.class).setBackgroundResource(eyeIcon);
	}
	 
	/**
	 * Pushes a breadcrumb for group ObjId. For every entry after the first it adds an arrow, then
	 * the eye icon, then the title, so each segment reads arrow, eye, title. The title and the eye
	 * are tagged with the new entry, which is how onNavItemClick finds it. It always returns true.
	 */
	public boolean addNavItem(int ObjId, String szName, int nColor, int iShowState ) {
		{
			// Records the group being opened on the previous top entry, so that navigating back to
			// that entry later scrolls to this group's row.
			ListItem last = getTopNav();
			if(null != last)
				last.objId = ObjId;
		}
		 
		ListItem navItem = new ListItem();
		navItem.groupId = ObjId;
		 
		int nStackNum = navStack.size();
		if( nStackNum > 0 )
		{
			ImageView vIconForDirArrow = new ImageView( this );
	    
			vIconForDirArrow.setBackgroundResource( R.drawable.dr_arrow );
		    
			navBar.addView( vIconForDirArrow );
			navItem.arrowView = vIconForDirArrow;
			// The tip about tapping breadcrumbs shows once a second level exists and stays until
			// the user dismisses it.
			navTip.setVisibility( AppSettings.showNavTip ? View.VISIBLE : View.GONE );
		}
		 
		TextView vTextView = new TextView( this );
		 
		vTextView.setSingleLine();
		// Ellipsizing at the start keeps the end of a long name and the child count visible within
		// the 120 or 140 dp limit.
		vTextView.setEllipsize( TextUtils.TruncateAt.START );
		vTextView.setGravity( Gravity.CENTER_VERTICAL );
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );
		lLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		vTextView.setTag(navItem);
		vTextView.setLayoutParams( lLayoutParams );
		 
		vTextView.setPadding( ActivityHelper.dpToPx(this, 10.0F), 0, ActivityHelper.dpToPx(this, 10.0F), 0 );
		vTextView.setMaxWidth( ActivityHelper.dpToPx(this, favType == 2 ? 140.0F : 120.0F) );
		ActivityNav.setTextColorRes(this, vTextView, nColor );

		vTextView.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
		 
		ActivityNav.setText(vTextView, szName );
		vTextView.setOnClickListener( navClickListener );
		
		{
			ImageView vIconForVisible = new ImageView( this );
		
			vIconForVisible.setBackgroundResource( getEyeIcon(iShowState) );
				 
			vIconForVisible.setTag(navItem);
			vIconForVisible.setOnClickListener( navClickListener );

			navBar.addView( vIconForVisible );
			 
			navItem.titleView = vTextView;
			navItem.eyeView = vIconForVisible;
		}

		navStack.add( navItem );
		navBar.addView( vTextView );
		
		// The per-type visibility controls are shown only while the root alone is open. navigateTo
		// keeps the same rule when it pops back.
		displayLayout.setVisibility( navStack.size() == 1 ? View.VISIBLE : View.GONE );
		 
		return true;
	}
	 
	/**
	 * Handles taps on breadcrumb titles and eye icons. The view's identity is checked against the
	 * tagged entry, so only that entry's own title or eye reacts.
	 */
	private void onNavItemClick( View v )
	{
		boolean isText = v instanceof TextView;
		if( !isText && !(v instanceof ImageView) )
			return;
		
		if( isText )
		{
			final ListItem navItem = ConvertUtil.castOrNull(((TextView)v).getTag(), ListItem.class);
			if( navItem.titleView == v ) {
				int groupId = navItem.groupId;
				// Tapping the title of the unloaded cloud root first offers to load it, and then
				// still navigates there.
				if( favType == 2
					&& groupId == 209
					&& !JNICompFavo.IsLoad() )
				{
					loadOrUnload( false, 0 );
				}
				
				navigateTo( groupId );

				// One breadcrumb tap is enough to turn the tip off for good, both in memory and in
				// saved settings.
				AppSettings.showNavTip = false;
				AppSettings.setShowNavTip( false );
				navTip.setVisibility(View.GONE);
			}
		}

		if( v instanceof ImageView ) {
			ImageView vEyeIcon = (ImageView)v;
			final ListItem navItem = ConvertUtil.castOrNull(vEyeIcon.getTag(), ListItem.class);
			if( navItem.eyeView != v )
				return;
			
			// Toggles the group's temporary show state on the map, then reads the new state back
			// to decide the icon and whether to warn.
			JNIOCommon.SetMapObjTmpShowState( navItem.groupId, 2, true );
			VcObjItem ObjItem = JNIOMapSrv.GetObjItemFromTree( navItem.groupId, true );
			if( null == ObjItem )
				return;
			
			int iShowState = JNIOMapSrvFunc.SetMapObjBufShowState( ObjItem.lpObjBuf, ObjItem.iType, -1 );
			JNIOMapSrv.UnLockObj(true);
			
			// Hiding the whole local root asks for confirmation unless the user has chosen to skip
			// that warning. The toggle has already been applied by the time the dialog opens.
			if (navItem.groupId == 1 && !AppSettings.skipHideLocalFavHint
					&& (	iShowState == 0
						|| 	iShowState == 2) )
			{
				DialogInterface.OnClickListener	dialogListener = ( dialog, which ) -> {
					updateIconState(navItem, vEyeIcon, iShowState);
				};
				
				DialogInterface.OnClickListener dialogListener1 = ( dialog, which ) -> {
					AppSettings.setSkipHideLocalFavHint( true );
					updateIconState(navItem, vEyeIcon, iShowState);
				};
				
				// The third listener applies the same toggle a second time and re-reads the state.
				// It leaves the icons as they were drawn before the tap.
				DialogInterface.OnClickListener dialogListener2 = ( dialog, which ) -> {
					JNIOCommon.SetMapObjTmpShowState( navItem.groupId, 2, true );
					VcObjItem curItem = JNIOMapSrv.GetObjItemFromTree( navItem.groupId, true );
					if( null == curItem )
						return;
					JNIOMapSrvFunc.SetMapObjBufShowState( curItem.lpObjBuf, curItem.iType, -1 );
					JNIOMapSrv.UnLockObj( true );
				};
				
				ActivityUtils.showThreeButtonDialog(this,
						StringRes.get("\u63d0\u793a"), 
						StringRes.get("\u9690\u85cf\u6574\u4e2a\u672c\u5730\u6536\u85cf\u5939\u5c06\u5bfc\u81f4\u6240\u6709\u672c\u5730\u6536\u85cf\u5939\u5bf9\u8c61\u5728\u5730\u56fe\u4e0a\u4e0d\u53ef\u89c1\uff0c\u786e\u5b9a\u8981\u9690\u85cf\u5417\uff1f"), 
						dialogListener, StringRes.get("\u786e\u5b9a"), dialogListener1, StringRes.get("\u4e0d\u518d\u63d0\u793a"), dialogListener2, StringRes.get("\u53d6\u6d88"));
			}
			else {
				updateIconState(navItem, vEyeIcon, iShowState);
			}
		}
	}

	/**
	 * Redraws a breadcrumb's eye and title colour for the given state. The title colour counts as
	 * loaded except for the cloud root, which asks the company side.
	 */
	public void updateIconState(ListItem navItem, ImageView vEyeIcon, int iShowState) {
		vEyeIcon.setBackgroundResource( getEyeIcon(iShowState) );
		
		boolean bIsLoad = navItem.groupId == 209 ? JNICompFavo.IsLoad() : true;
		int nColor = getTextIconRes(navItem.groupId, iShowState, bIsLoad);
		ActivityNav.setTextColorRes(getApplicationContext(), (TextView)navItem.titleView, nColor );
	}

	/**
	 * Finds the first entry with groupId ObjId, removes every entry above it together with its
	 * views, and returns it. If no entry matches it returns null and leaves the stack untouched.
	 * For example, with groups [1, 40, 57] and ObjId 40, the match is at index 1, index 2 is
	 * removed once, and [1, 40] is left.
	 */
	public ListItem popNavTo( int ObjId )
	{
		int nStackNum = navStack.size();

		int nIndex = 0;
		ListItem pListItem;
		while( true )
		{
			if( nIndex >= nStackNum ) {
				pListItem = null;
				break;
			}
			if( navStack.get( nIndex ).groupId == ObjId ) {
				pListItem = navStack.get( nIndex );
				break;
			}
			nIndex++;
		}
		if( nIndex >= nStackNum )
			return null;
		 
		// the removed entry shifts the next one into the same index
		int i = nIndex+1;
		for( ; i < nStackNum; nStackNum-- )
		{
			View viewDir = ConvertUtil.castOrNull(navStack.get( i ).arrowView, View.class);
			if( null != viewDir )
				navBar.removeView( viewDir );
			View vTextView = ConvertUtil.castOrNull(navStack.get( i ).titleView, View.class);
			if( null != vTextView )
				navBar.removeView( vTextView );
			View vView = ConvertUtil.castOrNull(navStack.get( i ).eyeView, View.class);
			if( null != vView )
				navBar.removeView( vView );
			navStack.remove( i );
		}
		 
		// Back at the root, a tip that is still enabled is hidden again.
		if( navStack.size() == 1 && AppSettings.showNavTip )
			ActivityNav.setVisibility(navTip, View.GONE);
		 
		return pListItem;
	}
		
	/**
	 * Re-opens a saved path after reloadNav has pushed the root. Given initialObjId, it opens the
	 * ancestors of that object, and the object itself is shown as a highlighted row. Otherwise,
	 * when lastGroupId is a non-root group, it opens its ancestors and then the group itself, and
	 * clears lastGroupId. For example, group 57 under group 40 under root 1 gives parentIds [57,
	 * 40], which is opened as 40 and then 57.
	 */
	public void restoreNav() {
		boolean bNeedFilter = false;
		if( initialObjId != 0 || (AppSettings.lastGroupId > 1 && AppSettings.lastGroupId != 209 ) )
			bNeedFilter = true;
			
		if( bNeedFilter ) {
			parentIds.clear();
			collectParentIds(initialObjId == 0 ? AppSettings.lastGroupId : initialObjId );
			if( 0 == initialObjId ) {
				int lastGroupId = AppSettings.lastGroupId;
				if( lastGroupId > 1 ) {
					parentIds.add(0, Integer.valueOf(lastGroupId));
					AppSettings.lastGroupId = 0;
				}
			}

			int size = parentIds.size();
			if (size > 0) {
				// parentIds runs from the deepest group to the outermost, so walking it backwards
				// opens each group on top of its parent.
				for (int i = size - 1; i >= 0; --i) {
					openGroup(parentIds.get(i).intValue());
				}
			}
		}

		// The saved scroll position applies only to a restored path, not when the screen opens on
		// a given object.
		int lastListPos = AppSettings.lastListPos;
		if (lastListPos != 0 && initialObjId == 0) {
			objListView.setSelection(lastListPos);
			AppSettings.lastListPos = 0;
		}
	}

	/**
	 * Appends the ancestors of ObjId, nearest first, by recursing on idParent. It stops at a
	 * missing object, a parent id of 0 or less, or a root. The roots 1 and 209 themselves are
	 * never added.
	 */
	public void collectParentIds(int ObjId)
	{
		if( ObjId == 1 || ObjId == 209 )
		{
			return;
		}
		 
		VcObjItem ObjItem = JNIOMapSrv.GetObjItemFromTree1( ObjId, true, new VcObjItem() );
		JNIOMapSrv.UnLockObj(true);
		if( null == ObjItem )
		{
			return;
		}
		int parentId = ObjItem.idParent;
		if( parentId <= 0 || parentId == 1 || parentId == 209 )
			return;
		parentIds.add( Integer.valueOf(parentId) );
		collectParentIds( parentId );
	}
	
	/**
	 * Pops the breadcrumbs back to ObjId and reloads that group. Popping the top entry itself
	 * passes state 2, which keeps the scroll position. Popping back to an ancestor passes the
	 * child id stored on it, so the list scrolls to the group that was open before. An id that is
	 * not on the stack does nothing.
	 */
	void navigateTo( final int ObjId ) {
		final ListItem lastNavItem = getTopNav();
		ListItem navItem = popNavTo( ObjId );
		if( null == navItem )
			return;
		 
		int state = navItem == lastNavItem ? 2 : navItem.objId;
		 
		displayLayout.setVisibility( ObjId != 1 && ObjId != 209 ? View.GONE : View.VISIBLE );
		 
		refreshObjList( ObjId, state );
	}
	
	/**
	 * Handles the row buttons forwarded by the adapter. Sender 1 is the eye, 3 the open button
	 * shown in select mode, 4 the picture of a type 7 row, and 2 the detail arrow. A picture tap
	 * without attachments and a detail tap both end in the detail screen.
	 */
	@Override
	public void onItemAction(ArrayAdapter<?> adapter, int pos, View v, ListItem listItem,
				  Object sender) {
		if( adapter != this.adapter )
			return;
		
		boolean bCompTypeOp = false;
		if( favType == 2 )
			bCompTypeOp = true;
		
		final int	objId = listItem.objId; 
		int iType = listItem.objType;

		if( 0 == iType )
		{
			ActivityUtils.showToast(this, StringRes.get("\u672a\u77e5\u5bf9\u8c61"));
			return;
		}
		// Toggles the object's temporary visibility and stores the new state on the row, so only
		// that row's eye and colour change without a list rebuild.
		if( sender.equals( 1 ) )
		{
			JNIOCommon.SetMapObjTmpShowState( objId, 2, true );
			VcObjItem ObjItem = JNIOMapSrv.GetObjItemFromTree(objId, true);
			if( null == ObjItem )
			{
				ActivityUtils.showToast(this, StringRes.get("\u672a\u77e5\u9519\u8bef"));
				return;
			}
			
			int iMapObjShowState = JNIOMapSrvFunc.SetMapObjBufShowState( ObjItem.lpObjBuf, ObjItem.iType, -1 );
			JNIOMapSrv.UnLockObj(true);
			 
			listItem.showState = iMapObjShowState;
			this.adapter.notifyDataSetChanged();
			return;
		}
		if( sender.equals( 3 ) )
		{
			openGroup( listItem.objId );
			return;
		}
		if( sender.equals( 4 ) )
		{
			boolean bHasExt = false;
			
			// The read-only lock covers the lookup and every buffer read below it. Each return
			// path after this point releases it first.
			JNIOMapSrv.LockObjReadonly(true);
			
			VcObjItem ObjItem;
			if( bCompTypeOp )
				ObjItem = JNIOMapSrv.GetObjItemFromCompTmpTree( listItem.objId, false, new byte[1] );
			else
				ObjItem = JNIOMapSrv.GetObjItemFromTree( listItem.objId, false );
			
			VcMapSignExtInfo ObjSignExtInfo = null;
			
			if( null != ObjItem )
			{
				if( null == JNIOMapSrv.GetObjItemObjSign(ObjItem.lpThis, 0, iType ) )
				{
					AppState.showTip(StringRes.format("%s: %s",StringRes.get("\u5bf9\u8c61"),StringRes.get("\u5f02\u5e38")), AppState.mainActivity );
					JNIOMapSrv.UnLockObjReadonly(true);
					return;
				}
				
				if( iType == 7 ) {
					ObjSignExtInfo = JNIOMapSrv.GetObjMapSignBufExtInfo( ObjItem.lpObjBuf );

					// Builds the attachment id list as idExt followed by the backup ids, stopping
					// at the first zero. For example, idExt 0, nIdExtBak 2 and pidExtBak {5, 0}
					// give ids [0, 5], and bHasExt becomes true because of the 5.
					if(	ObjSignExtInfo.nIdExtBak > 0
						|| (0L != ObjSignExtInfo.idExt ) ) {
						isCompassAtta = JNIOMapSrv.IS_ATTA_ID_COMPASS( ObjSignExtInfo.idExt );
						bHasExt = 0L != ObjSignExtInfo.idExt;
						ArrayList<Long> ids = new ArrayList<Long>();
						int extBakCount = 0;
						if (ObjSignExtInfo.pidExtBak != null && ObjSignExtInfo.nIdExtBak > 0) {
							extBakCount = ObjSignExtInfo.nIdExtBak;
						}
						ids.add(Long.valueOf(ObjSignExtInfo.idExt));
						for (int i = 0; i < extBakCount; ++i) {
							if (ObjSignExtInfo.pidExtBak[i] == 0L) {
								break;
							}
							ids.add(Long.valueOf(ObjSignExtInfo.pidExtBak[i]));
							bHasExt = true;
						}
						extIds = ConvertUtil.toLongArray(ids);
					}
				}
			}
			
			JNIOMapSrv.UnLockObjReadonly(true);
			
			if( bHasExt ) {
				CommentHelper.openAttachments( this, listItem.objId, extIds, 7, isCompassAtta, ObjSignExtInfo );
				// Remembers the object so that the result for request code 24006 can apply the
				// returned map settings to it.
				pendingExtObjId = listItem.objId;
				return;
			}
		}
		
		if( iType != 30 ) {
			if( !ActivityUtils.openObjDetail( this, iType, objId ) ) {
				ActivityUtils.showToast(this, StringRes.get("\u672a\u5b9e\u73b0"));
			}
		}
		else if( !ActivityUtils.openGroupDetail( this, iType, objId, bCompTypeOp, false ) )
		{
			ActivityUtils.showToast(this, StringRes.get("\u672a\u5b9e\u73b0"));
		}
		// Saves the breadcrumb and scroll position before the detail screen takes over.
		saveNavState();
	}

	/**
	 * Makes ObjId the current group and rebuilds items from it. An unknown group empties the list.
	 * The lock from the lookup is released only after refreshListItems has read every child.
	 */
	void refreshObjList( int ObjId, int state ) {
		currentGroupId = ObjId;
		
		VcObjItem ObjItem = JNIOMapSrv.GetObjItemFromTree( ObjId, true);
		
		if( null==ObjItem ) {
			items.clear();
			adapter.notifyDataSetChanged();
			return;
		}
		
		refreshListItems( ObjItem, state );
		
		JNIOMapSrv.UnLockObj(true);
	}

	/**
	 * Rebuilds items from the children of a group object. Each row gets the name, a total child
	 * count in brackets for sub-groups, debug ids when enabled, the show state, the icon and its
	 * checked state. state selects the row to scroll to: a matching child id is scrolled to, 0
	 * scrolls to the top, and 2 leaves the scroll position alone. A row for initialObjId always
	 * wins the scroll target.
	 */
	public void refreshListItems( VcObjItem ObjItem, int state )
	{
		items.clear();

		if( null == ObjItem ) {
			adapter.notifyDataSetChanged();
			return;
		}
		
		Object objGroup = JNIOMapSrv.GetObjItemObjSign( ObjItem.lpThis, 0, 30);
		// Anything that is not a group leaves the list empty.
		if( !( objGroup instanceof VcObjGroup ) ) {
			adapter.notifyDataSetChanged();
			return;
		}
	
		VcObjGroup ObjGroup = (VcObjGroup)objGroup;
		
		// The help hint is shown once, for the first non-empty local group.
		if( ObjGroup.nChild != 0 && !hintShown && favType != 2 ) {
			hintShown = true;
			ActivityUtils.showFavHelpHint( this, ()->openHelpWeb());
		}
		
		int nScrollPos = -1;
		
		for( int j = 0; j < ObjGroup.nChild; ++j )
		{
			VcObjItem item_j = JNIOMapSrv.GetObjItemObjItem(ObjGroup.lpChild, j);
			if( null == item_j )
				continue;

			int iMapObjShowState = JNIOMapSrvFunc.SetMapObjBufShowState( item_j.lpObjBuf, item_j.iType, -1 );

			byte[] strName = JNIOMapSrv.GetObjItemObjName( item_j.lpThis, 0 );
			StringBuilder szItem = new StringBuilder(ConvertUtil.bytesToString(strName));
			
			if( 30 == item_j.iType )
			{
				// Children of type 30 are read as groups so their total count can be appended.
				VcObjGroup subGroup = (VcObjGroup)JNIOMapSrv.GetObjMapBufSign( item_j.lpObjBuf, item_j.iType );
				szItem.append( "[" );
				szItem.append( subGroup.nAllChild );
				szItem.append( "]" );
			}
			
			if( LogUtil.isDebug() ) {
				szItem.append( "[lid:" );
				szItem.append( item_j.idObj );
				szItem.append( ",id:" );
				szItem.append( item_j.idSrv );
				szItem.append( "]" );
			}
			
			ListItem item = new ListItem( szItem.toString(), 0 );
			
			if( state != 0 && state == item_j.idObj ) {
				nScrollPos = j;
			}
			
			if( 0 != initialObjId && item_j.idObj == initialObjId ) {
				item.highlighted = true;
				nScrollPos = j;
			}
			else {
				item.highlighted = false;
			}
						
			item.objId = item_j.idObj;
			item.objType = item_j.iType;
			item.showState = iMapObjShowState;
			item.actionListener = this;
			
			item.iconBitmap = ActivityUtils.getObjIcon( item_j, bitmapCache );
			item.actionIconRes = R.drawable.sr_img_detail_disclosure;
			
			// Checks survive a rebuild only for ids in selectedIds, which the hide and show
			// actions fill just before they refresh.
			if( selectMode && selectedIds.contains( item.objId ) ) {
				item.checked = true;
			}
			
			items.add( item );
		}
		adapter.notifyDataSetChanged();
		
		if( state != 2 ) {
			// Without a match nScrollPos stays -1 and is clamped to the first row.
			objListView.setSelection( Math.max( nScrollPos, 0 ) );
		}
	}

	@Override
	protected void onDestroy() {
		if( currentInstance == this )
			currentInstance = null;
		
		refreshTimer.stop();
		uploadTimer.stop();
		
		// A download that is still running is freed here, because its handle would otherwise
		// outlive the activity.
		if( 0L != attaHandle ) {
			JNICompOsData.DelCompFavAtta( attaHandle );
			attaHandle = 0L;
		}

		// Unregisters all three command ids so that no callbacks reach a destroyed activity,
		// whether or not a transfer was running.
		OmCmdCallback.SetCmdCallbackExt( 360, false, 0, this, true );
		OmCmdCallback.SetCmdCallbackExt( 798, false, 0, this, true );
		OmCmdCallback.SetCmdCallbackExt( 362, false, 0, this, true );

		// These statics of the selection screen feed the result for request code 1002, so they are
		// cleared once this screen is gone.
		if( MapObjSelActivity.selectedIds != null ) {
			MapObjSelActivity.selectedIds = null;
		}
		
		if( MapObjSelActivity.lastObjIds != null ) {
			MapObjSelActivity.lastObjIds = null;
		}
				
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		exitPage();
		return true;
	}

	/**
	 * Long-pressing a group outside select mode opens a menu for that group. The press is always
	 * consumed, so no click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if( parent != objListView )
			return true;
		
		ListItem item = items.get(position);
		if( null == item )
			return true;
		
		if( !selectMode && item.objType == 30 ) {
			final int objId = item.objId;
			MenuItemList dialog = new MenuItemList();
			final boolean bCompTypeOp = favType == 2;
			VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree( objId, true );
			if( objItem != null ) {
				VcObjGroup objGroup = ConvertUtil.castOrNull(JNIOMapSrv.GetObjItemObjSign( objItem.lpThis, 0, 30 ), VcObjGroup.class);
				JNIOMapSrv.UnLockObj(true);

				// An unloaded group other than the cloud root gets no menu.
				if( objGroup != null && objGroup.bLoadOk == 0 && objId != 209 )
					return true;
				
				if( !bCompTypeOp ) {
					dialog.add(StringRes.get("\u5f53\u524d\u6587\u4ef6\u5939"),()->openGroupDetailFromList(objId));
					dialog.add(StringRes.get("\u8bbe\u4e3a\u5f53\u524d\u5bf9\u8c61"),()->setCurrentFromList(objId));
					dialog.add(StringRes.get("\u5378\u8f7d"), ()->unloadGroupItem(objId));
				}
				else if( navStack.size() <= 1 ) {
					dialog.add(StringRes.get("\u5378\u8f7d"), ()->loadOrUnloadItem(objId));
				}
				
				dialog.add(StringRes.get("\u641c\u7d22\u5bf9\u8c61"), ()-> searchInGroup( objId, bCompTypeOp ) );
				PickerDialogs.showMenuDialog( this, StringRes.format("%s[%s]",StringRes.get("\u83dc\u5355"),
						StringRes.get(bCompTypeOp ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939") ), dialog );
			}
		}
		
		return true;
	}

	/**
	 * A tap in select mode toggles the row's check. Otherwise a group opens, type 0 shows a toast,
	 * and any other object is located on the map after a triangle-limit check for type 20.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if( parent != objListView )
			return;
		
		ListItem itemClick = items.get(position);
		if( null == itemClick )
			return;
		
		if(selectMode) {
			itemClick.checked = !itemClick.checked;
			adapter.notifyDataSetChanged();
			return;
		}
		
		final int	objId = itemClick.objId; 
		int iType = itemClick.objType;

		if( iType == 30 ) {
			openGroup( objId );
			return;
		}
		else if( 0 == iType )
		{
			ActivityUtils.showToast(this, StringRes.get("\u672a\u77e5\u5bf9\u8c61"));
			return;
		}
		else if( iType == 20 ) {
			VcMapModel Model = new VcMapModel();
			if( JNIOMapSrv.GetObjMapModel( objId, Model, null ) ) {
				// GetModelTriangleLimit receives the model's triangle count in nMaxVal and may
				// write an adjusted count back. It returns the allowed maximum, and only a
				// positive maximum is enforced.
				int nCurTriangle = Model.nTotalVector;
				int[] nMaxBase = { 0 };
				int[] nMaxVal = {nCurTriangle};
				int nMaxTriangle = JNIOMapSrvFunc.GetModelTriangleLimit( nMaxVal, nMaxBase );
				nCurTriangle = nMaxVal[0];
				if( nMaxTriangle > 0	&& nCurTriangle > nMaxTriangle ) {
					ActivityUtils.showMessage(this,
							null, 
							StringRes.formatIndexed(StringRes.getPlural("\u6b64\u6a21\u578b\u4e09\u89d2\u5f62\u6570\u91cf\u8d85\u8fc7\u4e86%1\u4e2a\uff0c\u9700\u8981VIP\u624d\u80fd\u67e5\u770b",nMaxTriangle), nMaxTriangle));
					return;
				}
			}
		}
		
		boolean bRealName = JNIOMapSrv.IsMapTypeIsReal();
		VcLatLngLv ll = new VcLatLngLv();
		int nRet = JNIOMapSrv.GetObjItemLlGo( objId, ll, bRealName );
		// A result of 0 or below is an error code. -53 offers to place the object, and any other
		// code is shown in a toast.
		if( nRet <= 0 ) {
			// 53: the object has no position
			if( -nRet == 53 ) {
				if( ActivityUtils.editObjPosition( this, objId ) ) {
					saveNavState();
					ActivityNav.finishWithResult( this, null );
				}
			}
			else {
				ActivityUtils.showToast(this, 
						StringRes.formatIndexed(StringRes.get("\u672a\u77e5\u9519\u8bef[%1]"), nRet));
			}
			return;
		}
		
		if( !ActivityUtils.checkMapReady( this, null, null, false ) ) {
			return;
		}
		
		VcMapObj3DView vObj3d = JNIOm3d.GetObjItemMap3dView( objId, null );
		// The object is made current before the map moves, and currentObjId is re-read at the end
		// so its row turns red.
		JNIOMapSrv.SetCurrentObjItem( objId, true );
		// In full screen the manager closes so that the map is visible.
		if( AppSettings.fullScreen ) {
			ActivityNav.finishWithResult( this, null );
		}
		
		if( AppSettings.keep3dFullScreen && JNIOMapSrv.Is3DFullMode() ) {
			AppSettings.enter3dFullScreen = true;
		}
		
		if( AppSettings.closeMenusOnLocate ) {
			AppState.mainActivity.closeMapMenus();
		}
		
		//地图上定位并切换到对应模式
		ActivityUtils.locateOnMap( ll, vObj3d, bRealName);
		
		saveNavState();
		currentObjId = JNIOMapSrv.GetCurrentObjItem();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles the results of every screen started from here, after the shared dispatcher has had
	 * the first chance. Request 2 is the group picker for moving, 1002 the object selection for
	 * copying into the cloud, 1003 the group picker for copying to local, and 4 the backup screen.
	 * Request 21001 is handled even without a result bundle.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent Data )
	{
		if( ActivityNav.dispatchActivityResult( this, requestCode, resultCode, Data ) >= 0 )
			return;

		Bundle bundle = ActivityNav.getResultExtras( resultCode, Data );
		
		if( requestCode == 21001 ) {
			if( null != bundle ) {
				int nObjGroup = bundle.getInt("idGroup", 0);
				int nObjId = bundle.getInt( "idObj", 0 );

				// A reset pops back to the local root and re-applies the saved path. An object and
				// group pair opens that group. Every other case refreshes the current group in
				// place.
				if( bundle.getBoolean("bNeedReset") ) {			
					navigateTo( 1 );
					restoreNav();
				}
				else if( 0 != nObjId && 0 != nObjGroup ) {
					navigateTo( nObjGroup );
					refreshTree(0);
				}
				else	
					refreshTree(0);
			}
			else	
				refreshTree(0);
		}
		
		if( bundle == null )
			return;
		
		if( bundle.getBoolean("bObjMove")
				|| bundle.getBoolean("bFromObjItemMgr") ) {
			
			refreshTree( 0 );
			ActivityUtils.refreshMap(true, false );
		}
		
		if( requestCode == 2 ) {
			int idGroupSel = bundle.getInt("idGroupSel");
			ArrayList<Integer> idMoveObj = bundle.getIntegerArrayList("idMoveObj");
			if( idGroupSel == 0 || idMoveObj == null )
				return;

			// The chosen group is resolved to the group that actually receives objects before any
			// check or move.
			int idGroup = JNIOMapSrv.CheckGetRealSaveGroup( idGroupSel, 0, false );
			int[] objIds = ConvertUtil.toIntArray( idMoveObj );

			if( favType == 1 ) {
				if( !ActivityUtils.checkGroupUsable( this, 0, idGroup, false, true, 0 ) ) {
					return;
				}
				
				if( !ActivityUtils.checkGroupWritable( this, idGroup ) ) {
					return;
				}
				
				JNIOMapSrv.SelectObjItemInTree( objIds, true, 0 );
				JNIOMapSrv.MoveOrCopySelectedObjItemInTree( idGroup, 0, false );
				refreshTree(0);
			}
			else if( favType == 2 ) {
				// 检查当前组是否可能移动,复制到组
				int[] nResultCode = new int[1];
				// The first call, with false, only checks. It returns how many objects can move,
				// or a negative error, and writes the number of selected objects to nResultCode.
				// For example, 5 selected and 3 movable give a partial prompt that says 2 cannot
				// be moved or copied. The actual move runs in moveObjConfirmed.
				int err = JNICompFavo.CheckMoveObjItemInOfl( false, objIds, nResultCode, idGroup, false );
				
				if( err < 0 ) {
					ActivityUtils.showMessage(this, null, JNICompFavo.GetErrByErrCode( err ) );
					return;
				}
				
				DialogInterface.OnClickListener dialogListener2 = ( dialog, which ) -> moveObjConfirmed(objIds, idGroup, dialog, which);
				
				ActivityUtils.showConfirm(
						this,
						null, 
						nResultCode[0] == err ? StringRes.formatIndexed(StringRes.getPlural("\u786e\u5b9a\u8981\u5c06\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u7c98\u8d34\u5230\u6307\u5b9a\u4f4d\u7f6e\u5417\uff1f",err),Integer.valueOf(err))
						: StringRes.formatIndexed("%1,%2,%3",StringRes.formatIndexed(StringRes.getPlural("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u4e2d",nResultCode[0]),Integer.valueOf(nResultCode[0])), StringRes.formatIndexed(StringRes.getPlural("\u6709%1\u4e2a\u5bf9\u8c61\u65e0\u6cd5\u79fb\u52a8\u6216\u590d\u5236",nResultCode[0] - err),Integer.valueOf(nResultCode[0]-err)), StringRes.get("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"))
						, dialogListener2 );
				
				return;
			}
			
			// Only the local move reaches this map refresh. The cloud branch returns after showing
			// its prompt.
			ActivityUtils.refreshMap(true, false );
		}
		else if( requestCode == 24006 ) {
			VcMapSignExtInfo oSignExtInfo = (VcMapSignExtInfo)bundle.getSerializable("oMapSignExtInfo");
			// The settings returned by the attachment screen are applied to the object whose
			// picture was tapped.
			JNIOMapSrv.SetComapValue( pendingExtObjId, oSignExtInfo.bNoHotMapEvent, oSignExtInfo.nExtMapBindLevel, oSignExtInfo.iBackgroundAlpha, oSignExtInfo.fMapRotateAngle, oSignExtInfo.fXScale );
			pendingExtObjId = 0;
		}
		else if( requestCode == 1002 ) {
			// The object lists come through static fields of the selection screen, while the
			// result bundle carries only the target group id.
			int[] idObj = MapObjSelActivity.lastObjIds;
			int[] idExcept = MapObjSelActivity.selectedIds;
			int iObjId = bundle.getInt("idObj");
			
			if( idObj == null || idObj.length == 0 || iObjId == 0 )
				return;
			
			// Builds a temporary group holding copies of the chosen objects. When the first child
			// of that group is itself a group, the excluded ids are added to it. The group is then
			// copied into the cloud and freed afterwards in every case.
			long hGroup = JNIOmShare.NewGroupItem( 0 );
			VcObjItem FavorItem = JNIOMapSrv.GetObjItemObjItem( hGroup, 0 );
			
			JNIOMapSrv.LockObj(true);
				
			JNIOMapSrv.SelectObjItemInTree(idObj, false, 0);
			JNIOMapSrv.CopySelectedObjItemToGroup( hGroup, null, false, 0);
				
			if(	idExcept != null
				&& idExcept.length != 0
				&& FavorItem != null
				&& FavorItem.iType == 30 )
			{
				long hList = JNIOCommon.NewListGroupItem( idExcept, null, false );
				if( hList != 0L )
					JNIOMapSrvFunc.AddObjItemToGroup( FavorItem.lpObjBuf, -1, hList, false );
			}
				
			JNIOMapSrv.UnLockObj(true);
			
			byte[] strNameOut = new byte[1024];
			// The 1024-byte buffer receives the error text shown when the copy fails.
			if( !JNICompFavo.CopyFromObjItem( iObjId, hGroup, strNameOut ) ) {
				ActivityUtils.showMessage(this, 
						null,
						ConvertUtil.bytesToString(strNameOut));
			}

			JNIOmShare.CkFreeGroupItemTree( hGroup, true );
		}
		else if( requestCode == 1003 ) {
			Bundle bundleData = bundle.getBundle("oBundleData");
			int idGroupSel = bundle.getInt("idGroupSel");
			if( bundleData == null || idGroupSel == 0 )
				return;
			int[] idList = bundleData.getIntArray("idList");
			if( idList == null )
				return;
			
			int[] pErrAuthRelative=new int[1];
			int[] pErrAuthResdir=new int[1];
			int[] pErrCount=new int[1];
			int[] pIdErrObj=new int[1];
			// These are the same permission checks as in copyToLocalFav, run again now that the
			// target group is known. CheckCopyToLocalFavorite with false only counts the objects
			// that can be copied.
			boolean bRet = JNICompFavo.CheckCanCopy( idList, idList.length, pErrAuthRelative, pErrAuthResdir, pErrCount, pIdErrObj );
			
			int[] pResultCode=new int[1];
			int errFinal = JNICompFavo.CheckCopyToLocalFavorite( false, idList, pResultCode, idGroupSel, null );
			
			DialogInterface.OnClickListener dialogListener2 = ( dialog, which ) -> copyObjConfirmed(idList, idGroupSel, dialog, which);
			
			if( pErrAuthResdir[0] == 0 && !bRet ) {
				ActivityUtils.showMessage(this, 
						null,
						StringRes.get("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
				return;
			}
			
			// A partial copy asks first, naming the first folder that lacks permission when one
			// was reported. A full copy runs straight away through the same listener, called with
			// a null dialog.
			if( pResultCode[0] != errFinal ) {
				String szValue = StringRes.formatIndexed("%1,%2,%3",StringRes.formatIndexed(StringRes.getPlural("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61\u4e2d",pResultCode[0]),pResultCode[0]), StringRes.formatIndexed(StringRes.getPlural("\u6709%1\u4e2a\u5bf9\u8c61\u6ca1\u6709\u6536\u85cf\u6743\u9650\u4e0d\u80fd\u4fdd\u5b58",pResultCode[0] - errFinal),pResultCode[0]-errFinal), StringRes.get("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"));
				
				if( pErrCount[0] > 0 && bRet ) {
					byte[] lpCompObjPath = JNIOMapSrv.GetObjItemPathInTree( pIdErrObj[0], null, false, 209L );
					if( null != lpCompObjPath ) {
						szValue = StringRes.format("%s\n[%s: %s]", szValue, StringRes.get("\u65e0\u6743\u9650\u76ee\u5f55"), ConvertUtil.bytesToString(lpCompObjPath));
					}
				}
				
				ActivityUtils.showConfirm(
						this, 
						null, 
						szValue, dialogListener2);
				return;
			}
			dialogListener2.onClick(null, 0);
		}
		else if( requestCode == 4 ) {
			ActivityNav.startActivity(this, KmlExportActivity.class, bundle);
		}
	}
	
	/**
	 * Reads idObj and iFavType from the intent. Missing keys read as 0, and the method returns
	 * true in every case.
	 */
	boolean readIntentArgs() {
		Bundle extras = getIntent().getExtras();
		if( extras == null )
			return true;
		
		initialObjId = extras.getInt("idObj");
		favType = extras.getInt("iFavType");
		return true;
	}

	void initTexts() {
		ActivityNav.setText(titleText, StringRes.get("\u672c\u5730\u6536\u85cf\u5939"));
		ActivityNav.setText(rightTitleBtn, StringRes.get("\u83dc\u5355"));
		ActivityNav.setText(localTab, StringRes.get("\u672c\u5730\u6536\u85cf\u5939"));
		refreshTitles();
		
		refreshShowIcons(0);
		ActivityNav.setText(selectAllBtn, StringRes.get("\u5168\u9009"));
		ActivityNav.setText(invertSelectBtn, StringRes.get("\u53cd\u9009"));
		ActivityNav.setText(moveBtn, StringRes.get("\u79fb\u52a8"));
		ActivityNav.setText(deleteBtn, StringRes.get("\u5220\u9664"));
		ActivityNav.setText(moreBtn, StringRes.get("\u66f4\u591a"));
		
		ActivityNav.setText(navTip, StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u53ef\u901a\u8fc7\u6b64\u5904\u8fd4\u56de\u5df2\u6253\u5f00\u7684\u6587\u4ef6\u5939"));
	}

	/**
	 * Rebuilds the title and tab labels from the per-type hidden flags. One hidden type appends
	 * that type's own label, and two or more append the shared multi-hide label. For example,
	 * signs and shapes hidden give nHide 2, so the multi-hide label is used. The cloud tab gets
	 * its longer name only when getGIntL returns 1 or 2.
	 */
	private void refreshTitles() {
		int gIntL = JNIOCommon.getGIntL();
		boolean isCompany = gIntL == 1 || gIntL == 2;
		
		signsHidden = JNIOMapSrv.IsObjTypeHide(7);
		trackHidden = JNIOMapSrv.IsObjTypeHide(8);
		shapeHidden = JNIOMapSrv.IsObjTypeHide(13);
		
		String szTitle = StringRes.get("\u672c\u5730\u6536\u85cf\u5939");
		String szTitle_Local_Tab = StringRes.get("\u672c\u5730\u6536\u85cf\u5939");
		String szTitle_Comp = isCompany ? StringRes.get("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939") : StringRes.get("\u4f01\u4e1a");
		String szHide = "";
		
		int nHide = 0;
		boolean bMultiHide = false;
		if (signsHidden) {
			nHide++;
			szHide = StringRes.get("\u6807\u7b7e\u9690\u85cf");
		}
		if (trackHidden) {
			nHide++;
			szHide = StringRes.get("\u8f68\u8ff9\u9690\u85cf");
		}
		if (shapeHidden) {
			nHide++;
			szHide = StringRes.get("\u56fe\u5f62\u9690\u85cf");
		}
		
		if (nHide > 1) {
			bMultiHide = true;
		}
		
		ActivityNav.setText(titleText, nHide != 0 ? StringRes.format("%s(%s)", szTitle, bMultiHide ? StringRes.get("\u591a\u79cd\u9690\u85cf") : szHide ) : szTitle);
		
		if (localTab.getVisibility() == View.VISIBLE) {
			ActivityNav.setText(localTab, nHide != 0 ? StringRes.format("%s(%s)", StringRes.get("\u672c\u5730"), bMultiHide ? StringRes.get("\u591a\u79cd\u9690\u85cf") : szHide ) : szTitle_Local_Tab);
		}
		
		if (compTab.getVisibility() == View.VISIBLE) {
			ActivityNav.setText(compTab, nHide != 0 ? StringRes.format("%s(%s)", StringRes.get("\u4f01\u4e1a"), bMultiHide ? StringRes.get("\u591a\u79cd\u9690\u85cf") : szHide ) : szTitle_Comp);
		}
	}

	/**
	 * Type 0 refreshes all three icons, and 7, 8 or 13 refresh just that one. It uses the flags
	 * cached by refreshTitles.
	 */
	private void refreshShowIcons(int nObjType) {
		if (nObjType == 7 || nObjType == 0)
			signIcon.setImageResource(signsHidden ? R.drawable.sr_hide_sign : R.drawable.src_show_sign);

		if (nObjType == 8 || nObjType == 0)
			trackIcon.setImageResource(trackHidden ? R.drawable.sr_hide_track : R.drawable.src_show_track);

		if (nObjType == 13 || nObjType == 0)
			shapeIcon.setImageResource(shapeHidden ? R.drawable.sr_hide_shape : R.drawable.src_show_shape);
	}

	/**
	 * Commits a drag within the current group and then mirrors it in items. From 1 to 4 inserts
	 * after row 4 at position 5. From 4 to 1 inserts after row 0 at position 1. A drop on row 0
	 * inserts at the head of the group, with bAfterTo false. Local moves use insertPos, while
	 * cloud moves use ToId and bAfterTo.
	 */
	@Override
	public void onDrop(DragListView lv, ListAdapter listAdapter, int from, int to) {
		if( !ActivityUtils.checkObjsEditable( this, new int[]{currentGroupId}) ) {
			return;
		}
		
		if( from == to )
			return;
		
		ListItem fromItem = items.get(from);
		ListItem toItem = items.get(to);
		if( null == fromItem || null == toItem )
			return;
		
		int ObjId = currentGroupId;
		int MoveId = fromItem.objId;
		int ToId = toItem.objId;
		int insertPos;
		boolean bAfterTo;
		if( from < to ) {
			insertPos = to + 1;
			bAfterTo = true;
		}
		else {
			if( to > 0 ) {
				ListItem toItemNext = items.get(to-1);
				if( null == toItemNext )
					return;
				ToId = toItemNext.objId;
				bAfterTo = true;
			}
			else {
				ToId = ObjId;
				bAfterTo = false;
			}
			insertPos = to;
		}
		
		int[] idObj = {MoveId};
		if( favType == 2 ) {
			// 检查当前组是否可能移动,复制到组
			int CanMoveCount = JNICompFavo.CheckMoveObjItemInOfl( true, idObj, null, ToId, bAfterTo );
			
			// A refused cloud move redraws the rows in their old order, since the dragged row has
			// not been moved in items.
			if( CanMoveCount < 0 ) {
				adapter.notifyDataSetChanged();
				ActivityUtils.showMessage(this, null, JNICompFavo.GetErrByErrCode( CanMoveCount ) );
				return;
			}
		}
		else {
			JNIOMapSrv.SelectObjItemInTree( idObj, true, 0 );
			JNIOMapSrv.MoveOrCopySelectedObjItemInTree( currentGroupId, insertPos, false );
		}
		
		ConvertUtil.moveItem(items, from, to);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDragStart(DragListView lv, ListAdapter listAdapter, int index) {
	}

	@Override
	public void onDragMove(DragListView lv, ListAdapter listAdapter, int index) {
	}

	/**
	 * Dragging starts from the right-hand icon, which shows a drag handle in select mode.
	 */
	@Override
	public int getDragHandleId(DragListView lv) {
		return R.id.imageView_action;
	}

	/**
	 * Dragging is possible only in select mode.
	 */
	@Override
	public boolean isDragEnabled(DragListView lv) {
		return selectMode;
	}

	@Override
	public void onListRefreshStart() {
	}

	@Override
	public void onListRefreshEnd() {
	}

	private void updateFullscreenIcon() {
		ActivityUtils.updateFullScreenIcon( this, fullscreenIcon, AppSettings.fullScreen);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Runnable r = ()-> updateFullscreenIcon();
		// The icon is refreshed 250 ms after the change rather than inside the callback.
		new Handler().postDelayed(r, 250L);
	}

	/**
	 * Switches select mode when the current group is editable and otherwise changes nothing.
	 * Entering it clears every check. Leaving it drops selectedIds so the next rebuild starts
	 * unchecked. The title button text and the toolbar visibility follow the mode.
	 */
	void setSelectMode(boolean bSelectMode) {
		int idGroup = currentGroupId;
		if( !ActivityUtils.checkObjsEditable( this, new int[]{idGroup} ) )
			return;
		
		selectMode = bSelectMode;
		if( !selectMode )
			selectedIds = new ArrayList<Integer>();
		
		String szButton;
		int nShow = View.VISIBLE;
		
		if( bSelectMode ) {
			szButton = StringRes.get("\u5b8c\u6210");
			Iterator<ListItem> it = items.iterator();
			while(it.hasNext()) {
				it.next().checked = false;
			}
		}
		else {
			szButton = StringRes.get("\u83dc\u5355");
			nShow = View.GONE;
		}
		
		ActivityNav.setText(rightTitleBtn, szButton);
		adapter.notifyDataSetChanged();
		ActivityNav.setVisibility(middleToolbar, nShow);
	}
	
	private void hideSelectedItems() {
		hideOrShowSelected(true);
	}
	
	private void showSelectedItems() {
		hideOrShowSelected(false);
	}
	
	private void fullyShowSelectedItems() {
		showAllSelected();
	}

	ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> idObjList = new ArrayList<Integer>();
		for( ListItem item : items ) {
			if( !item.checked )
				continue;
			idObjList.add( Integer.valueOf(item.objId) );
		}
		return idObjList;
	}

	/**
	 * Hides or shows the checked objects in the active tree, then refreshes. The checked ids are
	 * stored in selectedIds first, so the rebuilt rows stay checked.
	 */
	void hideOrShowSelected(boolean bHide) {
		int[] objIds = ActivityUtils.toIntArray( (selectedIds = getSelectedIds()).toArray(new Integer[0]) );
		if( objIds.length == 0 ) {
			ActivityUtils.showToast(this, StringRes.get("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		int iComp = favType == 2 ? 1 : 0;
		// The objects are selected once before LockObj and once after it, and the hide call and
		// the unlock follow while the lock is held.
		JNIOMapSrv.SelectObjItemInTree( objIds, true, iComp );
		JNIOMapSrv.LockObj(true);
		JNIOMapSrv.SelectObjItemInTree( objIds, false, iComp );
		JNIOMapSrv.HideSelectedObjItemInTree( bHide, false, iComp != 0 );
		JNIOMapSrv.UnLockObj(true);
		refreshTree(0);
	}

	/**
	 * Same flow as hideOrShowSelected, but always on the local tree. It is offered only in the
	 * local menu.
	 */
	void showAllSelected() {
		int[] objIds = ActivityUtils.toIntArray( (selectedIds = getSelectedIds()).toArray(new Integer[0]) );
		if( objIds.length == 0 ) {
			ActivityUtils.showToast(this, StringRes.get("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		JNIOMapSrv.SelectObjItemInTree( objIds, true, 0 );
		JNIOMapSrv.LockObj(true);
		JNIOMapSrv.SelectObjItemInTree( objIds, false, 0 );
		JNIOMapSrv.ShowSelectedObjItemTree( false, true );
		JNIOMapSrv.UnLockObj(true);
		refreshTree(0);
	}
	
	private void openCurrentGroupDetail(Activity act) {
		if( !ActivityUtils.openGroupDetail( act, 30, currentGroupId, false, true ) ) {
			ActivityUtils.showToast(act, StringRes.get("\u672a\u5b9e\u73b0"));
		}
		else {
			saveNavState();
		}
	}
	
	/**
	 * A cloud folder is created under idGroup, the group captured when the menu was built, and a
	 * failure shows the text the native call wrote. A local folder is created under the current
	 * group, which is reloaded when that succeeds.
	 */
	private void createGroupNamed(final boolean bCompTypeOp, int idGroup, final Activity act, String szName) {
		if( bCompTypeOp ) {
			byte[] strName = new byte[1024];
			if( !JNICompFavo.CreateNewGroup(idGroup, szName, strName ) ) {
				ActivityUtils.showMessage(act, null, ConvertUtil.bytesToString(strName));
				return;
			}
		}
		else if( JNIOMapSrv.NewGroupToTree( currentGroupId, 0, szName) != 0 ) {
			// 在组里新建对象
			reselectNav(currentGroupId);
		}
		refreshTree(0);
		ActivityUtils.refreshMap(true, false);
	}
	
	/**
	 * Only local folders are checked here for usability and write access before the name is asked
	 * for.
	 */
	private void promptNewGroup(final boolean bCompTypeOp, final Activity act, final int idGroup, String szTitle) {
		if( !bCompTypeOp ) {
			if( !ActivityUtils.checkGroupUsable( act, 0, currentGroupId, false, true, 0 ) )
				return;
			
			if( !ActivityUtils.checkGroupWritable( act, currentGroupId ) )
				return;
		}
		
		PickerDialogs.showInputDialog( act,
				szNewGroupName -> createGroupNamed( bCompTypeOp, idGroup, act, szNewGroupName ),
				szTitle,
				StringRes.format("%s:",StringRes.get("\u540d\u79f0")),
				StringRes.get("\u65b0\u5efa\u6587\u4ef6\u5939"),
				null, 
				null, 
				0);
	}
	
	private void createMapAnimation(Activity act) {
		if( !ActivityUtils.checkGroupUsable( act, 0, currentGroupId, false, true, 0 ) )
			return;
		
		if( !ActivityUtils.checkGroupWritable( act, currentGroupId ) )
			return;
		
		// The temporary script is reset before the editor opens, so the editor starts from empty.
		JNIOMapSrv.ResetTmpMapScrip();
		
		ActivityUtils.openMapScriptEditor( this, 53, 245, currentGroupId );
	}
	
	private void syncWithMyPc(Activity act) {
		// Syncing needs a login and the user's own PC to be online. Both are checked before the
		// sync screen opens.
		if( ActivityUtils.checkLogin( this, false ) ) {
			long lObjId = JNIOmClient.GetLoginUserId();
			if( !JNIOmClient.isFndOnline(lObjId, false) ) {
				ActivityUtils.showToast(this, StringRes.get("\u6211\u7684\u7535\u8111\u4e0d\u5728\u7ebf"));
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putLong("lValud_idFnd", lObjId);
			bundle.putBoolean("bDynamic", true);
			ActivityNav.startActivity(act, PtpObjSyncActivity.class, bundle);
		}
	}
	
	private void enterEditMode() {
		setSelectMode( true );
	}

	private static void openImportExport(Activity act) {
		ActivityNav.startActivity(act, KmlExportActivity.class, null);
	}
	
	private void setCurrentGroupAsCurrent(Activity act) {
		if( JNIOMapSrv.IsCurrentObjItem( currentGroupId ) ) {
			ActivityUtils.showToast(act, StringRes.get("\u5df2\u7ecf\u662f\u5f53\u524d\u5bf9\u8c61"));
			return;
		}
		
		JNIOMapSrv.SetCurrentObjItem(currentGroupId, true);
		refreshTree(0);
		ActivityUtils.showToast(act, StringRes.get("\u64cd\u4f5c\u6210\u529f"));
	}

	private void searchInCurrentGroup(final boolean bCompTypeOp, Activity act) {
		String szTitle = StringRes.get("\u641c\u7d22\u5bf9\u8c61");
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),szTitle), 1 ) ) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("idParent", currentGroupId);
		bundle.putInt("idGroupSel", currentGroupId);
		bundle.putInt("iFavType", favType);
		bundle.putBoolean("bCompany", bCompTypeOp);
		ActivityNav.startActivity(act, SrhMapSignActivity.class, bundle);
	}
		
	private void backupRestore(Activity act) {
		ActivityNav.startSubActivity( act, BackupAndRecoveryActivity.class, 4, null );
	}

	private void loadCompGroup() {
		loadOrUnload(false, 0);
	}
	
	private void unloadCompGroup() {
		loadOrUnload(true, 0);
	}
	
	/**
	 * Builds the title-button menu from favType and the current group. Creating a folder and
	 * editing are left out at the cloud root. Load is offered only at the cloud root, and unload
	 * only while at most two breadcrumbs are open.
	 */
	void showMenu() {
		final boolean	bCompTypeOp = favType == 2;
		
		final int idGroup = currentGroupId;
		
		final Activity act = this;
		
		MenuItemList dialog = new MenuItemList();
		if( !bCompTypeOp )
			dialog.add(StringRes.get("\u5f53\u524d\u6587\u4ef6\u5939"),()->openCurrentGroupDetail(act));
		
		if( idGroup != 209 ) {
			String szTitle = StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u65b0\u5efa\u6587\u4ef6\u5939");
			dialog.add( szTitle, ()->promptNewGroup(bCompTypeOp, act, idGroup, szTitle));
		}
		
		if( !bCompTypeOp ) {
			dialog.add(StringRes.get("\u521b\u5efa\u5730\u56fe\u52a8\u753b"), ()->createMapAnimation(act));
			dialog.add( StringRes.get("\u4e0e\u6211\u7684\u7535\u8111\u540c\u6b65\u5bf9\u8c61"),()->syncWithMyPc(act));
		}
		
		if( idGroup != 209 ) {
			dialog.add( StringRes.get("\u7f16\u8f91"),()->enterEditMode());
		}
		
		if( !bCompTypeOp ) {
			dialog.add(StringRes.get("\u5bfc\u5165\u5bfc\u51fa"),()->openImportExport(act) );
		}
		
		if( !bCompTypeOp ) {
			dialog.add(StringRes.get("\u8bbe\u4e3a\u5f53\u524d\u5bf9\u8c61"),()->setCurrentGroupAsCurrent(act) );
		}
		
		dialog.add(StringRes.get("\u641c\u7d22\u5bf9\u8c61"), ()-> searchInCurrentGroup(bCompTypeOp,act));
		
		if( !bCompTypeOp ) {
			dialog.add( StringRes.get("\u5907\u4efd\u4e0e\u6062\u590d"),()-> backupRestore(act) );
		}
		
		if( bCompTypeOp ) {
			if( idGroup == 209 )
				dialog.add( StringRes.get("\u52a0\u8f7d"),()-> loadCompGroup());
			if( navStack.size() <= 2 )
				dialog.add( StringRes.get("\u5378\u8f7d"),()-> unloadCompGroup());
			
			dialog.add( StringRes.get("\u8bbe\u7f6e"),this::openSettings );
			
			// 云端操作.
			dialog.add( StringRes.get("\u540c\u6b65"),this::syncNow );
			dialog.add( StringRes.get("\u9644\u4ef6\u540c\u6b65"),this::syncAttach);
		}
		
		PickerDialogs.showMenuDialog(
				this,
				StringRes.format("%s[%s]",StringRes.get("\u83dc\u5355"), 
					StringRes.get(bCompTypeOp ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939")), 
				dialog);
	}

	/**
	 * Loads or unloads a cloud group, where groupId 0 means the current group. A positive result
	 * from GetCannotLoadObjId names a blocking object. With bCanLoad false that means the wrong
	 * level was chosen, otherwise that object's path is shown with its state. Without a blocker
	 * the user confirms, and loadGroupConfirmed carries isUnload through.
	 */
	void loadOrUnload(boolean isUnload, int groupId) {
		if( favType != 2 ) {
			ActivityUtils.showToast(this, 
					StringRes.formatIndexed(StringRes.get("\u672a\u77e5\u9519\u8bef[%1]"), StringRes.get("\u672c\u5730\u6536\u85cf\u5939") ));
			return;
		}
		
		if( groupId == 0 )
			groupId = currentGroupId;
		
		int[] idGroup = {groupId};
		boolean[] bCanLoad = new boolean[1];
		int nShowError = JNICompFavo.GetCannotLoadObjId( isUnload, idGroup, bCanLoad );
		if( nShowError > 0) {
			if( !bCanLoad[0] ) {
				ActivityUtils.showMessage(this, 
						null, 
						StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61","\u8bf7\u9009\u62e9\u6839\u6587\u4ef6\u5939\u6216\u6839\u6587\u4ef6\u5939\u4e0b\u7684\u7b2c\u4e00\u7ea7\u6587\u4ef6\u5939\uff01"));
			}
			else {
				String szResult = StringRes.get( isUnload ? "\u672a\u52a0\u8f7d" : "\u5df2\u52a0\u8f7d" );
				ActivityUtils.showMessage(this, 
						null, 
						StringRes.format("[%s]%s",CommentHelper.getObjPath( nShowError, null), szResult));
			}
			return;
		}
		
		String szTitle = StringRes.get(isUnload ? "\u786e\u5b9a\u8981\u5378\u8f7d[%1]\u5417\uff1f" : "\u786e\u5b9a\u8981\u52a0\u8f7d[%1]\u5417\uff1f");
		DialogInterface.OnClickListener dialogListener2 = ( dialog, which )->loadGroupConfirmed(isUnload, idGroup, dialog, which);
		ActivityUtils.showConfirm(this, null, StringRes.formatIndexed(szTitle, CommentHelper.getObjPath( groupId, null)), dialogListener2);
	}

	/**
	 * Copying into the cloud is refused at the cloud root. Otherwise the object selection screen
	 * opens, and its answer returns as request code 1002.
	 */
	void copyFromLocal() {
		int idGroup = currentGroupId; 
		if( idGroup == 209 ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u4e0d\u80fd\u5728\u6839\u76ee\u5f55\u4e0b\u79fb\u52a8\u5bf9\u8c61\u6216\u5c06\u5bf9\u8c61\u79fb\u5165\u6839\u76ee\u5f55"));
			return;
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("idObj", idGroup);
		bundle.putBoolean("bRelateSign", true);
		ActivityNav.startForResult(this, MapObjSelActivity.class, 1002, bundle);
	}
	
	/**
	 * Checks copy permission for the checked objects before the target group is picked. The ids
	 * travel inside a nested bundle and come back with the result for request code 1003.
	 */
	void copyToLocalFav() {
		ArrayList<Integer> idObjList = getSelectedIds();

		if( idObjList.size() == 0 ) {
			ActivityUtils.showToast(this, StringRes.get("\u8bf7\u9009\u62e9\u53ef\u7528\u6761\u76ee"));
			return;
		}
		
		int[] idObj = ConvertUtil.toIntArray( idObjList );

		int[] pErrAuthRelative=new int[1];
		int[] pErrAuthResdir=new int[1];
		int[] pErrCount=new int[1];
		int[] pIdErrObj=new int[1];
		boolean bRet = JNICompFavo.CheckCanCopy( idObj, idObj.length, pErrAuthRelative, pErrAuthResdir, pErrCount, pIdErrObj );
		
		if( pErrAuthResdir[0] == 0 && !bRet ) {
			ActivityUtils.showMessage(this, 
					null,
					StringRes.get("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
			return;
		}
		
		Bundle dataBundle = new Bundle();

		dataBundle.putIntArray("idList", idObj);
		
		Bundle bundleIdList = new Bundle();
		bundleIdList.putBundle("oBundleData", dataBundle);
		bundleIdList.putBoolean( "bAttachmentOpt", true);
		ActivityNav.startForResult(this, MapGroupSelActivity.class, 1003, bundleIdList);
	}
	
	/**
	 * A manual sync runs only when the sync flag is not 0, the user is logged in and the cloud
	 * tree is loaded. Setting the flag to 2 starts it.
	 */
	void syncNow() {
		if( JNIOMapSrv.GetCompFavoriteSyncFlag() == 0 ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u60a8\u5df2\u8bbe\u7f6e\u6210\u81ea\u52a8\u4e0e\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u540c\u6b65\u6570\u636e\uff0c\u4e0d\u9700\u8981\u624b\u52a8\u540c\u6b65"));
			return;
		}
		
		if( !JNICompFavo.IsLogin() ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u8bf7\u5148\u767b\u5f55\u4f01\u4e1a\u670d\u52a1\u5668\u540e\u518d\u6267\u884c\u6b64\u64cd\u4f5c"));
			return;
		}
		
		if( !JNICompFavo.IsLoad() ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u6ca1\u6709\u52a0\u8f7d\uff01"));
			return;
		}
		
		JNICompFavo.SetSyncFlag( 2 );
	}

	/**
	 * Asks for confirmation before sorting the current group. cmd 10 sorts by name, 11 by creation
	 * time, 12 by modification time and 13 by type. On the cloud side CheckOflCanSortByLocalID
	 * must pass first, and a failure reports either an unloaded folder or missing permission,
	 * depending on bLoad.
	 */
	void confirmGroupAction(String title, final int cmd) {
		final boolean	bCompTypeOp = favType == 2;
		final int idGroup = currentGroupId;
		
		if( !ActivityUtils.checkObjsEditable( this, new int[]{idGroup} ) )
			return;
		
		if( bCompTypeOp ) {
			boolean[] bLoad=new boolean[1];
			if( !JNICompFavo.CheckOflCanSortByLocalID( idGroup, bLoad ) ) {
				if( bLoad[0] )
					ActivityUtils.showToast(this, StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939\u672a\u52a0\u8f7d"));
				else 
					ActivityUtils.showNoPermission( this, idGroup, true );
				return;	
			}
		}
		
		DialogInterface.OnClickListener dialogListener2 = ( dialog, which )->runSortAction(cmd, bCompTypeOp, idGroup, dialog, which);
		ActivityUtils.showConfirm(this, null, 
				StringRes.formatIndexed(StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61","\u786e\u5b9a\u8981\u5bf9\u5f53\u524d\u6587\u4ef6\u5939\u6267\u884c[%1]\u64cd\u4f5c\u5417\uff1f"),title), dialogListener2);
	}

	/**
	 * Cloud sorts map cmd 10, 12 and 13 to SortOflGroup modes 0, 3 and 1. cmd 11 always sorts the
	 * local tree, and the cloud menu never offers it.
	 */
	private void runSortAction(int cmd, boolean bCompTypeOp, int idGroup, DialogInterface dialog, int which) {
		switch (cmd) {
		case 10:
			if (bCompTypeOp) {
				JNICompFavo.SortOflGroup(idGroup, 0);
				break;
			}
			JNIOMapSrv.SortTreeGroupItemByName(idGroup, true, false);
			break;
		case 11:
			JNIOMapSrv.SortTreeGroupItemByFlagType(11, idGroup, true, false);
			break;
		case 12:
			if (bCompTypeOp) {
				JNICompFavo.SortOflGroup(idGroup, 3);
				break;
			}
			JNIOMapSrv.SortTreeGroupItemByFlagType(12, idGroup, true, false);
			break;
		case 13:
			if (bCompTypeOp) {
				JNICompFavo.SortOflGroup(idGroup, 1);
				break;
			}
			JNIOMapSrv.SortTreeGroupItemByFlagType(13, idGroup, true, false);
			break;
		default:
			break;
		}
		refreshTree(0);
		ActivityUtils.refreshMap(true, false);
	}
	
	/**
	 * After unloading, refreshActive redraws whichever manager instance is current.
	 */
	void unloadGroup(int objId) {
		if( !ActivityUtils.checkGroupUsable( this, objId, 0, false, true, 4 ) )
			return;
		JNIOMapSrv.UnLoadObjGroup( objId, true );
		refreshActive();
	}

	private void openGroupDetailFromList(int ObjId) {
		if( !ActivityUtils.openGroupDetail( this, 30, ObjId, false, false ) ) {
			ActivityUtils.showToast(this, StringRes.get("\u672a\u5b9e\u73b0"));
		}
		else {
			saveNavState();
		}
	}

	private void setCurrentFromList(int ObjId) {
		if( JNIOMapSrv.IsCurrentObjItem( ObjId ) ) {
			ActivityUtils.showToast(this, StringRes.get("\u5df2\u7ecf\u662f\u5f53\u524d\u5bf9\u8c61"));
			return;
		}
		
		JNIOMapSrv.SetCurrentObjItem(ObjId, true);
		refreshTree(0);
		ActivityUtils.showToast(this, StringRes.get("\u64cd\u4f5c\u6210\u529f"));
	}

	private void unloadGroupItem(int ObjId) {
		unloadGroup( ObjId );
	}

	private void loadOrUnloadItem(int ObjId) {
		loadOrUnload( true, ObjId );
	}

	private void searchInGroup(int ObjId, boolean bCompTypeOp) {
		String szTitle = StringRes.get("\u641c\u7d22\u5bf9\u8c61");
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),szTitle), 1 ) ) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("idParent", ObjId);
		bundle.putInt("idGroupSel", ObjId);
		bundle.putInt("iFavType", favType);
		bundle.putBoolean("bCompany", bCompTypeOp);
		ActivityNav.startActivity(this, SrhMapSignActivity.class, bundle);
	}

	void openSettings() {
		ActivityNav.startActivity(this, CompFavSetActivity.class, null);
	}

	/**
	 * Collects the attachments to upload and to download. It stops early if the user is not logged
	 * in, the cloud is not loaded, a sync is running, or both lists are empty. Uploads are offered
	 * first, and the download prompt follows once the upload is done or declined.
	 */
	void syncAttach() {
		if( !JNICompFavo.IsLogin() ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u8bf7\u5148\u767b\u5f55\u4f01\u4e1a\u670d\u52a1\u5668\u540e\u518d\u6267\u884c\u6b64\u64cd\u4f5c"));
			return;
		}
		
		if( !JNICompFavo.IsLoad() ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u6ca1\u6709\u52a0\u8f7d\uff01"));
			return;
		}
		
		boolean[] bCanSync = new boolean[1];
		needUploadIds = JNICompFavo.GetNeedUploadAttaId( bCanSync );
		if( !bCanSync[0] ) {
			ActivityUtils.showMessage( this, null, StringRes.get("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6b63\u5728\u540c\u6b65\u4e2d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002"));
			return;
		}
		
		long[] downloadIds = JNICompFavo.GetNeedDownloadAttaId();
		needDownloadIds = downloadIds;
		if( downloadIds == null || downloadIds.length == 0 ) {
			long[] uploadIds = needUploadIds;
			if( uploadIds == null || uploadIds.length == 0 ) {
				ActivityUtils.showMessage( this, null, StringRes.get("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u672c\u5730\u5747\u5b58\u5728\uff0c\u4e0d\u9700\u8981\u7f13\u5b58\uff0c\u4e5f\u4e0d\u9700\u8981\u4e0a\u4f20\u4e91\u7aef\u3002"));
				return;
			}
		}
		
		if( !promptUpload() )
			promptCache();
	}

	void promptCache() {
		long[] downloadIds = needDownloadIds;
		if( downloadIds != null && downloadIds.length > 0 ) {
			ActivityUtils.showConfirm( this, null,
					StringRes.formatIndexed(StringRes.getPlural("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u4e2d\u5171\u6709%1\u4e2a\u672a\u4e0b\u8f7d\uff0c\u662f\u5426\u73b0\u5728\u7f13\u5b58\u5230\u672c\u5730\uff1f",
					downloadIds.length), needDownloadIds.length),
					( dialog, which ) -> startDownloadAtta( needDownloadIds ));
		}
	}

	/**
	 * Offers the pending uploads and resets the upload counters. It returns false when there is
	 * nothing to upload, so the caller can go straight to the download prompt.
	 */
	boolean promptUpload() {
		long[] uploadIds = needUploadIds;
		if( uploadIds != null && uploadIds.length > 0 ) {
			uploadIndex = 0;
			uploadTotal = uploadIds.length;
			uploadErrors = 0;
			ActivityUtils.showTwoButtonDialog( this, null,
					StringRes.formatIndexed(StringRes.getPlural("\u5f53\u524d\u4e91\u6536\u85cf\u5939\u6240\u7528\u5230\u7684\u9644\u4ef6\u4e2d\u6709%1\u4e2a\u672a\u4e0a\u4f20\uff0c\u662f\u5426\u73b0\u5728\u4e0a\u4f20\u5230\u4e91\u7aef\uff1f",
					uploadIds.length), needUploadIds.length),
					( dialog, which ) -> startUploadAtta( needUploadIds ), StringRes.get("\u786e\u5b9a"),
					( dialog, which ) -> promptCache(), StringRes.get("\u53d6\u6d88"));
			return true;
		}
		return false;
	}

	/**
	 * Starts the download loop. It registers commands 360 and 798, creates and fills the handle,
	 * and lets handleDownloadState process the first step. The progress dialog appears only if the
	 * transfer keeps going, and the callbacks are removed again if that first step already ended
	 * it.
	 */
	void startDownloadAtta(long[] attaIds) {
		aldadorMapActivity.attaTransferring = true;
		if( attaHandle != 0L )
			return;
		
		JNIOMapSrv.StopAttachmentRefresh();
		OmCmdCallback.SetCmdCallbackExt( 360, true, 0, this, true );
		OmCmdCallback.SetCmdCallbackExt( 798, true, 0, this, true );
		JNICompOsData.InitCfaAttaInfo( attaHandle = JNICompOsData.NewCompFavAtta(), attaIds );
		if( handleDownloadState( JNICompOsData.GetCfaNextItem( attaHandle ), -1 ) ) {
			View.OnClickListener cancelListener = v -> cancelDownload(v);
			ActivityUtils.setWorkingState( AppSettings.workingView, true );
			String szMsg = StringRes.format(" \n%s\n ", StringRes.get("\u6b63\u5728\u4e0b\u8f7d"));
			progressDialog = PickerDialogs.showProgressDialog( this, cancelListener, StringRes.get("\u6b63\u5728\u4e0b\u8f7d"), szMsg );
		}
		else {
			OmCmdCallback.SetCmdCallbackExt( 360, false, 0, this, true );
			OmCmdCallback.SetCmdCallbackExt( 798, false, 0, this, true );
		}
	}

	/**
	 * Only starts the upload. onTimer sends the first attachment once the cloud sync has finished.
	 */
	void startUploadAtta(long[] attaIds) {
		aldadorMapActivity.attaTransferring = true;
		uploadAttaIds = attaIds;
		JNICompFavo.StartUploadAtta();
		uploadTimer.start( 100L, 100L );
	}

	/**
	 * Processes one download step. Any state other than error or finish updates the dialog text,
	 * which is null unless the state carries text, and returns true to keep going. Error and
	 * finish unregister the callbacks, stop the transfer, show the error text read from the handle
	 * that is still alive, then free the handle and return false.
	 */
	boolean handleDownloadState(int state, int unused) {
		long hAtta = attaHandle;
		if( hAtta == 0L )
			return false;
		
		if( state != MapTypes.CFA_RET_ERROR && state != MapTypes.CFA_RET_FINISH ) {
			String szText = null;
			if( state == MapTypes.CFA_RET_TEXT )
				szText = JNICompOsData.GetCfaShowText( hAtta, state );
			CfaProgressDialog dlg = progressDialog;
			if( dlg != null )
				dlg.setText( szText );
			return true;
		}
		
		OmCmdCallback.SetCmdCallbackExt( 360, false, 0, this, true );
		OmCmdCallback.SetCmdCallbackExt( 798, false, 0, this, true );
		stopAttaTransfer( false, true );
		if( state == MapTypes.CFA_RET_ERROR )
			ActivityUtils.showMessage( this, null, JNICompOsData.GetCfaShowText( attaHandle, state ) );
		
		if( attaHandle != 0L ) {
			JNICompOsData.DelCompFavAtta( attaHandle );
			attaHandle = 0L;
		}
		return false;
	}

	/**
	 * Sends the attachment at uploadIndex. When every attachment is done, it stops and shows a
	 * summary whose close button leads to the download prompt. A lost connection or a failed send
	 * stops the loop. The attachment info is read before the send so the progress text can name
	 * the file.
	 */
	boolean uploadNextAtta() {
		if( uploadIndex >= uploadTotal ) {
			stopAttaTransfer( false, false );
			String szMsg = uploadErrors > 0
					? StringRes.formatIndexed(StringRes.getPlural("\u4e0a\u4f20\u5b8c\u6210\uff0c\u4e00\u5171\u8bf7\u6c42\u4e0a\u4f20%1\u4e2a\u9644\u4ef6\uff0c%2",
					uploadTotal), Integer.valueOf(uploadTotal), StringRes.formatIndexed(StringRes.getPlural("\u51fa\u9519%1\u4e2a", uploadErrors), Integer.valueOf(uploadErrors)))
					: StringRes.formatIndexed(StringRes.getPlural("\u4e0a\u4f20\u5b8c\u6210\uff0c\u5171\u4e0a\u4f20\u4e86%1\u4e2a\u9644\u4ef6\u3002",
					uploadTotal), Integer.valueOf(uploadTotal));
			ActivityUtils.showMessageWithButton( this, null, szMsg, ( dialog, which ) -> promptCache(), StringRes.get("\u5173\u95ed") );
			return true;
		}
		
		if( !JNICompFavo.SocketIsLogin() ) {
			stopAttaTransfer( false, false );
			ActivityUtils.showMessage( this, null,
					StringRes.get("\u4e0e\u4f01\u4e1a\u670d\u52a1\u5668\u7684\u8fde\u63a5\u5df2\u4e2d\u65ad\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5\u540e\u518d\u540c\u6b65\uff01"));
			return false;
		}
		
		currentAttachment = JNIOMapSrv.DbGetMapSaInfo( uploadAttaIds[uploadIndex], true );
		int nRet = JNICompFavo.SendSetObjAttaData( uploadAttaIds[uploadIndex], 0 );
		if( nRet < 0 ) {
			stopAttaTransfer( false, false );
			ActivityUtils.showMessage( this, null, JNIOCommon.GetSendObjAttaDataErrInfo( nRet, uploadAttaIds[uploadIndex] ) );
			return false;
		}
		return true;
	}

	/**
	 * Shows upload progress for the current attachment. For example, 512 of 2048 bytes gives 25
	 * percent. The product is taken in long so that large sizes cannot overflow int, and a total
	 * of 0 shows 0 percent. The file name appears only when the attachment has data.
	 */
	public void updateUploadProgress(int nTotal, int nDone) {
		VcMapSignAttachment attachment = currentAttachment;
		String szName = attachment.nDataLen != 0 ? StringRes.format("%s.%s", ConvertUtil.bytesToString(attachment.strName), ConvertUtil.bytesToString(currentAttachment.strExtTypeName)) : "";
		String szPrefix = StringRes.get("\u6b63\u5728\u4e0a\u4f20") + " : ";
		String szTitle = (uploadTotal > 1 ? szPrefix + StringRes.format(" [%d/%d] ", Integer.valueOf(uploadIndex + 1), Integer.valueOf(uploadTotal)) : szPrefix) + szName;
		long lTotal = nTotal;
		String szTotal = JNIOCommon.hfmtbytes( lTotal );
		long lDone = nDone;
		String szDone = JNIOCommon.hfmtbytes( lDone );
		int nPercent = nTotal == 0 ? 0 : (int)(lDone * 100L / lTotal);
		String szText = StringRes.formatIndexed(StringRes.get("\u5927\u5c0f\uff1a%1\uff0c\u5df2\u4e0a\u4f20\uff1a%2(%3%%)"), szTotal, szDone, nPercent);
		progressDialog.setText( szText );
		progressDialog.setTitle( szTitle );
	}

	/**
	 * Ends either transfer, and the download and upload branches are independent. A download
	 * restarts the attachment refresh and frees the handle only when bDeleteAtta is set. An upload
	 * removes the progress callback and stops the native upload. Both clear the shared busy flag
	 * and dismiss the dialog if one is open.
	 */
	void stopAttaTransfer(boolean bDeleteAtta, boolean bDownload) {
		ActivityUtils.setWorkingState( AppSettings.workingView, false );
		if( bDownload ) {
			if( bDeleteAtta && attaHandle != 0L ) {
				JNICompOsData.DelCompFavAtta( attaHandle );
				attaHandle = 0L;
			}
			JNIOMapSrv.StartAttachmentRefresh();
		}
		else {
			OmCmdCallback.SetCmdCallbackExt( 362, false, 0, this, true );
			JNICompFavo.StopUploadAtta();
		}
		aldadorMapActivity.attaTransferring = false;
		CfaProgressDialog dlg = progressDialog;
		if( dlg == null )
			return;
		dlg.dismiss( null );
		progressDialog = null;
	}

	@Override
	public void onTimer(IntervalTimer timer) {
		if( refreshTimer == timer ) {
			if( favType == 2 && JNICompFavo.GetCompFavoriteTreeUpdate(0) != 0 )
				refreshTree(0);
			// refreshTimer ticks every 100 ms, so this check runs about once a second and turns
			// fast scrolling off only when no scrolling happened since the list last went idle.
			int nCount = ++syncCounter;
			// hide the fast scroll bar again once the list has stayed idle
			if( scrollIdle && nCount % 10 == 0 && scrollCounter == scrollIdleMark && objListView.isFastScrollEnabled() )
				objListView.setFastScrollEnabled(false);
		}
		else if( uploadTimer == timer && !JNICompFavo.IsSyncingSrv() ) {
			uploadTimer.stop();
			OmCmdCallback.SetCmdCallbackExt( 362, true, 0, this, true );
			View.OnClickListener cancelListener = v -> cancelUpload(v);
			String szTitle = StringRes.formatIndexed(StringRes.getPlural("\u6b63\u5728\u51c6\u5907\u4e0a\u4f20%1\u4e2a\u4e91\u6536\u85cf\u5939\u9644\u4ef6",
					uploadTotal), uploadTotal);
			String szMsg = StringRes.get("\u6b63\u5728\u7b49\u5f85\u4e91\u6536\u85cf\u5939\u540c\u6b65\u7ed3\u675f");
			ActivityUtils.setWorkingState( AppSettings.workingView, true );
			progressDialog = PickerDialogs.showProgressDialog( this, cancelListener, szTitle, szMsg );
			uploadNextAtta();
		}
	}

	/**
	 * Routes native callbacks. Commands 360 and 798 advance the download while a handle exists.
	 * Command 362 reports upload progress, and a completed attachment is closed so the next one is
	 * sent.
	 */
	@Override
	public void onCmdCallback(CmdCallbackInfo info) {
		int cmd = info.cmd;
		int ret = info.ret;
		int subCmd = info.subCmd;
		int dataLen = info.dataLen;
		long dataPtr = info.dataPtr;
		StringRes.traceCmd( cmd, ret, subCmd, dataPtr, dataLen );
		long hAtta = attaHandle;
		if( hAtta != 0L && (cmd == 360 || cmd == 798) ) {
			handleDownloadState( JNICompOsData.DealCfaCmd( hAtta, subCmd, cmd, ret, dataLen, dataPtr ), 0 );
		}
		if( cmd == 362 ) {
			VcObjAtta atta = JNIODeco.decodeObjAtta( dataPtr, dataLen );
			if( atta == null )
				return;
			int nRecvLen = atta.nRecvLen;
			int nDataLen = atta.nDataLen;
			// Once the received length reaches the total length, the current attachment counts as
			// complete.
			if( nRecvLen >= nDataLen ) {
				JNICompFavo.EndUploadAttaOne( uploadAttaIds[uploadIndex] );
				uploadIndex++;
				uploadNextAtta();
			}
			else {
				updateUploadProgress( nDataLen, nRecvLen );
			}
		}
	}
	
	private void openHelpWeb() {
		Bundle bundle = new Bundle();
		bundle.putString( WebActivity.EXTRA_URL, 
				"https://help.example/147202/" );
		bundle.putBoolean( WebActivity.EXTRA_SHOW_TITLE, true);
		ActivityNav.openActivity( this, WebActivity.class, bundle );
	}
	
	private void cancelDownload(final View v) {
		stopAttaTransfer( true, true );
	}

	private void cancelUpload(final View v) {
		stopAttaTransfer( false, false );
		promptCache();
	}
	
	/**
	 * Loads an unloaded group after confirmation or after the password check. The cloud side goes
	 * through LoadGroup without a refresh here, and a local load shows a toast on failure and then
	 * refreshes. The list does not open the group automatically.
	 */
	private void loadGroupFromDb(int idGroup, DialogInterface dialog, int which) {
		if( favType == 2 ) {
			JNICompFavo.LoadGroup( false, new int[]{idGroup} );
			return;
		}
		
		if( !JNIOMapSrv.LoadObjGroupFromDb( idGroup, null ) ) {
			ActivityUtils.showToast( this, StringRes.get("\u52a0\u8f7d\u5931\u8d25"));
		}
		
		refreshTree(0);
	}
	
	private void loadGroupConfirmed( boolean bLoad, int[] idGroup, DialogInterface dialog, int which ) {
		JNICompFavo.LoadGroup( bLoad, idGroup );
		reloadNav();
	}
	
	/**
	 * The second call, with true, performs the move that was checked in onActivityResult.
	 */
	private static void moveObjConfirmed( int[] objIds, int idGroup, DialogInterface dialog, int which ) {
		JNICompFavo.CheckMoveObjItemInOfl( true, objIds, null, idGroup, false );
	}

	/**
	 * A negative result means the copy was refused, and a toast is shown.
	 */
	private void copyObjConfirmed( int[] objIds, int idGroup, DialogInterface dialog, int which ) {
		if( JNICompFavo.CheckCopyToLocalFavorite( true, objIds, null, idGroup, null ) < 0 ) {
			ActivityUtils.showToast( this,
					StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61",
					"\u672a\u52a0\u8f7d\u7684\u6587\u4ef6\u5939\u4e0d\u5141\u8bb8\u88ab\u590d\u5236"));
			return;
		}
		ActivityUtils.refreshMap(true, false);
	}

	/**
	 * Local deletes select and remove the objects and then refresh the list. Cloud deletes go
	 * through CheckDelObjItemInOfl with true. Both refresh the map.
	 */
	private void deleteObjConfirmed( int nFavType, int[] objIds, DialogInterface dialog, int which ) {
		if( nFavType == 1 ) {
			JNIOMapSrv.SelectObjItemInTree( objIds, true, 0 );
			JNIOMapSrv.DelSelectedObjItemInTree( true );
			refreshTree(0);
		}
		else {
			JNICompFavo.CheckDelObjItemInOfl( true, objIds, null );
		}
		ActivityUtils.refreshMap(true, false);
	}
	
	/**
	 * Reloads the list, keeping its scroll position, when iGroupObjId is 0 or the current group,
	 * then redraws the breadcrumbs.
	 */
	public void refreshTree(int iGroupObjId) {
		if( 0 == iGroupObjId || iGroupObjId == currentGroupId ) {
			refreshObjList( currentGroupId, 2 );
		}
		
		refreshAllNavItems( true );
	}

	/**
	 * Walks the breadcrumbs from the top down. With bOnlyTop true every entry that has both views
	 * is redrawn. With false the loop stops after the topmost such entry.
	 */
	public void refreshAllNavItems(boolean bOnlyTop) {
		for( int i = navStack.size() - 1; i >= 0; i-- ) {
			TextView vTextView = ConvertUtil.castOrNull(navStack.get(i).titleView, TextView.class);
			ImageView vEyeIcon = ConvertUtil.castOrNull(navStack.get(i).eyeView, ImageView.class);
			if( vTextView != null && vEyeIcon != null ) {
				ListItem navItem = navStack.get(i);
				updateNavItemView( navItem, navItem.groupId );
				if( !bOnlyTop )
					return;
			}
		}
	}

	/**
	 * State 0 scrolls the rebuilt list to the top, unless a row for initialObjId is present.
	 */
	void reselectNav(int ObjId) {
		refreshObjList( ObjId, 0 );
	}

	private void sortByName(String label) {
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),label), 1 ) ) {
			return;
		}
		confirmGroupAction(label, 10);
	}

	private void sortByType(String label) {
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),label), 1 ) ) {
			return;
		}
		confirmGroupAction(label, 13);
	}

	private void sortByCreateTime(String label) {
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),label), 1 ) ) {
			return;
		}
		confirmGroupAction(label, 11);
	}

	public static void refreshActive() {
		ObjItemMgrPadActivity activity = currentInstance;
		if(null == activity)
			return;
		
		activity.refreshTree(0);
	}
	
	private void sortByModifyTime(String label) {
		if( !ActivityUtils.checkVip( this, StringRes.formatIndexed(StringRes.get("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"),label), 1 ) ) {
			return;
		}
		confirmGroupAction(label, 12);
	}

	/**
	 * Saves the top breadcrumb's group and the first visible row for restoreNav. It expects at
	 * least the root to be on the stack.
	 */
	private void saveNavState() {
		ListItem lastNav = navStack.get( navStack.size()-1 );
		AppSettings.lastGroupId = lastNav.groupId;
		AppSettings.lastListPos = objListView.getFirstVisiblePosition();
	}

	/**
	 * Collects the checked ids. On the cloud side a positive GetCannotOptFirstObjId result names
	 * an object the user may not change, and the move is refused.
	 */
	private void moveWholeOnMap(boolean bCompTypeOp) {
		ArrayList<Integer> idObjList = new ArrayList<Integer>();
		for( ListItem item : items ) {
			if(!item.checked)
				continue;
			
			idObjList.add( Integer.valueOf(item.objId) );
		}
		
		if( idObjList.size() <= 0 ) {
			ActivityUtils.showToast(this, StringRes.get("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
			return;
		}
		
		int[] objIds = ConvertUtil.toIntArray( idObjList );
		
		if( favType == 2 ) {
			int idGroup = JNICompFavo.GetCannotOptFirstObjId( 0, objIds );
			if( idGroup > 0 ) {
				ActivityUtils.showNoPermission( this, idGroup, true );
				return;
			}
		}
		
		ActivityUtils.moveObjsOnMap(this, objIds, bCompTypeOp);
	}
	
	/**
	 * Builds the More menu for the checked objects. Sorting by creation time, moving on the map
	 * and full show are local-only, and the copy entries between the trees are cloud-only.
	 */
	void showMoreMenu() {
		final boolean	bCompTypeOp = favType == 2;
		
		MenuItemList dialog = new MenuItemList();
		
		{
			String szNameTitle = StringRes.format("%s(A-Z)", StringRes.get("\u6309\u540d\u79f0\u6392\u5e8f"));
			dialog.add( szNameTitle, ()->sortByName(szNameTitle));
			
			String szTypeTitle = StringRes.get("\u6309\u7c7b\u578b\u6392\u5e8f");
			dialog.add( szTypeTitle, ()->sortByType(szTypeTitle));
			
			if( !bCompTypeOp ) {
				String szCreateTitle = StringRes.get("\u6309\u521b\u5efa\u65f6\u95f4\u6392\u5e8f");
				dialog.add( szCreateTitle, ()->sortByCreateTime(szCreateTitle));
			}

			String szModifyTitle = StringRes.get("\u6309\u4fee\u6539\u65f6\u95f4\u6392\u5e8f");
			dialog.add( szModifyTitle, ()->sortByModifyTime(szModifyTitle));
			
			if( !bCompTypeOp )
				dialog.add(StringRes.get("\u5728\u5730\u56fe\u4e0a\u6574\u4f53\u79fb\u52a8"),()->moveWholeOnMap(bCompTypeOp));

			if( bCompTypeOp ) {
				dialog.add(StringRes.get("\u4ece\u672c\u5730\u6536\u85cf\u5939\u590d\u5236"),this::copyFromLocal);
				dialog.add(StringRes.get("\u590d\u5236\u5230\u672c\u5730\u6536\u85cf\u5939"),this::copyToLocalFav);
			}
			 
			dialog.add(StringRes.get("\u9690\u85cf"),()->hideSelectedItems());
			dialog.add(StringRes.get("\u663e\u793a"),()->showSelectedItems());
			
			if( !bCompTypeOp )
				dialog.add(StringRes.get("\u5b8c\u5168\u663e\u793a"),()->fullyShowSelectedItems());
		}
		
		PickerDialogs.showMenuDialog( this, StringRes.format("%s[%s]",StringRes.get("\u66f4\u591a"),
				StringRes.get( bCompTypeOp ? "\u4f01\u4e1a\u4e91\u6536\u85cf\u5939" : "\u672c\u5730\u6536\u85cf\u5939" ) ), dialog );
	}

	/**
	 * Opens a group as a new breadcrumb and lists its children. An unloaded group other than the
	 * cloud root asks for a password when it is encrypted, or for confirmation otherwise, and it
	 * is only loaded and not opened.
	 */
	void openGroup(int objId) {
		
		VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree( objId, true );
		
		if( null == objItem ) {
			return;
		}
		
		int state = JNIOMapSrvFunc.SetMapObjBufShowState( objItem.lpObjBuf, objItem.iType, -1 );
		
		VcObjGroup GroupItem = ConvertUtil.castOrNull(JNIOMapSrv.GetObjItemObjSign( objItem.lpThis, 0, 30 ), VcObjGroup.class);
		JNIOMapSrv.UnLockObj(true);
		if( null == GroupItem ) {
			return;
		}
		
		String szGroupName = ConvertUtil.bytesToString(GroupItem.strName);
		
		// The cloud root opens even when unloaded, and its breadcrumb is greyed by getTextIconRes.
		if( GroupItem.bLoadOk == 0 && objId != 209 ) {
			
			final int fromObjId = objId;
			
			DialogInterface.OnClickListener	dialogListener = ( dialog, which )->loadGroupFromDb(fromObjId, dialog, which);
			
			if( GroupItem.bCrypt != 0 ) {
				PickerDialogs.showInputDialog( this,
						szPwd -> checkPasswordAndLoad(fromObjId, dialogListener, szPwd),
						StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u8f93\u5165\u5bc6\u7801\u4ee5\u52a0\u8f7d\u8be5\u6587\u4ef6\u5939"), 
						StringRes.format("%s:",StringRes.get("\u5bc6\u7801")), 
						null, 
						null, 
						null, 
						3);
			}
			else {
				String szTitle = StringRes.format("%s, %s", StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u6587\u4ef6\u5939\u672a\u52a0\u8f7d"), StringRes.get("\u8981\u73b0\u5728\u52a0\u8f7d\u5417\uff1f"));
				ActivityUtils.showConfirm( this, null, szTitle, dialogListener );
			}
			
			return;
		}
		
		szGroupName = szGroupName + StringRes.format("[%d]",GroupItem.nAllChild );
		boolean bIsLoad = objId == 209 ? JNICompFavo.IsLoad() : true;
		int nColor = getTextIconRes(objItem.idObj, state, bIsLoad);
		if( !addNavItem( objItem.idObj, szGroupName, nColor, state ) )
			return;
		
		reselectNav( objId );
	}
	
	/**
	 * A wrong password shows a toast and nothing is loaded. The right one runs the load listener
	 * with a null dialog.
	 */
	private void checkPasswordAndLoad(int idGroup, DialogInterface.OnClickListener dialogListener, String szPwd) {
		if( !JNIOMapSrv.CheckObjMapGroupPwd( idGroup, szPwd, true ) ) {
			ActivityUtils.showToast(this, StringRes.get("\u5bc6\u7801\u9519\u8bef"));
			return;
		}
		dialogListener.onClick(null, 0);
	}


	/**
	 * Dispatches every click registered in onCreate. A tap on listFrame or middleToolbar matches
	 * no branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		if( v == leftTitleBtn ) {
			exitPage();
		}
		else if( v == rightTitleBtn ) {
			// In select mode the right title button means done. It leaves select mode and
			// refreshes the map instead of opening the menu.
			if(selectMode) {
				setSelectMode(false);
				ActivityUtils.refreshMap(true, false );
				return;
			}
			
			showMenu();
		}
		else if( v == fullscreenIcon ) {
			AppSettings.setFullScreen( !AppSettings.fullScreen );
			ActivityUtils.updateFullScreenIcon( this, fullscreenIcon, AppSettings.fullScreen);
		}
		else if( v == selectAllBtn ) {
			Iterator<ListItem> it = items.iterator();
			while(it.hasNext()) {
				it.next().checked = true;
			}
			
			adapter.notifyDataSetChanged();
		}
		else if( v == invertSelectBtn ) {
			Iterator<ListItem> it = items.iterator();
			while(it.hasNext()) {
				ListItem item = it.next();
				item.checked = !item.checked;
			}
			adapter.notifyDataSetChanged();
		} 
		else if( v == moveBtn || v == deleteBtn ) {
			ArrayList<Integer> idObjList = new ArrayList<Integer>();
			ArrayList<Integer> groupList = new ArrayList<Integer>();
			for( ListItem item : items ) {
				if(!item.checked)
					continue;
				
				idObjList.add( Integer.valueOf(item.objId) );
				
				if( item.objType == 30 ) {
					groupList.add( Integer.valueOf(item.objId) );
				}
			}
			
			int nObjNum = idObjList.size();
			
			if( nObjNum <= 0 ) {
				ActivityUtils.showToast(this, StringRes.get("\u60a8\u6ca1\u6709\u9009\u62e9\u4efb\u4f55\u6761\u76ee"));
				return;
			}
			
			// Moving more than one object needs VIP, while deleting several does not.
			if( nObjNum > 1 && v != deleteBtn ) {
				if( !ActivityUtils.checkVipFeature( this, StringRes.formatIndexed(StringRes.get("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301%1"), StringRes.get("\u6279\u91cf\u7f16\u8f91") ) ) ) {
					return;
				}
			}
			
			final int[] objIds = ConvertUtil.toIntArray( idObjList );
			
			if( !ActivityUtils.checkObjsEditable( this, objIds ) )
				return;
			
			if( v == moveBtn ) {
				if( favType == 2 ) {
					// 检查当前组是否可能移动,复制到组
					int CanMoveOrCopyGroupID = JNICompFavo.GetCannotOptFirstObjId( 0, objIds );
					if( CanMoveOrCopyGroupID > 0 ) {
						ActivityUtils.showNoPermission( this, CanMoveOrCopyGroupID, true );
						return;
					}
				}
				
				int[] groupIds = ConvertUtil.toIntArray( groupList );
				Bundle idList = new Bundle();
				idList.putInt("idGroupSel", currentGroupId);
				idList.putIntArray("idGroupSkipList", groupIds);
				idList.putIntegerArrayList("idMoveObj", idObjList);
				// The checked groups go along as idGroupSkipList. The picker's answer comes back
				// as request code 2.
				idList.putInt("iCompFav", favType == 2 ? 1 : 0);
				
				ActivityNav.startForResult(this, MapGroupSelActivity.class, 2, idList);
			}
			else if( v == deleteBtn ) {
				final int nFavType = favType;
				String szValue;
				
				if( nFavType == 1 ) {
					szValue = StringRes.get("\u786e\u5b9a\u8981\u5220\u9664\u9009\u4e2d\u7684\u5bf9\u8c61\u5417\uff1f");
					// The warning about folder contents is added only when a folder is among the
					// checked items.
					if( groupList.size() > 0 )
						szValue += StringRes.format("%s: %s", StringRes.get("\u6ce8\u610f"), StringRes.getInDomain("\u5965\u7ef4\u5bf9\u8c61", "\u5220\u9664\u6587\u4ef6\u5939\u4f1a\u540c\u65f6\u5220\u9664\u6587\u4ef6\u5939\u4e0b\u7684\u6240\u6709\u5185\u5bb9"));
				}
				else {
					if( nFavType != 2 )
						return;
					// 检查当前组是否可能删除
					int[] nResultCode = new int[1];
					// A check-only call. It returns how many of the objects can be deleted and
					// writes the total selected, children included, to nResultCode. A count of 0
					// means nothing can be deleted.
					int iCount = JNICompFavo.CheckDelObjItemInOfl( false, objIds, nResultCode );
					
					if( iCount == 0 ) {
						ActivityUtils.showMessage(this, 
								null, 
								StringRes.get("\u60a8\u6ca1\u6709\u6743\u9650\u79fb\u52a8\u3001\u590d\u5236\u6216\u5220\u9664\u6240\u9009\u5b9a\u7684\u5bf9\u8c61\uff01"));
						return;
					}
					
					szValue = nResultCode[0] == iCount ? 
							StringRes.formatIndexed(StringRes.getPlural("\u786e\u5b9a\u8981\u5220\u9664\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61(\u542b\u5b50\u5bf9\u8c61)\u5417\uff1f",iCount),Integer.valueOf(iCount))
							: StringRes.formatIndexed("%1,%2,%3",StringRes.formatIndexed(StringRes.getPlural("\u60a8\u6240\u9009\u5b9a\u7684%1\u4e2a\u5bf9\u8c61(\u542b\u5b50\u5bf9\u8c61)\u4e2d",nResultCode[0]),Integer.valueOf(nResultCode[0])), StringRes.formatIndexed(StringRes.getPlural("\u6709%1\u4e2a\u5bf9\u8c61\u65e0\u6cd5\u5220\u9664",nResultCode[0] - iCount),Integer.valueOf(nResultCode[0]-iCount)), StringRes.get("\u786e\u5b9a\u8981\u7ee7\u7eed\u5417\uff1f"));
				}
				
				DialogInterface.OnClickListener dialogListener2 = ( dialog, which )->deleteObjConfirmed(nFavType, objIds, dialog, which);
				ActivityUtils.showConfirm(
						this, 
						null,
						szValue, dialogListener2);
			}
		} 
		else if( v == moreBtn ) {
			showMoreMenu();
		} 
		else if( v == localTab || v == compTab ) {
			// Switching tabs, even to the tab already shown, rebuilds the stack from that tree's
			// root.
			favType = v != localTab ? 2 : 1;
			reloadNav();
		}
		else if( v == searchIcon ) {
			searchInCurrentGroup(favType == 2, this);
		} else if( v == signIcon ) {
			// Flips the type's hide state. refreshTitles must run before refreshShowIcons, because
			// it re-reads the flag the icon uses.
			JNIOMapSrv.HideObjType( 7, !signsHidden );
			refreshTitles();
			refreshShowIcons(7);
		} else if( v == trackIcon ) {
			JNIOMapSrv.HideObjType( 8, !trackHidden );
			refreshTitles();
			refreshShowIcons(8);
		} else if( v == shapeIcon ) {
			JNIOMapSrv.HideObjType( 13, !shapeHidden );
			refreshTitles();
			refreshShowIcons(13);
		}
	}

	/**
	 * Back goes up one breadcrumb, and leaves the screen only from the root.
	 */
	@Override
	public void onBackPressed() {
		int nStackNum = navStack.size();
		 
		if( nStackNum > 1 ) {
			navigateTo( navStack.get( nStackNum-2 ).groupId );
			return;
		}
		 
		exitPage();
	}

	/**
	 * Binds each ListItem to a recycled row. In select mode the row shows a checkmark, a drag
	 * handle and, for groups, an open button. Otherwise it shows a tappable eye, a detail arrow
	 * and, for type 7, a tappable picture. Each button reports through the item's actionListener,
	 * with sender 1 for the eye, 2 for the arrow, 3 for open and 4 for the picture.
	 */
	class ObjItemAdapter extends ArrayAdapter<ListItem>
	{
		LayoutInflater inflater;
		int layoutId;
		List<ListItem> itemList;

		public ObjItemAdapter(Context ctx,
							  List<ListItem> resource)
		{
			super(ctx, R.layout.item_img2_text_menu_favorites, resource);
			inflater = LayoutInflater.from(ctx);
			layoutId = R.layout.item_img2_text_menu_favorites;
			itemList = resource;
		}

		private void onOpenClick(ListItem item, int pos, View rowView, View clicked) {
			AdapterItemClickListener listener = item.actionListener;
			if (listener == null)
				return;
			listener.onItemAction(this, pos, rowView, item, 3);
		}

		private void onEyeClick(ListItem item, int pos, View rowView, View clicked) {
			AdapterItemClickListener listener = item.actionListener;
			if (listener == null)
				return;
			listener.onItemAction(this, pos, rowView, item, 1);
		}

		private void onActionClick(ListItem item, int pos, View rowView, View clicked) {
			AdapterItemClickListener listener = item.actionListener;
			if (listener == null)
				return;
			listener.onItemAction(this, pos, rowView, item, 2);
		}

		private void onPicClick(ListItem item, int pos, View rowView, View clicked) {
			AdapterItemClickListener listener = item.actionListener;
			if (listener == null)
				return;
			listener.onItemAction(this, pos, rowView, item, 4);
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			View rowView;

			boolean bNeedStyle = false;

			// Only freshly inflated rows get the eye container made visible, and recycled rows
			// keep it as it was.
			if (v == null) {
				rowView = inflater.inflate(layoutId, null);
				bNeedStyle = true;
			} else {
				rowView = v;
			}
			final View itemView = rowView;

			LinearLayout vLinearLayoutCheck = (LinearLayout) rowView.findViewById(R.id.linearLayout_del);
			LinearLayout vLinearLayoutSignSelect = (LinearLayout) rowView.findViewById(R.id.linearLayout_check);
			LinearLayout vLinearLayoutOpen = (LinearLayout) rowView.findViewById(R.id.linearLayout_open);
			LinearLayout vLinearLayoutAction = (LinearLayout) rowView.findViewById(R.id.linearLayout_action);
			ImageView vImageViewVisible = (ImageView) rowView.findViewById(R.id.imageView_del);
			ImageView vImageViewSignSelect = (ImageView) rowView.findViewById(R.id.imageView_check);
			ImageView vImageViewSignIcon = (ImageView) rowView.findViewById(R.id.imageView_pic);
			TextView vTextViewSign = (TextView) rowView.findViewById(R.id.textView_text);
			ImageView vImageViewAction = (ImageView) rowView.findViewById(R.id.imageView_action);
			if (bNeedStyle) {
				ActivityNav.setVisibility(vLinearLayoutCheck, View.VISIBLE);
			}

			final ListItem item = itemList.get(pos);

			String szName = item.getTitle();

			int nShowState = item.showState;

			int nNameColor = getNameColor(item.objId, nShowState);
			// The row for the initial object is drawn in green in place of its usual colour.
			if (item.highlighted)
				nNameColor = 0xFF00FF00;

			ActivityNav.setText(vTextViewSign, szName);
			vTextViewSign.setTextColor(nNameColor);
			vImageViewSignIcon.setImageBitmap(item.iconBitmap);

			int eyeIcon = getEyeIcon(nShowState);

			View.OnClickListener LisPic;
			View.OnClickListener LisDel;

			if (selectMode) {
				ActivityNav.setVisibility(vLinearLayoutSignSelect, View.VISIBLE);
				vImageViewAction.setBackgroundResource(R.drawable.list_drag); // 右图标
				LisPic = null;
				// Every listener and clickable flag is set again on each bind, so a recycled row
				// never keeps the handlers of the item it showed before.
				vLinearLayoutAction.setOnClickListener(null);
				vLinearLayoutAction.setClickable(false);
				int i_open = R.drawable.circel_gray_uncheck;
				if (item.checked)
					i_open = R.drawable.circel_blue_checked;
				if (item.objType == 30) {
					vLinearLayoutOpen.setVisibility(View.VISIBLE);
					vLinearLayoutOpen.setOnClickListener(clicked -> onOpenClick(item, pos, itemView, clicked));
					vLinearLayoutOpen.setClickable(true);
				} else {
					vLinearLayoutOpen.setVisibility(View.GONE);
				}
				vImageViewSignSelect.setBackgroundResource(i_open);
				LisDel = null;
			} else {
				LisPic = null;
				ActivityNav.setVisibility(vLinearLayoutSignSelect, View.GONE);
				vLinearLayoutOpen.setVisibility(View.GONE);

				LisDel = clicked -> onEyeClick(item, pos, itemView, clicked);

				vImageViewAction.setBackgroundResource(R.drawable.sr_img_detail_disclosure); // 右图标

				vLinearLayoutAction.setOnClickListener(clicked -> onActionClick(item, pos, itemView, clicked));
				vLinearLayoutAction.setClickable(true);

				if (item.objType == 7) {
					LisPic = clicked -> onPicClick(item, pos, itemView, clicked);
				}
			}

			vImageViewVisible.setBackgroundResource(eyeIcon);
			vLinearLayoutCheck.setOnClickListener(LisDel);
			if (LisDel == null)
				vLinearLayoutCheck.setClickable(false);

			vImageViewSignIcon.setOnClickListener(LisPic);
			if (LisPic == null)
				vImageViewSignIcon.setClickable(false);

			return rowView;
		}
	}
}
