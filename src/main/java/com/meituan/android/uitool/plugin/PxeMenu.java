/*
 * Floating overlay toolbar, added straight to the WindowManager, that offers six inspection
 * functions, can be dragged around the screen, and collapses to a single icon. An item click goes
 * through onItemClicked: it toggles the item's highlight, sends a VIEW intent from the top
 * activity with the function type as a query parameter, and then notifies the registered
 * MenuItemListener. currentFunction records the active type, so launching the same type a second
 * time turns it off. Host code drives the three buttons through the set*Status methods, which also
 * store each status in the view's tag. show must run before any drag, because onTouch writes into
 * layoutParams, which createLayoutParams builds on the first show.
 */
package com.meituan.android.uitool.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.base.StatsReporter;
import com.meituan.android.uitool.biz.uitest.utils.DensityManager;
import com.meituan.android.uitool.biz.uitest.utils.UeToolConfig;
import com.meituan.android.uitool.plugin.model.SizeInfo;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.ApplicationSingleton;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu window to edit UI properties
 */
public class PxeMenu extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    static {
        b.a("");
    }

    private ImageView menuDeleteView; // 删除按钮
    private WindowManager windowManager;
    private ImageView pxeIconView;
    private ImageView iconToCloseView;
    private View openBarContainer;
    private FrameLayout menuContainer;
    private LinearLayout menuItemContainer;
    /**
     * Read once in the static initializer and used only as clamp bounds while dragging and
     * snapping; they are not refreshed afterwards.
     */
    private static final int screenHeight;
    private static final int screenWidth;

    private TextView showHideUIView;
    private TextView connectUIView;
    private TextView markUIView;

    /**
     * Fallback for isShowing below KitKat; show and dismiss keep it up to date.
     */
    private boolean attached;
    /**
     * An up event on the icon that moved less than this in both axes is treated as a tap.
     */
    private int touchSlop = 0;
    /**
     * -1 means no function is active; otherwise it holds the type last turned on by startFunction.
     */
    private int currentFunction = -1;
    /**
     * The last* pair holds the previous move point so each move applies only its own delta; the
     * down* pair is kept for tap detection.
     */
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;

    /**
     * The highlighted item and its view, both null when nothing is selected.
     */
    private SizeInfo selectedItem;
    private List<SizeInfo> menuItems;
    private View selectedView;

    static {
        screenHeight = DisplayUtils.getScreenHeight();
        screenWidth = DisplayUtils.getScreenWidth();
    }

    private SeekBar seekBar;

    public PxeMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, b.a(R.layout.pxe_menu_container), this);

        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        windowManager = (WindowManager) ApplicationSingleton.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        menuContainer = findViewById(R.id.menuContainer);
        seekBar = findViewById(R.id.seekBar);
        menuDeleteView = findViewById(R.id.menuDeleteView);
        openBarContainer = findViewById(R.id.openBarContainer);
        showHideUIView = findViewById(R.id.showHideUIView);
        connectUIView = findViewById(R.id.connectUIView);
        markUIView = findViewById(R.id.markUIView);
        menuItemContainer = findViewById(R.id.menuItemContainer);
        pxeIconView = findViewById(R.id.pxeIconView);
        iconToCloseView = findViewById(R.id.iconToCloseView);

        // Each item is followed by a zero-width spacer with weight 1, except the last, so items
        // spread evenly; six items give five spacers.
        menuItems = createMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            final SizeInfo item = menuItems.get(i);
            final View itemView = createItemView(item);
            itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            menuItemContainer.addView(itemView);
            if (i != menuItems.size() - 1) {
                menuItemContainer.addView(new View(getContext()), new LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // Starting state: mark and connect are clickable, show/hide is GONE, and the seek bar is
        // hidden.
        setMarkViewStatus(MARK_WORKING);
        setShowHideViewStatus(SHOWHIDE_INVISIBLE);
        setConnectUIViewStatus(CONNECTUI_WORKING);
        seekBar.setVisibility(INVISIBLE);

        // The bar and the icon share onTouch for dragging. onTouch consumes every event, so the
        // icon's click has to be raised by hand on ACTION_UP.
        menuContainer.setOnTouchListener(this);
        menuDeleteView.setOnClickListener(this);
        showHideUIView.setOnClickListener(this);
        connectUIView.setOnClickListener(this);
        markUIView.setOnClickListener(this);
        pxeIconView.setOnClickListener(this);
        pxeIconView.setOnTouchListener(this);
        iconToCloseView.setOnClickListener(this);
        // Progress is forwarded whether or not the user caused it, so setSeekBarProgress and the
        // reset in onItemClicked also reach the listener when the value changes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (itemListener != null) {
                    itemListener.onProgressChanged2(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private WindowManager.LayoutParams layoutParams;

    /**
     * Adds the window only when it is not already showing. The density override set here is undone
     * by close. If adding throws, the error is logged and attached is cleared.
     */
    public void show() {
        try {
            if (!isShowing()) {
                if (UiTool.isEnabled()) {
                    DensityManager.enableDensityOverride();
                }
                UeToolConfig.setMockSwitchOn(false);
                windowManager.addView(this, createLayoutParams());
                attached = true;
            }
        } catch (Exception e) {
            Log.e("FoodUEMenu", "failed add to window", e);
            attached = false;
        }
    }

    /**
     * The icon resource comes from getHeight and the label from getLabel; the click handler
     * captures both the item and its view for toggleSelection.
     */
    private View createItemView(final SizeInfo item) {
        final View itemView = LayoutInflater.from(getContext()).inflate(b.a(R.layout.pxe_menu_item_view), null);
        ImageView iconView = itemView.findViewById(R.id.iconView);
        TextView textView = itemView.findViewById(R.id.textView);
        iconView.setImageResource(item.getHeight());
        textView.setText(item.getLabel());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PxeMenu.this.onItemClicked(item, itemView);
            }
        });
        return itemView;
    }

    /**
     * If removal throws, the error is only logged and attached keeps its old value.
     */
    public void dismiss() {
        try {
            if (isShowing() && windowManager != null) {
                windowManager.removeView(this);
                attached = false;
            }
        } catch (Exception e) {
            Log.e("FoodUEMenu", "dismiss", e);
        }
    }

    /**
     * Restores the density that show overrode, then removes the window.
     */
    public void close() {
        if (UiTool.isEnabled()) {
            DensityManager.restoreDensity();
        }
        dismiss();
    }

    /**
     * Only the color is reset. selectedItem and selectedView stay set, so the next click on that
     * same item takes the deselect branch of toggleSelection.
     */
    public void clearSelection() {
        setItemHighlighted(false, selectedView);
    }

    /**
     * 判断悬浮窗口当前是否已经显示
     */
    private boolean isShowing() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isAttachedToWindow();
        }

        return attached;
    }

    /**
     * 创建菜单内容项列表
     *
     * @return 菜单内容项列表
     */
    private List<SizeInfo> createMenuItems() {
        // List order is the left-to-right order in the bar. Each entry pairs a function type (0 to
        // 5) with its drawable.
        List<SizeInfo> items = new ArrayList<>();
        items.add(new SizeInfo("", FUNCTYPE_MEASURE, b.a(R.drawable.pxe_menu_measure)));
        items.add(new SizeInfo("", FUNCTYPE_POSITION, b.a(R.drawable.pxe_menu_position)));
        items.add(new SizeInfo("", FUNCTYPE_ATTR, b.a(R.drawable.pxe_menu_attr)));
        items.add(new SizeInfo("", FUNCTYPE_MOCK, b.a(R.drawable.pxe_menu_mock)));
        items.add(new SizeInfo("", FUNCTYPE_COLOR, b.a(R.drawable.pxe_menu_color)));
        items.add(new SizeInfo("", FUNCTYPE_UI_TOOL, b.a(R.drawable.pxe_menu_uitool)));
        return items;
    }

    /**
     * With a listener, type 1 is dispatched. Without one, a VIEW intent is started from the top
     * activity with no transition animation. Nothing happens if there is no top activity.
     */
    private void openMarkPage() {
        if (itemListener != null) {
            itemListener.dispatchFunction(1);
        } else {
            // 没有回调时直接打开标注页面
            final Activity activity = ActivityUtils2.getTopActivity();
            if (activity != null) {
                final Uri.Builder uriBuilder = Uri.parse("imeituan://www.meituan.com/food/pxemark").buildUpon();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uriBuilder.build()));
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * 菜单内容item点击回调
     *
     * @param item     点击的带有尺寸信息的内容项
     * @param itemView 点击的view
     */
    private void onItemClicked(SizeInfo item, View itemView) {
        final Activity activity = ActivityUtils2.getTopActivity();
        // Returning here leaves the highlight, currentFunction and the listener untouched.
        if (activity == null) {
            return;
        }
        // Order: update the highlight, launch the function by the item's getWidth value, reset the
        // seek bar to 10, set mark back to working, then dispatch type 5 to the listener.
        toggleSelection(item, itemView);
        startFunction(item.getWidth(), activity);
        seekBar.setProgress(10);
        setMarkViewStatus(MARK_WORKING);
        dispatchFunction(5);
    }

    /**
     * 再次点击已选中的item时取消选中，否则切换到新点击的item
     *
     * @param item
     * @param itemView
     */
    private void toggleSelection(SizeInfo item, View itemView) {
        // Clicking the selected item again clears the selection. Any other item moves the
        // highlight from the old view to the new one.
        if (selectedItem == item) {
            selectedItem = null;
            selectedView = null;
            setItemHighlighted(false, itemView);
        } else {
            setItemHighlighted(false, selectedView);
            selectedItem = item;
            selectedView = itemView;
            setItemHighlighted(true, itemView);
        }
    }

    private void setItemHighlighted(boolean highlighted, View itemView) {
        // A null view comes up on the first selection, when there is no previous view to clear.
        if (itemView == null) {
            return;
        }
        final TextView textView = itemView.findViewById(R.id.textView);
        final ImageView iconView = itemView.findViewById(R.id.iconView);
        final int color;
        // Selected views get the theme color on both the text and the icon tint; all others are
        // white.
        if (highlighted) {
            color = getResources().getColor(R.color.pxe_theme_color);
        } else {
            color = getResources().getColor(R.color.pxe_white);
        }
        textView.setTextColor(color);
        iconView.setColorFilter(color);
    }

    public void openColorPicker() {
        dispatchFunction(PxeMenu.FUNCTYPE_COLOR);
    }

    /**
     * The intent goes out on both toggle-on and toggle-off. Example: with currentFunction -1,
     * launching 2 sets it to 2; launching 2 again sets -1; launching 3 while 2 is active sets 3.
     * Then status 1 (on) or 0 (off) is reported with the matching item's label.
     */
    private void startFunction(int width, Activity activity) {
        final Uri.Builder uriBuilder = Uri.parse("imeituan://www.meituan.com/food/pxe").buildUpon();
        uriBuilder.appendQueryParameter("functionType", width + "");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uriBuilder.build()));

        activity.overridePendingTransition(0, 0);
        if (currentFunction == width) {
            currentFunction = -1;
        } else {
            currentFunction = width;
        }

        // The close-menu type is never reported.
        if (width != FUNCTYPE_CLOSE_MENU) {
            String label = "";
            for (SizeInfo sizeInfo : menuItems) {
                if (sizeInfo.getWidth() == width) {
                    label = sizeInfo.getLabel();
                    break;
                }
            }
            reportStatus(currentFunction == -1 ? 0 : 1, label);
        }
    }

    /**
     * Launches the active function again, which startFunction treats as turning it off. Skips when
     * nothing is active, when the active type is close-menu, or when there is no top activity.
     */
    public void setBaseFunctionGone() {
        final Activity activity = ActivityUtils2.getTopActivity();
        if (currentFunction == -1 || currentFunction == FUNCTYPE_CLOSE_MENU || activity == null) {
            return;
        }
        startFunction(currentFunction, activity);
    }

    /**
     * @return 创建浮动菜单添加到 windowMamanger 时需要的 layout params
     */
    private WindowManager.LayoutParams createLayoutParams() {

        // Built once and reused, so drag position and width changes carry over between dismiss and
        // show.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // TYPE_SYSTEM_ALERT is used before Android O and TYPE_APPLICATION_OVERLAY from O on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // Not focusable, so key input stays with the app underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // With START|BOTTOM gravity, x counts from the left edge and y from the bottom edge,
            // which is why onTouch reverses the y delta.
            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        }

        return layoutParams;
    }

    /**
     * Returns false when no listener is set; the delete button relies on this to fall back to
     * closing the menu.
     */
    private boolean dispatchFunction(int type) {
        if (itemListener != null) {
            return itemListener.dispatchFunction(type);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                lastRawX = downRawX;
                lastRawY = downRawY;
                break;

            case MotionEvent.ACTION_MOVE:
                // x follows the finger and is clamped to [0, screenWidth - bar width]. Example:
                // screen 1080, bar 200; a drag to 950 is clamped to 880.
                layoutParams.x += (event.getRawX() - lastRawX);

                layoutParams.x = Math.min(Math.max(0, layoutParams.x), screenWidth - menuContainer.getWidth());
                // The delta is reversed because y is measured from the bottom: moving the finger
                // up lowers rawY, raises y and lifts the window.
                layoutParams.y += (lastRawY - event.getRawY());
                layoutParams.y = Math.min(Math.max(0, layoutParams.y), screenHeight - menuContainer.getHeight());
                windowManager.updateViewLayout(this, layoutParams);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // A press that stayed within touchSlop of its down point counts as a tap and skips
                // the edge snap.
                if (v == pxeIconView && //如果时pxeIcon被按的时候，被截取了，要响应一下点击事件
                        Math.abs(event.getRawX() - downRawX) < touchSlop &&
                        Math.abs(event.getRawY() - downRawY) < touchSlop) {
                    pxeIconView.performClick();
                    break;
                }
                //松手后贴到最近的屏幕边缘
                if (layoutParams.x + menuContainer.getWidth() / 2 < screenWidth / 2) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.x = screenWidth - menuContainer.getWidth();
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;

            default:
                break;
        }
        // Consuming every event keeps the drag going on the same view.
        return true;
    }

    public void setOnItemClickListener(MenuItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setSeekBarVisible(boolean visible) {
        if (visible) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(INVISIBLE);
        }
    }

    public void setSeekBarProgress(int progress) {
        this.seekBar.setProgress(progress);
    }

    /**
     * The highlight status changes only the background and leaves clickability as the previous
     * status set it. The tag is always set, so getMarkViewStatus can unbox it once the constructor
     * has run.
     */
    public void setMarkViewStatus(int status) {
        if (status == MARK_STOPED) {
            markUIView.setBackgroundResource(b.a(R.drawable.pxe_btn_white_bg));
            setClickable(markUIView, false);
            markUIView.setText("");
        } else if (status == MARK_WORKING) {
            markUIView.setBackgroundResource(b.a(R.drawable.pxe_btn_white_bg));
            setClickable(markUIView, true);
            markUIView.setText("");
        } else if (status == MARK_WORKING_HIGHLIGHT) {
            markUIView.setBackgroundResource(b.a(R.drawable.pxe_btn_theme_bg));
            markUIView.setText("");
        }
        markUIView.setTag(status);
    }

    public int getMarkViewStatus() {
        return (int) markUIView.getTag();
    }

    /**
     * HIDE shows the seek bar and SHOW hides it. INVISIBLE removes the button from layout with
     * GONE. Any other value is only stored in the tag.
     */
    public void setShowHideViewStatus(int status) {
        if (status == SHOWHIDE_DISABLE) {
            showHideUIView.setVisibility(VISIBLE);
            setClickable(showHideUIView, false);
            showHideUIView.setText("");
        } else if (status == SHOWHIDE_HIDE) {
            showHideUIView.setVisibility(VISIBLE);
            setClickable(showHideUIView, true);
            showHideUIView.setText("");
            seekBar.setVisibility(View.VISIBLE);
        } else if (status == SHOWHIDE_SHOW) {
            showHideUIView.setVisibility(VISIBLE);
            setClickable(showHideUIView, true);
            showHideUIView.setText("");
            seekBar.setVisibility(INVISIBLE);
        } else if (status == SHOWHIDE_INVISIBLE) {
            showHideUIView.setVisibility(GONE);
        }
        showHideUIView.setTag(status);
    }

    public void setConnectUIViewStatus(int status) {
        if (status == CONNECTUI_DISABLE) {
            setClickable(connectUIView, false);
        } else if (status == CONNECTUI_WORKING) {
            setClickable(connectUIView, true);
        }
        connectUIView.setTag(status);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            return;
        }
        setVisibility(GONE);
    }


    public void setShowHideUIViewClickable(boolean clickable) {
        showHideUIView.setClickable(clickable);
        setClickable(showHideUIView, clickable);
    }

    /**
     * Text color mirrors the clickable state: white when enabled, translucent white when disabled.
     */
    public void setClickable(TextView view, boolean clickable) {
        if (clickable) {
            view.setTextColor(getResources().getColor(R.color.pxe_white));
        } else {
            view.setTextColor(getResources().getColor(R.color.pxe_trans_white));
        }
        view.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
        // Tapping the icon expands the bar to full width; the close icon collapses it back to
        // wrap-content. Both update the live window only if it has been shown once.
        if (v.getId() == R.id.pxeIconView) {
            pxeIconView.setVisibility(GONE);
            openBarContainer.setVisibility(VISIBLE);
            if (layoutParams != null) {
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                windowManager.updateViewLayout(this, layoutParams);
            }
            StatsReporter.click("");
        } else if (v.getId() == R.id.menuDeleteView) {
            // If the listener handles closing the function, the active function is toggled off.
            // Otherwise the close-menu type is launched from the current activity, or the tool is
            // stopped when there is none.
            if (dispatchFunction(FUNCTYPE_CLOSE_FUNCTION)) {
                setBaseFunctionGone();
            } else {
                if (ActivityUtils2.getCurrentActivity() != null) {
                    startFunction(FUNCTYPE_CLOSE_MENU, ActivityUtils2.getCurrentActivity()); // 关闭菜单
                } else {
                    UiTool.stop();
                }
            }
        } else if (v.getId() == R.id.showHideUIView) {
            dispatchFunction(2);
            reportStatus(1, "");
        } else if (v.getId() == R.id.connectUIView) {
            // The active function is turned off before the mark page opens, so the two never run
            // together.
            setBaseFunctionGone();
            openMarkPage();
            reportStatus(1, "");
        } else if (v.getId() == R.id.markUIView) {
            reportStatus(1, "");
            setBaseFunctionGone();
            // The mark page opens directly when the flag is not visible; otherwise type 3 goes to
            // the listener.
            if (!FeatureFlags.getVisible()) {
                openMarkPage();
            } else {
                dispatchFunction(3);
            }
        } else if (v.getId() == R.id.iconToCloseView) {
            pxeIconView.setVisibility(VISIBLE);
            openBarContainer.setVisibility(GONE);
            if (layoutParams != null) {
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    /**
     * Sends a click event carrying status (1 on, 0 off) and the function label.
     */
    private void reportStatus(int status, String label) {
        Map<String, Object> val = new HashMap<>();
        val.put("status", status);
        val.put("title", label);

        StatsReporter.click("", val);
    }

    // 回调接口
    public interface MenuItemListener {

        boolean dispatchFunction(int type);

        void onProgressChanged2(int progress);
    }

    // 标准功能
    public static final int FUNCTYPE_MEASURE = 0; // 尺寸测量
    public static final int FUNCTYPE_POSITION = 1; // 定位
    public static final int FUNCTYPE_ATTR = 2; // 属性查看
    public static final int FUNCTYPE_MOCK = 3; // 数据Mock
    public static final int FUNCTYPE_COLOR = 4; // 拾色器
    public static final int FUNCTYPE_UI_TOOL = 5; // uitool

    // 操作功能
    public static final int FUNCTYPE_CLOSE_FUNCTION = 6;
    public static final int FUNCTYPE_CLOSE_MENU = 7; // 关闭菜单

    //按钮状态
    public static final int MARK_STOPED = 0;
    public static final int MARK_WORKING = 1;
    public static final int MARK_WORKING_HIGHLIGHT = 2;
    public static final int SHOWHIDE_DISABLE = 0;
    public static final int SHOWHIDE_HIDE = 1;
    public static final int SHOWHIDE_SHOW = 2;
    public static final int SHOWHIDE_INVISIBLE = 3;
    public static final int CONNECTUI_DISABLE = 0;
    public static final int CONNECTUI_WORKING = 1;

    /**
     * Null until setOnItemClickListener is called; every use checks for null first.
     */
    private MenuItemListener itemListener; // 功能标准接口，用于回调
}
