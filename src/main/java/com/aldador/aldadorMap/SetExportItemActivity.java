/*
 * Lets the user pick, order and toggle the fields an export or import will use, along with
 * optional settings for file name, coordinate format, coordinate type, file encoding and CSV
 * header, and returns the choices in a result bundle. BuildExportItemsFor builds a default list of
 * sDataObject entries for an object type, holding the item id in iData, the checked state in bData
 * and the header text in sData. The launching intent supplies such a list under saExportItem.
 * onCreate reads the intent, can re-order and re-check the items from a supplied id list, then
 * rebuildItemRows turns everything into ListItem rows. Clicks, drags and picker results update
 * itemRows and exportItems together, and the two stay aligned by the offset fixedItemCount.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldador.aldadorLib.DragListView;
import com.aldador.aldadorLib.OvSerializableArray;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.sDataObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own listener for the title and toolbar buttons, for row taps, for the CSV switch and
 * for drag events from the DragListView.
 */
public class SetExportItemActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, 
	SlipButton.OnSlipChangeListener, DragListView.DragListener
{
	/**
	 * fileNameBase seeds the file-name dialog. fileNamePath is set only by that dialog; when it is
	 * null, the path is derived on confirm.
	 */
	String exportTitle, exportExt, fileNameBase, fileName, fileNamePath, exportComment;
	boolean showFileName, noMoveItem, showFileType;
	/**
	 * Preselected in the coordinate-type picker. It is not read from the intent and changes only
	 * through the request 13 result.
	 */
	int llType = CoordConst.LL_TYPE_GCJ02;
	/**
	 * llFormat is a plain index into the unit list, while llRegFormat and fileType hold option
	 * values returned by their pickers.
	 */
	int llRegFormat, llFormat, fileType;
	boolean showLlType, showLlFormat, showCsvHdr, valCsvHdr = true;
    long objItemId;
    VcPlaneCoordCfg planeCoordCfg;
	/**
	 * Display order here is the returned column order, and element k is shown at itemRows index k
	 * + fixedItemCount.
	 */
	ArrayList<sDataObject> exportItems = new ArrayList<sDataObject>();	// iData, sData, bData
	ArrayList<ListItem> itemRows;
	DragListView listView;
	ListItemAdapter adapter;
	TextView titleView;
    Button leftButton, rightButton, toolLeftButton, toolRightButton;
    LinearLayout toolbarLayout;
	/**
	 * Static, so BuildExportItemsFor sets it for the next screen and onDestroy clears it. It
	 * decides how a request 12 result is stored.
	 */
	static boolean sSkipCoordFormat;
    /**
     * Recorded by BuildExportItemsFor and later used by the comment key-value check on confirm,
     * where 0 is replaced by 7.
     */
    static int sObjType;

	/**
	 * Optional ids from the intent that decide which items start checked and in what order.
	 */
	int idCount = 0;
	int[] idList = null;
	// number of rows in front of the movable export items
	int fixedItemCount = 0;
	
	/**
	 * The adapter stays null until onCreate, so rebuildItemRows must not run before then.
	 */
	public SetExportItemActivity()
	{
		itemRows = new ArrayList<ListItem>();
		planeCoordCfg = new VcPlaneCoordCfg();
		adapter = null;
	}
	
	/**
	 * Shortcut that never skips coordinate formats and passes -1 as the provider index, which
	 * leaves both coordinate items checked for type 7 when moving is allowed.
	 */
	public static ArrayList<sDataObject> BuildExportItems( int iObjType, boolean bNoMoveItem, boolean bAdvInfo, int iPlmodId )
	{
		return BuildExportItemsFor( iObjType, bNoMoveItem, false, -1, bAdvInfo, iPlmodId );
	}

	/**
	 * Appends items in a fixed order for the object type, each one checked or unchecked by
	 * default. Types 7, 8 and 13 get their own blocks, while other types, such as 0, get only the
	 * shared trailing items. The static sSkipCoordFormat and sObjType are set here as a side
	 * effect.
	 */
	public static ArrayList<sDataObject> BuildExportItemsFor( int iObjType, boolean bNoMoveItem, boolean bSkipCoordFormat, int iProviderIdx, boolean bAdvInfo, int iPlmodId )
	{
		sSkipCoordFormat = bSkipCoordFormat;
		
		JNIOMapSrv.GetMapCoordShowFlag();
		
		ArrayList<sDataObject> exportItems = new ArrayList<sDataObject>();
        sObjType = iObjType;
		// With movable items, a non-zero iPlmodId adds the coordinate-type item first, checked
		// only when the id is positive. For example, -1 adds it unchecked and 0 leaves it out.
		if(!bNoMoveItem && iPlmodId != 0) {
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COORD_TYPE, iPlmodId > 0 ));
		}
		if( iObjType == 7 )
		{
			// Worked cases with bSkipCoordFormat true and moving allowed: provider 0 leaves both
			// coordinate items unchecked, provider 1 checks only the secondary one, and provider 2
			// checks both.
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COORD_PRIMARY, !bNoMoveItem && (!bSkipCoordFormat || iProviderIdx < 0 || iProviderIdx >= 2) ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COORD_SECONDARY, bNoMoveItem || !bSkipCoordFormat || iProviderIdx != 0 ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_PLANE_COORD, false ));

			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_MAIN_ATTR, true ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_MOVABLE_FIRST, !bNoMoveItem ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_MOVABLE_SECOND, !bNoMoveItem ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_MOVABLE_THIRD, !bNoMoveItem ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_FIRST_OPTION, false ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_SECOND_OPTION, false ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_FIRST_OPTION, false ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_SECOND_OPTION, false ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_LAST_OPTION, false ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_POINT_LAST_OPTION, false ));
		}
		else if( iObjType == 8 || iObjType == 13 )
		{
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COORD_PRIMARY, true ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COORD_SECONDARY, true ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_PLANE_COORD, false ));

			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_MAIN_ATTR, true ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ATTR_FIRST, true ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ATTR_SECOND, true ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ATTR_THIRD, true ));
			
			if( iObjType == 8 )
			{
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ADV_FIRST, true ));
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ADV_SECOND, true ));
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_ADV_THIRD, true ));
				
				// Style items follow the flags on the fetched object. When the object is null,
				// only the default style item is added.
				VcMapTrackAdvAttr oTrackAdv = JNIOConvObj.GetMapTrackAdvAttrObj( JNIOMapSrv.GetMapTrackAdvAttrP( true ) );
				// A set style-0 flag replaces the default style item instead of being added
				// alongside it.
				if(oTrackAdv != null && oTrackAdv.bUseStyle0 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_STYLE0, false ));
				else
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_DEFAULT_STYLE, false ));
				if(oTrackAdv != null && oTrackAdv.bUseStyle1 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_STYLE1, false ));
				if(oTrackAdv != null && oTrackAdv.bUseStyle2 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_STYLE2, false ));
				if(oTrackAdv != null && oTrackAdv.bUseStyle3 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_STYLE3, false ));
				if(oTrackAdv != null && oTrackAdv.bUseStyle4 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_STYLE4, false ));
				if(oTrackAdv != null && oTrackAdv.bTypeData1 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_TYPE_DATA1, false ));
				if(oTrackAdv != null && oTrackAdv.bTypeData2 != 0)
					exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_TRACK_TYPE_DATA2, false ));
			}
			else
			{
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_OBJ13_ATTR_FIRST, true ));
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_OBJ13_ATTR_SECOND, true ));
				exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_OBJ13_ATTR_THIRD, true ));
			}
						
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_FIRST_OPTION, false ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_SECOND_OPTION, false ));
			
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMON_LAST_OPTION, false ));
		}
		// The region item is added only with bAdvInfo. onCreate treats this id as the point where
		// id-based checking stops.
		if(bAdvInfo) {
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_REGION, false ));
		}
		// The plain comment item is always added and checked, while the two key-value comment
		// variants exist only when items can move. On confirm, at most one of the three may be
		// checked.
		exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMENT, true ));
		if(!bNoMoveItem) {
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMENT_KV, false ));
			exportItems.add(sDataObject.dataObjectWithIb( CoordConst.ITEM_COMMENT_KMT_KV, false ));
		}
        // Coordinate display items are added for types 0 and 7 unless coordinate formats are
        // skipped.
        if( (iObjType == 0 || iObjType == 7) && !bSkipCoordFormat) {
            exportItems.add(sDataObject.dataObjectWithIb(CoordConst.ITEM_COORD_SHOW_FIRST, false));
            exportItems.add(sDataObject.dataObjectWithIb(CoordConst.ITEM_COORD_SHOW_SECOND, false));
        }

		// Header text is filled last, so every added item gets it. The comment item asks for
		// variant 1 when items are movable.
		for( sDataObject item : exportItems ) {
			item.sData = JNIOCommon.GetMapObjPropertyHeaderTxt(item.iData, item.iData == CoordConst.ITEM_COMMENT && !bNoMoveItem ? 1 : 0);
		}

		return exportItems;
	}
	
	/**
	 * Callback from the file-name dialog. The chosen name also becomes the seed for the next
	 * dialog, and refresh copies fileName into the row.
	 */
	private void applyFileName(ListItem item, String result, String name) {
		fileNamePath = result;
		fileName = name;
		fileNameBase = fileName;
		item.refresh();
		adapter.notifyDataSetChanged();
	}

	void updateButtonTexts() {
		ViewUtil.setText(titleView, exportTitle);
		ViewUtil.setText(rightButton, StringRes.get("\u786e\u5b9a"));
		ViewUtil.setText(toolLeftButton, StringRes.get("\u7f16\u8f91"));
		ViewUtil.setText(toolRightButton, StringRes.get("\u4e0b\u79fb"));
	}

	/**
	 * Counts checked items and shows a toast when there are none, so callers only need to abort on
	 * a result of 0.
	 */
	int countCheckedItems() {
		int checkedCount = 0;
		for( sDataObject item : exportItems )
		{
			if(item.bData) {
				checkedCount++;
			}
		}
		if(checkedCount <= 0)
		{
			oFun.showToast(this, StringRes.get("\u60a8\u5fc5\u987b\u81f3\u5c11\u52fe\u9009\u4e00\u4e2a\u6761\u76ee"));
		}
		return checkedCount;
	}

	/**
	 * Rebuilds every row from the current flags and fields. fixedItemCount counts each row placed
	 * before the export items, including the header row. Example: with only the file name and CSV
	 * switch shown, rows 0 to 2 are fixed, fixedItemCount is 3, and export item 0 sits at row 3.
	 */
	public void rebuildItemRows() {
		final String TEXT_ITEMS = StringRes.get( "\u6761\u76ee" );
		ListItem item;
		fixedItemCount = 0;
		itemRows.clear();
		if(showFileName) {
			fixedItemCount++;
			// refresh reads the field at call time, so applyFileName can update the shown name
			// just by calling refresh.
			item = new ListItem( StringRes.get( "\u6587\u4ef6\u540d" ), 11 ) {
				@Override
				public void refresh() {
					valueText = fileName;
				}
			};
			item.flags = 32768;
			item.refresh();
			itemRows.add(item);
		}
		if(showFileType) {
			OptionList optionList = new OptionList();
			optionList.add(StringRes.get( "\u81ea\u52a8\u8bc6\u522b" ), JNIODef.LL_REG_FMT_AUTO );
			optionList.add( StringRes.get( "\u4e13\u7528\u683c\u5f0f - \u5ea6.\u5206\u79d2(DDD.MMSSssssss)" ), JNIODef.LL_REG_FMT_SPEC_DDMMSS );
			{
				// type 12 is shared with the coordinate display format row; onActivityResult tells them apart by sSkipCoordFormat
				item = new ListItem( StringRes.get( "\u7ecf\u7eac\u5ea6\u683c\u5f0f" ), 12 );
				item.flags = 32768;
				item.setOptionList( optionList );
				// Preselects by option value and falls back to the auto value when llRegFormat
				// matches no option.
				item.selectValue(llRegFormat, JNIODef.LL_REG_FMT_AUTO);
				item.refresh();
				itemRows.add(item);
				fixedItemCount++;
			}

			optionList = new OptionList();
			optionList.add(StringRes.get( "\u81ea\u52a8\u8bc6\u522b" ), 0 );
			optionList.add( "ANSI", 2 );
			optionList.add( "UTF-8", 3 );
			optionList.add( "UTF-16 LE", 4 );
			optionList.add( "UTF-16 BE", 5 );
			{
				// This row is not preselected from fileType. Its picker result, under type 15, is
				// stored into fileType.
				item = new ListItem( StringRes.get( "\u6587\u4ef6\u7f16\u7801\u7c7b\u578b" ), 15 );
				item.flags = 32768;
				item.setOptionList( optionList );
				item.refresh();
				itemRows.add(item);
				fixedItemCount++;
			}
		}
		if(showLlFormat) {
			ArrayList<String> usUnit = new ArrayList<String>();
			usUnit.add( StringRes.getWithContext( "\u7ecf\u7eac\u5ea6\u5355\u4f4d", "\u5ea6" ) );
			usUnit.add( StringRes.getWithContext( "\u7ecf\u7eac\u5ea6\u5355\u4f4d", "\u5ea6\u5206" ) );
			usUnit.add( StringRes.getWithContext( "\u7ecf\u7eac\u5ea6\u5355\u4f4d", "\u5ea6\u5206\u79d2" ) );

			// Options are a plain string list rather than an OptionList, so the selection is an
			// index. That is why onActivityResult stores nSelect into llFormat for this row.
			item = new ListItem( StringRes.get( "\u7ecf\u7eac\u5ea6\u663e\u793a\u683c\u5f0f" ), 12 );
			item.flags = 32768;
			item.options = usUnit;
			item.selectedIndex = llFormat;
			item.refresh();
			itemRows.add(item);
			fixedItemCount++;
		}
		if(showLlType) {
			OptionList optionList = new OptionList();
			optionList.add(StringRes.get( "WGS84\u5750\u6807(\u771f\u5b9e\u7ecf\u7eac\u5ea6)" ), CoordConst.LL_TYPE_WGS84 );
			optionList.add(StringRes.get( "GCJ-02\u5750\u6807(\u504f\u79fb\u7ecf\u7eac\u5ea6)" ), CoordConst.LL_TYPE_GCJ02 );
			optionList.add(StringRes.get( "BD-09\u5750\u6807(\u767e\u5ea6\u5750\u6807)" ), CoordConst.LL_TYPE_BD09 );

			{
				item = new ListItem( StringRes.get( "\u7ecf\u7eac\u5ea6\u7c7b\u578b" ), 13 );
				item.flags = 32768;
				item.setOptionList( optionList );
				item.selectValue(llType, 0);
				item.refresh();
				itemRows.add(item);
				fixedItemCount++;
			}
		}
		if(showCsvHdr) {
			// The switch row uses flags 2, which onItemClick checks to forward taps on the row to
			// slipListener. Its state comes from valCsvHdr.
			item = new ListItem( StringRes.get( "\u8bc6\u522b\u8868\u5934\u5907\u6ce8" ), 14 );
			item.flags = 2;
			item.checked = valCsvHdr;
			item.slipListener = this;
			itemRows.add(item);
			fixedItemCount++;
		}
		// The header row counts as fixed, so no export item can be dragged above it.
		item = new ListItem(TEXT_ITEMS, -1);
		itemRows.add(item);
		fixedItemCount++;
		for( sDataObject exportItem : exportItems ) {
			// Each export row carries its sDataObject in data, so toggling the row changes the
			// same object that confirm reads.
			item = new ListItem( exportItem.sData, 21 );
			item.flags = 4096;
			item.checked = exportItem.bData;
			item.data = exportItem;
			itemRows.add(item);
		}

		// The trailing comment row is not counted in fixedItemCount, and onItemMoved refuses drops
		// onto it.
		if( exportComment != null ) {
			item = new ListItem(exportComment, -1);
			itemRows.add(item);
		}

		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Swaps within exportItems only. set returns the element it replaced, so item holds the old
	 * value at iItem1 before it is written to iItem2.
	 */
	public void swapItems( int iItem1, int iItem2 )
	{
		if( iItem1 == iItem2 )
			return;

        sDataObject item = exportItems.set(iItem1, exportItems.get( iItem2 ));
        exportItems.set( iItem2, item );
	}

	/**
	 * ViewUtil gets the first chance at the result, and a non-negative return means it was
	 * handled. Cases 12, 13 and 15 match the picker row types, with iData used as the row index
	 * into itemRows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)
			return;
		Bundle bundle = ViewUtil.getResultBundle(resultCode, data);
		if(bundle == null)
			return;
		ListItem item;
		switch (requestCode) {
		case 12:
		case 13:
		case 15:
			int nSelect = bundle.getInt("nSelect");
			int iData = bundle.getInt("iData");
			item = itemRows.get(iData);
			if(item == null)
				break;
			item.selectedIndex = nSelect;
			item.refresh();
			// When coordinate formats are skipped, the type-12 row is the option-list format row,
			// so its value is stored. Otherwise it is the unit row, and the index is stored.
			if(requestCode == 12) {
				if(sSkipCoordFormat) {
					llRegFormat = item.getSelectedValue();
				} else {
					llFormat = nSelect;
				}
			} else if(requestCode == 13) {
				llType = item.getSelectedValue();
			} else {
				fileType = item.getSelectedValue();
			}
			adapter.notifyDataSetChanged();
			break;
		// Result of the plane-coordinate setup started on confirm. Its bundle becomes this
		// screen's result.
		case 10001: {
			ViewUtil.finishWithResult(this, bundle);
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			this.finish();
		} else if (v == rightButton) {
			// countCheckedItems has already shown the toast.
			if(countCheckedItems() <= 0) {
				return;
			}
			Bundle bundle = new Bundle();
			if(showFileName) {
				// fileName stays null until the dialog returns, so with a file-name row the user
				// must choose a name before confirming.
				if(fileName == null || fileName.isEmpty()) {
					oFun.showToast(this, StringRes.get( "\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a" ));
					return;
				}
				// The name with its extension is used only to derive a path when the dialog gave
				// none.
				String fileName2 = JNIOCommon.CkAddFileNameExt(fileName, exportExt);
				String strPathName = fileNamePath;
				if(strPathName == null) {
					strPathName = oFun.getExportPathName(fileName2);
				}
				if(strPathName == null || strPathName.isEmpty()) {
					oFun.showToast(this, StringRes.get("\u672a\u77e5\u9519\u8bef"));
					return;
				}
				bundle.putString("strPathName", strPathName);
			}
			if(showLlType) {
				bundle.putInt("iLlType", llType);
			}
			if(showLlFormat) {
				bundle.putInt("iLlFmt", llFormat);
			}
			if(showCsvHdr) {
				// The key carries the current switch state, which onSlipChanged copies into
				// valCsvHdr.
				bundle.putBoolean("bValCsvHdr", valCsvHdr);
			}
			if(showFileType) {
				bundle.putInt("iFileType", fileType);
				bundle.putInt("iLlRegFmt", llRegFormat);
			}
			// Collects ids of checked items in display order, which is the order returned under
			// iValueList.
			ArrayList<Integer> exportItemValues = new ArrayList<Integer>();
			int commentItemCount = 0;
			boolean hasCoordItem = false;
			for( sDataObject item : exportItems ) {
				if(!item.bData)
					continue;
				exportItemValues.add(item.iData);
				if(item.iData == CoordConst.ITEM_COMMENT
					|| item.iData == CoordConst.ITEM_COMMENT_KV
					|| item.iData == CoordConst.ITEM_COMMENT_KMT_KV) {
					commentItemCount++;
				} else if( item.iData == CoordConst.ITEM_COORD_TYPE ) {
					hasCoordItem = true;
				}
			}
			// Example: the plain and key-value comment items both checked gives a count of 2 and
			// an alert.
			if(commentItemCount > 1) {
				oFun.showAlert(this, null, StringRes.get( "\u6700\u591a\u53ea\u80fd\u9009\u62e9\u4e00\u79cd\u5907\u6ce8\u6761\u76ee" ));
				return;
			}
			// get(0) cannot fail here, since hasCoordItem implies at least one entry, and the
			// coordinate type must be the first checked id.
			if(hasCoordItem && exportItemValues.get(0) != CoordConst.ITEM_COORD_TYPE) {
				oFun.showAlert(this, null, StringRes.get( "\u5750\u6807\u7c7b\u578b\u5fc5\u987b\u653e\u5728\u7b2c\u4e00\u9879" ));
				return;
			}
			// The key-value check runs only with a non-zero objItemId and unskipped formats. A
			// non-null native result is shown as an alert and cancels confirm.
			if(!sSkipCoordFormat && objItemId != 0
                    && (exportItemValues.contains(CoordConst.ITEM_COMMENT_KV) || exportItemValues.contains(CoordConst.ITEM_COMMENT_KMT_KV))) {
				boolean bSaveKmtKv = exportItemValues.contains(CoordConst.ITEM_COMMENT_KMT_KV);
				byte tt[] = JNIOMapSrv.IsObjItemTreeCommentKvSame(objItemId, sObjType != 0 ? sObjType : 7, bSaveKmtKv);
				if( tt != null ) {
					oFun.showAlert(this, null, StringUtil.bytesToString(tt));
					return;
				}
			}
			bundle.putIntArray("iValueList", StringUtil.toIntArray(exportItemValues));
			// With a plane-coordinate item checked, the bundle goes on to PlaneCoordSetActivity
			// under request 10001. Otherwise the default config from onCreate is attached and the
			// screen finishes.
			if( exportItemValues.contains(CoordConst.ITEM_POINT_PLANE_COORD) || exportItemValues.contains( CoordConst.ITEM_TRACK_PLANE_COORD ) ){
				ViewUtil.startForResult(this, PlaneCoordSetActivity.class, 10001, bundle);
			} else {
				bundle.putSerializable("oPlaneCoordSet", planeCoordCfg);
				ViewUtil.finishWithResult(this, bundle);
			}
		} else if (v == toolLeftButton) {
			// Edit mode is what isDragEnabled reports, so this button turns dragging on and off.
			adapter.editMode = !adapter.editMode;
			ViewUtil.setText(toolLeftButton, StringRes.get(adapter.editMode ?
					"\u5b8c\u6210" : "\u7f16\u8f91"));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns false when extras or the item array are missing, and onCreate then finishes. Absent
	 * boolean keys read as false, lObjItem as 0 and bValCsvHdr as true.
	 */
	boolean initBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogUtil.error(this, "InitBundleData bundle == null");
			return false;
		}
        sDataObject[] dataItems = StringUtil.cast(OvSerializableArray.gettSerializableArray(bundle, "saExportItem"), sDataObject[].class);
		if(dataItems == null) {
			LogUtil.error(this, "InitBundleData dataItems == null");
			return false;
		}
		// Items are appended to the list created with the field.
		Collections.addAll(exportItems, dataItems);
		showFileName = bundle.getBoolean("bGetFile");
		showLlFormat = bundle.getBoolean("bGetLlFmt");
        objItemId = bundle.getLong( "lObjItem", 0);
		showLlType = bundle.getBoolean("bGetLlType");
		showCsvHdr = bundle.getBoolean("bGetCsvHdr");
		noMoveItem = bundle.getBoolean("bNoMoveItem");
		valCsvHdr = bundle.getBoolean("bValCsvHdr", true);
		showFileType = bundle.getBoolean("bFileType");
		exportExt = bundle.getString("sExportExt");
		exportComment = bundle.getString("sExportComment");
		exportTitle = bundle.getString("sExportTitle");
		fileNameBase = bundle.getString("sFileName");
        bundle.getInt( "iOffSetFlag", 0 );
        idCount = bundle.getInt("iIdCnt", 0 );
		idList = bundle.getIntArray("iIdList");
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!initBundleData()) {
			finish();
			return;
		}

		if(exportTitle == null) {
			exportTitle = StringRes.get("\u8f93\u51fa\u9009\u9879");
		}

		{
			setContentView(R.layout.list_item_tool_bar_m3);
			titleView = (TextView) findViewById(R.id.textView_tTitle);
			leftButton = (Button) findViewById(R.id.btn_titleLeft);
			rightButton = (Button) findViewById(R.id.btn_titleRight);
            listView = (DragListView) findViewById( R.id.listView_l );
            toolbarLayout = (LinearLayout) findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
            toolLeftButton = (Button) findViewById(R.id.btn_toolLeft);
            toolRightButton = (Button) findViewById(R.id.btn_toolRight);
			updateButtonTexts();
			ViewUtil.setVisibility(rightButton, View.VISIBLE);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			listView.setOnItemClickListener(this);
			ViewUtil.setVisibility(toolRightButton, View.GONE);
			toolLeftButton.setOnClickListener(this);
			toolRightButton.setOnClickListener(this);
			// With the toolbar hidden, edit mode cannot be entered, so rows cannot be dragged.
			if(noMoveItem) {
				ViewUtil.setVisibility(toolbarLayout, View.GONE);
			}
		}

		adapter = new ListItemAdapter(this, itemRows);
		listView.setAdapter(adapter);
		listView.setDraglvListener(this);
		// The default plane config is prepared before any confirm can attach it.
		JNIOCommon.InitPlaneCoordCfg(planeCoordCfg);
		// Unchecks every item, then for each id before the first region id, checks the matching
		// item and swaps it into position idx. Example: items A,B,C with ids C,A gives C,A,B with
		// only C and A checked. An id with no match still uses up a position.
		if(idList != null && idCount > 0)
		{
			int iCount = exportItems.size();
			int idx =0;
			int idx2;
            for( sDataObject itemCfg : exportItems ) {
                itemCfg.bData = false;
			}
			// check and reorder items in the order of the given ids, stopping at the region column
			while( idx < idCount && idList[ idx ] != CoordConst.ITEM_REGION )
			{
				for( idx2 = 0; idx2 < iCount; idx2++ )
				{
                    if( exportItems.get( idx2 ).iData == idList[idx] ){
                        exportItems.get( idx2 ).bData = true;
						// idList may be longer than the item list, so swaps only target existing
						// positions.
						if(idx != idx2 && idx < iCount) {
							swapItems(idx, idx2);
						}
					}
				}
				idx++;
			}
		}

		// Rows are built after the re-ordering so that they show it.
		rebuildItemRows();
		if(idList != null && idCount > 0) {
			// When the region id appears before the last position, the ids after it were left
			// unchecked by the loop above, so the user is warned.
			int commentItemIndex = oFun.indexOf(idList, CoordConst.ITEM_REGION, 1);
			if(commentItemIndex >= 0 && commentItemIndex != idCount - 1) {
				oFun.showAlert(this, null, StringRes.get( "\u68c0\u6d4b\u5230\u5bfc\u5165\u7684\u6587\u4ef6\u4e2d\u5305\u542b\"\u6240\u5c5e\u533a\u57df\"\u5217\uff0c\u8be5\u5217\u65e0\u6cd5\u5bfc\u5165\u3002\u4e3a\u907f\u514d\u5bfc\u5165\u65f6\u5bf9\u5e94\u5173\u7cfb\u9519\u8bef\uff0c\u8be5\u9879\u540e\u9762\u7684\u9879\u9ed8\u8ba4\u5c06\u4e0d\u52fe\u9009\uff01" ));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Clears the static flag so a later screen does not inherit it without a new
	 * BuildExportItemsFor call.
	 */
	@Override
	protected void onDestroy() {
		sSkipCoordFormat = false;
		super.onDestroy();
	}

	/**
	 * i is the row index into itemRows, which includes the fixed rows.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if(adapterView == listView) {
			ListItem item = itemRows.get(i);
			if(item == null)
				return;
			// Tapping a switch row flips it the same way the switch itself would, through
			// onSlipChanged.
			if(item.flags == 2) {
				item.slipListener.onSlipChanged(item.itemView, !item.checked);
			}
			StringRes.consume(item.type);
			switch (item.type) {
			case 11:
				// The dialog starts from fileNameBase and the export extension, and the lambda
				// keeps this row so that applyFileName can refresh it.
				InputDialog.showFileNameInput(this, fileNameBase, exportExt,
						(result, name) -> applyFileName(item, result, name));
				break;
			case 12:
			case 13:
			case 15:
				// The row index i is passed along and comes back as iData in onActivityResult.
				SingleCheckActivity.startFromItem(this, i, item);
				break;
			case 21: {
				// Flips the shared object and the row together, keeping the checked state the same
				// for confirm and display.
				sDataObject item1 = StringUtil.cast(item.data, sDataObject.class);
				item1.bData = !item.checked;
				item.checked = item1.bData;
				adapter.notifyDataSetChanged();
			}	break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSlipChanged(View oView, boolean bChecked) {
		ListItem pItem = ListItem.fromView(oView);
		if(pItem == null)
			return;
		int iType = pItem.type;
		pItem.checked = bChecked;
		adapter.notifyDataSetChanged();
		if(iType == 14) {
			valCsvHdr = bChecked;
		}
	}

	@Override
	public void onItemMoved(DragListView listView, ListAdapter listAdapter, int iOldP, int iNewP) {
		ListItem itemOld, itemNew;
		if(iOldP == iNewP) {
			return;
		}
		itemOld = itemRows.get(iOldP);
		itemNew = itemRows.get(iNewP);
		if(itemOld == null || itemNew == null) {
			return;
		}
		if(iOldP < fixedItemCount || iNewP < fixedItemCount || (exportComment != null && iNewP == itemRows.size() - 1)) {
			return;
		} else if(iOldP >= iNewP && iNewP > 0){
			itemNew = itemRows.get(iNewP - 1);
			if(itemNew == null)
				return;
		}
		StringUtil.moveItem(itemRows, iOldP, iNewP);
		StringUtil.moveItem(exportItems, iOldP - fixedItemCount, iNewP - fixedItemCount);
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean isDragEnabled(DragListView listView) {
		return adapter.editMode;
	}
	@Override
	public void onDragStarted() {
	}
	@Override
	public void onItemCleared(DragListView listView, ListAdapter listAdapter, int iPos, boolean bClear) {
	}
	@Override
	public void onItemDropped(DragListView listView, ListAdapter listAdapter, int iPos) {
	}
	@Override
	public void onItemDragged(DragListView listView, ListAdapter listAdapter, int iPos) {
	}
	@Override
	public boolean isItemFixed(DragListView listView, ListAdapter listAdapter, int iPos) {
		return false;
	}
	@Override
	public void onItemSwiped(DragListView listView, ListAdapter listAdapter, int iOldPos, int iNewPos, boolean bLeft) {
	}
	@Override
	public int getDragOffset(DragListView listView) {
		return 0;
	}
	@Override
	public void onDragStopped() {
	}
	@Override
	public int getDragHandleId(DragListView listView) {
		return R.id.imageView_image;
	}
}
