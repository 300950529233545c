/*
 * Lets the user pick a map sign icon from grids of thumbnails and returns the chosen sign index to
 * the caller. Icons for the current type are loaded through native calls into signPics and shown
 * by picGrid. Recently used icons fill recentPics and recentPicGrid, and both grids share
 * PicGridAdapter, which highlights the entry matching selectedIndex. Toolbar buttons switch the
 * type via loadPicsForType, which ends by refreshing the title and row visibility. Child
 * activities for attributes, VIP subtype and custom icons report back through onActivityResult,
 * and a thumbnail click, OK or no icon ends the activity through returnSelectedPic.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

// 选择图标
public class MapPicSelectActivity extends BaseActivity2 
	implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener{

	Button normalButton;
	Button vipButton;
	Button customButton;
	Button customManageButton;
	Button noIconButton;

	LinearLayout attrLayout;
	TextView attrLabel;
	LinearLayout vipTypeLayout;
	TextView vipTypeLabel;
	TextView vipTypeValue;
	GridView picGrid;
	GridView recentPicGrid;

	TextView titleView;
	Button backButton;
	Button okButton;

	ArrayList<ListItem> signPics;
	ArrayList<ListItem> recentPics;
	PicGridAdapter picAdapter;
	PicGridAdapter recentAdapter;

	/**
	 * Sign index passed in as iPicSel; it is only set from extras, so the grid highlight marks the
	 * incoming icon and OK returns it unchanged.
	 */
	int selectedIndex;
	boolean hasExtInfo;
	boolean checkAnimation;
	boolean tourMode;
	int picType;
	/**
	 * Attribute object read from extras only when hasExtInfo is set, replaced by a request 3
	 * result, and sent back under oPicInfo.
	 */
	VcSignPic picInfo;
	/**
	 * Extra icon id from idAttaExt; 0 means none, otherwise its decoded image is appended after
	 * the overlay-type icons.
	 */
	long attaId;
	Bitmap attaBitmap;

	/**
	 * Choice list for the VIP subtype, built at the end of onCreate; the VIP button and request 2
	 * read the current type from it.
	 */
	ListItem typeSelector;
	
	/**
	 * Grid columns are thumbSize + 6 = 78 pixels wide.
	 */
	int thumbSize;
	
	public MapPicSelectActivity() {
		selectedIndex = 0;
		hasExtInfo = false;
		checkAnimation = false;
		tourMode = false;
		picType = 0;
		picInfo = null;
		attaId = 0;
		attaBitmap = null;
		typeSelector = null;
		
		thumbSize = 72;
		signPics = new ArrayList<ListItem>();
		recentPics = new ArrayList<ListItem>();
		picAdapter = null;
		recentAdapter = null;
	}

	/**
	 * Adapter over a list owned by the activity: callers change the list and then call
	 * notifyDataSetChanged. getItem and getItemId return the position, so onItemClick reads the
	 * ListItem from the list directly.
	 */
	public class PicGridAdapter extends BaseAdapter {
		Context context;
		List<ListItem> items;

		public PicGridAdapter(Context context, List<ListItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ListItem item = items.get(position);
			
			ImageView iv;
			// A recycled view is reused as it is; only a new one gets the padding, centred scale
			// type and wrap-content size.
			if (view == null) {
				iv = new ImageView(context);
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.CENTER);
				int padding = ActivityHelper.dpToPx(context, 3.0f);
				iv.setPadding(padding, padding, padding, padding);
				iv.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				));
			} else {
				iv = (ImageView) view;
			}

			// A grey background marks the thumbnail whose signIdx equals selectedIndex, and every
			// other cell is reset to transparent so recycled views do not keep an old highlight.
			int iColor = (item.signIdx == selectedIndex ? 0xff888888 : 0x0);
			iv.setImageBitmap(item.bitmap);
			iv.setBackgroundColor(iColor);
			
			return iv;
		}
	}
	
	/**
	 * Packs the index with hasExtInfo and picInfo under the same keys readExtras reads, records
	 * the index through the native layer, then finishes with the bundle as the result.
	 */
	public void returnSelectedPic(int index) {
		Bundle bundle = new Bundle();
		bundle.putInt("iPicSel", index);
		bundle.putBoolean("bExtInfo", hasExtInfo);
		bundle.putSerializable("oPicInfo", picInfo);
		JNIOMapSrv.SetLastSignPicIndex(index);

		ViewUtil.finishWithResult(this, bundle);
	}

	/**
	 * The attribute row shows only with hasExtInfo and the VIP row only for VIP types; tour mode
	 * hides the custom-management and no-icon buttons.
	 */
	void updateVisibility() {
		final int aVs = hasExtInfo ? View.VISIBLE : View.GONE;
		final int mSaveVs = tourMode ? View.GONE : View.VISIBLE;
		final int vipVs = JNIODef.IS_SIGN_PIC_TYPE_VIP(picType) ? View.VISIBLE : View.GONE;

		ViewUtil.setVisibility(attrLayout, aVs);
		ViewUtil.setVisibility(vipTypeLayout, vipVs);
		ViewUtil.setVisibility(customManageButton, mSaveVs);
		ViewUtil.setVisibility(noIconButton, mSaveVs);
		// VISIBLE is 0, so a nonzero aVs or vipVs means that row is gone. attrLayout takes
		// background 3 when the VIP row is gone and 0 otherwise; vipTypeLayout takes 3 when the
		// attribute row is gone and 2 otherwise.
		int defBk = ListItem.getBackgroundRes(0);
		int lastBk = ListItem.getBackgroundRes(2);
		int resId = aVs != 0 ? ListItem.getBackgroundRes(3) : lastBk;
		int resTypeId = vipVs != 0 ? ListItem.getBackgroundRes(3) : defBk;
		attrLayout.setBackgroundResource(resTypeId);
		vipTypeLayout.setBackgroundResource(resId);
	}

	void updateTitle() {
		// The title becomes the translated word plus the type text in parentheses, or the word
		// alone when the native layer returns null.
		String s = JNIOCommon.GetSignIconTypeTxt(picType);
		String sTitle = StringRes.translate("图标");
		if (s != null)
			sTitle += StringRes.format("(%s)", s);
		ViewUtil.setText(titleView, sTitle);
		updateVisibility();
	}

	void loadRecentPics() {
		recentPics.clear();
		
		// 列数
		int colWidth = 84;
		// The column width follows the first loaded icon's width plus 36, so loadPicsForType must
		// run first; with no icons it stays 84.
		if (!signPics.isEmpty()) {
			colWidth = signPics.get(0).bitmap.getWidth() + 6 * 6;
		}
		
		// Counts how many recent icons fit across the screen. For example, width 1080, colWidth 84
		// and a 6dp gap of 18 px give 1080/102 = 10.6, rounded up to 11; landscape adds 0.5 before
		// rounding.
		int PIC_NUM = (int) Math.ceil(1.0 * oFun.getScreenSize(this)[0]
				/ (colWidth + ActivityHelper.dpToPx(this, 6.0f))
			+ (oFun.isLandscape(this) ? 0.5 : 0));
		
		int[] pCount = {0};
		// 获取最近使用的图标列表
		int nPic = JNIOMapSrv.GetRecentSignPic(PIC_NUM, pCount);
		// The adapter and listeners are recreated on every reload with a nonzero count. With none,
		// the grid is hidden and any older adapter is refreshed over the now empty list.
		if (nPic > 0) {
			recentPicGrid.setVisibility(View.VISIBLE);
			recentAdapter = new PicGridAdapter(this, recentPics);
			recentPicGrid.setAdapter(recentAdapter);
			recentPicGrid.setOnItemClickListener(this);
			recentPicGrid.setOnItemSelectedListener(this);
			
			recentPicGrid.setColumnWidth(thumbSize + 6);
			
			for (int i = 0; i < nPic; ++i) {
				int[] pIdxSign = {0};
				byte[] bufPng = JNIOMapSrv.GetRencentPicImgPng(i, true, checkAnimation, pIdxSign);
				// When an entry has no image and the count has already reached PIC_NUM, nPic is
				// raised by one so the loop reads one more index, bounded by the total in
				// pCount[0]. For example, with PIC_NUM 11, nPic 11 and pCount 12, the first miss
				// makes 12 and the second makes 13, which stops the loop.
				if( bufPng == null){
					//无法获取信息处理
					if( nPic >= PIC_NUM ){
						nPic++;
						if( nPic > pCount[0] ){
							//数据结束
							break;
						}
					}
					continue;
				}
				Bitmap bmpPic;
				bmpPic = BitmapFactory.decodeByteArray(bufPng, 0,
						bufPng.length);
				// Decoded thumbnails are enlarged 1.5 times, the same factor the main grid uses.
				bmpPic = BitmapUtil.scale(bmpPic,1.5f);
				
				ListItem item = new ListItem();
				item.bitmap = bmpPic;
				item.signIdx = pIdxSign[0];
				recentPics.add(item);
			}
			
			// Called once, after every entry has been read.
			JNIOMapSrv.FreeDbSignImgList();
			recentAdapter.notifyDataSetChanged();
		} else {
			if (recentAdapter != null) {
				recentAdapter.notifyDataSetChanged();
			}
			recentPicGrid.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds signPics for one type and makes it current. If the range is null and the DB flag is
	 * unset, or the type matches neither branch, the grid ends up empty.
	 */
	void loadPicsForType(int iType) {
		signPics.clear();
		// 预设图标
		boolean isBigFont = JNIOMapSrv.IsBigFont();
		boolean[] pbIsDb = {false};
		int[] signRange = JNIOMapSrv.GetSignPicRange(iType, pbIsDb);
		if (signRange != null || pbIsDb[0]) {
			// 显示所有图标
			if (signRange != null && JNIODef.IS_SIGN_PIC_TYPE_OV(iType)) {
				for (int signIdx : signRange) {
					byte[] bufPng = JNIOMapSrv.GetSignAttaImgPng(
						signIdx, 
						-1, 
						true, 
						checkAnimation
					);
					Bitmap bmpPic = BitmapFactory.decodeByteArray(bufPng, 0, bufPng.length);
					//1.5被号放大
					bmpPic = BitmapUtil.scale(bmpPic, 1.5f);
					
					ListItem item = new ListItem();
					
					item.bitmap = bmpPic;
					item.signIdx = signIdx;
					
					signPics.add(item);
				}
				
				if(attaBitmap != null){
					//该图标不带索引，进行追加
					ListItem item = new ListItem();
			
					item.bitmap = attaBitmap;
					item.signIdx = JNIODef.GET_SIGN_ATTA_IMG_IDX(attaId);
					
					signPics.add(item);
				}
			} else if (JNIODef.IS_SIGN_PIC_TYPE_DB(iType)) {
				// 使用选中索引图标
				VcDbSignImg[] pAryItem = JNIOMapSrv.DbGetMapSignImgData(null);
				for (int i = 0, end = StringUtil.arrayLength(pAryItem); i < end; ++i) {
					byte[] bufPng = pAryItem[i].baImgBigPng;
					boolean bBig = true;
					if (bufPng == null || bufPng.length == 0) {
						bBig = false;
						bufPng = pAryItem[i].baImgLittlePng;
					}
					Bitmap plot = BitmapFactory.decodeByteArray(bufPng, 0, bufPng.length);
					ListItem lii = new ListItem();
					lii.bitmap = (bBig) ? BitmapUtil.scale(plot, 1.5f) : BitmapUtil.scale(plot, 2.25f);
					lii.signIdx = pAryItem[i].iSignIdx;
					
					signPics.add(lii);
				}
			}
		}
		// 要首先赋值再更新
		picType = iType;
		picAdapter.notifyDataSetChanged();
		updateTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results handled by the shared helper stop here.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;

		// Request 1 returns from custom management. Recent icons reload only when it returned
		// extras, but the custom and server grids reload whatever the result.
		if (requestCode == 1) {
			Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
			if (bundle != null) {
				loadRecentPics();
			}
			if (picType == JNIODef.SIGN_PIC_TYPE_CUSTOM
					|| picType == JNIODef.SIGN_PIC_TYPE_SERVER) {
				loadPicsForType(picType);
			}
			return;
		}
		Bundle bundle = ViewUtil.getResultExtras(resultCode, data);
		if (bundle == null)
			return;

		// Request 3 brings an edited attribute object; a null value keeps the old one.
		if (requestCode == 3) {
			VcSignPic p = StringUtil.castTo(bundle.getSerializable("oPicInfo"),
					VcSignPic.class);
			if (p != null)
				picInfo = p;
		} else if (requestCode == 2) {
			final int iSelNew = bundle.getInt("nSelect");
			final ListItem item = typeSelector;
			if (item == null) {
				return;
			}
			item.selectedIndex = iSelNew;
			item.update();
			loadPicsForType(item.getSignType());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			returnSelectedPic(selectedIndex);
		} else if (v == backButton) {
			finish();
		} else if( v == attrLayout ) {
			MapPicAttrActivity.launch(this, 3, picInfo);
		} else if (v == vipTypeLayout) {
			SingleCheckActivity.startFromItem(this, 0, typeSelector);
		} else if (v == normalButton) {
			loadPicsForType(JNIODef.SIGN_PIC_TYPE_NORMAL);
		} else if (v == vipButton) {
			// VIP shows the subtype currently chosen in typeSelector, not a fixed type.
			loadPicsForType(typeSelector.getSignType());
		} else if (v == customButton) {
			loadPicsForType(JNIODef.SIGN_PIC_TYPE_CUSTOM);
		} else if( v == customManageButton ) {
			ViewUtil.startActivityForResult(this, MapPicCustomMgrActivity.class, 1, null);
		} else if( v == noIconButton ) {
			// No icon returns index 0 whatever is selected.
			returnSelectedPic(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_pic_select);
		// Extras are read first so that selectedIndex, the flags and attaId are set before the
		// grids load.
		readExtras();

		titleView = (TextView) findViewById(R.id.textView_tTitle);
		backButton = (Button) findViewById(R.id.btn_titleLeft);
		okButton = (Button) findViewById(R.id.btn_titleRight);

		attrLayout = (LinearLayout) findViewById(R.id.linearLayout_iconAttr);
		attrLabel = (TextView) findViewById(R.id.textView_iconAttrL);
		vipTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_vipType);
		vipTypeLabel = (TextView) findViewById(R.id.textView_vipTypeL);
		vipTypeValue = (TextView) findViewById(R.id.textView_vipTypeR);
		picGrid = (GridView) findViewById(R.id.grid_picSelect);
		recentPicGrid = (GridView) findViewById(R.id.grid_rencentPic);
		normalButton = (Button) findViewById(R.id.btn_toolbarMiddle1);
		vipButton = (Button) findViewById(R.id.btn_toolbarMiddle2);
		customButton = (Button) findViewById(R.id.btn_toolbarMiddle3);
		customManageButton = (Button) findViewById(R.id.btn_toolbarMiddle4);
		noIconButton = (Button) findViewById(R.id.btn_toolbarMiddle5);
		View linearLayout_toolbarMiddle5 = findViewById(R.id.linearLayout_toolbarMiddle5);
		
		setLabels();

		ViewUtil.setVisibility(okButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		attrLayout.setOnClickListener(this);
		vipTypeLayout.setOnClickListener(this);

		normalButton.setOnClickListener(this);
		vipButton.setOnClickListener(this);
		customButton.setOnClickListener(this);
		customManageButton.setOnClickListener(this);
		noIconButton.setOnClickListener(this);

		// The adapter must exist before loadPicsForType, which calls notifyDataSetChanged on it.
		picAdapter = new PicGridAdapter(this, signPics);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(this);
		picGrid.setOnItemSelectedListener(this);
		picGrid.setColumnWidth(thumbSize + 6);

		// 加载附加图标
		if( attaId != 0 ) {
			// The extra icon is decoded before the first loadPicsForType so it can be appended to
			// overlay grids.
			final boolean isBigFont = JNIOMapSrv.IsBigFont();
			byte[] bufPng = JNIOMapSrv.GetMapSignAttaImgPic(attaId, isBigFont);
			if (bufPng != null) {
				attaBitmap = BitmapFactory.decodeByteArray(bufPng, 0, bufPng.length);
			}
		}

		// The starting type is the one holding the incoming index. Loading it before the recent
		// grid gives loadRecentPics an icon width to use.
		int iLastType = JNIOMapSrv.GetSignPicType(selectedIndex);
		loadPicsForType(iLastType);
		loadRecentPics();
		// When the starting type is not VIP, the subtype selector is seeded from the last VIP type
		// used instead.
		if (!JNIODef.IS_SIGN_PIC_TYPE_VIP(iLastType)) {
			iLastType = JNIOMapSrv.GetLastSignPicVipType();
		}

		ArrayList<String> labelList = new ArrayList<String>();
		ArrayList<Integer> valueList = new ArrayList<Integer>();
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_NORMAL);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_COMMU);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_HEAD);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_TRAFFIC);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_WATER);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_ELECTRIC);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_GAS);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_PETRO);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_FIRE);
		valueList.add(JNIODef.SIGN_PIC_TYPE_VIP_FIRE2);
		// Labels are fetched per value so that both lists share the same order.
		for (int v : valueList) {
			String s = JNIOCommon.GetSignIconTypeTxt(v);
			labelList.add(s);
		}

		// update is overridden so every selection change also shows the chosen label in
		// vipTypeValue.
		ListItem lii = new ListItem(StringRes.translate("图标类型"), 2) {
			@Override
			public void update() {
				super.update();
				ViewUtil.setText(vipTypeValue, getLabel());
			}
		};
		lii.labels = labelList;
		lii.values = valueList;
		lii.select(iLastType, 0);
		lii.update();
		typeSelector = lii;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Which grid was clicked decides which list the position indexes.
		ArrayList<ListItem> items = (parent == picGrid) ? signPics : recentPics;
		ListItem item = items.get(position);
		int signIdx = item.signIdx;

		// Index 0 matches what the no-icon button returns and is not added to the recent list.
		if (signIdx != 0) {
			JNIOMapSrv.DbAddRecentSignPic(signIdx);
		}

		returnSelectedPic(signIdx);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	void readExtras() {
		Bundle bundle = getIntent().getExtras();
		// Without extras, every field keeps its constructor default, such as selectedIndex 0.
		if(bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return;
		}
		//图标索引
		selectedIndex = bundle.getInt("iPicSel");
		//是否支持图标属性设置
		hasExtInfo = bundle.getBoolean("bExtInfo");
		//是否检查是动态图标
		checkAnimation = bundle.getBoolean("bCheckAnimation", false);
		tourMode = bundle.getBoolean("bTour");
		//附加图标ID
		attaId = bundle.getLong("idAttaExt");

		// picInfo is read only when attributes are supported, so otherwise it stays null.
		if(hasExtInfo) {
			picInfo = StringUtil.castTo(bundle.getSerializable("oPicInfo"), VcSignPic.class);
			if(picInfo == null) {
				LogUtil.error(this, "InitBundleData mPicInfop == null");
			}
		}
	}

	void setLabels() {
		ViewUtil.setText(titleView, StringRes.translate("图标"));
		ViewUtil.setText(okButton, StringRes.translate("确定"));
		
		ViewUtil.setText(attrLabel, StringRes.translate("图标属性"));
		ViewUtil.setText(vipTypeLabel, StringRes.translate("图标类型"));
		
		ViewUtil.setText(normalButton, StringRes.translate("普通"));
		ViewUtil.setText(vipButton, "VIP");
		ViewUtil.setText(customButton, StringRes.translate("自定义"));
		ViewUtil.setText(customManageButton, StringRes.translate("自定义管理"));
		ViewUtil.setText(noIconButton, StringRes.translate("不使用图标"));
	}
}
