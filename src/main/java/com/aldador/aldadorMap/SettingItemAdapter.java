package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.SlipButton;

import java.util.List;

/**
 * Lists SettingItem / ListItem rows in list_item_layout: title, value line, icon, and on the right
 * a check mark, a switch state or an arrow by the row's style bits (4096 check, 2 switch, 64
 * button, 32768 choice). A tap on the right icon toggles a check / switch row and tells its
 * listener. Each row view carries its item as tag (SettingItem.fromView).
 */
public class SettingItemAdapter extends ArrayAdapter {
	public static final int ROW_SWITCH = 2;
	public static final int ROW_BUTTON = 64;
	public static final int ROW_CHECK = 4096;
	public static final int ROW_CHOICE = 32768;
	public static final int ITEM_TYPE_SLIP = ROW_SWITCH;
	public static final int ITEM_TYPE_CALL = ROW_BUTTON;
	/** A row showing a value, with an arrow. */
	public static final int TYPE_DETAIL = 112;
	/** The title text appearance of the rows that set none. */
	public int textAppearance = 0;

	protected final List<? extends SettingItem> items;
	protected int layoutRes = LayoutRes.LIST_ITEM_LAYOUT;
	/** Whether the rows show their edit (check) marks. */
	public boolean editMode = false;

	@SuppressWarnings("unchecked")
	public SettingItemAdapter(Context ctx, List<? extends SettingItem> items) {
		super(ctx, LayoutRes.LIST_ITEM_LAYOUT, (List) items);
		this.items = items;
	}

	public void setEditMode(boolean edit) {
		editMode = edit;
		notifyDataSetChanged();
	}

	/** The style bits of a row: all its kind fields together. */
	protected int bitsOf(SettingItem it) {
		int bits = it.style | it.flags | it.mask | it.viewType | it.rowType | it.textMode;
		if (it instanceof ListItem) {
			ListItem li = (ListItem) it;
			bits |= li.displayType | li.funcFlags | li.editType | li.inputType | li.viewFlags | li.mode | li.rightType | li.margins;
			// a row owned by a switch listener is a switch row
			if (li.owner instanceof SlipButton.OnSlipChangeListener) bits |= ROW_SWITCH;
			// a type or action its screen set (other than the row's number, which they start as) is the row's style
			for (int v : new int[] {li.type, li.action})
				if (v > 0 && v != li.id) bits |= v;
		}
		// a SettingItem's item type is its row number unless its screen set a style there
		if (it.itemType >= ROW_SWITCH && (it instanceof ListItem || it.itemType != it.id)) bits |= it.itemType;
		return bits;
	}

	/** The value line of a row: its value, subtitle or detail text. */
	protected String valueOf(SettingItem it) {
		if (it.valueText != null) return it.valueText;
		if (it.value != null) return it.value;
		if (it.subtitle != null) return it.subtitle;
		if (it.subText != null) return it.subText;
		if (it.detail != null) return it.detail;
		if (it.detailText != null) return it.detailText;
		// a row with a title shows its text (set by its refresh) as the value
		if (it instanceof ListItem) {
			String t = ((ListItem) it).text;
			if (t != null && it.title != null && !it.title.isEmpty() && !t.equals(it.title)) return t;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		SettingItem it = items.get(position);
		view.setTag(it);
		it.view = view;

		TextView title = view.findViewById(ResourceIds.ITEM_TITLE);
		TextView value = view.findViewById(ResourceIds.ITEM_SUBTITLE);
		ImageView icon = view.findViewById(ResourceIds.ITEM_ICON);
		ImageView arrow = view.findViewById(ResourceIds.ITEM_ARROW);
		ImageView right = view.findViewById(ResourceIds.ITEM_RIGHT_ICON);

		ViewUtil.setText(title, it.getText());
		String v = valueOf(it);
		ViewUtil.setText(value, v);
		ViewUtil.setVisible(value, v != null && !v.isEmpty());
		int style = it.textStyle != 0 ? it.textStyle : it.textAppearance != 0 ? it.textAppearance : textAppearance;
		ViewUtil.applyTextStyle(title, getContext(), style);
		if (icon != null) {
			icon.setImageBitmap(it.icon);
			ViewUtil.setVisible(icon, it.icon != null);
		}

		int bits = bitsOf(it);
		boolean check = (bits & ROW_CHECK) != 0 || editMode;
		boolean sw = (bits & ROW_SWITCH) != 0;
		int res = 0;
		if (sw) {
			res = isOn(it) ? DrawableIds.checkBoxOn : DrawableIds.checkBoxOff;
			bindSwitch(getContext(), it);
		}
		else if (check) {
			res = it.checked ? DrawableIds.CHECKED_MARK : DrawableIds.UNCHECKED_MARK;
			// a toggle listener gets a switch carrying the row, from a row tap (the row's view) and from the icon
			if (it.listener instanceof SlipButton.OnToggleListener) {
				bindSwitch(getContext(), it);
				it.view = it.switchView;
			}
		}
		if (right != null) {
			ViewUtil.setVisible(right, res != 0);
			if (res != 0) right.setBackgroundResource(res);
			right.setOnClickListener(res == 0 ? null : c -> toggle(position, view, it));
		}
		ViewUtil.setVisible(arrow, (bits & (ROW_BUTTON | ROW_CHOICE)) != 0);
		Button button = view.findViewById(R.id.item_button);
		if (button != null) {
			ViewUtil.setText(button, it.buttonText);
			ViewUtil.setVisible(button, it.buttonText != null);
			button.setOnClickListener(it.buttonText == null ? null : c -> press(position, view, it));
		}
		ViewUtil.setEnabled(view, it.enabled);
		return view;
	}

	/** Gives the row the switch its listener is handed (as a tap on the row does): it carries the row's number and item. */
	static void bindSwitch(Context ctx, SettingItem it) {
		SlipButton sb = new SlipButton(ctx);
		sb.iData = it instanceof ListItem ? ((ListItem) it).type : it.id;
		sb.oData = it;
		sb.setTag(it);
		sb.setCheck(isOn(it));
		it.switchView = sb;
		if (it instanceof ListItem) {
			ListItem li = (ListItem) it;
			li.slipView = li.slipButton = sb;
			if (li.slipListener != null) sb.setOnSlipChangedListener(li.slipListener);
			if (li.tag == null && li.listener instanceof SlipButton.OnSlipChangeListener) li.tag = sb;
		}
	}

	private static boolean isOn(SettingItem it) {
		return it.checked || it.switchOn || (it instanceof ListItem && ((ListItem) it).slipOn);
	}

	/** The row's button was pressed: tells the row's button (or action) listener. */
	protected void press(int position, View row, SettingItem it) {
		if (it.buttonListener != null) it.buttonListener.onItemAction(this, position, row, it, null);
		else if (it instanceof ListItem && ((ListItem) it).actionListener != null) ((ListItem) it).actionListener.onItemAction(this, position, row, (ListItem) it, null);
		else if (it.actionListener != null) it.actionListener.onItemAction(this, position, row, it, null);
		else if (it.listener instanceof AdapterItemClickListener && it instanceof ListItem) ((AdapterItemClickListener) it.listener).onItemAction(this, position, row, (ListItem) it, null);
		else if (it.listener instanceof ItemActionListener) ((ItemActionListener) it.listener).onItemAction(this, position, row, it, null);
	}

	/** Toggles a check / switch row and tells the row's listener. */
	protected void toggle(int position, View row, SettingItem it) {
		boolean on = !isOn(it);
		if (it.switchView != null) row = it.switchView;
		if (it instanceof ListItem) {
			ListItem li = (ListItem) it;
			SlipButton.OnSlipChangeListener sl = li.slipListener != null ? li.slipListener
					: li.switchListener != null ? li.switchListener : li.checkListener != null ? li.checkListener
					: li.owner instanceof SlipButton.OnSlipChangeListener ? (SlipButton.OnSlipChangeListener) li.owner : null;
			if (sl != null) {
				sl.onSlipChanged(row, on);
				notifyDataSetChanged();
				return;
			}
			if (li.actionListener != null) {
				li.checked = on;
				li.actionListener.onItemAction(this, position, row, li, on);
				notifyDataSetChanged();
				return;
			}
		}
		Object l = it.listener;
		if (l instanceof SlipButton.OnSlipChangeListener) ((SlipButton.OnSlipChangeListener) l).onSlipChanged(row, on);
		else if (l instanceof SlipButton.OnToggleListener) ((SlipButton.OnToggleListener) l).onToggle(row, on);
		else {
			it.checked = on;
			// a row's listener reads which of its icons was pressed (the user lists: 1 the eye, 2 the menu icon, this one)
			if (l instanceof AdapterItemClickListener && it instanceof ListItem)
				((AdapterItemClickListener) l).onItemAction(this, position, row, (ListItem) it, 2);
			else if (l instanceof ItemActionListener)
				((ItemActionListener) l).onItemAction(this, position, row, it, on);
		}
		notifyDataSetChanged();
	}

	/** Whether the row at position can be tapped. */
	@Override
	public boolean isEnabled(int position) {
		return SettingItem.isSelectable(items, position);
	}
}
