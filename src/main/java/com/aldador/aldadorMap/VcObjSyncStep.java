package com.aldador.aldadorMap;

/** A step of object syncing. */
public class VcObjSyncStep {
}
