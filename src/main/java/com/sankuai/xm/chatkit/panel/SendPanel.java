/*
 * Assembles the chat input area: an operation slot holding either the text/voice input panel or a
 * menu bar, and an extra panel below it holding the plugin grid or a smiley tab host. Each input
 * operation goes first to the panel controller's intercept, then to built-in handling that swaps
 * panels or closes the extra panel, then back to the controller's onOperation. setControllers must
 * run after construction and before any input event or detach, because the listeners and
 * showMenuPanel read the controllers field, which is null until then. Menu changes reported by the
 * menu controller decide whether the menu bar replaces the input panel.
 */
package com.sankuai.xm.chatkit.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.ChatKit;
import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.panel.controller.DefaultEditController;
import com.sankuai.xm.chatkit.panel.controller.DefaultMenuController;
import com.sankuai.xm.chatkit.panel.controller.DefaultPanelController;
import com.sankuai.xm.chatkit.panel.controller.DefaultPluginController;
import com.sankuai.xm.chatkit.panel.controller.DefaultRecordController;
import com.sankuai.xm.chatkit.panel.controller.DefaultSmileyController;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.util.LayoutUtils;
import com.sankuai.xm.chatkit.widget.MenuLayout;
import com.sankuai.xm.chatkit.widget.SoftMonitorPanelLayout;

public class SendPanel extends LinearLayout {
    private final String TAG = SendPanel.class.getSimpleName();
    /**
     * Each show clears this container before adding, so it holds at most one child, and
     * hasExtraPanel is simply a child-count test.
     */
    private SoftMonitorPanelLayout extraPanel;
    private BaseTabHost tabHost;
    /**
     * pluginsPanel and tabHost cache the views last put into extraPanel. closeExtraPanel nulls
     * both, so the next show rebuilds them from the controllers.
     */
    private PluginsPanel pluginsPanel;
    private InputPanel inputPanel;
    private MenuPanel menuPanel;
    private FrameLayout operationPanel;
    /**
     * Bound to the main looper. onDetachedFromWindow drops every pending callback and message
     * posted to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Controllers controllers;

    public SendPanel(Context context) {
        super(context);
        initView();
    }

    public SendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void log(String text) {
        ChatLogger.info(TAG + " " + text);
    }

    /**
     * Creates the input panel once, then makes it the only child of the operation slot. With
     * animation, it slides in over the outgoing view and switches to text mode.
     */
    private void showInputPanel(boolean animation) {
        if (inputPanel == null) {
            inputPanel = new InputPanel(getContext());
            inputPanel.setInputPanelListener(new InputPanel.InputPanelListener() {
                @Override
                public void onOperation(InputPanel.Operation operation) {
                    int ret = 0;
                    if (controllers.panelController != null) {
                        // intercept returns bit flags: bit 0 set skips the built-in handling
                        // below, and bit 1 set keeps the operation from reaching onOperation. For
                        // example, 0 runs both, 1 only dispatches, 2 only runs the default, and 3
                        // runs neither.
                        ret = controllers.panelController.intercept(operation);
                    }
                    if ((ret & 1) == 0) { //如果没有被拦截默认执行
                        switch (operation) {
                            case OPEN_PLUGINS:
                                showPlugins();
                                break;
                            case CLOSE_PLUGINS:
                                closeExtraPanel(false);
                                break;
                            case OPEN_SMILEYS:
                                showSmileys();
                                break;
                            case CLOSE_SMILEYS:
                                closeExtraPanel(false);
                                break;
                            // Leaving text input for the menu first hides the keyboard and the
                            // extra panel, then slides the menu bar in.
                            case CHANGE_PANEL:
                                DensityUtils.hideKeyboard(getActivity());
                                closeExtraPanel(false);
                                showMenuPanel(true);
                                break;
                            case SWITCH_VOICE:
                                closeExtraPanel(false);
                                break;
                            // If the soft keyboard is already up, the extra panel is left as it
                            // is. It is closed only when the keyboard is not showing.
                            case FOCUS_EDIT:
                            case SWITCH_TEXT:
                                // 隐藏表情,功能面板
                                if (!DensityUtils.isSoftInputShown(getContext())) {
                                    closeExtraPanel(false);
                                }
                                break;
                            case FORBIDDEN:
                                // A forbidden input hides the keyboard and closes the extra panel
                                // without touching the input state, since closeExtraPanel gets
                                // false.
                                DensityUtils.hideKeyboard(getActivity());
                                closeExtraPanel(false);
                                break;
                            default:
                                break;
                        }
                    }
                    if ((ret & 2) == 0) {//如果没有屏蔽
                        if (controllers.panelController != null) {
                            // 非屏蔽情况时分发消息
                            controllers.panelController.onOperation(operation);
                        }
                    }
                }

                @Override
                public void onStateChanged(InputPanel.State state) {
                    if (controllers.panelController != null) {
                        controllers.panelController.onStateChanged(state);
                    }
                }
            });
        }
        // Skips the swap when the input panel is already the sole child, so repeated calls neither
        // restart the animations nor re-add the view.
        if (!(operationPanel.getChildCount() == 1 && operationPanel.getChildAt(0) == inputPanel)) {
            Animation animation1 = null;
            if (animation) {
                animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_in);
                inputPanel.startAnimation(animation1);
            }
            View outView = null;
            if (operationPanel.getChildCount() == 1) {
                outView = operationPanel.getChildAt(0);
            }
            if (outView != null && animation) {
                outView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_out));
            }
            // Clearing before adding keeps the slot at exactly one child, which the sole-child
            // checks rely on.
            LayoutUtils.removeAllViews(operationPanel);
            operationPanel.addView(inputPanel);
        }
        if (animation) {
            // Only animated calls, which come from the menu bar's switch, force text mode. The
            // initial call from initView leaves the input state alone.
            inputPanel.switchToText();
        }
    }

    private void showMenuPanel(boolean animation) {
        if (menuPanel == null) {
            menuPanel = new MenuPanel(getContext());
            menuPanel.setMenuPanelListener(new MenuPanel.MenuPanelListener() {
                @Override
                public void onSwitchClick() {
                    showInputPanel(true);
                }

                @Override
                public void onMenuItemClick(MenuLayout.Menu appMenu, MenuLayout.Menu.MenuItem item) {
                    // Menu clicks go straight to the menu controller, with no panel controller
                    // intercept.
                    controllers.menuController.onMenuItemClick(appMenu, item);
                }

                @Override
                public boolean onSubMenuItemClick(MenuLayout.Menu appMenu, MenuLayout.Menu.MenuItem item, MenuLayout.Menu.MenuItem subMenuItem) {
                    return controllers.menuController.onSubMenuItemClick(appMenu, item, subMenuItem);
                }
            });
        }
        // Switch visibility and menu content are refreshed on every call, even when the menu bar
        // is already showing.
        menuPanel.setSwitchVisible(controllers.menuController.isSwitchVisible());
        menuPanel.setMenu(controllers.menuController.getMenu());
        if (!(operationPanel.getChildCount() == 1 && operationPanel.getChildAt(0) == menuPanel)) {
            if (animation) {
                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_in);
                menuPanel.startAnimation(animation1);
            }
            View outView = null;
            if (operationPanel.getChildCount() == 1) {
                outView = operationPanel.getChildAt(0);
            }
            if (outView != null && animation) {
                outView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.xmui_push_up_out));
            }
            LayoutUtils.removeAllViews(operationPanel);
            // -1 is MATCH_PARENT width. The bar is fixed at 50dp tall, converted to pixels for the
            // current density.
            operationPanel.addView(menuPanel, new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(getContext(), 50.0F)));
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_send_panel, this, true);
        operationPanel = (FrameLayout) findViewById(R.id.operation_panel);
        extraPanel = (SoftMonitorPanelLayout) findViewById(R.id.extra_panel);

        // The input panel is shown without animation before any controllers exist. Its listener
        // reads controllers only when an event arrives.
        showInputPanel(false);
    }


    private boolean hasMenuItems() {
        // A null menu counts as having no items, so the input panel's switch is set invisible and
        // the menu bar is not shown.
        return controllers.menuController.getMenu() != null && controllers.menuController.getMenu().hasItems();
    }


    private boolean shouldShowMenu() {
        // The menu bar is shown only when the menu has items and the menu controller reports it
        // visible.
        return hasMenuItems() && controllers.menuController.isMenuVisible();
    }

    private Activity getActivity() {
        // Returns null when the panel was built with a non-Activity context, and that null is
        // passed on to hideKeyboard.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    public void closeExtraPanel(boolean onlyPanel) {
        log("closeExtra:" + onlyPanel);
        // Removing the views and dropping both caches means the next showPlugins or showSmileys
        // builds fresh views from current controller data.
        LayoutUtils.removeAllViews(extraPanel);
        pluginsPanel = null;
        tabHost = null;
        // With onlyPanel true, the input state falls back to IDEL unless it is in voice mode,
        // which is kept. Internal calls pass false and keep the state.
        if (onlyPanel && inputPanel.getState() != InputPanel.State.VOICE) {
            inputPanel.setState(InputPanel.State.IDEL);
        }
    }

    /**
     * 输入框锁定
     *
     * @param locked 是否锁定
     * @param reason locked if invoke with locked==true
     */
    public void setInputLocked(boolean locked, String reason) {
        // The panel's enabled flag is updated even when no input panel exists, before the early
        // return.
        setEnabled(!locked); //important
        if (inputPanel == null) {
            return;
        }
        inputPanel.setForbidden(locked, reason);
    }

    /**
     * 是否正在显示扩展面板
     */
    public boolean hasExtraPanel() {
        // True while plugins or smileys are showing, since each show adds one child and closing
        // removes them all.
        return extraPanel.getChildCount() > 0;
    }

    public void closeExtra() {
        closeExtraPanel(true);
    }

    public void showPlugins() {
        // Clearing first replaces any smiley tab host. The plugins panel is reused across calls
        // until closeExtraPanel drops it.
        LayoutUtils.removeAllViews(extraPanel);
        if (pluginsPanel == null) {
            pluginsPanel = new PluginsPanel(getContext());
            // The plugin controller serves as click listener, long-click listener and plugin
            // source. Plugins are read only when the panel is first created.
            pluginsPanel.setOnPluginClickListener(controllers.pluginController);
            pluginsPanel.setOnPluginLongClickListener(controllers.pluginController);

            //添加功能插件
            pluginsPanel.setPlugins(controllers.pluginController.getPlugins());
        }
        extraPanel.addView(pluginsPanel);
        extraPanel.unlock();
    }

    public void showSmileys() {
        LayoutUtils.removeAllViews(extraPanel);
        if (tabHost == null) {
            // When the global tab host provider supplies no smiley detail, the built-in
            // SmileysTabHost is set up from the smiley controller.
            TabHostDetail detail = ChatKit.getInstance().getTabHostProvider().getTabHostDetail(TabHostDetail.TabType.SMILEY);
            if (detail == null) {
                tabHost = new SmileysTabHost(getContext());
                SmileysTabHost smileysTab = (SmileysTabHost) tabHost;
                // Small smiley selection is wired either to the editor's text field or to the
                // controller as listener, never to both.
                if (controllers.smileyController.isBindEditText()) {
                    smileysTab.setBindEditText(controllers.editController.getEditor().getEditText());
                } else {
                    smileysTab.setOnSmallSmileySelectListener(controllers.smileyController);
                }
                smileysTab.setSmallSmileyStyles(controllers.smileyController.getSmallSmileyStyles());
                smileysTab.setSmallSmileyParser(controllers.smileyController.getSmallSmileyParser());
                smileysTab.setOnBigSmileyClickListener(controllers.smileyController);
                smileysTab.setOnBigSmileyLongClickListener(controllers.smileyController);
                smileysTab.setBigSmileyStyles(controllers.smileyController.getBigSmileyStyles());
                smileysTab.setTabs(controllers.smileyController.getSmileyTabs());
            } else {
                // The provider's click listener runs first. A true result means it handled the
                // tap, so no tab host is created; because the extra panel was cleared above,
                // nothing is shown.
                boolean clicked = ChatKit.getInstance().getTabHostProvider().getTabHostDetail(TabHostDetail.TabType.SMILEY).getClickListener().onClick();
                if (!clicked) {
                    tabHost = ChatKit.getInstance().getTabHostProvider().getTabHostDetail(TabHostDetail.TabType.SMILEY).createTabHost(getContext());
                }
                if (tabHost != null && controllers.smileyController.isBindEditText()) {
                    tabHost.setBindEditText(controllers.editController.getEditor().getEditText());
                }
            }
        }
        // tabHost stays null when the provider's listener handled the tap, so the extra panel is
        // left empty and unlock is skipped.
        if (tabHost != null) {
            extraPanel.addView(tabHost);
            extraPanel.unlock();
        }
    }

    public Controllers getControllers() {
        return controllers;
    }

    public SoftMonitorPanelLayout getExtraPanelLayout() {
        return extraPanel;
    }

    public InputPanel getInputPanel() {
        return inputPanel;
    }

    public FrameLayout getOperationContainer() {
        return operationPanel;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending main-thread work is cancelled before the controllers are released, so none of it
        // runs against released controllers.
        handler.removeCallbacksAndMessages(null);
        // Assumes setControllers was called. Every controller, whether default or supplied, is
        // released here.
        controllers.release();
        super.onDetachedFromWindow();
    }

    public void setControllers(Controllers controllers) {
        this.controllers = controllers;
        // The panel controller is attached first, then the input panel receives the record and
        // edit controllers. inputPanel already exists because initView created it.
        this.controllers.panelController.attach(this);
        inputPanel.setRecordController(controllers.recordController);
        inputPanel.setEditController(controllers.editController);
        // Each menu change may bring the menu bar in and always updates the input panel's switch.
        // This listener never swaps back to the input panel.
        controllers.menuController.setOnMenuChangedListener(new MenuController.OnMenuChangedListener() {
            @Override
            public void onChanged(MenuController menuController) {
                if (shouldShowMenu()) {
                    showMenuPanel(false);
                }
                inputPanel.setSwitchVisible(hasMenuItems());
            }
        });
        // The same check runs once now, so a menu that is already available and visible replaces
        // the input panel without animation.
        if (shouldShowMenu()) {
            showMenuPanel(false);
        }
        inputPanel.setSwitchVisible(hasMenuItems());
    }

    /**
     * Bundles the six controllers the panel talks to. It is built only through Builder.build, and
     * each slot the builder left null is filled with a default implementation.
     */
    public static class Controllers {
        private Context context;
        public final RecordController recordController;
        public final PluginController pluginController;
        public final EditController editController;
        public final SmileyController smileyController;
        public final PanelController panelController;
        public final MenuController menuController;


        private Controllers(Context context, Builder builder) {
            this.context = context;
            // A supplied controller is used as given. Otherwise a new default is built with the
            // builder's context, and the record and plugin defaults get null as their second
            // argument.
            if (builder.panelController != null) {
                panelController = builder.panelController;
            } else {
                panelController = new DefaultPanelController(this.context);
            }
            if (builder.recordController != null) {
                recordController = builder.recordController;
            } else {
                recordController = new DefaultRecordController(this.context, null);
            }
            if (builder.editController != null) {
                editController = builder.editController;
            } else {
                editController = new DefaultEditController(this.context);
            }
            if (builder.smileyController != null) {
                smileyController = builder.smileyController;
            } else {
                smileyController = new DefaultSmileyController(this.context);
            }
            if (builder.pluginController != null) {
                pluginController = builder.pluginController;
            } else {
                pluginController = new DefaultPluginController(this.context, null);
            }
            if (builder.menuController != null) {
                menuController = builder.menuController;
            } else {
                menuController = new DefaultMenuController(this.context);
            }
        }


        /**
         * Releases all six in a fixed order, panel controller first and menu controller last. A
         * release that throws stops the ones after it.
         */
        private void release() {
            panelController.release();
            recordController.release();
            editController.release();
            smileyController.release();
            pluginController.release();
            menuController.release();
        }
    }

    /**
     * Every setter is optional and returns the builder for chaining. Calling build with none set
     * gives all defaults.
     */
    public static class Builder {
        private Context context;
        private RecordController recordController;
        private PluginController pluginController;
        private EditController editController;
        private SmileyController smileyController;
        private PanelController panelController;
        private MenuController menuController;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEditController(EditController editController) {
            this.editController = editController;
            return this;
        }

        public Builder setMenuController(MenuController menuController) {
            this.menuController = menuController;
            return this;
        }

        public Builder setPanelController(PanelController panelController) {
            this.panelController = panelController;
            return this;
        }

        public Builder setPluginController(PluginController pluginController) {
            this.pluginController = pluginController;
            return this;
        }

        public Builder setRecordController(RecordController recordController) {
            this.recordController = recordController;
            return this;
        }

        public Builder setSmileyController(SmileyController smileyController) {
            this.smileyController = smileyController;
            return this;
        }

        public Controllers build() {
            return new Controllers(context, this);
        }

    }

}
