package com.meituan.android.widget.menu;

/**
 * One row of a menu: an entry with a label and hint, a text, or a placeholder.
 */
public interface MenuItem {
}
