package com.aldador.aldadorLib;

/**
 * ActionSheet under the name some callers use.
 */
public class MenuItemList extends ActionSheet {
}
