package com.aldador.aldadorMap;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The object forms' helpers: the comment's HTML and phone buttons, the folder path line, the
 * name / comment length message, an object's folder path and hidden state.
 */
public class CommentHelper {
	private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d\\- ]{5,}\\d");

	/** Shows the HTML button when the comment is HTML. */
	public static void updateHtmlIcon(ImageView icon, EditText comment) {
		ViewUtil.setVisible(icon, JNIOMapSrv.IsCommentUseHtml(ViewUtil.getText(comment)));
	}

	/** The phone numbers in the comment; the phone button shows when there is one. */
	public static String[] updatePhoneIcon(ImageView icon, EditText comment) {
		ArrayList<String> phones = new ArrayList<>();
		Matcher m = PHONE.matcher(ViewUtil.getText(comment));
		while (m.find()) phones.add(m.group().replaceAll("[\\- ]", ""));
		ViewUtil.setVisible(icon, !phones.isEmpty());
		return phones.isEmpty() ? null : phones.toArray(new String[0]);
	}

	/** The folder path of an object in the tree; hide[0] gets whether it is hidden. */
	public static String getObjPath(int objId, byte[] hide) {
		return StringUtil.bytesToString(JNIOMapSrv.GetObjItemPathInTree(objId, hide, false, 0L));
	}
	public static String getObjHideState(int objId, byte[] hide) { return getObjPath(objId, hide); }

	/** Shows the folder path of the group; true when the group's folder cannot be found. */
	public static boolean showGroupName(TextView view, int groupId) {
		String path = getObjPath(groupId, null);
		ViewUtil.setText(view, path);
		return path == null;
	}

	/** Tells that the field is too long: len bytes where max is allowed. */
	public static void showLengthError(Activity act, String field, int max, int len) {
		DialogUtil.showMessage(act, null, StringRes.format("%s: %d > %d", field, len, max - 1));
	}
	public static void showLengthExceeded(Activity act, String field, int max, int len) { showLengthError(act, field, max, len); }
	public static void showTooLong(Activity act, String field, int max, int len) { showLengthError(act, field, max, len); }

	/** Whether the group is the desktop (top) folder: it has no path. */
	public static void checkDesktopGroup(Object groupId, boolean[] isDesktop) {
		String path = groupId instanceof Integer ? getObjPath((Integer) groupId, null) : null;
		isDesktop[0] = path == null || path.isEmpty();
	}

	/** Whether map areas may be downloaded (a VIP feature). */
	public static boolean checkDownloadAllowed(Activity act) {
		return oFun.checkVipFeature(act, StringRes.get("下载"));
	}

	/** The palette index of a colour. */
	public static int getColorIndex(int color) {
		return BitmapUtil.getColorIndex(color, false);
	}

	/** Opens the attachment screen of the object, or a compass's settings under "oMapSignExtInfo" (result: request 24006). */
	public static void openAttachments(Activity act, int objId, long[] attaIds, int type, boolean compass, VcMapSignExtInfo ext) {
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("idObj", objId);
		b.putLongArray("laAttaId", attaIds);
		b.putInt("iType", type);
		b.putBoolean("bCompass", compass);
		b.putSerializable(compass ? "oMapSignExtInfo" : "oSignExtInfo", ext);
		ViewUtil.startActivityForResult(act, compass ? CompassSetActivity.class : SignAttachMgrActivity.class, 24006, b);
	}
}
