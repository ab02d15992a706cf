/*
 * Holds one group-deal chat message: title, deal ID, name, cover image URL and two prices. Each is
 * set through a chained builder-style setter that returns this. TuanMessageTranslator fills it
 * from received data and sends only its deal ID, and TuanItemInChatViewHolder reads it for
 * display.
 */
package com.dianping.communication.plugins.tuan;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.PaladinResources;

public class TuanIMMessage extends BaseMessage {

    private String tuanTitle;
    private String dealID;
    private String tuanName;
    private String coverImgUrl;
    /**
     * TuanMessageTranslator fills this from the send unit's salePrice, and the view holder shows
     * it as the plain, unstruck price.
     */
    private double maketPrice;
    /**
     * Filled from the send unit's marketPrice and shown struck through.
     */
    private double originPrice;

    static {
        PaladinResources.track("67b57c52190e69ff183868aa5734043e");
    }

    public static TuanIMMessage build() {
        return new TuanIMMessage();
    }

    public TuanIMMessage tuanTitle(String tuanTitle) {
        this.tuanTitle = tuanTitle;
        return this;
    }

    public TuanIMMessage dealID(String dealID) {
        this.dealID = dealID;
        return this;
    }

    public TuanIMMessage tuanName(String tuanName) {
        this.tuanName = tuanName;
        return this;
    }

    public TuanIMMessage coverImageUrl(String url) {
        this.coverImgUrl = url;
        return this;
    }

    public TuanIMMessage maketPrice(double price) {
        this.maketPrice = price;
        return this;
    }

    public TuanIMMessage oringinPrice(double price) {
        this.originPrice = price;
        return this;
    }

    public String getTuanTitle() {
        return tuanTitle;
    }

    public String getDealID() {
        return dealID;
    }

    public String getTuanName() {
        return tuanName;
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

    @Override
    public MessageTranslator getTranslate() {
        // Looks up the translator registered for type 6, matching TuanFuntionItem.getType and the
        // view holder's viewType.
        return BellKit.getInstance().getTranslate(6);
    }
}
