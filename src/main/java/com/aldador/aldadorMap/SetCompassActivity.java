package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.ActivityHelper;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetCompassActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener
{
	TextView titleText;
	Button leftButton;
	Button rightButton;

	TextView infoText;
	ImageView compassImage;
	Button toolLeftButton, toolRightButton, toolMiddleButton; // toolbar bottom button
	ListView listView;

	ArrayList<ListItem> items = new ArrayList<ListItem>();
	ListItemAdapter adapter = null;
	private void setDeclination(ListItem it, String dataString)
	{
		double declination = JNIOCommon.atof(dataString);
		// Inclusive range of -100 to 100; outside it a message is shown and the stored value is
		// left unchanged.
		if (declination > 100 || declination < -100)
		{
			oFun.showMessage(this, null
					, StringRes.formatText(StringRes.getString("磁偏角范围必须在(%1 - %2)之间")
							, -100, 100));
			return;
		}
		AppSettings.setDeclination(declination);
		// The declination row overrides refresh, so this rereads the newly stored value into its
		// subtitle.
		it.refresh();
		adapter.notifyDataSetChanged();
	}
	private void resetMapView()
	{
		// Nothing is reset until the map's location holder is ready.
		if(!ViewUtil.isReady(AppContext.MapSettings.locationHolder))
			return;
		AppContext.MapSettings.setCompassUpdate(false);
		if(aldadorMapActivity.compassTracking && AppSettings.customCompass)
			AppContext.MapSettings.compassButton.performClick();
		// The compass layout is visible only in follow mode, with the custom compass toolbar off
		// and the location holder ready.
		ViewUtil.setVisibility(AppContext.MapSettings.compassLayout
				, !AppSettings.locateFollowMode || AppSettings.customCompass || !ViewUtil.isReady(AppContext.MapSettings.locationHolder) ? View.GONE : View.VISIBLE);

	}
	void showCompassImage(byte[] pngBuf)
	{
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Scaled with its aspect ratio kept to the shorter screen side, e.g. 1080 on a 1080x1920
		// screen.
		pngBuf = JNIOCommon.KeepRatioScaleImg1(pngBuf,  Math.min(dm.widthPixels, dm.heightPixels), true);
		// A null from scaling or decoding shows a toast and leaves the shown image unchanged.
		if(pngBuf == null)
		{
			oFun.showToast(this, StringRes.getString("未知错误"));
			return;
		}
		Bitmap bmp = StringUtil.decodeBitmap(pngBuf, null);
		if(bmp == null)
		{
			oFun.showToast(this, StringRes.getString("未知错误"));
			return;
		}
		ActivityHelper.applyBitmap(this, bmp);
		compassImage.setImageBitmap(bmp);
	}
	public void loadSettingItems()
	{
		items.clear();
		ListItem it;
		
		it = new ListItem(StringRes.getString("自定义罗盘状态"), 10);
		it.selectIndex = AppSettings.customCompassState;
		it.itemType = 32768;
		ArrayList<String> list = new ArrayList<String>();
		list.add(StringRes.getString("罗盘旋转"));
		list.add(StringRes.getString("地图旋转"));
		list.add(StringRes.getString("同时旋转"));
		it.selectItems = list;
		it.refresh();
		items.add(it);
			
		it = new ListItem(StringRes.getString("主界面显示罗盘工具条"), 13);
		it.itemType = 2;
		it.slipListener = this;
		it.checked = AppSettings.customCompass;
		items.add(it);

		it = new ListItem(StringRes.getString("定位时显示罗盘"), 14);
		it.itemType = 2;
		it.slipListener = this;
		it.checked = AppSettings.showCompassOnLocate;
		items.add(it);
		
		// 21 choices: 1 for opaque, 5 to 95 in steps of 5, and 99 for fully transparent.
		ListItemChoice lc = new ListItemChoice();
		lc.add(StringRes.getString("不透明"), 1);
		for(int i = 5; i <= 95; i += 5)
		{
			lc.add(StringRes.formatArgs("%d%%", i), i);
		}
		lc.add(StringRes.getString("完全透明"), 99);
		// The transparency row exists only when compassId is above 1, so row positions shift with
		// the chosen compass.
		if(AppSettings.compassId > 1)
		{
			it = new ListItem(StringRes.getString("罗盘背景透明度"), 15);
			it.itemType = 32768;
			it.setOptions(lc);
			it.setValue(AppSettings.compassAlpha, 0);
			it.refresh();
			items.add(it);
		}

		it = new ListItem(StringRes.getString("定制我的位置窗口信息"), 12);
		it.itemType = 32768;
		items.add(it);

		it = new ListItem(StringRes.getString("磁偏角"), 16)
		{
			@Override
			public void refresh()
			{
				subtitle = AppSettings.declination + "";
			}
		};
		it.refresh();
		it.itemType = 32768;
		items.add(it);

		adapter.notifyDataSetChanged();
		
	}
	void editDeclination(final ListItem it)
	{
		String msg = StringRes.getString("修改磁偏角");
		InputDialog.show(this, new InputDialog.InputDialogListener() {
			@Override
			public void callback(String dataString) {
				setDeclination(it, dataString);
			}
		}, msg, "", AppSettings.declination + "", null, null, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		int ret = ViewUtil.handleActivityResult(this, requestCode, resultCode, data);
		if (ret >= 0)
			return;
		Bundle bd = ViewUtil.getResultBundle(resultCode, data);
		if (bd == null)
			return;
		if (requestCode == 1001)
		{
			// An id of 0 means nothing new was picked, so the current compass is kept and only
			// redrawn.
			int id = bd.getInt("iCompassIdSel");
			if(id == 0)
				id = AppSettings.compassId;
			byte[] buf = JNIOMapSrv.GetCompassPngBufById(id, AppSettings.compassAlpha, true);
			if(buf == null)
			{
				oFun.showToast(this, StringRes.getString("未知错误"));
				return;
			}
			showCompassImage(buf);
			// The id is saved only after its image builds, so a failed load leaves the previous
			// compass in place. The list is rebuilt after saving because the transparency row
			// depends on compassId.
			AppSettings.setCompassId(id);
			loadSettingItems();
		}
		else if (requestCode == 10)
		{
			int nSelect = bd.getInt("nSelect");
			AppSettings.setCompassRotateMode(nSelect);
			// With the custom compass toolbar shown on a VIP-gated map, only the stored mode
			// changes and no rotation is applied.
			if(AppSettings.customCompass
					 && aldadorMapActivity.vipRequired
					 && ViewUtil.isReady(AppContext.MapSettings.locationHolder))
			{
				loadSettingItems();
				return;
			}
			if (ViewUtil.isReady(AppContext.MapSettings.locationHolder))
			{
				// Rotation is not touched while beeline navigation mode is active.
				if(!JNIOMapSrv.IsBeelineNaviMode())
				{
					switch(nSelect)
					{
					case 0:
						if(AppSettings.compassFollow)
						{
							AppSettings.compassLocked = false;
							AppContext.MapSettings.stopCompassRotate();
							AppSettings.refreshPending = true;
						}
						break;
					case 1:
						AppContext.MapSettings.compassView.rotate(0.0F);
						if (!AppSettings.compassFollow && !AppSettings.compassLocked)
						{
							AppSettings.compassLocked = true;
							AppContext.MapSettings.updateCompass(true);
						}
						break;
					case 2:
						AppContext.MapSettings.updateCompass(true);
						break;
					default:
						break;
					}
				}
			}
			loadSettingItems();
		}
		else if(requestCode == 15)
		{
			int iData = bd.getInt("iData");
			int nSelect = bd.getInt("nSelect");
			ListItem item = items.get(iData);
			if (item == null)
				return;
			item.selectIndex = nSelect;
			// selectIndex is set first so getValue returns the option value for the chosen row,
			// such as 50 for the 50% entry.
			AppSettings.setCompassStatus(item.getValue());
			loadSettingItems();
			
			// The preview is rebuilt because the image bytes depend on compassAlpha.
			byte[] buf = JNIOMapSrv.GetCompassPngBufById(AppSettings.compassId, AppSettings.compassAlpha, true);
			if(buf != null)
				showCompassImage(buf);
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v == leftButton)
		{
			finish();
		} else if (v == rightButton)
		{
			ViewUtil.dismissPopup(this, null);
			resetMapView();
		} else if (v == toolMiddleButton)
		{
			ViewUtil.startActivityForResult(this, CompassPngSelActivity.class, 1001, null);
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
		setContentView(R.layout.set_compass);
		titleText = (TextView) findViewById(R.id.textView_tTitle);
		leftButton = (Button) findViewById(R.id.btn_titleLeft);
		rightButton = (Button) findViewById(R.id.btn_titleRight);
		listView = (ListView) findViewById(R.id.listView_l);
		infoText = (TextView)findViewById(R.id.textView_info);
		compassImage = (ImageView)findViewById(R.id.imageView_compass);
		
		toolLeftButton = (Button)findViewById(R.id.btn_toolLeft);
		toolRightButton = (Button)findViewById(R.id.btn_toolRight);
		toolMiddleButton = (Button)findViewById(R.id.btn_toolMiddle);

		setTitles();

		listView.setOnItemClickListener(this);
		
		ViewUtil.setVisibility(rightButton, View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ViewUtil.setVisibility(toolMiddleButton, View.VISIBLE);
		toolLeftButton.setOnClickListener(this);
		toolRightButton.setOnClickListener(this);
		toolMiddleButton.setOnClickListener(this);
		toolLeftButton.setVisibility(View.GONE);
		toolRightButton.setVisibility(View.GONE);
		
		String info = StringRes.formatArgs("%s:\n1. %s"
				, StringRes.getString("注意事项")
				, StringRes.getString("此功能需要VIP"));
		ViewUtil.setText(infoText, info);
		
		byte[] buf = JNIOMapSrv.GetCompassPngBufById(AppSettings.compassId, AppSettings.compassAlpha, true);
		if(buf != null)
			showCompassImage(buf);
		

		// The adapter must exist before loadSettingItems, which calls notifyDataSetChanged on it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);
		loadSettingItems();

		if (AppSettings.customCompass && !JNIOMapSrv.IsVip())
		{
			String hint = StringRes.getString("自定义罗盘");
			String msg = StringRes.formatText(StringRes.getString("只有VIP用户才支持'%1'功能")
					, hint);
			oFun.showMessage(this, null, msg);
		}

	}
	@Override
	protected void onDestroy()
	{
		// The map's compass state is reset whenever this screen closes, just as with the close
		// button.
		resetMapView();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if (parent == listView)
		{
			ListItem it = items.get(position);
			if (it == null)
				return;
			// slip switch row: toggle it as if the switch itself was touched
			if (it.itemType == 2)
			{
				// A tap anywhere on a switch row toggles it as if the switch itself were touched.
				it.slipListener.onSlipChanged(it.slipView, !it.checked);
				adapter.notifyDataSetChanged();
			}
			
			switch(it.itemId)
			{
				case 10:
				case 15:
					SingleCheckActivity.startFromItem(this, position, it);
					break;
				case 12:
					ViewUtil.startActivity(this, CutomMyLocWndActivity.class, null);
					break;
				case 16:
					editDeclination(it);
					break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSlipChanged(View v, boolean isCheck)
	{
		ListItem it = ListItem.findItem(v);
		if(it == null)
			return;
		it.checked = isCheck;
		switch(it.itemId)
		{
		case 11:
			AppSettings.setCompassOption(isCheck);
			it.checked = isCheck;
			break;
		case 13:
			// Non-VIP users cannot turn the toolbar on, and the setting is not saved.
			if(isCheck && !JNIOMapSrv.IsVip())
			{
				String hint = StringRes.getString("自定义罗盘");
				String msg = StringRes.formatText(StringRes.getString("只有VIP用户才支持'%1'功能")
						, hint);
				oFun.showMessage(this, null, msg);
				adapter.notifyDataSetChanged();
				return;
			}
			else if(!isCheck && aldadorMapActivity.compassActive)
				AppContext.MapSettings.compassToggle.performClick();
			it.checked = isCheck;
			AppSettings.setShowCompassToolbar(isCheck);
			AppContext.MapSettings.compassIndicator.setVisibility(isCheck ? View.VISIBLE : View.GONE);
			if(isCheck)
				AppContext.MapSettings.compassHint.setVisibility(View.INVISIBLE);
			else
				AppContext.MapSettings.compassHint.setVisibility((AppContext.MapSettings.TourSession() == 23 || AppContext.MapSettings.TourSession() == 67)
						&& !oFun.isVipLocked() && !AppSettings.hideCompassView ? View.VISIBLE : View.INVISIBLE);
			ButtonConfigStore.update(24);
			break;
		case 14:
			AppSettings.setShowCompassOnLocate(isCheck);
			if(AppSettings.refreshPending)
			{
				if(ViewUtil.isReady(AppContext.MapSettings.locationHolder))
				{
					if(!isCheck)
					{
						AppContext.MapSettings.refreshCompassState();
						AppContext.MapSettings.refreshCompassState();
						// This path returns before the list is redrawn.
						return;
					}
				}
			}
			break;
		default:
			break;
		}
		
		adapter.notifyDataSetChanged();

	}

	void setTitles()
	{
		ViewUtil.setText(titleText, StringRes.getString("自定义罗盘"));
		ViewUtil.setText(rightButton, StringRes.getString("关闭"));
		ViewUtil.setText(toolLeftButton, StringRes.getString("设置"));
		ViewUtil.setText(toolRightButton, StringRes.getString("删除"));
		ViewUtil.setText(toolMiddleButton, StringRes.getString("罗盘列表"));
	}

}
