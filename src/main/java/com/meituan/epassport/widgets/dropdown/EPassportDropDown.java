/*
 * A TextView that owns a full-screen PopupWindow holding a DropDownListView, which a
 * DropDownAdapter fills from the items given to setData. showPopup marks the view selected and
 * opens the popup just below an anchor. A tap on a row, a touch on the popup background while
 * cancelable, or any other dismissal closes it. Showing and dismissing only act when the context
 * is a FragmentActivity that is not finishing. After every dismissal, clicks on this view are
 * blocked for a short time; cancelable decides both outside-touch dismissal and whether the view
 * is clickable.
 */
package com.meituan.epassport.widgets.dropdown;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianping.dppos.R;

import java.util.List;

@SuppressLint("AppCompatCustomView")
public class EPassportDropDown<T extends DropDownItem> extends TextView {

    private DropDownListView listView;

    protected Context context;

    protected PopupWindow popupWindow;

    protected List<T> items;

    protected OnItemClickListener2 itemClickListener;

    protected DismissCallback dismissCallback;

    /**
     * Read by the background touch listener and by the delayed re-enable after dismissal, so
     * changing it also affects a popup that is already open.
     */
    protected boolean cancelable = true;

    static {
        com.meituan.android.paladin.b.a("474ab1727d8116e34f7d4b72fdb98c5a");
    }

    /**
     * popupWindow is created in the constructor, so this can be called at any time after
     * construction.
     */
    protected void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        popupWindow.setOutsideTouchable(cancelable);
        setClickable(cancelable);
    }

    public EPassportDropDown(Context context) {
        this(context, null);
    }

    public EPassportDropDown(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPassportDropDown(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPopup();
    }

    /**
     * Builds the popup once per view. It fills the screen in both directions and has a transparent
     * background, so the list appears over a see-through layer.
     */
    private void initPopup() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(com.meituan.android.paladin.b.a(R.layout.epassport_pop_up_window), null);
        layout.setPadding(0, 0, 0, 0);
        listView = (DropDownListView) layout.findViewById(R.id.drop_down_list_view);
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.epassport_color_transparent)));
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        // Touches on the layout that no row handles dismiss the popup while cancelable; returning
        // false leaves the touch unconsumed.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cancelable) {
                    dismissPopup();
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
           @Override
           public void onDismiss() {
               // Reuses dismissPopup to clear the selected state; its isShowing check keeps it
               // from dismissing a second time.
               dismissPopup();

               // 收起后200毫秒内屏蔽点击
               setClickable(false);
               if (dismissCallback != null) {
                   dismissCallback.onDismiss2();
               }
               // Posted to the main looper. 200 ms after dismissal, clickability is restored to
               // follow cancelable.
               new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       setClickable(cancelable);
                   }
               }, 200);
           }
        });
    }

    /**
     * Clears the selected state and closes the popup if it is open. Nothing happens, not even
     * deselection, when the context is not a FragmentActivity. Dismissal is skipped while the
     * activity is finishing.
     */
    public void dismissPopup() {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        setSelected(false);
        if (popupWindow != null && popupWindow.isShowing() && !((FragmentActivity) context).isFinishing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * A null anchor or a non-FragmentActivity context returns before the selected state is set.
     * Posting defers the display to the view's message queue, and the window-token check there
     * skips anchors that are no longer attached by then.
     */
    public void showPopup(final View anchor) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        if (anchor == null) {
            return;
        }
        setSelected(true);
        if (popupWindow != null && !popupWindow.isShowing() && !((FragmentActivity) context).isFinishing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (anchor == null || anchor.getWindowToken() == null) {
                        return;
                    }
                    // Before Android N the popup is anchored with showAsDropDown one pixel below
                    // the anchor. From N on, its height is set to the space between the anchor's
                    // visible bottom and the screen bottom, and it is placed at an absolute screen
                    // position. For example, on a 1920-pixel screen with the anchor's visible
                    // bottom at 400 and its top at 300 with height 100, the popup is 1520 pixels
                    // tall and shown at y 401.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        popupWindow.showAsDropDown(anchor, 0, 1);
                    } else {
                        Rect rect = new Rect();
                        anchor.getGlobalVisibleRect(rect);
                        int h = getResources().getDisplayMetrics().heightPixels - rect.bottom;
                        popupWindow.setHeight(h);
                        int[] location = new int[2];
                        anchor.getLocationOnScreen(location);
                        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 1);
                    }
                }
            });
        }
    }

    /**
     * Anchors the popup to this view itself.
     */
    public void showPopupAtSelf() {
        showPopup(this);
    }

    /**
     * A null list is stored without touching the list view. The adapter is rebuilt for any
     * non-null list, including an empty one.
     */
    public void setData(List<T> items) {
        this.items = items;
        if (this.items == null) {
            return;
        }
        bindAdapter();
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean hasData() {
        if (!(items instanceof List)) {
            return false;
        }
        return items != null && !items.isEmpty();
    }

    /**
     * Creates a new adapter on each call and ties it to this drop-down, so row taps reach its
     * listener and dismissPopup. A null items list leaves the new adapter empty.
     */
    public void bindAdapter() {
        DropDownAdapter adapter = new DropDownAdapter(context, this);
        listView.setAdapter(adapter);
        adapter.updateItems(items);
    }

    /**
     * Receives the DropDownItem of the tapped row after dismissal of the popup has been requested.
     */
    public interface OnItemClickListener2<T extends Object> {
        void onItemClick(T item);
    }

    /**
     * Called from the popup's dismiss listener after clicks have been blocked and before they are
     * restored.
     */
    public interface DismissCallback {
        void onDismiss2();
    }

    public void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public OnItemClickListener2 getOnItemClickListener() {
        return itemClickListener;
    }
}
