/*
 * A custom message with four extra text slots that all start empty. The constructor sets message
 * type 14. copyTo runs CustomMessage's copy first and then copies the four texts.
 */
package com.sankuai.xm.im.message.bean;

public class MultiTextMessage extends CustomMessage {
    //第一个文本
    private String first;
    //第二个文本
    private String second;

    //第三个文本
    private String third;

    //第四个文本
    private String fourth;

    static {
        com.meituan.android.paladin.b.a("4badbadec835abb0a1329cd029d5daa7");
    }

    {
        // 第一个文本
        first = "";
        //第二个文本
        second = "";
        //第三个文本
        third = "";
        //第四个文本
        fourth = "";
    }

    public MultiTextMessage() {
        setMsgType(14);
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    @Override
    public void copyTo(IMMessage outputMessage) {
        // Chains through CustomMessage and IMMessage first. A target that is only a CustomMessage
        // still gets those fields, but not the four texts below. Any other IMMessage gets only the
        // base fields.
        super.copyTo(outputMessage);
        if (!(outputMessage instanceof MultiTextMessage)) {
            return;
        }
        MultiTextMessage message = (MultiTextMessage) outputMessage;
        message.first = this.first;
        message.second = this.second;
        message.third = this.third;
        message.fourth = this.fourth;
    }
}
