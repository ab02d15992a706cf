/*
 * Shows a modal drop-down of Item2 entries under an anchor view and reports show, selection and
 * dismissal to a PopupListListener. showAt throws unless setListener came first, and only
 * configures a fresh ListPopupWindow with a new adapter; nothing appears until show or showPopup.
 * An item click clears all selections, optionally marks the clicked one, notifies the listener,
 * redraws and dismisses, and the dismissal reaches the listener too.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter.Item2;

import java.util.List;

public class PopupListWindow<T> {

    private FragmentActivity activity;
    private ListPopupWindow popupWindow;
    private PopupListAdapter adapter;
    private PopupListListener listener;
    /**
     * Set by showPopup only when the popup actually appears, and read by handleItemClick.
     */
    private boolean selectOnClick = false;

    static {
        com.meituan.android.paladin.b.a("9b2cbf56159ad861e9a93a4e974598f9");
    }

    public PopupListWindow(FragmentActivity activity) {
        this.activity = activity;
    }

    public <T> void showAt(View anchorView, List<Item2<T>> items) {
        showAt(anchorView, items, 0);
    }

    public <T> void showAt(View anchorView, List<Item2<T>> items, @LayoutRes int itemLayout) {
        showAt(anchorView, items, itemLayout, 0, 0);
    }

    public <T> void showAt(View anchorView, List<Item2<T>> items,
                           @LayoutRes int itemLayout, int paddingLeft, int verticalOffset) {

        if (listener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }

        // A layout of 0 means none was given, so the adapter's default row layout is used.
        if (itemLayout == 0) {
            adapter = new PopupListAdapter<T>(activity, items);
        } else {
            adapter = new PopupListAdapter<T>(activity, items, itemLayout);
        }

        popupWindow = new ListPopupWindow(activity);
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(true);
        adapter.setPaddingLeft(paddingLeft);
        popupWindow.setVerticalOffset(verticalOffset);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(DismissListener.create(this));
        popupWindow.setOnItemClickListener(ItemClickListener.create(this));

    }

    /*default*/ final void handleItemClick(AdapterView parent, View view,
                                           int position, long id) {
        // Clearing every item first keeps at most one selected.
        for (Item2 item : ((List<Item2>) adapter.getItems())) {
            item.setSelected(false);
        }
        Item2 item = (Item2) adapter.getItem(position);
        // the clicked item is only marked selected when showPopup(true) was used
        item.setSelected(selectOnClick);
        listener.onItemSelected(item);
        // Redraws the check marks before dismissing; the dismissal then reaches the listener's
        // onDismiss through DismissListener.
        adapter.notifyDataSetChanged();
        popupWindow.dismiss();
    }

    /*default*/ final void onDismiss() {
        listener.onDismiss();
    }

    public void setListener(PopupListListener listener) {
        this.listener = listener;
    }

    public void show() {
        showPopup(false);
    }

    public void showPopup(boolean selectOnClick) {
        // Does nothing before showAt or while already showing. If the soft keyboard is up, this
        // call only hides it and opens nothing, so the list needs a second call.
        if (popupWindow != null && !popupWindow.isShowing()) {
            if (SystemUtil.isKeyboardShowing(activity)) {
                SystemUtil.hideKeyboard(popupWindow.getAnchorView());
            } else {
                popupWindow.show();
                listener.onShow();
                this.selectOnClick = selectOnClick;
            }
        }
    }

    public String getSelectedCode() {
        return adapter.getSelectedCode();
    }

    public void setItems(List items) {
        adapter.setItems(items);
    }


    public interface PopupListListener<T> {

        void onShow();

        void onItemSelected(PopupListAdapter.Item2<T> item);

        void onDismiss();
    }
}
