/*
 * Runs the map's place-search screen. It picks a search center, offers category shortcuts, search
 * history, typed keywords and live suggestions, then hands the chosen query to
 * AppContext.mainActivity and closes. The center is kept in the shared AppContext.x/y (map pixels)
 * and AppContext.searchRange. onCreate seeds them from intent extras or from the main map's
 * center, and showPoint and prepareSearchCenter overwrite them before a search is handed off.
 * Typing goes through SearchTextWatcher, which calls fetchSuggestions on a background thread. The
 * results are posted back to the UI thread into suggestionItems and shown by SuggestionAdapter.
 * Choices that need another screen start it for a result and finish in onActivityResult, keyed by
 * request code.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchPosiActivity extends BaseActivity implements View.OnClickListener, ItemActionListener, AdapterView.OnItemClickListener
{
	LinearLayout myLocationLayout;
	LinearLayout adminAreaLayout;
	LinearLayout foodLayout;
	LinearLayout transportLayout;
	LinearLayout entertainmentLayout;
	LinearLayout bankLayout;
	LinearLayout lodgingLayout;
	LinearLayout shoppingLayout;
	LinearLayout lifeLayout;
	TextView adminAreaLabel;
	TextView foodLabel;
	TextView transportLabel;
	TextView entertainmentLabel;
	TextView bankLabel;
	TextView lodgingLabel;
	TextView shoppingLabel;
	TextView lifeLabel;
	TextView latLngView;
	TextView historyLabel;
	TextView otherLabel;
	
	LinearLayout adminAreaBar;
	LinearLayout govHintLayout;
	Button adminAreaButton;
	
	Button searchButton;
	TextView inLabel;
	TextView nearbySearchLabel;
	ImageView clearHistoryView;
	ListView historyListView;
	/**
	 * Category index sent to SearchPosiDetailedActivity as iIntData; it stays -1 until a category
	 * layout is tapped.
	 */
	int selectedIndex=-1;
	
	/**
	 * Static, so the list outlives any one activity instance; onCreate binds a new savedAdapter to
	 * it each time.
	 */
	public static ArrayList savedItems = new ArrayList();
	public static SettingItemAdapter savedAdapter=null;
	ArrayList historyItems = new ArrayList();
	/**
	 * Filled on the UI thread by fetchSuggestions and cleared by SearchTextWatcher on every text
	 * change. SuggestionAdapter reads it directly as HashMaps with "name" and "iCustomId" keys.
	 */
	public List suggestionItems=new ArrayList();
	
	SettingItemAdapter historyAdapter=null;
	SuggestionAdapter suggestionAdapter=null;
	StatusBarToolbar toolbar;
	StatusBarToolbar toolbarSecond;

	LinearLayout resultLayout;
	LinearLayout resultContainer;
	
	Button centerButton;
	/**
	 * Replaced in buildDistrictButtons by an array sized to baiduClasses; onClick finds buttons
	 * here by their Integer tag.
	 */
	Button districtButtons[]=new Button[19];
	EditText inputEdit;
	BaiduClass baiduClasses[];	//分类
	TextView titleView;
	EditText searchEdit;
	ListView suggestionListView;
	public DrawerLayout drawerLayout;
	private NavigationView navigationView;
	LinearLayout emptyHint;
    LinearLayout domesticLayout;	//国内标签布局
    LinearLayout districtContainer;	//分类按钮容器
	RelativeLayout rootLayout;
	List tempList =new ArrayList();	//临时用的List
	
	/**
	 * The two mode groups share the values 1 to 4, so modeKeyword equals modeMapCenter, modeLatLng
	 * equals modeMyLocation, and so on. Comparisons on searchMode cannot tell the pairs apart.
	 */
	public final int modeKeyword=1;
	public final int modeLatLng=2;
	public final int modeMapSign=3;
	public final int modeSearchHistory=4;;		//历史记录
	public final int modeMapCenter=1;	//视野内搜索
	public final int modeMyLocation=2;	//我的位置周边
	public final int modeFavorite=3;
	public final int modeHistory=4;
	public int searchMode=modeMapCenter;
	
	/**
	 * Intent extra keys. When any extras are present, onCreate reads the center in map pixels from
	 * iMidX/iMidY and the center button text from strInfo.
	 */
	public static String midXKey="iMidX";
	public static String midYKey="iMidY";
	public static String infoKey="strInfo";
	
	/**
	 * Acts only in my-location mode. It reads the device position as lng/lat, converts it to map
	 * pixels for the main view size and stores it as the search center. When no position is
	 * available it shows a message and returns false, so callers skip the search. In other modes
	 * the center already set is kept and it returns true.
	 */
	public boolean prepareSearchCenter() {
		if( searchMode == modeMyLocation )
		{
			double dPos[] = new double[2];
			if( !JNIOMapLib.GetMeSta(dPos, null) )
			{
				oFun.showMessage(this, StrUtil.translate("获取不到我的位置") );
				return false;
			}
			// Without the main activity the position is read but the center is left unchanged, and
			// the method still returns true.
			if (AppContext.mainActivity != null) {
				int iViewW=AppContext.mainActivity.getViewWidth();
				int iViewH=AppContext.mainActivity.getViewHeight();
				VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(dPos[0], dPos[1], iViewW, iViewH, false);
				AppContext.x = pt.x;
				AppContext.y = pt.y;
			}
		}
		return true;
	}
	/**
	 * Shows each suggestion HashMap's name and routes a tap by iCustomId. Null or 0 searches the
	 * name as a place; any other value, -1 included, searches it as a keyword with that id. The
	 * activity then finishes.
	 */
	class SuggestionAdapter extends ArrayAdapter{
		LayoutInflater mInflate=null;;
		int mResource;
		List mList;
		public SuggestionAdapter(Context context, List objects) {
			super(context, LayoutRes.item_search_suggestion, objects);
			this.mList = objects;
			mInflate=LayoutInflater.from(context);
			mResource = LayoutRes.item_search_suggestion;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if( convertView == null )
			{
				view = mInflate.inflate(mResource, null);
			}
			else
			{
				view = convertView;
			}			
			TextView v=(TextView)view.findViewById(ResourceIds.text_suggestion);
			
			// When the list is empty or the main activity is gone, a recycled row keeps its old
			// text and listener.
			if( mList != null && !mList.isEmpty() && AppContext.mainActivity != null)
			{
				HashMap map = (HashMap) mList.get(position);
				if( map != null )
				{
					final String name = (String) map.get("name");
					ViewUtil.setText(v, name);
					v.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) {
							// fetchSuggestions stores a long, which is autoboxed to Long, so this
							// cast matches.
							Long iCustomId = (Long) map.get("iCustomId");
							if( iCustomId == null || iCustomId == 0 )
								AppContext.mainActivity.searchPlace(name);
							else//点建议项，建议求点信息
							{
								AppContext.mainActivity.searchKeyword(name, iCustomId );
							}
							finish();
						}
					});
				}
			}
			return view;
		}
	}
	
	/**
	 * Rebuilds historyItems from up to 100 native history records. A name is split on the first "
	 * - " found after position 0, e.g. "Park - Main St" gives title "Park" and detail "Main St".
	 * Otherwise both fields hold the same String object, which onItemClick relies on.
	 */
	private void loadHistory()
	{
		this.historyItems.clear();
		
		SrhHistory sh[] = JNIOMapLib.DbGetSrhHistory(1, 100);
		if (sh != null && sh.length > 0)
		{
			// The history list container is shown only when records exist and is hidden otherwise.
			ViewUtil.setVisibility(this.emptyHint, View.VISIBLE);
			this.historyListView.setAdapter( this.historyAdapter );
			
			for (SrhHistory h : sh)
			{				
				final String name;
				name = StringUtil.bytesToString(h.strName);
				int index = name.indexOf(" - ");
				SettingItem a = new SettingItem();
				if (index > 0) {
					a.title = name.substring(0, index);
					a.detail = name.substring(index + 3);
				} else {
					a.title = name;
					a.detail = name;
				}
				a.icon = BitmapFactory.decodeResource(getResources(), DrawableIds.search_history);
				// A row click finishes first, then asks the main activity to search this history
				// name.
				a.clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SearchPosiActivity.this.finish();
						if (AppContext.mainActivity != null)
						{
							AppContext.mainActivity.searchHistory(name,true);
						}
					}
				};

				this.historyItems.add(a);
			}
		}
		else
		{
			ViewUtil.setVisibility(this.emptyHint, View.GONE);
		}
		
		// Notifies even after an empty load, so a cleared history also disappears from the list.
		this.historyAdapter.notifyDataSetChanged();
	}
	/** 按搜索模式更新标题 */
	private void updateTitle()
	{
		String strTitle = "";
		int iMode = searchMode;
		if( searchMode == modeMapCenter )
		{
			strTitle = StrUtil.translate("视野内搜索");
		}
		else if( iMode == modeMapSign || iMode == modeMyLocation || iMode == modeSearchHistory)
		{
			strTitle = StrUtil.translate("搜索周边");
		}
		ViewUtil.setText(titleView, strTitle);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.activity_search_posi);

		String strSrcInfo = null;
		Bundle b = getIntent().getExtras();
		// Any extras mean the screen was opened around a map sign, with a range of 1000 and the
		// center passed in pixels. With no extras the range is 0 and the center is the main map's
		// current center.
		if( b != null )
		{
			searchMode=modeMapSign;
			strSrcInfo = b.getString(infoKey);
			AppContext.searchRange=1000;
			AppContext.x=b.getLong(midXKey);
			AppContext.y=b.getLong(midYKey);
		}
		else
		{
			searchMode=modeMapCenter;
			AppContext.searchRange=0;
			if (AppContext.mainActivity != null)
			{
				AppContext.x = AppContext.mainActivity.getCenterX();
				AppContext.y = AppContext.mainActivity.getCenterY();
			}
		}
		
		toolbar = (StatusBarToolbar) this.findViewById(ResourceIds.toolbar);
		titleView = (TextView) findViewById(ResourceIds.toolbar_title);
		toolbarSecond = (StatusBarToolbar) this.findViewById(ResourceIds.toolbar_second);
		resultLayout = (LinearLayout) findViewById(ResourceIds.layout_result);
		resultContainer = (LinearLayout) findViewById(ResourceIds.layout_result_container);
		centerButton = (Button) this.findViewById(ResourceIds.btn_center);
		inputEdit = (EditText) findViewById(ResourceIds.edit_input);

		adminAreaBar = (LinearLayout) findViewById(ResourceIds.layout_admin_area_bar);	//行政区域栏
		govHintLayout = (LinearLayout) findViewById(ResourceIds.layout_gov_hint);
		adminAreaButton = (Button) findViewById(ResourceIds.btn_admin_area);	//行政区域按钮

		searchButton = (Button) this.findViewById(ResourceIds.btn_search);
		otherLabel = (TextView) this.findViewById(ResourceIds.text_other);
		inLabel = (TextView) this.findViewById(ResourceIds.text_in);
		nearbySearchLabel = (TextView) this.findViewById(ResourceIds.text_nearby_search);
		clearHistoryView = (ImageView) this.findViewById(ResourceIds.img_clear_history);
		historyLabel = (TextView) this.findViewById(ResourceIds.text_history);
		adminAreaLabel = (TextView) this.findViewById(ResourceIds.text_admin_area);

		historyListView = (ListView) this.findViewById(ResourceIds.list_history);
		suggestionListView = (ListView) this.findViewById(ResourceIds.list_suggestion);
		districtContainer = (LinearLayout) findViewById(ResourceIds.layout_district);
		domesticLayout = (LinearLayout) findViewById(ResourceIds.layout_domestic);

		myLocationLayout = (LinearLayout) findViewById(ResourceIds.layout_my_location);
		adminAreaLayout = (LinearLayout) findViewById(ResourceIds.layout_admin_area);
		foodLayout = (LinearLayout) findViewById(ResourceIds.layout_food);
		transportLayout = (LinearLayout) findViewById(ResourceIds.layout_transport);
		entertainmentLayout = (LinearLayout) findViewById(ResourceIds.layout_entertainment);
		bankLayout = (LinearLayout) findViewById(ResourceIds.layout_bank);
		lodgingLayout = (LinearLayout) findViewById(ResourceIds.layout_lodging);
		shoppingLayout = (LinearLayout) findViewById(ResourceIds.layout_shopping);
		lifeLayout = (LinearLayout) findViewById(ResourceIds.layout_life);
		foodLabel = (TextView) findViewById(ResourceIds.text_food);
		transportLabel = (TextView) findViewById(ResourceIds.text_transport);
		entertainmentLabel = (TextView) findViewById(ResourceIds.text_entertainment);
		bankLabel = (TextView) findViewById(ResourceIds.text_bank);
		lodgingLabel = (TextView) findViewById(ResourceIds.text_lodging);
		shoppingLabel = (TextView) findViewById(ResourceIds.text_shopping);
		lifeLabel = (TextView) findViewById(ResourceIds.text_life);

		latLngView = (TextView) findViewById(ResourceIds.text_latlng);

		historyAdapter=new SettingItemAdapter(this, historyItems);
		savedAdapter=new SettingItemAdapter(this, savedItems);
		searchEdit=(EditText)findViewById(ResourceIds.edit_search);
		suggestionAdapter=new SuggestionAdapter(this, suggestionItems);
		suggestionListView.setAdapter(suggestionAdapter);
		drawerLayout = findViewById(ResourceIds.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		navigationView = (NavigationView) this.findViewById(ResourceIds.nav_view);
		emptyHint = findViewById(ResourceIds.layout_history_list);
		rootLayout = (RelativeLayout) findViewById(ResourceIds.layout_root);
		// On API 35 and up the root is pushed down by the status bar height divided by 1.1, e.g.
		// 110 px gives 100 px.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {    //android 15状态栏处理
			rootLayout.setPadding(0, (int) (aldadorMapActivity.statusBarHeight/1.1), 0, 0);
		}
		ViewGroup.LayoutParams lp = navigationView.getLayoutParams();
		int w;
		// The drawer takes 95% of the width, e.g. 1080 px gives 1026 px. In multi-window mode the
		// window's own width is used instead of the screen's.
		if (oFun.isMultiWindow(this) == true) {
			w = oFun.getWindowWidth(this);
		} else {
			w = getResources().getDisplayMetrics().widthPixels;
		}
		lp.width = (int) (w * 0.95);
		navigationView.setLayoutParams(lp);

		historyListView.setOnItemClickListener(this);
		suggestionListView.setOnItemClickListener(this);
		latLngView.setOnClickListener(this);
		adminAreaBar.setOnClickListener(this);
		myLocationLayout.setOnClickListener(this);
		adminAreaLayout.setOnClickListener(this);
		foodLayout.setOnClickListener(this);
		transportLayout.setOnClickListener(this);
		entertainmentLayout.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		lodgingLayout.setOnClickListener(this);
		shoppingLayout.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		adminAreaLabel.setOnClickListener(this); //行政区域
		
		searchButton.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);
		adminAreaButton.setOnClickListener(this);
		
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		toolbarSecond.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		setLabels();
		// With the five-level division flag set, the admin-area bar, gov hint and transport entry
		// are removed. Life is made invisible, so it still holds its space in the row.
		if (JNIOMapSrv.GetOmapSrvCfg().bLevel5GovShowFlag == 1) {	//如果开启了五级区划行政区域
			adminAreaBar.setVisibility(View.GONE);
			entertainmentLayout.setVisibility(View.VISIBLE);
			transportLayout.setVisibility(View.GONE);
			lifeLayout.setVisibility(View.INVISIBLE);
			govHintLayout.setVisibility(View.GONE);
		} else {
			govHintLayout.setVisibility(View.VISIBLE);
		}
		searchEdit.setOnEditorActionListener(new SearchActionListener());
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		loadHistory();
		
		baiduClasses = JNIOMapLib.GetBaiduClassInfo(0);	//获取分类列表
		
		// Opened with a source label: the label goes on the center button, the result area is
		// shown and the second toolbar is hidden. Otherwise the first toolbar is hidden.
		if( strSrcInfo != null )
		{
			ViewUtil.setText(centerButton, strSrcInfo );
			ViewUtil.setVisibility(resultLayout, View.VISIBLE);
			ViewUtil.setVisibility(resultContainer, View.VISIBLE);
			ViewUtil.setVisibility(toolbarSecond, View.GONE);	//第二个工具条
		}
		else
		{
			ViewUtil.setVisibility(toolbar, View.GONE);	//隐藏第一个工具条
		}
		int iShowFlag = JNIOMapSrv.GetMapCoordShowFlag();
		int iDeg=JNIOMapSrv.GetDecodeLatlngFlag();
		// The hint mentions lat/lng only when coordinates display as lat/lng and the decode flag
		// is 0. A non-zero flag also hides the lat/lng entry.
		if (iShowFlag == JNIODef.SYS_COORD_SET_TYPE_LATLNG)	//经纬度显示
		{
			String strText;
			if( iDeg == 0 )
				strText = StrUtil.translate("输入地址或经纬度");
			else
				strText = StrUtil.translate("输入地址");
			searchEdit.setHint(strText);	//设置输入框提示文本
		}
		else
		{
			String strText;
			strText = StrUtil.translate("输入地址或平面坐标");
			searchEdit.setHint(strText);	//设置输入框提示文本
		}
		if( iDeg != 0 )
			ViewUtil.setVisibility(latLngView, View.GONE);	//隐藏经纬度
		boolean bChinese=false;
		// Language type 0 follows the device locale; 1 and 2 count as Chinese, and any other value
		// as non-Chinese.
		int iLanguage = StrUtil.getLanguageType(AppContext.mainActivity);
		if( iLanguage == 0 )//自动语言类型
		{	
			bChinese = isChineseLocale(this);
		}
		else
		{
			if( iLanguage == 2  )
			{
				bChinese = true;
			}
			else if( iLanguage == 1 )
			{
				bChinese=true;
			}
		}
		// Non-Chinese: shows generated category buttons instead of the domestic layout, then
		// returns and leaves govHintLayout as set above. The Chinese path always hides the gov
		// hint.
		if( !bChinese)//非中文
		{
			ViewUtil.setVisibility(districtContainer, View.VISIBLE);	//显示分类容器
			ViewUtil.setVisibility(domesticLayout,View.GONE);	//隐藏国内标签布局
			buildDistrictButtons();//构建分类按钮
		}
		if( !bChinese) //非中文
		{
			return ;
		}

		ViewUtil.setVisibility(govHintLayout, View.GONE);
	}
	
	/**
	 * Handles the keyboard search action. UNSPECIFIED is accepted too, as reported for a hardware
	 * Enter key. Returns true whenever it handles the action.
	 */
	class SearchActionListener implements TextView.OnEditorActionListener
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if( actionId != EditorInfo.IME_ACTION_SEARCH &&
					actionId != EditorInfo.IME_ACTION_UNSPECIFIED  )
				return false;
			String strKeyword;
			strKeyword = searchEdit.getText().toString();
			
			// A non-empty reply from CheckDebugCmd shows its result instead of searching. The
			// activity closes when the dialog button is pressed.
			String strInfo = JNIOCommon.CheckDebugCmd(strKeyword);
			if( strInfo != null && !strInfo.isEmpty() )
			{
				String strTmp;
				strTmp = StrUtil.format("隐藏命令[%s]: %s", strKeyword, strInfo);
				oFun.showAlert(SearchPosiActivity.this, null, strTmp, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id)
		            {
		            	finish();
		            }
				});
			}
			else
			{
				if (AppContext.mainActivity != null)
					AppContext.mainActivity.searchKeyword(strKeyword, 0);
				finish();
			}
			return true;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent closes this screen and passes the intent to the main activity.
		super.onNewIntent(intent);
		
		ViewUtil.finishActivity(this, null);
		
		if (AppContext.mainActivity != null)
			AppContext.mainActivity.handleSearchIntent(intent);
	}
	
	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);		
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0 )
			return;
		
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				finish();
				return;
			} 
		}
		
		if( resultCode != RESULT_OK )
			return;
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if( b == null )
			return;
		String strKeyword;
		String strHistoryName;	//历史记录名称
		VcLatLng ll;
		if( requestCode == 3 )		//经纬度
		{
			ll = new VcLatLng();
			ll.lat = b.getDouble("lat");
			ll.lng = b.getDouble("lng");
			// bOffset is passed negated to both the text lookup and the jump.
			boolean bOffset = b.getBoolean("bOffset");
			
			String strTxt = JNIOMapSrv.GetMapSignLlTxt(ll.lat, ll.lng, !bOffset );
			String strComment = b.getString("sComment");
			
			if( AppContext.mainActivity != null )
			{
				if( AppConfig.resetBeforeJump )
				{
					AppContext.mainActivity.resetMapView();
				}
				oFun.jumpToLngLat(ll.lng, ll.lat, 0, AppContext.mainActivity.getViewHeight(), !bOffset, false);
			}
			// After the jump, a temporary sign with the coordinate text and comment is placed at
			// the point, and the screen closes.
			JNIOMapSrv.SetTmpMapSignAndShowLL2(ll.lat, ll.lng, !bOffset, 0, -1, -1, strTxt, 1, strComment, true );
			
			ViewUtil.finishActivity(this, null);
		}
		else if(requestCode == 21104 ) //从收藏夹选择的标签
		{
			int idSign[] = MapObjSelActivity.selectedIds;
			// Only a single selected sign is used; zero or several selections do nothing.
			if( idSign != null && idSign.length == 1 )
			{
				VcMapSign ms = JNIOMapSrv.GetObjMapSign(idSign[0], true);
				if( ms != null )
				{
					String strName = StringUtil.bytesToString(ms.strName);
					// An unnamed sign is titled by its coordinates with 8 decimals, e.g.
					// "116.39750000,39.90870000".
					if( strName == null || strName.isEmpty() )
						strName = StrUtil.format("%.8f,%.8f", ms.mp.lng, ms.mp.lat);
					String strTitle = StrUtil.format("%s[%s]", StrUtil.translate("标签"), strName);
					searchMode = modeMapSign;	//标记
					showPoint(ms.mp.lng, ms.mp.lat, strTitle);
				}
			}
		}
		else if( requestCode == 2 )	//历史
		{
			strHistoryName = b.getString("strHistoryName");
			VcLatLngLv lv = (VcLatLngLv) b.getSerializable("oSerializable");
			// A missing point leaves the center and title unchanged.
			if (lv != null) {
				if (strHistoryName == null || strHistoryName.isEmpty()) {
					strHistoryName = StrUtil.format("%.8f,%.8f", lv.lng, lv.lat);
				}
				String strTitle = StrUtil.format("%s[%s]", StrUtil.translate("历史记录"), strHistoryName);
				searchMode = modeSearchHistory;
				showPoint(lv.lng, lv.lat, strTitle);
			}
		}
		else if( requestCode == 4 ) //分类详细搜索
		{
			strKeyword = b.getString("strQuery");

			// A category query waits until the center is ready; in my-location mode without a fix,
			// the screen stays open.
			boolean bRet = prepareSearchCenter();
			if( bRet )
			{
				ViewUtil.finishActivity(this, null);
				if (AppContext.mainActivity != null)
					AppContext.mainActivity.searchKeyword(strKeyword, 0);
			}
		}
	}

	@Override
	public void onItemAction(ArrayAdapter adp, int position, View v, SettingItem lb, Object tag) {
	}
	//设置标签
	void setLabels()
	{
		updateTitle();
		ViewUtil.setText(adminAreaLabel, StrUtil.translate("行政区域"));
		ViewUtil.setText(foodLabel, StrUtil.translate("餐饮"));
		ViewUtil.setText(transportLabel, StrUtil.translate("交通"));
		ViewUtil.setText(entertainmentLabel, StrUtil.translate("娱乐"));
		ViewUtil.setText(bankLabel, StrUtil.translate("银行"));
		ViewUtil.setText(lodgingLabel, StrUtil.translate("住宿"));
		ViewUtil.setText(shoppingLabel, StrUtil.translate("购物"));
		ViewUtil.setText(lifeLabel, StrUtil.translate("生活"));
		
		ViewUtil.setText(latLngView, StrUtil.translate("经纬度"));
		ViewUtil.setText(historyLabel, StrUtil.translate("历史记录"));
		ViewUtil.setText(otherLabel, StrUtil.translate("其它"));
		ViewUtil.setText(searchButton, StrUtil.translate("搜索"));
		ViewUtil.setText(inLabel, StrUtil.translate("在"));
		ViewUtil.setText(nearbySearchLabel, StrUtil.translate("附近搜索"));
	}
	
	/**
	 * Makes the given point the search center. It converts lng/lat to map pixels for the main view
	 * size, stores them in AppContext.x/y, refreshes the title and puts the title on the center
	 * button. A null title becomes the coordinates with 8 decimals. Without the main activity only
	 * the title default is computed.
	 */
	public void showPoint(double lng,double lat,String title)
	{
		if (title == null) {
			title = StrUtil.format("%.8f,%.8f", lng, lat);
		}
		if (AppContext.mainActivity != null)
		{
			VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(lng, lat, AppContext.mainActivity.getViewWidth(), AppContext.mainActivity.getViewHeight(), false);
			
			AppContext.x = pt.x;
			AppContext.y = pt.y;
			updateTitle();//更新标题
			ViewUtil.setText(centerButton, title);//设置按钮标题
		}
	}
	
	@Override
	public void onClick(View view) {
		tempList=new ArrayList();
		if( view == latLngView )
		{
			ViewUtil.startActivityForResult(this, GetLatLngActivity.class, 3, null);
		}
		else if( view == clearHistoryView )
		{
			JNIOMapLib.DbResetSrhHistory();
			loadHistory();
		}
		else if( view == searchEdit )
		{
			onSearchRequested();
			LogUtil.d(this, "editText_searchPosi onClick ... " );
		}
		else if (view == myLocationLayout
				|| view == adminAreaLayout
				|| view == foodLayout
				|| view == transportLayout
				|| view == entertainmentLayout
				|| view == bankLayout
				|| view == lodgingLayout
				|| view == shoppingLayout)
		{
			// The tapped layout maps to an index sent as iIntData, e.g. food gives 2. The chosen
			// query returns with request code 4.
			if (view == myLocationLayout) {
				selectedIndex = 0;
			}
			else if (view == adminAreaLayout) {
				selectedIndex = 1;
			}
			else if (view == foodLayout) {
				selectedIndex = 2;
			}
			else if (view == transportLayout) {
				selectedIndex = 3;
			}
			else if (view == entertainmentLayout) {
				selectedIndex = 3;
			}
			else if (view == bankLayout) {
				selectedIndex = 4;
			}
			else if (view == lodgingLayout) {
				selectedIndex = 5;
			}
			else if (view == shoppingLayout) {
				selectedIndex = 6;
			}
			Bundle b = new Bundle();
			b.putInt("iIntData", selectedIndex);
			ViewUtil.startActivityForResult(this, SearchPosiDetailedActivity.class, 4, b);
		}
		else if( view == searchButton )
		{
			// Reads inputEdit, not searchEdit. Blank or whitespace-only input does nothing.
			// Otherwise the keyword goes to the main activity with id 0 once the center is
			// prepared.
			String strTmp = ViewUtil.getText(inputEdit).trim();
			if( strTmp.isEmpty() )
				return;
			
			boolean bRet = prepareSearchCenter();
			if( bRet )
			{
				finish();
				if (AppContext.mainActivity != null) {
					AppContext.mainActivity.searchKeyword(strTmp, 0);
				}
			}
		}
		else if( view == centerButton )
		{
			showCenterPicker();
		}
		else if( view == adminAreaBar || view == adminAreaLabel) {//打开行政区域
			ViewUtil.startActivity(this, AdminAreaActivity.class, null);
		}
		else if( view == adminAreaButton) {//打开行政区域
			ViewUtil.startActivity(this, AdminAreaActivity.class, null);
		}
		else
		{
			// The remaining views are the generated category buttons, each tagged with its index
			// by buildDistrictButtons. The button's text is searched as a keyword.
			int index;
			Button b;
			index = (Integer) view.getTag();
			if( index >= 0 )
			{
				ViewUtil.finishActivity(this, null);
				b=districtButtons[index];
				String strQuery = b.getText().toString();
				if (AppContext.mainActivity != null)
					AppContext.mainActivity.searchKeyword( strQuery, 0 );
			}
		}
	}
	/**
	 * Offers three center sources. My location only switches the mode and label; the position is
	 * read later by prepareSearchCenter. Favorites and history open pickers whose answers return
	 * through onActivityResult; history uses request code 2 and sets searchSource to 4.
	 */
	public void showCenterPicker(){
		String[] types = {
				StrUtil.translate("使用我的位置"),StrUtil.translate("从收藏夹中选择"),StrUtil.translate("从历史记录中选择")
		};
		DialogUtil.showListDialog(this, StrUtil.translate("选择中心点"), types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if( which >= 0)
				{
					if (which == 0) {  //使用当前位置
						searchMode = modeMyLocation;
						updateTitle();
						ViewUtil.setText(centerButton, StrUtil.translate("我的位置") );
					} else if (which == 1 || which == 2) {  //从选中位置搜索
						if (which == 1) {   //从收藏夹中选择
							MapObjSelActivity.startMapObjSel(SearchPosiActivity.this, 0);
						} else {    //从历史记录中选择
							AppContext.searchSource = 4;
							Bundle b = new Bundle();
							b.putBoolean("bSearchHistoryCenter", true);
							ViewUtil.startActivityForResult(SearchPosiActivity.this, SearchHistoryActivity.class,2, b);
						}
					}
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * Adds one button per baiduClasses entry, three to a row. A new horizontal row is added when i
	 * is a multiple of 3, and each button goes into the container's last child. So 7 classes give
	 * rows of 3, 3 and 1. Equal weights split each row evenly.
	 */
	void buildDistrictButtons() //构建分类按钮
	{
		Button b;
		int i,j,districtCount;
		View lastView;
		LinearLayout ll;
		LinearLayout row;
		LinearLayout.LayoutParams lp;
		
		ll = (LinearLayout) findViewById(ResourceIds.layout_district);	//分类容器
		districtCount = baiduClasses.length;	//分类数目
		districtButtons=new Button[districtCount];
		for (i = 0; i < districtCount; i++ ) {
			if( i%3 == 0 )	//每行三个按钮
			{
				lastView = new LinearLayout(this);
				lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				lp.topMargin = StringUtil.dipToPx(this, 8);
				lastView.setLayoutParams(lp);
				((LinearLayout) lastView).setGravity(Gravity.CENTER_HORIZONTAL);
				((LinearLayout) lastView).setOrientation(LinearLayout.HORIZONTAL);
				lastView.setPadding(StringUtil.dipToPx(this, 4), 0, StringUtil.dipToPx(this, 4), 0);
				ll.addView(lastView);
			}
			lastView = ll.getChildAt(ll.getChildCount()-1);
			row=(LinearLayout)lastView;
			b = new Button(this);
			lp=new LinearLayout.LayoutParams(0, StringUtil.dipToPx(this, 40));
			lp.weight=1;
			lp.gravity=Gravity.CENTER_VERTICAL;
			lp.leftMargin=StringUtil.dipToPx(this, 4);
			b.setLayoutParams(lp);
			b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			j=StringUtil.dipToPx(this, 6);
			b.setPadding(b.getPaddingLeft(), j, b.getPaddingRight(), j);
			// The theme's button background and text color are read for each button, with black as
			// the fallback color; the TypedArray is recycled every pass.
			TypedArray ta = obtainStyledAttributes( new int[]{ AttrIds.buttonBackground, AttrIds.buttonTextColor } );
			b.setBackground( ta.getDrawable(0) );
			b.setTextColor( ta.getColor(1, 0xff000000) );
			ta.recycle();
			districtButtons[i] = b;
			b.setOnClickListener(this);
			b.setText(StringUtil.bytesToString(baiduClasses[i].strName));
			// The tag is the index onClick uses to find this button again.
			b.setTag(i);
			row.addView(b);
		}
	}

	/**
	 * Uses the configuration locale's language code; any code ending in "zh" counts as Chinese.
	 */
	public boolean isChineseLocale(Context context) {    //是否是中文地区
		Locale locale;
		String strLang;
		locale = context.getResources().getConfiguration().locale;
		strLang = locale.getLanguage();
		if( strLang.endsWith("zh") )
			return true;
		return false;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Only history rows are handled; SuggestionAdapter sets its own listener on each
		// suggestion's text. The reference comparison is true when loadHistory stored one String
		// in both fields, so the unsplit name is searched. Otherwise "title - detail" is rebuilt.
		if( parent == historyListView )	//历史记录
		{
			SettingItem f = (SettingItem) historyItems.get(position);
			if( f != null )
			{
				int bJumpCenterToPoint = 1;
				AppContext.searchSource = bJumpCenterToPoint;
				if( AppContext.mainActivity != null )
					AppContext.mainActivity.searchPlace(f.title == f.detail ? f.title : StrUtil.format("%s - %s", f.title, f.detail));
				ViewUtil.finishActivity(this, null);
			}
		}
	}
	/**
	 * Runs on a background thread when called from SearchTextWatcher. It queries native
	 * suggestions with the keyword bytes and the main map's center, view size and zooms, and
	 * builds one HashMap per entry. The list is then posted to the UI thread. It returns silently
	 * when the main activity is gone, the keyword cannot be converted or no suggestions come back.
	 */
	public void fetchSuggestions(String strKeyword) //搜索联想
	{
		if (AppContext.mainActivity == null) return;

		SearchSuggestion ss;
		int len;
		long x,y;
		int viewW,viewH;
		x=AppContext.mainActivity.getCenterX();
		y=AppContext.mainActivity.getCenterY();
		viewW=AppContext.mainActivity.getViewWidth();
		viewH = AppContext.mainActivity.getViewHeight();
		int iUiZoom=AppContext.mainActivity.getUiZoom();
		int iRealZoom = AppContext.mainActivity.getRealZoom();

		byte kwBa[] = StringUtil.stringToBytes(strKeyword);
		if( kwBa == null )
			return;
		
		// The last argument is true when the main activity's search scope bar is hidden.
		ss = JNIOMapLib.GetSearchSuggestion(kwBa, 0, x, y, viewW, viewH, iUiZoom, iRealZoom, !ViewUtil.isVisible(AppContext.mainActivity.searchScopeBar) );//获取联想
		if( ss == null || ss.utf8Suggestion == null)
		{
			return;
		}
		len = ss.utf8Suggestion.length;	//联想项目长度
		final List newItems = new ArrayList();
		for( int i = 0; i < len; i++ )
		{
			String strAddr=StringUtil.bytesToString(ss.utf8Suggestion[i]);
	
			long value;
			int iType;
			// The type picks iCustomId: -2 uses the engine's id and -1 gives -1. -3 gives the
			// 1-based position (the third entry gets 3) and sets the main activity's cityChanged.
			// Any other type gives 0, which SuggestionAdapter treats as a plain place search.
			iType = ss.iSuggestType[i];
			if( iType == -2 )
			{
				value = ss.iSuggestID[i];
			}
			else if( iType == -1 )
			{
				value = -1;
			}
			else if( iType == -3 )
			{
				value = (long) i + 1;
				AppContext.mainActivity.cityChanged = true;
			}
			else
			{
				value = 0;
			}
			
			HashMap lv = new HashMap();
			lv.put("name", strAddr);
			lv.put("iCustomId", value);
			newItems.add(lv);
		}

		final SearchPosiActivity spa = this;
		// The list change and adapter notify run on the UI thread. Items are appended, relying on
		// the watcher having cleared the list for the new text.
		ThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				spa.suggestionItems.addAll(newItems);
				String str = spa.searchEdit.getText().toString();
				// If the box was emptied while fetching, the list is hidden again.
				if (str.isEmpty()) {
					ViewUtil.setVisibility(suggestionListView, View.GONE);
				}
				if (spa.suggestionItems != null && !spa.suggestionItems.isEmpty()) {
					spa.suggestionAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
