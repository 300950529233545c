package com.aldador.aldadorMap;

/** Listener of the button of a SettingItem row; see ItemActionListener. */
public interface ItemButtonListener extends ItemActionListener {
}
