package com.aldador.aldadorMap;

/** A list of choices: texts and values; see OptionList. */
public class ListItemChoice extends OptionList {
}
