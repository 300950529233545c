package com.aldador.aldadorMap;

/** The folder specific attributes for saving a folder. */
public class VcMapGroupUniqueAttr {
}
