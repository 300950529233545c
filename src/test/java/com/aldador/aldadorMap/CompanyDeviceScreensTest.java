/*
 * Opens each company, unit, rail, external-device and signature-filter screen directly with the
 * extras or static fields it reads, acts on it once with clicks, typed text or date picks, and
 * checks what it shows, what it records in EngineStore under a "Sent:" key, or the result it
 * returns. Several screens take their input from static fields (reqBindDev, selectedUnit,
 * pendingAlerts, selectedService, runCountParams), so those are assigned before open. Server
 * replies come in through ScreenTests' replyBytes and replyObj. The helpers pickDate, unit,
 * openScanConnect and rowOf shorten steps that several tests repeat.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.app.Activity;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Lang;
import com.aldador.aldadorLib.StrRes;
import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The company, unit and external-device screens, each opened as the program opens it and used once. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDeviceScreensTest {

	/** Picks a date in the date dialog that the touched field opened. */
	static void pickDate(View field, int year, int month, int day) {
		// A touch down at (1, 1) on the field is what opens its DatePickerDialog, which is then
		// taken as the latest dialog.
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in DatePickerDialog.updateDate, so (2030, 0, 2) is 2 January
		// 2030, shown by the field as "2030-01-02".
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener so the field holds the new text before the caller reads
		// it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the minimal UnitList the unit screens read from FndListTabActivity.selectedUnit: an
	 * id and a byte-encoded name.
	 */
	static UnitList unit(long id, String name) {
		UnitList u = new UnitList();
		u.idUnit = id;
		u.strUname = StringUtil.toBytes(name);
		return u;
	}

	@Test
	public void devAddReqRefusesAnEmptyNameAndSendsTheEditedOne() {
		VcReqBindDev req = new VcReqBindDev();
		req.idDev = 8612345;
		req.strDevName = StringUtil.toBytes("car");
		// The static request must be set before open; the screen fills the name and IMEI fields
		// from it.
		DevAddReqActivity.reqBindDev = req;
		DevAddReqActivity a = open(DevAddReqActivity.class, null);
		EditText name = a.findViewById(R.id.edit_dev_name);
		assertEquals("car", name.getText().toString());
		assertEquals("8612345", ((TextView) a.findViewById(R.id.edit_imei_value)).getText().toString());
		// An empty name gets a toast and leaves the screen open; only the edited name "truck" is
		// sent, as the second recorded argument.
		name.setText("");
		click(a, R.id.btn_agreeBind);
		assertEquals(StringRes.get("设备名称不能为空"), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		name.setText("truck");
		click(a, R.id.btn_agreeBind);
		Object[] sent = EngineStore.get("Sent:SendDevAddReqReply");
		assertEquals(true, sent[0]);
		assertEquals("truck", sent[1]);
		assertTrue(a.isFinishing());
	}

	@Test
	public void extDevDebugPausesAndClears() {
		Bundle b = new Bundle();
		b.putString("KEY_S_DEV_NAME", "gnss1");
		ExtDevDebugActivity a = open(ExtDevDebugActivity.class, b);
		// The data is handed in directly with its length, 6 bytes for "$GPGGA".
		a.appendDebugData(5042, StringUtil.toBytes("$GPGGA"), 6);
		EditText info = a.findViewById(R.id.editText_info);
		assertTrue(info.getText().toString().contains("$GPGGA"));
		// The middle button pauses, turning its label to "开始"; the left one then empties the text
		// and the right one closes the screen.
		click(a, R.id.btn_toolMiddle);
		assertEquals(StringRes.get("开始"), ((TextView) a.findViewById(R.id.btn_toolMiddle)).getText().toString());
		click(a, R.id.btn_toolLeft);
		assertEquals("", info.getText().toString());
		click(a, R.id.btn_toolRight);
		assertTrue(a.isFinishing());
	}

	@Test
	public void extDevInfoQueriesTheDeviceAndReportsAnUnknownOne() {
		Bundle b = new Bundle();
		b.putString("sDevName", "gnss1");
		ExtDevInfoActivity a = open(ExtDevInfoActivity.class, b);
		assertEquals(StringRes.get("正在查询外围设备信息"), ((TextView) a.findViewById(R.id.textView_info)).getText().toString());
		assertFalse(a.findViewById(R.id.btn_extrac).isEnabled());
		TextView info = a.findViewById(R.id.textView_info);
		// The query finishes off the main thread, so the loop polls up to 100 times, sleeping 20
		// ms and idling up to 200 ms each time, until the text leaves the querying message.
		for (int i = 0; i < 100 && info.getText().toString().equals(StringRes.get("正在查询外围设备信息")); i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertEquals(StringRes.get("不识别的MTK设备"), info.getText().toString());
		assertFalse(a.findViewById(R.id.btn_extrac).isEnabled());
	}

	@Test
	public void unitAddRefusesAShortImeiAndSendsAValidUnit() {
		UnitAddActivity a = open(UnitAddActivity.class, null);
		// Opening sends SendCmdByte with 99 before any input; the later reply with 100 carries the
		// list "GT02, GT06", which the spinner shows as two types.
		Object[] sent = EngineStore.get("Sent:SendCmdByte");
		assertEquals(99, sent[0]);
		((EditText) a.findViewById(R.id.edit_unitId)).setText("12345");
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.localize("无效的设备ID，设备ID必须为15位的数字"), message());
		replyBytes(100, 0, StringUtil.toBytes("GT02, GT06"));
		android.widget.Spinner type = a.findViewById(R.id.spinner_unitType);
		assertEquals(2, type.getCount());
		// Spinner position 1 becomes iType 1 and the 15-digit id is sent as the long
		// 861234567890123.
		type.setSelection(1);
		((EditText) a.findViewById(R.id.edit_unitId)).setText("861234567890123");
		((EditText) a.findViewById(R.id.edit_unitName)).setText("van");
		click(a, R.id.btn_titleRight);
		UnitAdd added = (UnitAdd) ((Object[]) EngineStore.get("Sent:SendAddUnitCmd"))[0];
		assertEquals(861234567890123L, added.idUnit);
		assertEquals(1, added.iType);
		assertEquals("van", StringUtil.bytesToStr(added.strUname));
	}

	@Test
	public void unitAlertCountRefusesAStartAfterTheEndAndReportsNoRecords() {
		FndListTabActivity.selectedUnit = unit(7, "van");
		FndListTabActivity.curUnitExt = new UnitExtData();
		UnitAlertCountActivity a = open(UnitAlertCountActivity.class, null);
		// Start 2 January after end 1 January is refused; moving the end to 3 January makes the
		// range valid, and the empty history gives the no-record message.
		pickDate(a.findViewById(R.id.edit_startDate), 2030, 0, 2);
		pickDate(a.findViewById(R.id.edit_endDate), 2030, 0, 1);
		assertEquals("2030-01-02", ((TextView) a.findViewById(R.id.edit_startDate)).getText().toString());
		click(a, R.id.btn_ok);
		assertEquals(Lang.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME"), message());
		pickDate(a.findViewById(R.id.edit_endDate), 2030, 0, 3);
		click(a, R.id.btn_ok);
		assertEquals(Lang.get("UTF8_NO_RECORD_FOUND"), message());
	}

	@Test
	public void unitAlertMsgListsTheHandedAlerts() {
		DbUnitRailAlert in = new DbUnitRailAlert();
		in.iType = 1;
		in.strMsg = StringUtil.toBytes("gate");
		DbUnitRailAlert out = new DbUnitRailAlert();
		out.iType = 2;
		// The null entry is skipped, so three entries give two rows; the static is cleared once
		// the screen has taken it.
		UnitAlertMsgActivity.pendingAlerts = new DbUnitRailAlert[] { in, null, out };
		UnitAlertMsgActivity a = open(UnitAlertMsgActivity.class, null);
		ListView list = a.findViewById(R.id.listView_unitAlertMsg);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(StringRes.format("%s : %s", StringRes.translate("内容"), "gate"),
				((TextView) row.findViewById(R.id.textView_txt4)).getText().toString());
		assertNull(UnitAlertMsgActivity.pendingAlerts);
	}

	@Test
	public void unitMoveAlertShowsTheSmsFieldWhenAskedAndSendsTheAlarm() {
		UnitList u = unit(9, "bike");
		// With the unit's flag set, the SMS checkbox shows while its number field stays hidden
		// until the box is checked.
		u.iMoveAlertFlag = 1;
		FndListTabActivity.selectedUnit = u;
		UnitMoveAlertActivity a = open(UnitMoveAlertActivity.class, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.check_mail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.edit_mail).getVisibility());
		a.findViewById(R.id.check_mail).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_mail).getVisibility());
		((android.widget.Spinner) a.findViewById(R.id.spinner_alertOpt)).setSelection(2);
		a.findViewById(R.id.check_loop).performClick();
		((EditText) a.findViewById(R.id.edit_mail)).setText("13900000000");
		click(a, R.id.btn_finish);
		UnitMoveAlert sent = (UnitMoveAlert) ((Object[]) EngineStore.get("Sent:SendSetUnitMoveAlertCmd"))[0];
		assertEquals(9, sent.idUnit);
		// 14 is the three bits set by spinner position 2, the loop box and the SMS box; the unit's
		// starting value 1 is not part of it.
		assertEquals(2 | 4 | 8, sent.iMoveAlertFlag);
		assertEquals("13900000000", StringUtil.bytesToStr(sent.strAlertTel));
	}

	@Test
	public void unitRunResultShowsNoRowsWithoutHistory() {
		// The static params carry unit 9, which the screen copies to its own static unitId; with
		// no history the list has no rows.
		AppState.RunCountParams p = new AppState.RunCountParams();
		p.unitId = 9;
		AppState.runCountParams = p;
		UnitRunResultActivity a = open(UnitRunResultActivity.class, null);
		assertEquals(9, UnitRunResultActivity.unitId);
		assertEquals(0, ((ListView) a.findViewById(R.id.listView_l)).getAdapter().getCount());
		click(a, R.id.btn_titleLeft);
		assertTrue(a.isFinishing());
	}

	@Test
	public void unitRunStatisticsRefusesAStartAfterTheEnd() {
		FndListTabActivity.selectedUnit = unit(7, "van");
		FndListTabActivity.curUnitExt = new UnitExtData();
		UnitRunStatisticsActivity a = open(UnitRunStatisticsActivity.class, null);
		// Month 5 is June: 9 June after 8 June is refused, then a start of 8 June 2028, two years
		// before the end, exceeds the one-year limit.
		pickDate(a.findViewById(R.id.edit_startDate), 2030, 5, 9);
		pickDate(a.findViewById(R.id.edit_endDate), 2030, 5, 8);
		click(a, R.id.btn_ok);
		assertEquals(StrRes.get("UTF8_START_TIME_CANNOT_BE_LATER_THAN_END_TIME"), message());
		pickDate(a.findViewById(R.id.edit_startDate), 2028, 5, 8);
		click(a, R.id.btn_ok);
		assertEquals(StrRes.get("UTF8_INQUIRY_RANGE_CANNOT_MORE_THAN_A_YEAR"), message());
	}

	@Test
	public void qxSignatureManualAccuracyIsCheckedAndKept() {
		SetQxSignatureFiliter a = open(SetQxSignatureFiliter.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		// Choosing mode row 1 makes row 3 a typed-entry row of type 51; 60 lies outside 0.1-50.0
		// and is refused, then 2.5 is stored in AppSettings.accuracyValue.
		list.performItemClick(null, 1, 1);
		ListItem row = (ListItem) list.getAdapter().getItem(3);
		assertEquals(51, row.type);
		list.performItemClick(null, 3, 3);
		type("60");
		assertEquals(com.aldador.aldadorLib.LangUtil.formatText("UTF8_FMT_S_RANGE_MUST_IN_S",
				com.aldador.aldadorLib.LangUtil.getText("UTF8_PROPERTY"), "0.1-50.0"), message());
		list.performItemClick(null, 3, 3);
		type("2.5");
		assertEquals(2.5, AppSettings.accuracyValue, 1e-9);
	}

	@Test
	public void qxSignatureModePickedIsCheckedAndKept() {
		SetQxSignatureFiliter a = open(SetQxSignatureFiliter.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		list.performItemClick(null, 1, 1);
		assertTrue(a.items.get(1).checked);
		assertFalse(a.items.get(0).checked);
		// A second screen is opened so the check covers the stored choice, not just the first
		// screen's items.
		SetQxSignatureFiliter b = open(SetQxSignatureFiliter.class, null);
		assertTrue(b.items.get(1).checked);
		assertEquals(51, b.items.get(3).type);
	}

	@Test
	public void qxSignatureAccuracyPickedFromTheListIsKeptAndShownAgain() {
		SetQxSignatureFiliter a = open(SetQxSignatureFiliter.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		// With mode row 0, row 3 opens SingleCheckActivity instead; answering nSelect 24 for iData
		// 3 stores index 24 with value 2.5, and a new screen shows 24 again.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleCheckActivity.class.getName(), chooser.getComponent().getClassName());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("nSelect", 24).putExtra("iData", 3));
		assertEquals(24, AppSettings.accuracyIndex);
		assertEquals(2.5, AppSettings.accuracyValue, 1e-9);
		SetQxSignatureFiliter b = open(SetQxSignatureFiliter.class, null);
		assertEquals(24, b.items.get(3).getSelectedIndex());
	}

	@Test
	public void unitArgvInfoAsksTheDeviceForItsMode() {
		Bundle b = new Bundle();
		b.putLong("idDev", 861234567890123L);
		b.putInt("iDevType", 0);
		UnitArgvInfoActivity a = open(UnitArgvInfoActivity.class, b);
		// interval 0 asks for the current mode; OK waits for the device's reply 506
		assertArrayEquals(new Object[] {861234567890123L, 0, 0}, EngineStore.get("Sent:SendUserDevCmdMode"));
		// OK stays disabled as soon as the screen opens.
		assertFalse(a.findViewById(R.id.btn_titleRight).isEnabled());
	}

	@Test
	public void unitArgvInfoOffersTheWhitelistForASosWhitelistDevice() {
		Bundle b = new Bundle();
		b.putLong("idDev", 861234567890123L);
		b.putInt("iDevType", CoordConst.DEV_TYPE_SOS_WHITELIST);
		UnitArgvInfoActivity a = open(UnitArgvInfoActivity.class, b);
		// Only the whitelist device type is expected to add the "设置白名单" row.
		assertTrue(rows(a.listView).contains(StringRes.translate("设置白名单")));
	}

	@Test
	public void unitRailMgrAsksTheServerForTheFences() {
		Bundle b = new Bundle();
		b.putLong("idDev", 4242);
		UnitRailMgrActivity a = open(UnitRailMgrActivity.class, b);
		// Opening sends SendCmdLong with 81 and the device id 4242 as its third argument, and OK
		// stays disabled.
		Object[] sent = EngineStore.get("Sent:SendCmdLong");
		assertEquals(81, sent[0]);
		assertEquals(4242L, sent[2]);
		assertFalse(a.findViewById(R.id.btn_titleRight).isEnabled());
	}

	@Test
	public void unitRailSetReturnsTheEditedFence() {
		VcUserDevRailDetail d = new VcUserDevRailDetail();
		d.udr = new VcUserDevRail();
		d.strName = StringUtil.toBytes("fence 1");
		d.udr.iRadius = 200;
		// Both alert bits are set so the test can check the flags come back unchanged after
		// editing name and radius.
		d.udr.bFlag = JniConstants.USER_DEV_RAIL_FLAG_ENTER_ALERT | JniConstants.USER_DEV_RAIL_FLAG_LEAVE_ALERT;
		Bundle b = new Bundle();
		b.putInt("nIndex", -1);
		b.putSerializable("oUdrd", d);
		UnitRailSetActivity a = open(UnitRailSetActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		list.performItemClick(null, 0, 0);
		type("North gate");
		list.performItemClick(null, 3, 3);
		type("350");
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
		Intent r = shadowOf(a).getResultIntent();
		// -100 as default tells a missing extra apart from the index -1 that was passed in.
		assertEquals(-1, r.getIntExtra("nIndex", -100));
		VcUserDevRailDetail out = (VcUserDevRailDetail) r.getSerializableExtra("oUdrd");
		assertEquals("North gate", StringUtil.bytesToStr(out.strName));
		assertEquals(350, out.udr.iRadius);
		assertEquals(d.udr.bFlag, out.udr.bFlag);
	}

	@Test
	public void unitRailShowsTheServersFenceAndSendsItSwitchedOff() {
		UnitList u = unit(11, "truck");
		// bAreaFlag 2 shows the SMS number field on open; reply 82 then fills it with the server
		// area's phone number.
		u.bAreaFlag = 2;
		FndListTabActivity.selectedUnit = u;
		UnitRailActivity a = open(UnitRailActivity.class, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_mail).getVisibility());
		UnitArea area = new UnitArea();
		area.strAlertTel = StringUtil.toBytes("13800000000");
		replyObj(82, 0, new Object[] { area });
		assertEquals("13800000000", ((TextView) a.findViewById(R.id.edit_mail)).getText().toString());
		// Unchecking the rail hides the SMS box and field, yet the sent area keeps the number
		// while iAreaFlag becomes 0.
		a.findViewById(R.id.check_rail).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.check_mail).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.edit_mail).getVisibility());
		click(a, R.id.btn_finish);
		UnitArea sent = (UnitArea) ((Object[]) EngineStore.get("Sent:SendSetUnitCmd"))[0];
		assertEquals(11, sent.idUnit);
		assertEquals(0, sent.iAreaFlag);
		assertEquals("13800000000", StringUtil.bytesToStr(sent.strAlertTel));
	}

	@Test
	public void compSrvInfoSavesTheShareLayerChoice() {
		VcOmapService srv = new VcOmapService();
		srv.idSrv = 3;
		srv.iUseShareLayer = 1;
		// The share-layer flag is set both on the service and separately, so the list's third row
		// opens checked and OK keeps it.
		JNIOmCompany.MySetOmapService(srv);
		JNIOmCompany.SetUseShareLayer(1);
		CompSrvInfoActivity a = open(CompSrvInfoActivity.class, null);
		ListView list = a.findViewById(R.id.listView_l);
		ListItem share = (ListItem) list.getAdapter().getItem(2);
		assertTrue(share.checked);
		click(a, R.id.btn_titleRight);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, JNIOmCompany.GetUseShareLayer());
		assertNotNull(JNIOmCompany.MyGetOmapService());
	}

	@Test
	public void extDevFndRenamesTheDeviceFriendAndSavesIt() {
		VcExtDeviceFnd alice = new VcExtDeviceFnd();
		alice.id = 7;
		alice.strName = StringUtil.toBytes("Alice");
		// Friends are stored per device name; lFndId 7 picks Alice, and after OK the stored friend
		// 7 is named Bob.
		EngineStore.put("ExtDevFnds:gnss1", new VcExtDeviceFnd[] { alice });
		Bundle b = new Bundle();
		b.putString("sDevName", "gnss1");
		b.putLong("lFndId", 7);
		b.putBoolean("bShowMsg", true);
		ExtDevFndActivity a = open(ExtDevFndActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		ListItem name = (ListItem) list.getAdapter().getItem(1);
		assertEquals("Alice", name.valueText);
		list.performItemClick(null, 1, 1);
		type("Bob");
		click(a, R.id.btn_titleRight);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("Bob", StringUtil.bytesToStr(JNIOmExtDev.GetExtDeviceFnd("gnss1", 7).strName));
		// gnss2 has nothing stored, so a screen opened for it finishes at once.
		b.putString("sDevName", "gnss2");
		assertTrue(open(ExtDevFndActivity.class, b).isFinishing());
	}

	@Test
	public void extDevPosiAsksTheServerForTheBinding() {
		ExtDevPosiActivity a = open(ExtDevPosiActivity.class, null);
		Object[] sent = EngineStore.get("Sent:SendCmd");
		// Opening sends SendCmd with 457, and the device-type row stays disabled showing the
		// "北斗定位设备" label.
		assertEquals(457, sent[0]);
		assertFalse(a.findViewById(R.id.linearLayout_devType).isEnabled());
		assertEquals(StringRes.get("北斗定位设备"), ((TextView) a.findViewById(R.id.textView_devTypeR)).getText().toString());
	}

	@Test
	public void extDevScanNeedsBluetoothOnThenDiscovers() {
		ExtDevScanActivity a = open(ExtDevScanActivity.class, null);
		android.bluetooth.BluetoothAdapter bt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth off, the left button only reports it; once on, the left button starts
		// discovery and disables itself, and the right one stops it and enables it again.
		shadowOf(bt).setEnabled(false);
		click(a, R.id.btn_toolLeft);
		assertEquals(StringUtil.getLangText("UTF8_BTH_IS_DISABLED"), message());
		shadowOf(bt).setEnabled(true);
		click(a, R.id.btn_toolRight);
		click(a, R.id.btn_toolLeft);
		assertTrue(bt.isDiscovering());
		assertFalse(a.findViewById(R.id.btn_toolLeft).isEnabled());
		click(a, R.id.btn_toolRight);
		assertFalse(bt.isDiscovering());
		assertTrue(a.findViewById(R.id.btn_toolLeft).isEnabled());
	}

	@Test
	public void extDevScanArgvAddOpensDeviceSettingsWithTheScannedName() {
		Bundle b = new Bundle();
		b.putInt("iBleMode", 1);
		b.putString("sBleAddr", "00:11:22:33:44:55");
		b.putString("sDevName", "RTK-Rover");
		ExtDevScanArgvActivity a = open(ExtDevScanArgvActivity.class, b);
		click(a, R.id.btn_toolLeft);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExtDevSetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RTK-Rover", next.getStringExtra("sSuggentName"));
		assertEquals(1, next.getIntExtra("iBthType", 0));
		// "00:11:22:33:44:55" is packed as six bytes into the low 48 bits of the long, giving
		// 0x001122334455.
		assertEquals(0x001122334455L, next.getLongExtra("lBthAddr", 0));
	}

	@Test
	public void extDevScanConnectOffersOnlyMatchingCharacteristics() {
		java.util.UUID readId = java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
		java.util.UUID writeId = java.util.UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
		android.bluetooth.BluetoothGattService srv = new android.bluetooth.BluetoothGattService(
				java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
		srv.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(readId, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ, 0));
		srv.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(writeId, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		ExtDevScanArgvActivity.selectedService = srv;
		Bundle b = new Bundle();
		b.putInt("iBleMode", CoordConst.BLE_MODE_LE);
		b.putString("sBleAddr", "00:11:22:33:44:55");
		b.putString("sDevName", "RTK-Rover");
		b.putInt("mDevType", 0);
		b.putString("serviceId", srv.getUuid().toString());
		ExtDevScanConnectActivity a = open(ExtDevScanConnectActivity.class, b);
		// The read-only characteristic appears only among the read choices and the write-only one
		// only among the write choices.
		assertEquals(java.util.Collections.singletonList(readId.toString()), a.readItem.strValues);
		assertEquals(java.util.Collections.singletonList(writeId.toString()), a.writeItem.strValues);
	}

	/** Opens the characteristics screen as ExtDevScanArgvActivity's service row does, for a service with one readable characteristic. */
	static ExtDevScanConnectActivity openScanConnect() {
		android.bluetooth.BluetoothGattService srv = new android.bluetooth.BluetoothGattService(
				java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
		srv.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(
				java.util.UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ, 0));
		// The static service must be set before open, and its UUID is passed again as serviceId.
		ExtDevScanArgvActivity.selectedService = srv;
		Bundle b = new Bundle();
		b.putInt("iBleMode", CoordConst.BLE_MODE_LE);
		b.putString("sBleAddr", "00:11:22:33:44:55");
		b.putString("sDevName", "RTK-Rover");
		b.putInt("mDevType", 0);
		b.putString("serviceId", srv.getUuid().toString());
		return open(ExtDevScanConnectActivity.class, b);
	}

	@Test
	public void extDevScanConnectAddButtonOpensDeviceSettings() {
		ExtDevScanConnectActivity a = openScanConnect();
		ListView list = a.findViewById(R.id.listView_l);
		// The row is found by its ListItem id 50 rather than by position, and its inner button is
		// clicked, not the row.
		click(row(list, rowOf(list, 50)).findViewById(R.id.item_button));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExtDevSetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RTK-Rover", next.getStringExtra("sSuggentName"));
		assertEquals("0000fff0-0000-1000-8000-00805f9b34fb", next.getStringExtra("sSrvUuidRead"));
	}

	@Test
	public void extDevScanConnectAddPassesTheScannedAddress() {
		ExtDevScanConnectActivity a = openScanConnect();
		ListView list = a.findViewById(R.id.listView_l);
		click(row(list, rowOf(list, 50)).findViewById(R.id.item_button));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(0x001122334455L, next.getLongExtra("lBthAddr", 0));
		// getLongExtra returns 0 here rather than the default -1, so iDevID must be present as a
		// long of 0.
		assertEquals(0, next.getLongExtra("iDevID", -1));
	}

	@Test
	public void extDevSetTakesANewNameAndRefusesABadAddress() {
		Bundle b = new Bundle();
		b.putInt("iDevType", 0);
		b.putInt("iBthType", 1);
		b.putString("sSuggentName", "RTK-Rover");
		b.putLong("lBthAddr", 0x001122334455L);
		ExtDevSetActivity a = open(ExtDevSetActivity.class, b);
		ListView list = a.findViewById(R.id.listView_l);
		// Rows are found by their ids so the test does not depend on list order.
		int nameRow = rowOf(list, a.TIAO_DEVICE_NAME);
		assertEquals("RTK-Rover", ((ListItem) list.getAdapter().getItem(nameRow)).value);
		list.performItemClick(null, nameRow, nameRow);
		type("Rover 2");
		assertEquals("Rover 2", StringUtil.bytesToStr(a.extDevice.strName));
		int addrRow = rowOf(list, a.TIAO_DEVICE_MAC_ADDRESS);
		list.performItemClick(null, addrRow, addrRow);
		// Text that is not an address gives the invalid-address message and leaves btAddr
		// unchanged; the colon hex form is then taken as 0x66778899AABB.
		type("not an address");
		assertEquals(StringRes.get("无效的蓝牙地址"), message());
		assertEquals(0x001122334455L, a.extDevice.btAddr);
		list.performItemClick(null, addrRow, addrRow);
		type("66:77:88:99:AA:BB");
		assertEquals(0x66778899AABBL, a.extDevice.btAddr);
	}

	/**
	 * Scans the adapter linearly and returns the first row whose ListItem id matches, or fails
	 * with an AssertionError naming the id.
	 */
	static int rowOf(ListView list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ListItem) list.getAdapter().getItem(i)).id == id)
				return i;
		throw new AssertionError("no row " + id);
	}

	@Test
	public void findSyncDeviceAsksForARowFirst() {
		FindSyncDeviceActivity a = open(FindSyncDeviceActivity.class, null);
		// performClick returns true because a listener is attached; with the list empty, the
		// no-entries message is shown.
		assertTrue(a.bottomBar.button1.performClick());
		assertEquals(StringRes.tr("没有任何条目"), message());
	}

	@Test
	public void compUserListTabSwitchesToSessionsAndLogsOut() {
		CompUserListTabActivity a = open(CompUserListTabActivity.class, null);
		// The sessions button sets AppContext.compUserTabIndex to 1 and swaps which of the two
		// lists is visible; logout closes the screen.
		click(a, R.id.btn_sessionList);
		assertEquals(1, AppContext.compUserTabIndex);
		assertEquals(View.VISIBLE, a.findViewById(R.id.listView_sessionMessage).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listView_friendList).getVisibility());
		click(a, R.id.btn_logout1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void compShareCloudMgrAsksForTheRootAndRefusesANewFolderWithoutRights() {
		Bundle b = new Bundle();
		b.putBoolean("bCompany", true);
		CompShareCloudMgrActivity a = open(CompShareCloudMgrActivity.class, b);
		// Opening asks for the cloud list with true first; the new-folder button shows but,
		// without rights, only reports the refusal and starts no activity.
		Object[] sent = EngineStore.get("Sent:SendGetOsCloudList");
		assertEquals(true, sent[0]);
		assertEquals(View.VISIBLE, a.toolBar.newGroup.getVisibility());
		assertTrue(a.toolBar.newGroup.performClick());
		assertEquals(StringRes.get("操作失败，没有相应的权限"), message());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void compOsGroupSetChecksTheName() {
		Bundle b = new Bundle();
		b.putInt("iType", 0);
		b.putLong("idParent", 0);
		b.putBoolean("bCompany", true);
		CompOsGroupSetActivity a = open(CompOsGroupSetActivity.class, b);
		// An empty name gets a toast; row 0 opens TextInfoActivity, and the returned name
		// "maps/2024", which contains '/', is refused as having illegal characters.
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("名称不能为空"), ShadowToast.getTextOfLatestToast());
		ListView list = a.findViewById(R.id.listView_l);
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(TextInfoActivity.class.getName(), edit.getComponent().getClassName());
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("strTxtInfo", "maps/2024"));
		click(a, R.id.btn_titleRight);
		assertEquals(StringRes.get("名称不能含有非法字符"), message());
	}
}
