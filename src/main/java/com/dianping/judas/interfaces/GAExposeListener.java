/*
 * Single callback that is handed the ViewGroup reported as exposed.
 */
package com.dianping.judas.interfaces;

import android.view.ViewGroup;

/**
 * ga 曝光监听
 */
public interface GAExposeListener {
    void onExpose(ViewGroup view);

}
