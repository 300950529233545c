package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.friendList;
import static com.aldador.aldadorMap.FriendGroupMapJobsTest.pick;
import static com.aldador.aldadorMap.FriendsChatScreensTest.login;
import static com.aldador.aldadorMap.MapDisplayScreensTest.choose;
import static com.aldador.aldadorMap.MapDisplayScreensTest.mapMenu;
import static com.aldador.aldadorMap.MapDisplayScreensTest.tap;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.content.Intent;

import com.aldador.aldadorLib.StrUtil;
import com.aldador.aldadorLib.StringRes;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP price, the demo area, the history title and the map menu's modes. */
@RunWith(RobolectricTestRunner.class)
public class PriceMenuRowsJobsTest {

	@Test
	public void vipOrderIsPricedForTheLevelAndYears() {
		login(9, "me");
		EngineStore.put("VipEuqalLevel:2", 1); // the server's price list: VIP counts 1, SVIP 3
		EngineStore.put("VipEuqalLevel:6", 3);
		BuyVipGuideActivity guide = open(BuyVipGuideActivity.class, null);
		clickRow(guide.listView, 0);
		AppBuyActivity a = openStarted(AppBuyActivity.class, next(guide));
		VcUserVipStatus s = new VcUserVipStatus(); // an SVIP buys SVIP
		s.idUser = 9;
		s.iVipLevel = 6;
		s.iVipUpgradeOb = 150;
		// The status reply is faked only after the buy screen has opened, so the screen prices
		// against level 6 and an upgrade value of 150.
		replyObj(144, 0, s);
		tap(a.listView, StrUtil.localize("购买时间"));
		choose(a, StrUtil.replaceArgs(StrUtil.localizePlural("%1年", 2), 2));
		click(a.viewHolder.rightButton);
		// The amount is computed in integer arithmetic: 150 * 36 = 5400, / 100 = 54, times 2 years
		// gives 108.
		assertTrue(message(), message().contains(StrUtil.replaceArgs(StrUtil.localize("支付金额: %1元"), 150 * 36 / 100 * 2)));
	}

	@Test
	public void demoAreaButtonOpensTheAreaPage() {
		main();
		CresdaSetActivity a = open(CresdaSetActivity.class, null);
		click(a.viewDemoButton); // onCreate hides the button (CresdaSetActivity:267); its click is wired (:245)
		Intent page = next(a);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra(WebActivity.EXTRA_OPTION, false));
		// Opening the area page also switches the main map to type 23.
		assertEquals(23, AppContext.mainActivity.getMapType());
	}

	@Test
	public void chatHistoryIsTitledWithTheFriend() {
		FndListTabActivity list = friendList(ErrorCodes.TYPE_FND, 22, "Ann");
		clickRow(list.friendListView, 0);
		ChatActivity chat = openStarted(ChatActivity.class, next(list));
		click(chat.txtRight);
		pick(StrUtil.tr("显示历史消息"));
		ChatActivity history = openStarted(ChatActivity.class, next(chat));
		// The chat holds no messages, so the title reads 0/0 followed by the friend's name in
		// brackets.
		assertEquals("0/0(Ann)", history.txtTitle.getText().toString());
	}

	@Test
	public void mapMenuListsTheModesAndSwitchesThem() {
		ChooseMapPadActivity menu = mapMenu();
		tap(menu.listView, StringRes.translate("灰底模式"));
		// Gray mode sets background mode 2; the menu is reopened before checking that row 137 is
		// the checked one, then white mode sets 1.
		assertEquals(2, JNIOMapSrv.GetBackgroundMode());
		menu = mapMenu();
		assertTrue(menu.menuItems.stream().anyMatch(r -> r.itemId == 137 && r.checked));
		tap(menu.listView, StringRes.translate("白底模式"));
		assertEquals(1, JNIOMapSrv.GetBackgroundMode());
		tap(mapMenu().listView, StringRes.translate("反相模式"));
		assertTrue(JNIOMapSrv.IsInvertMode());
		List<String> quick = open(QuickMapSwitchActivity.class, null).mapChoices.optionTexts; // maps only
		// The quick switch screen lists maps only, so no background mode row may appear there.
		assertFalse(quick.contains(StringRes.translate("灰底模式")));
	}
}
