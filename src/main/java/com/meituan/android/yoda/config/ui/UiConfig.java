/*
 * Declares every style value the check pages read (window settings, colours and icons) on top of
 * BaseUiConfig. Default methods derive helper values from the core getters: the theme, loading and
 * accent colours from the primary colour, the theme checks from isDefaultStyle and getThemeRes,
 * and the face-page and flow JSON from getExtraJson and getExtras. DefaultUiConfig supplies the
 * stock look. It reads most colours from the app's resources on first use and caches them, and it
 * returns null for every icon.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dianping.dppos.R;
import com.meituan.android.yoda.util.DisplayUtils;

import org.json.JSONObject;

/**
 * UI配置接口，用于配置验证码的样式
 */
public interface UiConfig extends BaseUiConfig {
    // region WindowAttr

    int getWindowFlags();

    String getTitle();

    boolean isFullScreen();

    boolean isCancelable();

    // endregion

    // region ColorAttr
    int getPrimaryColor();

    int getArrowColor();

    int getStatusTitleColor();

    Drawable getStatusBackground();

    int getFrameColor();

    int getCursorColor();

    int getTextColor();

    int getButtonActiveColor();

    int getButtonNormalColor();

    int getButtonBanColor();

    int getAccentColor();

    int getButtonTextColor();

    /** Whether the pages show the default theme (the caller set no style of its own). */
    boolean isDefaultStyle();

    // endregion

    // region IconAttr

    Drawable getBackIcon();

    Drawable getCloseIcon();

    Drawable getHelpIcon();

    Drawable getErrorIcon();

    Drawable getLoadingIcon();

    Drawable getSuccessIcon();

    Drawable getWarningIcon();

    Drawable getProgressIcon();

    Drawable getRefreshIcon();

    Drawable getPlaceholderIcon();
    // endregion

    /** The colour of the pages' accents (loading, links, checks): the primary colour. */
    default int getThemeColor() {
        return getPrimaryColor();
    }

    /** The slider's title ("main-second line"); null keeps the page's own. */
    default String getSliderTitle() {
        return null;
    }

    /** The slider's pictures and bar backgrounds the caller set; null keeps the page's own. */
    default Drawable getSliderKeyDrawable() {
        return null;
    }

    default Drawable getSliderSuccessDrawable() {
        return null;
    }

    default Drawable getSliderFailedDrawable() {
        return null;
    }

    default Drawable getSliderProgressBackground() {
        return null;
    }

    default Drawable getSliderFailedBackground() {
        return null;
    }

    /** The puzzle dialog's divider and close button the caller set; null keeps the page's own. */
    default Drawable getDividerDrawable() {
        return null;
    }

    default Drawable getCloseDrawable() {
        return null;
    }

    /**
     * Toolbar icons follow the arrow colour unless an implementation overrides this method.
     */
    default int getToolbarIconColor() {
        return getArrowColor();
    }

    /** The caller's settings for the face page (colours, button titles, jump urls), or null. */
    default JSONObject getUiConfig() {
        return getExtraJson();
    }

    /** The caller's switches for the flow ("ignoreFaceGuide"...), or null. */
    default JSONObject getSettings() {
        return getExtras();
    }

    /**
     * Gives the same answer as isDefaultStyle. hasThemeColor below is its negation, so the two
     * never agree.
     */
    default boolean isDefaultTheme() {
        return isDefaultStyle();
    }

    default boolean hasThemeColor() {
        return !isDefaultStyle();
    }

    /** Whether the caller gave a theme of its own. */
    default boolean isCustomTheme() {
        // -1 is read as no theme set. DefaultUiConfig returns YodaThemeBase, so it is never custom
        // unless a subclass changes getThemeRes.
        return getThemeRes() != -1 && getThemeRes() != R.style.YodaThemeBase;
    }

    default boolean useDefaultTextColor() {
        // Text colour defaults are tied to the style: true exactly when isDefaultStyle is true.
        return isDefaultStyle();
    }

    default int getTipTextColor() {
        return getTextColor();
    }

    default int getLoadingColor() {
        // Follows getThemeColor, which itself follows getPrimaryColor, so one primary colour
        // drives loading, accents and theme.
        return getThemeColor();
    }

    /** Whether the caller set backgrounds of its own for the inputs; the default ones apply if not. */
    default boolean hasCustomBackground() {
        // Always false here, so implementations that draw their own input backgrounds must
        // override it.
        return false;
    }

    /**
     * 默认实现类
     */
    class DefaultUiConfig implements UiConfig {
        /**
         * -1 marks a colour not yet read. Each getter fills its field from resources on the first
         * call and returns the cached value afterwards. Subclasses may preset a field to skip the
         * resource. A colour that resolves to -1 (opaque white, 0xFFFFFFFF) is read again on each
         * call, with the same result.
         */
        protected int primaryColor = -1;
        protected int arrowColor = -1;
        protected int statusTitleColor = -1;
        protected int frameColor = -1;
        protected int statusBarColor = -1;
        protected int textColor = -1;
        protected int buttonActiveColor = -1;
        protected int buttonNormalColor = -1;
        protected int buttonBanColor = -1;

        // region ColorAttr
        @Override
        public int getPrimaryColor() {
            if (primaryColor != -1) {
                return primaryColor;
            }
            primaryColor = DisplayUtils.getColor(R.color.yoda_colorPrimary);
            return primaryColor;
        }

        @Override
        public int getArrowColor() {
            if (arrowColor != -1) {
                return arrowColor;
            }
            arrowColor = DisplayUtils.getColor(R.color.yoda_default_status_arrow_color);
            return arrowColor;
        }

        @Override
        public int getStatusTitleColor() {
            if (statusTitleColor != -1) {
                return statusTitleColor;
            }
            statusTitleColor = DisplayUtils.getColor(R.color.yoda_default_status_title_color);
            return statusTitleColor;
        }

        @Override
        public Drawable getStatusBackground() {
            // Builds a new, uncached ColorDrawable on every call, so callers never share one
            // instance.
            return new ColorDrawable(DisplayUtils.getColor(R.color.yoda_default_status_background_color));
        }

        @Override
        public int getFrameColor() {
            if (frameColor != -1) {
                return frameColor;
            }
            frameColor = DisplayUtils.getColor(R.color.yoda_default_frame_color);
            return frameColor;
        }

        @Override
        public int getCursorColor() {
            // Unlike the other colours, this is not cached and reads the resource on every call.
            return DisplayUtils.getColor(R.color.yoda_default_cursor_color);
        }

        @Override
        public int getTextColor() {
            if (textColor != -1) {
                return textColor;
            }
            textColor = DisplayUtils.getColor(R.color.yoda_default_text_color);
            return textColor;
        }

        @Override
        public int getButtonActiveColor() {
            if (buttonActiveColor != -1) {
                return buttonActiveColor;
            }
            buttonActiveColor = DisplayUtils.getColor(R.color.yoda_default_btn_background_active_color);
            return buttonActiveColor;
        }

        @Override
        public int getButtonNormalColor() {
            if (buttonNormalColor != -1) {
                return buttonNormalColor;
            }
            buttonNormalColor = DisplayUtils.getColor(R.color.yoda_default_btn_background_normal_color);
            return buttonNormalColor;
        }

        @Override
        public int getButtonBanColor() {
            if (buttonBanColor != -1) {
                return buttonBanColor;
            }
            buttonBanColor = DisplayUtils.getColor(R.color.yoda_default_btn_background_ban_color);
            return buttonBanColor;
        }

        @Override
        public int getAccentColor() {
            // Accent and button text both follow getPrimaryColor, so overriding that one getter,
            // or presetting primaryColor, changes all three colours.
            return getPrimaryColor();
        }

        @Override
        public int getButtonTextColor() {
            return getPrimaryColor();
        }

        @Override
        public boolean isDefaultStyle() {
            // Compares against the theme getThemeRes returns. In this class that is YodaThemeBase,
            // so the answer is true unless a subclass overrides getThemeRes.
            return getThemeRes() == R.style.YodaThemeBase;
        }
        // endregion

        // region WindowAttr
        @Override
        public int getWindowFlags() {
            return -1;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
        // endregion

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public int getThemeRes() {
            return R.style.YodaThemeBase;
        }

        @Override
        public String getBizName() {
            return "";
        }

        @Override
        public JSONObject getExtraJson() {
            return null;
        }

        // region IconAttr
        @Override
        public Drawable getBackIcon() {
            return null;
        }

        @Override
        public Drawable getCloseIcon() {
            return null;
        }

        @Override
        public Drawable getHelpIcon() {
            return null;
        }

        @Override
        public Drawable getErrorIcon() {
            return null;
        }

        @Override
        public Drawable getLoadingIcon() {
            return null;
        }

        @Override
        public Drawable getSuccessIcon() {
            return null;
        }

        @Override
        public Drawable getWarningIcon() {
            return null;
        }

        @Override
        public Drawable getProgressIcon() {
            return null;
        }

        @Override
        public Drawable getRefreshIcon() {
            return null;
        }

        @Override
        public Drawable getPlaceholderIcon() {
            return null;
        }
        // endregion
    }
}
