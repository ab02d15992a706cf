/*
 * Builds a horizontal bar of menu buttons from a list of UIPubMenuInfo and acts on taps by entry
 * type. A "menu" entry toggles a popup submenu above its button, a "view" entry opens
 * WebViewActivity with its value as link_url, and any other type forwards its value to
 * MessageTransferManager.onPubMenuClick. showMenu rebuilds the bar and drops any popup.
 * operateSubMenu builds or reuses the one popup and shows or hides it, and sendClickRequest closes
 * an open popup before forwarding a click. The popup is dismissed when the bar detaches from its
 * window.
 */
package com.sankuai.xm.ui.sendpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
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

import com.sankuai.xm.ui.ChatActivity;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.WebViewActivity;
import com.sankuai.xm.ui.adapter.UIPubMenuInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.List;

public class MenuLayout extends LinearLayout {
    /**
     * The one submenu popup, shared by all buttons. showMenu sets it to null, and operateSubMenu
     * builds a new one when it is null or when a different button was tapped.
     */
    private PopupWindow popupWindow;

    /**
     * Indexes of the previous and current tapped "menu" buttons, both -1 before any tap. showMenu
     * does not reset them, but it clears popupWindow, so the next submenu tap rebuilds the popup
     * anyway.
     */
    private int prePosition = -1;
    private int curPosition = -1;

    public MenuLayout(Context context) {
        super(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the popup so it does not stay on screen after the bar leaves its window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 显示菜单
     */
    public void showMenu(final ArrayList<UIPubMenuInfo> infos) {
        // Dismisses and drops the old popup, since its items belong to the previous menu data.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        if (getChildCount() != 0) {
            removeAllViews();
        }
        if (infos != null && !infos.isEmpty()) {
            final int size = infos.size();
            LinearLayout.LayoutParams params;
            for (int i = 0; i < size; i++) {
                final UIPubMenuInfo info = infos.get(i);
                final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, null);
                // The tag is the item index among menu items only, not among child views.
                // Separators sit between items, so item i is child 2i; operateSubMenu reads this
                // tag for curPosition and the background choice.
                itemView.setTag(i);
                final TextView name = ((TextView) itemView.findViewById(R.id.text));
                name.setText(info.name);
                final ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow);
                if (TextUtils.equals(info.type, "menu")) {
                    arrow.setImageResource(R.drawable.ic_arrow_down);
                    arrow.setVisibility(VISIBLE);
                } else {
                    arrow.setVisibility(GONE);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(info.type, "menu")) {
                            prePosition = curPosition;
                            curPosition = (int) v.getTag();
                            // For "menu" entries the value must be a List of UIPubMenuInfo; for
                            // "view" and the other types it is cast to String.
                            List<UIPubMenuInfo> subInfos = (List<UIPubMenuInfo>) info.value;
                            operateSubMenu(itemView, subInfos);
                        } else if (TextUtils.equals(info.type, "view")) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("link_url", (String) info.value);
                            getContext().startActivity(intent);
                        } else {
                            sendClickRequest(info, itemView);
                        }
                    }
                });
                // All items get weight 1 with MATCH_PARENT, so they split the bar width equally,
                // and the 1-pixel separators take their fixed width.
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
                addView(itemView, params);

                // 分割线
                if (i < size - 1) {
                    View seperator = new View(getContext());
                    ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT);
                    seperator.setLayoutParams(layoutParam);
                    seperator.setBackgroundColor(Color.rgb(220, 220, 224));
                    addView(seperator);
                }
            }
        }
    }

    /**
     * 显示或隐藏子菜单
     *
     * @param anchor   父item view
     * @param infos    子菜单内容
     */
    private void operateSubMenu(final View anchor, final List<UIPubMenuInfo> infos) {
        // The parent must be a LinearLayout; its width is the widest the popup may be.
        int parentViewWidth = ((LinearLayout) getParent()).getWidth();
        final TextView text = (TextView) anchor.findViewById(R.id.text);
        final ImageView arrow = (ImageView) anchor.findViewById(R.id.arrow);
        // Rebuilds when there is no popup or another button was tapped. For example, tapping
        // button 0 (pre -1, cur 0) builds the popup; tapping 0 again (pre 0, cur 0) reuses it and
        // toggles it shut; tapping 1 then builds a new one for button 1.
        if (popupWindow == null || prePosition != curPosition) {
            LinearLayout content = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.submenu_layout, null);
            int i = (int) anchor.getTag();
            // Buttons 0, 1 and 2 get the left, center and right backgrounds; any later index keeps
            // the layout's own background.
            if (i == 0) {
                content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_submenu_left));
            } else if (i == 1) {
                content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_submenu_center));
            } else if (i == 2) {
                content.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_submenu_right));
            }
            ViewGroup itemContainer = (ViewGroup) content.findViewById(R.id.submenu_items);
            // Width starts at a floor of 40 px, and each item's measured text width plus its left
            // and right padding can raise it.
            int maxWidth = 40;
            // The container comes from a fresh inflation, so it normally starts empty and gets
            // filled here.
            if (itemContainer.getChildCount() == 0) {
                final int size = infos.size();
                for (int j = 0; j < size; j++) {
                    final UIPubMenuInfo info = infos.get(j);
                    TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.submenu_item, null);
                    item.setText(info.name);
                    maxWidth = Math.max(maxWidth, (int) item.getPaint().measureText(item.getText().toString()) + item.getPaddingLeft() + item.getPaddingRight());
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.equals(info.type, "view")){
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("link_url", (String) info.value);
                                getContext().startActivity(intent);
                            }else {
                                sendClickRequest(info, anchor);
                            }
                        }
                    });
                    itemContainer.addView(item);

                    // 分割线
                    if (j < size - 1) {
                        View seperator = new View(getContext());
                        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                        seperator.setLayoutParams(layoutParam);
                        seperator.setBackgroundColor(Color.rgb(220, 220, 224));
                        itemContainer.addView(seperator);
                    }
                }
            }
            // Adds three submenu margins and then caps at the parent width: a widest item of 120
            // px with a 10 px margin gives 150, and a 100 px parent cuts that to 100.
            maxWidth = (int) (maxWidth + getResources().getDimension(R.dimen.submenu_margin) * 3);
            maxWidth = Math.min(parentViewWidth, maxWidth);

            popupWindow = new PopupWindow(content, maxWidth, LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.DialogAnim);
            // Whatever closes the popup, the button goes back to grey text and a down arrow.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    text.setTextColor(Color.rgb(102, 102, 102));
                    arrow.setImageResource(R.drawable.ic_arrow_down);
                }
            });
            // The back key reaches this listener only while the popup is focusable, and the show
            // branch sets that.
            content.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Touches that no submenu item consumes, such as on padding or separators, close the
            // popup. The listener returns true, so they go no further.
            popupWindow.getContentView().setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    text.setTextColor(Color.rgb(102, 102, 102));
                    arrow.setImageResource(R.drawable.ic_arrow_down);

                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();

                    return true;
                }
            });
        }

        // A tap on the same button while its popup is showing closes it and restores the button
        // style.
        if (popupWindow.isShowing()) {
            text.setTextColor(Color.rgb(102, 102, 102));
            arrow.setImageResource(R.drawable.ic_arrow_down);
            popupWindow.dismiss();
        } else {
            // Highlights the button and points its arrow up before showing.
            text.setTextColor(getResources().getColor(R.color.text_color_blue));
            arrow.setImageResource(R.drawable.ic_arrow_up);
            popupWindow.update();
            popupWindow.setFocusable(true);

            // Screen coordinates of the button, used to place the popup with showAtLocation.
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            View contentView = popupWindow.getContentView();
            // The anchor is measured with EXACTLY specs of its current size, so its measured width
            // is its laid-out width.
            anchor.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(anchor.getHeight(), View.MeasureSpec.EXACTLY));
            contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The popup is shown only when the context is an Activity with a menu_panel view. Its
            // x is the button's left edge plus half the button width minus a third of the popup
            // width, and its y puts it just above the button. With a button at x 200, 120 px wide,
            // and a popup 150 px wide, x is 200 + 60 - 50 = 210; a button top of 1800 and popup
            // height of 300 give y 1500.
            if (getContext() instanceof Activity) {
                final Activity activity = (Activity) getContext();
                View parentView = activity.findViewById(R.id.menu_panel);
                if (parentView != null) {
                    popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY,
                            location[0] + anchor.getMeasuredWidth() / 2 - contentView.getMeasuredWidth() / 3,
                            location[1] - contentView.getMeasuredHeight());
                }
            }
        }

    }

    /**
     * 发送点击请求
     *
     * @param info
     * @param anchor
     */
    private void sendClickRequest(final UIPubMenuInfo info, final View anchor) {
        // For a submenu item the anchor is its top-level button, so that button's style is reset
        // here along with closing the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            TextView text = (TextView) anchor.findViewById(R.id.text);
            text.setTextColor(Color.rgb(102, 102, 102));
            ImageView arrow = (ImageView) anchor.findViewById(R.id.arrow);
            arrow.setImageResource(R.drawable.ic_arrow_down);
            popupWindow.dismiss();
        }
        if (getContext() instanceof ChatActivity) {
            ChatActivity ca = (ChatActivity) getContext();
            ca.setTitle(true);
        }
        // The value must be a String; it is forwarded after any popup is closed and after the
        // ChatActivity setTitle(true) call.
        MessageTransferManager.getInstance().onPubMenuClick((String) info.value);
    }
}
