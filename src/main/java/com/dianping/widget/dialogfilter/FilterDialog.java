package com.dianping.widget.dialogfilter;

import android.app.Activity;

/**
 * The name some pages use for the drop-down filter panel of base.widget.dialogfilter; its listener
 * hands over this type.
 */
public class FilterDialog extends com.dianping.base.widget.dialogfilter.FilterDialog {

    public interface OnFilterListener {
        void onFilter(FilterDialog dialog, Object selected);
    }

    public FilterDialog(Activity activity) {
        super(activity);
    }

    public void setOnFilterListener(final OnFilterListener listener) {
        super.setOnFilterListener(listener == null ? null : new com.dianping.base.widget.dialogfilter.FilterDialog.OnFilterListener() {
            @Override
            public void onFilter(com.dianping.base.widget.dialogfilter.FilterDialog dialog, Object selected) {
                listener.onFilter(FilterDialog.this, selected);
            }
        });
    }
}
