package com.aldador.aldadorMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * Lists sign rows (sign types or signs) in item_img_text_check (or the layout given); a
 * SettingItem row shows its text with its check mark.
 */
public class SignItemAdapter extends ObjListAdapter {
	/** The row kind of a checkable sign type row. */
	public static final int ITEM_TYPE_CHECK = SettingItemAdapter.ROW_CHECK;
	public final Object owner;

	public SignItemAdapter(Context ctx, List<?> items) {
		this(ctx, null, 0, items);
	}

	public SignItemAdapter(Context ctx, Object owner, int layoutRes, List<?> items) {
		super(ctx, layoutRes != 0 ? layoutRes : R.layout.item_img_text_check, items);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Object o = items.get(position);
		CheckedTextView check = view.findViewById(R.id.checkedTextView_name);
		ViewUtil.setText(view.findViewById(R.id.textView_name), textOf(o));
		if (o instanceof SettingItem && check != null) {
			SettingItem it = (SettingItem) o;
			check.setText(it.getText());
			check.setChecked(it.checked);
			check.setCheckMarkDrawable(it.checked ? DrawableIds.CHECKED_MARK : DrawableIds.UNCHECKED_MARK);
			ViewUtil.setVisible(view.findViewById(R.id.textView_name), false);
			ViewUtil.setVisible(view.findViewById(R.id.imageView_pic), false);
		}
		return view;
	}
}
