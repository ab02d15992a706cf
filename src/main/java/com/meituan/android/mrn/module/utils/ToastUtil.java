/*
 * Shows toasts through ToastBuilder, attached either to the activity or to a view on the topmost
 * visible window. Durations from 1 to 99 are read as seconds and scaled to milliseconds before
 * showing. getTopView reads the window manager's root list by reflection to pick the top root
 * view, or a child with a given id, and falls back to the activity's decor view when the walk
 * finds nothing or reflection fails.
 */
package com.meituan.android.mrn.module.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.ui.widget.ToastBuilder;

import java.lang.reflect.Field;
import java.util.List;

public final class ToastUtil {

    static {
        b.a("958c69341bfbbb910f90293260d667a5");
    }

    private final static int THOUSAND = 1000;
    private final static int HUNDRED = 100;

    private ToastUtil() {

    }

    /**
     * Shows a centered toast on the activity; a null activity shows nothing.
     */
    public static void show(Activity activity, String content, int duration) {
        if (activity == null) {
            return;
        }

        duration = transferDuration(duration);
        ToastBuilder toast = new ToastBuilder(activity, content, duration);
        toast.setGravity(Gravity.CENTER)
                .show();
    }

    public static void showTop(Activity activity, String content, int duration, int viewId) {
        if (activity == null) {
            return;
        }

        duration = transferDuration(duration);
        final View view = getTopView(activity, viewId);
        // Nothing is shown when no view was found, unlike the gravity variants below, which pass
        // the view on as returned.
        if (view != null) {
            new ToastBuilder(view, content, duration).setGravity(Gravity.CENTER).show();
        }
    }

    public static void showTopWithGravity(Activity activity, String content, int duration, int gravity, int viewId) {
        if (activity == null) {
            return;
        }
        duration = transferDuration(duration);
        final View view = getTopView(activity, viewId);
        new ToastBuilder(view, content, duration).setGravity(gravity).show();
    }

    public static void showWithGravity(Activity activity, String content, int duration, int gravity) {
        if (activity == null) {
            return;
        }
        duration = transferDuration(duration);
        ToastBuilder toast = new ToastBuilder(activity, content, duration);
        toast.setGravity(gravity)
                .show();
    }

    /**
     * @param viewId   container viewid
     */
    public static void showTopWithGravityAndMargin(Activity activity, String content, int duration, int gravity,
                                                   int top, int left, int right, int bottom, int viewId) {
        if (activity == null) {
            return;
        }
        duration = transferDuration(duration);
        final View view = getTopView(activity, viewId);
        ToastBuilder toast = new ToastBuilder(view, content, duration);
        // The margins go to setMargins in top, left, right, bottom order, matching this method's
        // parameters.
        toast.setGravity(gravity)
                .setMargins(top, left, right, bottom)
                .show();
    }

    public static void showWithGravityAndMargin(Activity activity, String content, int duration, int gravity,
                                                int top, int left, int right, int bottom) {
        if (activity == null) {
            return;
        }
        duration = transferDuration(duration);
        ToastBuilder toast = new ToastBuilder(activity, content, duration);
        toast.setGravity(gravity)
                .setMargins(top, left, right, bottom)
                .show();
    }

    /**
     * The decor view is the starting fallback. Roots are walked from newest to oldest; a shown top
     * root replaces the fallback, and with a nonzero viewId each shown root is searched and the
     * first match returned. For roots A, B, C where C is shown without the id and B holds it, B's
     * child is returned; with viewId 0 the result is C's view.
     */
    public static View getTopView(Activity activity, int viewId) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View view = activity.getWindow().getDecorView();
        try {
            Object windowManager;
            // Up to API 16 the root list hangs off the WindowManager's mWindowManager field, later
            // off its mGlobal field.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                windowManager = getFieldValue("mWindowManager", activity.getWindowManager());
            } else {
                windowManager = getFieldValue("mGlobal", activity.getWindowManager());
            }
            Object rootsValue = getFieldValue("mRoots", windowManager);
            Object[] roots;
            // mRoots 在 API 19 起为 List，之前为数组
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                roots = ((List<?>) rootsValue).toArray();
            } else {
                roots = (Object[]) rootsValue;
            }
            for (int i = roots.length - 1; i >= 0; i--) {
                View tmp = (View) getFieldValue("mView", roots[i]);
                if (tmp != null && tmp.isShown()) {
                    if (i == roots.length - 1) {
                        view = tmp;
                    }
                    if (viewId != 0) {
                        View v = getViewById(tmp, viewId);
                        if (v != null) {
                            return v;
                        }
                    }
                } else {
                    // A hidden root below the top ends the walk with the current fallback, while a
                    // hidden top root is simply skipped.
                    if (i != roots.length - 1) {
                        return view;
                    }
                }
            }
        } catch (Throwable t) {
        }
        // Reached after the walk or after any reflection failure, such as a null holder causing a
        // cast or length error.
        return view;
    }

    public static View getViewById(View parent, int viewId) {
        // A zero id means no target view, so no lookup is made.
        if (parent == null || viewId == 0) {
            return null;
        }
        return parent.findViewById(viewId);
    }

    private static Object getFieldValue(String fieldName, Object target) {
        try {
            // A null target throws here; the exception is caught and null is returned.
            Field field = findField(fieldName, target.getClass());
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Field findField(String name, Class<?> clazz) throws NoSuchFieldException {
        Class<?> searchType = clazz;

        // Searches the runtime class and then its superclasses, stopping before Object, so
        // inherited private fields are found and the nearest declaration wins.
        while (searchType != Object.class) {
            Field[] fields = searchType.getDeclaredFields();
            for (Field field : fields) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }
            searchType = searchType.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + name + " not found for class " + clazz);
    }

    private static int transferDuration(int duration) {
        // -1 and 0 pass unchanged; 1 to 99 are taken as seconds, so 3 becomes 3000; 100 and above
        // and other negatives pass unchanged.
        if (duration == -1 || duration == 0) {
            return duration;
        } else if (duration < HUNDRED && duration > 0) {
            return duration * THOUSAND;
        } else {
            return duration;
        }
    }
}
