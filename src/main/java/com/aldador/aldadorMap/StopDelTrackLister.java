/*
 * Callback interface whose single method StopDelTrackCallback takes no arguments.
 */
package com.aldador.aldadorMap;

interface StopDelTrackLister {
	public void StopDelTrackCallback();
}
