/*
 * Holds swipe-back settings as public fields with defaults. Builder writes into one lazily created
 * shared instance rather than a fresh object, so every Builder and every build() return the same
 * config, and values set by one builder carry over into the next.
 */
package com.dianping.swipeback.widget;

import com.meituan.android.paladin.b;

public class SwipeBackConfig {
    public boolean isSupportSwipeBack = true;
    public int xDelta = 150;
    public int yDelta = 66;
    public int xMaxDistance = 80;
    public int xMinVelocity = 800;
    /**
     * Empty by default, so no scheme is blocked unless a list is set.
     */
    public String[] closeSwipeBackSchemeBlackList = new String[0];//禁止swipeBack的scheme
    public String[] gestureScrollViews = new String[0];//放行的滑动控件

    private static SwipeBackConfig mInstance = null;

    static {
        b.a("564510f906d530b2913f51bdd1cdd1bc");
    }

    private SwipeBackConfig() {
    }

    private static SwipeBackConfig getInstance() {
        if (mInstance == null) {
            mInstance = new SwipeBackConfig();
        }
        return mInstance;
    }

    public static class Builder {
        /**
         * Every Builder takes the same shared instance, so two builders never hold separate
         * settings.
         */
        private final SwipeBackConfig instance = SwipeBackConfig.getInstance();

        public Builder setIsSupportSwipeBack(boolean b) {
            instance.isSupportSwipeBack = b;
            return this;
        }

        public Builder setXDelta(int deltaX) {
            instance.xDelta = deltaX;
            return this;
        }

        public Builder setYDelta(int deltaY) {
            instance.yDelta = deltaY;
            return this;
        }

        public Builder setXMaxDistance(int maxDistance) {
            instance.xMaxDistance = maxDistance;
            return this;
        }

        public Builder setXMinVelocity(int minVelocity) {
            instance.xMinVelocity = minVelocity;
            return this;
        }

        /**
         * The array is stored as given, null included; the helper checks for null before using it.
         */
        public Builder setCloseSwipeBackSchemeBlackList(String[] closeSwipeBackSchemeBlackList) {
            instance.closeSwipeBackSchemeBlackList = closeSwipeBackSchemeBlackList;
            return this;
        }

        public Builder setGestureScrollViews(String[] scrollViews) {
            instance.gestureScrollViews = scrollViews;
            return this;
        }

        /**
         * Returns the shared instance, not a copy, so later setter calls still change a config
         * already built.
         */
        public SwipeBackConfig build() {
            return instance;
        }


    }
}
