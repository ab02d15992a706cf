/*
 * The two app states: in the foreground or in the background.
 */
package com.dianping.picassocommonmodules.model;

public enum AppState {
    FOREGROUND,
    BACKGROUND
}
