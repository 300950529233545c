package com.aldador.aldadorMap;

/** The header of an object hash buffer. */
public class VcObjHashHdr {
}
