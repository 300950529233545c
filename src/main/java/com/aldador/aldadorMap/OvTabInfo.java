package com.aldador.aldadorMap;

/** The title and title-button texts a tab page shows (null: keep the title / hide the button). */
public class OvTabInfo {
	public String leftText;
	public String rightText;
	public String title;

	public OvTabInfo() {
	}
	public OvTabInfo(String title, String rightText, String leftText) {
		this.title = title;
		this.rightText = rightText;
		this.leftText = leftText;
	}
}
