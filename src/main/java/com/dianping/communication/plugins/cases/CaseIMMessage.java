/*
 * Holds the fields of a case card message: id, title, name, description and cover image URL. Each
 * is set through a chained setter that returns the same instance. build() gives an empty message
 * that CaseMessageTranslator fills on receive, and on send the translator reads only the case id.
 * The translator is fetched from BellKit under type 4 rather than referenced directly.
 */
package com.dianping.communication.plugins.cases;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.PaladinResources;

public class CaseIMMessage extends BaseMessage {
    static {
        PaladinResources.register("887582c4cc59113015ef74aa33c26f22");
    }

    private String caseTitle;
    private String coverImgUrl;
    private String caseName;
    private String caseDes;
    private String caseID;

    /**
     * Returns a new instance with every case field null; callers fill it through the chained
     * setters.
     */
    public static CaseIMMessage build() {
        CaseIMMessage caseIMMessage = new CaseIMMessage();

        return caseIMMessage;
    }

    /**
     * Each setter returns this so calls chain, e.g. build().caseID(id).caseTitle(t).caseName(n).
     */
    public CaseIMMessage caseID(String id) {
        this.caseID = id;
        return this;
    }

    public CaseIMMessage caseTitle(String title) {
        this.caseTitle = title;
        return this;
    }

    public CaseIMMessage caseName(String name) {
        this.caseName = name;
        return this;
    }

    public CaseIMMessage caseDes(String des) {
        this.caseDes = des;
        return this;
    }

    public CaseIMMessage coverImageUrl(String url) {
        this.coverImgUrl = url;
        return this;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getCaseName() {
        return caseName;
    }

    public String getCaseID() {
        return caseID;
    }

    public String getCaseDes() {
        return caseDes;
    }

    public String getCaseTitle() {
        return caseTitle;
    }

    @Override
    public MessageTranslator getTranslate() {
        // Looks the translator up by type 4, the same code used by CaseFuntionItem.getType and the
        // case view holder, so whatever BellKit holds under 4 decides how this message is
        // converted.
        return BellKit.getInstance().getTranslate(4);
    }
}
