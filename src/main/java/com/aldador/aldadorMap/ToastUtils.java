package com.aldador.aldadorMap;

/** The folder path of a group, for the import screen's messages. */
public class ToastUtils {
	public static String getGroupName(int groupId, byte[] hide) {
		return CommentHelper.getObjPath(groupId, hide);
	}
}
