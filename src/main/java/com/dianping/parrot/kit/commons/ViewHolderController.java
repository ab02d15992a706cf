package com.dianping.parrot.kit.commons;

import android.util.SparseArray;

/**
 * The message rows on screen by adapter position, for the list to drop them as they leave the
 * window and all of them when it is released.
 */
public class ViewHolderController {

    private static final ViewHolderController INSTANCE = new ViewHolderController();

    private final SparseArray<ViewHolder> holders = new SparseArray<>();

    public static ViewHolderController getInstance() {
        return INSTANCE;
    }

    public void remove(int position) {
        holders.remove(position);
    }

    public void release() {
        holders.clear();
    }
}
