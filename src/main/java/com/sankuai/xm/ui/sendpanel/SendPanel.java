/*
 * Vertical chat send bar that shows either the input panel or the public-account menu panel in the
 * operation_panel container, plus an optional extra fragment in the extra_panel container, all
 * through the hosting activity's support FragmentManager. Text calls from InputTextInteract go to
 * the input fragment found by its tag, so they do nothing, or return null, until switch2Input has
 * placed it, which happens each time the view is attached. The extra container's height comes from
 * setExtraHeight and is applied while an extra fragment is open and the height is positive, and
 * closeExtra restores wrap-content. Each transaction is executed at once so later tag lookups see
 * it.
 */
package com.sankuai.xm.ui.sendpanel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.UIPubMenuInfo;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsInteractFragmentFactory;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.service.MessageTransferManager;

import java.util.ArrayList;
import java.util.Collection;

public class SendPanel extends LinearLayout implements InputTextInteract, SendPanelSwitch {

    /**
     * Tag for the single extra fragment; getExtra and isExtraVisible look it up by this tag.
     */
    public static final String EXTRA_FRAGMENT_TAG = "MessageInteract:extra";

    private static final String PLUGINS_INTERACT_FRAGMENT_TAG_PREFIX = "PluginsInteract:";
    private static final String INPUT_FRAGMENT_TAG = "MessageInteract:input";
    private static final String MENU_FRAGMENT_TAG = "MessageInteractmenu";

    private Context context;
    private FragmentManager fm;
    private ArrayList<UIPubMenuInfo> menuItems;
    private boolean isGroup;

    /**
     * Height in pixels for the extra container; zero means unknown, and then openExtra(Fragment)
     * leaves the container's size alone.
     */
    private int mInputHeight = 0;

    public SendPanel(final Context context) {
        super(context);
        init(context);
    }

    public SendPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SendPanel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        // The cast requires the view to be built with a FragmentActivity context; any other
        // context throws ClassCastException here.
        fm = ((FragmentActivity) context).getSupportFragmentManager();
        // Menu items are read once here and are refreshed only by onNotifyPubMenuChanges.
        menuItems = MessageTransferManager.getInstance().getPubMenus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shows the input panel without animation every time the view is attached, reusing the
        // input fragment if the manager still holds one.
        switch2Input(false);
    }

    public void initPluginsInteractFragment(Bundle savedInstanceState) {
        // On restore the FragmentManager re-creates the fragments it had, so plugin fragments are
        // added only on a fresh start, which avoids duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            Collection<PluginsInteractFragmentFactory> c = PluginsManager.getInstance().getAllPluginFactories();
            if (c != null && c.size() > 0) {
                for (PluginsInteractFragmentFactory tmp : c) {
                    if (tmp != null) {
                        BaseFragment fragment = tmp.create();
                        if (fragment != null) {
                            String tag = tmp.getTag();
                            // Added without a container: these fragments have no place in the
                            // layout and are found only by the factory's tag.
                            ft.add(fragment, tag);
                        }
                    }
                }
            }
            // Commits only when at least one fragment was added, and runs the transaction at once
            // so the fragments can be found by tag right after this call.
            if (!ft.isEmpty()) {
                ft.commit();
                fm.executePendingTransactions();
            }
        }
    }

    public static String makeFragmentTag(int id) {
        // For example, id 3 gives "PluginsInteract:3".
        return PLUGINS_INTERACT_FRAGMENT_TAG_PREFIX + id;
    }

    public void hideVoiceBtn(boolean enable) {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.hideVoiceBtn(enable);
        }
    }

    @Override
    public void insertText(CharSequence text) {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.insertText(text);
        }
    }

    @Override
    public void appendText(CharSequence text) {
        switchInputMode(InputPanelFragment.InputMode.TEXT);
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.appendText(text);
        }
    }

    @Override
    public void backspace() {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.backspace();
        }
    }

    @Override
    public CharSequence getText() {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        // Null when no input fragment is attached yet.
        return inputPanelFragment != null ? inputPanelFragment.getText() : null;
    }

    @Override
    public void setText(CharSequence text) {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.setText(text);
        }
    }

    /**
     * 显示输入模式
     *
     * @param animated 是否显示动画
     */
    @Override
    public void switch2Input(boolean animated) {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment == null) {
            // A new fragment is made only when the manager holds none under the input tag.
            inputPanelFragment = new InputPanelFragment();
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (animated) {
            ft.setCustomAnimations(R.anim.chat_push_up_in, R.anim.chat_push_up_out);
        }
        ft.replace(R.id.operation_panel, inputPanelFragment, INPUT_FRAGMENT_TAG);
        // Allowing state loss lets this run after the activity has saved its state, at the cost of
        // the change not being restored.
        ft.commitAllowingStateLoss();
        // 立即执行
        fm.executePendingTransactions();
    }

    /**
     * 显示公共账号菜单
     *
     * @param animated 是否显示动画
     */
    @Override
    public void switch2Menu(boolean animated) {
        // Leaving the input panel first drops any open extra fragment and the typed text.
        closeExtra();
        setText(null);

        MenuPanelFragment menuPanelFragment = (MenuPanelFragment) fm.findFragmentByTag(MENU_FRAGMENT_TAG);
        if (menuPanelFragment == null) {
            menuPanelFragment = new MenuPanelFragment();
        }
        // Menu items are handed over before the fragment is placed, from the list read at
        // construction or by the last onNotifyPubMenuChanges.
        menuPanelFragment.showMenu(menuItems);
        FragmentTransaction ft = fm.beginTransaction();
        if (animated) {
            ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
        }
        ft.replace(R.id.operation_panel, menuPanelFragment, MENU_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
        // 立即执行
        fm.executePendingTransactions();
    }


    @Override
    public void openExtra(Fragment extraFragment) {
        // With a known height the container is sized first; with zero the fragment is shown at the
        // container's current size until setExtraHeight supplies a height.
        if (mInputHeight > 0) {
            openExtra();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Replace keeps at most one extra fragment in the container at a time.
        ft.replace(R.id.extra_panel, extraFragment, EXTRA_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public Fragment getExtra() {
        return fm.findFragmentByTag(EXTRA_FRAGMENT_TAG);
    }

    public boolean isExtraVisible() {
        // Visible here means a fragment is registered under the extra tag.
        return getExtra() != null;
    }

    public void closeExtra() {
        ViewGroup.LayoutParams layoutParams = getExtraContainer().getLayoutParams();
        // Undoes the fixed height set by openExtra so the container wraps its content again;
        // setLayoutParams is called only when the height actually changes, which avoids a needless
        // relayout.
        if (layoutParams.height != LayoutParams.WRAP_CONTENT) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            getExtraContainer().setLayoutParams(layoutParams);
        }

        Fragment extraFragment = getExtra();
        if (extraFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(extraFragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public FrameLayout getExtraContainer() {
        return (FrameLayout) findViewById(R.id.extra_panel);
    }

    public void setExtraHeight(int mInputHeight) {
        this.mInputHeight = mInputHeight;
        // A height that arrives while an extra is open is applied right away; otherwise it is kept
        // for the next openExtra.
        if (isExtraVisible() && mInputHeight > 0) {
            openExtra();
        }
    }

    public int getExtraHeight() {
        return mInputHeight;
    }

    public void openExtra() {
        ((FragmentActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ViewGroup.LayoutParams layoutParams = getExtraContainer().getLayoutParams();
        // For example, with height 600 the container is set to 600 px once, and later calls with
        // the same value change nothing.
        if (layoutParams.height != mInputHeight) {
            layoutParams.height = mInputHeight;
            getExtraContainer().setLayoutParams(layoutParams);
        }
    }

    @Override
    public void switchInputMode(InputPanelFragment.InputMode inputMode) {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            inputPanelFragment.switchInputMode(inputMode, false);
        }
    }

    public void onNotifyPubMenuChanges(boolean hasMenu) {
        // True re-reads the menus and shows the switch to the menu only if the list is non-null;
        // false hides the switch but keeps the old list.
        if (hasMenu) {
            menuItems = MessageTransferManager.getInstance().getPubMenus();
            if (menuItems != null) {
                InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
                if (inputPanelFragment != null) {
                    inputPanelFragment.showText2MenuSwitcher();
                }
            }
        } else {
            InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
            if (inputPanelFragment != null) {
                inputPanelFragment.hideMenuSwitcher();
            }
        }
    }

    public void getDraft() {
        InputPanelFragment inputPanelFragment = (InputPanelFragment) fm.findFragmentByTag(INPUT_FRAGMENT_TAG);
        if (inputPanelFragment != null) {
            // Only triggers the input fragment's draft handling; nothing is returned to the
            // caller.
            inputPanelFragment.getDraft();
        }
    }
}
