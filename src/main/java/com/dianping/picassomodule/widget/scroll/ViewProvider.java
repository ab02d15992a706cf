package com.dianping.picassomodule.widget.scroll;

import android.view.View;

/** Gives a pager its items: how many there are, and a new view for each index. */
public interface ViewProvider {
    int getCount();

    View getView(int index);
}
