/*
 * Supplies page-transition helpers. It can make an Activity's window translucent by calling
 * non-public Activity methods through reflection, choosing the method signature by SDK level and
 * swallowing every failure, so callers get no signal when it did not take effect. It builds a 400
 * ms horizontal slide animation that forwards start and end events to an optional listener. It
 * also classifies integer action codes and parses colour strings whose alpha comes last. All
 * members are static and the constructor is private, so the only shared state is the two public
 * animation-option ints.
 */
package com.sankuai.ehcore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.sankuai.ehcore.tools.EhLogger;

import java.lang.reflect.Method;

/**
 * Activity转场控制帮助类。
 */
public class ActivityTransitionUtils {
    static {
        com.meituan.android.paladin.b.a("607c9165fdda28c9e3e2fedc3a1c8b9b");
    }

    private ActivityTransitionUtils() {
    }

    /**
     * Compared by value in createSlideAnimation; any other int yields an animation that does not
     * move.
     */
    public static int ANIM_SLIDE_IN = 10;
    public static int ANIM_SLIDE_OUT = 11;

    /**
     * 将给定的Activity切换为透明，以便动画过程中能看到下面。
     */
    @SuppressLint("all")
    public static void makeActivityTranslucent(Activity activity) {
        // On Lollipop and newer, the two-argument form is used and the Activity's own launch
        // options are passed back in; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //android 5.0 之上
            convertToTranslucentWithOptions(activity);
        } else {
            //5.0以下
            convertToTranslucentLegacy(activity);
        }
    }

    @SuppressLint("all")
    private static void convertToTranslucentLegacy(Activity activity) {
        // Any reflection failure is caught and ignored, so the Activity simply stays opaque.
        try {
            Class<?> translucentConversionListenerClazz = null;
            // The nested listener type is found by a simple-name substring, only to build the
            // reflective parameter list; the listener argument passed later is null.
            Class<?>[] declaredClasses = Activity.class.getDeclaredClasses();
            for (Class<?> clazz : declaredClasses) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
            convertToTranslucent.setAccessible(true);
            // Wrapping null in an Object array passes one null argument; a bare null would be
            // taken as a null argument array.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (Throwable t) {
        }
    }

    @SuppressLint({"NewApi", "PrivateApi"})
    private static void convertToTranslucentWithOptions(Activity activity) {
        try {
            // Reads the options the Activity was started with, so the conversion call receives
            // them unchanged.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object actvityOption = getActivityOptions.invoke(activity);

            Class<?> translucentConversionListenerClazz = null;
            Class<?>[] declaredClasses = Activity.class.getDeclaredClasses();
            for (Class<?> clazz : declaredClasses) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, actvityOption);
        } catch (Throwable t) {
        }
    }

    /**
     * 创建一个滑动动画。
     *
     * @param animOption 动画方向的抽象描述。{@link #ANIM_SLIDE_IN}
     */
    public static Animation createSlideAnimation(int animOption, final SlideAnimationListener listener) {
        Animation animation;

        if (animOption == ANIM_SLIDE_IN) {
            // Moves from one full own-width to the right back to 0, so the view enters from the
            // right edge; for a 300 px wide view it starts at x+300 and ends at x.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0);
        } else if (animOption == ANIM_SLIDE_OUT) {
            // The reverse of slide-in: from 0 to one own-width right, so a 300 px view ends at
            // x+300.
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0);
        } else {
            // Absolute zero translation: callers still get start and end callbacks after 400 ms,
            // with no visible movement.
            animation = new TranslateAnimation(0, 0, 0, 0);
        }

        animation.setDuration(400);
        // A cubic Bezier easing built from these control points, created anew on each call.
        Interpolator PATH_INTERPOLATOR = PathInterpolatorCompat.create(0.15f, 0f, 0.08f, 1f);
        animation.setInterpolator(PATH_INTERPOLATOR);

        // The listener may be null; each callback checks it, so null means no notifications.
        // Repeat events are not forwarded.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onSlideStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onSlideEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    /**
     * 动画监听器
     */

    public interface SlideAnimationListener {
        void onSlideStart(Animation animation);

        void onSlideEnd(Animation animation);
    }

    /**
     * 是否为无操作的动作码，目前始终为false。
     */

    public static boolean isNoOpCode(int code) {
        return false;
    }

    /**
     * 是否为关闭页面的动作码（102或103）。
     */

    public static boolean isDismissCode(int code) {
        return code == 103
                || code == 102;

    }

    /**
     * 解析给定的颜色值。
     */
    public static int parseColorOr(String origin, int defaultColor) {
        // Only 6- or 8-character input without '#' is accepted. For 8 characters the last two move
        // to the front, so RRGGBBAA becomes #AARRGGBB: "FF000080" gives "#80FF0000", which is
        // half-transparent red. Any other length leaves just "#", which Color.parseColor rejects.
        // That exception, like one for non-hex characters, is logged and the default is returned.
        if (!TextUtils.isEmpty(origin)) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("#");
                if (origin.length() == 6) {
                    sb.append(origin);
                }
                if (origin.length() == 8) {
                    sb.append(origin.substring(origin.length() - 2));
                    sb.append(origin.substring(0, origin.length() - 2));
                }
                if (sb.length() > 0) {
                    return Color.parseColor(sb.toString());
                }
            } catch (Exception e) {
                EhLogger.logError(e.getMessage());
            }
        }
        return defaultColor;
    }
}
