/*
 * Lets the user enter one coordinate, either as longitude and latitude in degree, degree-minute or
 * degree-second form or as UTM X and Y with a zone, and returns it to the caller in a result
 * bundle. Every edit, dialog callback or switch change updates lng, lat, utmX, utmY or isGcjOffset
 * and then calls rebuildItems, which regenerates the whole list from those fields and the three
 * persistent option items. The caller's bCustomGrid flag changes the mode: there is no UTM option
 * and there are no location buttons, a live preview is shown, and only lat and lng are returned.
 * The OK button converts and packs the values; outside custom mode it also saves the point for the
 * next launch.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class GetLatLngActivity extends BaseActivity2 implements
	View.OnClickListener,AdapterView.OnItemClickListener,SlipButton.OnSlipChangeListener,OnItemActionListener
{
	TitleBar titleBar;
	ListView listView;
	boolean customGrid=false;//调用方指定的自定义模式
	int latLngFormat=-1;
	double lng=0.0,lat=0.0;
	/**
	 * isGcjOffset is the inverse of the GCJ-02 switch (item 23): a checked switch means false.
	 */
	boolean isGcjOffset=true;
	double utmX=0.0,utmY=0.0;
	double initLng=0.0,initLat=0.0;
	
	ArrayList<ListItem> items= new ArrayList<ListItem>();
	ListItemAdapter itemAdapter=null;
	/**
	 * Built once in onCreate and re-added on each rebuild, so their selectIndex survives
	 * rebuildItems; rebuildItems must not run before all three exist.
	 */
	ListItem latLngFormatItem=null,utmZoneItem=null,inputModeItem=null;
	
	private void setLngLatFromText( int itemId,String sLngLat ) {
		double fllVal = JNIOCommon.DecodeMixFmtLl(sLngLat);

    	// For item 21 the decoded value is checked as the new longitude against the current
    	// latitude, and for item 22 the other way round; an invalid pair leaves both fields
    	// unchanged.
    	if( !oFun.checkLatLng( this, (itemId==21)?lat:fllVal,(itemId==21)?fllVal:lng) ){
    		return ;
    	}

    	if( itemId==21 ){
    		lng=fllVal;
    	}else{
    		lat=fllVal;
    	}

		rebuildItems(false);
    }

    private void setLngFromObj( Object obj ) {
    	lng=(Double)obj;
		rebuildItems(false);
    }

    private void setLatFromObj( Object obj ) {
    	lat=(Double)obj;
		rebuildItems(false);
    }

	private void setXYFromText( int itemId,String sXY ) {
		// Unlike longitude and latitude input, no range check is made here.
		double d = JNIOCommon.batof(StringUtil.toBytes(sXY));
    	
    	if( itemId==31 ){
    		utmX=d;
    	}else{
    		utmY=d;
    	}

		rebuildItems(false);
    }
	
	private void setXFromObj( Object obj ) {
    	utmX=(Double)obj;
		rebuildItems(false);
    }

    private void setYFromObj( Object obj ) {
    	utmY=(Double)obj;
		rebuildItems(false);
    }

	boolean readBundle(){
		Bundle bd=getIntent().getExtras();
		// Missing extras are not an error: the defaults stay, and the activity opens in normal
		// mode with the saved or current position.
		if( null==bd ) return true;
		latLngFormat=bd.getInt("nLlFmt",-1);
		customGrid=bd.getBoolean("bCustomGrid");
		initLng=bd.getDouble("lng",0.0);
		initLat=bd.getDouble("lat",0.0);
		return true;
	}
	
	void setupLabels(){
		ViewUtil.setText(titleBar.titleView, StringRes.get("经纬度"));
		
		ViewUtil.setText(titleBar.okButton,StringRes.get("确定"));
	}
	
	public String buildPreviewText(){
		boolean bOffSet=false;
		// The "g" prefix is added only when the switch is on and the point lies in China; the
		// three lines use formats 0, 1 and 2.
		if( isGcjOffset == false && JNIOCommon.IsLlInChina(lng, lat)) bOffSet=true;
		String sPreText=StringRes.format("%s\n%s%s,%s\n%s%s,%s\n%s%s,%s", 
				StringRes.get("预览"), bOffSet?"g":"",
				TimeUtil.formatLatLng(lng,0),TimeUtil.formatLatLng(lat,0),//度
				bOffSet?"g":"",
				TimeUtil.formatLatLng(lng,1),TimeUtil.formatLatLng(lat,1),//度分
				bOffSet?"g":"",
				TimeUtil.formatLatLng(lng,2),TimeUtil.formatLatLng(lat,2));
		return sPreText;
	}
	public void rebuildItems(boolean bInvalidList){
		// The list is rebuilt from scratch each time, so positions shift with the mode and the
		// handlers dispatch on item ids instead.
		items.clear();
		if( customGrid ){
	    	ListItem item=new ListItem(StringRes.get("经纬度格式选择度时, 输入框也会自动解析复杂格式的经纬度"),-1);
	    	items.add(item);
	    }
		latLngFormatItem.updateValueText();
		items.add(latLngFormatItem);
		
		int nLatLngFmt=latLngFormatItem.selectIndex;
		// Format index 3 is the UTM option, which exists only outside custom mode.
		if( nLatLngFmt!=3 ){
			{
	    		ListItem item=new ListItem(StringRes.get("经度"),21);
	    		item.type=32768;//数值项
	    		// bInvalidList selects the full formatting, used on the first build and after a
	    		// position fetch; ordinary edits use the short form.
	    		item.valueText=bInvalidList?TimeUtil.formatLatLng(lng,nLatLngFmt):TimeUtil.formatLatLngShort(lng,nLatLngFmt);
	    		items.add(item);
	    	}
			{
	    		ListItem item=new ListItem(StringRes.get("纬度"),22);
	    		item.type=32768;//数值项
	    		item.valueText=bInvalidList?TimeUtil.formatLatLng(lat,nLatLngFmt):TimeUtil.formatLatLngShort(lat,nLatLngFmt);
	    		items.add(item);
	    	}
			{
	            ListItem item=new ListItem(StringRes.get("GCJ-02坐标"),23);
	            item.type=2;//开关项
	            item.checked=!isGcjOffset;
	            item.slipListener=this;
	            items.add(item);
			}
			if( !customGrid ){
				{
			    	// Empty items with id -1 act as spacers before each button.
			    	ListItem item=new ListItem("",-1);
			    	items.add(item);
			    }
				{
					ListItem item=new ListItem(StringRes.get("获取当前位置"),24);
					item.buttonText=StringRes.get("获取当前位置");
					item.type=64;//按钮项
					item.actionListener=this;
					items.add(item);
				}
				{
			    	ListItem item=new ListItem("",-1);
			    	items.add(item);
			    }
				{
					ListItem item=new ListItem(StringRes.get("在地图上搜索"),26);
					item.buttonText=StringRes.get("在地图上搜索");
					item.type=64;//按钮项
					item.actionListener=this;
					items.add(item);
				}
			}
			// In custom mode the preview is regenerated on every change, including switch flips
			// handled in onSlipChanged.
			if( customGrid ){
		    	ListItem item=new ListItem(buildPreviewText(),-1);
		    	items.add(item);
			}
		}else{
			inputModeItem.updateValueText();
    		items.add(inputModeItem);
			{
				ListItem item=new ListItem(StringRes.format("X %s",StringRes.get("坐标")),31);
				item.type=32768;//数值项
				item.valueText=StringRes.format("%.2f", utmX);
				items.add(item);
			}
			{
				ListItem item=new ListItem(StringRes.format("Y %s",StringRes.get("坐标")),32);
				item.type=32768;//数值项
				item.valueText=StringRes.format("%.2f", utmY);
				items.add(item);
			}
			utmZoneItem.updateValueText();
    		items.add(utmZoneItem);
			{
		    	ListItem item=new ListItem("",-1);
		    	items.add(item);
		    }
			{
				ListItem item=new ListItem(StringRes.get("当前位置"),25);
				item.buttonText=StringRes.get("当前位置");
				item.type=64;//按钮项
				item.actionListener=this;
				items.add(item);
			}
		}
		itemAdapter.notifyDataSetChanged();
	}
	@Override
	public void onListItemValue( ArrayAdapter<?> adapter,int position,View view,final ListItem item,Object objVal ) {
		int itemId=item.id;
		// Item 26 confirms with the current values, as if OK were pressed.
		if( itemId==26 ){
			this.titleBar.okButton.performClick();
			return ;
		}
		// The position comes from the last fix, or else from the main activity's map center; when
		// neither exists, nothing changes.
		VcLatLng staLL= JNIOMapSrv.GetLastStaL(0,0);
		if (staLL == null && AppContext.mapActivity != null) {//需要获取地图中心点坐标
			staLL = JNIOMapSrv.MapPixelToLngLat(AppContext.mapActivity.getMapCenterX(), AppContext.mapActivity.getMapCenterY(),
							AppContext.mapActivity.getMapLevel(),AppContext.mapActivity.getMapType());
		}
		if( staLL==null ) return ;
		JNIOCommon.GoogleLlToRealL(staLL);
		lng=staLL.lng;
		lat=staLL.lat;
		// Item 24 also sets isGcjOffset to true, which turns the switch off on the rebuild.
		if( itemId==24 ){
			isGcjOffset=true;
		}else if( itemId==25 ){
			// UTM uses the fixed zone, and utmZoneItem is set to it; since index i of the zone
			// list is zone i, zone 50 selects the entry for zone 50.
			int nZoneNum=JNIOMapSrv.GetFixUtmZone();
			VcCoordTrans coord= JNIOMapSrv.LatLng2Utm(lat, lng, true, nZoneNum);
			if( coord != null ){
				utmX=coord.x_lng;
				utmY=coord.y_lat;
				utmZoneItem.selectIndex=nZoneNum;
				utmZoneItem.updateValueText();
			};
		}
		
		rebuildItems(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0 ) return;//如果已经处理返回值
		Bundle bd;
		
    	bd=ViewUtil.getResultBundle(resultCode, data);
		if( null==bd ) return ;

		switch(requestCode){
		case 10:
		case 33:
		case 11:
        {
			// The returned iData is used as a position in items, and nSelect becomes that item's
			// selectIndex before the list is rebuilt.
			int nItemId=bd.getInt("nSelect");
			int iData=bd.getInt("iData");

			ListItem listItem=items.get(iData);
			if( listItem==null )  return ;

			listItem.selectIndex=nItemId;
	        rebuildItems(false);
        }
		}
	}
	@Override
	public void onClick(View v) {
		if ( v == titleBar.backButton ){//返回
            finish();
        }else if( v == titleBar.okButton ){//确定
        	if( !oFun.checkLatLng( this, lat,lng) ){
        		return ;
        	}
        	// lastLng and lastLat are what normal mode returns; the UTM branch replaces them with
        	// the converted point while the fields keep the list values.
        	double lastLng=lng;
        	double lastLat=lat;
        	boolean bGcjOffset=isGcjOffset;
		    Bundle bd=new Bundle();
		    String sComment=null;
		    if( customGrid ){
		    	// In custom mode with the switch off, the fields themselves are overwritten with
		    	// the RealLlToGoogleL output before it is returned.
		    	if( bGcjOffset ){
					VcLatLng stSw=new VcLatLng();
					stSw.lat=lat;
					stSw.lng=lng;
					JNIOCommon.RealLlToGoogleL(stSw);
			        lng=stSw.lng;
			        lat=stSw.lat;
		    	}
		    	bd.putDouble("lat", lat);
		    	bd.putDouble("lng", lng);
		    }else{
		    	int nLatLngFmt=latLngFormatItem.selectIndex;
		    	if ( nLatLngFmt == 3 ){
		    		int nUtmZone=utmZoneItem.selectIndex;
		    		// Utm2LatLng takes Y before X, plus the selected zone index, where 0 is the
		    		// unlocked entry.
		    		VcLatLng staLL = JNIOMapSrv.Utm2LatLng(utmY, utmX,nUtmZone, true);
		    		if( null==staLL ) {
		    			oFun.showError(this, StringRes.get("未知错误"));
		    			return;
		    		}
		    		lastLng=staLL.lng;
		    		lastLat=staLL.lat;
		    		// The UTM comment is X, Y and zone, e.g. "500000.00,4649776.22,31".
		    		sComment=StringRes.format("%.2f,%.2f,%d",utmX,utmY,nUtmZone);
		    		// This makes UTM results always report bOffset as false.
		    		bGcjOffset=true;
		    	}else{
		    		// Otherwise the comment uses the chosen format, with a "g" prefix when the
		    		// switch is on.
		    		sComment=StringRes.format("%s%s,%s",bGcjOffset?"":"g",TimeUtil.formatLatLng(lastLng,nLatLngFmt),TimeUtil.formatLatLng(lastLat,nLatLngFmt));
		    	}
		    	
				// Saves the fields, not the UTM-converted point, as format 0 text; onCreate parses
				// them back with Double.parseDouble.
				AppSettings.putString(this, "fLastLng",TimeUtil.formatLatLng(lng,0));
				AppSettings.putString(this, "fLastLat",TimeUtil.formatLatLng(lat,0));
			    
		    	bd.putDouble("lng", lastLng);
		    	bd.putDouble("lat", lastLat);
		    	bd.putBoolean("bOffset", !bGcjOffset);
		    	bd.putString("sComment", sComment);
		    }
			ViewUtil.finishWithResult( this, bd );
        }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( !readBundle() ){
			finish();
			return;
		}
        // Only 0 to 2 are taken from the caller; any other value, including the default -1, is
        // replaced by the map's display format.
        if( latLngFormat<0 || latLngFormat >2 ) latLngFormat= JNIOMapSrv.GetShowLatlangFmt();

		int nZoneId=JNIOMapSrv.GetFixUtmZone();
		
		if( !customGrid ){
			// In normal mode the bundle's lng and lat are replaced by the saved point.
			initLng=Double.parseDouble(AppSettings.getString( this, "fLastLng", "0" ));
			initLat=Double.parseDouble(AppSettings.getString( this, "fLastLat", "0" ));
	
			VcLatLng staLL= JNIOMapSrv.GetLastStaL(0,0);
			if (staLL == null && AppContext.mapActivity != null) {//需要获取地图中心点坐标
				staLL = JNIOMapSrv.MapPixelToLngLat(AppContext.mapActivity.getMapCenterX(), AppContext.mapActivity.getMapCenterY(),
								AppContext.mapActivity.getMapLevel(),AppContext.mapActivity.getMapType());
			}
			// The saved point is used only when both values are non-zero; otherwise the last fix
			// or map center is used, and with neither, lng and lat stay 0.
			if( 0!=initLng && 0!= initLat ){
				lng=initLng;
				lat=initLat;
			}else if( staLL !=null ){
				JNIOCommon.GoogleLlToRealL(staLL);
				lng=staLL.lng;
				lat=staLL.lat;
			}
		}else{
			lng=initLng;
			lat=initLat;
			// Custom mode starts with the GCJ-02 switch on.
			isGcjOffset=false;
		}
		// UTM values are derived once, from the starting point and the fixed zone; later degree
		// edits do not update them.
		VcCoordTrans coord= JNIOMapSrv.LatLng2Utm(lat, lng, true, nZoneId);
		if( coord != null ){
			utmX=coord.x_lng;
			utmY=coord.y_lat;
		};
		
		
        setContentView(R.layout.list_title_bar);

        titleBar = new TitleBar(this);
        listView=(ListView) findViewById(R.id.listView_l);

        setupLabels();

        listView.setOnItemClickListener(this);
        titleBar.setOnClickListener(this,true);
        
        itemAdapter= new ListItemAdapter(this, items);
        listView.setAdapter( itemAdapter );
        
    	{
    		OptionList optList=new OptionList();
			optList.add(StringRes.getInContext("经纬度单位", "度"));
			optList.add(StringRes.getInContext("经纬度单位", "度分"));
			optList.add(StringRes.getInContext("经纬度单位", "度分秒"));
			// Three options in custom mode and four otherwise, so index 3 is reachable only
			// outside custom mode.
			if ( !customGrid ) optList.add(StringRes.get("UTM坐标"));

    		ListItem item=latLngFormatItem=new ListItem( StringRes.get("经纬度格式"), 10 );
    		item.type=32768;//数值项
    		latLngFormatItem.setOptions(optList);
    		latLngFormatItem.selectIndex=latLngFormat;
    		latLngFormatItem.updateValueText();
			optList.clear();
    	}
    	//输入方式的选项列表清空后复用于UTM区号
    	OptionList inputOptList=new OptionList();
    	{
			inputOptList.add(StringRes.get("输入框"));
			inputOptList.add(StringRes.get("滚轮"));

    		ListItem item=inputModeItem=new ListItem( StringRes.get("输入方式"), 11 );
    		item.type=32768;//数值项
    		inputModeItem.setOptions(inputOptList);
    		inputModeItem.selectIndex=0;
    		inputModeItem.updateValueText();
			inputOptList.clear();
    	}
    	{
    		inputOptList.add(StringRes.get("不锁定"));
    		// Index 0 is unlocked and index i is zone i for 1 to 60, so a zone number doubles as
    		// selectIndex.
    		for( int i=1; i<=60; ++i ){
    			inputOptList.add(StringRes.formatArg(StringRes.get("锁定为%1"), i));
    		}
    		ListItem item=utmZoneItem=new ListItem( StringRes.get("UTM区号"), 33 );
    		item.type=32768;//数值项
    		utmZoneItem.setOptions(inputOptList);
    		utmZoneItem.selectIndex=nZoneId;
    		utmZoneItem.updateValueText();
    	}
    	rebuildItems(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		ListItem item;
		int itemId;
		
		if( parent==listView ){
			if( null==(item=items.get(position)) ) return ;
			
			// Tapping a switch row toggles it through the same listener as sliding it.
			if( item.type==2 ){
	    		item.slipListener.onSlipChanged(item.view, !item.checked);
	    	}
			itemId=item.id;
			StringRes.touch(itemId);
			switch (itemId) {
			case 10:
			case 11:
			case 33:
				SingleCheckActivity.startFromItem(this, position, item);
				break;
			case 21:
			case 22:
			{
				int nLatLngFmt=latLngFormatItem.selectIndex;
				// Only format 0 uses free text, parsed by DecodeMixFmtLl; other formats open a
				// wheel, passing 179 for longitude and 84 for latitude as its limit argument.
				if( nLatLngFmt == 0 ){//度
					InputCallback cb=(v)->{setLngLatFromText(itemId, v);};
					String sTitle="",sText="";
					if( itemId == 21 ){
						sTitle=StringRes.get("经度");
						sText=TimeUtil.formatLatLng(lng, latLngFormatItem.selectIndex);
					}else{
						sTitle=StringRes.get("纬度");
						sText=TimeUtil.formatLatLng(lat, latLngFormatItem.selectIndex);
					}
					InputDialog.show(this, cb, sTitle, null, sText, null, null, 0);
				}else if( itemId == 21 ){
					ColorPickCallback cb=(v)->{setLngFromObj(v);};;
					double fVal=lng;
					oFun.showWheelDialog( this, TimeUtil.formatLatLng(fVal, nLatLngFmt),80,nLatLngFmt,fVal,179,cb );
				}else{
					ColorPickCallback cb=(v)->{setLatFromObj(v);};;
					double fVal=lat;
					oFun.showWheelDialog( this, TimeUtil.formatLatLng(fVal, nLatLngFmt),80,nLatLngFmt,fVal,84,cb );
				}
				break;
			}
			case 31:
			case 32:{
				// Input mode 0 is the text box and 1 the wheel, following the option order built
				// in onCreate.
				if( inputModeItem.selectIndex == 0 ){
					InputCallback cb=(v)->{setXYFromText(itemId, v);};;
					String sTitle="",sText="";
					if( itemId==31 ){
						sTitle=StringRes.format("X %s",StringRes.get("坐标"));
						sText=StringRes.format("%.2f", utmX);
					}else{
						sTitle=StringRes.format("Y %s",StringRes.get("坐标"));
						sText=StringRes.format("%.2f", utmY);
					}
					InputDialog.show(this,cb, sTitle, null, sText, null, null, 2);
				}else if( itemId==31 ){
					ColorPickCallback cb=(v)->{setXFromObj(v);};;
					oFun.showWheelDialog( this, "X",80,3,utmX,0,cb );
				}else{
					ColorPickCallback cb=(v)->{setYFromObj(v);};;
					oFun.showWheelDialog( this, "Y",80,3,utmY,0,cb );
				}
			} break;
			}
		}
	}
	@Override
	public void onSlipChanged( View v,boolean bChecked ) {
		ListItem item=ListItem.fromView( v );
		if( item==null ) return ;

		int id=item.id;
		StringRes.touch(id);
		item.checked=bChecked;		
		
		if( id == 23 ){
			isGcjOffset=!bChecked;
		}
		// Only custom mode needs a rebuild, because only its preview depends on isGcjOffset;
		// otherwise notifying the adapter redraws the changed switch.
		if( customGrid ){
			rebuildItems(false);
		}
		itemAdapter.notifyDataSetChanged();
	}

}
