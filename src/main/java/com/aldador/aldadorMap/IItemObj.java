/*
 * Holds one row of a settings-style list, with a tree of child rows, plus static helpers that work
 * on flat lists of such rows. Rows whose iItemId is ID_ITEMID_EMPTY act as separators that split
 * the list into groups, and GetIosItemRes uses them to give each row a top, center, bottom or
 * single background. ExpandItem turns a flat list into a visible tree by inserting a row's
 * children after it or removing its deeper rows, using nLevel to find where a subtree ends. A row
 * may also carry a choice list with iListIndex as the current pick, which can be copied into
 * sSubTitle.
 */
package com.aldador.aldadorMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IItemObj {

	public static final int	ID_ITEMID_EMPTY		= -1;		//空白项,不显示背景,不可点击
	public static final int ID_ITEMID_NONE      =  0;		//无关联ID
	
	public static final int RES_IOS_TOP     	= 0;		//ios风格,顶部样式
	public static final int RES_IOS_CENTER  	= 1;		//中间样式
	public static final int RES_IOS_BOTTOM  	= 2;		//底部样式
	public static final int RES_IOS_ONE   		= 3;		//独占样式
	public static final int RES_IOS_EMPTY   	= 4;		//无效样式

	
    /**
     * Tree depth; addChild sets it one deeper than the parent, and ExpandItem compares it to find
     * the end of a subtree.
     */
    int nLevel = 0;
    boolean bExpanded = false;
    IItemObj parent = null;
    ArrayList<IItemObj> childList = new ArrayList<IItemObj>();
    //-------------------------------
    String strName = new String();			//显示文本,必要,默认""
    boolean bSelected = false;				//是否选中
    int     iImgRes = 0;					//图片资源ID
    
	//子类添加的属性
    public 	int 	iItemId		= 0;		//项目ID,必要,默认ID_ITEMID_NONE
    public 	int  	iItemType 	= 0;		//项目类型
    public  String  sSubTitle	= null;     //次级标题
    
    public  int 	iData    	= 0;    	//数据
    public	long	lData		= 0;
    public	boolean	bData		= false;
    public  String	sData		= null;
    public  Object 	oData   	= null;
    public  Object 	oData1   	= null;
    public  Object 	oData2   	= null;
    public  int  	iData1  	= 0;
    public  int  	iData2  	= 0;
    
    /**
     * Index into strListData and iListData, read as parallel lists: the text and the int value of
     * one choice share an index.
     */
    public int 			iListIndex = 0;
    public ArrayList<String> strListData = null;
    public ArrayList<Integer> iListData = null;
    
    public String getListSelectTxt(){

    	// Returns null when there is no list or iListIndex lies outside it.
    	String s = null;
    	if(strListData != null){
    		int nCnt = strListData.size();
    		if(iListIndex >= 0 && iListIndex < nCnt){
    			s = strListData.get(iListIndex);
    		}
    	}
    	return s;
    }
    
    public int getListSelectInt(){
    	
    	// Yields 0 when there is no list or the index is out of range; the bound is taken from
    	// strListData.
    	int i = 0;
    	if(strListData != null){
    		int nCnt = strListData.size();
    		if(iListIndex >= 0 && iListIndex < nCnt){
    			i = iListData.get(iListIndex);
    		}
    	}
    	return i;
    }
    
    public void setListIndexWithIntData(int iData, int iDefault){
    	
    	// Falls back to iDefault when there is no list, when the current index is already out of
    	// range, or when no value matches; otherwise takes the first match. Example: iListData
    	// [10, 20, 30] with iData 20 gives iListIndex 1.
    	do{
    		if(strListData == null){ iListIndex = iDefault; break; }
    		int nCnt = strListData.size();
    		if(iListIndex < 0 || iListIndex >= nCnt){ iListIndex = iDefault; break; }
    		
    		for(int i = 0; i < nCnt; i++){
    			
    			if(iListData.get(i) != iData)continue;
    			iListIndex = i;
    			return;
    		}
    		iListIndex = iDefault; break;
    	}while(false);    
    }
    
    public void refreshSubTitle() {
    
    	sSubTitle = getListSelectTxt();
    }
    
    public static IItemObj getIItemObjByIndex(ArrayList<IItemObj> l, int nIndex) {
    	
    	IItemObj iobj = null;
    	int nCnt = 0;
    	
    	do{
    		if(l == null){ break; }
    		nCnt = l.size();
    		if(nIndex < 0 || nIndex >= nCnt){ break; }
    		iobj = l.get(nIndex);
    	}while(false);
    	
    	return iobj;    	
    }
    
    public static IItemObj getIItemObjByIItemId(ArrayList<IItemObj> l, int iItemId) {
    	
    	IItemObj iobj = null;
    	do{
    		// The empty and no-id values are never looked up, so rows using them are never
    		// returned; otherwise the first row with that id wins.
    		if(iItemId == ID_ITEMID_EMPTY || iItemId == ID_ITEMID_NONE){ break; }
    		if(l == null){ break; }
    		for(IItemObj o : l){
    			if(o.iItemId != iItemId)continue;
    			
    			iobj = o; break;
    		}
    	}while(false);

    	return iobj;    	
    }
    
    public static boolean refreshSubTitleByIItemId(ArrayList<IItemObj> l, int iItemId) {
    
    	IItemObj iobj = getIItemObjByIItemId(l, iItemId);
    	if(iobj != null){
    		
    		iobj.refreshSubTitle();
    	}
    	
    	return iobj != null;
    }
    
    public static void refreshSubTitleByArrayList(IItemObj o) {
    
    	do{
    		if(o == null){ break; }
    		// Reads oData as a list of texts and iData as the chosen index; sSubTitle is left
    		// unchanged if either is missing or out of range.
    		if(o.oData == null || !(o.oData instanceof ArrayList<?>)){ break; }
    		if(o.iData < 0){ break; }
    
        	@SuppressWarnings("unchecked")
    		ArrayList<String>	sList = (ArrayList<String>)o.oData;
    		if(o.iData >= sList.size()){ break; }
    		
    		o.sSubTitle = sList.get(o.iData);
    	}while(false);
    }
    
    public  IItemObj(String name) {
        strName = name;
    }
    
    public  IItemObj(String name, int iItemId) {
        strName = name;
        this.iItemId = iItemId;
    }
    
    public  IItemObj(Object obj) {
        this.oData = obj;
    }
    
    public  IItemObj() {
    }
 
	//Getter & Setter

    public String getName() {
        return strName;
    }
    public int getLevel() {
        return nLevel;
    }
    public void setLevel(int nLevel) {
        this.nLevel = nLevel;
    }

    public boolean isExpanded() {
        return bExpanded;
    }

    public void setExpanded(boolean bExpanded) {
        this.bExpanded = bExpanded;
    }

    public ArrayList<IItemObj> getChildList() {
        return childList;
    }

    public boolean hasChild() {
        return (childList == null || childList.size() == 0) ? false : true;
    }

    public int getChildCount() {
        return childList == null ? -1 : childList.size();
    }

    /**
     * Sets the child's parent and makes its depth one more than this row's.
     */
    public void addChild(IItemObj c) {
        childList.add(c);
        c.parent 	= this;
        c.nLevel 	= nLevel + 1;
    }

    public void addChild(int index, IItemObj c) {
        childList.add(index, c);
        c.parent 	= this;
        c.nLevel 	= nLevel + 1;
    }

    public IItemObj getChild(int index) {
        return (childList == null || index < 0 || index >= childList.size()) ? null : childList.get(index);
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.childList.remove(this);
        }
    }

    public boolean hasParent() {
        return parent != null;
    }

	//static funtions
	public static int GetIosItemRes(int iItemType) {
		
		// Any other type, including RES_IOS_EMPTY, maps to the empty background.
		int iResId = R.drawable.table_bg_empty;
		if(iItemType == RES_IOS_TOP) {
			iResId = R.drawable.c_table_bg_top;
		}
		else if(iItemType == RES_IOS_CENTER) {
			iResId = R.drawable.c_table_bg_center;
		}
		else if(iItemType == RES_IOS_BOTTOM) {
			iResId = R.drawable.c_table_bg_bottom;	
		}
		else if(iItemType == RES_IOS_ONE) {
			iResId = R.drawable.c_table_bg_one;			
		}
		
		return iResId;
	}
	
	public static int GetIosItemRes(List<IItemObj> l, int iPos) {

		int nCnt = l.size();
		int nResId = 0;
		do{
			// A list edge or an empty neighbour counts as no neighbour. Example: for [EMPTY, A, B,
			// EMPTY, C], A gets top, B bottom and C the single style; a position outside the list
			// returns 0.
			if(iPos < 0 || iPos >= nCnt){ break; }
			
			IItemObj item = l.get(iPos);
			if(item.iItemId == ID_ITEMID_EMPTY){ nResId = R.drawable.table_bg_empty; break; }

			boolean bHasPre 	= true;
			boolean bHasNext 	= true;
			if(iPos <= 0 || l.get(iPos - 1).iItemId == ID_ITEMID_EMPTY){ bHasPre = false; }
			if(iPos >= (nCnt - 1) || l.get(iPos + 1).iItemId == ID_ITEMID_EMPTY){ bHasNext = false; }
			
			if(bHasPre && bHasNext){ nResId = R.drawable.c_table_bg_center; break; }
			if(bHasPre){ nResId = R.drawable.c_table_bg_bottom; break; }
			if(bHasNext){ nResId = R.drawable.c_table_bg_top; break; }
			nResId = R.drawable.c_table_bg_one;
		}while(false);
		
		return nResId;
	}
	
	public static int ExpandItem(ArrayList<IItemObj> arrayRoot, int position, int nFlag) {
		
		// Returns how many children were inserted on expand, and -1 when nothing was inserted,
		// including every collapse.
		int nOffset = -1;
		IItemObj obj = arrayRoot.get(position);
		if (obj == null) {
			return nOffset;
		}

		if (obj != null && !obj.isExpanded()) {
			// nFlag 2 means collapse only and nFlag 1 expand only; any other value toggles.
			if(nFlag == 2){
				//仅闭合操作
			}else{
				obj.setExpanded(true);
				
				// Children go in collapsed, right after the row, so grandchildren do not appear.
				// Example: a row at position 3 with two children puts them at 4 and 5 and returns
				// 2.
				int level = obj.getLevel() + 1;
				nOffset 	= 0;
				for (IItemObj o : obj.getChildList()) {
					o.setLevel(level);
					o.setExpanded(false);
					arrayRoot.add(position + 1 + nOffset, o);
					nOffset++;
				}
			}	
		} else {
			if(nFlag == 1){
				//仅展开操作
			}else{
				obj.setExpanded(false);
				
				ArrayList<IItemObj> temp = new ArrayList<IItemObj>();
				// Collects following rows while they are deeper than this row, stopping at the
				// first row at the same or a shallower depth.
				for (int i = position + 1; i < arrayRoot.size()
						&& obj.getLevel() < arrayRoot.get(i).getLevel(); i++) {
					temp.add(arrayRoot.get(i));
				}
				arrayRoot.removeAll(temp);
			}
		}

		return nOffset;
	}

	public static void ExpandAllItem(ArrayList<IItemObj> arrayRoot) {
		
		// Walks from the end so that children inserted after position i never shift rows still to
		// be visited; inserted children are not visited, so only one level opens.
		for(int i=arrayRoot.size()-1;i>=0;i--){
			ExpandItem(arrayRoot, i, 1);
		}

	}
}
