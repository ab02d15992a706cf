package com.dianping.communication.view;

import com.dianping.archive.DPObject;

/**
 * List screen callbacks. showStatus defines only 0 (online), 1 (busy) and 2 (offline), so callers
 * should pass no other value.
 */
public interface IBusinessListView {

    /**
     * 展示在线状态
     *
     * @param status 0: 在线
     *               1: 忙碌
     *               2: 离线
     */
    void showStatus(int status);

    /**
     * 隐藏在线状态布局
     */
    void hideStatus();

    /**
     * 修改在线状态成功
     */
    void showChangeStatusSuccess();

    /**
     * 网络异常，错误提示
     */
    void networkError(String msg);

    /**
     * 弹框提示
     */
    void showDialog(String title, String message);

    /**
     * 展示客服状态栏信息
     */
    void showSummary(DPObject[] summary);

    /**
     * 展示满意度调查入口
     *
     * @param display         true: 展示 false: 隐藏
     * @param entranceTipBar  入口提示语
     * @param valueTime 统计时长
     */
    void showSurvey(boolean display, String entranceTipBar, long valueTime);
}
