/*
 * Each of the three static methods passes its arguments unchanged to the CommentHelper method of
 * the same purpose and returns its result, so null handling and icon rules are CommentHelper's.
 */
package com.aldador.aldadorMap;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/** The object form's comment and folder helpers; the bodies are CommentHelper's. */
public class AttrViewHelper {
	public static void updateHtmlButton(ImageView icon, EditText comment) { CommentHelper.updateHtmlIcon(icon, comment); }
	public static String[] updatePhoneButton(ImageView icon, EditText comment) { return CommentHelper.updatePhoneIcon(icon, comment); }
	public static boolean showGroupName(TextView view, int groupId) { return CommentHelper.showGroupName(view, groupId); }
}
