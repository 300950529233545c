/*
 * Renders a tree of SettingItem nodes as list rows, indented by level, each with an icon, a
 * formatted label and a checkbox whose look and click handling follow checkMode. Static helpers
 * build or refresh that tree from native map-object data and filter objects by type and sign
 * settings. They read type 30 objects as VcObjGroup groups and recurse into their children. Other
 * helpers push checked state down to descendants and up to parents, mark and remove entries by id,
 * and collect the ids of checked entries. Several helpers read or set static flags on
 * MapObjSelActivity.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.List;

class ObjTreeAdapter extends ArrayAdapter
{
	List<SettingItem> items;
	int layoutRes;
	LayoutInflater inflater;
	public final int modeNone = 0;
    public final int modeSingle = 1;
    public final int modeMulti = 2;
    public final int modeTriState = 3;
    /**
     * The mode constants are instance fields; checkMode starts as modeMulti, and modeNone draws no
     * checkbox and attaches no listener.
     */
    public int checkMode = modeMulti;
    public ObjTreeAdapter(Context context, List<SettingItem> data) {
        super(context, LayoutRes.objTreeItem, data);
        inflater = LayoutInflater.from(context);
        layoutRes = LayoutRes.objTreeItem;
        items = data;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
    {
	    View row;
	    boolean isNewRow = false;

	    if(convertView == null) {
	    	row = inflater.inflate(layoutRes, null);
	    	isNewRow = true;
	    } else {
	        row = convertView;
	    }
	    
	    final LinearLayout indentView = (LinearLayout)row.findViewById(ResourceIds.linearLayoutIndent);
        final ImageView arrowView = (ImageView)row.findViewById(ResourceIds.imageViewArrow);
        final ImageView iconView = (ImageView)row.findViewById(ResourceIds.imageViewIcon);
        final TextView nodeNameView = (TextView)row.findViewById(ResourceIds.textViewNodeName);
        final ImageView checkboxView = (ImageView)row.findViewById(ResourceIds.imageViewCheck);

        // Hiding the arrow and setting the checkbox background happen only for freshly inflated
        // rows; recycled rows already have both.
        if(isNewRow) {
            ViewUtil.setVisibility(arrowView, View.GONE);
            checkboxView.setBackgroundResource(DrawableIds.checkBoxBg);
        }

        // With no data or a position out of range the row is returned unchanged, so a recycled row
        // still shows its earlier content.
        if(items == null || items.isEmpty() || position >= items.size())
        	return row;
        
        final SettingItem item = items.get(position);
        final int mode = item.getLevel();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)indentView.getLayoutParams();
        // Indent is 30 px per level: level 2 gives a left margin of 60.
        lp.setMargins(mode * 30, 0, 0, 0);
        indentView.setLayoutParams(lp);

        ViewUtil.setText(nodeNameView, item.getDisplayName());
        iconView.setImageBitmap(item.icon);
        
        int cbRes = 0;
        View.OnClickListener cbListener = null;
        // Single mode shows a check mark only on checked items and gives the box no listener.
        if(checkMode == modeSingle) {
        	if(item.checked) cbRes = DrawableIds.checkMark;
        } else if(checkMode == modeMulti || checkMode == modeTriState) {
        	final ObjTreeAdapter hThis = this;
        	final View fRow = row;
            cbRes = item.checked ? DrawableIds.checkBoxOn : DrawableIds.checkBoxOff;
            // The click only forwards to the item's listener with this adapter, the position and
            // the row; the checked state changes only if that listener changes it.
            View.OnClickListener lx = new View.OnClickListener() {
                @Override
				public void onClick(View v) {
                	ItemActionListener gb = (ItemActionListener) item.listener;
                	if(gb == null) return;
                	gb.onItemAction(hThis, position, fRow, item, null);
                }
            };
            // groups get no checkbox in tri-state mode
            if(checkMode == modeTriState && item.objType == 30) {
            	lx = null;
            	cbRes = 0;
            }
            // In multi mode the entry with objId 1 loses its checkbox when hideRootCheck is set;
            // in that case, and in the tri-state group case, cbListener stays null.
            if(checkMode == modeMulti && item.objId == 1 && MapObjSelActivity.hideRootCheck)
            	cbRes = 0;
            else
            	cbListener = lx;
		}

        if(cbRes != 0) checkboxView.setImageResource(cbRes);
        // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
        ViewUtil.setVisibility(checkboxView, cbRes != 0 ? View.VISIBLE : View.INVISIBLE);
        // Listener and clickability are set on every bind, null included, so a recycled row drops
        // the previous row's handler.
        checkboxView.setOnClickListener(cbListener);
        checkboxView.setClickable(cbListener != null);
        
        // Replaces the display name set above with prefix, label and, only when hasSuffix is set,
        // the suffix.
        CharSequence strName = oFun.fmtItemText
        (
         	item.prefix,
        	item.label,
         	item.hasSuffix ? item.suffix : ""
        );
        nodeNameView.setText(strName);
        return row;
    }
	
	/**
	 * Copies the parent's checked value into every descendant, depth first.
	 */
	public static void setChildrenChecked(SettingItem parent)
	{
		for(SettingItem item : parent.children)
		{
			item.checked = parent.checked;
			setChildrenChecked(item);
		}
	}
	
    /**
     * For each child, checks it when its id is listed, copies its state to its subtree, then
     * recurses, so a listed deeper id is checked again after being overwritten. For example, with
     * an unlisted, unchecked child A and a listed grandchild B, B is first set false, then true.
     */
    public static void markCheckedByIds(SettingItem parent, List<Integer> ids)
    {
		for(SettingItem item : parent.children)
		{
			if(ids.contains(item.objId)) item.checked = true;
			setChildrenChecked(item);
			
			markCheckedByIds(item, ids);
		}
	}
    
    /**
     * Pushes the item's state down, then up with autoTrigger false, so only an uncheck reaches
     * ancestors.
     */
    public static void refreshCheck(SettingItem item)
    {
		setChildrenChecked(item);
		updateParentState(item, false);
	}
    
	public static void updateParentState(SettingItem item, boolean autoTrigger)
	{
		if(item.parent == null)
			return;
		
		int children = item.parent.childCount();
		// A parent with no children counts as not fully checked.
		boolean checked = children > 0 ? true : false;
		
		for(SettingItem subItem : item.parent.children)
		{
			if(!subItem.checked)
			{
				checked = false;
				break;
			}
		}
		
		// Stops when the parent already matches, or when all children are checked but autoTrigger
		// is false. So with autoTrigger false, unchecking one child unchecks each checked ancestor
		// in turn, while checking the last child leaves the parent unchecked.
		if(item.parent.checked == checked || (checked && !autoTrigger))
			return;
		
		item.parent.checked = checked;
		updateParentState(item.parent, autoTrigger);
	}
	
    /**
     * For top-level entries, a listed one and its whole subtree become checked, then
     * markCheckedByIds handles listed ids further down.
     */
    public static void markCheckedInList(ArrayList<SettingItem> items, List<Integer> ids)
    {
    	for(SettingItem item : items)
    	{
			if(ids.contains(item.objId))
			{
				item.checked = true;
				setChildrenChecked(item);
			}
			markCheckedByIds(item, ids);
		}
    }
    
	/**
	 * Sets marked on item when any descendant id is listed, returning at the first hit; each group
	 * on the recursive path to that hit is also marked, since every level sets marked before
	 * returning true.
	 */
	public static boolean hasCheckedDescendant(SettingItem item, List<Integer> ids)
	{
		for(SettingItem subItem : item.children)
		{
			if(ids.contains(subItem.objId))
			{
				item.marked = true;
				return true;
			}
			if(subItem.hasChildren())
			{
				if(hasCheckedDescendant(subItem, ids))
				{
					item.marked = true;
					return true;
				}
			}
		}
		
		return false;
	}
	
	// Removes marked items and refreshes group icons, repeating until nothing more is removed
    public static void removeMarkedItems(ArrayList<SettingItem> arr, LongSparseArray icArr)
    {
    	// Walking backwards keeps the indices of entries not yet visited valid when one is
    	// removed; refreshIcon runs for each visited entry, removed or not.
    	int nCount = arr.size();
    	for(int i = nCount - 1; i >= 0; i--)
    	{
    		SettingItem subItem = arr.get(i);
    		if(subItem.marked)
    		{
    			SettingItem.removeItems(arr, i, 1);
    			subItem.marked = false;
    		}
    		refreshIcon(subItem, icArr);
    	}
    	
    	if(arr.size() != nCount) removeMarkedItems(arr, icArr);
    }
    
    /**
     * Marks listed top-level entries and, through hasCheckedDescendant, every entry or group that
     * contains a listed descendant.
     */
    public static void markHiddenByIds(ArrayList<SettingItem> items, List<Integer> ids)
    {
		for(SettingItem item : items)
		{
			if(ids.contains(item.objId))
			{
				item.marked = true;
			}
			hasCheckedDescendant(item, ids);
		}
	}
	
    /**
     * Unchecks each entry and, through setChildrenChecked, its whole subtree.
     */
    public static void clearChecked(ArrayList<SettingItem> items)
    {
		for(SettingItem item : items)
		{
			item.checked = false;
			setChildrenChecked(item);
		}
    }
    
	// Fills node from objItem (and a group's children recursively); returns false if the object is filtered out
	public static boolean fillObjNode
	(
		SettingItem node,
		VcObjItem objItem,
		ItemActionListener gb,
		LongSparseArray childCache,
		int OBJ_Type_Include_Type, 
		boolean scGroupAll, 
		int signMode, 
		boolean showChildCount, 
		boolean isFullSing)
	{
		// Rejects a missing object, or one with a zero buffer, before any node field is written.
		if(objItem==null||objItem.lpObjBuf==0)
		return false;

		boolean isTrackExt=
		(JNIOmShare.IS_3D_VIEW_FND_MSG_TYPE(objItem.iType) ||
		(objItem.iType==20 && MapObjSelActivity.includeStyle));

		// Type filter: 0 accepts all, 101 accepts only objects for which isTrackExt holds, and
		// other values need an exact type match; type 30 groups always pass so their children are
		// examined. For example, filter 7 rejects type 8 but continues into type 30.
		if(OBJ_Type_Include_Type!=0 &&
			((OBJ_Type_Include_Type != 101 && OBJ_Type_Include_Type != objItem.iType) ||
			(OBJ_Type_Include_Type==101 && !isTrackExt))
			&& objItem.iType!=30)
		{
			return false;
		}

		// With signMode 1, a type 8 object passes only when its track draw data exists and
		// iShowType equals LengthUnitIds.trackShowType.
		if(signMode == 1 && objItem.iType == 8)
		{
			VcMapTrack tSign = StringUtil.convertObj
			(
				JNIOMapSrv.GetObjItemObjSign
				(objItem.lpThis, 0, 8), VcMapTrack.class);

			if(tSign == null)
				return false;
			VcMapTrackDraw tDraw = tSign.mtd;
			if(tDraw == null)
				return false;
			if(tDraw.iShowType != LengthUnitIds.trackShowType)
				return false;
		}

		byte[] buf = JNIOMapSrv.GetObjItemObjName(objItem.lpThis, 0);
		if(buf == null)
			return false;
		
		int iMarkIcon = -1;
		
		if(objItem.iType == 7)
		{                
			iMarkIcon = JNIOMapSrv.GetObjMapBufMarkIcon(objItem.lpObjBuf);
			// only marks carrying extended info pass
			if(isFullSing && OBJ_Type_Include_Type == 7)
			{
				VcMapSign mSign = StringUtil.convertObj(JNIOMapSrv.GetObjItemObjSign
				(objItem.lpThis, 0, objItem.iType), VcMapSign.class);
				if(mSign == null)
					return false;
				VcMapSignExtInfo extInfo = mSign.ei;
				if(extInfo.idExt == 0 && extInfo.nIdExtBak == 0)
					return false;
			}
		}

        // Node fields are written only after every filter has passed, so a rejected node stays
        // blank.
        node.label = StringUtil.bytesToStr(buf);
        node.objId = objItem.idObj;
        node.objType = objItem.iType;
        node.iconIndex = iMarkIcon;
        node.icon = oFun.getObjIcon(objItem, childCache, 0);
        node.listener = gb;

		if(objItem.iType == 30)
		{
			VcObjGroup objGroup = (VcObjGroup)JNIOMapSrv.GetObjMapBufSign(
				objItem.lpObjBuf, objItem.iType);
			if(objGroup == null)
				return false;

			// With scGroupAll, an encrypted group is kept with icon variant 1 and its children are
			// not read.
			if(scGroupAll && objGroup.bCrypt != 0)
			{
                node.encrypted = true;
                node.icon = oFun.getObjIcon(objItem, childCache, 1);
                return true;
			}

			// Appends the total child count: a group named Roads with nAllChild 5 becomes
			// Roads[5].
			if(showChildCount)
                node.label += ("[" + objGroup.nAllChild + "]");
			
			// Stored only for groups; refreshIcon uses it to pick the open or closed icon.
			node.objItem = objItem;
			
			for(int j = 0; j < objGroup.nChild; j++)
			{
				VcObjItem item = JNIOMapSrv.GetObjItemObjItem(objGroup.lpChild, j);
				if(item == null)
					continue;

				SettingItem subItem = new SettingItem("", -1);
				// The child is attached before filling and detached again when rejected.
				node.addChild(subItem);
		        
		        boolean isOk = fillObjNode(subItem, item, gb, childCache,
		            OBJ_Type_Include_Type, scGroupAll, signMode, showChildCount, isFullSing);
                // Under a type filter other than 30, a subgroup left with no children is dropped:
                // with filter 7, a subgroup holding only type 8 objects ends up empty and is
                // removed. Because inner groups finish first, nested empty groups collapse upward.
                boolean isNull = OBJ_Type_Include_Type != 0 &&
                        item.iType == 30 &&
                        subItem.childCount() == 0 &&
                        OBJ_Type_Include_Type != 30;
                if (!isOk || isNull)
                    node.removeChild(subItem);
			}
		}
		
		return true;
	}

	public static void addGroupChildren(
		ArrayList<SettingItem> items,
        VcObjItem groupObj,
        ItemActionListener listener,
        LongSparseArray iconCache,
        boolean includeHidden,
        boolean requireSign)
	{
		if(groupObj==null||groupObj.lpObjBuf==0)
			return;

		if(groupObj.iType!=30)
			return;

		VcObjGroup objGroup = (VcObjGroup)JNIOMapSrv.GetObjMapBufSign(
			groupObj.lpObjBuf, groupObj.iType);
		if(objGroup == null)
			return;

		for(int j = 0; j < objGroup.nChild; j++)
		{
			VcObjItem item = JNIOMapSrv.GetObjItemObjItem(objGroup.lpChild, j);
			if(item == null)
				continue;

			SettingItem subItem = new SettingItem("", -1);
			items.add(subItem);

			// Each non-null child becomes a top-level entry, with no type filter, no sign mode and
			// no child counts; groups among them are filled recursively.
			fillObjNode(subItem, item, listener, iconCache,
		            0, includeHidden, 0, false, requireSign);
		}
	}

	public static boolean updateItemNode
	(
		SettingItem node,
		VcObjItem objItem,
		ItemActionListener gb,
		LongSparseArray childCache,
		int OBJ_Type_Require,
		boolean scGroupAll)
    {
		if(objItem==null ||objItem.lpObjBuf==0)
			return false;

		// When the node already holds another object, a new node is inserted at its index in the
		// parent and filled instead, pushing the old node one place down; a node with no parent,
		// or not found in it, ends the call with false.
		if(node.objId!=0 &&
		node.objId!=objItem.idObj)
		{
			SettingItem parent=node.getParent();
			if(parent==null)
				return false;

			int index=parent.children.indexOf(node);
			if(index<0)
				return false;

			node=new SettingItem("", -1);
			parent.addChildAt(index,node);
		}

		byte[] buf = JNIOMapSrv.GetObjItemObjName(objItem.lpThis, 0);
		if(buf == null)
			return false;
		
		int iMarkIcon = -1;
		String strName = StringUtil.bytesToStr(buf);
		
		if(objItem.iType == 7)
		{                
			iMarkIcon = JNIOMapSrv.GetObjMapBufMarkIcon(objItem.lpObjBuf);
		}
		else if(objItem.iType == 30)
		{
	        // The group's count comes from the object sign; if that lookup gives null, the name
	        // stays plain.
	        VcObjGroup objGroup = StringUtil.convertObj(JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, 
	        		30), VcObjGroup.class);
	        if(objGroup != null)
	        	strName += StrUtil.format("[%d]", objGroup.nAllChild);
		}
		
        node.label = strName;
        node.objId = objItem.idObj;
        node.objType = objItem.iType;
        node.iconIndex = iMarkIcon;
        node.icon = oFun.getObjIcon(objItem, childCache, 0);
        node.listener = gb;

        if(objItem.iType == 30)
        {
 		    VcObjGroup objGroup = (VcObjGroup)JNIOMapSrv.GetObjMapBufSign(objItem.lpObjBuf, 
 		    		objItem.iType);
			if(objGroup == null)
				return false;
			
			if(scGroupAll && objGroup.bCrypt != 0) 
			{
                node.encrypted = true;
                node.icon = oFun.getObjIcon(objItem, childCache, 1);
                return true;
			}
			
			// Reconciles children in order. iNode is the next position; children whose ids differ
			// are removed until one matches, and if none is left a new child is appended. For
			// example, existing [4,5,6] against group [5,6]: 4 is removed, and 5 and 6 are reused.
			int j;
			int iNode = 0;
			for(j = 0; j < objGroup.nChild; j++)
			{
				VcObjItem item = JNIOMapSrv.GetObjItemObjItem(objGroup.lpChild, j);
				// A null child ends the call with false, leaving the children already updated as
				// they are.
				if(item == null)
					return false;
				
				SettingItem cItem = node.getChild(iNode);
                while (cItem != null && cItem.objId != item.idObj) {
					cItem.removeSelf();
					cItem = node.getChild(iNode);
				}
				
				if(cItem == null)
				{
					cItem = new SettingItem("", -1);
					node.addChild(cItem);
				}

				boolean bOk = updateItemNode(cItem, item, gb, childCache, OBJ_Type_Require, scGroupAll);
				if(!bOk)
					return false;
				iNode++;
			}
			
			// Removes surplus children left after the last match: existing [5,6,7] against [5,6]
			// drops 7.
			while(node.childCount() > iNode) 
				node.removeChildAt(iNode);
        }
        
        return true;
    }

	public static void collectCheckedIds(
		ArrayList<Integer> result,
		ArrayList<SettingItem> items,
		int filterGroupType)
	{
		for(int i = 0; i < items.size(); i++)
		{
			SettingItem item = items.get(i);
			// The groupType filter applies only at this level; recursive calls pass -1.
			if(filterGroupType >= 0 && item.groupType != filterGroupType)
				continue;
			
			// A checked entry adds its own id and its subtree is not visited; only unchecked
			// entries are searched for checked children.
			if(item.checked)
			{
				int objId = item.objId;
				int iObjType = item.objType;
				// These flags are only set to true here, never cleared.
				if(iObjType == 30)
					MapObjSelActivity.hasGroupSel = true;
				if(iObjType == 20)
					MapObjSelActivity.hasStyleSel = true;

				result.add(objId);
			}
			else if(item.childCount() > 0)
			{
				collectCheckedIds(result, item.children, -1);
			}
		}
	}

    public static void refreshIcon(SettingItem node, LongSparseArray icArr)
    {
        int iType = node.objType;
        int iMarkIcon = node.iconIndex;

        if (iType != 30) {
            return;
        }
        // Groups use icon variant 2 when open and 3 when closed, taken from the stored object if
        // present, otherwise from the generic type icon.
        int bArr = node.open ? 2 : 3;
        Object objItem = node.objItem;
        if (objItem != null) {
            node.icon = oFun.getObjIcon((VcObjItem) objItem, icArr, bArr);
            return;
        }
        node.icon = oFun.getObjTypeIcon(icArr, iType, bArr, iMarkIcon, -1);
    }
}
