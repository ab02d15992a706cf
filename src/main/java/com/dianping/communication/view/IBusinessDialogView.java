/*
 * Declares two view callbacks: closing the Activity and showing an error message.
 */
package com.dianping.communication.view;

public interface IBusinessDialogView {

    /** 关闭Activity */
    void close();

    /** 展示错误提示 */
    void error(String msg);

}
