/*
 * Hands out page themes and applies theme values to views. A process-wide singleton loads a
 * default PageTheme from a style resource on first use, which needs setContext to have been
 * called. getPageTheme looks up a theme by short view style and falls back to that default. The
 * static apply helpers each take one nullable value and one target: a null target is logged, a
 * null value is ignored, and an unsupported view type is logged. loadPageTheme turns a style's
 * attributes into a PageTheme.
 */
package com.sankuai.xm.imui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.doraemon.sdk.utils.MCStatusBarHelper;
import com.sankuai.xm.imui.common.util.ImLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeManager {
    /**
     * Loaded lazily; it stays null while the context is unset or the style resolves no attributes,
     * so each getPageTheme call tries to load it again.
     */
    private PageTheme defaultPageTheme = null;
    private static ThemeManager instance;

    private Context context;
    /**
     * Per-style overrides keyed by view style; any style without an entry gets defaultPageTheme.
     */
    private HashMap<Short, PageTheme> pageThemes = new HashMap<>();
    private List<ThemeListener> listeners = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("53d31422d22e883543bda6bdb9ffb529");
    }

    private ThemeManager() {
    }

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check under the lock stops two threads from both creating it.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before the first getPageTheme, or the default theme cannot be loaded.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs only from the synchronized getPageTheme, so the null check and the assignment cannot
     * race.
     */
    private void initDefaultTheme() {
        if (defaultPageTheme == null) {
            defaultPageTheme = loadPageTheme(context, R.style.xm_sdk_theme_style_default_page);
        }
    }

    public synchronized PageTheme getPageTheme(short viewStyle) {
        initDefaultTheme();
        // For a style with no entry this returns defaultPageTheme, which can itself be null if no
        // context was set or the default style defines none of the attributes.
        return pageThemes.get(viewStyle) == null ? defaultPageTheme : pageThemes.get(viewStyle);
    }

    public synchronized void addListener(ThemeListener l) {
        // Duplicates are detected with equals, so adding the same listener twice keeps a single
        // entry.
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    public synchronized void removeListener(ThemeListener l) {
        listeners.remove(l);
    }

    public interface ThemeListener {
    }

    /**
     * 打印主题相关日志
     */
    public static void logMessage(String message) {
        ImLog.logDebug(message);
    }

    /**
     * The resource takes priority and 0 counts as unset; for example res 0 with colour 0xFFFFFFFF
     * falls through to setBackgroundColor, and if both are unset the background is left untouched.
     */
    public static void applyBackground(@DrawableRes Integer backgroundRes, @ColorInt Integer backgroundColor, View object) {
        if (object == null) {
            logMessage("object null");
            return;
        } else if (backgroundRes != null && backgroundRes != 0) {
            object.setBackgroundResource(backgroundRes);
        } else if (backgroundColor != null) {
            object.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * The size is applied in raw pixels to match getDimension in loadPageTheme; Button and
     * EditText are TextView subclasses, so they are covered too.
     */
    public static void applyTextSize(Float textSize, View object) {
        if (object == null) {
            logMessage("object null");
            return;
        } else if (textSize == null) {
            return;
        }

        if (object instanceof TextView) {
            ((TextView) object).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            logMessage("not found class:" + object.getClass().toString());
        }
    }

    public static void applyTextColor(@ColorInt Integer textColor, View object) {
        if (object == null) {
            logMessage("object null");
            return;
        } else if (textColor == null) {
            return;
        }

        if (object instanceof TextView) {
            ((TextView) object).setTextColor(textColor);
        } else {
            logMessage("not found class:" + object.getClass().toString());
        }
    }

    /**
     * An ImageView gets the image, and a Button gets the resource as its background; ImageButton
     * is an ImageView, so it takes the image branch. A resource id of 0 is logged and not applied.
     */
    public static void applyImageOrButtonRes(@DrawableRes Integer res, View object) {
        if (object == null) {
            logMessage("object null");
            return;
        } else if (res == null) {
            return;
        }
        if (object instanceof ImageView) {
            if (res != 0) {
                ((ImageView) object).setImageResource(res);
            } else {
                logMessage("not found resource");
            }
        } else if (object instanceof Button) {
            if (res != 0) {
                object.setBackgroundResource(res);
            } else {
                logMessage("not found resource");
            }
        } else {
            logMessage("not found class:" + object.getClass().toString());
        }
    }

    public static void applyStatusBarColor(@ColorInt Integer statusColor, Activity object) {
        if (object == null) {
            logMessage("object null");
            return;
        } else if (statusColor == null) {
            return;
        }
        MCStatusBarHelper.setStatusBarColor(object, statusColor);
    }

    /**
     * Returns null when the context is null or the style resolves none of the listed attributes;
     * otherwise it returns a theme whose fields are set only for the attributes that were present.
     */
    public static PageTheme loadPageTheme(Context context, @StyleRes int themeId) {
        if (context == null) {
            return null;
        }
        TypedArray typedArray = context.obtainStyledAttributes(themeId, new int[]{
                R.attr.xm_sdk_content_area_background,
                R.attr.xm_sdk_page_background,
                R.attr.xm_sdk_sys_status_bar_color,
                R.attr.xm_sdk_title_bar_background,
                R.attr.xm_sdk_title_bar_left_back_image,
                R.attr.xm_sdk_title_bar_left_text_size,
                R.attr.xm_sdk_title_bar_middle_text_size,
                R.attr.xm_sdk_title_bar_right_text_size,
                R.attr.xm_sdk_title_bar_text_color,
        });
        // A style defining none of the attributes yields null, not an empty theme; the array is
        // recycled on this path too.
        if (typedArray.getIndexCount() <= 0) {
            typedArray.recycle();
            return null;
        }
        PageTheme theme = new PageTheme();
        // getIndex returns a position in the attribute array above, so the numbers map as follows:
        // 0 content area, 1 page background, 2 status bar, 3 title-bar background, 4 back image, 5
        // to 7 left, middle and right text sizes, 8 text colour.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            // 下标对应上面属性数组中的位置
            int attr = typedArray.getIndex(i);
            if (attr == 2) {
                theme.setStatusBarColor(typedArray.getColor(attr, 0));
            } else if (attr == 1) {
                theme.setPageBackgroundRes(typedArray.getResourceId(attr, 0));
                // For a plain colour value, getResourceId returns 0, so applyBackground later uses
                // the colour; for a drawable reference, the resource id is set and wins.
                theme.setPageBackgroundColor(typedArray.getColor(attr, 0));
            } else if (attr == 0) {
                theme.setContentAreaBackgroundRes(typedArray.getResourceId(attr, 0));
                theme.setContentAreaBackgroundColor(typedArray.getColor(attr, 0));
            } else if (attr == 3) {
                theme.setTitleBarBackgroundRes(typedArray.getResourceId(attr, 0));
                theme.setTitleBarBackgroundColor(typedArray.getColor(attr, 0));
            } else if (attr == 8) {
                theme.setTitleBarTextColor(typedArray.getColor(attr, 0));
            } else if (attr == 5) {
                // getDimension converts the value to pixels with the display metrics, for example
                // 16sp becomes 32.0 at a scaled density of 2.
                theme.setTitleBarLeftTextSize(typedArray.getDimension(attr, 0));
            } else if (attr == 6) {
                theme.setTitleBarMiddleTextSize(typedArray.getDimension(attr, 0));
            } else if (attr == 7) {
                theme.setTitleBarRightTextSize(typedArray.getDimension(attr, 0));
            } else if (attr == 4) {
                theme.setTitleBarLeftBackImage(typedArray.getResourceId(attr, 0));
            }
        }
        // The TypedArray must be recycled after reading and must not be used afterwards.
        typedArray.recycle();
        return theme;
    }
}
