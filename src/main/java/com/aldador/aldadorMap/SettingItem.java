package com.aldador.aldadorMap;

import android.graphics.Bitmap;
import android.view.View;

import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a settings-style list: text, row kind and style bits, check state, a choice list
 * with its selection, and tree links. ListItem is the same row with more per-screen fields.
 */
public class SettingItem {
	/** Row level: -1 and below are plain rows / section rows, above -1 header rows. */
	public int level = -1;
	public int type = 0;
	public int id = 0;
	public int itemId = 0;
	public int itemType = 0;
	/** Style bits of the row (e.g. 2 switch, 64 button, 4096 check, 32768 choice). */
	public int style = 0;
	public int flags = 0;
	public int mask = 0;
	public int viewType = 0;
	public int rowType = 0;
	public int textMode = 0;
	public int nodeType = 0;
	public int groupType = 0;

	public String title = "";
	public String subtitle = null;
	public String subText = null;
	public String detail = null;
	public String detailText = null;
	public String valueText = null;
	public String label = null;
	public String name = null;
	public String prefix = "";
	public String suffix = "";
	public String value = null;
	public String strValue = null;
	public String buttonText = null;

	public boolean checked = false;
	public boolean enabled = true;
	public boolean selectable = true;
	public boolean highlighted = true;
	public boolean showArrow = false;
	public boolean flag = false;
	public boolean marked = false;
	public boolean open = false;
	public boolean isLeaf = false;
	public boolean encrypted = false;
	public boolean hasSuffix = false;
	public boolean firstChecked = false;
	public boolean switchOn = false;

	public int colorMode = 0;
	public int textStyle = 0;
	public int textAppearance = 0;
	public int tipStyle = 0;
	public int iconRes = 0;
	public int iconIndex = 0;
	public int objId = 0;
	public int objType = 0;
	public int parentId = 0;
	public int intData = 0;
	public int intValue = 0;
	public long longValue = 0;
	public int selected = 0;
	// the first choice until a screen selects another (screens set -1 themselves for none)
	public int selectIndex = 0;
	public int selectedIndex = 0;
	public int selIndex = 0;

	public Bitmap icon = null;
	public Bitmap leftIcon = null;
	public Bitmap rightIcon = null;
	public Object objItem = null;
	public Object objectData = null;
	public Object host = null;

	/** The row's view, its switch and toggle, set by the adapter that shows the row. */
	public View view = null;
	public View switchView = null;
	public View toggleView = null;

	/** The row's listener: an ItemActionListener, AdapterItemClickListener or switch listener. */
	public Object listener = null;
	public ItemActionListener clickHandler = null;
	public ItemActionListener actionListener = null;
	public ItemActionListener buttonListener = null;
	public Object checkedListener = null;
	public View.OnClickListener clickListener = null;
	public SlipButton.OnToggleListener toggleListener = null;

	/** Choice texts and their values; the selection is selectIndex. */
	public ArrayList<String> options = null;
	public ArrayList<String> optionTexts = null;
	public ArrayList<String> optionNames = null;
	public ArrayList<String> labels = null;
	public ArrayList<String> itemNames = null;
	public ArrayList<Integer> optionValues = null;
	public ArrayList<Long> itemValues = null;
	public ArrayList<Integer> values = null;

	public SettingItem parent = null;
	public ArrayList<SettingItem> children = new ArrayList<>();

	public SettingItem() {
	}

	public SettingItem(String text) {
		this(text, 0);
	}

	public SettingItem(String text, int id) {
		this.title = text;
		this.type = this.id = id;
		this.itemId = id;
		// the settings screens read a row's number as its type and item type too
		this.itemType = id;
	}

	public String getText() {
		return title == null ? "" : title;
	}
	public String getDisplayName() { return getText(); }

	public int getLevel() {
		return level;
	}

	// ---- choice list ----

	/** The choice texts: the first of the option lists that is set. */
	public List<String> choiceTexts() {
		if (options != null) return options;
		if (optionTexts != null) return optionTexts;
		if (optionNames != null) return optionNames;
		if (labels != null) return labels;
		if (itemNames != null) return itemNames;
		return null;
	}

	/** The choice values: the first of the value lists that is set. */
	public List<? extends Number> choiceValues() {
		if (optionValues != null) return optionValues;
		if (values != null) return values;
		return itemValues;
	}

	/** The selection last set through setSelectedIndex; a screen may also write one of the three fields directly. */
	private int syncedIndex = 0;

	/** The selected position: the selection field written since the last sync, else the synced one. */
	public int getSelectedIndex() {
		int i = selectIndex != syncedIndex ? selectIndex : selectedIndex != syncedIndex ? selectedIndex
				: selIndex != syncedIndex ? selIndex : selected != syncedSelected ? selected : syncedIndex;
		selectIndex = selectedIndex = selIndex = syncedIndex = selected = syncedSelected = i;
		return i;
	}
	/** selected (a fourth name of the selection) as last synced; all four start at 0. */
	private int syncedSelected = 0;

	public void setSelectedIndex(int index) {
		selectIndex = selectedIndex = selIndex = syncedIndex = selected = syncedSelected = index;
		refresh();
	}

	public String getSelectedText() {
		List<String> texts = choiceTexts();
		int i = getSelectedIndex();
		return texts == null || i < 0 || i >= texts.size() ? "" : texts.get(i);
	}
	public String getSelectedName() { return getSelectedText(); }
	public String getSelString() { return getSelectedText(); }

	/** The value of the selected choice; the position itself when there are no values. */
	public int getSelectedValue() {
		List<? extends Number> vals = choiceValues();
		int i = getSelectedIndex();
		if (vals == null) return i;
		return i < 0 || i >= vals.size() ? 0 : vals.get(i).intValue();
	}
	public int getSelValue() { return getSelectedValue(); }

	public Object getSelectedObject() {
		List<? extends Number> vals = choiceValues();
		int i = getSelectedIndex();
		return vals == null || i < 0 || i >= vals.size() ? null : vals.get(i);
	}

	/** Selects the choice whose value is v; else the position def. Returns whether v was found. */
	public boolean selectByValue(long v, int def) {
		List<? extends Number> vals = choiceValues();
		if (vals != null) {
			for (int i = 0; i < vals.size(); i++) {
				if (vals.get(i).longValue() == v) {
					setSelectedIndex(i);
					return true;
				}
			}
		}
		setSelectedIndex(def);
		return false;
	}
	public boolean selectValue(long v, int def) { return selectByValue(v, def); }

	/** Selects the choice whose text is s; else the position def. */
	public boolean selectString(String s, int def) {
		List<String> texts = choiceTexts();
		int i = texts == null ? -1 : texts.indexOf(s);
		setSelectedIndex(i >= 0 ? i : def);
		return i >= 0;
	}
	public boolean selectName(String s, int def) { return selectString(s, def); }
	public boolean selectByText(String s, int def) { return selectString(s, def); }
	public boolean setSelectedValue(int v, int def) { return selectByValue(v, def); }
	public void setOptions(OptionList ol) { setOptionList(ol); }

	/** Shows the selected choice text as the row's value. */
	public void refresh() {
		if (choiceTexts() == null) return;
		valueText = getSelectedText();
		subtitle = valueText;
		subText = valueText;
		detail = valueText;
	}
	public void refreshValue() { refresh(); }
	public void refreshDetail() { refresh(); }
	public void updateDetail() { refresh(); }
	public void updateDisplay() { refresh(); }
	public void updateText() { refresh(); }
	public void updateView() { refresh(); }
	public void updateSelectText() { refresh(); }

	/** Text colour resource of the row for a slot: 1 normal, 2 checked, 4 section row. */
	public static int getColorRes(int slot) {
		switch (slot) {
		case 2: return android.R.color.holo_blue_dark;
		case 4: return android.R.color.darker_gray;
		default: return android.R.color.black;
		}
	}

	/** Takes the choices of an option list (its texts and values). */
	public void setOptionList(OptionList ol) {
		// copies: a screen reuses one OptionList for several rows
		options = new ArrayList<>(ol.texts);
		optionValues = new ArrayList<>(ol.values);
	}

	// ---- tree ----

	public void addChild(SettingItem c) {
		addChildAt(children.size(), c);
	}

	public void addChildAt(int index, SettingItem c) {
		children.add(index, c);
		c.parent = this;
		c.level = level + 1;
	}

	public void removeChild(SettingItem c) {
		children.remove(c);
	}

	public void removeChildAt(int index) {
		children.remove(index);
	}

	public void removeSelf() {
		if (parent != null) parent.removeChild(this);
	}

	public SettingItem getChild(int index) {
		return index < 0 || index >= children.size() ? null : children.get(index);
	}

	public int childCount() {
		return children.size();
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean isExpanded() {
		return open;
	}

	public SettingItem getParent() {
		return parent;
	}
	public SettingItem getParentItem() { return parent; }

	// ---- lists of rows ----

	/** Whether the row at pos can be tapped: a real, enabled row. */
	public static boolean isSelectable(List<? extends SettingItem> items, int pos) {
		if (items == null || pos < 0 || pos >= items.size()) return false;
		SettingItem it = items.get(pos);
		return it != null && it.enabled && it.selectable;
	}

	/** The row a view was bound to (the adapter keeps it as the view's tag). */
	@SuppressWarnings("unchecked")
	public static <T extends SettingItem> T fromView(View v) {
		while (v != null) {
			if (v.getTag() instanceof SettingItem) return (T) v.getTag();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return null;
	}

	/** The first checked row, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends SettingItem> T getSingleChecked(List<T> items) {
		for (T it : items)
			if (it.checked) return it;
		return null;
	}

	/** The top rows (without a parent) of a list. */
	public static <T extends SettingItem> ArrayList<T> rootsOf(List<T> items) {
		ArrayList<T> roots = new ArrayList<>();
		for (T it : items)
			if (it.parent == null) roots.add(it);
		return roots;
	}

	/** Removes count rows from start. */
	public static void removeItems(ArrayList<? extends SettingItem> items, int start, int count) {
		for (int i = 0; i < count && start < items.size(); i++) items.remove(start);
	}

	/** Opens or closes the tree row at pos (flag 1 only opens, 2 only closes, else toggles): the rows of its open children go in after it, or come out. */
	@SuppressWarnings("unchecked")
	public static void toggleAt(List<? extends SettingItem> items, int pos, int flag) {
		SettingItem it = items.get(pos);
		boolean open = flag == 1 || flag != 2 && !it.open;
		if (open == it.open) return;
		it.open = open;
		List<SettingItem> rows = (List<SettingItem>) items;
		if (open) {
			rows.addAll(pos + 1, shownBelow(it));
			return;
		}
		int end = pos + 1;
		while (end < rows.size() && rows.get(end).level > it.level) end++;
		rows.subList(pos + 1, end).clear();
	}

	private static ArrayList<SettingItem> shownBelow(SettingItem it) {
		ArrayList<SettingItem> rows = new ArrayList<>();
		for (SettingItem c : it.children) {
			rows.add(c);
			if (c.open) rows.addAll(shownBelow(c));
		}
		return rows;
	}
}
