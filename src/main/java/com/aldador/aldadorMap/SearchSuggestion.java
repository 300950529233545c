package com.aldador.aldadorMap;

/** The engine's search suggestions for a keyword: their texts (UTF-8), types and ids. */
public class SearchSuggestion {
	public long[] iSuggestID;
	public int[] iSuggestType;
	public byte[][] utf8Suggestion;
}
