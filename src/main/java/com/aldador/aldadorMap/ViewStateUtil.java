package com.aldador.aldadorMap;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/** The quick favourite form's comment and folder helpers; the bodies are CommentHelper's. */
public class ViewStateUtil {
	public static void updateHtmlImage(ImageView icon, EditText comment) { CommentHelper.updateHtmlIcon(icon, comment); }
	public static String[] getPhoneTemplates(ImageView icon, EditText comment) { return CommentHelper.updatePhoneIcon(icon, comment); }

	/** Shows the folder path; returns true when the folder was not found (no path). */
	public static boolean checkGroupValid(TextView view, int groupId) {
		String path = CommentHelper.getObjPath(groupId, null);
		ViewUtil.setText(view, path);
		return path == null || path.isEmpty();
	}
}
