/*
 * Wraps AppState.timedRefresh in a Runnable that TickTask posts to the activity's UI thread.
 */
package com.aldador.aldadorMap;

class TickRefreshRunnable implements Runnable {
    final TickTask tickTask;

    TickRefreshRunnable(TickTask tickTask) {
        this.tickTask = tickTask;
    }

    @Override
    public void run() {
        AppState.timedRefresh();
    }
}
