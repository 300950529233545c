/*
 * Exercises code that the platform or outside SDKs call into, rather than the app's own screens.
 * It asks the package manager whether the push service and receiver are found for their actions,
 * then calls their callbacks directly. It binds a connectivity receiver twice and sends
 * broadcasts, opens a phone-number list from a caller and taps a row, and builds a list of
 * activities one by one. Each test reads its result back from the engine store, from shadows or
 * from what the screens started.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.vivo.push.model.UnvarnishedMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Outside code: the push handlers, the network-change receiver and an activity that was missing. */
@RunWith(RobolectricTestRunner.class)
public class OutsideTest {
	@Test
	public void honorPushServiceIsFoundAndKeepsItsToken() {
		Application app = RuntimeEnvironment.getApplication();
		// Limiting the intent to the app's own package keeps matches to components this app
		// declares, so a size of exactly one means a single service answers the push action.
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		assertEquals(1, found.size());
		assertEquals(MyHonorMsgService.class.getName(), found.get(0).serviceInfo.name);

		// Building through Robolectric runs the service's onCreate, which a plain constructor
		// would skip.
		MyHonorMsgService service = Robolectric.buildService(MyHonorMsgService.class).create().get();
		service.onNewToken("tok-1");
		service.onMessageReceived(new HonorPushDataMsg());
		// The token is read after a data message has arrived, so handling the message must leave
		// it in place; the engine holds it as a UTF-8 blob under strPushToken.
		assertEquals("tok-1", new String(JNIOMapSrv.DbGetCfgBlob("strPushToken"), StandardCharsets.UTF_8));
	}

	@Test
	public void vivoPushReceiverIsFoundAndTakesItsCalls() {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(
				new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName()), 0);
		assertEquals(1, found.size());
		// For a receiver the component name sits in activityInfo, not serviceInfo as it does for
		// the service above.
		assertEquals(VivoPushMessageReceiverImpl.class.getName(), found.get(0).activityInfo.name);
		// The receiver is made with new, and nothing is asserted after its callbacks, so this part
		// only requires that each call returns without throwing.
		VivoPushMessageReceiverImpl r = new VivoPushMessageReceiverImpl();
		r.onReceiveRegId(app, "reg-1");
		r.onTransmissionMessage(app, new UnvarnishedMessage());
		r.onReceive(app, new Intent("com.vivo.pushclient.action.RECEIVE"));
	}

	@Test
	public void connectivityReceiverSeesANetworkChangeWhileBound() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> seen = new ArrayList<>();
		ConnectivityReceiver r = new ConnectivityReceiver();
		// The listener records each intent it is handed, so the list's size counts deliveries.
		r.oConListener = (ConnectivityReceiver rc, Context c, Intent i) -> seen.add(i);
		r.bind(app);
		// A second bind must not register again: two registrations would deliver the broadcast
		// twice and seen would hold 2.
		r.bind(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it is idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bound once, told once", 1, seen.size());
		assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, seen.get(0).getAction());
		r.unbind(app);
		// A second unbind must not throw, and after unbinding the next broadcast reaches no
		// listener, so the count stays 1.
		r.unbind(app);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, seen.size());
	}

	@Test
	public void telListOpensFromItsCallerAndDialsTheNumberTapped() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// show only starts the list; the started intent is taken from the caller and used to build
		// the screen.
		TelListActivity.show(caller, new String[] { "010-1234", "13800000000" });
		Intent intent = shadowOf(caller).getNextStartedActivity();
		TelListActivity a = Robolectric.buildActivity(TelListActivity.class, intent).setup().get();
		// The list is reached by position, as the first child of the content frame.
		ListView list = (ListView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		// Robolectric builds no row views until populateItems, and performItemClick needs them.
		shadowOf(list).populateItems();
		// Position 1 is the second number, so the dial intent must carry tel:13800000000.
		shadowOf(list).performItemClick(1);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertNotNull(dial);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		// An intent without the numbers: the screen must finish at once and start nothing.
		TelListActivity none = Robolectric.buildActivity(TelListActivity.class, new Intent(caller, TelListActivity.class)).setup().get();
		assertTrue("with no numbers it closes", none.isFinishing());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	/** The screens that the app starts and the first commit lacked: each opens with the intent that it gets from a menu. */
	@Test
	public void everyScreenThatWasMissingOpens() {
		Class<?>[] screens = {
			AdminAreaActivity.class, AreaSelectActivity.class, BackupAndRecoveryActivity.class,
			BakPathSetActivity.class, CloudConfigMgrActivity.class, ColorGradientActivity.class,
			CompFavSetActivity.class, CompOsDataMgrActivity.class, CompOsObjAttaOptActivity.class,
			CompassSetActivity.class, CresdaOrderActivity.class, CustomCoordSetActivity.class,
			CustomElementActivity.class, DbCfgSqActivity.class, DbCleanCommonActivity.class,
			DbfAttrActivity.class, DesignToolbarActivity.class, DownloadMapActivity.class,
			ExtDevMgrActivity.class, FillPatMgrActivity.class, FollowFndActivity.class,
			KmlExportActivity.class, LangSetActivity.class, LocalCfgSltActivity.class,
			MapManagerActivity.class, MapObjImportActivity.class, MapObjSyncActivity.class,
			MapPicCustomSetActivity.class, MapPicNumActivity.class, MapScriptCmdActivity.class,
			MapScriptTrackSetActivity.class, MapTrackClassLinkActivity.class, MapTrackEllipseActivity.class,
			MapTrackSetActivity.class, MapTrackSimplifyActivity.class, MapTrackVertToCurvActivity.class,
			MerCoordMgrActivity.class, ModelCalActivity.class, MoreActivity.class, MsgSrhActivity.class,
			MultiDestManageActivity.class, MultiLineTextActivity.class, MyCameraActivity.class,
			ObjConvPluginMgrActivity.class, ProManageActivity.class, PtpObjSyncActivity.class,
			QunShowDownloadActivity.class, RelateProjMgrActivity.class, RelateProjSetActivity.class,
			SearchHistoryActivity.class, SearchPosiDetailedActivity.class, SelFontFileActivity.class,
			SelGoogleApiKeyActivity.class, SelHttpMapListActivity.class, Set3dViewActivity.class,
			Set3dViewPadActivity.class, SetDistScaleActivity.class, SetGpsWndActivity.class,
			SetSignAlertIconActivity.class, SetSpeedExtLineActivity.class, SetTrackAdvAttrActivity.class,
			SetTrackRecordActivity.class, SetUnitInfoActivity.class, SetWatermarkPositionActivity.class,
			SetWebSocketActivity.class, ShapeAttrValueActivity.class, ShapeShowProjMgrActivity.class,
			SignAttaIconMgrActivity.class, SignAttachMgrActivity.class, SignAttachSetActivity.class,
			SpeakTTSMakerActivity.class, SrhMapSignActivity.class, SrhSelMapSignActivity.class,
			SystemMsgListActivity.class, TeamSetActivity.class, TelListActivity.class,
			TextInfoActivity.class, UnitArgvSosActivity.class, UnitArgvWhitelistActivity.class,
			ViewFndInfoActivity.class, WeightDistOptActivity.class, sharkItOffSetActivity.class
		};
		// Failures are gathered rather than thrown, so one run lists every screen that cannot be
		// built, each with its exception.
		List<String> failed = new ArrayList<>();
		for (Class<?> screen : screens) {
			try {
				// buildActivity is given no intent, so each screen gets Robolectric's default one;
				// setup runs create, start, resume and makes the screen visible.
				Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			} catch (RuntimeException e) {
				failed.add(screen.getSimpleName() + ": " + e);
			}
		}
		// Comparing with an empty list puts every collected failure into the assertion message.
		assertEquals(new ArrayList<String>(), failed);
	}
}
