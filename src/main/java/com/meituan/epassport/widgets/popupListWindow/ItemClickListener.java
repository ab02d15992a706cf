/*
 * Forwards list item clicks unchanged to PopupListWindow.handleItemClick, so the window can update
 * selection, notify its listener and dismiss without itself implementing OnItemClickListener.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.view.View;
import android.widget.AdapterView;

/*default*/ final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final PopupListWindow owner;

    private ItemClickListener(PopupListWindow owner) {
        this.owner = owner;
    }

    public static AdapterView.OnItemClickListener create(PopupListWindow owner) {
        return new ItemClickListener(owner);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        owner.handleItemClick(parent, view, position, id);
    }
}
