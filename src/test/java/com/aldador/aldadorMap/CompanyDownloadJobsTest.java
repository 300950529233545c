package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.AccountPaymentScreensTest.sent;
import static com.aldador.aldadorMap.ChatObjectsOpenJobsTest.inFolder;
import static com.aldador.aldadorMap.CompanyUploadJobsTest.compReply;
import static com.aldador.aldadorMap.ScreenTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldador.aldadorLib.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company cloud's download of the chosen objects (CompShareCloudMgrActivity): the download handle, and the objects into the favourites. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDownloadJobsTest {

	/** A record of the cloud list as the server delivers it. */
	static VcOsCloudObjHdr record(int id, String name, int type, int right, int len, int user) {
		VcOsCloudObjHdr h = new VcOsCloudObjHdr();
		h.idObj = id;
		h.strName = utf8(name);
		h.iType = type;
		h.iDataRight = right;
		h.nDataLen = len;
		h.idUser = user;
		return h;
	}

	/** The server's answer for a cloud object: a message holding the uploader's mark, as an upload encodes it. */
	static long uploaded(int id, String name) {
		long objects = JNIOmShare.NewGroupItem(0);
		ObjectImportScreensTest.putMark(id, (int) objects, name);
		long msg = JNIOMapSrv.NewFndMsg();
		JNIOCommon.EncodeObjToSrvMsgExt(objects, msg, false);
		return msg;
	}

	@Test
	public void twoObjectsChosenInACloudFolderAreDownloadedIntoTheFavourites() {
		AccountPaymentScreensTest.signIn(100001L, "alice");
		FriendsChatScreensTest.friend(22, "Tom");
		CompShareCloudMgrActivity cloud = open(CompShareCloudMgrActivity.class, bundle("bCompany", true)); // as CompUserListTabActivity opens it
		// the server lists the root: a folder the user may read, which the user opens; then its two objects, uploaded by Tom
		compReply(748, 1, ShadowJNIOConvObj.newHandle("Mem:", new VcOsCloudObjHdr[] { record(5, "Team", 0, CoordConst.RIGHT_READ, 0, 0) }), 1);
		clickRow(cloud.listView, 0);
		compReply(748, 2, ShadowJNIOConvObj.newHandle("Mem:", new VcOsCloudObjHdr[] { record(51, "Depot", 7, 0, 120, 22), record(52, "Gate 2", 7, 0, 80, 22) }), 2);
		String row = texts(row(cloud.listView, 0));
		assertTrue(row, row.contains(StringRes.get("大小") + ": 120\n") && row.contains(StringRes.get("权限") + ": \n") && row.contains(StringRes.get("用户") + ": Tom\n"));

		// both checked → 下载 → OK: each object is asked for and the server's answer taken, then the download ends
		clickRow(cloud.listView, 0);
		clickRow(cloud.listView, 1);
		click(cloud.toolBar.download);
		assertEquals(StringRes.formatArg(StringRes.getPlural("确定要下载所选定的%1个项目吗？", 2), 2), message());
		ok();
		assertEquals(51L, sent("GetNextItem")[1]);
		compReply(750, 0, uploaded(61, "Depot"), 0);
		assertEquals(52L, sent("GetNextItem")[1]);
		compReply(750, 0, uploaded(62, "Gate 2"), 0);
		assertEquals(StringRes.formatArg(StringRes.getPlural("下载完成，一共下载了 %1 个对象", 2), 2), message());
		assertEquals("Team|", inFolder(1));
		assertEquals("Depot|Gate 2|", inFolder(JNIOMapSrv.GetObjItemObjItem(1, 0).idObj));
	}
}
