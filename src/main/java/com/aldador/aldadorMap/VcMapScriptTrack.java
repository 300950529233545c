package com.aldador.aldadorMap;

/** A track of a map script. */
public class VcMapScriptTrack {
}
