package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row of the MRN list: holds the item view React rendered for it (at most one), which moves to
 * this row from whichever row held it before.
 */
public class MRNListItemPlaceholderView extends FrameLayout {

    private MRNListItemView itemView;

    public MRNListItemPlaceholderView(Context context) {
        super(context);
    }

    public MRNListItemView getItemView() {
        return itemView;
    }

    public void setItemView(MRNListItemView view) {
        if (itemView == view) {
            return;
        }
        removeAllViews();
        itemView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                if (parent instanceof MRNListItemPlaceholderView) {
                    ((MRNListItemPlaceholderView) parent).itemView = null;
                }
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
