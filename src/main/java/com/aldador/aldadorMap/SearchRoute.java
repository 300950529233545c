/*
 * Runs the route-search panel. The user picks a start point, an end point, a travel mode and a
 * preference. The panel passes these to the native map library and asks the main activity for a
 * route. The start and end type and coordinate fields hold the point state, while transitMode and
 * preferenceIndex hold the mode state, which getRouteMode folds into one native mode number.
 * AppGlobal.routeState decides what is shown: in state 4 the result layout is visible, the search
 * button starts navigation, and the previous and next controls step through route entries via
 * highlightRouteStep. initialize must run before any handler, because every handler uses the views
 * it looks up.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * The activity is its own click and touch listener for its controls. It stays registered in
 * AppGlobal.searchRouteActivity from onCreate until onDestroy.
 */
public class SearchRoute extends Activity implements View.OnClickListener, View.OnTouchListener {
	public final int typeStart=1, typeEnd=2;

	Handler handler=new SearchRouteHandler(this);
	
	/**
	 * Point kinds kept for each end in startType and endType: pointNone blocks searching,
	 * pointMyLocation is resolved to the device position at search time, and pointSelected uses
	 * the stored coordinates.
	 */
	public final int pointNone=0,pointMyLocation=1,pointSelected=2;
	
	int startType=pointNone,endType=pointNone;
	double startLat,startLng;
	double endLat,endLng;

	public final int choiceDefault=0;
	public final int choiceFirst=1;
	public final int choiceSecond=2;
	
	/**
	 * transitMode is 0 for drive, 1 for bus and 2 for walk, and it stays -1 until initialize
	 * selects drive. preferenceIndex indexes the current mode's preference choices and is reset to
	 * 0 whenever the mode changes.
	 */
	public int transitMode=-1, preferenceIndex=0;
	
	LinearLayout searchLayout, resultLayout;
	
	ImageButton  driveButton, busButton,walkButton; 
	int routeIndex=0; // 查看第几条路线
	/**
	 * Selects the mode of the tapped mode button and repaints all three, giving the chosen one its
	 * _2 background. With a null view it only repaints for the current mode, which onTouch uses to
	 * undo the pressed look. Tapping the mode that is already chosen does nothing, and any other
	 * view is ignored. Example: at initialize transitMode is -1, so passing driveButton sets it to
	 * 0, resets preferenceIndex and paints drive as selected.
	 */
	public void MySetButtonImage(View v)
	{
		int sel=-1;
		if(v!=null)
		{
			if(v==driveButton)
				sel=0;
			else if(v==busButton)
				sel=1;
			else if(v==walkButton)
				sel=2;
			else
				return;
			
			if (sel==transitMode)
				return;
			preferenceIndex = 0;
		}
		else
		{
			sel=transitMode;
		}
		transitMode=sel;
		

		driveButton.setBackgroundResource(transitMode==0?R.drawable.btn_bg_route_tool_left_2:R.drawable.btn_bg_route_tool_left_1);
		busButton.setBackgroundResource(transitMode==1?R.drawable.btn_bg_route_tool_middle_2:R.drawable.btn_bg_route_tool_middle_1);
		walkButton.setBackgroundResource(transitMode==2?R.drawable.btn_bg_route_tool_right_2:R.drawable.btn_bg_route_tool_right_1);	
		
		if(v!=null)
		{
			// When results are already shown, a mode change first moves to route state 2 and then
			// runs the search button's click path, so the route is searched again with the new
			// mode.
			if(AppGlobal.routeState==4)
			{
				AppGlobal.mainActivity.setRouteState(2);
				onClick(searchButton);
			}
		}
	}

	View rootView;
	Button exitButton, searchButton, changeButton;
	Button selectBeginButton, selectEndButton;
	Button preferenceButton, beginTextButton, endTextButton;
	
	TextView routeNumText,routeInfoText;
	Button routeDetailButton;
	
	TextView preRouteText,addViaText,nextRouteText;
	
	Context context;
	void initViews()
	{
		searchLayout=(LinearLayout)rootView.findViewById(R.id.linearLayout_seachRoute);
		exitButton=(Button)rootView.findViewById(R.id.btn_exitSearchRoute);
		changeButton=(Button)rootView.findViewById(R.id.btn_change);
		searchButton=(Button)rootView.findViewById(R.id.btn_searchRoute2);
		driveButton=(ImageButton)rootView.findViewById(R.id.btn_drive);
		busButton=(ImageButton)rootView.findViewById(R.id.btn_bus);
		walkButton=(ImageButton)rootView.findViewById(R.id.btn_walk);
		selectBeginButton=(Button)rootView.findViewById(R.id.btn_selectBegin);
		selectEndButton=(Button)rootView.findViewById(R.id.btn_selectEnd);
		preferenceButton=(Button)rootView.findViewById(R.id.btn_perference);
		beginTextButton=(Button)rootView.findViewById(R.id.btn_beginText);
		endTextButton=(Button)rootView.findViewById(R.id.btn_endText);
		// This second lookup uses a different id, and its view is the one searchLayout keeps.
		searchLayout=(LinearLayout)rootView.findViewById(R.id.linearLayout_searchRoute);
		resultLayout=(LinearLayout)rootView.findViewById(R.id.linearLayout_RouteResult);
		
		routeNumText=(TextView)rootView.findViewById(R.id.textView_routeNum);
		routeInfoText=(TextView)rootView.findViewById(R.id.textView_routeInfo);
		routeDetailButton=(Button)rootView.findViewById(R.id.btn_routeDetail);
		
		preRouteText=(TextView)rootView.findViewById(R.id.textView_preRoute);
		addViaText=(TextView)rootView.findViewById(R.id.textView_addRouteVia);
		nextRouteText=(TextView)rootView.findViewById(R.id.textView_NextRoute);
		

	}
	
	/**
	 * Shows a single-choice dialog for the given mode with preferenceIndex checked. The choice
	 * order matches getRouteMode: for drive, quicker then no highway; for bus, fastest, fewest
	 * transfers, then least walking. Walking only shows a message, and any other value, such as
	 * -1, shows nothing.
	 */
	void showPreferenceDialog(int sel)
	{
		String []driveChoices={LangUtil.get("UTF8_QUICKER"),LangUtil.get("UTF8_NO_HIGHWAY")};
		String []busChoices={LangUtil.get("UTF8_FASTEST_TRIP"),LangUtil.get("UTF8_MINIMUM_TRANSFERS"),LangUtil.get("UTF8_MINIMUM_WALK")};
		String [] choices=null;
		switch(sel)
		{
		case 0://车辆
			choices=driveChoices;
			break;
		case 1://公交
			choices=busChoices;

			break;
		case 2://步行
			AppGlobal.showMessage(LangUtil.get("UTF8_WALK_DOESNOT_NEED_PREFERENCE_SETTINGS"), context);
			return;
		default:
			return;
		}
		
		new AlertDialog.Builder(context).setTitle(LangUtil.get("UTF8_PREFERENCES")).setSingleChoiceItems(
				choices, preferenceIndex, new PreferenceClickListener(this)).setNegativeButton(
				LangUtil.get("UTF8_BACK"), DialogUtil.dismissListener()).show();
	}

	/**
	 * Stores picked coordinates for point 1 (start) or 2 (end) and marks that point as selected,
	 * with the address as its label; any other index is ignored. The argument order here is lng
	 * before lat, unlike the native SetMapDirectionsPoint calls.
	 */
	public void setPointCoordinates(int index,double lng,double lat,String address)
	{
		if(index ==1)
		{
			startLng=lng;
			startLat=lat;
			setPointText(index, pointSelected,address);

		}
		else if(index ==2)
		{
			endLng=lng;
			endLat=lat;

			setPointText(index, pointSelected,address);
		}
	}

	/**
	 * Records the point type and repaints the matching label: a grey placeholder for none, blue
	 * my-location text, or black text for a selected point. The text is used only for
	 * pointSelected. A type outside these three still updates startType or endType but leaves the
	 * button unchanged.
	 */
	public void setPointText(int index,int type,String text)
	{
		if(text==null)
			text="";
		Button button=null;
		String staticText=new String();
		if(index == 1)
		{
			button=beginTextButton;
			startType=type;
			staticText=LangUtil.get("UTF8_START_POINT");
		}
		else if(index ==2 )
		{
			button=endTextButton;
			endType=type;
			staticText=LangUtil.get("UTF8ID_END_POINT");
		}
		else
			return;
		if(type  == pointNone)
		{
			button.setTextColor(0xFF808080);
			button.setText(staticText);
		}
		else if(type == pointMyLocation)
		{
			button.setTextColor(Color.BLUE);
			button.setText(LangUtil.get("UTF8_MY_LOCATION"));
		}
		else if(type == pointSelected)
		{
			button.setTextColor(Color.BLACK);
			button.setText(text);
		}
		
	}

	
	/**
	 * Binds the panel to its views and wires the listeners, then starts in drive mode with the
	 * start at my location and no end point. On a fresh object updateLabels runs while both types
	 * are still pointNone, and the setPointText calls afterward set the real labels.
	 */
	public void initialize(Context con,View rt)
	{
		rootView=rt;
		context=con;
		initViews();
		updateLabels();
		
		// set OnClickListener
		exitButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		changeButton.setOnClickListener(this);
		changeButton.setOnTouchListener(this);
		driveButton.setOnClickListener(this);
		driveButton.setOnTouchListener(this);
		busButton.setOnClickListener(this);
		busButton.setOnTouchListener(this);
		walkButton.setOnClickListener(this);
		walkButton.setOnTouchListener(this);
		
		selectBeginButton.setOnClickListener(this);
		selectEndButton.setOnClickListener(this);
		preferenceButton.setOnClickListener(this);
		beginTextButton.setOnClickListener(this);
		endTextButton.setOnClickListener(this);
		routeDetailButton.setOnClickListener(this);

		preRouteText.setOnClickListener(this);
		addViaText.setOnClickListener(this);
		nextRouteText.setOnClickListener(this);
		
		MySetButtonImage(driveButton);
		setPointText(1, pointMyLocation, null);//default start with my location
		setPointText(2, pointNone, null);
	}
	/**
	 * With isHandleRoute false in route state 4, this starts navigation on the entry at routeIndex
	 * instead of searching. Otherwise both points must be set, and each failure clears
	 * pendingRouteRequest for a handled request. The order matters: points are resolved, sent to
	 * the native library as points 1 and 2, then the mode is set, and only then is the route
	 * requested.
	 */
	public void searchRoute(boolean isHandleRoute)
	{
		if (!isHandleRoute && AppGlobal.routeState == 4)
		{
			int oid = JNIOMapSrv.GetObjTmpDirId(routeIndex);
			AppGlobal.mainActivity.startNavigation(oid);
			return;
		}
		if (startType == pointNone || endType == pointNone) {
			AppGlobal.showMessage(LangUtil.get("UTF8_SEARCH_ADDRESS_UNAVAILABLE"), context);
			if (isHandleRoute) AppGlobal.mainActivity.pendingRouteRequest=0;
			return;
		}

		// The do/while(false) is a breakable block. It skips the location lookup when neither
		// point is my location, and a single GetMeSta fix fills whichever points need it, with
		// p[0] as longitude and p[1] as latitude.
		do {

			if(startType!=pointMyLocation && endType!=pointMyLocation )
				break;
			double [] p=new double[2];
			if(!JNIOMapLib.GetMeSta(p, null))
			{
				if (isHandleRoute)
					AppGlobal.mainActivity.pendingRouteRequest = 0;
				AppGlobal.showMessage(LangUtil.get("UTF8_CANNOT_GET_MY_LOCATION"), context);
				return;
			}
			if(startType ==pointMyLocation)
			{
				startLng=p[0];
				startLat=p[1];
			}
			if(endType ==pointMyLocation)
			{
				endLng=p[0];
				endLat=p[1];
			}
		} while (false);
		
		// set point
		int color =AppGlobal.mainActivity.getRouteColor();
		int trans=AppGlobal.mainActivity.getRouteTransparency();
		JNIOMapLib.SetMapDirectionsPoint(1, startLat, startLng,
							color,trans,false);
		JNIOMapLib.SetMapDirectionsPoint(2, endLat, endLng,
								color,trans,false);
		
		// set mode
		int mode=getRouteMode();

		JNIOMapLib.SetMapDirectionsMode(mode, false);
		
		AppGlobal.mainActivity.requestRoute(isHandleRoute);

	}
	/**
	 * Resolves a map mark by id and, if found, makes it the start (1) or end (2) point. The label
	 * is the mark word followed by the mark name in brackets, and the point is sent straight to
	 * the native library. Returns false when the id has no mark, so callers can try the next one.
	 */
	public boolean setPointFromMapSign(int point, int oid) {
		VcMapSign pDst = JNIOMapSrv.GetObjMapSign(oid, true);
		if (pDst != null) {
			double dLat = pDst.mp.lat, dLng = pDst.mp.lng;
			setPointCoordinates(point, dLng, dLat,
					LangUtil.format("%s[%s]", LangUtil.get("UTF8_MARK"), ByteUtil.toUtf8(pDst.strName)));
			JNIOMapLib.SetMapDirectionsPoint(point, dLat, dLng,
					AppGlobal.mainActivity.getRouteColor(), AppGlobal.mainActivity.getRouteTransparency(), false);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reapplies localized text. Point labels are rewritten only for none and my-location, because
	 * a selected point's label is its address.
	 */
	public void updateLabels()
	{
		exitButton.setText(LangUtil.get("UTF8_BACK"));
		preRouteText.setText(LangUtil.get("UTF8_PREVIOUS_ROUTE"));
		nextRouteText.setText(LangUtil.get("UTF8_NEXT_ROUTE"));
		addViaText.setText(LangUtil.get("UTF8_ADD_WAYPOINT"));
		if (AppGlobal.mainActivity.editMode == EditMode.ADD_WAYPOINT)
		{
			addViaText.setText(LangUtil.get("UTF8_CANCEL"));
		}
		if(startType==pointNone)
			beginTextButton.setText(LangUtil.get("UTF8_START_POINT"));
		else if(startType==pointMyLocation)
			beginTextButton.setText(LangUtil.get("UTF8_MY_LOCATION"));
		
		if(endType==pointNone)
			endTextButton.setText(LangUtil.get("UTF8ID_END_POINT"));
		else if(endType == pointMyLocation)
			endTextButton.setText(LangUtil.get("UTF8_MY_LOCATION"));
	}
	
	/**
	 * Offers my location, favourites or history as the source for point 1 or 2.
	 * PointSourceClickListener handles the choice, and any other point value shows nothing.
	 */
	void showPointSourceDialog(final int point) {
		String strTitle = new String();
		if (point == 1)
			strTitle = LangUtil.get("UTF8_SELECT_START_POINT");
		else if (point == 2)
			strTitle = LangUtil.get("UTF8_SELECT_END_POINT");
		else
			return;
		final String items[] = { LangUtil.get("UTF8_USE_MY_LOCATION"),
				LangUtil.get("UTF8_SELECT_FROM_FAVORITES"),
				LangUtil.get("UTF8_HISTORICAL_RECORDS") };

		new AlertDialog.Builder(context).setTitle(strTitle).setItems(items,
				new PointSourceClickListener(this, point)).setNegativeButton(
				LangUtil.get("UTF8_BACK"), DialogUtil.dismissListener()).show();
	}
	/**
	 * Folds mode and preference into the native mode number. Drive gives 0, or 1 for no highway.
	 * Bus gives 2, 10 for fewest transfers, or 18 for least walking. Anything else, walking
	 * included, gives 4. All the bus values carry bit 2, with 10 = 2|8 and 18 = 2|16, the same
	 * bits applyRouteFlags reads.
	 */
	public int getRouteMode() {
		// 获取路线模式
		int mode = 0;
		if (transitMode == 0)// 自驾
		{
			if (preferenceIndex == 1)// 避免高速
				mode = 1;
			else
				mode = 0;
		} else if (transitMode == 1)// 公交
		{
			if (preferenceIndex == 1)// 最少换乘
				mode = 10;
			else if (preferenceIndex == 2)// 最少步行
				mode = 18;
			else
				mode = 2;
		} else
			mode = 4;
		
		return mode;
	}
	/**
	 * Highlights route entry index on the map, centres the map on it, and shows its title and
	 * position; for example, index 0 of 3 shows 1/3. It does nothing unless bit 4 of routeState is
	 * set, the id is non-zero and a highlight point comes back. routeIndex moves only after that
	 * succeeds, so a failed step keeps the previous selection.
	 */
	public void highlightRouteStep(int index,int viewType) {
		if((AppGlobal.routeState&4)==0)
			return;
		
		int count = JNIOMapLib.GetTmpRouteInfoNum();
		int oid=JNIOMapSrv.GetObjTmpDirId(index);
		if (oid == 0) return;
		VcLatLng stMp = JNIOMapSrv.SetObjMapDirectionsHighLight(oid,0);
		if (stMp == null)
			return;//没找到需要高亮的路段
		routeIndex = index;

		String currentStr = new String();

		DialogUtil.moveMapTo(stMp.lng,stMp.lat, viewType, false);
		// 显示路段详细提示信息
		VcObjItem pItem = JNIOMapSrv.GetObjItemFromTree(oid, true);
		if (pItem != null) {
			// The breakable block skips the text unless the item is type 11 with a buffer, but it
			// still reaches UnLockObj, which follows every non-null GetObjItemFromTree result
			// here.
			do {
				if(pItem.lpObjBuf == 0 || pItem.iType != 11)
					break;
				String pTitle = ByteUtil.toUtf8(JNIOMapLib.GetMapDirectionsTitle(pItem.lpObjBuf, null));
				currentStr += pTitle;// 当前路段的名称/描述
				// 显示路线信息
				routeNumText.setText((index+1)+"/"+count);
				routeInfoText.setText(currentStr);
			} while (false);
			JNIOMapSrv.UnLockObj(true);
		}
	}
	/**
	 * Exchanges start and end coordinates, types and labels. Both label texts are read before
	 * either is rewritten. They matter only for a selected point, since setPointText rebuilds the
	 * placeholder and my-location text.
	 */
	public void swapPoints()
	{
		int temp=startType;
		double tempLat=startLat;
		double tempLng=startLng;
		
		String tempText = beginTextButton.getText().toString();
		String tempEndText = endTextButton.getText().toString();
		
		startLat=endLat;
		startLng=endLng;
		setPointText(1, endType, tempEndText);
		
		endLat=tempLat;
		endLng=tempLng;
		setPointText(2, temp, tempText);
		
	}

	/**
	 * Route state 4 shows the results and turns the search button into navigation, state 2 shows
	 * the search form, and any other state hides both.
	 */
	public void updateViewVisibility()
	{
		int visible_search=View.VISIBLE;
		int visible_result=View.INVISIBLE;
		String ms=LangUtil.get("UTF8_SEARCH");
		if(AppGlobal.routeState == 4)
		{
			ms=LangUtil.get("UTF8_NAVIGATION");
			visible_search=View.INVISIBLE;
			visible_result=View.VISIBLE;
		}
		else if(AppGlobal.routeState==2)
		{
			visible_search=View.VISIBLE;
			visible_result=View.INVISIBLE;
		}
		else
		{
			visible_search=View.INVISIBLE;
			visible_result=View.INVISIBLE;
		}
		ViewUtil.setVisibility(searchLayout, visible_search);
		ViewUtil.setVisibility(resultLayout, visible_result);
		
		if(visible_result==View.VISIBLE)
		{
			// Of the modes getRouteMode produces, only the bus ones (2, 10, 18) have bit 2 set, so
			// adding a waypoint is offered only for driving and walking results.
			int equalOfZeroAnd=JNIOMapLib.GetMapDirectionsMode() & 2;
			
			ViewUtil.setVisibility(addViaText, equalOfZeroAnd == 0 ? View.VISIBLE : View.INVISIBLE);
		}

		ViewUtil.setText(searchButton, ms);
	
	}
	
	
	/**
	 * Maps request flags onto the panel: bit 2 selects bus, with bit 8 or 16 choosing preference 1
	 * or 2; otherwise bit 4 selects walk. With neither bit the mode is left unchanged. The
	 * preference is set after MySetButtonImage because a mode change resets it to 0. Example:
	 * flags 10 (2|8) give bus with fewest transfers, which getRouteMode turns into 10.
	 */
	public void applyRouteFlags(int flags)
	{
		if ((flags & 2) != 0)
		{
			MySetButtonImage(busButton);
			if ((flags & 8) != 0)
			{
				preferenceIndex = 1;
			}
			else if ((flags & 16) != 0)
			{
				preferenceIndex = 2;
			}
		}
		else if ((flags & 4) != 0)
		{
			MySetButtonImage(walkButton);
		}
	}
	/**
	 * Dispatches every control click. The begin and end labels open point input with codes 2 and
	 * 3.
	 */
	@Override
	public void onClick(View v) {
		if(v==searchButton)
		{
			searchRoute(false);
		}
		else if(v==driveButton
				||v==busButton
				||v==walkButton)
		{
			MySetButtonImage(v);
		}
		else if(v == selectBeginButton
				||v ==selectEndButton)
		{
			showPointSourceDialog(
					v == selectBeginButton
					? 1
					:  2);
		
		}
		else if(v == changeButton)
		{
			swapPoints();
		}
		else if(v == beginTextButton)
		{
			AppGlobal.mainActivity.openPointInput(2);
		}
		else if (v == endTextButton)
		{
			AppGlobal.mainActivity.openPointInput(3);	
		}
		else if (v == preferenceButton)
		{
			showPreferenceDialog(this.transitMode);
		}
		else if (v==this.routeDetailButton)
		{
			// GetHighLightIndex fills the array with the highlighted position. The detail view
			// opens only when its first entry lies in 0..3.
			int []iIndex=new int[3];
			if(JNIOMapLib.GetHighLightIndex(iIndex))
			{
				int oid = JNIOMapSrv.GetObjTmpDirId(iIndex[0]);
				if(iIndex[0] >=0 && iIndex[0] <= 3) {
					AppGlobal.mainActivity.showObjectDetail(oid, 6);
				}
			}
		}
		else if(v==addViaText)
		{
			AppGlobal.mainActivity.toggleEditMode(EditMode.ADD_WAYPOINT);
			
		}
		else if (v == this.preRouteText
				|| v == nextRouteText)
		{
			// Steps within 0..count-1. Previous stops at 0, and next compares against count-1, so
			// with 3 entries index 1 becomes 2 and index 2 stays. The entry is highlighted again
			// even when the index did not move.
			int index=routeIndex;
			int count=JNIOMapLib.GetTmpRouteInfoNum();
			if (v == preRouteText) {
				if(index > 0)
					index--;
			} else if(v == nextRouteText) {
				if(index < ( --count )   )
					index ++;
			}
			highlightRouteStep(index, 0);
		}
		else if(v==exitButton)
		{
			// Back leaves the result view for state 2; from any other state it goes to state 1.
			if(AppGlobal.routeState == 4)
			{
				AppGlobal.mainActivity.setRouteState(2);
			}
			else
			{
				AppGlobal.mainActivity.setRouteState(1);
			}
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_search_route);
		AppGlobal.searchRouteActivity=this;
		View rt=findViewById(R.id.linearLayout_seachRoute);
		initialize(this,rt);
	}
	/**
	 * The favourites picker (PointSourceClickListener, request code the point) leaves the marks
	 * picked, also those of a chosen folder, in selectedIds: the first mark becomes the point.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ids whose mark cannot be found are skipped, and if none resolves the point is left as it
		// was. A result other than RESULT_OK changes nothing.
		if (resultCode == RESULT_OK && MapObjSelActivity.selectedIds != null)
			for (int oid : MapObjSelActivity.selectedIds)
				if (setPointFromMapSign(requestCode, oid)) break;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobal.searchRouteActivity=null;
	}
	/**
	 * Gives the mode and swap buttons a pressed background on ACTION_DOWN and restores it on
	 * ACTION_UP, which falls through to ACTION_CANCEL. For the mode buttons the restore repaints
	 * from transitMode. Returning false leaves the event to the view, so the click listener still
	 * runs after this touch handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v==driveButton
				||v==busButton
				||v==walkButton)
		{
			int id=0;
			if(v==driveButton)
				id=R.drawable.btn_bg_route_tool_left_3;
			else if(v==busButton)
				id=R.drawable.btn_bg_route_tool_middle_3;
			else if(v == walkButton)
				id=R.drawable.btn_bg_route_tool_right_3;
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				((ImageButton)v).setBackgroundResource(id);
				break;
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_CANCEL:
				MySetButtonImage(null);
			}
		}
		else if (v==this.changeButton)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				((Button)v).setBackgroundResource(R.drawable.btn_change_2);
				break;
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_CANCEL:
				((Button)v).setBackgroundResource(R.drawable.btn_change);
			}
		}
		DebugLog.e(this.getClass().getSimpleName(), "key event: "+event.getAction());
		return false;
	}

	
}
