/*
 * Callback interface with three no-argument hooks: pause, resume and stop.
 */
package com.dianping.videoview.listeners;

public interface DpOnActionEventListener {
    void onPause();

    void onResume();

    void onStop();

}
