/*
 * Keeps a static registry of web-debug switches, each an Item keyed by one of the ID_ constants,
 * and shows them as a list dialog. The static block registers all seven items, and four of them
 * get the shared sHandler, which flips the item and copies the AppMock and JS-injection states
 * into static flags. Other code reads a switch through isEnable or onHook and may attach per-id
 * handlers, with strong ones taking precedence over weak ones. Clicking a dialog row sends its id
 * and Item to that id's handler.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.dppos.R;
import com.dianping.titansadapter.TitansWebManager;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.http.AppMockManager;

import java.lang.ref.WeakReference;

public final class DebugMod {
    public static final int ID_TRANS_UA = 0;
    public static final int ID_RELOAD_URL = 1;
    public static final int ID_COPY_URL = 2;
    public static final int ID_APPMOCK = 3;
    public static final int ID_INJECT_JS = 4;
    public static final int ID_OFFLINE_DEBUG = 5;
    public static final int ID_OFFLINE_STATUS = 6;

    static {
        b.a("1f7085746cd3331bdf3eaf8f3804e299");
    }

    /**
     * Set by sHandler when the ID_INJECT_JS row is clicked, copying the item's state after the
     * toggle.
     */
    public static boolean isInjectJS;

    /**
     * SparseArray keeps keys sorted, so dialog row index i maps to keyAt(i) both when the labels
     * are built and when a click is handled, as long as no item is added in between.
     */
    private static final SparseArray<Item> sDebuggers = new SparseArray<>();
    /**
     * Handlers held for good; getDebugHandler looks here before the weak map.
     */
    private static final SparseArray<IHandler> sStrongHandlers = new SparseArray<>();
    /**
     * Handlers held only weakly, so an id's handler drops out once its owner is collected and
     * getDebugHandler then returns null.
     */
    private static final SparseArray<WeakReference<IHandler>> sWeakHandlers = new SparseArray<>();

    private static final IHandler sHandler = new IHandler() {
        @Override
        public void onClick(int id, Item item) {
            // The toggle comes first so the flags below get the new state, e.g. a disabled AppMock
            // item becomes enabled and enbale is set to true.
            item.toggle();
            switch (id) {
                case DebugMod.ID_APPMOCK:
                    AppMockManager.enbale = item.isEnable;
                    break;
                case DebugMod.ID_INJECT_JS:
                    isInjectJS = item.isEnable;
                    break;
                default:
                    break;
            }
        }

        @Override
        public String onGetStatus(int id) {
            switch (id) {
                case DebugMod.ID_TRANS_UA:
                    // Only the UA row has a custom status; null for other ids makes
                    // showItemsDialog fall back to the item's own status text.
                    return "will use: " + TitansWebManager.ua();
            }
            return null;
        }
    };

    static {
        // A failure while registering is rethrown only when KNBWebManager.isDebug() is true;
        // otherwise it is swallowed and the registry keeps the items added before the throw.
        try {
            addDebugger(ID_TRANS_UA, new Item("TitansX/TitansNoX UA转换") {
                String usingUA;

                // Swaps the TitansX/TitansNoX marker once and keeps returning that result
                @Override
                public <T> T onHook(final Class<T> cast, final Object... params) {
                    // After the first call the cached string is returned no matter what params
                    // hold.
                    if (!TextUtils.isEmpty(usingUA)) {
                        return cast.cast(usingUA);
                    }

                    // params[0] must be the UA string; anything else throws, which DebugMod.onHook
                    // rethrows only in debug mode. A UA with neither marker is cached unchanged.
                    // The two branches cannot overlap, because 'TitansNoX' does not contain
                    // 'TitansX', so 'a TitansX/1' becomes 'a TitansNoX/1' and back.
                    String original = (String) params[0];
                    if (original.contains("TitansX")) {
                        original = original.replaceAll("TitansX", "TitansNoX");
                    } else if (original.contains("TitansNoX")) {
                        original = original.replaceAll("TitansNoX", "TitansX");
                    }
                    usingUA = original;
                    return cast.cast(original);
                }
            }, sHandler);

            // Items added with a null handler get none, so clicking them does nothing until a
            // caller sets a strong or weak handler for that id.
            addDebugger(ID_RELOAD_URL, new Item("刷新"), null);
            addDebugger(ID_COPY_URL, new Item("复制URL"), null);
            addDebugger(ID_APPMOCK, new Item("AppMock"), sHandler);
            addDebugger(ID_INJECT_JS, new Item("开启注入功能"), sHandler);
            addDebugger(ID_OFFLINE_DEBUG, new Item("离线化调试"), sHandler);
            addDebugger(ID_OFFLINE_STATUS, new Item("离线化配置"), null);
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
    }

    /**
     * Replaces any earlier strong handler for the id; addDebugger goes through here too, so a
     * caller's handler overrides sHandler.
     */
    public static void setStrongHandler(int id, IHandler handler) {
        sStrongHandlers.put(id, handler);
    }

    public static void setWeakHandler(int id, IHandler handler) {
        sWeakHandlers.put(id, new WeakReference<>(handler));
    }

    /**
     * A weak handler is only consulted when no strong one exists, and a cleared reference yields
     * null.
     */
    private static IHandler getDebugHandler(int id) {
        IHandler handler = sStrongHandlers.get(id);
        if (handler != null) {
            return handler;
        }
        WeakReference<IHandler> ref = sWeakHandlers.get(id);
        return ref != null ? ref.get() : null;
    }

    private static void addDebugger(int id, Item item, IHandler handler) {
        sDebuggers.put(id, item);
        if (handler != null) {
            setStrongHandler(id, handler);
        }
    }

    /**
     * Returns null when the id is unknown, the item is off, or its hook throws outside debug mode;
     * the base Item hook always returns null, so only an overriding item can yield a value.
     */
    public static <T> T onHook(int id, Class<T> cls, Object... params) {
        try {
            Item item = sDebuggers.get(id);
            if (item != null && item.isEnable) {
                return item.onHook(cls, params);
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
        return null;
    }

    public static boolean isEnable(int id) {
        Item item = sDebuggers.get(id);
        return item != null && item.isEnable;
    }

    public static void showItemsDialog(final Activity context) {
        // A null activity throws only in debug mode; otherwise no dialog is shown.
        if (context == null) {
            if (KNBWebManager.isDebug()) {
                throw new NullPointerException();
            } else {
                return;
            }
        }

        final String[] items = new String[sDebuggers.size()];
        final StringBuilder builder = new StringBuilder();

        // Each label is the title plus a newline and status when the status is non-empty; the
        // handler's status wins, and the item's on/off text is used when it returns null.
        for (int i = 0; i < items.length; i++) {
            // One builder is reused across rows, so it is cleared before every row after the
            // first.
            if (i > 0) {
                builder.delete(0, builder.length());
            }
            builder.append(sDebuggers.valueAt(i).title);
            final int id = sDebuggers.keyAt(i);
            final IHandler handler = getDebugHandler(id);
            String status = null;
            if (handler != null) {
                status = handler.onGetStatus(id);
            }
            if (status == null) {
                status = sDebuggers.valueAt(i).getStatus();
            }
            if (!TextUtils.isEmpty(status)) {
                builder.append('\n').append(status);
            }
            items[i] = builder.toString();
        }

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.knb_debug_title))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index is mapped back to the key at that index; the handler is
                        // looked up at click time, so a weak handler collected meanwhile turns the
                        // click into a no-op.
                        int id = sDebuggers.keyAt(which);
                        IHandler handler = getDebugHandler(id);
                        if (handler != null) {
                            handler.onClick(id, sDebuggers.valueAt(which));
                        }
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * onGetStatus may return null to fall back to the item's default status text.
     */
    public interface IHandler {
        String onGetStatus(int id);

        void onClick(int id, Item item);
    }

    /**
     * One switch with a title and a flag that starts off; subclasses override onHook to return a
     * value while enabled.
     */
    public static class Item {
        final String title;
        boolean isEnable;

        Item(String title) {
            this.title = title;
        }

        public final boolean toggle() {
            isEnable = !isEnable;
            return isEnable;
        }

        public String getStatus() {
            return isEnable ? "开" : "关";
        }

        <T> T onHook(final Class<T> cls, final Object... params) {
            return null;
        }
    }
}
