package com.aldador.aldadorLib;

/**
 * Listener of a RepeatTimer, under the name some callers implement.
 */
public interface RepeatTimerListener extends RepeatTimer.Listener {
}
