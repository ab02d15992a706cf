/*
 * Text field with a popup list of choices. On construction it looks up the hosting
 * FragmentActivity, builds a PopupListWindow for it and installs a right-icon click listener. A
 * click on the right icon runs onDropdownClicked and then opens the popup, but only when the icon
 * is visible, the field has focus and there are items. Picking an item copies its text into the
 * field and notifies every registered OnTextSelectedListener. The toggle icon switches between the
 * up and down arrows as the popup shows and dismisses.
 */
package com.meituan.epassport.core.view.basis;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PopWindowInputText extends InputClearText {
    protected List<PopupListAdapter.Item2> items;
    protected PopupListWindow popupWindow;
    /**
     * Listeners are notified in the order they were added. Adding the same listener twice makes it
     * run twice, and removeListener drops one occurrence.
     */
    protected List<OnTextSelectedListener> listeners = new LinkedList<>();

    static {
        b.a("7c67624c0413e080a58aac132aa96252");
    }

    public PopWindowInputText(Context context) {
        super(context);
        setupEditorActionListener();
    }

    public PopWindowInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditorActionListener();
    }

    public PopWindowInputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupEditorActionListener();
    }

    protected void setupEditorActionListener() {
        FragmentActivity activity = ViewUtils.findFragmentActivity(this);
        // Without a FragmentActivity the popup is never built: popupWindow stays null, and the
        // right-icon listener is not installed either.
        if (activity == null) {
            return;
        }
        popupWindow = new PopupListWindow<>(activity);
        popupWindow.setListener(new PopupListWindow.PopupListListener() {

            @Override
            public void onShow() {
                setToggleDrawable(getResources().getDrawable(b.a(R.drawable.epassport_ic_arrow_up)));
            }

            @Override
            public void onItemSelected(PopupListAdapter.Item2 item) {
                if (item == null) {
                    return;
                }
                // The field's text is set before any listener runs, so listeners already see the
                // new text in the field.
                setText(item.getText());

                if (listeners.isEmpty()) {
                    return;
                }

                for (OnTextSelectedListener listener : listeners) {
                    listener.onTextSelected(item.getText());
                }
            }

            @Override
            public void onDismiss() {
                setToggleDrawable(getResources().getDrawable(b.a(R.drawable.epassport_ic_arrow_down)));
            }
        });
        // Ensures showAt below receives a list rather than null.
        if (items == null) {
            items = new ArrayList<>();
        }
        initPaints();
        initRightDrawableListener();
    }

    protected void initPaints() {
        // Hands this view and the current item list to the popup window. It is called once from
        // setup, after popupWindow exists.
        popupWindow.showAt(this, items);
    }

    public void setItems(List<String> items) {
        // A null or empty list is ignored and the previous items stay in place, so this method
        // cannot clear the list.
        if(items == null || items.isEmpty()){
            return;
        }
        this.items = PopupListAdapter.createItems(items, false);
        // When the popup was never built, only the field is updated.
        if (popupWindow != null) {
            popupWindow.setItems(this.items);
        }
    }

    protected void initRightDrawableListener() {
        setOnRightCompoundDrawableListen(PopWindowClickListener.create(this));
    }

    protected void updateTouchRegion() {
        // All three conditions must hold. For example, a visible icon with focus but zero items
        // does nothing.
        if (!isRightVisible() || !hasFocus() || isItemsEmpty()) {
            return;
        }
        popupWindow.show();
    }

    // Hook for subclasses, called before the popup is shown on a right icon click.
    protected void onDropdownClicked() {

    }

    /**
     * Called by PopWindowClickListener. The view argument is not used.
     */
    void handleRightDrawableClick(final View view) {
        onDropdownClicked();
        updateTouchRegion();
    }

    /**
     * Unlike updateTouchRegion, this does not require the field to have focus.
     */
    protected void showPopWindow() {
        if (isRightVisible() && !isItemsEmpty()) {
            popupWindow.show();
        }
    }

    protected boolean isItemsEmpty() {
        return items == null || items.isEmpty();
    }

    public void setTextChangedListener(OnTextSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnTextSelectedListener listener) {
        listeners.remove(listener);
    }

    public interface OnTextSelectedListener {
        void onTextSelected(String text);
    }
}
