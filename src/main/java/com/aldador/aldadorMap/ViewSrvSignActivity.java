/*
 * Shows the server-side signs for the object types passed in the intent, with one group row per
 * type, and lets the user download or delete the checked signs. onCreate registers for replies
 * 132, 134 and 128, then requests the list. Reply 132 feeds setSignInfos, which rebuilds the rows.
 * Downloading is a chain: downloadNext sends one request, and each 128 reply calls it again until
 * selectedItems is empty. Deleting packs all checked ids into a single command 133 payload, and
 * reply 134 removes the deleted rows.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class ViewSrvSignActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,CmdCallback
{
	Button btnBack;
	Button btnSelectAll;
	Button btnDownload;
	Button btnDelete;
	TextView titleText;
	TextView infoText;
	ListView listView;
	
	/**
	 * Number of signs in the last 132 reply; it sizes the delete buffers in runSelectedAction.
	 */
	public int remoteCount;
	
	ArrayList<SelectableItem> items=new ArrayList<SelectableItem>();
	ItemCheckAdapter adapter=null;
	Bitmap []bitmaps = null;
	/**
	 * Checked child rows collected by runSelectedAction; used as the download queue, or kept until
	 * the delete reply arrives.
	 */
	ArrayList<SelectableItem> selectedItems= new ArrayList<SelectableItem>();
	/**
	 * Object types from the intent; after setSignInfos, top-level row i belongs to objTypes[i].
	 */
	ArrayList<Integer> objTypes=null;
	
	/**
	 * Set when a download starts; the next download completion or onDestroy refreshes local groups
	 * and clears it.
	 */
	boolean syncChanged=false;
	
	/**
	 * Linear search over objTypes; returns -1 for a type the activity was not opened with.
	 */
	public int indexOfObjType(int iObjType)
	{
		for(int i=0;i<objTypes.size();i++)
		{
			if(objTypes.get(i)==iObjType)
				return i;
		}
		return -1;
	}
	
	void refreshTexts()
	{
		titleText.setText(LangUtil.getString("UTF8_CLOUD_SIGN"));
		btnDelete.setText(LangUtil.getString("UTF8_DELETE"));
		btnDownload.setText(LangUtil.getString("UTF8_DOWNLOAD"));
		btnBack.setText(LangUtil.getString("UTF8_BACK"));
		UiUtil.setText(btnSelectAll, LangUtil.getString("UTF8_SEL_ALL"));
	}
	
	/**
	 * Walks each group's children to collect checked signs, and for delete also builds the
	 * payload, then starts a download chain or sends one delete command.
	 */
	void runSelectedAction(View v)
	{
		int []idsDelete = null;
		byte pData[] = null;
		
		if(v == btnDelete)
		{
			// A fresh zero-filled buffer with room for 4 id bytes per remote sign plus the 4-byte
			// group headers.
			pData = new byte[remoteCount*4+1000];
		}
		selectedItems.clear();
		int iAt =0;
		
		for(int i = 0; i < items.size(); i++)
		{
			SelectableItem item = items.get(i);
			
			if(item.level > 0)
				continue;
			int iDeleteNum=0;
			boolean bCheckAll=true;
			ArrayList<SelectableItem> subItems = item.getChildren();
			if(v == btnDelete)
			{
				idsDelete = new int[remoteCount+2];
			}
			
			for(int k=0;k<subItems.size();k++)
			{
				SelectableItem it = subItems.get(k);
				if(it.checked)
				{
					selectedItems.add(it);
					if(idsDelete != null && iDeleteNum < idsDelete.length)
					{
						idsDelete[iDeleteNum] = ((SrvSignInfo)it.data).idMd5;
						iDeleteNum++;
					}
				}
				else
					bCheckAll=false;
			}
			
			// A fully checked group may hold 65536 ids, a partial one at most 65535, and either
			// case aborts the whole action.
			if(pData != null && iDeleteNum > (bCheckAll ? 65536 : 65535))
			{
				DialogUtil.showAlert(this, null, LangUtil.getString("UTF8_CANNOT_DEL_MORE_65536_OBJ_ONCE"));
				return;
			}
			if(pData != null && iDeleteNum>0)
			{
				// 4-byte header per object type: type, 0, count low, count high
				pData[iAt]=(byte)item.objType;
				if(bCheckAll)
				{
					// A fully checked group sends only the type byte; its count bytes stay zero
					// from the fresh buffer, and no ids follow.
					iAt+=4;
					continue;
				}
				// partial selection: the count is followed by the ids to delete
				pData[iAt+2]=(byte)(iDeleteNum&0xFF);
				pData[iAt+3]=(byte)((iDeleteNum>>8)&0xFF);
				iAt+=4;
				// Example: type 5 with ids A and B checked out of three gives 5,0,2,0, then A and
				// B as 4 little-endian bytes each, which is 12 bytes.
				for(int k=0;k<iDeleteNum;k++)
				{
					int idMd5=idsDelete[k];
					for(int p=0;p<4;p++)
					{
						pData[iAt++]=(byte)(idMd5&0xFF);
						idMd5>>=8;
					}	
				}
			}
		}
		
		if(selectedItems.size() <= 0)
		{
			ToastUtil.show(LangUtil.getString("UTF8_YOU_HAVE_NOT_SELECT_ANY_OBJECT"), this);
			return;
		}
		btnDownload.setEnabled(false);
		btnDelete.setEnabled(false);
		
		if(v == btnDownload)
		{
			DialogUtil.setLoading(LoadingFlags.sync,true);
			// Iterates backwards so removing an entry does not skip the next one; signs already
			// present locally are not downloaded again.
			for(int i = selectedItems.size()-1;i >= 0;i--)
			{
				SelectableItem it = selectedItems.get(i);
				SrvSignInfo signInfo = (SrvSignInfo)it.data;
				if(signInfo.iLocalExist != 0)//如果已存在本地删除标记
					selectedItems.remove(i);
			}
			syncChanged=true;
			downloadNext();
		}
		else if(v == btnDelete)
		{
			// Trims the buffer to the iAt bytes actually written before sending.
			byte []pSendData=new byte[iAt];
			for (int i=0;i<iAt;i++)
			{
				pSendData[i]=pData[i];
			}
			JNIOmClient.SendCmdByte(133, 0, pSendData);
		}
	}
	
	@Override
	public void onCmdReceived(CmdMessage message)
	{
		int iCmd = message.cmd;
		
		switch(iCmd)
		{
			case 132:
			{
				SrvSignInfo [] signs=null;
				Object[] signInfos=(Object[])message.obj;
				// A null payload leaves signs null and remoteCount unchanged, so only empty group
				// rows are shown.
				if(signInfos != null)
				{
					signs = new SrvSignInfo[signInfos.length];
					remoteCount = signInfos.length;
					for(int i = 0; i < signInfos.length; i++)
					{
						signs[i] = (SrvSignInfo)signInfos[i];
					}
				}
				setSignInfos(signs);
				break;
			}
			
			case 134:
			{
				onDeleteFinished();
				break;
			}
			
			case 128:
			{
				downloadNext();
				break;
			}
		}
	}
	
	/**
	 * Rebuilds every group row from objTypes and attaches each sign under its type's row; signs of
	 * other types are dropped.
	 */
	public  void setSignInfos(SrvSignInfo []signInfos)
	{
		SelectableItem item;
		SelectableItem sub;
		int iObjType;
		
		items.clear();
		for(int i = 0; i < objTypes.size(); i++)
		{
			iObjType = objTypes.get(i);
			String sName = ObjTypeName.getName(iObjType);
			item = new SelectableItem(sName, iObjType);
			items.add(item);
		}
		
		int num = 0;
		if(signInfos != null)
			num = signInfos.length;
	
		for(int i = 0; i < num; i++)
		{
			int idx = indexOfObjType(signInfos[i].iType);
			if(idx < 0)
				continue;
			
			item = items.get(idx);
			String title = ByteStrUtil.toStr(signInfos[i].strTitle);
			// Types 8 and 11 get their data length, formatted by hfmtbytes, appended to the title.
			if(signInfos[i].iType == 8 || signInfos[i].iType==11)
			{
				title = title + LangUtil.format(" [%s]", JNIOCommon.hfmtbytes(signInfos[i].iDataLen));//添加显示文件大小
			}
			
			sub = new SelectableItem(title);
			sub.data = signInfos[i];
			item.addChild(sub);
		}
		
		adapter.notifyDataSetChanged();
		
		infoText.setText("");
	}
	
	/**
	 * Fails when there are no extras or the type list is missing or empty; onCreate then finishes
	 * the activity.
	 */
	boolean initBundleData()
	{
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null)
		{
			LogUtil.log(this, "InitBundleData bundle == null");
			return false;
		}
		objTypes = bundle.getIntegerArrayList("alObjType");
		if(objTypes == null || objTypes.size() <= 0)
		{
			LogUtil.log(this, "InitBundleData data error");
			return false;
		}
		return true;
	}
	
	/**
	 * Takes the head of selectedItems, marks it as existing locally, and requests it; the 128
	 * reply calls this method again.
	 */
	public void downloadNext()
	{
		int iDownloadNum;
		SelectableItem it;
		SrvSignInfo signInfo;
		int idx;
		
		iDownloadNum = selectedItems.size();
		// An empty queue ends the chain: clears loading, refreshes local groups once if a download
		// ran, and re-enables the buttons.
		if(iDownloadNum == 0)
		{
			DialogUtil.setLoading(LoadingFlags.sync,false);
			if(syncChanged)
			{
				JNIOMapSrv.SetSyncOldSignFlag(true);
				JNIOMapSrv.CallMainGroupChange(true);
				ObjItemMgrPadActivity.refreshActive();
				syncChanged=false;
			}
			btnDownload.setEnabled(true);
			btnDelete.setEnabled(true);
			infoText.setText("");
			adapter.notifyDataSetChanged();
			ToastUtil.show(LangUtil.getString("UTF8_DOWNLOAD_COMPLETED"), this);
			return;
		}
		
		it = selectedItems.get(0);
		signInfo = (SrvSignInfo)it.data;
		signInfo.iLocalExist = 1;
		signInfo.iLocalChange = 0;
		it.title = ByteStrUtil.toStr(signInfo.strTitle);
		selectedItems.remove(it);
		
		idx = indexOfObjType(signInfo.iType);
		if(idx < 0)
		{
			DialogUtil.setLoading(LoadingFlags.sync,false);
			btnDownload.setEnabled(true);
			btnDelete.setEnabled(true);
			adapter.notifyDataSetChanged();
			ToastUtil.show(LangUtil.getString("UTF8_ILLEGAL_ERROR"), this);
			return;
		}
	
		// The count shown includes the current sign: with three queued, the messages show 3, 2,
		// then 1.
		String infoString = LangUtil.getFormatted("UTF8_FMT_DOWNLOADING_SIGN_S_D_S", new Object[]{ObjTypeName.getName(objTypes.get(idx)), iDownloadNum, it.title});
		infoText.setText(infoString);
		JNIOmClient.SendSyncSign(signInfo.iType, 0, signInfo.idMd5);
	}
	
	/**
	 * Handles reply 134: recycles and removes each selected row, then re-enables the buttons.
	 */
	public void onDeleteFinished()
	{
		int i;
		SelectableItem it;
		
		btnDownload.setEnabled(true);
		btnDelete.setEnabled(true);
		for(i = 0; i < selectedItems.size(); i++)
		{
			it = selectedItems.get(i);
			it.recycle();
			items.remove(it);
		}
		selectedItems.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		
		if(v == btnDownload || v == btnDelete)
		{
			// Download asks for confirmation first; delete runs without asking.
			if(v!=btnDownload||DialogUtil.confirm(this, LangUtil.getString("UTF8_UNABLE_TO_SYNC"), false))
				runSelectedAction(v);
		}
		else if(v == btnBack)
		{
			finish();
		}
		else if(v == btnSelectAll)
		{
			// Checks every child of every row; the top-level rows themselves are left as they are.
			for(SelectableItem item : items)
			{
				for(SelectableItem sub : item.children)
				{
					sub.checked = true;
				}
			}
			adapter.notifyDataSetChanged();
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
	 		    
	 	// Must run before the layout is built, because setSignInfos and the request below read
	 	// objTypes.
	 	if(initBundleData() == false)
	 	{
	 		finish();
	 		return;
		}

		setContentView(R.layout.view_srv_sign);
		
		titleText = (TextView)findViewById(R.id.textView_title);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnSelectAll = (Button)findViewById(R.id.btn_rOK);
		listView = (ListView)findViewById(R.id.listView_srvSign);
		btnDownload = (Button)findViewById(R.id.btn_toolLeft);
		btnDelete = (Button)findViewById(R.id.btn_toolRight);
		infoText = (TextView)findViewById(R.id.textView_info);
		
		refreshTexts();
		UiUtil.setVisible(btnSelectAll, 0);
		UiUtil.setVisible(btnDelete, 0);
		
		btnBack.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		bitmaps = ToastUtil.bitmaps;
		adapter = new ItemCheckAdapter(this, this, R.layout.item_img_text_check, items);
		listView.setAdapter(adapter);
	
		// Shows the empty group rows while the server list is loading.
		setSignInfos(null);		
		
		// Callbacks are registered before the request is sent so the 132 reply reaches this
		// activity.
		OmCmdCallback.SetCmdCallback(132, true, 0, this);
		OmCmdCallback.SetCmdCallback(134, true, 0, this);
		OmCmdCallback.SetCmdCallback(128, true, 0, this);
		
		int aiObjType[] = new int[objTypes.size()];
		for(int i = 0; i < objTypes.size(); i++)
		{
			aiObjType[i] = objTypes.get(i);
		}
		infoText.setText(LangUtil.getString("UTF8_GETTING_CLOUD_DATA_DOT"));
		JNIOmClient.SendGetSrvSignInfo(aiObjType);
	}
	 
	@Override
	protected void onDestroy()
	{
		// Clears the loading state and unregisters all three callbacks, then does the same group
		// refresh as a completed download if one is still pending.
		DialogUtil.setLoading(LoadingFlags.sync,false);
		OmCmdCallback.SetCmdCallback(132, false, 0, this);
		OmCmdCallback.SetCmdCallback(134, false, 0, this);
		OmCmdCallback.SetCmdCallback(128, false, 0, this);
		if(syncChanged)
		{
			JNIOMapSrv.SetSyncOldSignFlag(true);
			JNIOMapSrv.CallMainGroupChange(true);
			ObjItemMgrPadActivity.refreshActive();
			syncChanged=false;
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		
		if(parent== listView)
		{
			SelectableItem item = items.get(position);
			// Group rows are passed to moveItem; child rows toggle their checked state.
			if(item.level == 0)
				SelectableItem.moveItem(items, position, 3);
			else
				item.checked = !item.checked;
			adapter.notifyDataSetChanged();
		}
		
	}
}
