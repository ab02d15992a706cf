/*
 * Chat message that carries a physician card: an id, name, description, title and cover image URL.
 * Fields are set through chained setters that each return this, usually starting from build(). The
 * translator reads them back when sending, and the view holder reads them when binding.
 */
package com.dianping.communication.plugins.physician;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

public class PhysicianMessage extends BaseMessage {

    /**
     * Sent as the message body by the translator; the card itself does not display it.
     */
    private  String  physicianID;
    private String physicianName;           //医师name
    private String physicianDes;            //医师简介
    private String physicianTitle;          //医师职称
    private String coverImgUrl;             //封面图链接

    static {
        PaladinResources.register("e21119b750636ce00a837feaab4f7220");
    }

    public PhysicianMessage(){}

    /**
     * Same as the public constructor, but lets callers start a setter chain, e.g.
     * build().physicianID(id).physicianName(name).
     */
    public static PhysicianMessage build() {
        return new PhysicianMessage();
    }

    public PhysicianMessage physicianID(String physicianID) {
        this.physicianID = physicianID;
        return this;
    }

    public PhysicianMessage physicianName(String physicianName) {
        this.physicianName = physicianName;
        return this;
    }

    public PhysicianMessage physicianDes(String physicianDes) {
        this.physicianDes = physicianDes;
        return this;
    }

    public PhysicianMessage coverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
        return this;
    }

    public PhysicianMessage physicianTitle(String physicianTitle) {
        this.physicianTitle = physicianTitle;
        return this;
    }

    public String getPhysicianID() {
        return physicianID;
    }

    public String getPhysicianName() {
        return physicianName;
    }

    public String getPhysicianDes() {
        return physicianDes;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getPhysicianTitle() {
        return physicianTitle;
    }
}
