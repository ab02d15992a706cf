package com.meituan.doraemon.api.router;

/**
 * 页面跳转处理器，用于自主执行页面跳转请求
 */
public interface IPageHandler {

    /**
     * 处理跳转请求
     * @param routerPageRequest 跳转请求参数
     * @return 跳转是否成功
     */
    public boolean handle(final RouterPageRequest routerPageRequest);
}
