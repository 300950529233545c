package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A chat message or forum post as a row of content runs (text, links, images, object actions),
 * turned into clickable text by buildText. The chat screen reads the run fields named
 * iActionType/sText, the forum screens type/text (see chat).
 */
public class ChatMsg {
	public final Context context;
	/** Made from a chat message (VcSrvMessage): runs are read through their chat field names. */
	public final boolean chat;
	public final ArrayList<ContentAction> actions = new ArrayList<ContentAction>();
	public final ArrayList<ContentAction> msgActions = actions;
	public boolean bBusy;
	public boolean bExtOK;
	public boolean bMe;
	public boolean dataReady;
	public long cid;
	public int extId;
	public long extLen;
	public int extType;
	public long idUser;
	public long userId;
	/** Id of the chat message (its idLog). */
	public long loginEventObj;
	public String sNick = "";
	public String sTime = "";
	/** The text view the message is shown in. */
	public TextView tvText;

	/** A row of plain text, such as a forum title. */
	public ChatMsg(Context context, String text) {
		this.context = context;
		this.chat = false;
		if (text != null && !text.isEmpty()) addText(text);
	}

	/** A forum post; its runs are added by the caller. */
	public ChatMsg(Context context, BbsContentV1 c) {
		this.context = context;
		this.chat = false;
		cid = c.cid;
		extId = c.extId;
		extLen = c.extLen;
		extType = c.extType;
		idUser = userId = c.idUser;
		dataReady = c.bDataOK != 0;
	}

	public ChatMsg(Context context, VcSrvMessage m, boolean isMe, String time) {
		this(context, m, isMe, time, "");
	}

	/** A chat message, shown on the right when isMe; time and nick are empty when not shown. */
	public ChatMsg(Context context, VcSrvMessage m, boolean isMe, String time, String nick) {
		this.context = context;
		this.chat = true;
		bMe = isMe;
		sTime = time == null ? "" : time;
		sNick = nick == null ? "" : nick;
		loginEventObj = m.idLog;
		idUser = userId = m.idFrom;
		extType = m.iExtType;
		extLen = m.iExtLen;
		bExtOK = dataReady = m.bExtDataOK != 0;
	}

	ContentAction add(int objIndex, int objType, String text, String link, int type, Bitmap bmp) {
		ContentAction a = new ContentAction(objIndex, objType, text, link, type, bmp);
		actions.add(a);
		return a;
	}

	public void addText(String text) { add(0, 0, text, null, 0, null); }
	public void appendText(String text) { addText(text); }

	/** Text that is tapped as action type. */
	public void addStyledText(String text, int type) { add(0, 0, text, null, type, null); }
	public void addLink(String text, int type) { addStyledText(text, type); }
	public void appendStyled(String text, int type) { addStyledText(text, type); }

	/** A web link (action 9) shown as name. */
	public void addLink(String name, String url) { add(0, 0, name, url, 9, null); }
	public void addTextTopic(String name, String url) { addLink(name, url); }
	public void appendLabel(String name, String url) { addLink(name, url); }

	/** The picture of an embedded object (objIndex, objType) that is tapped as action type. */
	public void addImage(int objIndex, int objType, String name, Bitmap bmp, int type) { add(objIndex, objType, name, null, type, bmp); }
	public void appendImage(int objIndex, int objType, String name, Bitmap bmp, int type) { addImage(objIndex, objType, name, bmp, type); }

	/** The name of an embedded object that is tapped as action type. */
	public void addAction(int objIndex, int objType, String name, int type) { add(objIndex, objType, name, null, type, null); }
	public void addObject(int objIndex, int objType, String name, int type) { addAction(objIndex, objType, name, type); }
	public void appendObjLink(int objIndex, int objType, String name, int type) { addAction(objIndex, objType, name, type); }

	int typeOf(ContentAction a) { return chat ? a.iActionType : a.type; }
	String textOf(ContentAction a) { return chat ? a.sText : a.text; }

	/** The first run of action type, or null. */
	public ContentAction findAction(int type) {
		for (ContentAction a : actions) if (typeOf(a) == type) return a;
		return null;
	}

	/** The message text; runs with an action type call listener when tapped (none when it is null). */
	public CharSequence buildText(ViewActionListener listener) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (ContentAction a : actions) {
			int start = sb.length();
			String text = textOf(a);
			if (a.bitmap != null) {
				sb.append("\uFFFC");
				sb.setSpan(new ImageSpan(context, a.bitmap), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (text != null) {
				sb.append(text);
			}
			if (listener != null && typeOf(a) != 0 && sb.length() > start) {
				sb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View v) {
						listener.onViewAction(v, ChatMsg.this, a);
					}
				}, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	@Override
	public String toString() {
		return buildText(null).toString();
	}
}
