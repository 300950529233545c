/*
 * Lets the user browse a company cloud as nested groups, open groups (asking for a password when
 * one is needed), and delete, download or edit the selected objects. The breadcrumb stack holds
 * the path, and its top ListItem supplies the group id, password and rights for each request.
 * reloadList sends a list request, and the native reply arrives in onCmdCallback, which copies it
 * into cloudListPtr/cloudObjCount before buildList turns it into rows. A download runs through a
 * native handle, and while that handle is nonzero the command replies go to the download engine
 * instead of the list code. Callbacks are registered in onCreate before the first request and
 * unregistered in onDestroy before the native list is freed.
 */
package com.aldador.aldadorMap;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class CompShareCloudMgrActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, CmdCallbackListener, OnItemActionListener
{
	/**
	 * Passed to every native call and callback registration here; nothing in this class changes
	 * it, so it stays true.
	 */
	boolean isCompany = true;	//是否是企业云端管理	
    ArrayList<ListItem>	items = new ArrayList<>();
	ItemListAdapter itemAdapter = null;
    /**
     * Set at the end of onCreate and cleared first thing in onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    public static CompShareCloudMgrActivity currentInstance;//当前实例
    
    ListView listView;
    TitleBar titleBar;
    ToolBarViews toolBar;
    BreadcrumbStack pathStack;

	/**
	 * Handed to oFun.loadIcon for every row, so icons are reused across rebuilds of the list.
	 */
	LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<>();
	/**
	 * Nonzero exactly while a download object exists: startDownload refuses to start when it is
	 * set, cancelDownload deletes it and zeroes it, and onCmdCallback routes replies to it while
	 * it is set.
	 */
	long downloadHandle;
	/**
	 * Native copy of the latest list reply, with cloudObjCount objects; every lookup by id or name
	 * passes both, and both are zero after a failed reply or onDestroy.
	 */
	long cloudListPtr;
	int cloudObjCount;
	
	private final View.OnClickListener breadcrumbClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			if (!(v instanceof TextView)) return;
			TextView tv = (TextView) v;

			// A negative index means the tapped view is not one of the breadcrumb views.
			final int index = pathStack.indexOfView(tv);
			if (index < 0) {
				oFun.showMessage(CompShareCloudMgrActivity.this, StringRes.get("未知错误"));
				return;
			}
			
			// Trims the path back to the tapped crumb, then requests the listing for whatever
			// entry is now on top.
			pathStack.popTo(index);
			reloadList();
		}
	};
	
	CfaProgressDialog progressDialog = null;

	private void showMoreMenu() 
	{
		String[] menuItems = new String[] 
		{
			StringRes.get("新建分组"),
			StringRes.get("删除"),
			StringRes.get("查看下载"),
			StringRes.get("反选"),
		};
		// The which index follows the order of menuItems: 0 group settings, 1 delete, 2 download
		// view, 3 invert.
		InputDialog.showList(this, StringRes.get("更多"), menuItems, (dialog, which) -> 
		{
			if(which == 0){
				openGroupSettings(false);
			}else if(which == 1){
				deleteSelected();
			}else if(which == 2){
				ViewUtil.startActivity(this, CompOsDataMgrActivity.class, null);
			}else if(which == 3){
				// Inverts each row, so checked rows become unchecked and the reverse.
				for(ListItem item:items){item.checked = !item.checked;}
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	boolean hasRight(int right)//查看当前分组的权限
	{
		// Rights come from the top breadcrumb item, which addObjectItem fills from the opened
		// group's iDataRight. Every bit of right must be set: rights 0b0110 passes for 0b0010 but
		// fails for 0b0011.
		final ListItem current = StringUtil.getLastOfType(pathStack.peek(),ListItem.class);  if(current == null) return false;
		return ((current.rights & right) == right);
	}

	@Override
	public void onBackPressed() 	//返回，即是弹出上一级
	{
		// A depth of 1 means only the root crumb remains, so Back closes the screen instead of
		// popping.
		int iDepth = pathStack.size();
		if(iDepth >= 2)//至少剩一层
		{
			pathStack.popTo(iDepth - 2);
			reloadList();
		}
		else
			finish();
	}

	void initTitles()
	{
		ViewUtil.setText(titleBar.title, StringRes.get("企业共享云端管理"));
		ViewUtil.setText(titleBar.menu, StringRes.get("菜单"));
		ViewUtil.setText(toolBar.newGroup, StringRes.get("上传"));
		ViewUtil.setText(toolBar.download, StringRes.get("下载"));		
		ViewUtil.setText(toolBar.attribute, StringRes.get("属性"));
	}
	

	public boolean isNameUsedByOther(String name, long objId)
	{
		// Returns false when no object has the name or its header cannot be read, and true only
		// when the match has a different id, so an object may keep its own name.
		long lpObj = JNIOmClient.FindOsCloudObjByName(isCompany, cloudListPtr, cloudObjCount, name);
		if(lpObj == 0)return false;
		VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(lpObj);  if(hdr == null) return false;
		return hdr.idObj != objId;
	}

	void addObjectItem(VcOsCloudObjHdr hdr, String codPwd)
	{
		// Opening a group pushes a crumb carrying its id, password and rights; pushItem then
		// reloads, so later requests and hasRight use this group.
		ListItem item = new ListItem();
		item.text = StringUtil.cString(hdr.strName);
		item.objId = hdr.idObj;
		item.password = codPwd;
		item.rights = hdr.iDataRight;
		pushItem(item);
	}
	void cancelDownload()
	{
		// The flags are cleared before the null checks, so they reset even when no download or
		// dialog exists; event 707 is posted only when a dialog was open.
		aldadorMapActivity.isCompOsDownloading = false;
		oFun.setBoolSetting(AppSettings.COMP_OS_DOWNLOADING, false);
		if(downloadHandle != 0){
			JNICompOsData.DelCompOsDownload(downloadHandle);
			downloadHandle = 0;
		}
		if(progressDialog == null) return;
		progressDialog.dismiss(null); progressDialog  = null;
		aldadorMapActivity mapSet;
		if((mapSet = AppContext.MapSettings) != null)
			mapSet.postMapEvent(707);	
	}

	void deleteSelected() //删除选中的对象
	{
		ArrayList<ListItem> checkList = ListItem.getChecked(items);
		int checkedCount = checkList.size(); if(checkedCount <= 0)return;
		final ListItem current = StringUtil.getLastOfType(pathStack.peek(), ListItem.class);
		if(current == null)return;
		// The parent id is captured now because the delete request runs later, from the
		// confirmation callback.
		final long parentId = current.objId;
		if(!hasRight(CoordConst.RIGHT_WRITE)){
			oFun.showError(CompShareCloudMgrActivity.this, null, StringRes.get("操作失败，没有相应的权限"));
			return;
		}
		for(ListItem item:checkList)//检查系统分组是不可删除
		{
			// Only the two system group ids are checked; one of them in the selection cancels the
			// whole delete, with a message naming it.
			if(item.objId != CoordConst.SYS_GROUP_ID_MAIN&&item.objId != CoordConst.SYS_GROUP_ID_EXTRA)continue;
			long lpObj = JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, item.objId);
			VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(lpObj);  if(hdr == null) {
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			oFun.showMessage(this, StringRes.formatArg(StringRes.get("[%1]为系统分组，不可删除"), StringUtil.cString(hdr.strName)));
			return;
		}
		String fmt;
		if(checkedCount == 1)
		{
			final ListItem checkedItem = checkList.get(0);
			final long objId = checkedItem.objId;

			VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, objId));
			if(hdr == null){
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			// A type of 0 is treated as a group, as in buildList, and any other type as a single
			// cloud object.
			fmt = hdr.iType == 0 ? StringRes.get("确定要删除分组[%1]吗？") : StringRes.get("确定要删除云端对象[%1]吗？");
			fmt = StringRes.formatArg(fmt, StringUtil.cString(hdr.strName));

		}else{
			fmt = StringRes.getPlural("确定要删除选定的%1个对象吗？", checkedCount);
			fmt = StringRes.formatArg(fmt, checkedCount);
		}
		// The checked list and count are captured now, so changes to the checkboxes while the
		// dialog is open do not affect what is deleted.
		oFun.showConfirm(this, null, fmt, (dialogInterface, i) ->deleteCloudObjects(checkedCount,checkList,parentId,dialogInterface,i));

	}


	private void deleteCloudObjects(int checkedCount, ArrayList<ListItem> checkList, long parentId, DialogInterface dialog, int which)
	{
		long[] objIds = new long[checkedCount];
		for(int i=0;i<checkedCount;i++)objIds[i] = checkList.get(i).objId;
		// Only sends the request; the list is refreshed when the reply with command 752 reaches
		// onCmdCallback.
		JNIOmClient.SendDelOsCloud(isCompany,parentId, objIds);
	}

	/**
	 * 检查Item是否包含密码,包含则提示用户输入密码
	 */
	void downloadSelected()
	{
		ArrayList<ListItem> checkList = ListItem.getChecked(items);
		int count = checkList.size();if(count <= 0) return;
		//检查有没有 下载对象权限
		if(!hasRight(CoordConst.RIGHT_READ)){
			oFun.showError(this, null, StringRes.get("操作失败，没有相应的权限"));
			return;
		}

		String codPwd = null;
		// Items without encryption are skipped. The first encrypted item ends the loop, either
		// with its cached password or by opening the prompt, so one password is carried for the
		// whole selection.
		for(ListItem item:checkList)//获得选中对象中已保存的密码
		{
			final long idObj = item.objId;
			VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, idObj));
			if(hdr == null){
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			if(hdr.idCrypt <= 0) continue;  //无加密数据则跳过
			codPwd = JNICompOsData.GetCodPwdCache(idObj);
			if(codPwd != null) break;	//已经保存密码，直接继续执行
			//无密码，弹出密码输入框
			InputDialog.cfaInputText(CompShareCloudMgrActivity.this, (pwd)->checkPasswordAndDownload(count,hdr,checkList,pwd), StringRes.get("密码"), StringRes.format("%s:",StringRes.get("请输入密码")), null, null, null, 3);
			return;
		}
		confirmDownload(codPwd, checkList);
	}

	private void checkPasswordAndDownload(int count,VcOsCloudObjHdr hdr, ArrayList<ListItem> checkList, String pwd)
	{
		// Checks the password by deriving a key id from it and comparing that with the header's
		// idCrypt; with several items selected, the password is passed on without this check.
		if(count == 1 && hdr.idCrypt > 0)  //下载加密文件需要密码
		{
			long idPwdKey = JNIOmShare.ChangeOsCloudCryptID(JNIOCommon.MakeOsCloudPasswdKey(pwd));
			if(hdr.idCrypt != idPwdKey){
				oFun.showMessage(CompShareCloudMgrActivity.this, StringRes.get("密码错误"));
				return;
			}
		}
		confirmDownload(pwd, checkList);
	}
	void confirmDownload(final String codPwd,final ArrayList<ListItem> checkList)
	{
		int iCount = checkList.size(); if(iCount== 0) return;
		String fmt;
		// One item gets a message naming it; several items get a plural message with the count.
		if(iCount == 1) //真的下载
		{
			final long idObj = checkList.get(0).objId;
			VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, idObj));
			if(hdr == null){
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			fmt = hdr.iType == 0 ? StringRes.get("确定要下载分组[%1]吗？") : StringRes.get("确定要下载云端对象[%1]吗？");
			fmt = StringRes.formatArg(fmt , StringUtil.cString(hdr.strName));
		}else{
			fmt = StringRes.getPlural("确定要下载所选定的%1个项目吗？", iCount);
			fmt = StringRes.formatArg(fmt, iCount);
		}
		oFun.showConfirm(this, null, fmt, (dialogInterface, i) -> downloadWithList(codPwd,checkList,dialogInterface,i));
	}
	private void downloadWithList(String codPwd,ArrayList<ListItem> checkList, DialogInterface dialog, int which)
	{
		startDownload(codPwd,checkList);
	}
	void startDownload(String codPwd,ArrayList<ListItem> checkList)
	{
		// The flag is set before the checks, and the header failure below clears it again.
		aldadorMapActivity.isCompOsDownloading = true;
		int iCount = checkList.size(); if(iCount == 0 || downloadHandle != 0){
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		long[] checkedIds = new long[iCount];
		for(int i=0;i<iCount;i++)checkedIds[i] = checkList.get(i).objId;
		//第一个下载项
		final VcOsCloudObjHdr hdrFirst = JNIOConvObj.MyGetOsCloudObjHdr(JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, checkedIds[0]));
		if(hdrFirst == null)
		{
			aldadorMapActivity.isCompOsDownloading = false;
			oFun.showMessage(this, StringRes.get("未知错误"));
			return;
		}
		StringBuilder strPath = new StringBuilder();
		int iDepth = pathStack.size();
		// Index 0 is the root crumb and is skipped, so root > A > B gives "/A/B/".
		for(int i = 1; i < iDepth ; ++i)
		{
			BreadcrumbEntry entry = pathStack.get(i);
			strPath.append(StringRes.format("/%s", entry.title));
		}
		strPath.append("/");
		// The data type comes from the parent rights of the first selected object only.
		int iSelType = JNICompOsData.GetDataType(hdrFirst.iParentRight, 0);
		downloadHandle = JNICompOsData.NewCompOsDownload();
		JNICompOsData.InitDownInfo(downloadHandle,isCompany,strPath.toString(),cloudListPtr,cloudObjCount,iSelType,checkedIds,codPwd);
		// The first status is shown with percent -1, so no percentage is appended. If it already
		// reports finished, updateDownloadProgress ends the download and returns false, and no
		// dialog appears.
		int iPre = JNICompOsData.GetNextItem(downloadHandle,isCompany);
		if(updateDownloadProgress(iPre, -1)){
			oFun.setBoolSetting(AppSettings.COMP_OS_DOWNLOADING, true);
			View.OnClickListener cancelListener = view -> cancelDownload();
			String fmt = StringRes.format(" \n%s\n ", StringRes.get("正在下载"));
			progressDialog = InputDialog.showProgress(CompShareCloudMgrActivity.this, cancelListener, StringRes.get("正在下载"), fmt);
			aldadorMapActivity mapSet;
			if((mapSet = AppContext.MapSettings) != null)
				mapSet.postMapEvent(707);
		}
	}
	void openGroupSettings(boolean isNew)
	{
		if(!hasRight(CoordConst.RIGHT_WRITE)){
			oFun.showError(this, null, StringRes.get("操作失败，没有相应的权限"));
			return;
		}
		final ListItem current = StringUtil.getLastOfType(pathStack.peek(),ListItem.class);
		if(current == null)return;
		final long parentId = current.objId;
		Bundle bundle = new Bundle();
		// iType is 1 when isNew is true and 0 otherwise; request code 1002 makes onActivityResult
		// reload the list.
		bundle.putInt("iType",isNew ? 1 : 0);
		bundle.putLong("idParent", parentId);
		bundle.putBoolean("bCompany", isCompany);
		ViewUtil.startActivityForResult(this,CompOsGroupSetActivity.class, 1002,bundle);
	}

    /********************** 刷新和构造 **********************/
	public void pushItem(ListItem item)
	{
		// Each push starts a reload, so the list always belongs to the new top crumb.
		if(item == null) return;
		BreadcrumbEntry entry = new BreadcrumbEntry();
		entry.title = item.text;
		entry.item = item;
		pathStack.push(entry);
		reloadList();
	}
    public void reloadList()
    {
		// Rows are cleared at once, so the old listing disappears while the request is pending;
		// buildList fills them when the reply arrives.
		items.clear();itemAdapter.notifyDataSetChanged();
		final ListItem current = StringUtil.getLastOfType(pathStack.peek(),ListItem.class); if(current == null) return;
		JNIOmClient.SendGetOsCloudList(isCompany, current.objId, current.password);
    }
    /**
     * 构造Item列表
     */
    public void buildList()
    {
    	items.clear();
		// The headers have different lengths: each one is this fixed size plus nRight records of
		// 16 bytes.
		final int iOffNewHdr = JNIOConvObj.GetSizeOfOsCloudObjHdr();
		long offObj = 0;
    	for(int i=0;i<cloudObjCount;i++)
    	{
    		long lpObj = cloudListPtr + offObj;
    		VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(lpObj);
        	ListItem item = new ListItem();
        	int dataType = hdr.iType;
        	int iIcon;
        	// Objects use the low 16 bits of their type as the icon number, with 0 and 30 replaced
        	// by 32; groups (type 0 or less) get 30. For example, type 0x10005 gives 5 and 0x1001E
        	// gives 32.
        	if(dataType > 0)
        	{
        		iIcon = 0xFFFF & dataType;
        		if(iIcon == 30 || iIcon == 0) iIcon = 32;
        	}else{ iIcon = 30;	}
        	// The last argument is 1 for groups and 0 for objects; objects also show a formatted
        	// size, and groups leave it empty.
        	String strAccess = JNIOmClient.GetOsCloudRightStr(isCompany,hdr.iDataRight, dataType == 0 ? 1 : 0);
        	String strLen = dataType > 0 ? JNIOCommon.hfmtnum(hdr.nDataLen) : "";
			StringBuilder str = new StringBuilder();
			str.append(StringRes.get("名称") + ": " + StringUtil.cString(hdr.strName) + "\n")
					.append(StringRes.get("大小") + ": " + strLen+"\n")
					.append(StringRes.get("密码") + ": " + (hdr.idCrypt!=0 ? "***":"")+"\n")
					.append(StringRes.get("权限") + ": " + strAccess+"\n")
					.append(StringRes.get("用户") + ": " + JNIOCommon.GetFndNickText(hdr.idUser, isCompany,false)+"\n")
					.append(StringRes.get("备注") + ": " + StringUtil.cString(hdr.strComment)+"\n")
					.append(StringRes.get("修改时间") + ": "
							+ TimeUtil.formatTime(hdr.tmModify, "yyyy/mm/dd hh:mi"));
        	item.text = str.toString();
        	// For list rows, rights holds the icon number; hasRight reads rights only from
        	// breadcrumb items built in addObjectItem.
        	item.rights = iIcon;
        	item.objId = hdr.idObj;
        	Bitmap bmp = oFun.loadIcon(bitmapCache, iIcon, 0, -1, -1);
        	item.icon = bmp;
        	item.owner = this;
        	items.add(item);
    		// If the header size is 100 and nRight is 2, the next header starts 132 bytes further
    		// on.
    		offObj += iOffNewHdr + hdr.nRight * 16;
    	}
		itemAdapter.notifyDataSetChanged();
    }
    /**
     * Item单击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(parent == listView)
        {
        	ListItem item = items.get(position);
        	if(item == null) return;
        	StringRes.log(item.tag);
    		long lpObj = JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, item.objId);
    		if(lpObj == 0) return;
    		VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(lpObj); if(hdr == null) return;
    		// Tapping an object toggles its checkbox; tapping a group (type 0 or less) opens it.
    		if(hdr.iType > 0) //是对象，切换选中状态
    		{
    			item.checked = !item.checked;
				itemAdapter.notifyDataSetChanged();
				return;
    		}
    		String codPwd = null;
    		// An encrypted group uses the cached password, or else asks for one. The password is
    		// not checked here: a wrong one comes back as RESULT_PASSWORD_ERROR in the list reply,
    		// and that branch returns to the parent.
    		if(hdr.idCrypt > 0)//有密码 弹出密码输入框
    		{
    			codPwd = JNICompOsData.GetCodPwdCache(hdr.idObj);
    			if(codPwd == null) {
					InputDialog.cfaInputText(CompShareCloudMgrActivity.this, (pwd)->addItemWithPassword(hdr,pwd), StringRes.get("密码"), StringRes.format("%s:",StringRes.get("请输入密码")), null, null, null, 3);
					return;
				}
    		}
    		addObjectItem(hdr, codPwd);
        }
    }

	private void addItemWithPassword(VcOsCloudObjHdr hdr, String pwd)
	{
		addObjectItem(hdr, pwd);
	}

    @Override
    public void onCheckToggle(ArrayAdapter<?> adapter, int position, View v, ListItem item, Object data) 
    {
    	// Called by the row's check control and does the same toggle as tapping an object row.
    	item.checked = !item.checked;
		itemAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == titleBar.back) finish();
		else if(v == titleBar.menu) showMoreMenu();
		else if(v == toolBar.newGroup) openGroupSettings(true);
		else if(v == toolBar.download) downloadSelected();
		else if(v == toolBar.attribute)//查看选中条目的属性
		{
			ArrayList<ListItem> checked = ListItem.getChecked(items);
			// The properties screen needs exactly one checked row; zero or several rows show a
			// message.
			if(checked.size() != 1){
				oFun.showMessage(CompShareCloudMgrActivity.this, StringRes.get("请选择单个条目"));
				return;
			}
			long idObj = checked.get(0).objId;
			VcOsCloudObjHdr hdr = JNIOConvObj.MyGetOsCloudObjHdr(JNIOmClient.GetOsCloudObjByID(isCompany, cloudListPtr, cloudObjCount, idObj));
			if(hdr == null){
				oFun.showMessage(this, StringRes.get("未知错误"));
				return;
			}
			// isLimit is the negation of CheckOsDataRight for the combined write and manage mask,
			// and it goes to the settings screen as bLimit.
			boolean isLimit = !JNICompOsData.CheckOsDataRight(hdr.lpThis, 0, CoordConst.RIGHT_WRITE | CoordConst.RIGHT_MANAGE);
			Bundle bundle = new Bundle();
			bundle.putLong("idParent", hdr.idParent);
			bundle.putInt("iType", hdr.iType);
			bundle.putBoolean("bLimit",isLimit);
			bundle.putSerializable("oOsCloudObjHdr",hdr);
			bundle.putBoolean("bCompany", isCompany);
			ViewUtil.startActivityForResult(this,CompOsGroupSetActivity.class, 1002,bundle);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A nonnegative result means ViewUtil has handled this result, so nothing else happens.
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0)	return;
		if(resultCode == RESULT_OK)//编辑属性成功 刷新列表
		{
			if(requestCode == 1002){
				reloadList();
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
 
		setContentView(R.layout.list_title_navi_tool_bar);

        listView = findViewById(R.id.listView_l);
        titleBar = new TitleBar(this);
        toolBar = new ToolBarViews(this);
        pathStack = new BreadcrumbStack(this);
        
		initTitles();

		listView.setOnItemClickListener(this);
		titleBar.setClickListener(this, true);
		toolBar.setClickListener(this);
		
		ViewUtil.setVisibility(toolBar.firstButton, View.GONE);
		ViewUtil.setVisibility(toolBar.secondButton, View.GONE);
       
        itemAdapter = new ItemListAdapter(this, items);
		listView.setAdapter(itemAdapter);
		//注册回调
		pathStack.setClickListener(breadcrumbClickListener);
		// These four commands are registered before the root crumb is pushed, because that push
		// sends the first list request, whose reply arrives through onCmdCallback.
		OmCmdCallback.SetCmdCallbackExt(748, true, 0, this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(752, true, 0, this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(750, true, 0, this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(758, true, 0, this,isCompany);
		// The root crumb is the only entry that did not come from a cloud header and has no
		// password.
		ListItem item = new ListItem();
		item.text = StringRes.get("根");
		pushItem(item);
        currentInstance =this;
    }
    
	@Override
	protected void onDestroy() 
	{
		currentInstance =null;
		OmCmdCallback.SetCmdCallbackExt(748, false, 0,this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(752, false, 0,this,isCompany);
		OmCmdCallback.SetCmdCallbackExt(750, false, 0,this,isCompany);		
		OmCmdCallback.SetCmdCallbackExt(758, false, 0,this,isCompany);
		// Any running download is cancelled before the list it was set up with is freed.
		if(downloadHandle != 0) cancelDownload();
		JNIOmShare.OmFree(cloudListPtr);cloudListPtr=0;
		cloudObjCount = 0;
		super.onDestroy();
	}

	boolean updateDownloadProgress(int iStatus, int iPercent)
	{
		// Returns true only while a download is still running; startDownload uses this to decide
		// whether to show the progress dialog.
		if(downloadHandle == 0){return false;}
		int cloudObjTotalCount = JNICompOsData.GetTotalDownload(downloadHandle);
		if(iStatus == CoordConst.DOWN_STATUS_FINISHED){//下载结束
			// When finished, the count is read before cancelDownload deletes the handle, then the
			// download is cancelled and the total is reported.
			cancelDownload();aldadorMapActivity.isCompOsDownloading = false;
			String fmt = StringRes.getPlural("下载完成，一共下载了 %1 个对象", cloudObjTotalCount);
			fmt = StringRes.formatArg(fmt, cloudObjTotalCount);
			oFun.showMessage(CompShareCloudMgrActivity.this, fmt);
			return false;
		}
		String str = JNICompOsData.GetCurDownPath(downloadHandle);
		// A percentage is appended only for 1 to 100, so the -1 from startDownload and the 0 from
		// the callback show only the current path.
		if(iPercent > 0 && iPercent <= 100){
			str += StringRes.format("\n%s[%d%%]", StringRes.get("进度"), iPercent);
		}
		if(progressDialog != null) progressDialog.setMessage(str);
		return true;
	}
	
	@Override
	public void onCmdCallback(CmdResult result) 
	{
		int cmdId = result.cmdId;
		int code = result.ret;
		int trigId = result.arg;
		int dataLen = result.size;
		long lpData = result.lData;
		StringRes.log(cmdId, code, trigId, lpData, dataLen);
		// While a download is running, commands 748, 750 and 758 feed the download engine, so a
		// 748 reply then does not rebuild the list; 752 replies are still handled below.
		if(downloadHandle != 0 && (cmdId == 748 || cmdId == 750 || cmdId == 758))
		{
			int iPercent = JNICompOsData.DealCmd(downloadHandle,isCompany, trigId, cmdId, code, dataLen, lpData);
			// Progress and finished statuses are passed on as they are; other values from command
			// 758 between 1 and 100 are read as a percentage.
			if(iPercent == CoordConst.DOWN_STATUS_PROGRESS || iPercent == CoordConst.DOWN_STATUS_FINISHED){
				updateDownloadProgress(iPercent, 0);
			}else if(iPercent != CoordConst.DOWN_STATUS_NONE){
				if(cmdId == 758 && iPercent > 0 && iPercent <= 100){//正在进行进度
					updateDownloadProgress(CoordConst.DOWN_STATUS_PROGRESS, iPercent);
				}
			}
			return;
		}
		if(cmdId == 748)
		{
        	// The previous copy is freed first; if the reply fails, the list stays empty with a
        	// count of zero and buildList shows no rows.
        	JNIOmShare.OmFree(cloudListPtr);
        	cloudListPtr = 0;cloudObjCount = 0;
        	if(code > 0){
        		// A positive code is the object count, and the stored pointer covers dataLen bytes
        		// until the next reply or onDestroy frees it.
        		cloudListPtr = JNIOmShare.MallocCpy(dataLen, lpData, 1024);
        		cloudObjCount = code;
        	}else{
        		if(code == CoordConst.RESULT_PASSWORD_ERROR)
        		{//密码错误，返回上一层
        			// A wrong password drops the group that was just pushed and reloads its
        			// parent; at root depth, only the message is shown.
        			int iDepth = pathStack.size();
        			if(iDepth >= 2)//至少剩一层
        			{
        				pathStack.popTo(iDepth - 2);
        				reloadList();
        			}
        			oFun.showMessage(CompShareCloudMgrActivity.this, StringRes.get("密码错误"));
        		}
        	}
        	buildList();
        }else if(cmdId == 752)
		{
        	// A positive code is the number of selected items that were not fully deleted; in
        	// every case the list is reloaded.
        	if(code == CoordConst.RESULT_NO_RIGHT)
        	{
        		oFun.showError(CompShareCloudMgrActivity.this, null, StringRes.get("操作失败，没有相应的权限"));
        	}else if(code > 0)
        	{
        		String fmt = StringRes.getPlural("您所选定的条目中有%1个因权限不足而没有被完全删除", code);
        		fmt = StringRes.formatArg(fmt, code);
        		oFun.showMessage(CompShareCloudMgrActivity.this, fmt);
        	}
        	reloadList();
        }
	}

}
