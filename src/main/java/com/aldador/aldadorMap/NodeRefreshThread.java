package com.aldador.aldadorMap;

/**
 * Runs activity.decodeOsgbModel on its own thread, off the UI thread.
 */
class NodeRefreshThread extends Thread {
    final Set3dModelActivity activity;

    NodeRefreshThread(Set3dModelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.decodeOsgbModel();
    }
}
