package com.aldador.aldadorMap;

/** A list of choices whose values are ids; see ChoiceList. */
public class IdChoiceList extends ChoiceList {
	public void addItem(String text, long id) {
		add(text, id);
	}
}
