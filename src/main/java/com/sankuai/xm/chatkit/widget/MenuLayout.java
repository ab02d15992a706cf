/*
 * Builds a bar of equal-weight menu items from a Menu tree. For items with children, it toggles a
 * popup submenu above the tapped item. setMenu rebuilds the item views, and each item's click
 * either reports a leaf through OnMenuItemClickListener or calls showSubMenu. showSubMenu builds
 * or reuses popupWindow, colours the anchor blue with an up arrow, and positions the popup.
 * Dismissal through dismissPopup, the popup's dismiss listener or detaching resets the anchor to
 * grey with a down arrow. previousIndex and selectedIndex, set in the item click handler before
 * showSubMenu runs, decide whether a cached popup can be reused.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class MenuLayout extends LinearLayout {

    /**
     * Set only by setMenu; buildMenuItems reads its items directly, so it must be non-null before
     * building.
     */
    private Menu menu;
    /**
     * The popup currently owned by this bar, or null once dismissed; a replaced popup's dismiss
     * listener leaves this field alone.
     */
    private PopupWindow popupWindow;
    private OnMenuItemClickListener itemClickListener;
    /**
     * View tag of the previously tapped parent item; compared with selectedIndex to tell whether
     * the cached popup belongs to another item and must be rebuilt.
     */
    private int previousIndex = -1;
    private int selectedIndex = -1;

    public MenuLayout(Context context) {
        super(context);
        setupBackground();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground();
    }

    private void setupBackground() {
        setBackgroundColor(getResources().getColor(R.color.xmui_white));
    }

    @Override
    protected void onDetachedFromWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Restores the anchor's grey text and down arrow, then drops focus and dismisses; does nothing
     * when no popup is showing, so repeated calls have no effect.
     */
    private void dismissPopup(View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            ((TextView) anchor.findViewById(R.id.text)).setTextColor(Color.rgb(102, 102, 102));
            ((ImageView) anchor.findViewById(R.id.arrow)).setImageResource(R.drawable.xmui_ic_arrow_down);
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
            // Cleared so the next tap on a parent item builds a fresh popup.
            popupWindow = null;
        }
    }

    /**
     * Toggles the submenu for anchor: a tap while the popup is showing dismisses it, otherwise it
     * is shown centred above the anchor; items are parent's children and each click passes both
     * back to the listener.
     */
    private void showSubMenu(final View anchor, final Menu.MenuItem2 parent, List<Menu.MenuItem2> items) {
        // Popup width is capped at the parent's width, so this view must already be attached to a
        // laid-out ViewGroup.
        final int parentWidth = ((ViewGroup) getParent()).getWidth();
        final TextView text = (TextView) anchor.findViewById(R.id.text);
        final ImageView arrow = (ImageView) anchor.findViewById(R.id.arrow);

        boolean selectedChanged = previousIndex != selectedIndex;
        // Rebuilt when none exists or a different parent item was tapped; otherwise the existing
        // popup and its listeners are reused.
        if (popupWindow == null || selectedChanged) {
            //创建子菜单
            LayoutInflater inflater = LayoutInflater.from(getContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.xmui_submenu_layout, null);
            ViewGroup subMenu = (ViewGroup) layout.findViewById(R.id.submenu_items);
            // Minimum content width in pixels before the widest title and the margins are added.
            int width = 40;

            if (subMenu.getChildCount() == 0) {
                for (int i = 0, count = items.size(); i < count; i++) {
                    final Menu.MenuItem2 child = items.get(i);
                    final TextView item = (TextView) inflater.inflate(R.layout.xmui_submenu_item, null);
                    item.setText(child.title);
                    // Width grows to the widest title plus its horizontal padding; e.g. a title
                    // measuring 120 px with 16 px padding on each side gives 152.
                    width = Math.max(width, (int) item.getPaint().measureText(item.getText().toString()) + item.getPaddingLeft() + item.getPaddingRight());
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                // A listener returning true keeps the popup open; false, or no
                                // listener at all, dismisses it.
                                if (!itemClickListener.onSubMenuItemClick(menu, parent, child)) {
                                    dismissPopup(anchor);
                                }
                            } else {
                                dismissPopup(anchor);
                            }
                        }
                    });
                    subMenu.addView(item);

                    // Dividers go only between items, so n items get n-1 one-pixel lines.
                    if (i < count - 1) {
                        View divider = new View(getContext());
                        divider.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundColor(Color.rgb(220, 220, 224));
                        subMenu.addView(divider);
                    }
                }
            }

            // The compound assignment truncates the float sum back to int; e.g. 152 plus three 8
            // px margins gives 176, which min then clamps to the parent width.
            width += getResources().getDimension(R.dimen.xmui_submenu_margin) * 3;
            width = Math.min(parentWidth, width);
            popupWindow = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.xmui_DialogAnim);
            // Captured so the dismiss listener can tell whether popupWindow still refers to this
            // popup or to a newer one.
            final PopupWindow popup = popupWindow;
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    text.setTextColor(Color.rgb(102, 102, 102));
                    arrow.setImageResource(R.drawable.xmui_ic_arrow_down);
                    // Only clear the field if no newer popup has replaced this one, otherwise the
                    // newer popup's reference would be lost.
                    if (popupWindow == popup) {
                        popupWindow = null;
                    }
                }
            });

            layout.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        //菜单弹出时，按下返回按钮
                        dismissPopup(anchor);
                        return true;
                    }
                    return false;
                }
            });

            // Any touch on the popup content dismisses it and consumes the event; item taps are
            // handled by the item views' own click listeners.
            popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopup(anchor);
                    return true;
                }
            });
        }

        if (popupWindow.isShowing()) {
            dismissPopup(anchor);
        } else {
            text.setTextColor(getResources().getColor(R.color.xmui_blue));
            arrow.setImageResource(R.drawable.xmui_ic_arrow_up);
            popupWindow.update();
            // Focusable so the popup receives key events, letting the layout's key listener close
            // it on back.
            popupWindow.setFocusable(true);

            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);

            View container = popupWindow.getContentView();
            anchor.measure(0, 0);
            // Content is measured before showing because its measured width and height drive the
            // background choice and the position below.
            container.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int arrowWidth = 10;
            int containerHalfWidth = container.getMeasuredWidth() / 2;//提示框宽度的一半
            int anchorWidth = anchor.getWidth();//方向键的宽度
            int end = pos[0] + anchor.getWidth();//按钮的右端
            int defectWidth = 0;//popupWindow和displayer左右两边的距离
            int offset = pos[0] + anchor.getWidth() / 2;//方向键的中心点
            // If the popup, centred on the anchor, would overhang the screen edge on the anchor's
            // side by at least arrowWidth, a left or right background is used, else the centred
            // one. E.g. anchor at x=5, 100 wide, popup 200 wide: (200-100)/2 = 50 is not below 5,
            // overhang 50-5 = 45 ≥ 10, so the left background.
            if (container.getMeasuredWidth() > anchorWidth) {
                if (offset < parentWidth / 2) {//左半边，箭头向左偏移
                    if (pos[0] > (container.getMeasuredWidth() - anchorWidth) / 2) {//箭头居中
                        container.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                    } else {//箭头左偏移
                        defectWidth = (container.getMeasuredWidth() - anchorWidth) / 2 - pos[0];
                        if (defectWidth < arrowWidth) {//偏移量很小时，箭头居中，而不左偏移
                            container.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                        } else {
                            container.setBackgroundResource(R.drawable.xmui_bg_submenu_left);
                        }
                    }
                } else {//右半边，箭头向右偏移
                    // Gap between the anchor's right end and the parent's right edge; the overhang
                    // is half the popup's extra width minus this gap.
                    defectWidth = parentWidth - end;
                    if (defectWidth > (container.getMeasuredWidth() - anchorWidth) / 2) {
                        container.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                    } else {
                        defectWidth = (container.getMeasuredWidth() - anchorWidth) / 2 - defectWidth;
                        if (defectWidth < arrowWidth) {
                            container.setBackgroundResource(R.drawable.xmui_bg_submenu_center);
                        } else {
                            container.setBackgroundResource(R.drawable.xmui_bg_submenu_right);
                        }
                    }
                }
            } else {//若popupWindow宽度不大于按钮，则每次都居中展示其内容
                container.setBackgroundDrawable(getResources().getDrawable(R.drawable.xmui_bg_submenu_center));
            }
            // Popup is centred horizontally on the anchor (shifted 3 px left) with its bottom at
            // the anchor's top, so it opens above the bar.
            popupWindow.showAtLocation(MenuLayout.this, Gravity.NO_GRAVITY, offset - containerHalfWidth - 3, pos[1] - container.getMeasuredHeight());
        }
    }

    /**
     * Replaces all children with one weighted view per top-level entry plus 1 px vertical dividers
     * between them; a null or empty item list leaves the bar empty.
     */
    private void buildMenuItems() {
        ViewUtils.removeChildrenIfHave(this);

        if (CollectionUtils.isEmpty(menu.items)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0, count = menu.items.size(); i < count; i++) {
            final Menu.MenuItem2 item = menu.items.get(i);
            final View itemView = inflater.inflate(R.layout.xmui_menu_item, null);
            // The index tag is read back as selectedIndex when a parent item is tapped.
            itemView.setTag(Integer.valueOf(i));
            ((TextView) itemView.findViewById(R.id.text)).setText(item.title);

            ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow);
            // The arrow is shown only for items that have children.
            if (!CollectionUtils.isEmpty(item.children)) {
                arrow.setVisibility(VISIBLE);
            } else {
                arrow.setVisibility(GONE);
            }

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击事件可能是弹出子菜单，或者直接是原有的点击效果
                    if (!CollectionUtils.isEmpty(item.children)) {//点击事件为子菜单
                        // Recorded before showSubMenu so it can tell a tap on a different parent
                        // from a repeat tap on the same one.
                        previousIndex = selectedIndex;
                        selectedIndex = (Integer) v.getTag();
                        showSubMenu(itemView, item, item.children);
                    } else {
                        if (itemClickListener != null) {
                            itemClickListener.onMenuItemClick(menu, item);
                        }
                    }

                }
            });

            // Weight 1 with MATCH_PARENT gives every item the same share of the bar.
            addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));

            if (i < count - 1) {
                View divider = new View(getContext());
                divider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                divider.setBackgroundColor(Color.rgb(220, 220, 224));
                addView(divider);
            }
        }
    }

    /**
     * Stores the menu and rebuilds the item views at once, so calling it again replaces the
     * previous items.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
        buildMenuItems();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(Menu menu, Menu.MenuItem2 item);

        /**
         * Return true to keep the submenu open after the click, false to have it dismissed.
         */
        boolean onSubMenuItemClick(Menu menu, Menu.MenuItem2 parent, Menu.MenuItem2 item);
    }

    public static class Menu {
        public List<MenuItem2> items;

        /**
         * Creates the list lazily on the first add, so items stays null for a menu that never
         * received one.
         */
        public void addItem(MenuItem2 item) {
            if (items == null) {
                items = new LinkedList<MenuItem2>();
            }

            items.add(item);
        }

        public boolean hasItems() {
            return !CollectionUtils.isEmpty(items);
        }

        public static class MenuItem2 {
            public String title;
            /**
             * Carried for listeners; nothing in this class reads it.
             */
            public Object data;
            /**
             * A non-empty list makes the item a submenu parent; submenu entries are shown as plain
             * rows and their own children are not read.
             */
            public List<MenuItem2> children;
        }
    }
}
