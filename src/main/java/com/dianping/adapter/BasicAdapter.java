package com.dianping.adapter;

/**
 * The name the adapters of this package use for the app's list adapter base.
 */
public abstract class BasicAdapter extends com.dianping.widget.view.BasicAdapter {
}
