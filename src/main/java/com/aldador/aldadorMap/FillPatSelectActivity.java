/*
 * Lets the user choose and tune the fill pattern of a map shape. The edited data is either the
 * shape passed in the launch bundle or, when none is passed, the shared
 * SrhMapSignActivity.shapeAttr. onCreate reads that source and builds the option lists and the
 * pattern grid, and refreshPreview redraws the values and a natively rendered preview after each
 * change. Edits come from grid taps, an input dialog, colour pickers and child list activities,
 * whose results return through onActivityResult under codes 11 to 14, 1002 and 1003. The OK button
 * folds the colour index into the area colour and finishes, returning the shape in a bundle only
 * when one was passed in.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.ColorCallback;
import com.aldador.aldadorLib.MyGridView;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and grid-item listener, so onClick and onItemClick dispatch by
 * comparing the incoming view against the stored widget fields.
 */
public class FillPatSelectActivity extends BaseActivity2 
	implements View.OnClickListener,
	AdapterView.OnItemClickListener
{
	/**
	 * Read from the "idGroup" extra with a default of 1, and passed to colour resolution and to
	 * the colour list activity.
	 */
	int groupId = 1;
	
	ScrollView scrollView; 
	ImageButton previewImage;
	TextView previewText;
	
	LinearLayout orgLayout;
	TextView orgLeftText;
	TextView orgRightText;
	
	LinearLayout rotateLayout;
	TextView rotateLabel;
	TextView rotateValueText;
	ImageView rotateButton;
	
	LinearLayout scaleValueLayout;
	TextView scaleValueLabel;
	TextView scaleValueText;
	ImageView scaleValueButton;
	
	LinearLayout scaleTypeLayout;
	TextView scaleTypeLabel;
	TextView scaleTypeText;
	
	LinearLayout lineColorLayout;
    TextView lineColorLabel;
    Button lineColorButton;
    ImageButton lineColorPicker;
    
    LinearLayout bkgColorLayout;
    TextView bkgColorLabel;
    TextView bkgColorText;
    ImageButton bkgColorPicker;
    
    LinearLayout picColorLayout;
    TextView picColorLabel;
    ImageButton picColorPicker;
	
	MyGridView patternGrid;
	
	/**
	 * When null, refreshPreview hides the origin, rotation and scale rows, and the rotate button
	 * does nothing.
	 */
	VcMapShape mapShape;
	
	TitleBar titleBar;
	BottomBarViews patternBar;
	/**
	 * Filled by loadPatternBitmaps; each item's id is a native pattern id, not its grid position.
	 */
	ArrayList<ListItem> patternItems = new ArrayList<ListItem>();
	PatternAdapter patternAdapter = null;
	ListItem scaleTypeItem = null;
	ListItem rotateItem = null;
	ListItem scaleItem = null;
	ListItem bkgColorItem = null;
	
	/**
	 * True when the fill type is 3. Recomputed by updatePatternName and used to pick the pattern
	 * family, the row visibility and the background flag in applyFillChgColor.
	 */
	boolean cadMode = false;
	/**
	 * Names and values come from the same BitmapUtil source as parallel arrays, so one
	 * patternIndex indexes both.
	 */
	String[] patternNames = 
		BitmapUtil.getColorNames(false).toArray(new String[]{});

	int []areaColors =  oFun.toIntArray(BitmapUtil.getColorValues(false).toArray(new Integer[]{}));

	/**
	 * Index into patternNames and areaColors for the current area colour;
	 * BitmapUtil.applyColorIndex folds it into dwAreaClr when OK is pressed.
	 */
	int patternIndex = 0;
	/**
	 * Working copy of the active source's dwAreaClr, also used as the start colour for the custom
	 * colour picker.
	 */
	int areaColor = 0;
	

	/**
	 * Grid adapter over the shared patternItems list that highlights the cell whose pattern id
	 * equals selectedPattern.
	 */
	public class PatternAdapter extends BaseAdapter {

		private final Context context;
		private final List<ListItem> items;
		/**
		 * Holds a pattern id, not a position. Because loadPatternBitmaps stops at id 0, a value of
		 * 0 highlights no cell.
		 */
		public int selectedPattern = 0;

		public PatternAdapter(Context context, List<ListItem> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself; callers look items up in patternItems directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view; LinearLayout linearLayout; ImageView imageView;
			
			ListItem listItem = items.get(position);
			// Cells are built in code as a LinearLayout wrapping one padded ImageView. A recycled
			// view is assumed to have this shape, so its first child is cast back to ImageView.
			if (null == convertView) {
				linearLayout = new LinearLayout(this.context);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				
				imageView = new ImageView(this.context);
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				int iPad = ActivityHelper.dpToPx(this.context, 3.0F);
				imageView.setPadding(iPad, iPad, iPad, iPad);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				linearLayout.addView(imageView);
				
				view = linearLayout;
			}else {
				
				view = convertView;
				linearLayout = (LinearLayout) view;
				imageView = (ImageView) linearLayout.getChildAt(0);
			}
			// The border contrasts with the theme: white on a dark theme, black otherwise. Other
			// cells must be cleared because a recycled view may still carry an old highlight.
			if(selectedPattern >= 0 && selectedPattern == listItem.id){
				linearLayout.setBackgroundResource(oFun.isDarkTheme(FillPatSelectActivity.this)
						? R.drawable.button_style_border_box_white : R.drawable.button_style_border_box_black);
			} else {
				linearLayout.setBackground(null);
			}
			if(imageView != null) {
				imageView.setImageBitmap(listItem.bitmap);
			}

			return view;
		}
	}

	/**
	 * Returns false, and onCreate then finishes the activity, when the extras are missing or when
	 * neither the passed shape nor the shared shapeAttr is available.
	 */
	boolean initBundleData() {
		
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
		
		mapShape = StringUtil.castTo(bundle.getSerializable("oMapShape"), VcMapShape.class);
		groupId = bundle.getInt("idGroup", 1);
		
		// At least one source must exist. Every later branch uses mapShape when it is non-null and
		// otherwise writes straight into SrhMapSignActivity.shapeAttr.
		if((mapShape == null) && (SrhMapSignActivity.shapeAttr == null)) {
			LogUtil.error(this, "InitBundleData data error");
			return false;
		}
		return true;
	}
	/**
	 * Calls updatePatternName first, which sets cadMode as a side effect. onCreate relies on
	 * cadMode being set here before it chooses row visibility and loads the grid.
	 */
	void initLabels() {
		updatePatternName();
		ViewUtil.setText(titleBar.okButton, StringRes.localize("确定"));
		ViewUtil.setText(patternBar.rightButton, StringRes.localize("自定义图案"));
		
		ViewUtil.setText(previewText, StringRes.localize("预览"));
		ViewUtil.setText(orgLeftText, StringRes.localize("填充原点"));
		
		ViewUtil.setText(rotateLabel, StringRes.localize("旋转角度"));
		ViewUtil.setText(scaleValueLabel, StringRes.localize("比例"));
		
		ViewUtil.setText(scaleTypeLabel, StringRes.localize("缩放类型"));
		ViewUtil.setText(lineColorLabel, StringRes.localize("线条颜色"));
		ViewUtil.setText(bkgColorLabel, StringRes.localize("背景颜色"));
		ViewUtil.setText(bkgColorText, StringRes.localize("透明"));
		ViewUtil.setText(picColorLabel, StringRes.localize("图片颜色"));
	}

    /**
     * Requests pattern images by increasing index until the native layer reports pattern id 0 in
     * the out array. An index whose image is null is skipped, but the index still advances. The
     * pattern set depends on cadMode, and notifyDataSetChanged needs patternAdapter to exist, so
     * this runs only after the adapter is created.
     */
    public void loadPatternBitmaps() {
    	
        patternItems.clear();
        int iPatId = 0;
        
        while(true) {
        	
        	// One-element out parameter that receives the pattern id for this index.
        	int[] pIds = new int[1];
        	byte[] byArr = JNIOMapSrv.GetShapeFillPatternTxtImg(pIds, 
        								cadMode, iPatId, 96, 24);
        	iPatId++;
        	if (pIds[0] == 0)
        		break;
        	if (byArr == null) continue;
            Bitmap bitmap = BitmapFactory.decodeByteArray(byArr, 0, byArr.length);
            ListItem item = new ListItem();
            item.bitmap = bitmap;
            item.id = pIds[0];
            patternItems.add(item);
        }
        patternAdapter.notifyDataSetChanged();
    }
    
    /**
     * Called after every edit and on each global layout pass. The preview size is read from the
     * view; before layout it is zero, so no image is rendered until the layout listener calls this
     * again.
     */
    void refreshPreview() 
    {
    	// With a passed shape, the rotation, scale and scale type values are shown; a scale of 0.0
    	// is shown as the default label.
    	if(mapShape != null) {
			ViewUtil.setText(rotateValueText, StringRes.format("%s°", JNIOCommon.hdtoa(mapShape.fFillRotate)));
			ViewUtil.setText(scaleValueText, mapShape.fFillScale == 0.0 ? 
					StringRes.localize("默认") : StringRes.format("%s", JNIOCommon.hdtoa(mapShape.fFillScale)));
			ViewUtil.setText(scaleTypeText, scaleTypeItem.getSelectedText());
			
			// areaColor is re-resolved for the group and colour index before the line colour
			// swatch is painted.
			areaColor = oFun.resolveGroupColor(groupId, patternIndex, areaColor, false);

			int iClr = StringUtil.convertColor(areaColor, true);
        	lineColorPicker.setBackgroundColor(iClr);
        	
			// The background and picture swatches share dwFillChgClr. bkgColorItem's index decides
			// which one of the transparent label and the background picker is visible.
			iClr = StringUtil.convertColor(mapShape.dwFillChgClr, true);
			bkgColorPicker.setBackgroundColor(iClr);
			picColorPicker.setBackgroundColor(iClr);
			ViewUtil.setVisibility(bkgColorText, (bkgColorItem.selectedIndex == 0) ? View.VISIBLE : View.GONE);
			ViewUtil.setVisibility(bkgColorPicker, (bkgColorItem.selectedIndex == 1) ? View.VISIBLE : View.GONE);

			Bitmap bitmap = null;
	        int width = previewImage.getWidth();
	        int height = previewImage.getHeight();

	        if (width > 0 && height > 0) 
	        {
	        	// Pattern id 0 means no pattern, so no image is requested.
	        	if(mapShape.dwFillPattern != 0) {
	        		byte[] byArr = JNIOMapSrv.MakeShapeFillPatternShowImg(
	        				width, height, mapShape.iFillType, mapShape.dwFillPattern, -8355712, 
	        				mapShape.dwFillChgClr, mapShape.dwAreaClr, 
	        				mapShape.fFillRotate, 0.0, mapShape.iFillSubType);

	        		bitmap = BitmapFactory.decodeByteArray(byArr, 0, byArr.length);
	        	}
	        }

	        // The bitmap stays null when the size is zero, the pattern is 0 or decoding fails; in
	        // that case only the fallback background colour is set.
	        if (bitmap != null) {
	        	
	        	ViewUtil.setBitmap(previewImage, bitmap);
	        } else {
	        	
	        	previewImage.setBackgroundColor(-8355712);
	        }
    	} else {
    		// Without a passed shape, the origin, rotation, scale and scale-type rows are hidden,
    		// and the preview is rendered with rotation and scale fixed at 0.0.
    		ViewUtil.setVisibility(orgLayout, View.GONE);
    		
    		ViewUtil.setVisibility(rotateLayout, View.GONE);
    		ViewUtil.setVisibility(scaleValueLayout, View.GONE);
    		ViewUtil.setVisibility(scaleTypeLayout, View.GONE);
    		
    		areaColor = oFun.resolveGroupColor(groupId, patternIndex, areaColor, false);
    		
    		int iClr = StringUtil.convertColor(areaColor, true);
    		lineColorPicker.setBackgroundColor(iClr);
    		
			iClr = StringUtil.convertColor(SrhMapSignActivity.shapeAttr.dwFillChgClr, true);
			bkgColorPicker.setBackgroundColor(iClr);
			picColorPicker.setBackgroundColor(iClr);
			
			ViewUtil.setVisibility(bkgColorText, (bkgColorItem.selectedIndex == 0) ? View.VISIBLE : View.GONE);
			ViewUtil.setVisibility(bkgColorPicker, (bkgColorItem.selectedIndex == 1) ? View.VISIBLE : View.GONE);
			
			Bitmap bitmap = null;
	        int width = previewImage.getWidth();
	        int height = previewImage.getHeight();

	        if (width > 0 && height > 0) 
	        {
	        	if(SrhMapSignActivity.shapeAttr.dwFillPattern != 0) {
	        		byte[] byArr = JNIOMapSrv.MakeShapeFillPatternShowImg(
	        				width, height, SrhMapSignActivity.shapeAttr.iFillType, SrhMapSignActivity.shapeAttr.dwFillPattern, -8355712, 
	        				SrhMapSignActivity.shapeAttr.dwFillChgClr, SrhMapSignActivity.shapeAttr.dwAreaClr, 
	        				0.0, 0.0, SrhMapSignActivity.shapeAttr.iFillSubType);

	        		bitmap = BitmapFactory.decodeByteArray(byArr, 0, byArr.length);
	        	}
	        }

	        if (bitmap != null) {
	        	
	        	ViewUtil.setBitmap(previewImage, bitmap);
	        } else {
	        	
	        	previewImage.setBackgroundColor(-8355712);
	        }
    	}
		
    }
    
    /**
     * Takes cadMode from the active source's fill type, where 3 means CAD. The title shows the
     * pattern family, followed by the pattern's native name when one is found for the current id.
     */
    void updatePatternName() {
    	int dwPatternId;
    	if(mapShape != null) {
    		cadMode = (mapShape.iFillType == 3);
    		dwPatternId = mapShape.dwFillPattern;
    	} else {
    		cadMode = (SrhMapSignActivity.shapeAttr.iFillType == 3);
    		dwPatternId = SrhMapSignActivity.shapeAttr.dwFillPattern;
    	}
		String strTitle = StringRes.localize(cadMode ? "CAD图案" : "图片图案");
		byte[] name = JNIOMapSrvFunc.GetPatternNameByID(cadMode, dwPatternId);
		if(name !=null) strTitle += StringRes.format(" - %s", StringUtil.fromBytes(name));
    	ViewUtil.setText(titleBar.titleText, strTitle);
    }
    
    /**
     * Handles only the rotation and scale rows. The dialog is prefilled with the current value
     * from mapShape, and the entered text reaches applyInputValue through the callback.
     */
    void showInputDialog(View view) {
    	
    	String hdTxt = null;
    	String oldValue = StringRes.format("%s:", StringRes.localize("请输入"));
    	String title = null;
    	
    	if (view == rotateLayout) {
    		title = StringRes.localize("旋转角度");
    		hdTxt = JNIOCommon.hdtoa(mapShape.fFillRotate);
		} else if (view == scaleValueLayout){
			title = StringRes.localize("比例");
			hdTxt = JNIOCommon.hdtoa(mapShape.fFillScale);
		}
    	
    	InputCallback callback = (text) -> {
			applyInputValue(view, text);
		};
		InputDialog.show(this, 
				callback, 
				title, oldValue, hdTxt, null, null, 2);
    }
    
    
    /**
     * Parses the text with the native converter. Rotation must lie in 0 to 360 inclusive: 45 is
     * stored, while 400 shows an error, keeps the old value and skips the refresh. Scale is stored
     * as typed, and empty text changes nothing.
     */
    private void applyInputValue(View view, String text) {
    	if (text.isEmpty()) {
    		return;
    	}
    	String errTxt = null; double d = JNIOCommon.batof(StringUtil.getBytes(text));
		
		if (view == rotateLayout) {
			
			if (d < 0 || d > 360) {
				errTxt = StringRes.formatIndexed(StringRes.localize("旋转角度必须在%1-%2之间"), 0, 360);
			} else {
				mapShape.fFillRotate = d;
			}
			
		} else if (view == scaleValueLayout){
			mapShape.fFillScale = d;
		}
		
		if (null != errTxt) {
			oFun.showMessageBox(this, null,errTxt);
			return;
		}
		refreshPreview();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the shared helper returns a non-negative value, it has already handled the result
        // and nothing below runs.
        if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) return;
        
        Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
        if (bundle == null)
            return;

        // Codes 11 to 14 match the ids that the scale type, rotation, scale and background
        // ListItems are built with in onCreate.
        if (requestCode == 11) {

			scaleTypeItem.selectedIndex = bundle.getInt("nSelect");
			mapShape.iFillSubType =  scaleTypeItem.selectedIndex;
			// A non-zero scale type replaces the scale with the CAD pattern's default scale times
			// the native pixel scale. For example, a default of 2.0 and a pixel scale of 0.5 give
			// 1.0. If the pattern is not found, the scale is kept. Type 0 resets the scale to 0.0,
			// the default.
			if(mapShape.iFillSubType != 0) {
				VcShapeFillCadPattern fillCadPattern =
						JNIOMapSrvFunc.FindShapeFillCadPatternById(mapShape.dwFillPattern, null);
				if (fillCadPattern != null) {
					double dCurPatternToPixScale =
							JNIOMapSrv.GetCadPatternPixScaleByCurrentSta();
					mapShape.fFillScale =
							(float) (fillCadPattern.dDefaultScale * dCurPatternToPixScale);
				}
			} else {
				mapShape.fFillScale = 0.0;
			}

			refreshPreview();
        } else if (requestCode == 12){
			
        	rotateItem.selectedIndex = bundle.getInt("nSelect");
			mapShape.fFillRotate = rotateItem.getSelectedValue();
			refreshPreview();
        }else if (requestCode == 13){
			
        	scaleItem.selectedIndex = bundle.getInt("nSelect");
			// Scale options are stored in hundredths in onCreate, so value 25 becomes 0.25 and
			// value 10 becomes 0.1.
			mapShape.fFillScale = scaleItem.getSelectedValue() / 100.0;
			refreshPreview();
        } else if (requestCode == 14){
			
        	bkgColorItem.selectedIndex = bundle.getInt("nSelect");
			// bit 0x01000000 marks a fixed (non-transparent) background colour
			if(mapShape != null) {
				// Index 0 clears the whole top byte, so onCreate's top-byte test later reads it as
				// transparent.
				if(bkgColorItem.selectedIndex == 0) {
					mapShape.dwFillChgClr &= 0x00FFFFFF;
				} else {
					mapShape.dwFillChgClr |= 0x01000000;
				}
			} else {
				if(bkgColorItem.selectedIndex == 0) {
					SrhMapSignActivity.shapeAttr.dwFillChgClr &= 0x00FFFFFF;
				} else {
					SrhMapSignActivity.shapeAttr.dwFillChgClr |= 0x01000000;
				}
			}

			refreshPreview();

			// Choosing a fixed colour opens the background colour picker right away, as if its
			// swatch had been tapped.
			if(bkgColorItem.selectedIndex == 1) {
				onClick(bkgColorPicker);
			}
        }else if (requestCode == 1002) {
        	loadPatternBitmaps();
        	refreshPreview();
        }
		
        // A separate check outside the chain above; code 1003 is the colour list started from
        // lineColorButton.
        if (requestCode == 1003) {
        	int clrIdx = bundle.getInt("nSelect", -1);

        	// -1 means no index was returned, so nothing changes.
        	if(clrIdx == -1) return;

        	// the last entry means a user-defined colour
        	int iAltClrIdx = (patternNames.length - 1);

        	// patternIndex and the button label are updated before either branch runs.
        	patternIndex = clrIdx;

        	ViewUtil.setText(lineColorButton, patternNames[clrIdx]);

        	if(iAltClrIdx == clrIdx) {

        		ColorCallback callback = (value) -> {
        			applyAreaColor(value);
        		};
        		oFun.showColorPicker(this,areaColor, callback);
        	} else {
				// A listed colour is copied from the parallel areaColors table into both the
				// active source and areaColor.
				if(mapShape != null) {
					mapShape.dwAreaClr = areaColor = areaColors[clrIdx];
				} else {
					SrhMapSignActivity.shapeAttr.dwAreaClr = areaColor = areaColors[clrIdx];
				}
				refreshPreview();
			}
        }
	}
    
    /**
     * Callback for the custom colour chosen from the colour list; patternIndex was already set
     * there.
     */
    private void applyAreaColor(Object value) {
		if(mapShape != null) {
			mapShape.dwAreaClr = (int)value;
		} else {
			SrhMapSignActivity.shapeAttr.dwAreaClr = (int)value;
		}
		areaColor = (int)value;
		refreshPreview();
	}

	/**
	 * Callback for the line swatch picker. A colour picked directly is labelled with the last
	 * entry of patternNames.
	 */
	private void applyAreaColorAndName(Object value) {
		if(mapShape != null) {
			mapShape.dwAreaClr = (int)value;
		} else {
			SrhMapSignActivity.shapeAttr.dwAreaClr = (int)value;
		}

		patternIndex = (patternNames.length - 1);
		areaColor = (int)value;
		refreshPreview();
		ViewUtil.setText(lineColorButton, patternNames[patternIndex]);
	}

	/**
	 * Shared by the background and picture pickers. In CAD mode, bit 0x01000000 is ORed in so the
	 * picked colour counts as a fixed background; otherwise the value is stored as given.
	 */
	private void applyFillChgColor(Object value) {
		int chgFillClr = 0;
		if(cadMode) chgFillClr = 0x01000000;
		if(mapShape != null) {
			mapShape.dwFillChgClr = chgFillClr | (int)value;
		} else {
			SrhMapSignActivity.shapeAttr.dwFillChgClr = chgFillClr | (int)value;
		}
		refreshPreview();
	}

	@Override
	public void onClick(View view) {
		
		if (view == titleBar.backButton) {
			finish();
		} else if (view == titleBar.okButton) {
			
			if(mapShape != null) {
				// A scale type that follows the map (non-zero) needs an explicit scale, so OK is
				// refused in CAD mode while the scale is still 0.0.
				if(cadMode && mapShape.iFillSubType != 0 && mapShape.fFillScale == 0.0) {
					oFun.showMessageBox(this, null,
							StringRes.localize("随地图缩放时不能使用默认比例！"));
					return;
				}

				Bundle bundle = new Bundle();

				// The stored area colour is converted and combined with patternIndex before the
				// shape is returned.
				mapShape.dwAreaClr = BitmapUtil.applyColorIndex(StringUtil.convertColor(mapShape.dwAreaClr, false), patternIndex, false);
				bundle.putSerializable("oMapShape", mapShape);
				ViewUtil.finishWithResult(this, bundle);

			} else {

				SrhMapSignActivity.shapeAttr.dwAreaClr = BitmapUtil.applyColorIndex(StringUtil.convertColor(SrhMapSignActivity.shapeAttr.dwAreaClr, false), patternIndex, false);
				// No bundle is returned in this case; the changes live in SrhMapSignActivity.shapeAttr.
				ViewUtil.finishWithResult(this, null);
			}
		} else if (view == patternBar.rightButton) {
			// Opens the pattern manager for the current family; its result comes back as code
			// 1002.
			Bundle bundle = new Bundle();
			bundle.putBoolean("bCadPattern", cadMode);
			ViewUtil.startActivityForResult(this, FillPatMgrActivity.class, 1002, bundle);
		} else if (view == orgLayout) {
			
			// The fill origin cannot be edited here; tapping the row only shows a localized
			// notice.
			String text = StringRes.localize("手机端不支持修改该选项");
			oFun.showToast(this, text);
		} else if (view == rotateLayout) {
			if (mapShape != null) {
				showInputDialog(rotateLayout);
			}
		} else if (view == rotateButton) {
			if (mapShape != null) {
				// Clearing the index before the list opens means no option starts selected; the
				// chosen angle returns as code 12.
				rotateItem.selectedIndex = -1;
				SingleCheckActivity.startFromItem(this, 0, rotateItem);
			}
		} else if (view == scaleValueLayout){
			showInputDialog(scaleValueLayout);
		} else if (view == scaleValueButton){
			scaleItem.selectedIndex = -1;
			SingleCheckActivity.startFromItem(this, 0, scaleItem);
		} else if (view == scaleTypeLayout){
			
			SingleCheckActivity.startFromItemWithOptions(this, 0, scaleTypeItem, true);
		} else if (view == lineColorLayout){
			// The row delegates to the swatch branch by re-entering onClick.
			onClick(lineColorPicker);
		} else if (view == lineColorButton){
			String title = StringRes.localize("线条颜色");
			// The colour list receives the current index, the area colour and the group id; its
			// pick returns as code 1003.
			int clrIndex = patternIndex;
			int fillClr = 0;
			if(mapShape != null) {
				fillClr = mapShape.dwAreaClr;
			} else {
				fillClr = SrhMapSignActivity.shapeAttr.dwAreaClr;
			}
			SingleColorCheckActivity.start(this, 1003, title, clrIndex, 
					fillClr, groupId, false);
		} else if (view == bkgColorLayout){
			
			SingleCheckActivity.startFromItem(this, 0, bkgColorItem);
		}  else if (view == lineColorPicker){
			ColorCallback callback = (value) -> {
				applyAreaColorAndName(value);
			};
			int color = 0;
			if(mapShape != null) {
				color = mapShape.dwAreaClr;
			} else {
				 color = SrhMapSignActivity.shapeAttr.dwAreaClr;
			}
			oFun.showColorPicker(this,color, callback);
		}  else if (view == bkgColorPicker){
			ColorCallback callback = (value) -> {
				applyFillChgColor(value);
			};
			int color = 0;
			if(mapShape != null) {
				color = mapShape.dwFillChgClr;
			} else {
				 color = SrhMapSignActivity.shapeAttr.dwFillChgClr;
			}
			oFun.showColorPicker(this,color, callback);
		} else if (view == picColorLayout || view == picColorPicker){
			ColorCallback callback = (value) -> {
				applyFillChgColor(value);
			};
			int color = 0;
			if(mapShape != null) {
				color = mapShape.dwFillChgClr;
			} else {
				 color = SrhMapSignActivity.shapeAttr.dwFillChgClr;
			}
			oFun.showColorPicker(this,color, callback);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Order matters here. Bundle data is read before any view exists, initLabels sets cadMode
	 * before the visibility and grid code reads it, and the adapter is attached before
	 * loadPatternBitmaps notifies it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!initBundleData()) {
			finish(); return;
		}
		setContentView(R.layout.fill_pat_select);
		
		titleBar = new TitleBar(this);
		patternBar = new BottomBarViews(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView_1);
		previewText = (TextView) findViewById(R.id.textView_fillPrev);
		previewImage = (ImageButton) findViewById(R.id.imgbtn_fillPrev);
		
		orgLayout = (LinearLayout) findViewById(R.id.linearLayout_fillOrg);
		orgLeftText = (TextView) findViewById(R.id.textView_fillOrgL);
		orgRightText = (TextView) findViewById(R.id.textView_fillOrgR);
		
		rotateLayout = (LinearLayout) findViewById(R.id.linearLayout_rotate);
		rotateLabel = (TextView) findViewById(R.id.textView_rotateL);
		rotateValueText = (TextView) findViewById(R.id.textView_rotateR);
		rotateButton = (ImageView) findViewById(R.id.imageView_rotate);
		
		scaleValueLayout = (LinearLayout) findViewById(R.id.linearLayout_scaleVale);
		scaleValueLabel = (TextView) findViewById(R.id.textView_scaleValeL);
		scaleValueText = (TextView) findViewById(R.id.textView_scaleValeR);
		scaleValueButton = (ImageView) findViewById(R.id.imageView_scaleValue);
		
		scaleTypeLayout = (LinearLayout) findViewById(R.id.linearLayout_scaleType);
		scaleTypeLabel = (TextView) findViewById(R.id.textView_scaleTypeL);
		scaleTypeText = (TextView) findViewById(R.id.textView_scaleTypeR);
		
		lineColorLayout = (LinearLayout) findViewById(R.id.linearLayout_lineClr);
		lineColorLabel = (TextView) findViewById(R.id.textView_lineClrL);
		lineColorButton = (Button) findViewById(R.id.btn_lineColor);
		lineColorPicker = (ImageButton) findViewById(R.id.imageButton_lineClrR);
		
		bkgColorLayout = (LinearLayout) findViewById(R.id.linearLayout_bkgClr);
		bkgColorLabel = (TextView) findViewById(R.id.textView_bkgClrL);
		bkgColorText = (TextView) findViewById(R.id.textView_bkgClrR);
		bkgColorPicker = (ImageButton) findViewById(R.id.imageButton_bkgClrR);
		
		picColorLayout = (LinearLayout) findViewById(R.id.linearLayout_picClr);
		picColorLabel = (TextView) findViewById(R.id.textView_picClrL);
		picColorPicker = (ImageButton) findViewById(R.id.imageButton_picClrR);
		
		patternGrid = (MyGridView) findViewById(R.id.grid_picSelect);
		
		titleBar.bind(this, true);
		patternBar.bind(this, true);
		ViewUtil.setVisibility(patternBar.leftButton, View.INVISIBLE);
		
		orgLayout.setOnClickListener(this);
		rotateLayout.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		
		scaleValueLayout.setOnClickListener(this);
		scaleValueButton.setOnClickListener(this);
		
		scaleTypeLayout.setOnClickListener(this);
		
		lineColorLayout.setOnClickListener(this);
		lineColorPicker.setOnClickListener(this);
		lineColorButton.setOnClickListener(this);
		
		bkgColorLayout.setOnClickListener(this);
		bkgColorPicker.setOnClickListener(this);
		
		picColorLayout.setOnClickListener(this);
		picColorPicker.setOnClickListener(this);
		
		patternGrid.setOnItemClickListener(this);
		initLabels();
		
		OptionList optionList = new OptionList();
		optionList.add(StringRes.localize("固定比例"), 0);
		optionList.add(StringRes.localize("随地图缩放"), 1);
		scaleTypeItem = new ListItem(StringRes.localize("缩放类型"), 11);
		scaleTypeItem.setOptions(optionList);
		int subType;
		if(mapShape != null) {
			subType = mapShape.iFillSubType;
		} else {
			subType = SrhMapSignActivity.shapeAttr.iFillSubType;
		}
		// The list selection uses the raw sub type; values above 1 are reset to 0 on each source
		// only after this.
		scaleTypeItem.selectByValue(subType, 0);

		if(mapShape != null && mapShape.iFillSubType > 1) {
			mapShape.iFillSubType = 0;
		}
		
		// shapeAttr is checked separately, so it is clamped even while a passed shape is being
		// edited.
		if(SrhMapSignActivity.shapeAttr != null && SrhMapSignActivity.shapeAttr.iFillSubType > 1) {
			SrhMapSignActivity.shapeAttr.iFillSubType = 0;
		}
		
		optionList = new OptionList();
		// Builds 24 rotation options, from 0° to 345° in 15° steps, each storing its angle.
		for(int i = 0; i < 360; i += 15) 
			optionList.add(StringRes.format("%d°", i), i);
		rotateItem = new ListItem(StringRes.localize("旋转角度"), 12);
		rotateItem.setOptions(optionList);
		
		optionList = new OptionList();
		
		optionList.add(StringRes.localize("默认"), 0);

		optionList.add("0.10", 10);
		
		// After the default and 0.10 options come 0.25 to 6.00 in steps of 0.25. They are stored
		// in hundredths (25 to 600) and divided by 100 on return.
		for(int i = 1; i <= 24; ++i) 
			optionList.add(StringRes.format("%.2f", i * 0.25), i * 25);
		scaleItem = new ListItem(StringRes.localize("比例"), 13);
		
		scaleItem.setOptions(optionList);
		
		optionList = new OptionList();
		optionList.addText(StringRes.localize("透明"));
		optionList.addText(StringRes.localize("固定颜色"));
		bkgColorItem = new ListItem(StringRes.localize("背景颜色"), 14);
		bkgColorItem.setOptions(optionList);
		int fillChgClr = 0;
		if(mapShape != null) {
			fillChgClr = mapShape.dwFillChgClr;
		} else {
			fillChgClr = SrhMapSignActivity.shapeAttr.dwFillChgClr;
		}
		// Any set bit in the top byte of the fill change colour selects the fixed colour option; a
		// zero top byte selects transparent.
		bkgColorItem.selectedIndex = (0xFF000000 & fillChgClr) == 0 ? 0 : 1;

		patternAdapter = new PatternAdapter(this, patternItems);
		patternGrid.setAdapter(patternAdapter);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.requestFocus();
		
		if(mapShape != null) {
			// Zero X and Y offsets are shown with the centred label; any other offset is shown as
			// custom.
			boolean isAutoCenter = ((mapShape.fFillOffsetX == 0.0f) && (mapShape.fFillOffsetY == 0.0f));
			ViewUtil.setText(orgRightText, StringRes.localize(isAutoCenter ? "居中" : "自定义"));
			patternAdapter.selectedPattern = mapShape.dwFillPattern;
		} else {
			patternAdapter.selectedPattern = SrhMapSignActivity.shapeAttr.dwFillPattern;
		}

		previewImage.setClickable(false);
		
		// refreshPreview runs after each layout pass, which is when the preview first has a
		// non-zero size.
		previewImage.getViewTreeObserver().addOnGlobalLayoutListener(
				this::refreshPreview);
		
		// CAD patterns show the scale, scale type, line and background colour rows; picture
		// patterns show only the picture colour row.
		ViewUtil.setVisibility(scaleValueLayout, cadMode ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(scaleTypeLayout, cadMode ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(lineColorLayout, cadMode ? View.VISIBLE : View.GONE);
		ViewUtil.setVisibility(bkgColorLayout, cadMode ? View.VISIBLE : View.GONE);
		
		ViewUtil.setVisibility(picColorLayout, cadMode ?  View.GONE : View.VISIBLE);
		
		
		if(mapShape != null) {
			areaColor = mapShape.dwAreaClr;
		} else {
			areaColor = SrhMapSignActivity.shapeAttr.dwAreaClr;
		}
		// The index found for the area colour selects the name shown on the line colour button.
		patternIndex = BitmapUtil.findColorIndex(areaColor, false);
		
		ViewUtil.setText(lineColorButton, patternNames[patternIndex]);
		
		// Pattern loading needs cadMode from initLabels and the adapter created above.
		loadPatternBitmaps();
		refreshPreview();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
		
		// Clicks from any other adapter view are ignored.
		if (gridView != patternGrid) {
			return;
		}
		ListItem item = patternItems.get(position);
		
		// The selection is tracked by pattern id. The title is refreshed and the grid is redrawn
		// so the highlight moves to the tapped cell.
		patternAdapter.selectedPattern = item.id;
		if(mapShape != null) {
			mapShape.dwFillPattern = item.id;
		} else {
			SrhMapSignActivity.shapeAttr.dwFillPattern = item.id;
		}
		updatePatternName();
		patternAdapter.notifyDataSetChanged();

		refreshPreview();
	}
}
