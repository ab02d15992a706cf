/*
 * Holds a deposit-collection chat message, with fluent setters that return this so calls can be
 * chained. Its translator is the shared SubscriptionMessageTranslator instance. On receipt, the
 * translator sets state from the "status" field of the extra data and keeps the raw extra-data
 * string.
 */
package com.dianping.communication.plugins.subscription;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.PaladinResources;

public class SubscriptionMessage extends BaseMessage{

    /**
     * Defaults to 0. SubscriptionViewHolder renders 0 and 1 differently and leaves other values
     * unrendered.
     */
    private int state = 0;
    private String money;
    /**
     * The raw JSON string from the received send unit. setExtraToSend passes it back out
     * unchanged.
     */
    private String extraData;

    static {
        PaladinResources.record("e87b022ade60731facd5c4071915c9ed");
    }

    public SubscriptionMessage() {
    }


    public static SubscriptionMessage build(){
        return new SubscriptionMessage();
    }

    public SubscriptionMessage state(int state){
        this.state = state;
        return this;
    }

    public SubscriptionMessage money(String money){
        this.money = money;
        return this;
    }


    public int getState() {
        return state;
    }

    public String getMoney() {
        return money;
    }

    public String getExtraData() {
        return extraData;
    }

    public SubscriptionMessage extraData(String extraData){
        this.extraData = extraData;
        return this;
    }

    @Override
    public MessageTranslator getTranslate() {
        return SubscriptionMessageTranslator.getInstance();
    }
}
