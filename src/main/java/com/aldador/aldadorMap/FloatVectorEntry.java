/*
 * Pairs a name with three floats and an integer count, starting as null and zeros.
 */
package com.aldador.aldadorMap;

class FloatVectorEntry {
    String name = null;
    float[] values = new float[3];
    int count = 0;
};
