/*
 * Finds peer devices on the local network and sets up point-to-point transfer or sync with one of
 * them. A native finder handle is created in onCreate; a 500-tick timer calls refreshDevices,
 * which rebuilds the list only when the native device snapshot changes. The user picks a device
 * and sends a transfer or sync request. Native command events with iCmd 7 then report incoming
 * requests, the peer's acceptance or refusal. On acceptance, PtpObjSyncActivity or
 * FndDirectSendActivity is started with the handle and this screen closes. The static finished
 * flag decides whether onDestroy frees the native handle or leaves it to the started activity.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class FindSyncDeviceActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceEventListener, CountdownTimer.Callback{
	BottomBarViews bottomBar;
	TitleBar toolbar;
	/**
	 * Set to true only by finishWithFlag (back or left button). onDestroy frees the native handle
	 * only when it is true, so the handle passed on as "idDev" to a sync or send screen stays
	 * alive.
	 */
	public static boolean finished = false;		
	ListView listView;
	ArrayList<ListItem> items = new ArrayList<ListItem>();
	DeviceListAdapter adapter = null;
	
	/**
	 * Native finder handle, used by every JNIOMapLib call here and passed on to the follow-up
	 * activity.
	 */
	long devHandle;
	VcOmSocketTwo omSocket;
	/**
	 * Snapshot of the native device array; rebuildList reads only the first deviceCount entries.
	 */
	VcOstDevInfo[] devInfos;
	int deviceCount;
	/**
	 * true means point-to-point sync and false means plain transfer, both for requests sent and
	 * for replies to incoming ones.
	 */
	boolean syncMode;
	CountdownTimer ticker = new CountdownTimer();
	/**
	 * While null, the header row shows the usage hint; otherwise the header shows this status
	 * text.
	 */
	String statusText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static fields outlive the instance, so the flag is reset for each new screen.
		finished = false;
		devHandle = JNIOMapLib.NewFindSynDeviceOst();
		devInfos = null;
		deviceCount = 0;
		syncMode = false;
		
		setContentView(R.layout.find_syn_device);
		
		listView = (ListView)findViewById(R.id.listView_l);	
		toolbar = new TitleBar(this);
		bottomBar = new BottomBarViews(this);
		
	    applyTexts();
	    
	    listView.setOnItemClickListener(this);
		toolbar.setup(this, false);
		bottomBar.setup(this, true);

		adapter = new DeviceListAdapter(this, items);
		listView.setAdapter(adapter);
		rebuildList();
		
		// Registers this activity for command callbacks; onDestroy unregisters it with the same
		// arguments and false before discovery ends.
		OmCmdCallback.SetNoCmdCallback(20, true, this);
		JNIOMapLib.StartFindDevice(devHandle);
		ticker.setCallback(this);
		// Each tick calls onRefreshTick, which polls the native device list.
		ticker.start(500,500);
	}
	@Override
	protected void onDestroy() {
		// Callbacks are removed before discovery stops, so no event reaches a screen that is being
		// destroyed.
		OmCmdCallback.SetNoCmdCallback(20, false, this);
		JNIOMapLib.EndFindDevice(devHandle);
		if (devHandle != 0 && finished) {
	    	JNIOMapLib.FreeOst(devHandle);
		}
		ticker.stop();
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(ViewUtil.handleActivityResult(this, requestCode, resultCode, data)>=0)return;
		
		ViewUtil.getResultExtras(resultCode,data);
	}
	void applyTexts(){
		ViewUtil.setText(toolbar.titleView,StringRes.tr("当前要同步的设备列表"));
		ViewUtil.setText(toolbar.rightButton,StringRes.tr("确定"));
		ViewUtil.setText(bottomBar.button1,StringRes.tr("点对点传输"));
		ViewUtil.setText(bottomBar.button2,StringRes.tr("点对点同步"));
	}
	@Override
	public void onClick(View v) {
	    if(v==toolbar.leftButton){
	        finishWithFlag();
	    }else if (v == bottomBar.button1) {
	    	// Returns -1 when there are no device rows, 0 when several exist but none is checked,
	    	// and otherwise the chosen device id.
	    	long devId = getSelectedDevId();
	    	if (devId == -1) {
	    		DialogUtil.showMessage(this, StringRes.tr("没有任何条目"));
			} else if (devId == 0) {
				DialogUtil.showMessage(this, StringRes.tr("请选择一个条目"));
			} else {
				// The buttons stay disabled until the peer answers; a refusal event turns them
				// back on.
				setButtonsEnabled(false);
				statusText = StringRes.tr("正在等待对方应答...");
				// The second argument picks the mode: false for transfer here, true for sync in
				// the button2 branch.
				JNIOMapLib.ReqToDev(devId, false, devHandle);
			}
		}else if (v == bottomBar.button2) {
			long devId = getSelectedDevId();
	    	if (devId == -1) {
	    		DialogUtil.showMessage(this, StringRes.tr("没有任何条目"));
			} else if (devId == 0) {
				DialogUtil.showMessage(this, StringRes.tr("请选择一个条目"));
			} else {
				setButtonsEnabled(false);
				statusText = StringRes.tr("正在等待对方应答...");
				JNIOMapLib.ReqToDev(devId, true, devHandle);
			}
		}
	} 

	@Override
	public void onBackPressed() {
		finishWithFlag();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if(parent==listView){
		}
		else{
			return;
		}
		ListItem item=items.get(position);
		if(item==null)return;

		int iTag=item.id;
		StringRes.consume(iTag);
		
		if (!AppContext.isClickAllowed(this))
			return;
		
		// All checks are cleared first, so the toggle below always sets the tapped row to checked.
		// After a tap, exactly that one device row is selected, even if it was checked before.
		for (ListItem itemm : items) {
			if (itemm.checked) {
				itemm.checked = false;
			}
		}    	
    	adapter.notifyDataSetChanged();
		
		switch(iTag) {
		// Only device rows carry id 1; the header row is ignored.
		case 1:
			item.checked = !item.checked;
	    	adapter.notifyDataSetChanged();
	    	
	    	break;
		}
	}
	public void rebuildList() {
		items.clear();
		ListItem item;
		if (statusText == null) {
			item = new ListItem();
			item.value = StringRes.tr("提示：要同步的设备都必须打开本窗口，且都在同一个网段下才能在列表中显示");
			item.style = 0;
		} else {
			// Header row with id -1, showing the current status text.
			item = new ListItem(statusText, -1);
		}
		items.add(item);

		if (devInfos == null)
			return;
		for (int i = 0; i < deviceCount; i++) {
			item = new ListItem("", 1);
			String szDeviceName = JNIOMapLib.GetOstDeviceName(devInfos[i]);
			item.label = StringRes.tr("设备名称");
			item.value = szDeviceName;
			item.label2 = StringRes.tr("设备类型");
			item.value2 = StringUtil.fromBytes(JNIOMapSrv.GetMacTypeStr(devInfos[i].iDevType));
			
			item.style = 1;
			// The row keeps the device id so getSelectedDevId can read it back.
			item.longValue = devInfos[i].idDev;
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}
	public long getSelectedDevId() {
		long devId;
		// Row 0 is always the header. With more than one device, the checked row's id is used, or
		// 0 if none is checked. With exactly one device (size 2), that device is used without a
		// check. With only the header, -1 is returned. For example: header plus three devices with
		// the second checked gives that device's idDev.
		if (items.size() > 2) {
			devId = 0;
			for (ListItem item : items) {
				if (item.checked) {
					devId = item.longValue;
				}
			}
		} else if (items.size() == 2) {
			devId = items.get(1).longValue;
		} else {
			return -1;
		}
		return devId;
	}
	/**
	 * Draws each row as a label/value pair for the device name and another for the device type.
	 */
	class DeviceListAdapter extends ArrayAdapter<ListItem> {
	    private final int itemLayoutId;
	    private final LayoutInflater inflater;
	    private final List<ListItem> items;
	    
	    @Override
		public boolean isEnabled(int position) {
			// Rows that ListItem marks as disabled cannot be clicked, whatever the base adapter
			// says.
			if (!ListItem.isItemEnabled(items, position)) {
				return false;
			}
			return super.isEnabled(position);
		}
	    public DeviceListAdapter(Context context, List<ListItem> list) {
	    	super(context, R.layout.find_syn_device_item, list);
	    	this.itemLayoutId = R.layout.find_syn_device_item;
	    	this.inflater = LayoutInflater.from(context);
	        this.items = list;
	    }
	    	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        if (view == null) {
	            // Recycled views are reused, so every text, color and visibility is set again
	            // below for each row.
	            view = inflater.inflate(itemLayoutId, null);
	        }
	        
	        TextView nameView = (TextView) view.findViewById(R.id.dev_name);
	        TextView nameValueView = (TextView) view.findViewById(R.id.dev_name_value);
	        TextView devTypeView = (TextView) view.findViewById(R.id.dev_type);
	        TextView devTypeValueView = (TextView) view.findViewById(R.id.dev_type_value);
	        LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.linearLayout_type);

	        // Guards against a position past the end of the list; in that case the view is
	        // returned unchanged.
	        if (items != null && !items.isEmpty() && position < items.size()) {
		        ListItem item = items.get(position);
		        
		        String devName = item.label;
		        String devNameValue = item.value;
		        String devTypeString = item.label2;
		        String devTypeValueString = item.value2;
		        
		        ViewUtil.setText(nameView, devName);
		        ViewUtil.setText(nameValueView, devNameValue);
		        ViewUtil.setText(devTypeView, devTypeString);
		        ViewUtil.setText(devTypeValueView, devTypeValueString);
		        
		        // Default text color; checked rows in selectMode 0 switch to the selected drawable
		        // chosen for the current dark or light mode.
		        int bkgResID = item.getTextColorRes(1);
		        
		        int clrText2;
		        int viewVisible = View.VISIBLE;
		        // The style-0 hint row hides the name label and type layout, leaving only the
		        // value text visible.
		        if (item.style == 0) {
		        	viewVisible = View.GONE;
				} else if (item.checked && item.selectMode == 0) {
					if (AppSettings.darkMode) {
						bkgResID = R.drawable.sr_color_table_txt_title_sel_dark;
					} else {
						bkgResID = R.drawable.sr_color_table_txt_title_sel;
					}
				}
		        
		        
		        if (item.enabled) {
		        	ViewUtil.setTextColorRes(this.getContext(), nameView, bkgResID);
		        	ViewUtil.setTextColorRes(this.getContext(), nameValueView, bkgResID);
		        	ViewUtil.setTextColorRes(this.getContext(), devTypeView, bkgResID);
		        	ViewUtil.setTextColorRes(this.getContext(), devTypeValueView, bkgResID);
				} else {
					// Disabled rows use a fixed gray color instead of a color resource.
					clrText2 = -8355712;
					nameView.setTextColor(clrText2);
					nameValueView.setTextColor(clrText2);
					devTypeView.setTextColor(clrText2);
					devTypeValueView.setTextColor(clrText2);
				}
		        
				ViewUtil.setVisibility(typeLayout, viewVisible);
				ViewUtil.setVisibility(nameView, viewVisible);
	        }
			
	        return view;
	    }
	}
	public void refreshDevices() {
		// Skips the rebuild when the count is unchanged and either it is not positive or MemcmpOdi
		// reports no difference. For example, two devices that are still the same two cause no
		// rebuild, while a change from 2 to 3 devices rebuilds the list.
		omSocket = JNIOMapLib.GetOmSocketValue(devHandle);
		// 设备数量和列表内容都没变时不重建列表
		if (deviceCount == omSocket.m_nOdi && (deviceCount <= 0 || !JNIOMapLib.MemcmpOdi(devInfos, devHandle, deviceCount)))
			return;

		// The count is updated together with a fresh array, so rebuildList never indexes past the
		// snapshot.
		deviceCount = omSocket.m_nOdi;
		devInfos = JNIOMapLib.GetOdi(devHandle);
		rebuildList();
	}
	public void setButtonsEnabled(boolean bEnable) {
		ViewUtil.setEnabled(bottomBar.button1, bEnable);
		ViewUtil.setEnabled(bottomBar.button2, bEnable);
	}

	@Override
	public void onCmdEvent(int iCmd, CmdEvent event) {

		// Value codes come in pairs, sync first: 11111/11114 an incoming request, 11112/11115 the
		// peer accepted ours, 11113/11116 the peer refused.
		if (iCmd == 7) {
			int iValue = event.value;
			long idChannel = event.channelId;
			if (iValue == 11111 || iValue == 11114) {
				boolean[] bHasPwd = new boolean[1];
				// bHasPwd is a one-element output array. The confirm dialog is shown only when it
				// comes back true; otherwise no reply is sent from here.
				String szDeviceName = JNIOMapLib.GetDeviceName(idChannel, bHasPwd);
				// syncMode is set again from this request's own mode when its dialog is answered.
				final boolean reqSync = (iValue == 11111);
				syncMode = reqSync;
				if (bHasPwd[0]) {
					String msg = StringRes.format("%s%s", szDeviceName, syncMode ? StringRes.tr("请求点对点同步"):StringRes.tr("请求点对点传输"));
					DialogUtil.showConfirmDialog(this, null, msg, (dialog, which) -> { syncMode = reqSync; onAcceptSync(idChannel, dialog, which); }, StringRes.tr("是"), (dialog, which) -> { syncMode = reqSync; onRejectSync(idChannel, dialog, which); }, StringRes.tr("否"));
				}
			}
			if (iValue == 11112 || iValue == 11115) {
				syncMode = (iValue == 11112);
				// The P2P link is started before the next screen opens. That screen receives the
				// same handle, which onDestroy does not free because finished is still false.
				JNIOMapLib.StartDeviceP2p(idChannel, devHandle);
				if (syncMode) {
					Bundle b = new Bundle();
					b.putLong("idDev", devHandle);
					ViewUtil.startWithBundle(this, PtpObjSyncActivity.class, b);
				} else {
					Bundle b = new Bundle();
					b.putLong("idDev", devHandle);
					ViewUtil.startWithBundle(this, FndDirectSendActivity.class, b);
				}
				ViewUtil.finishWithResult(this, null);
			}
			if (iValue == 11113 || iValue == 11116) {
				// The refusal text becomes the header row, and the buttons are enabled again so
				// another request can be sent.
				statusText = StringRes.tr("对方拒绝接收");
				setButtonsEnabled(true);
				DialogUtil.showMessage(this, statusText);
				rebuildList();
			}
		}
	}
	private void onAcceptSync(long idChannel, DialogInterface dialog, int which) {
		// Accepts with the mode of the answered request, then takes the same start-up path as the
		// requester. The only difference is an extra KEY_DIRECT_CONN_FND object in the bundle.
		JNIOMapLib.ReplyToDev(idChannel, syncMode, true, devHandle);
		JNIOMapLib.StartDeviceP2p(idChannel, devHandle);
		if (syncMode) {
			Bundle b = new Bundle();
			b.putLong("idDev", devHandle);
			b.putSerializable("KEY_DIRECT_CONN_FND", new VcReqDirectConnFnd());
			ViewUtil.startWithBundle(FindSyncDeviceActivity.this, PtpObjSyncActivity.class, b);
		} else {
			Bundle b = new Bundle();
			b.putLong("idDev", devHandle);
			b.putSerializable("KEY_DIRECT_CONN_FND", new VcReqDirectConnFnd());
			ViewUtil.startWithBundle(FindSyncDeviceActivity.this, FndDirectSendActivity.class, b);
		}
		ViewUtil.finishWithResult(this, null);
	}
	private void onRejectSync(long idChannel, DialogInterface dialog, int which) {
		// Only the refusal is sent; the list and buttons stay as they are.
		JNIOMapLib.ReplyToDev(idChannel, syncMode, false, devHandle);
	}
	private void finishWithFlag() {
		// Must be set before finish so that onDestroy frees the native handle.
		finished = true;
		finish();
	}
	@Override
	public void onRefreshTick(CountdownTimer timer) {
		// Polls on every tick; refreshDevices decides whether the list actually needs rebuilding.
		refreshDevices();
	}
}
