/*
 * Lets the user pick which attributes a batch change of map objects applies, working on a copy of
 * the VcMapObjModifty passed in. onCreate must read the extras and load the attribute descriptions
 * for the object type before any view is built, because both the copy and the attribute count come
 * from that step. Each toggle writes one byte into modifyCopy.baAttr and rebuilds the list, and
 * the name-rule item round-trips through BatModifyNameActivity. Confirming validates the flags,
 * checks a folder move against the native tree, and returns modifyCopy as the result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class BatModifyCfgActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener,SlipButton.OnSlipChangeListener
{
	/**
	 * Item ids come from native code at construction; refreshItemList and onItemClick compare list
	 * ids against them.
	 */
	final int nameRuleItemId = JNIOCommon.IDC_BTN_NAME_RULE();
	final int nameItemId = JNIOCommon.IDC_CK_BMC_NAME();
	final int showProjItemId = JNIOCommon.IDC_CK_BMC_SHAPE_SHOW_PROJ();
	final int lineWidthItemId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_WIDTH();
	final int lineAlphaItemId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_ALPHA();
	final int lineColorItemId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_CLR();
	final int areaAlphaItemId = JNIOCommon.IDC_CK_BMC_SHAPE_AREA_ALPHA();
	final int areaColorItemId = JNIOCommon.IDC_CK_BMC_SHAPE_AREA_CLR();
	
	/**
	 * Received from the caller and not edited here; prepareModifyCopy copies from it, including
	 * when the default button is pressed.
	 */
	VcMapObjModifty objModify; //设定修改标记
	/**
	 * Working copy that the toggles edit and that confirm returns.
	 */
	VcMapObjModifty modifyCopy; //备份参数
	
	TextView titleView;
	Button titleLeftButton, confirmButton;
	ListView itemListView;
	Button toolLeftButton, toolRightButton;
	
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	
	int[] idList; //预设选项
	int parentId; //预设
	int extFlag; //预设
	boolean dstIsCompany; //目的地组是否企业组
	
	/**
	 * Holds one entry per attribute, in the same order as baAttr; attrCount is its length.
	 */
	VcMixDataInt1Txt2[] bmpInfos = null;
	int attrCount = 0; //属性数量
	
	/**
	 * The rule object goes through ActivityHelper.deepCopy, and baAttr is copied for attrCount
	 * bytes, so attrCount must be set first, as loadResBmpInfo does.
	 */
	public void prepareModifyCopy()//加载设定
	{
		//设定
		modifyCopy = new VcMapObjModifty();
		modifyCopy.nrm = StringUtil.cast(ActivityHelper.deepCopy(objModify.nrm), VcNameRuleModifty.class);
		modifyCopy.iObjType = objModify.iObjType;
		
		modifyCopy.iAttrCnt = attrCount;
		modifyCopy.baAttr = ActivityHelper.copyBytes(objModify.baAttr, modifyCopy.iAttrCnt);
	}
	
	/**
	 * Returns false when no modify object was passed or when native code has no attribute info for
	 * its type; onCreate then finishes.
	 */
	public boolean loadResBmpInfo()//加载设定项目信息
	{
		if(null == objModify)
			return false;
		
		bmpInfos = JNIOCommon.GetBatModifyResBmpInfo(objModify.iObjType);
		if(null == bmpInfos)return false;
		
		attrCount = bmpInfos.length;
		
		prepareModifyCopy(); //加载设定
		
		return true;
	}
	
	/**
	 * Rebuilds items from scratch over all attrCount entries. Native code decides which entries
	 * become visible toggles, and each toggle's index points back into baAttr. When the name
	 * attribute is on, a custom-rule entry follows it.
	 */
	public void refreshItemList()//刷新设定
	{
		items.clear();
		
		ListItem item = null;
		
		// Holds the show-projection flag for the rest of the loop, so the line and area attributes
		// see it only if they come after that entry in bmpInfos.
		int iDataLineShow=0;
		
		for(int i = 0; i < attrCount; i++)
		{
			VcMixDataInt1Txt2 infi = bmpInfos[i];
			item = null;
			if(JNIOCommon.IsShowBatModifyResBmpItem(objModify.iObjType, extFlag, infi.iData))
			{
				item = new ListItem(StringRes.translateWithContext(infi.strData2, infi.strData1), infi.iData);
				item.type = 2; //开关项
					
				item.checked = modifyCopy.baAttr[i] != 0 ; 
				item.slipListener = this;
				item.index = i;
				
				items.add(item);
			}
			
			if(infi.iData == nameItemId && modifyCopy.baAttr[i] != 0)//自定义规则
			{   
				item = new ListItem(StringRes.translate("自定义规则"), nameRuleItemId);//自定义规则
				item.type = 32768;
				items.add(item);
			}
			
			//线面数据二级处理
			if(objModify.iObjType == 13) 
			{
				if(infi.iData == showProjItemId)
					iDataLineShow = modifyCopy.baAttr[i] != 0 ? 1 : 0;
				if(infi.iData == lineWidthItemId || infi.iData == lineAlphaItemId || 
				   infi.iData == lineColorItemId || infi.iData == areaAlphaItemId || infi.iData == areaColorItemId)
				{
					// With show-projection on, the line and area flags are forced to 1 in the copy
					// even when their toggle is hidden, and visible ones are shown checked and
					// disabled. For example, with show-projection on and line width off, line
					// width's byte becomes 1.
					if(1 == iDataLineShow)//选中后这些设定需要一同选中
						modifyCopy.baAttr[i] = 1;
					if(null != item)
					{
						if(1 == iDataLineShow)item.checked = true; 
						item.enabled = 1 == iDataLineShow ? false : true; 
					}
				}	
			}
		}

		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
		super.onActivityResult(requestCode, resultCode, intent);
		if (0 <= ViewUtil.handleActivityResult(this, requestCode, resultCode, intent))
        	return;
    	
    	Bundle bundle = ViewUtil.getResultBundle(resultCode, intent);
		if (null == bundle)
			return;
		
		// Request 10001 is the custom-rule screen started from onItemClick; the rule it returns
		// replaces the copy's rule.
		if(requestCode == 10001) //批量修改配置->自定义规则
		{
			VcNameRuleModifty nrm = StringUtil.cast(bundle.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
			if (null == nrm)
				return;
			modifyCopy.nrm = nrm;
		}
    }

	@Override
	public void onClick(View v)
	{
		if(v == titleLeftButton)
		{
			finish();
		}
		else if(v == confirmButton) //应用
		{
			// Confirming is rejected while every flag is 0.
			boolean flagAllUn = true; //是否全部未选中
			for(int i = 0; i < modifyCopy.iAttrCnt; i++)
			{
				if(0 == modifyCopy.baAttr[i])continue;
				flagAllUn = false;
				break;
			}
			if(flagAllUn)
			{
				oFun.showAlert(this, null, //您必须至少选中一项修改内容
					StringRes.translate("您必须至少选中一项修改内容"));
				return;
			}
			//------------------------------------------------------
			boolean flagMove = modifyCopy.baAttr[1] != 0 ? true : false; //是否移动到目标文件夹
			if(flagMove)
			{
				if(parentId == 0)
				{
					oFun.showMessage(this,
						StringRes.translateWithContext("奥维对象", "无法批量移动到目标文件夹"));//奥维对象:无法批量移动到目标文件夹
					return;
				}
				
				if(idList == null || idList.length <= 0)//判断是否有对象
				{
					oFun.showMessage(this,
							StringRes.translateWithContext("奥维对象", "无法批量移动到目标文件夹"));//奥维对象:无法批量移动到目标文件夹
					return;
				}
				
				if(dstIsCompany) //如有弹提示框不支持批量修改
				{
					oFun.showMessage(this, StringRes.format("%s\n%s: %s",
						    StringRes.translate("不支持通过批量修改, 将对象移动到企业云收藏夹下"),//不支持通过批量修改, 将对象移动到企业云收藏夹下
							StringRes.translate("提示"), StringRes.translateWithContext("奥维对象", "请不要勾选文件夹选项")));
					return;
				}
				
				//Lib移动判断
				JNIOMapSrv.LockObj(true);	
				JNIOMapSrv.SelectObjItemInTree(idList, false, 0);
				VcObjItem moveFlag = JNIOMapSrv.CanMoveSelectedObjItemInTree(parentId, false,false);
				JNIOMapSrv.UnLockObj(true);	
			
				if(null == moveFlag)
				{
					oFun.showMessage(this,
						StringRes.translateWithContext("奥维对象", "无法批量移动到目标文件夹"));//奥维对象:无法批量移动到目标文件夹
					return;
				}
			}			
			//------------------------------------------------------
			Bundle bundle = new Bundle();
			bundle.putSerializable("oMapObjModify", modifyCopy);

			ViewUtil.finishWithResult(this, bundle);
		}
		else if(v == toolLeftButton) //默认
		{
			// Default restores the copy from objModify, discarding toggles and any custom rule,
			// then redraws the list.
			prepareModifyCopy();
			refreshItemList();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
       
        if (!readBundleData())
        {
        	finish();
        	return; 
        }
        
        // Besides loading the attribute info, this builds modifyCopy, which the title below needs
        // for iObjType.
        if(!loadResBmpInfo())//加载项目信息
        {
        	LogUtil.logError(this, "getResBmcInfo error");
        	finish();
        	return; 
        }
        
        setContentView(R.layout.list_title_tool_bar);
	    
	    titleView = (TextView)findViewById(R.id.textView_tTitle);
	    this.titleLeftButton = (Button)findViewById(R.id.btn_titleLeft); 
	    confirmButton = (Button)findViewById(R.id.btn_titleRight); 
	    itemListView = (ListView)findViewById(R.id.listView_l);
	    
	    LinearLayout toolLayout = (LinearLayout)findViewById(R.id.linearLayout_toolbarBtnTxtBtn);
	    toolLeftButton = (Button)findViewById(R.id.btn_toolLeft);
	    toolRightButton = (Button)findViewById(R.id.btn_toolRight);
	    
	    setTitles();

		ViewUtil.setVisibility(this.confirmButton, View.VISIBLE);  
	    this.titleLeftButton.setOnClickListener(this);
	    confirmButton.setOnClickListener(this);  
	    itemListView.setOnItemClickListener(this);

	    toolLeftButton.setOnClickListener(this);
	    toolRightButton.setOnClickListener(this);
	    
	    String title = StringRes.format("%s[%s]", StringRes.translate("批量修改配置"), //批量修改配置
	    		TimeUtil.getObjTypeName(modifyCopy.iObjType));
	    ViewUtil.setText(titleView, title);
	    adapter = new ListItemAdapter(this, items);   
	    itemListView.setAdapter(adapter);  
	    
		refreshItemList();
	}

	@Override
	protected void onDestroy()
	{
        super.onDestroy();
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int key;
		
		if(parent == itemListView)
		{		

			ListItem item = items.get(position);
			if(null == item)return;

			// For a toggle row, the tap is routed through its slip listener with the opposite
			// state, so row taps and switch slides share onSlipChange.
			if(item.type == 2)
			{
				item.slipListener.onSlipChange(item.slipView, !(item.checked)); 
			}
			
			key = item.id;

			StringRes.markUsed(key);
			
			if(key == nameRuleItemId) //自定义规则
			{
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("oNameRuleModifty", modifyCopy.nrm);
				
				ViewUtil.startActivityForResult(this, BatModifyNameActivity.class,
						10001, bundle);
			}
		}	
	}
	
	@Override
	public void onSlipChange(View view, boolean flag) //开关按钮切换回调
	{
		// The index stored on the item maps the switch back to its baAttr slot; the list is
		// rebuilt so that dependent rows update.
		ListItem item = ListItem.fromView(view);
		if (null == item)
			return;
		
		int index = item.index;
		
		modifyCopy.baAttr[index] = (byte)(flag ? 1 : 0);
		
		refreshItemList();
	}
	
	/**
	 * A missing modify object does not fail here; loadResBmpInfo rejects it later.
	 */
	boolean readBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (null == bundle)
		{
			LogUtil.logError(this, "InitBundleData bundle == null");
			return false;
		}
		
		objModify = StringUtil.cast(bundle.getSerializable("oMapObjModify"), VcMapObjModifty.class);
		idList = bundle.getIntArray("idList");
		extFlag = bundle.getInt("iExtFlag");
		parentId = bundle.getInt("idParent");
		bundle.getBoolean("bCompany");
		dstIsCompany = bundle.getBoolean("bDstGroupIsComp");
		return true;
	}
	
	void setTitles()
	{		
		ViewUtil.setText(titleView, StringRes.translate("批量修改配置"));//批量修改配置
		ViewUtil.setText(confirmButton, StringRes.translate("确定"));
		ViewUtil.setText(toolLeftButton, StringRes.translate("默认"));//恢复默认
	}
}
