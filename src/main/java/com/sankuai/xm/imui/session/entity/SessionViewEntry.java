/*
 * Extends Session with state used only by the UI: pinned and mute flags, draft text, the user's
 * card and the list of mentions of the current user. Both the copying constructor and copyFrom
 * copy the base session and then derive the draft from the session's message on the IMClient
 * channel.
 */
package com.sankuai.xm.imui.session.entity;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imui.common.util.ImMessageUtils;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.List;

/**
 * imui session实体
 */
public class SessionViewEntry extends Session {
    private boolean top;
    private boolean mute;
    /**
     * 草稿
     */
    private String draft;
    /**
     * 用户名片
     */
    private VCardInfo vcard;
    /**
     * @ 信息
     */
    private List<AtMeInfo> atMeInfos;

    static {
        PaladinResources.register("650321247d3a582e8179628985f0765a");
    }

    public SessionViewEntry() {
    }

    public SessionViewEntry(Session session) {
        copyFrom(session);
    }

    @Override
    public void copyFrom(Session session) {
        // A null session leaves this entry untouched, including any draft already set.
        if (session == null) {
            return;
        }
        super.copyFrom(session);
        // The draft is worked out again on every copy and replaces any draft set through setDraft
        // earlier.
        setDraft(ImMessageUtils.getDraft(session.getMessage(), IMClient.getInstance().getChannel()));
    }

    public boolean getTop() {
        return top;
    }

    /**
     * Reads the same field as getTop.
     */
    public boolean isPinned() {
        return top;
    }

    public boolean getMute() {
        return mute;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public VCardInfo getVcard() {
        return vcard;
    }

    public void setVcard(VCardInfo vcard) {
        this.vcard = vcard;
    }

    public List<AtMeInfo> getAtMeInfos() {
        return atMeInfos;
    }

    public void setAtMeInfos(List<AtMeInfo> atMeInfos) {
        this.atMeInfos = atMeInfos;
    }

    /**
     * 获取会话操作时间
     */
    public long getLastSts() {
        // Returns 0 when the session has no message.
        return getMessage() == null ? 0l : getMessage().getSts();
    }
}
