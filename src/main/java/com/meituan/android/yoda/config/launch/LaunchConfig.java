/*
 * Declares the launch settings for a check: a launch mode, a status watcher, a default code and a
 * time limit. DefaultLaunchConfig is a base implementation whose protected fields subclasses can
 * set.
 */
package com.meituan.android.yoda.config.launch;

import com.meituan.android.yoda.interfaces.StatusWatcher;

/**
 * 验证码的启动配置
 */
public interface LaunchConfig {
    int getLaunchMode();

    StatusWatcher<Integer> getCallback();

    int getDefaultCode();

    /** How long (ms) a started check may take; -1: no limit. */
    int getTimeout();

    class DefaultLaunchConfig implements LaunchConfig {

        /**
         * Left unset, the fields read as mode 0, no callback, default code -1 and no time limit.
         */
        protected int launchMode = 0;
        protected StatusWatcher<Integer> callback;
        protected int defaultCode = -1;
        protected int timeout = -1;

        @Override
        public int getLaunchMode() {
            return launchMode;
        }

        @Override
        public StatusWatcher<Integer> getCallback() {
            return callback;
        }

        @Override
        public int getDefaultCode() {
            return defaultCode;
        }

        @Override
        public int getTimeout() {
            return timeout;
        }
    }
}
