/*
 * Drives the cloud-data manager and the mark and shape editors under Robolectric, feeding them
 * server replies as memory blocks and reading back the QR pictures the editors produce. replyBlock
 * stores a head object under a "Mem:" handle, optionally a second object at that handle plus an
 * offset, then hands the handle to the callback for that command and drains the main looper. The
 * folder test chains three such replies, one after another: the folder list, the tapped folder's
 * children, then a page of object infos. The QR tests render a bitmap and decode it with zxing's
 * QR reader.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.aldador.aldadorMap.ScreenTests.*;

import android.graphics.Bitmap;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The cloud data's reply blocks and the editors' QR codes. */
@RunWith(RobolectricTestRunner.class)
public class CloudRepliesQrJobsTest {

	/** Delivers a company reply whose block is head at its address, followed by rest at head's address + offset (none: no rest). */
	static void replyBlock(int cmd, Object head, int offset, Object rest) {
		// newHandle returns the address the reply points at; rest is stored at that address plus
		// offset, so a reader stepping past the head finds it there.
		long h = ShadowJNIOConvObj.newHandle("Mem:", head);
		if (rest != null) EngineStore.put("Mem:" + (h + offset), rest);
		OmCmdCallback.SendMsgCommandBuf(ShadowJNIOMapLib.waiting("CompCmd:" + cmd), cmd, 1, 0, h, 64);
		// Idling lets the screen handle the reply on the main thread before the caller asserts on
		// its list.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aFriendsSharedFolderListsTheTwoObjectsTheServerDelivered() {
		AccountPaymentScreensTest.signIn(100001L, "alice");
		FriendsChatScreensTest.friendTree(FriendsChatScreensTest.friend(200002, "bob"));
		// as the company user list's 查看好友云端分享 opens it (CompUserListTabActivity ~238)
		CloudDataMgrActivity a = open(CloudDataMgrActivity.class, bundle("bViewFnd", true, "idFndInit", 200002L, "bCompany", true));
		VcSrvObjGroupInfo folder = new VcSrvObjGroupInfo();
		folder.idObj = 70;
		folder.strName = utf8("Trips");
		folder.nAllCnt = 2;
		// Offset 0 with no rest: the block is just the one-folder array.
		replyBlock(398, new VcSrvObjGroupInfo[] { folder }, 0, null); // bob's shared folders
		assertEquals(1, a.listView.getAdapter().getCount());
		clickRow(a.listView, 0);
		// Children and infos both carry ids 71 and 72, and every info names parent 70, the folder
		// just tapped.
		VcSrvObjGroupChildList[] children = new VcSrvObjGroupChildList[2];
		VcSrvObjDataInfo[] infos = new VcSrvObjDataInfo[2];
		for (int i = 0; i < 2; i++) {
			children[i] = new VcSrvObjGroupChildList();
			children[i].idObj = 71 + i;
			infos[i] = new VcSrvObjDataInfo();
			infos[i].idObj = 71 + i;
			infos[i].idParent = 70;
			infos[i].iType = 7;
			infos[i].strName = utf8(i == 0 ? "Gate" : "Well");
		}
		// The parent id is one long of 8 bytes, which is why the children start at offset 8.
		replyBlock(332, new long[] { 70 }, 8, children); // the folder's parent id, then its children
		VcGetSrvObjDataInfo page = new VcGetSrvObjDataInfo();
		page.idParent = 70;
		// The infos sit after the page header at the offset JNIODeco reports for that structure,
		// not at a fixed number.
		replyBlock(342, page, JNIODeco.offsetGetSrvObjDataInfo(), infos); // the page, then the objects' infos
		String rows = rows(a.listView);
		// The whole rows string is the assertion message, so a failure shows what the list
		// actually held.
		assertEquals(rows, 2, a.listView.getAdapter().getCount());
		assertTrue(rows, rows.startsWith("0:Gate") && rows.contains("1:Well"));
	}

	/** The text of the QR code that the picture shows, read with zxing. */
	static String qrText(Bitmap b) throws Exception {
		// getPixels fills px row by row with a stride equal to the width, the ARGB layout
		// RGBLuminanceSource takes.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		com.google.zxing.LuminanceSource src = new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		// decode throws when no QR code is found, which fails the calling test.
		return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(src))).getText();
	}

	@Test
	public void theMarkEditorsQrButtonShowsAQrCodeOfTheMarksNameAndPosition() throws Exception {
		main();
		VcMapSign sign = MarksSignsScreensTest.putMark(5, "Gate");
		// The position is overwritten and stored back under "MapSign:5" so the editor reads 39.9,
		// 116.4 into the encoded text.
		sign.mp.lat = 39.9;
		sign.mp.lng = 116.4;
		EngineStore.put("MapSign:5", sign);
		MapMarkSetActivity a = open(MapMarkSetActivity.class, bundle("idObj", 5)); // as the mark bubble opens it (MapMarkPreview ~103)
		click(a.viewQrButton);
		ShowImgActivity img = openStarted(ShowImgActivity.class, next(a));
		assertEquals("Gate.png", img.imageName);
		assertEquals("Gate\n39.9,116.4", qrText(img.bitmap));
	}

	@Test
	public void aShapeOfTenVerticesShowsItsQrCodeAndOneOfElevenGetsTheTooManyVerticesMessage() throws Exception {
		// Eleven vertices as 22 lat,lng values: latitude rises by 0.01 per vertex, longitude
		// alternates 120 and 120.01; copyOf(ll, 20) keeps the first ten, whose first prints as
		// "30.0,120.0".
		double[] ll = new double[22];
		for (int i = 0; i < 11; i++) {
			ll[2 * i] = 30 + i * 0.01;
			ll[2 * i + 1] = 120 + (i % 2) * 0.01;
		}
		MarkAttachShapeScreensTest.putShape(41, "Field", java.util.Arrays.copyOf(ll, 20));
		MapShapeSetPadActivity ten = open(MapShapeSetPadActivity.class, bundle("idObj", 41)); // as ActivityUtils.openObjDetail opens it
		click(ten.viewQrButton);
		ShowImgActivity img = openStarted(ShowImgActivity.class, next(ten));
		assertTrue(qrText(img.bitmap).startsWith("Field\n30.0,120.0\n"));
		MarkAttachShapeScreensTest.putShape(42, "Farm", ll);
		MapShapeSetPadActivity eleven = open(MapShapeSetPadActivity.class, bundle("idObj", 42));
		click(eleven.viewQrButton);
		// With eleven vertices the editor only shows the too-many-vertices message and starts no
		// activity.
		assertEquals(StringRes.get("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"), message());
		assertNull(next(eleven));
	}
}
