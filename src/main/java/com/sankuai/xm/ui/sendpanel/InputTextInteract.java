package com.sankuai.xm.ui.sendpanel;

/**
 * desc: 与输入框交互
 */

public interface InputTextInteract {
    /**
     * 向输入框中插入文本，插入光标处
     *
     * @param text
     */
    void insertText(CharSequence text);


    /**
     * 向输入框中插入文本，添加到文字输入框后面
     *
     * @param text
     */
    void appendText(CharSequence text);

    /**
     * 设置输入框中的文本
     *
     * @param text
     */
    void setText(CharSequence text);

    /**
     * 获得输入框中的文本
     */
    CharSequence getText();

    /**
     * 模拟一个删除键的点击事件
     */
    void backspace();
}
