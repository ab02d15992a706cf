/*
 * Carries a notification tip: the body text plus a highlighted range given as start and length, a
 * URL to open when that range is tapped, and the id of a related message. Setters chain by
 * returning this. SubscriptionNotificationTranslator fills the fields from received extra data,
 * and the view holder reads them to build a clickable span.
 */
package com.dianping.communication.plugins.notification;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.PaladinResources;

public class SubscriptionNotificationMessage extends BaseMessage {
    static {
        PaladinResources.register("e9dc0e23986ee725f9b65e74a3a5f15b");
    }

    private String updateMessageId;
    /**
     * start and length default to 0, which the view holder accepts as an empty highlight range.
     */
    private int start;
    private int length;
    private String jumpUrl;

    public static SubscriptionNotificationMessage build() {
        return new SubscriptionNotificationMessage();
    }

    public SubscriptionNotificationMessage updateMessageId(String updateMessageId) {
        this.updateMessageId = updateMessageId;
        return this;
    }

    public SubscriptionNotificationMessage start(int start) {
        this.start = start;
        return this;
    }

    public SubscriptionNotificationMessage length(int length) {
        this.length = length;
        return this;
    }

    /**
     * Overrides the parent's jumpUrl so the value is kept in this class's own field, which
     * getJumpUrl below returns.
     */
    @Override
    public SubscriptionNotificationMessage jumpUrl(String jumpUrl){
        this.jumpUrl = jumpUrl;
        return this;
    }

    public String getUpdateMessageId() {
        return updateMessageId;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String getJumpUrl() {
        return jumpUrl;
    }

    @Override
    public MessageTranslator getTranslate() {
        // Returns the translator singleton directly, unlike CaseIMMessage, which looks its
        // translator up by type.
        return SubscriptionNotificationTranslator.getInstance();
    }
}
