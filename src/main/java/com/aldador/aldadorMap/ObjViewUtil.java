package com.aldador.aldadorMap;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringUtil;

import java.util.ArrayList;

/** The track form's helpers; the comment / folder ones are CommentHelper's. */
public class ObjViewUtil {
	public static void updateHtmlIcon(ImageView icon, EditText comment) { CommentHelper.updateHtmlIcon(icon, comment); }
	public static String[] updatePhoneIcon(ImageView icon, EditText comment) { return CommentHelper.updatePhoneIcon(icon, comment); }
	public static void showGroupName(TextView view, int groupId) { CommentHelper.showGroupName(view, groupId); }
	public static String getHiddenState(int objId, byte[] hide) { return CommentHelper.getObjPath(objId, hide); }
	public static void showLengthLimit(Activity act, String field, int max, int len) { CommentHelper.showLengthError(act, field, max, len); }

	/** The track type choices when no style list is in use: the default type only. */
	public static ArrayList<ListItem> newDefaultTypeList() {
		ArrayList<ListItem> list = new ArrayList<>();
		list.add(new ListItem(StringRes.get("默认"), 0));
		return list;
	}

	/**
	 * Rows named after the track classes of a style list (the native list pStyles of count classes),
	 * after a default entry when withDefault is 1. selected[0] gets the position of the class named
	 * customType, or -1.
	 */
	public static ArrayList<ListItem> buildStyleList(long pStyles, int count, int withDefault, byte[] customType, int[] selected) {
		ArrayList<ListItem> list = withDefault == 1 ? newDefaultTypeList() : new ArrayList<>();
		String custom = customType == null ? null : StringUtil.decodeString(customType);
		selected[0] = -1;
		Object[] classes = JNIOConvObj.GetTrackClassObjArr(pStyles, count);
		for (int i = 0; classes != null && i < classes.length; i++) {
			String name = StringUtil.decodeString(((VcTrackClass) classes[i]).strClassName);
			if (name.equals(custom)) selected[0] = list.size();
			list.add(new ListItem(name, i + 1));
		}
		return list;
	}
}
