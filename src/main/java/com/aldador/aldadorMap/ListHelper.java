package com.aldador.aldadorMap;

/** The video list screen's helper slot (the screen keeps none). */
public class ListHelper {
}
