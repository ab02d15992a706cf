package com.dianping.utils;

/**
 * Supplies broadcast actions. AppNavigator falls back to its default action whenever one of these
 * is empty.
 */
public interface IntentActionProvider {
    /**
     * @return 切换账号广播 Action
     */
    public String getSwitchAccountAction();
    /**
     * @return 注销账号广播 Action
     */
    public String getLogoutAction();
    /**
     * @return 清除缓存广播 Action
     */
    public String getClearCacheAction();
}
