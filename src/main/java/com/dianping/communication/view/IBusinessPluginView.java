package com.dianping.communication.view;

/** 拉黑插件接口 */
public interface IBusinessPluginView {

    /** 增加拉黑UI */
    void addBlackListName();

    /** 移除拉黑UI */
    void removeBlackListName();

    /**
     * 展示toast
     * @param toast
     */
    void showBlackToast(String toast);
}
