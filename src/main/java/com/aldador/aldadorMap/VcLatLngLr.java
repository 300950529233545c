package com.aldador.aldadorMap;

/** A longitude/latitude range. */
public class VcLatLngLr {
}
