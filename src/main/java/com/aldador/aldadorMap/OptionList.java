package com.aldador.aldadorMap;

import java.util.ArrayList;

/** A list of choices: their texts and values, in step (texts, labels and names are one list). */
public class OptionList {
	public ArrayList<String> texts = new ArrayList<>();
	public ArrayList<String> labels = texts;
	public ArrayList<String> names = texts;
	public ArrayList<String> list = texts;
	public ArrayList<Integer> values = new ArrayList<>();

	/** Adds a choice; a choice added without a value gets its position as value. */
	public void add(String text, int value) {
		texts.add(text);
		values.add(value);
	}
	public void add(String text) { add(text, texts.size()); }
	public void addItem(String text, int value) { add(text, value); }
	public void addItem(String text) { add(text); }
	public void addText(String text) { add(text); }
	public void addOption(String text, int value) { add(text, value); }
	public void addValue(String text, int value) { add(text, value); }
	public void addWithValue(String text, int value) { add(text, value); }
	public void addItemWithValue(String text, int value) { add(text, value); }

	public void clear() {
		texts.clear();
		values.clear();
	}

	public int size() {
		return texts.size();
	}
}
