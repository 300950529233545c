package com.aldador.aldadorMap;

/** The centre point the engine uses for an altitude query. */
public class VcAltCenterPoint {
}
