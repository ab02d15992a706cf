package com.meituan.android.paybase.common.listener;

/** A part of a page that may take the back key: true when it did. */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
