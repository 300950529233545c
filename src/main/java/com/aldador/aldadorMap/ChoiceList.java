package com.aldador.aldadorMap;

import java.util.ArrayList;

/** A list of choices (see OptionList) whose values may be long ids, kept in ids. */
public class ChoiceList extends OptionList {
	public ArrayList<Long> ids = new ArrayList<>();

	@Override
	public void add(String text, int value) {
		add(text, (long) value);
	}

	public void add(String text, long value) {
		texts.add(text);
		values.add((int) value);
		ids.add(value);
	}

	@Override
	public void clear() {
		super.clear();
		ids.clear();
	}
}
