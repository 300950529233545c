/*
 * Takes the row view built by ObjListAdapter and, for ChatMsg items, fills its title with the
 * message's spanned text so that links and object runs can be tapped.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Lists ChatMsg rows as clickable text; taps go to owner when it is a ViewActionListener. */
public class ChatMsgAdapter extends ObjListAdapter {
	public final Object owner;

	public ChatMsgAdapter(Context ctx, List<?> items, Object owner) {
		super(ctx, items);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Object o = items.get(position);
		TextView title = view.findViewById(ResourceIds.ITEM_TITLE);
		// Falls back to the row view itself when it has no title child but is a TextView.
		if (title == null && view instanceof TextView) title = (TextView) view;
		if (o instanceof ChatMsg && title != null) {
			ChatMsg msg = (ChatMsg) o;
			// Keeps the view on the message so that later code can reach the text view it is shown
			// in.
			msg.tvText = title;
			// An owner that is not a ViewActionListener gives null, so the spans are built without
			// click handlers.
			title.setText(msg.buildText(owner instanceof ViewActionListener ? (ViewActionListener) owner : null));
			// Without LinkMovementMethod the ClickableSpans from buildText would not receive taps.
			title.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return view;
	}
}
