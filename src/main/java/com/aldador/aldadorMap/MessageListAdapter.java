/*
 * Shows server message summaries in a list, grouped under date headers. fillMessageList loads the
 * summaries through native calls and formats each title and body. It sorts them into those dated
 * on the current server day and all earlier ones, and puts a synthetic header entry before each
 * non-empty group. It also sets a badge to the total unread count. getView draws a header as a
 * separator with a date label, draws a message as title, time, text and its own badge, and
 * isEnabled makes headers unclickable.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

//--- 消息列表 ---
class MessageListAdapter extends ArrayAdapter<VcSrvMessage> {
	LayoutInflater inflater;
	/**
	 * The same list handed to the superclass, read by position in getView and isEnabled.
	 */
	List<VcSrvMessage> messages;
	int layoutRes = LayoutRes.msgListItem;
    
	public MessageListAdapter(Context context, List<VcSrvMessage> data)
	{
		super(context, LayoutRes.msgListItem, data);
		inflater = LayoutInflater.from(context);
		messages = data;
	}

	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		// A recycled row may have shown either a header or a message, so every visibility below is
		// set again for each position.
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(layoutRes, null);
		}
		final TextView tvTitle = view.findViewById(ResourceIds.textViewMsgTitle);
		final TextView tvTime = view.findViewById(ResourceIds.textViewMsgTime);
		final TextView tvMsg = view.findViewById(ResourceIds.textViewMsgContent);
		final BadgeView bv = view.findViewById(ResourceIds.badgeViewMsg);
		final LinearLayout llMsg = view.findViewById(ResourceIds.linearLayoutMsg);
		final LinearLayout llMsg0 = view.findViewById(ResourceIds.linearLayoutMsgBody);
		final LinearLayout llMsgSep = view.findViewById(ResourceIds.linearLayoutMsgSep);
		final TextView tvDate = view.findViewById(ResourceIds.textViewMsgDate);

		final VcSrvMessage msg = messages.get(position);
		// A negative idFrom marks a header entry from fillMessageList: -1 for the current day and
		// -2 for earlier ones; any other negative value leaves the date label unchanged.
		boolean isMsg = msg.idFrom >= 0;

		if (!isMsg) {
			if (msg.idFrom == -1) {
				ViewUtil.setText(tvDate, StrUtil.getText("今天"));
			}
			if (msg.idFrom == -2) {
				ViewUtil.setText(tvDate, StrUtil.getText("以前"));
			}
		} else {
			// System message types get a fixed title; others show strNickFrom, which
			// fillMessageList fills from the formatted title.
			if(JNIODef.IS_SYSTEM_MSG_TYPE(msg.type))
                ViewUtil.setText(tvTitle, StrUtil.getText("系统消息"));
            else
                ViewUtil.setText(tvTitle, StringUtil.bytesToStr(msg.strNickFrom));
            ViewUtil.setText(tvTime, TimeUtil.formatTime(msg.iLogTm, "mm-dd hh:mi"));
            ViewUtil.setText(tvMsg, msg.sContent);
            // Per-entry badge: an nMsgCount of 3 shows "3", and zero or less hides it.
            if (msg.nMsgCount > 0) {
                ViewUtil.setVisibility(bv, View.VISIBLE);
                ViewUtil.setText(bv, StrUtil.format("%s", msg.nMsgCount));
            } else {
                ViewUtil.setVisibility(bv, View.GONE);
            }
		}
		ViewUtil.setVisibility(llMsg0, isMsg ? View.VISIBLE : View.GONE);
		// Header and message parts are exclusive: the separator shows only for headers, the body
		// and its views only for messages.
		ViewUtil.setVisibility(llMsgSep, (isMsg ? View.GONE : View.VISIBLE));
		for (View v : new View[]{
                tvTime,
                tvMsg,
                llMsg
        }) {
			ViewUtil.setVisibility(v, isMsg ? View.VISIBLE : View.GONE);
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		VcSrvMessage msg = messages.get(position);
		if (msg.idFrom < 0) {
			return false;
		}
		return super.isEnabled(position);
	}

    public static void fillMessageList(Context context, ArrayList<VcSrvMessage> msgList, BadgeView bv, boolean isGroup) {
        // Server time in seconds; the 1000L factor makes the product a long, since for example
        // 1,700,000,000 × 1000 is far past the int limit of 2,147,483,647.
        int iCTm = JNIOmClient.GetSrvTime();

        Calendar cl = new GregorianCalendar();
        cl.setTimeInMillis(iCTm * 1000L);
        int cYear = cl.get(Calendar.YEAR);
        // MONTH is zero-based; the same +1 is applied in the loop, so the comparisons stay
        // consistent.
        int cMon = cl.get(Calendar.MONTH) + 1;
        int cDate = cl.get(Calendar.DATE);

        msgList.clear();
        // One-element array used as an out-parameter: its value after DbGetSrvMsgSummary sizes
        // both GetSrvMessages and FreeSrvMsg.
        final int[] numMsg = {0};
        long hMsg = JNIOMapSrv.DbGetSrvMsgSummary(2, 0, numMsg, isGroup);
        VcSrvMessage[] msgArray = JNIOMapSrv.GetSrvMessages(hMsg, numMsg[0]);
        int nCount = 0;
        if (msgArray != null) {
            nCount = msgArray.length;
        }
        
        List<VcSrvMessage> msg_today = new ArrayList<VcSrvMessage>();
        List<VcSrvMessage> msg_before = new ArrayList<VcSrvMessage>();
        
        int nNew = 0;
        for (int j = 0; j < nCount; j++) {
            // A null entry is skipped, but j still indexes GetSubSrvMsg, so each native
            // sub-message stays paired with its array entry.
            if (msgArray[j] == null) {
                continue;
            }
            long hSub = JNIOMapSrv.GetSubSrvMsg(hMsg, j);
            msgArray[j].sTitle = JNIOCommon.FmtSrvMsgTitle(hSub, isGroup ? 1 : 0);
            msgArray[j].strNickFrom = StringUtil.strToBytes(msgArray[j].sTitle);
            msgArray[j].sContent = JNIOCommon.FmtSrvMsgInfo(hSub, null);

            // Both times go through GregorianCalendar in the default time zone; an entry counts as
            // today only when year, month and day all match, so the same date a year earlier goes
            // to the earlier group.
            cl = new GregorianCalendar();
            cl.setTimeInMillis(msgArray[j].iLogTm * 1000L);
            int nYear = cl.get(Calendar.YEAR);
            int nMon = cl.get(Calendar.MONTH) + 1;
            int nDate = cl.get(Calendar.DATE);

            if ((nYear == cYear) && (nMon == cMon) && (nDate == cDate))
            {
                msg_today.add(msgArray[j]);
            } else {
                msg_before.add(msgArray[j]);
            }
            // Counts from both groups add into the badge total.
            nNew += msgArray[j].nMsgCount;
        }
        // Resulting order: header -1, today's entries, header -2, earlier entries; a group with no
        // entries gets no header.
        if (!msg_today.isEmpty()) {
            VcSrvMessage msg_today_head = new VcSrvMessage();
            msg_today_head.idFrom = -1;
            msgList.add(msg_today_head);
            msgList.addAll(msg_today);
        }
        if (!msg_before.isEmpty()) {
            VcSrvMessage msg_before_head = new VcSrvMessage();
            msg_before_head.idFrom = -2;
            msgList.add(msg_before_head);
            msgList.addAll(msg_before);
        }

        // The native summary is released only after every sub-message has been formatted from it.
        JNIOMapSrv.FreeSrvMsg(hMsg, numMsg[0]);

        if (nNew > 0) {
            ViewUtil.setVisibility(bv, View.VISIBLE);
            ViewUtil.setText(bv, StrUtil.format("%s", nNew));
        } else {
            ViewUtil.setVisibility(bv, View.GONE);
        }
    }
}
