/*
 * A settings screen for one map sign's label font, editing a VcMapSignExtInfo passed in under
 * "oMapSignExtInfo". rebuildItems turns that object into a list of ListItem rows. Clicks,
 * switches, input dialogs, colour pickers and picker results each write one field and then refresh
 * a single row or rebuild the list. Saving checks the fields with validateFontInfo and hands the
 * object back with ViewUtil.finishWithResult; the same check guards storing it as the default
 * through JNIOMapSrv.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ColorPickCallback;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SignFontSetActivity extends BaseActivity2 implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SlipButton.OnSlipChangeListener, OnItemActionListener {

    TextView titleView;
    Button leftButton;
    Button rightButton;
    ListView listView;
    
    // 允许标签使用的颜色
    String colorNames[] = BitmapUtil.getColorNames( false ).toArray( new String[] {} );
	/**
	 * Parallel to colorNames: index i of one matches index i of the other, so a picker result
	 * nSelect maps to colorValues[nSelect] in onActivityResult.
	 */
	int colorValues[] = oFun.toIntArray(BitmapUtil.getColorValues( false ).toArray(new Integer[] {}));

	/**
	 * Rows are recreated on every rebuildItems, so a ListItem kept across a rebuild no longer
	 * belongs to the list.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	/**
	 * The object being edited, shared by every handler; each change writes straight into it, so
	 * Back leaves the caller with no result.
	 */
	VcMapSignExtInfo signExtInfo = null;
	
	int groupId = 0;
	
	/**
	 * Returns false when the extras or the serialized font info are missing; onCreate then
	 * finishes before any view is built.
	 */
	boolean initBundleData() {
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle == null ) {
			LogUtil.error( this, "InitBundleData bundle == null" );
			return false;
		}

		
		groupId = bundle.getInt("idGroup");
		signExtInfo = StringUtil.getSerializable( bundle, "oMapSignExtInfo", VcMapSignExtInfo.class );
		if ( signExtInfo == null ) {
			LogUtil.error( this, "InitBundleData Err mapSignExtInfo == null" );
			return false;
		}
		

		return true;
	}

	void initTitleText() {
		
		ViewUtil.setText( titleView, StringRes.translate( "标签字体设置") );
		
		ViewUtil.setText( rightButton, StringRes.translate( "保存" ) );
	}

	/**
	 * Runs before both Save and "save as default"; on failure it shows a message and the caller
	 * returns without saving.
	 */
	boolean validateFontInfo() {
		VcMapSignExtInfo sie = signExtInfo;
		
		if ( sie.iFontSize < 0 ) {
			oFun.showToast( this, StringRes.translate( "字体大小不能为负数" ) );
			return false;
		}
		
		if ( sie.fFontRotateAngle <  0 || sie.fFontRotateAngle >  360 ) {
			oFun.showAlert( this, null, StringRes.formatIndexed( StringRes.translate( "旋转角度必须在%1-%2之间" ), 0, 360 ) );
			return false;
		}
		
		// Zero on either level means unrestricted, so the order check only runs when both are set:
		// min 8 and max 5 is rejected, min 0 and max 5 passes.
		if ( sie.nFontMinLevel != 0 && sie.nFontMaxLevel != 0 
				&& sie.nFontMaxLevel < sie.nFontMinLevel ) {
			String sMsg = StringRes.translate( "最大显示级别不能小于最小显示级别" );
			oFun.showAlert( this, null, sMsg );
			return false;
		}
		
		// Scaling with the map needs a nonzero font size and a bind level, because zero means
		// default or unrestricted for those fields.
		if ( sie.bFontZoomWithMap != 0 ) {
			if ( sie.iFontSize == 0 || sie.nFontBindLevel == 0 ) {
				String sMsg = StringRes.translate( "当您选择文字大小随地图缩放时，需要设置字体大小与绑定级别" );
				oFun.showAlert( this, null, sMsg );
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Needs adapter to exist already, which onCreate ensures. Optional rows are added only when
	 * they apply: comment alignment when comments are shown, background colour when a background
	 * style is chosen. Rows built as anonymous subclasses compute their displayed value in
	 * refresh(), so they can be updated in place after an input dialog.
	 */
	public void rebuildItems(  ) {
		items.clear();

		ListItem item = null;

		item = new ListItem( StringRes.translate( "字体大小" ), ITEM_FONT_SIZE ) {
			@Override
			public void refresh() {
				if ( signExtInfo.iFontSize == 0 ) {
					value = StringRes.translate( "默认" );
				} else {
					value = StringRes.format( "%d", signExtInfo.iFontSize );
				}
			}
		};
		item.type = 32768;
		item.refresh();
		items.add( item );

		// 字体颜色
		{
			int iSelect = 0;
			ArrayList<String> slt_items = BitmapUtil.getColorNames( false );
			item = new ListItem( StringRes.translate( "字体颜色" ), ITEM_FONT_COLOR );
			item.type = 2097152;
			iSelect = BitmapUtil.getColorIndex( signExtInfo.dwFontClr, false );// 当前颜色在颜色列表中的序号
			item.setOptions( iSelect, slt_items, true );
			
			// The displayed colour is resolved through getGroupColor with the group id and list
			// index, not taken straight from dwFontClr.
			item.colorText = StringUtil.formatColor( oFun.getGroupColor( groupId,
					iSelect,
					signExtInfo.dwFontClr,
					false ), true );
			item.colorIndex = iSelect;// 当前选中的颜色序号
			item.actionListener = this;
			items.add( item );

			// Rows with empty text and id -1 act only as spacers; no handler reacts to id -1.
			item = new ListItem( "", -1 );
			items.add( item );
		}
		
		// 备注相关
		{
			item = new ListItem( StringRes.translate( "将备注显示在地图上" ), ITEM_SHOW_COMMENT );// 备注是否显示
			item.type = 2;
			item.checked = signExtInfo.bShowComment != 0;
			item.slipListener = this;
			items.add( item );
			
			// The alignment row exists only while the switch is on, which is why onSlipChanged
			// rebuilds the list for this switch.
			if ( item.checked ) {
				ArrayList<String> itemsAlign = new ArrayList<String>();
				for ( int i=0; i<10; ++i ) {
					itemsAlign.add( JNIOMultiLang.GetSignCommentAlignTxt(i) );
				}
				item = new ListItem( StringRes.translate( "备注对齐方式" ), ITEM_COMMENT_ALIGN ) ;// 备注对齐方式
				item.type = 32768;
				item.setOptions( signExtInfo.bCommentAlign, itemsAlign, true );
				items.add( item );
			}
			
			item = new ListItem( "", -1 );
			items.add( item );
		}

		item = new ListItem( StringRes.translate( "文字大小随地图缩放" ), ITEM_FONT_ZOOM_WITH_MAP );// 文字大小是否随地图缩放
		item.type = 2;
		item.checked = signExtInfo.bFontZoomWithMap != 0;
		item.slipListener = this;
		items.add( item );

		item = new ListItem( "", -1 );
		items.add( item );

		// 不限定
		ArrayList<String> szLevels = new ArrayList<String>();
		// Index 0 is the unrestricted entry and index i is level i, so a stored level is also its
		// option index: level 5 selects "5", level 0 selects unrestricted.
		szLevels.add( StringRes.translate( "不限定" ) );
		for ( int i=1; i<=JNIODef.MAX_SIGN_IMG_LEVEL(); ++i ) {
			szLevels.add( StringRes.format( "%d", i ) );
		}
		item = new ListItem( StringRes.translate( "绑定地图级别" ), ITEM_FONT_BIND_LEVEL );// 标签绑定地图级别
		item.type = 32768;
		item.setOptions( signExtInfo.nFontBindLevel, szLevels, true );
		// The bind level and the 3D elevation angle only matter while the font scales with the
		// map; onSlipChanged toggles the same flags in place.
		item.enabled = signExtInfo.bFontZoomWithMap != 0;
		items.add( item );
		

		item = new ListItem( StringRes.translate( "最小显示级别" ), ITEM_FONT_MIN_LEVEL );// 标签最小显示级别
		item.type = 32768;
		// 不限定级别
		item.setOptions( signExtInfo.nFontMinLevel, szLevels, true );
		items.add( item );

		item = new ListItem( StringRes.translate( "最大显示级别" ), ITEM_FONT_MAX_LEVEL );// 标签最大显示级别
		item.type = 32768;
		// 不限定级别
		item.setOptions( signExtInfo.nFontMaxLevel, szLevels, true );
		items.add( item );

		item = new ListItem( StringRes.translate( "3D下仰角" ), ITEM_FONT_3D_ELEV_ANGLE ) {// 3D下仰角
			@Override
			public void refresh() {
				String sUnit = "°";
				value = StringRes.format( "%.2f%s", signExtInfo.fFont3dElevAngle, sUnit );
			}
		};
		item.type = 32768;
		item.enabled = signExtInfo.bFontZoomWithMap != 0;
		item.refresh();
		items.add( item );
		

		item = new ListItem( "", -1 );
		items.add( item );

		item = new ListItem( StringRes.translate( "旋转角度" ), ITEM_FONT_ROTATE_ANGLE ) {
			@Override
			public void refresh() {
				String sUnit = "°";
				value = StringRes.format( "%.2f%s", signExtInfo.fFontRotateAngle, sUnit );
			}
		};
		item.type = 32768;
		item.refresh();
		items.add( item );

		{// 透明度
			ArrayList<String> szVisual = BitmapUtil.getAlphaNames( false );
			item = new ListItem( StringRes.translate( "透明度" ), ITEM_ALPHA );
			item.type = 32768;
			// The two special alpha values map to options 0 and 1; any other value is looked up
			// with getAlphaIndex. onActivityResult maps back through getAlphaValues.
			if ( signExtInfo.iFontAlpha == JNIODef.LINE_BY_GROUP
					|| signExtInfo.iFontAlpha == JNIODef.LINE_BY_SYSTEM ) {
				int iselected = signExtInfo.iFontAlpha == JNIODef.LINE_BY_GROUP ? 0
						: 1;
				item.setOptions( iselected, szVisual, true );
			} else {
				int iSelect = signExtInfo.iFontAlpha;
				item.setOptions( BitmapUtil.getAlphaIndex( iSelect ), szVisual, true );
			}
			items.add( item );
		}
		
		{// 背景风格
			ArrayList<String> lines = new ArrayList<String>();
			lines.add( StringRes.translate( "无背景色" ) );
			lines.add( StringRes.translate( "背景色" ) );
			lines.add( StringRes.translate( "背景加边框" ) );
			item = new ListItem( StringRes.translate( "背景风格" ), ITEM_BK_STYLE );
			item.type = 32768;
			item.setOptions( signExtInfo.bFontBkStyle, lines, true );
			items.add( item );
			
			// Style 0 has no background, so the colour row is left out.
			if ( signExtInfo.bFontBkStyle != 0 ) {
				item = new ListItem( StringRes.translate( "背景颜色" ), ITEM_BK_COLOR );// 背景颜色
				item.type = 16;
				item.colorText = StringUtil.formatColor( signExtInfo.dwFontBkClr, true );
				item.actionListener = this;
				items.add( item );
			}
			
			
		}
		
		// A null title with a button caption; the taps arrive through actionListener in
		// onFontItemAction.
		item = new ListItem( null, ITEM_SAVE_DEFAULT );
		item.type = 64;
		item.actionListener = this;
		item.buttonText = StringRes.translate( "存为默认设置" );
		items.add( item );
		item = new ListItem( null, ITEM_LOAD_DEFAULT );
		item.type = 64;
		item.actionListener = this;
		item.buttonText = StringRes.translate( "载入默认设置" );
		items.add( item );
		
				
	
		// 更新列表
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row ids double as request codes in onActivityResult, so each value must stay distinct from
	 * the others that are tested there and from REQ_FONT_COLOR.
	 */
	final static int ITEM_FONT_SIZE = 1; // 字体大小
	final static int ITEM_FONT_COLOR = 2;// 字体颜色
	final static int ITEM_FONT_ZOOM_WITH_MAP = 11;// 字体大小是否随地图缩放
	final static int ITEM_FONT_BIND_LEVEL = 21;// 标签绑定地图级别
	final static int ITEM_FONT_MIN_LEVEL = 22;// 标签最小显示级别
	final static int ITEM_FONT_MAX_LEVEL = 23;// 标签最大显示级别
	
	final static int ITEM_FONT_3D_ELEV_ANGLE = 24;// 3D下仰角
	
	final static int ITEM_FONT_ROTATE_ANGLE = 26;// 标签旋转角度
	final static int ITEM_ALPHA = 25;// 透明度
	
	final static int ITEM_BK_STYLE = 27;
	final static int ITEM_BK_COLOR = 28;
	
	final static int ITEM_SHOW_COMMENT = 6;// 备注是否显示
	final static int ITEM_COMMENT_ALIGN = 7;
	
	final static int ITEM_ZOOM_DETAIL = 12;
	
	final static int ITEM_SAVE_DEFAULT = 31;
	final static int ITEM_LOAD_DEFAULT = 32;

	// 字体颜色列表的请求码
	final static int REQ_FONT_COLOR = 102;

	// 弹出输入对话框, 输入完成后更新对应的值
	void showInputDialog( final ListItem LItem ) {
		// Runs after the dialog closes. Empty input is ignored, and the edited row is refreshed on
		// its own, without a rebuild.
		Callback cb = sShopInput -> {
			if ( sShopInput.isEmpty() ) {
				return;
			}

			byte[] by = StringUtil.toBytes( sShopInput );
			int itemId = LItem.id;
			if ( itemId == ITEM_FONT_ROTATE_ANGLE ) {
				signExtInfo.fFontRotateAngle = (float) JNIOCommon.batof( by );
			} else if ( itemId == ITEM_FONT_SIZE ) {
				int iSet = JNIOCommon.batoi( by );
				// Out-of-range sizes such as 600 raise an alert and leave iFontSize unchanged. The
				// angles are not range-checked here; the rotation angle is checked later by
				// validateFontInfo.
				if ( iSet < 0 || iSet > 500 ) {
					String sMsg = StringRes.formatIndexed(StringRes.translate( "字体大小范围必须在(%1 - %2)之间" ), 0, 500);
					oFun.showAlert( SignFontSetActivity.this, null, sMsg );
					return;
				}
				signExtInfo.iFontSize = iSet;
			} else {
				signExtInfo.fFont3dElevAngle = (float) JNIOCommon.batof( by );
			}

			LItem.refresh();
			adapter.notifyDataSetChanged();
		};

		// The input type is 1 for the integer font size and 2 for the two angle fields.
		int EType = LItem.id == ITEM_FONT_SIZE ? 1 : 2;
		String sDefault = "";
		if ( LItem.id == ITEM_FONT_ROTATE_ANGLE ) {
			sDefault = StringRes.format( "%.2f", signExtInfo.fFontRotateAngle );
		} else if ( LItem.id == ITEM_FONT_SIZE ) {
			sDefault = StringRes.format( "%d", signExtInfo.iFontSize );
		} else if ( LItem.id == ITEM_FONT_3D_ELEV_ANGLE ) {
			sDefault = StringRes.format( "%.2f", signExtInfo.fFont3dElevAngle );
		} else {
			return;
		}

		InputDialog.show(this, cb,
				LItem.title,
				StringRes.format( "%s:", StringRes.translate( "请输入" ) ),
				sDefault, null, null, EType);
	}
	
	/**
	 * Handles taps on a row's own controls. Picking a colour rebuilds the whole list, which
	 * recomputes colorText and colorIndex. Loading defaults replaces the whole signExtInfo object,
	 * not single fields.
	 */
	@Override
	public void onFontItemAction(ArrayAdapter<?> adapter, int position, View view, final ListItem item, Object o2) {
		switch ( item.id ) {
		case ITEM_FONT_COLOR:
		case ITEM_BK_COLOR:
			ColorPickCallback cb = o -> {
				if ( item.id == ITEM_FONT_COLOR ) {
					signExtInfo.dwFontClr = (Integer) o;
				} else if ( item.id == ITEM_BK_COLOR ) {
					signExtInfo.dwFontBkClr = (Integer) o;
				}
				
				rebuildItems();
			};
			
			int iColor = 0;
			if ( item.id == ITEM_FONT_COLOR ) {
				iColor = oFun.getGroupColor( groupId, item.colorIndex, signExtInfo.dwFontClr, false );
			} else {
				iColor = signExtInfo.dwFontBkClr;
			}
			oFun.showColorPicker( this, iColor, cb );
			break;
		case ITEM_SAVE_DEFAULT:
			// Defaults are stored only after the same validation that Save uses.
			if ( !validateFontInfo() ) return;
			JNIOMapSrv.SaveDefaultFontInfo( signExtInfo );
			oFun.showToast( this, StringRes.translate( "操作成功" ) );
			break;
		case ITEM_LOAD_DEFAULT:
			// A null result means nothing could be loaded; the current settings stay as they are.
			VcMapSignExtInfo sie = JNIOMapSrv.LoadDefaultFontInfo();
			if ( sie == null ) {
				oFun.showToast( this, StringRes.translate( "操作失败" ) );
				break;
			}
			
			oFun.showToast( this, StringRes.translate( "操作成功" ) );
			signExtInfo = sie;
			rebuildItems();
			break;
		}
	}
	
	/**
	 * ViewUtil.handleActivityResult gets the first chance; a return value of zero or more means it
	 * consumed the result.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if ( 0 <= ViewUtil.handleActivityResult( this, requestCode, resultCode, data ) ) {
			return;
		}

		Bundle bundle = ViewUtil.getResultBundle( resultCode, data );
		if ( bundle == null ) {
			return;
		}

		// Request codes equal the ids that onItemClick tests before launching SingleCheckActivity.
		// The result's "iData" must be a valid index into items, and "nSelect" is the chosen
		// option index.
		if (requestCode == ITEM_BIND_LEVEL || requestCode == ITEM_MIN_LEVEL
				|| requestCode == ITEM_MAX_LEVEL
				|| requestCode == ITEM_ALPHA
				|| requestCode == ITEM_BK_STYLE
				|| requestCode == ITEM_COMMENT_ALIGN ) {
			int nSelect = bundle.getInt("nSelect");

			int iData = bundle.getInt("iData");

			ListItem curItem = items.get(iData);

			if (requestCode == ITEM_BIND_LEVEL) {
				signExtInfo.nFontBindLevel = nSelect;
			} else if (requestCode == ITEM_MIN_LEVEL) {
				signExtInfo.nFontMinLevel = nSelect;
			} else if (requestCode == ITEM_MAX_LEVEL) {
				signExtInfo.nFontMaxLevel = nSelect;
			} else if (requestCode == ITEM_ALPHA) {
				// Turns the option index back into a stored alpha value: the alpha values at
				// position nSelect.
				int[] B = oFun.toIntArray(BitmapUtil.getAlphaValues( false ));
				signExtInfo.iFontAlpha = B[nSelect];
			} else if (requestCode == ITEM_BK_STYLE) {
				// A background style change adds or removes the background colour row, so the list
				// is rebuilt and the single-row refresh below is skipped.
				signExtInfo.bFontBkStyle = nSelect;
				rebuildItems();
				return ;
			} else {
				signExtInfo.bCommentAlign = nSelect;
			}

			// 更新当前选择的项
			curItem.selectedIndex = nSelect;
			curItem.refresh();

			// 更新列表
			adapter.notifyDataSetChanged();
		}
		
		else if ( requestCode == REQ_FONT_COLOR ) {// 字体颜色
			// -1 means no selection came back, so nothing changes.
			int nSelect = bundle.getInt("nSelect", -1);
			if ( nSelect == -1 ) {
				return;
			}

			// The last colour entry opens a free colour picker; any other entry is applied
			// straight from colorValues.
			if ( colorNames.length - 1  == nSelect ) {// 点击自定义颜色
				ColorPickCallback cb = o -> setFontColor( o ); // 更新自定义颜色数值
				
				oFun.showColorPicker( this, signExtInfo.dwFontClr, cb );
			} else  {
				signExtInfo.dwFontClr = colorValues[nSelect];
				rebuildItems();
			}
			
		}

	}
	

	/**
	 * Back finishes without a result. Save returns the edited object only after validation passes.
	 */
	@Override
	public void onClick(View v) {

		if ( v == leftButton ) {
			super.finish();
		} else if ( v == rightButton ) {
			if ( !validateFontInfo() ) return;
			
			Bundle bundle = new Bundle( );
			bundle.putSerializable( "oMapSignExtInfo", signExtInfo );
			
			ViewUtil.finishWithResult( this, bundle );
		}
	}

	/**
	 * These share the values 21, 22 and 23 with the ITEM_FONT_*_LEVEL ids, so tests on either name
	 * match the same level rows.
	 */
	final static int ITEM_BIND_LEVEL = 21;
	final static int ITEM_MIN_LEVEL = 22;
	final static int ITEM_MAX_LEVEL = 23;

	/**
	 * Callback target for the custom font colour picker; the rebuild updates the colour text and
	 * index shown.
	 */
	void setFontColor( Object oColor ) {
		signExtInfo.dwFontClr = (Integer) oColor;
		rebuildItems();
	}
	
	void setFontBkColor( Object oColor ) {
		signExtInfo.dwFontBkClr = (Integer) oColor;
		rebuildItems();
		
	}
	
	// 开关item回调
	@Override
	public void onSlipChanged(View v, boolean checkState) {
		// Finds the row that owns the switch view; for a view with no row the event is ignored.
		ListItem item = ListItem.fromView( v );
		if ( item == null ) {
			return;
		}
		
		int id = item.id;
		item.checked = checkState;
		
		// Flipping this switch only changes the enabled flags of the dependent rows in place; no
		// rows are added or removed, so no rebuild is needed.
		if ( id == ITEM_FONT_ZOOM_WITH_MAP ) {
			signExtInfo.bFontZoomWithMap = checkState ? 1 : 0;

			ListItem bind = ListItem.findById( items, ITEM_FONT_BIND_LEVEL );
			ListItem ele = ListItem.findById( items, ITEM_FONT_3D_ELEV_ANGLE );
			
			if ( bind != null ) {
				bind.enabled = signExtInfo.bFontZoomWithMap != 0;
			}
			if ( ele != null ) {
				ele.enabled = signExtInfo.bFontZoomWithMap != 0 ? true : false;
			}
		} else if ( id == ITEM_ZOOM_DETAIL ) {
			
		} else if ( id == ITEM_SHOW_COMMENT ) {
			// Showing comments inserts or removes the alignment row, so the list is rebuilt.
			signExtInfo.bShowComment = checkState ? 1 : 0;
			
			rebuildItems();
		}

		// Redraws the list even when only item.checked changed.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters: the bundle data must load before any view uses signExtInfo, and the adapter
	 * must exist before rebuildItems notifies it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ( !initBundleData() ) {
			finish();
			return ;
		}

		setContentView(R.layout.list_title_bar);

        titleView = (TextView) findViewById(R.id.textView_tTitle);
        leftButton = (Button) findViewById(R.id.btn_titleLeft);
        rightButton = (Button) findViewById(R.id.btn_titleRight);

		listView = (ListView) findViewById(R.id.listView_l);
		
		initTitleText();


		ViewUtil.setVisibility( rightButton, View.VISIBLE );
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);

		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		
		rebuildItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A tap on a switch row flips it through the row's slip listener, just as if the switch itself
	 * were toggled. Other rows open the input dialog, a colour screen or the single-choice picker,
	 * by id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		
		int pos = position;// 从0开始

		ListItem curItem;
		if ( parent == listView ) {
			curItem = items.get(pos);
		} else {
			return;
		}
		
		if (curItem.type == 2) {
			curItem.slipListener.onSlipChanged(curItem.slipView, !curItem.checked);
		}
		int id = curItem.id;

		if (id == ITEM_FONT_SIZE ||
				id == ITEM_FONT_ROTATE_ANGLE ||
				id == ITEM_FONT_3D_ELEV_ANGLE ) {
			showInputDialog(curItem);
		} else if (id == ITEM_FONT_COLOR) {
			// Opens the colour list screen with REQ_FONT_COLOR; the choice comes back in
			// onActivityResult.
			SingleColorCheckActivity.start( this, REQ_FONT_COLOR, StringRes.translate( "字体颜色" ), curItem.colorIndex, signExtInfo.dwFontClr, groupId, false );
		}  else if ( id == ITEM_BK_COLOR ) {
			ColorPickCallback cb = o -> setFontBkColor( o );
			
			oFun.showColorPicker( this, signExtInfo.dwFontBkClr , cb );// 当前显示的颜色
		}

		else if ( id == ITEM_BIND_LEVEL ||
				id == ITEM_MIN_LEVEL ||
				id == ITEM_MAX_LEVEL ||
				id == ITEM_ALPHA ||
				id == ITEM_BK_STYLE ||
				id == ITEM_COMMENT_ALIGN
				) {
			// The list position is passed along and comes back as "iData", so the result can find
			// the row again.
			SingleCheckActivity.startFromItem(this,  pos, curItem );
		}
	}
	
}
