package com.dianping.picassomodule.widget.tab;

/** Hears the page's data (not a tap) select a tab of a tab bar. */
public interface OnUpdateTabItemSelectedListener {
    void onUpdateTabItemSelected(int index);
}
