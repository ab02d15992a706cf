/*
 * Holds the fields of a TaoCan message card: ID, title, name, description, cover URL and two
 * prices. They are set through chained setters that each return this, starting from build(). The
 * translator fills them from server data, view holders read them back through the getters, and
 * getTranslate hands out whatever translator BellKit has for type 3.
 */
package com.dianping.communication.plugins.taocan;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.b;

public class TaoCanIMMessage extends BaseMessage {

    static {
        b.a("3491ba49acfe9883f327f6cc7cd0c281");
    }

    /**
     * Fields stay null until their setter runs, and nothing here checks them.
     */
    private String taocanTitle;
    private String taocanName;
    private String taocanID;
    /**
     * Prices are plain doubles with no range check; a price that is never set reads as 0.0.
     */
    private double originPrice;
    private double maketPrice;
    private String coverImgUrl;
    private String taocanDes;

    public static TaoCanIMMessage build() {
        return new TaoCanIMMessage();
    }

    public TaoCanIMMessage taocanTitle(String title) {
        taocanTitle = title;
        return this;
    }

    public TaoCanIMMessage taocanID(String taocanID) {
        this.taocanID = taocanID;
        return this;
    }

    public TaoCanIMMessage taocanName(String name) {
        taocanName = name;
        return this;
    }

    public TaoCanIMMessage taocanDes(String des) {
        taocanDes = des;
        return this;
    }

    public TaoCanIMMessage coverImageUrl(String url) {
        coverImgUrl = url;
        return this;
    }

    public TaoCanIMMessage maketPrice(double price) {
        maketPrice = price;
        return this;
    }

    /**
     * The setter is spelled oringinPrice while the getter is getOriginPrice; both work on
     * originPrice.
     */
    public TaoCanIMMessage oringinPrice(double price) {
        originPrice = price;
        return this;
    }

    public String getTaocanTitle() {
        return taocanTitle;
    }

    public String getTaocanID() {
        return taocanID;
    }

    public String getTaocanName() {
        return taocanName;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public double getMaketPrice() {
        return maketPrice;
    }

    public double getOriginPrice() {
        return originPrice;
    }

    public String getTaocanDes() {
        return taocanDes;
    }

    @Override
    public MessageTranslator getTranslate() {
        // The translator is looked up on every call rather than cached, so whatever BellKit holds
        // for 3 at that moment is used.
        return BellKit.getInstance().getTranslate(3);
    }
}
