/*
 * Shows a map chooser as a list: reloadMapMenu rebuilds menuItems from native map-service state,
 * such as the current map type, offline status, grid flags and 3D mode, and the shared
 * MenuListAdapter draws that list. onItemClick dispatches on each item's itemId. Some ids toggle a
 * native setting and then close with a result, some open sub-screens, and some start requests
 * whose results come back through onActivityResult, which updates state and rebuilds the menu.
 * customMapMenuIds and customMapMenuCount are loaded from saved settings in onCreate and replaced
 * by the result of request 141; they decide which map entries addMapMenuItem appends. The adapter
 * must wrap menuItems before any reload, because reloadMapMenu clears and refills that same list
 * and then notifies the adapter.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActionCallback;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.Arrays;

public class ChooseMapPadActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	
    /**
     * Backing list shared with menuAdapter, so a list position is an index here. onItemClick reads
     * it by pos, and request 151 reads it back by the returned iData.
     */
    ArrayList<MenuListItem> menuItems=new ArrayList<MenuListItem>();
    ListView listView;
    MenuListAdapter menuAdapter=null;
    /**
     * Read once in onCreate. Custom map entries (id 101) are enabled, and act on click, only when
     * this equals the SQLite engine type.
     */
    int dbEngineType;
    
    /**
     * Number of saved custom menu ids. While it is 0, reloadMapMenu builds the map section from
     * the default menu ids instead of customMapMenuIds.
     */
    int customMapMenuCount=0;
    int[] customMapMenuIds;
    
    TextView titleText;
    Button closeButton;
    Button rightButton;
    ImageView fullScreenImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // When the app is not ready, onCreate returns before setContentView, so no view fields or
        // adapter are set up.
        if( false == AppData.isAppReady( this ) ) {
        	return;
        }
        
        AppUtil.initWindow(this, 2);

        setContentView(R.layout.list_title_bar);
        
        titleText = (TextView)findViewById(R.id.textView_tTitle);
        closeButton = (Button)findViewById(R.id.btn_titleLeft);
        rightButton = (Button)findViewById(R.id.btn_titleRight);
        fullScreenImage=(ImageView)findViewById(R.id.img_wnd_full);
        listView = (ListView)findViewById(R.id.listView_l);
        
        initTitleBar();
        
        AppUtil.setFullScreenIcon(this, fullScreenImage, AppSettings.fullScreen);
        
        ActivityUtil.setVisibility(rightButton, View.VISIBLE);
        
        fullScreenImage.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        // The adapter wraps menuItems itself, so it is created before the first reloadMapMenu,
        // which ends by calling notifyDataSetChanged on it.
        menuAdapter=new MenuListAdapter(this,menuItems);      
        listView.setAdapter(menuAdapter);

        loadCustomMapMenuIds();
        
        // Must be read before reloadMapMenu, because addMapMenuItem uses it to enable custom map
        // entries.
        dbEngineType=JNIOMapSrv.GetMapDbEngineType();
        
        reloadMapMenu();
        
        listView.setOnItemClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A result of 0 or more from the shared handler means the result was consumed, so none of
    	// the request checks below run.
    	if(ActivityUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
    	{
    		return;
    	}
    	// No return here, so control goes on to the checks below, which match other request codes
    	// only.
    	if(requestCode==21001&&resultCode==RESULT_OK)
    	{
    		reloadMapMenu();
    	}
    	if(requestCode==24001&&resultCode==RESULT_OK)
    	{
    		AppData.mapActivity.changeMapType(23);
    		ActivityUtil.finishWithResult(this, null);
    		return;
    	}
    	
    	// Request 24002 rebuilds the menu for any result code, but it goes on only when the result
    	// carries extras. IsNeedCresdaTest chooses between a confirm dialog and opening the
    	// custom-link web page straight away. Afterwards control falls through to the extras check
    	// below.
    	if(requestCode==24002)
    	{
    		reloadMapMenu();
    		if(null==ActivityUtil.getResultExtras(resultCode, data))
    		{
    			return;
    		}
    		
    		if(JNIOMapSrv.IsNeedCresdaTest())
	    	{
		    	AppUtil.showConfirmDialog(this, null, StringRes.translate("您是第一次购买日新图，四维地球为您提供演示区域便于您了解日新图的更新频次与清晰度，是否要前往查看？"),
		    	(dialog, which) -> onCresdaDialogNegative(dialog, which),
		    	StringRes.translate("确定"),
		    	(dialog, which) -> onCresdaDialogPositive(dialog, which),
		    	null);
	    	}
	    	else
	    	{
	    		Bundle localBundle = new Bundle();
	            localBundle.putString(WebActivity.EXTRA_URL, JNIOCommon.GetUrlCustomLink(JNIODef.URL_CUSTOM_LINK_CRESDA_AREA));
	            localBundle.putBoolean(WebActivity.EXTRA_OPTION, true);
	    		ActivityUtil.showActivity(this, WebActivity.class, localBundle);
	    	}
    	}
    	
    	// Every request handled from here on needs result extras; a missing Intent or no extras
    	// ends handling.
    	Bundle extras=ActivityUtil.getResultExtras(resultCode, data);
    	if(null==extras)
    	{
    		return;
    	}
     	
    	// Result of SingleCheckActivity, started from onItemClick with the item's list position.
    	// iData carries that position back and nSelect the chosen option index. The itemId check
    	// drops the result if the list at that position no longer holds the grid item.
    	if(requestCode==151)
    	{
    		int nSelect=extras.getInt("nSelect");
    		int iData=extras.getInt("iData");

        	MenuListItem mi=menuItems.get(iData);
        	if(null==mi||mi.itemId!=requestCode)
        	{
        		return;
        	}
        	// nSelect indexes the options built in reloadMapMenu: 0 is the hide entry (value 0), 1
        	// to 9 are scales, and 10 is the entry valued 100, which opens the grid-shape builder
        	// instead of setting a scale.
        	if(nSelect==10)
    		{
    			ActivityUtil.startActivity(this, MakeTgSegGridObjActivity.class, null);
    		}
    		else
    		{
	    		mi.selectIndex=nSelect;
	    		// Stores the chosen option value in the native service, for example index 6 gives
	    		// 50000. A positive returned scale then moves the map to that level.
	    		int scale=JNIOMapSrv.SetTopographicSegGridScale(mi.getSelectedValue());
	    		if(scale>0)
	    		{
	    			AppData.mapActivity.setMapLevel(scale, true);
	    		}
    		
	    		// Index 0 is the hide option, so the detail text is cleared instead of showing a
	    		// scale.
	    		if(nSelect==0)
	    		{
	    			mi.detail="";
	    		}
	    		else
	    		{
	    			mi.updateDetail();
	    		}
	    		
	    		menuAdapter.notifyDataSetChanged();
    		}
    		
    		return;
    	}
    	if(requestCode==141)
    	{
    		// Result of CusMapMenuActivity. The returned ids replace the current ones, the menu is
    		// rebuilt and the ids are saved. The count changes only when an array was returned.
    		customMapMenuIds=extras.getIntArray("iarrayCusMapMenu");
    		boolean bNeedChange=extras.getBoolean("bNeedChange",false);
    		if(customMapMenuIds!=null)
    		{
    			customMapMenuCount=customMapMenuIds.length;
    		}
    		reloadMapMenu();
    		AppUtil.saveCusMapMenuIds(customMapMenuIds);
    		
    		// When the editor flags it, the map is switched back to the default type.
    		if(bNeedChange)
    		{
    			AppData.mapActivity.changeMapType(JNIODef.DFT_MAP_TYPE);
    		}
    	}
    	// Result of ThreePartMapActivity, started by item 106; nSelect is the map type to switch
    	// to.
    	if(requestCode==106)
    	{
    		AppUtil.switchMapType(this, extras.getInt("nSelect"), true, null);
    		return;
    	}
    	// Switches to a fixed map type and rebuilds the menu so the check marks follow the new
    	// type.
    	if(requestCode==24007)
    	{
    		AppUtil.switchMapType(this, 67, false, null);
    		reloadMapMenu();
    		return;
    	}
    	
	}
    
    private void updateFullScreenIcon()
    {
    	AppUtil.setFullScreenIcon(this, fullScreenImage, AppSettings.fullScreen);
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The icon refresh is posted to run 250 ms later on this thread's looper instead of
		// immediately.
		new Handler().postDelayed(() -> updateFullScreenIcon(), 250);
	}
	
	@Override
    public void onClick(View v1) {
    	
    	// The close button finishes with no result, while the right button finishes through
    	// finishWithResult as a menu action does. The full-screen icon flips the setting and
    	// redraws itself without closing.
    	if(v1==closeButton)
        {
    		finish();
        }
    	else if(v1==rightButton)
        {
    		ActivityUtil.finishWithResult(this, null);
    	}    
    	else if(v1==fullScreenImage)
        {
    		AppSettings.setFullScreen(!AppSettings.fullScreen);
    		AppUtil.setFullScreenIcon(this, fullScreenImage, AppSettings.fullScreen);
        }    	
    }
	
	void initTitleBar()
	{
		ActivityUtil.setText(titleText, StringRes.translate("选择地图"));
		ActivityUtil.setText(rightButton, StringRes.translate("关闭"));
	}
	
	
    /**
     * Opens the custom-link web page with the same bundle as the direct branch in onActivityResult
     * for request 24002.
     */
    private void onCresdaDialogPositive( DialogInterface dialog, int id ) {

    	Bundle localBundle = new Bundle();
        localBundle.putString(WebActivity.EXTRA_URL, JNIOCommon.GetUrlCustomLink(JNIODef.URL_CUSTOM_LINK_CRESDA_AREA));
        localBundle.putBoolean(WebActivity.EXTRA_OPTION, true);
		ActivityUtil.showActivity(this, WebActivity.class, localBundle);
	}
	private void onCresdaDialogNegative( DialogInterface dialog, int id ) {
		
		AppUtil.openPage(this, 1, true);
	}
	
    /**
     * A null or empty saved list leaves both fields unchanged, so the count stays 0 and the
     * default menu is used.
     */
    public void loadCustomMapMenuIds()
    {
    	int[] menuIds=AppUtil.loadCusMapMenuIds();
    	if(menuIds!=null&&menuIds.length>0)
    	{
    		customMapMenuIds=menuIds;
    		customMapMenuCount=menuIds.length;
    	}
    }
    
    /**
     * GetCusMapMenuTitle writes the menu type into the one-element array; a negative type means
     * nothing is added. A separator adds a blank item with id -1, which onItemClick ignores. Map
     * kinds add id 100 carrying the map id in dataId, and they are checked when that id is the
     * current type. Entries of the MENU_GEE_MAP kind are skipped unless bHasGee. Mode entries add
     * ids 136 to 138 only for the three known mode ids. Custom maps add id 101 and are skipped
     * when no config exists.
     */
    public void addMapMenuItem(int nMenuID,int id,boolean bHasGee)
    {
    	int[] nMenuType = new int[1];
        JNIOCommon.GetCusMapMenuTitle(nMenuID,0,nMenuType);
        if(nMenuType[0]<0)
        {
        	return;
        }
     
        int nMapID=MapMenuUtil.getMapId(nMenuID);
        if(nMenuType[0]==MapMenuDef.MENU_SEPARATOR) {

            MenuListItem mi = new MenuListItem("",-1);
            menuItems.add(mi);
            return;
        }
        if(nMenuType[0]==MapMenuDef.MENU_MAP||nMenuType[0]==MapMenuDef.MENU_GEE_MAP
        	||nMenuType[0]==MapMenuDef.MENU_COOP_MAP) {
        		
            if(nMenuType[0]==MapMenuDef.MENU_GEE_MAP&&!bHasGee)
            {
            	return;
            }
        	
        	String strName=JNIOMapSrv.GetMapUtf8NameByID(nMapID, true);

            MenuListItem mi = new MenuListItem(strName,100);
            mi.viewType=1;
            
            mi.dataId=nMapID;
            if(nMapID==id) {

                mi.checked=true;
            }
            menuItems.add(mi);
        }
        if(nMenuType[0]==MapMenuDef.MENU_MODE)
        {
        	if(nMapID==MapMenuDef.MODE_WHITE_BG) {
    		
            	MenuListItem mi = new MenuListItem(StringRes.translate("白底模式"), 136);
            	// Background mode 1 checks the white item and mode 2 the gray one, so at most one
            	// of the two is checked; onItemClick toggles between these values and 0.
            	mi.checked=JNIOMapSrv.GetBackgroundMode()==1;
            	mi.viewType=1;
            	menuItems.add(mi);
    		}

        	if(nMapID==MapMenuDef.MODE_GRAY_BG) {
    		
            	MenuListItem mi = new MenuListItem(StringRes.translate("灰底模式"), 137);
            	mi.checked=JNIOMapSrv.GetBackgroundMode()==2;
            	mi.viewType=1;
            	menuItems.add(mi);
    		}
       
            if(nMapID==MapMenuDef.MODE_INVERT) {
    		
            	MenuListItem mi = new MenuListItem(StringRes.translate("反相模式"), 138);
            	mi.viewType=1;
            	mi.checked=JNIOMapSrv.IsInvertMode();
            	menuItems.add(mi);
            }
        }
        if(nMenuType[0]==MapMenuDef.MENU_CUSTOM_MAP) {
        	VcCustomMap cm=JNIOMapSrv.GetCustomMapCfg(nMapID);
        	if(null==cm)
        	{
        		return;
        	}
            MenuListItem mi = new MenuListItem(EncodingUtil.decodeString( cm.strName), 101);
            mi.viewType=1;
            mi.dataId=cm.idMap;
	            
            if(mi.dataId==id) {
	
	            mi.checked=true;
	        }
	        // Custom map entries are shown but disabled unless the database engine is SQLite;
	        // onItemClick also ignores them in that case.
	        mi.enabled=dbEngineType==JNIODef.DB_ENGINE_TYPE_SQLITE();
        	
            menuItems.add(mi);
        }
    }

    private void selectMapAndClose(MenuListItem mi)
    {
        AppData.mapActivity.changeMapType(mi.dataId);

    	ActivityUtil.finishWithResult(this, null);
    }
    /**
     * Rebuilds the whole list from scratch, so positions change on each call; that is why request
     * 151 checks itemId before using a returned position. Item order here is the order shown on
     * screen.
     */
    public void reloadMapMenu()
    {
    	menuItems.clear();

    	int nMapType = AppData.mapActivity.getMapType();


    	MenuListItem mi = new MenuListItem(StringRes.translate("自定义地图"), 105);
    	// 2: item that opens a sub page, 1: item with a check state
    	mi.viewType=2;
    	// When the current type is a custom map type, the custom map entry is checked and shows
    	// that map's name as detail.
    	if(JNIODef.IS_CUM_MAP_TYPE_ID(nMapType))
        {
    		mi.detail= JNIOMapSrv.GetMapUtf8NameByID(nMapType,false);
    		mi.checked=true;
        }
        menuItems.add(mi);
    	
        int[] pCoopMapMenuIndexList=new int[1];

        // GetExtCoopMenuList writes the count into the one-element array. The third-party section,
        // a separator and id 106, is added only when the list is non-null and the count is above
        // 0.
        int[] idMenuList=JNIOCommon.GetExtCoopMenuList(pCoopMapMenuIndexList);
        if(idMenuList!=null&&pCoopMapMenuIndexList[0]>0)
        {

	    	mi = new MenuListItem("", -1);
	        menuItems.add(mi);
        	
	    	mi = new MenuListItem(StringRes.translate("第三方地图"), 106);
	    	mi.viewType=2;
	    	// Arrays.asList needs an object array here: on a plain int[] it would wrap the whole
	    	// array as a single element, and contains would never match one id.
	    	if(Arrays.asList(AppUtil.toIntegerArray(idMenuList)).contains(MapMenuUtil.makeMenuId(MapMenuDef.MENU_COOP_MAP,nMapType)))
	    	{
	    		mi.summary= JNIOMapSrv.GetMapUtf8NameByID(nMapType,false);
	    		mi.checked=true;
	    	}
	    	mi.selectByValue(nMapType, -1);
	        menuItems.add(mi);
        }
    	
        mi = new MenuListItem("", -1);
        menuItems.add(mi);
        
    	boolean bHasGee=JNIOmClient.IsGeeAllow(false);
    	// Saved custom ids drive the map entries and add a closing separator. Otherwise the
    	// default ids are used and this branch adds no separator.
    	if(customMapMenuCount>0)
    	{
    		for(int i=0;i<customMapMenuCount;i++) {
    			addMapMenuItem(customMapMenuIds[i],nMapType,bHasGee);
    		}
	        mi = new MenuListItem("", -1);
	        menuItems.add(mi);
    	}
    	else
    	{
	        ArrayList<Integer> menuIds=new ArrayList<Integer>();
	    	AppUtil.getDefaultMapMenuIds(menuIds,true);
	    	for(int i=0;i<menuIds.size();i++)
	    	{
	    		addMapMenuItem(menuIds.get(i),nMapType,bHasGee);
	    	}
	    	
    	}
    	
    	mi = new MenuListItem(StringRes.translate("定制地图菜单"), 141);
    	mi.viewType=2;
        menuItems.add(mi);

    	mi = new MenuListItem(StringRes.translate("快速切换地图设置"), 150);
    	mi.viewType=2;
    	menuItems.add(mi);
    	mi = new MenuListItem("", -1);
        menuItems.add(mi);
        
        
        mi = new MenuListItem(StringRes.translate("叠加层设置"), 139);
        mi.viewType=2;
        menuItems.add(mi);
        // Checked only when the current map type has a layer and the show-layer setting is on.
        // Disabled when the type has no layer.
        mi = new MenuListItem(StringRes.translate("显示路网或叠加层"), 140);

        if(JNIOMapSrv.IsMapTypeHasLayer(AppData.mapActivity.getMapType())&&AppSettings.showLayer) {
        	
        	mi.checked=true;
        }
        mi.viewType=1;
        mi.enabled=JNIOMapSrv.IsMapTypeHasLayer(AppData.mapActivity.getMapType());
        menuItems.add(mi);
        mi = new MenuListItem("", -1);
        menuItems.add(mi);
        
	    mi=new MenuListItem(StringRes.translate("在线浏览地图"),111);
	    // Online is checked only when not offline and the 3G status is 0. The non-WIFI item is
	    // checked for any nonzero 3G status, so it is never checked at the same time as online.
	    mi.checked = !JNIOMapSrv.IsOffLine() && JNIOMapSrv.Get3gStatus()==0;
	    mi.viewType=1;
	    menuItems.add(mi);
	    
	    mi=new MenuListItem(StringRes.translate("离线浏览地图"),112);
	    mi.checked = JNIOMapSrv.IsOffLine();
	    mi.viewType=1;
	    menuItems.add(mi);
	    
	    mi=new MenuListItem(StringRes.translate("非WIFI下离线浏览地图"),123);
	    mi.checked = JNIOMapSrv.Get3gStatus()!=0;
	    mi.viewType=1;
	    menuItems.add(mi);
	    mi=new MenuListItem("",-1);    
	    menuItems.add(mi);

        mi = new MenuListItem(StringRes.translate("高程叠加"), 132);
        mi.checked = JNIOMapSrv.IsShowAltituteLine();
        mi.viewType=1;
        menuItems.add(mi);

	    mi = new MenuListItem(StringRes.translate("比例尺网格"), 133);
        mi.checked =JNIOMapSrv.IsShowGridLine();
        mi.viewType=1;
        menuItems.add(mi);
        mi = new MenuListItem(StringRes.translate("UTM网格"), 134);
        mi.checked =JNIOMapSrv.IsShowUtmGrid();
        mi.viewType=1;
        menuItems.add(mi);
        mi = new MenuListItem(StringRes.translate("经纬度网格"), 135);
        mi.checked =JNIOMapSrv.IsShowLatlngLine();
        mi.viewType=1;
        menuItems.add(mi);
        
        // Option index maps to a scale denominator. For example, index 3 stores 250000, index 0
        // stores 0 for hidden, and the last entry stores 100, which is handled as a separate
        // action.
        OptionList smData=new OptionList();
        smData.add(StringRes.translate("不显示"), 0);
        smData.add(StringRes.translate("显示1/100万"), 1000000);
        smData.add(StringRes.translate("显示1/50万"), 500000);
        smData.add(StringRes.translate("显示1/25万"), 250000);
        smData.add(StringRes.translate("显示1/20万"), 200000);
        smData.add(StringRes.translate("显示1/10万"), 100000);
        smData.add(StringRes.translate("显示1/5万"), 50000);
        smData.add(StringRes.translate("显示1/2.5万"), 25000);
        smData.add(StringRes.translate("显示1/1万"), 10000);
        smData.add(StringRes.translate("显示1/5000"), 5000);
        smData.add(StringRes.translate("生成分幅网格图形"), 100);
        mi = new MenuListItem(StringRes.translate("地形图分幅网格"), 151);
        mi.viewType=2;
        mi.setOptions(smData);
        int scale=JNIOMapSrv.GetTopographicSegGridScale();
        // The option whose value equals the native scale is selected. A scale of 0 means the grid
        // is hidden, so no detail is shown.
        mi.selectByValue(scale, 0);
        if(scale==0)
        {
        	mi.detail=null;
        }
        else
        {
        	mi.updateDetail();
        }
        menuItems.add(mi);
        
        mi = new MenuListItem(StringRes.translate("自定义网格"), 147);
        mi.checked = JNIOMapSrv.GetShowCustomGrid();
        mi.viewType=1;
        menuItems.add(mi);

        mi = new MenuListItem(StringRes.translate("太阳"), 149);
        mi.checked = JNIOMapSrv.IsShowSun();
        mi.viewType=1;
        menuItems.add(mi);
        
        mi = new MenuListItem("2D", 144);
        mi.checked = !JNIOMapSrv.Is3DMode();
        mi.viewType=1;
        menuItems.add(mi);
        
        mi = new MenuListItem("3D", 145);
        mi.checked = JNIOMapSrv.Is3DFullMode();
        mi.viewType=1;
        menuItems.add(mi);
        if(AppSettings.enable3DTo2D) {
            
	        mi = new MenuListItem(StringRes.translate("3D转2D"), 146);
	        mi.checked = JNIOMapSrv.Is3DTo2DMode();
	        mi.viewType=1;
	        menuItems.add(mi);
        }

        mi = new MenuListItem(StringRes.translate("图块管理模式"), 126);
        mi.viewType=1;
        mi.checked = JNIOMapSrv.IsShowMapDownloadSummary();
        if(JNIOMapSrv.GetMapDbEngineType()!=JNIODef.DB_ENGINE_TYPE_SQLITE())
        {
        	mi.enabled=false;
        }
        menuItems.add(mi);
        
        
        mi = new MenuListItem("", -1);        
        menuItems.add(mi);
        mi = new MenuListItem(StringRes.translate("自定义网格设置"), 148);
        mi.viewType=2;
        menuItems.add(mi);
        
    	String strTitle=StringRes.translate("显示比例");
    	// Full 3D uses the native 3D font scale; otherwise fontScale times 100 is truncated, so
    	// 1.25 gives 125. A result of 0 is shown as 100. The label reads like "title (125% -
    	// size)", and in 3D-to-2D mode the percentage is left out.
    	int nScale=JNIOMapSrv.Is3DFullMode()?JNIOMapSrv.Get3dFontScale():(int)(AppSettings.fontScale*100);
    	if(nScale==0) {
    		nScale=100;
    	}
    	String strSize=JNIOMapSrv.IsBigFont()?StringRes.translate("大字体"):StringRes.translate("小字体");
    	String strName=StringRes.format( "%s (%d%% - %s)",strTitle,nScale,strSize);
    	if(JNIOMapSrv.Is3DTo2DMode())
    	{
    		strName=StringRes.format( "%s (%s)",strTitle,strSize);
    	}
        mi = new MenuListItem(strName, 142);
        
        mi.checked = JNIOMapSrv.IsBigFont();
        mi.viewType=2;
        menuItems.add(mi);
        
        mi = new MenuListItem(StringRes.translate("定位设置"), 143);
        mi.viewType=2;
        menuItems.add(mi);
        
        
        menuAdapter.notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
		if(parent==listView)
		{
			MenuListItem mi=menuItems.get(pos);
			int nVal=mi.itemId;
			
			if(nVal<0) {
				return;
			}		
	    	
	    	if(nVal==151)
	    	{
    	    	SingleCheckActivity.startForItem(this,pos,mi);
    	    	return;
	    	}
	    	else if(nVal==106)
	    	{
	    		ActivityUtil.startActivityForResult(this, ThreePartMapActivity.class, 106, null);
	    		return;
	    	}
	    	else if(nVal==100)/*地图*/
	    	{
	    		int nMapID=mi.dataId;
		    	// The switch callback rebuilds the menu. Outside full-screen mode the menu is also
		    	// rebuilt right away, and the chooser stays open in both cases.
		    	AppUtil.switchMapType(this, nMapID,AppSettings.fullScreen,()->{
		    		reloadMapMenu();     		
		    	});
	    		if( !AppSettings.fullScreen ) {
	    			reloadMapMenu();
	    		}
	    		return;
	    	}
	    	else if(nVal==105)
	    	{
	    		ActivityUtil.startActivity(this, CusMapSelPadActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==140)
	    	{
	    		AppUtil.toggleMapLayer();
	    	}
	        else if(nVal==111){
	        	// Acts only when offline or in a nonzero 3G state; both are cleared before the map
	        	// activity refreshes its status. If already online, nothing changes and the
	        	// chooser stays open.
	        	if( JNIOMapSrv.IsOffLine() || JNIOMapSrv.Get3gStatus()!=0 ) {// 当前是离线浏览前往在线浏览 或者是3G变2G 则前往在线浏览
	        		JNIOMapSrv.SetOffLine(false);
	        		JNIOMapSrv.Set3gStatus(0);
	        		AppData.mapActivity.updateOnlineStatus();
	        	}else {
	        		return;
	        	}
	        }
	        else if(nVal==112){
	        	if( !JNIOMapSrv.IsOffLine() ) {
	        		JNIOMapSrv.ChangeOffLine();
	        		JNIOMapSrv.Set3gStatus(0);
	        		AppData.mapActivity.updateOnlineStatus();
	        		AppData.mapView.redraw();
	        	}else {
	        		return;
	        	}
	        }
	        else if(nVal==126){
	        	// Ignored unless the engine is SQLite, matching the disabled state set in
	        	// reloadMapMenu.
	        	if(JNIOMapSrv.GetMapDbEngineType()!=JNIODef.DB_ENGINE_TYPE_SQLITE())
	        	{
	        		return;
	        	}
	        	JNIOMapSrv.ShowMapDownloadSummary(!JNIOMapSrv.IsShowMapDownloadSummary());
	    		AppData.mapActivity.changeMapType(-1);
	        }
	        else if(nVal==123){
	        	if( JNIOMapSrv.Get3gStatus()==0 ) {
	        		// Inside this branch the status is known to be 0, so the ternary always takes
	        		// its second arm: 1 when not on a mobile network, 2 when on one.
	        		JNIOMapSrv.Set3gStatus( JNIOMapSrv.Get3gStatus()!=0 ? 0:(!AppUtil.isMobileNetwork(this) ? 1:2) );/* 更换3G状态 */
	        		JNIOMapSrv.SetOffLine( false );
	        		AppData.mapActivity.updateOnlineStatus();
	        	}else {
	        		return;
	        	}
	        }
	    	else if(nVal==131)
	    	{
	    		JNIOMapLib.SetTrafficFlag(3);
	    		
	    		JNIOMapLib.ResetTmpObject();
	    		JNIOMapLib.CleanTmpLayerMap();
	    		AppData.mapView.redraw();
	    	}
	    	else if(nVal==138)
	    	{
	    		JNIOMapSrv.SetInvertMode(!JNIOMapSrv.IsInvertMode());
	    	}
	    	else if(nVal==136)
	    	{
	    		// Clicking white while the mode is 2 sets 1, and clicking it again while the mode
	    		// is 1 sets 0, which turns both background modes off.
	    		int nMode=JNIOMapSrv.GetBackgroundMode();
	    		JNIOMapSrv.SetBackgroundMode(nMode!=1?1:0);
	    	}
	    	else if(nVal==137)
	    	{
	    		int nMode=JNIOMapSrv.GetBackgroundMode();
	    		JNIOMapSrv.SetBackgroundMode(nMode!=2?2:0);
	    	}
	    	else if(nVal==132)
	    	{
	    		boolean bShowOld=JNIOMapSrv.IsShowAltituteLine();
	    		
	    		int nMapType = AppData.mapActivity.getMapType();
	    		// Only turning the altitude overlay on is blocked for types without 3D support;
	    		// turning it off is always allowed.
	    		if(!bShowOld&&!JNIOMapSrvFunc.IsMapTypeSupport3D(nMapType))
	    		{
	    			AppUtil.showMessage(this, null, StringRes.translate("此地图类型不支持高程叠加"));
	    			return;
	    		}
	    		
	    		JNIOMapSrv.ShowAltituteLine(!JNIOMapSrv.IsShowAltituteLine());
	    	}
	    	else if(nVal==133)
	    	{
	    		// In 3D mode only switching the scale grid on is refused; an already visible grid
	    		// can still be turned off.
	    		if(JNIOMapSrv.Is3DMode()&&!JNIOMapSrv.IsShowGridLine())
	    		{
	    			AppUtil.showMessage(this, null, StringRes.translate("3D模式下不支持该操作"));
	    			return;
	    		}
	    		else
	    		{
	    			JNIOMapSrv.SetShowGridLine(!JNIOMapSrv.IsShowGridLine());
	    		}
	    	}
	    	else if(nVal==134)
	    	{
	    		JNIOMapSrv.SetShowUtmGridLine(!JNIOMapSrv.IsShowUtmGrid());
	    	}
	    	else if(nVal==135)
	    	{
	    		JNIOMapSrv.SetShowLatlngLine(!JNIOMapSrv.IsShowLatlngLine());
	    	}
	    	else if(nVal==147)
	    	{
	    		// The new state is kept in AppSettings as well as in the native service, and the
	    		// custom grid is then refreshed.
	    		AppSettings.showCustomGrid=!JNIOMapSrv.GetShowCustomGrid();
	    		JNIOMapSrv.SetShowCustomGrid(AppSettings.showCustomGrid);
	    	
	    		AppUtil.refreshCustomGrid();
	    	}
	    	else if(nVal==139)
	    	{
	    		ActivityUtil.startActivity(this, SysmapLayerMgrActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==148)
	    	{
	    		ActivityUtil.startActivity(this, SetCustomGridActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==149)
	    	{
	    		// The sun can be toggled only in full 3D mode; otherwise a message is shown and
	    		// the chooser stays open.
	    		if(!JNIOMapSrv.Is3DFullMode())
	    		{
	    			AppUtil.showMessage(this, null, StringRes.translate("仅在开启3D模式才支持太阳与太阳光的渲染"));
	    			return;
	    		}
		    	toggleSunShow();
	    	}
	    	else if(nVal==150)
	    	{
	    		if( !AppUtil.checkVip(this, StringRes.formatArg( StringRes.translate("只有VIP用户才支持%1"), StringRes.translate("快速切换地图设置") )) ) {
	    			return;
	    		}
	    		ActivityUtil.startActivity(this, QuickMapSwitchActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==143)
	    	{
	    		ActivityUtil.startActivity(this, SetGpsInfoActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==144||nVal==145||nVal==146)
	    	{
	    		// Maps 145 to 3, 146 to 1 and 144 to 2. If set3DMode returns false, the chooser
	    		// stays open.
	    		int isCurrent=(nVal==145?3:(nVal==146?1:2));
	    		
	    		if( !AppUtil.set3DMode(this, isCurrent) ) {
	    			return;
	    		}
	    	}
	    	else if(nVal==142)
	    	{
	    		ActivityUtil.startActivity(this, ChooseMapScalePadActivity.class, null);
	    		return;
	    	}
	    	else if(nVal==141)
	    	{
	    		// Passes the current count and, when present, the ids to the menu editor; its
	    		// result comes back as request 141.
	    		Bundle localBundle=new Bundle();
	    		localBundle.putInt("nCusMapMenu", customMapMenuCount);
	    		if(customMapMenuIds!=null)
	    		{
	    			localBundle.putIntArray("iarrayCusMapMenu", customMapMenuIds);
	    		}
	    		
	    		ActivityUtil.startActivityForResult(this, CusMapMenuActivity.class, 141,localBundle);
	    		return;
	    	}
	    	else if(nVal==101)
	    	{

	        	// Custom map entries do nothing unless the engine is SQLite. Otherwise the map is
	        	// switched and the chooser closes at once.
	        	if(dbEngineType!=JNIODef.DB_ENGINE_TYPE_SQLITE())
	        	{
	        		return;
	        	}
	        	
	        	ActionCallback callback=() -> selectMapAndClose(mi);
	        	callback.run();
	        	return;
	    	}
    	
	    	ActivityUtil.finishWithResult(this, null);
		}
	}
	
    /**
     * Turning the sun off also stops the sun animation, and the sun shadow is switched off in both
     * directions. The shadow image depends on whether the current type is a satellite map. After
     * the redraw the state is read again: when the sun is on, the native 3D sun settings are set
     * up and both toolbars are hidden. The zoom buttons are shown only when the sun is off and
     * showZoomButtons is set.
     */
    private void toggleSunShow() {
    	
    	boolean bNewState=!JNIOMapSrv.IsShowSun();
    	if(!bNewState)
    	{
    		AppSettings.sunAnimating=false;
    	}
		JNIOMapSrv.SetShowSun(bNewState);
		
		JNIOMapSrv.SetSunShadow(false);

		boolean isSatellite=AppUtil.toBoolean(JNIOMapSrv.IsSatelliteMap(AppData.mapActivity.getMapType()));
		AppData.mapActivity.sunShadowImage.setImageResource(isSatellite?R.drawable.circleshadow_bright1:R.drawable.circleshadow_bright2);
		ActivityUtil.setVisibility(AppData.mapActivity.sunPanel, JNIOMapSrv.IsShowSun()?View.VISIBLE:View.INVISIBLE);
		ActivityUtil.setVisibility(AppData.mapActivity.sunTimeView, JNIOMapSrv.IsShowSun()?View.VISIBLE:View.INVISIBLE);
		ActivityUtil.setVisibility(AppData.mapActivity.sunDateView, JNIOMapSrv.IsShowSun()?View.VISIBLE:View.INVISIBLE);
		AppData.mapActivity.sunPlayImage.setImageResource(R.drawable.sun_play);
		
		JNIOmClient.RedrawAllMap();
		boolean bNewState1=JNIOMapSrv.IsShowSun();
		if(bNewState1)
		{
			JNIOMapSrv.InitOm3dSunShowSet();
		}
		AppData.mapActivity.updateSunViews();
		
		AppData.mapActivity.topToolbar.setVisibility(bNewState1?View.GONE:View.VISIBLE);
		AppData.mapActivity.bottomToolbar.setVisibility(bNewState1?View.GONE:View.VISIBLE);
		AppData.mapActivity.zoomInButton.setVisibility(!bNewState1&&AppSettings.showZoomButtons?View.VISIBLE:View.GONE);

		AppData.mapActivity.zoomOutButton.setVisibility(bNewState1||!AppSettings.showZoomButtons?View.GONE:View.VISIBLE);
	}

	/**
	 * Touch events that no child view consumes close the chooser with no result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
