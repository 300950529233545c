package com.aldador.aldadorMap;

import android.content.Context;

import java.util.List;

/** Lists the posts of a forum thread; see ChatMsgAdapter. */
public class BbsAdapter extends ChatMsgAdapter {
	public BbsAdapter(Context ctx, List<?> items, Object owner) {
		super(ctx, items, owner);
	}
}
