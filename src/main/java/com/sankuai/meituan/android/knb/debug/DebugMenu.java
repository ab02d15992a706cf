/*
 * Keeps a process-wide registry of switchable debug menu items, keyed by int id in SparseArrays,
 * and shows them in an AlertDialog. A static block adds items 0 to 6. Items 0, 3, 4 and 5 get
 * defaultListener, which flips the item and mirrors items 3 and 4 into
 * WebRequestHandler.mockEnabled and injectEnabled. Other code can attach listeners by id, with
 * strong ones taking precedence over weak ones, and can call invokeItem to run an item's action
 * while that item is switched on. Errors are rethrown in debug and swallowed otherwise.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.dppos.R;
import com.dianping.titansadapter.TitansInitializer;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.http.WebRequestHandler;

import java.lang.ref.WeakReference;

/**
 * debug菜单
 */
public final class DebugMenu {

    static {
        PaladinResources.register("1f7085746cd3331bdf3eaf8f3804e299");
    }

    /**
     * Mirrors item 4's switch; only defaultListener assigns it here.
     */
    public static boolean injectEnabled = false;

    /**
     * SparseArray keeps keys sorted, so dialog row i corresponds to keyAt(i), in ascending id
     * order from 0 to 6.
     */
    private static final SparseArray<MenuItem2> menuItems = new SparseArray<>();

    private static final SparseArray<MenuListener> clickListeners = new SparseArray<>();
    /**
     * Consulted only when no strong listener exists for the id. A collected referent yields null,
     * in which case the row shows its status text and clicks do nothing.
     */
    private static final SparseArray<WeakReference<MenuListener>> weakListeners = new SparseArray<>();


    public interface MenuListener {
        void onClick(int id, MenuItem2 item);

        String getDescription(int id);
    }

    private static final MenuListener defaultListener = new MenuListener() {
        @Override
        public void onClick(int id, MenuItem2 item) {
            item.toggle();
            switch (id) {
                case 3:
                    WebRequestHandler.mockEnabled = item.enabled;
                    break;
                case 4:
                    injectEnabled = item.enabled;
                default:
                    break;
            }
        }

        @Override
        public String getDescription(int id) {
            if (id == 0) {
                return "will use: " + TitansInitializer.getAppKey();
            } else {
                return null;
            }
        }
    };

    static {
        try {
            addItem(0, new MenuItem2("TitansX/TitansNoX UA转换") {
                // Holds the first converted string; once it is set, later calls return it whatever
                // user agent is passed.
                String cached;

                @Override
                public <T> T invoke(Class<T> type, Object... args) {
                    if (!TextUtils.isEmpty(cached)) {
                        return type.cast(cached);
                    }

                    // args[0] must be the user-agent String, and a null or non-String argument
                    // throws, which invokeItem rethrows only in debug. For example, "abc TitansX"
                    // becomes "abc TitansNoX" and the reverse also holds; a string containing
                    // neither is returned as is.
                    String originalUserAgent = (String) args[0];
                    String result;
                    if (originalUserAgent.contains("TitansX")) {
                        result = originalUserAgent.replaceAll("TitansX", "TitansNoX");
                    } else if (originalUserAgent.contains("TitansNoX")) {
                        result = originalUserAgent.replaceAll("TitansNoX", "TitansX");
                    } else {
                        result = originalUserAgent;
                    }
                    cached = result;
                    return type.cast(result);
                }
            }, defaultListener);

            // These three rows have no listener here, so clicks do nothing unless other code
            // registers one for the id, and they show 开/关.
            addItem(1, new MenuItem2("刷新"), null);
            addItem(2, new MenuItem2("复制URL"), null);
            addItem(3, new MenuItem2("AppMock"), defaultListener);
            addItem(4, new MenuItem2("开启注入功能"), defaultListener);
            addItem(5, new MenuItem2("离线化调试"), defaultListener);
            addItem(6, new MenuItem2("离线化配置"), null);
        } catch (Throwable e) {
            if (KNBDebugHelper.isDebug()) {
                throw e;
            }
        }
    }

    /**
     * Replaces any earlier strong listener for the id, including defaultListener.
     */
    public static void registerListener(int id, MenuListener listener) {
        clickListeners.put(id, listener);
    }

    public static void registerWeakListener(int id, MenuListener listener) {
        weakListeners.put(id, new WeakReference<>(listener));
    }

    private static MenuListener findListener(int id) {
        MenuListener l = clickListeners.get(id);
        if (l != null) {
            return l;
        }

        WeakReference<MenuListener> weak = weakListeners.get(id);
        if (weak != null) {
            return weak.get();
        }

        return null;
    }

    private static void addItem(int id, MenuItem2 item, MenuListener listener) {
        menuItems.put(id, item);

        if (listener != null) {
            registerListener(id, listener);
        }
    }

    /**
     * 执行菜单动作
     *
     * @param id        菜单项id
     * @param retType   返回类型
     * @param arguments 参数
     * @param <T>       返回类型
     * @return 返回类型, 菜单项不存在或未开启时为null
     */
    public static <T> T invokeItem(int id, Class<T> retType, Object... arguments) {
        // Items start disabled, so this returns null for every id until the item is toggled on,
        // for example through defaultListener from the menu.
        try {
            MenuItem2 item = menuItems.get(id);
            if (item != null && item.enabled) {
                return item.invoke(retType, arguments);
            }
        } catch (Throwable e) {
            if (KNBDebugHelper.isDebug()) {
                throw e;
            }
        }

        return null;
    }

    /**
     * 显示弹窗, 建议在主线程调用
     */
    public static void showMenu(Activity activity) {
        if (activity == null) {
            if (KNBDebugHelper.isDebug()) {
                throw new NullPointerException();
            } else {
                return;
            }
        }

        // One row per item; the StringBuilder is reused and cleared from the second row on.
        String[] labels = new String[menuItems.size()];
        StringBuilder sbText = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (i > 0) {
                sbText.delete(0, sbText.length());
            }

            String description = null;
            sbText.append(menuItems.valueAt(i).label);

            int key = menuItems.keyAt(i);
            MenuListener listener = findListener(key);
            if (listener != null) {
                description = listener.getDescription(key);
            }

            // Listener text takes priority; otherwise the row shows 开 or 关 from the item's enabled
            // flag.
            if (description == null) {

                description = menuItems.valueAt(i).getStatusText();
            }

            if (!TextUtils.isEmpty(description)) {
                sbText.append('\n').append(description);
            }

            labels[i] = sbText.toString();
        }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.knb_debug_title))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position maps back to an id through keyAt, which matches the rows
                        // built above as long as menuItems is unchanged while the dialog is open.
                        int id = menuItems.keyAt(which);
                        MenuListener listner = findListener(id);
                        if (listner != null) {
                            listner.onClick(id, menuItems.valueAt(which));
                        }
                    }
                })
                .show()
                .setCanceledOnTouchOutside(true);
    }

    /**
     * 可开关的菜单项
     */
    public static class MenuItem2 {
        final String label;
        /**
         * Defaults to false, so every item starts switched off.
         */
        boolean enabled;

        MenuItem2(String label) {
            this.label = label;
        }

        public final boolean toggle() {
            enabled = !enabled;
            return enabled;
        }

        /**
         * 获取状态的文案
         *
         * @return 文案
         */
        public String getStatusText() {
            return enabled ? "开" : "关";
        }

        /**
         * 执行菜单项动作
         *
         * @param retType   返回类型
         * @param arguments 参数
         * @param <T>       返回类型
         * @return 返回类型
         */
        <T> T invoke(Class<T> retType, Object... arguments) {
            // The base action does nothing and returns null; only item 0 overrides it here.
            return null;
        }
    }
}
