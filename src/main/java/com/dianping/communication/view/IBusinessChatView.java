package com.dianping.communication.view;

/**
 * UI callbacks for the business chat screen. messageType is a String in showShopChatHint but an
 * int in showAgreementDialog.
 */
public interface IBusinessChatView {

    /**
     * 展示转接提示
     *
     * @param transerText
     */
    void showTransfer(String transerText);

    /**
     * 展示商家营业、改签时间等提示
     *
     * @param content
     * @param messageType 区分支持子消息
     * @param timeGapTag
     */
    void showShopChatHint(String content, String messageType, String timeGapTag);

    void showChangeStatusSuccess();

    /**
     * 展示协议弹框
     *
     * @param rules
     * @param messageType
     */
    void showAgreementDialog(String rules, int messageType);
}
