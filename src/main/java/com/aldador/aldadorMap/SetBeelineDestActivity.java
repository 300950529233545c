/*
 * Builds a settings list for straight-line destinations held by the native map service JNIOMapSrv,
 * and lets the user add, remove and clear destinations and toggle related display options.
 * refreshItems rebuilds the rows from native state and AppSettings, and onItemClick dispatches on
 * each row's type. Picking a tag, typed coordinates or an object opens another activity for a
 * result. onActivityResult then converts the returned position and stores it as a single
 * destination or an added one, depending on pendingMode, which showAddDestDialog sets beforehand.
 * Every change ends by asking AppContext.MapSettings to redraw and rebuilding the list.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class SetBeelineDestActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangeListener {
	TextView titleView;
	Button	leftButton;
	Button	rightButton;
	ListView	listView;
	ListItemAdapter	adapter;
	
	/**
	 * Set by showAddDestDialog before any picker opens and read later by onActivityResult: -1
	 * replaces the destination via SetSingleBeelineEnd, -2 appends via AddMultiBeelineEnd. While
	 * it is still 0, a coordinate result is not stored; only the list is refreshed.
	 */
	public int pendingMode = 0;

	/**
	 * Backs the adapter; onItemClick indexes it by position, so it must stay in step with what the
	 * list shows.
	 */
	ArrayList<ListItem> items = new ArrayList<ListItem>();

	void initTitleBar()
	{
		ViewUtil.setText(titleView, StringRes.get("目的地直线导航"));		
		ViewUtil.setText(rightButton, StringRes.get("关闭"));		
	}

	// mode: -1 sets a single destination, -2 adds one of several destinations
	void showAddDestDialog(final int mode) {
		String title = null;
		if (mode == -1) {
			title = StringRes.get("设置单目的地");
		} else if (mode == -2) {
			// Adding is refused before the dialog opens when the native list is full, so
			// pendingMode keeps its previous value.
			if (JNIOMapSrv.IsBeeLineMax()) {
				oFun.showToast(this, StringRes.get("目的地个数已达最大数量"));
				return;
			}
			title = StringRes.get("添加多目的地");
		} else {
			return;
		}

		String[] itemAddDestList = new String[] { StringRes.get("选择标签"),
				StringRes.get("输入经纬度"),StringRes.get("在地图上选择")};

		// Kept in a field because the chosen position only arrives later, in onActivityResult.
		pendingMode = mode;
		InputDialog.showListDialog(this, title, itemAddDestList, (dialog, which) -> onAddDestChosen(mode, dialog, which));
	}

	private void onAddDestChosen(int mode, DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// A single destination uses the one-object picker; several destinations request a
			// multi-select of type-7 signs under code 104, which onActivityResult handles in a
			// loop.
			if (pendingMode == -1) {
				MapObjSelActivity.startMapObjSel(this, 0);
			} else {
				Bundle b = new Bundle();
				b.putInt("idObjType", 7);
				b.putBoolean("bSignOnGroup", true);
				b.putBoolean("bSelMore", true);
				b.putBoolean("bGetSignId", true);
				ViewUtil.startActivityForResult(this, MapObjSelActivity.class, 104, b);
			}
			break;
		case 1:
			ViewUtil.startActivityForResult(this, GetLatLngActivity.class, 102, null);
			break;
		// Choosing on the map closes this screen with code 20001 after registering this class as
		// the return activity. The mode is saved through setBeelineSelMode, and the hint toast is
		// read back from that stored value and shown on the MapSettings context because this
		// activity is finishing.
		case 2: {
			dialog.dismiss();
			AppContext.MapSettings.setReturnActivity(getClass(), null, null);
			ViewUtil.finishWithCode(this, 20001, null);
			AppSettings.setBeelineSelMode(mode);
			String message = "";
			if (AppSettings.beelineSelMode == -1) {
				message = StringRes.get("长按屏幕或点击标签对象设置单目的地");
			} else if (AppSettings.beelineSelMode == -2) {
				message = StringRes.get("长按屏幕或点击标签对象添加目的地");
			}
			oFun.showToast(AppContext.MapSettings, message);
		} break;
		default:
			break;
		}
	}

	public void refreshItems() {
		// Rows are rebuilt from scratch each time; rows with type -1 are labels or spacers that
		// fall to the default branch in onItemClick.
		items.clear();
		
		String itemText = StringRes.format("%s: %d", StringRes.get("目的地个数"), JNIOMapSrv.GetBeeLinePointCnt());
		ListItem li = new ListItem(itemText, -1);
		items.add(li);

		li = new ListItem(StringRes.get("设置单目的地"), 1);
		li.style = 65536;
		items.add(li);

		li = new ListItem(StringRes.get("添加多目的地"), 2);
		li.style = 65536;
		items.add(li);

		li = new ListItem(StringRes.get("多目的地管理"), 3);
		li.style = 32768;
		items.add(li);

		li = new ListItem(StringRes.get("将轨迹设置为多目的地"), 4);
		li.style = 32768;
		items.add(li);

		li = new ListItem(StringRes.get("将路线设置为多目的地"), 5);
		li.style = 32768;
		items.add(li);

		// This row recomputes its subtitle from the native value; any value not above
		// MIN_BEELINE_TICK_METER shows the default label instead of a metre count.
		li = new ListItem(StringRes.get("目的地导航误差"), 6) {
			@Override public void refreshSubtitle() {
				int tickMeter = JNIOMapSrv.GetBeelineTickMeter();

				if (tickMeter <= JNIODef.MIN_BEELINE_TICK_METER) {
					subtitle = StringRes.get("默认");
				} else {
					subtitle = StringRes.format("%dm", tickMeter);
				}
			}
		};
		li.style = 32768;
		// Called here so the subtitle exists on first draw; applyTickMeterInput calls it again
		// after an edit.
		li.refreshSubtitle();
		items.add(li);

		String s = StringRes.format("%dm", JNIODef.MIN_BEELINE_TICK_METER);
		li = new ListItem(
				StringRes.replaceArg(StringRes.get("0表示默认,目的地导航误差必须大于%1"), s), -1);
		items.add(li);

		li = new ListItem("", -1);
		items.add(li);

		li = new ListItem(StringRes.get("删除第一个目的地"), 11);
		li.style = 65536;
		items.add(li);
		
		li = new ListItem(StringRes.get("清除所有目的地"), 12);
		li.style = 65536;
		items.add(li);

		li = new ListItem("", -1);
		items.add(li);

		String[] slipText = new String[] { 
				StringRes.get("地图不旋转"), StringRes.get("显示罗盘"),StringRes.get("主界面显示目的地直线导航按钮")
				};
		boolean[] bSlip = new boolean[] { AppSettings.mapNoRotate, AppSettings.showCompass,AppSettings.showBeelineButton };
		// The three switches get types 22, 23 and 24 in array order, the same numbers
		// onSlipChanged tests.
		int itemType = 22;
		for (int i = 0; i < slipText.length; i++, itemType++) {
			ListItem item = new ListItem(slipText[i], itemType);
			item.style = 2;
			item.slipListener = this;
			item.checked = bSlip[i];
			items.add(item);
		}			

		li = new ListItem(StringRes.get("3D视图设置"), 7);
		li.style = 32768;
		items.add(li);

		li = new ListItem(StringRes.get("目的地导航模式"), 21);
		li.style = 4096;
		// Reflects the native navigation mode at the moment of the rebuild.
		li.checked = JNIOMapSrv.IsBeelineNaviMode();
		items.add(li);
		
		// The adapter holds this same list, so a notify is enough after changing it.
		adapter.notifyDataSetChanged();
	}
	
	private void applyTickMeterInput(int type, ListItem item, String val) {
		// Empty input leaves the stored value untouched; otherwise the digits are parsed with
		// batoi on the string's bytes.
		if (val.isEmpty()) return;
		int tickMeter = JNIOCommon.batoi(StringUtil.toBytes(val));
		// Only type 6 writes to native code; the subtitle refresh runs either way.
		if (type == 6)
			JNIOMapSrv.SetBeelineTickMeter(tickMeter);
		item.refreshSubtitle();
		adapter.notifyDataSetChanged();
	}

	void editTickMeter(ListItem item) {
		int type = item.type;
		String subtitleStr = item.subtitle;
		// The numeric input is prefilled with the current native value for type 6, else with the
		// row's subtitle.
		InputDialog.showInputDialog(this, s -> applyTickMeterInput(type, item, s), item.title, StringRes.format("%s:", StringRes.get("请输入")),
				type == 6 ? StringRes.format("%d", JNIOMapSrv.GetBeelineTickMeter()) : subtitleStr, null, null,
				InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ViewUtil's shared handling gets the first chance; a non-negative return means it
		// consumed the result.
		if (ViewUtil.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
			return;
		}

		if (resultCode != RESULT_OK) {
			return;
		}

		// The management screen returns no position, so only the list is rebuilt.
		if (requestCode == 103) {
			refreshItems();
			return;
		}

		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (b == null) {
			return;
		}

		double lat = 0, lng = 0;
		byte[] toName = null;
		// A single object pick is read from the static lastObjIds; anything other than exactly one
		// id is ignored.
		if (requestCode == 21104) {
			int[] objIds = MapObjSelActivity.lastObjIds;
			int idObjType = b.getInt("idObjType");

			if (objIds == null || objIds.length != 1) {
				return;
			}

			int objId = objIds[0];
			if (idObjType == 7) {
				VcMapSign sign = JNIOMapSrv.GetObjMapSign(objId, true);
				if (sign == null) {
					return;
				}

				if (sign.strName != null && sign.strName.length > 0) {
					toName = sign.strName;
				}

				// A sign's position is converted with RealLlToGoogleL only when bRealLl is
				// non-zero, matching the coordinate-entry path below.
				VcLatLng ll = new VcLatLng(sign.mp.lat, sign.mp.lng);
				if (sign.bRealLl != 0) {
					JNIOCommon.RealLlToGoogleL(ll);
				}
				lat = ll.lat;
				lng = ll.lng;
			} else if (idObjType == 8 || idObjType == 11) {
				int pointCount;
				if (idObjType == 8) {
					pointCount = JNIOMapSrv.GetObjMapTrackPointCnt(objId);
				} else {
					pointCount = JNIOMapSrv.GetObjMapDirUnitCnt(objId);
				}

				if (pointCount < 0) {
					oFun.showToast(this, StringRes.get("未知错误"));
					return;
				}

				DialogInterface.OnClickListener listener = (dialog, which) -> onSetBeelineConfirmed(objId, dialog, which);
				if (pointCount > JNIODef.MAX_BEELINE_DEST_CNT) {
					String msg = StringRes.format("%s, %s, %s",
							StringRes.replaceArg(StringRes.getPlural("最多只能设置%1个目的地点", JNIODef.MAX_BEELINE_DEST_CNT), JNIODef.MAX_BEELINE_DEST_CNT),
							StringRes.replaceArg(StringRes.getPlural("此次操作将忽略%1个点", (pointCount - JNIODef.MAX_BEELINE_DEST_CNT)), (pointCount - JNIODef.MAX_BEELINE_DEST_CNT)),
							StringRes.get("确定要继续吗？"));
					oFun.showConfirmDialog(this, null, msg, listener);
					return;
				} else {
					// Within the limit the listener runs directly with a null dialog;
					// onSetBeelineConfirmed uses neither the dialog nor which.
					listener.onClick(null, 0);
				}
				// Returns so the single or multi store after the branches does not run for tracks
				// and routes.
				return;
			}
		} else if (requestCode == 102) {
			VcLatLng ll = new VcLatLng();
			ll.lat = b.getDouble("lat");
			ll.lng = b.getDouble("lng");
			boolean bOffset = b.getBoolean("bOffset");

			// Typed coordinates are converted only when bOffset is false.
			if(!bOffset){
				JNIOCommon.RealLlToGoogleL(ll);
			}
			
			lat = ll.lat;
			lng = ll.lng;
		} else if (requestCode == 104) {
			// Each selected sign is appended directly; the loop stops at the first sign that
			// cannot be read, keeping those already added.
			int[] selIds = MapObjSelActivity.selectedIds;
			if (selIds == null || selIds.length == 0) {
				return;
			}

			for (int id : selIds) {
				VcMapSign sign = JNIOMapSrv.GetObjMapSign(id, true);
				if (sign == null) {
					break;
				}

				toName = null;
				if (sign.strName != null && sign.strName.length > 0) {
					toName = sign.strName;
				}

				VcLatLng ll = new VcLatLng(sign.mp.lat, sign.mp.lng);
				if (sign.bRealLl != 0) {
					JNIOCommon.RealLlToGoogleL(ll);
				}
				lat = ll.lat;
				lng = ll.lng;
				JNIOMapSrv.AddMultiBeelineEnd(lat, lng, toName);
			}
		}

		if (pendingMode == -1) {
			JNIOMapSrv.SetSingleBeelineEnd(lat, lng, toName);
		} else if (pendingMode == -2 && requestCode != 104) {
			JNIOMapSrv.AddMultiBeelineEnd(lat, lng, toName);
		}

		if (AppContext.MapSettings != null) {
			AppContext.MapSettings.refreshBeeline();
		}
		refreshItems();
	}

	private void onSetBeelineConfirmed(int objId, DialogInterface dialog, int which) {
		// Both flags are passed as true; the boolean result only chooses the success or failure
		// toast.
		boolean retB = JNIOMapSrv.SetBeelineObj(objId, true, true);
		if (AppContext.MapSettings != null) {
			AppContext.MapSettings.refreshBeeline();
		}
		
		refreshItems();
		oFun.showToast(SetBeelineDestActivity.this, StringRes.get(retB ? "操作成功" : "操作失败"));	
	}

	private void onRemoveOrClearConfirmed(int type, DialogInterface dialog, int which) {
		boolean retB;
		if (type == 11) {
			// Index 0 removes the first destination; type 12 clears them all.
			retB = JNIOMapSrv.RemoveBeelineEnd(0);
		} else {
			retB = JNIOMapSrv.ClearBeelineEnd();
		}
		if (AppContext.MapSettings != null) {
			AppContext.MapSettings.refreshBeeline();
		}
		refreshItems();
		oFun.showToast(SetBeelineDestActivity.this, retB ? StringRes.get("操作成功")
				: StringRes.get("操作失败"));
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			finish();
		} else if (v == rightButton) {
			// The right button finishes with an OK result, while the left button finishes without
			// one.
			ViewUtil.finishOk(this, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.list_title_bar);

		titleView = (TextView) this.findViewById(R.id.textView_tTitle);
		leftButton = (Button) this.findViewById(R.id.btn_titleLeft);
		rightButton = (Button) this.findViewById(R.id.btn_titleRight);
		listView = (ListView) this.findViewById(R.id.listView_l);

		initTitleBar();

		ViewUtil.setVisibility(rightButton, View.VISIBLE);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The adapter must exist before refreshItems, which notifies it.
		adapter = new ListItemAdapter(this, items);
		listView.setAdapter(adapter);

		refreshItems();
	}

	@Override
	protected void onDestroy() {
		// The static selection arrays are cleared so a later screen does not read ids from this
		// one.
		if (MapObjSelActivity.lastObjIds != null) {
			MapObjSelActivity.lastObjIds = null;
		}
		if (MapObjSelActivity.selectedIds != null) {
			MapObjSelActivity.selectedIds = null;
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == listView) {
			ListItem item = items.get(position);
			if (item == null)
				return;

			switch (item.type) {
			case 1: {
				showAddDestDialog(-1);
			}
				break;
			case 2: {
				showAddDestDialog(-2);
			}
				break;
			case 3: {
				ViewUtil.startActivityForResult(this, MultiDestManageActivity.class,
						103, null);
			}
				break;
			case 4:
			case 5: {
				MapObjSelActivity.startMapObjSelWithType(this, 0,
						item.type == 4 ? 8 : 11);
			}
				break;
			case 12:
			case 11: {
				// Removing and clearing are refused when no destination is set; type is copied for
				// use inside the lambda.
				if (JNIOMapSrv.IsBeeLineZero()) {
					oFun.showToast(this, StringRes.get("当前没有已设置的目的地"));
					return;
				}

				int type = item.type;
				oFun.showConfirmDialog(this, null, StringRes.get(
						type == 11 ? "您确定要删除第一个目的地吗？"
								: "您确定要清除所有目的地吗？"),
						(dialog, which) -> onRemoveOrClearConfirmed(type, dialog, which));
			}
				break;

			case 7: {
				ViewUtil.startActivity(this, SetBeeline3DViewActivity.class, null);
			}
				break;
			case 21: {
				// Turning the mode on requires at least one destination and a passing checkVip;
				// turning it off skips both checks. Either way the screen then finishes with OK.
				boolean bOn = JNIOMapSrv.IsBeelineNaviMode();
				if (!bOn) {
					if(JNIOMapSrv.IsBeeLineZero()){
						oFun.showToast(this, StringRes.get("当前没有已设置的目的地"));
						return;
					}
					if(!oFun.checkVip(this, StringRes.replaceArg(StringRes.get("只有VIP用户才支持%1"),
							StringRes.get("目的地导航模式")))){
							return;
						}
				}

				JNIOMapSrv.SetBeelineNaviMode(!bOn);
				AppContext.MapSettings.updateBeelineNaviMode();
				// Map rotation is updated only while the compass option is on.
				if(AppSettings.showCompass){
					AppContext.MapSettings.updateMapRotation();
				}
				ViewUtil.finishOk(this, null);
			}
				break;
			case 6: {
				editTickMeter(item);
			}
			default:
			}
		}
	}

	@Override
	public void onSlipChanged(View view, boolean check) {
		SlipButton sb = (SlipButton) view;
		int tag = sb.iData;
		
		// oData is expected to be the row's ListItem, so the stored checked state follows the
		// switch until the next rebuild.
		ListItem lItem= (ListItem) sb.oData;
		
		lItem.checked = check;// set slipbutton status
		
		if (tag == 22) {
			AppSettings.setMapNoRotate(check);
			AppContext.MapSettings.updateMapRotation();					
		} else if (tag == 23) {
			AppSettings.showCompass = check;
			if(JNIOMapSrv.IsBeelineNaviMode()&&AppContext.MapSettings!=null){
				// The compass runs only while navigation mode is on, the compass option is enabled
				// and the map is not in 3D full mode; otherwise it is stopped and rotation is
				// reset.
				if(AppSettings.showCompass && !JNIOMapSrv.Is3DFullMode()){
					AppContext.MapSettings.setCompassMode(true);
					AppContext.MapSettings.startCompass();
				}else{
					AppContext.MapSettings.stopCompass();
					AppContext.MapSettings.resetMapRotation();
				}
			}
		} else if (tag == 24) {
			AppSettings.setShowBeelineButton(check);				
		}
		// Redraws the rows so the switch state matches the item's checked flag.
		this.adapter.notifyDataSetChanged();
	}

}
