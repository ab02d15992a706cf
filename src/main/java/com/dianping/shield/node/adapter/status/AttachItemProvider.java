package com.dianping.shield.node.adapter.status;

import java.util.ArrayList;

/**
 * The items an attach status manager watches (a row's views), and who is told when one of them
 * comes into sight or leaves it.
 */
public interface AttachItemProvider<T> {
    int getItemCount();

    T getItem(int i);

    ArrayList<AttachStatusListener<T>> getStatusListeners();
}
