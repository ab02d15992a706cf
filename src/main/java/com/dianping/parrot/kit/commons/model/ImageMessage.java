/*
 * Image message that adds a local path, small and large remote URLs, a bitmap and a width and
 * height to BaseMessage, and uses translator index 2. Several inherited chained setters are
 * overridden only to return ImageMessage, so a chain such as
 * build().messageId(id).remoteSmallURL(url) keeps the subtype. Inherited setters that are not
 * overridden, such as order, jumpUrl or telNo, still return BaseMessage, so image-specific setters
 * must come before them in a chain.
 */
package com.dianping.parrot.kit.commons.model;

import android.graphics.Bitmap;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.meituan.android.paladin.b;

/**
 * 图片信息Model
 */
public class ImageMessage extends BaseMessage {
    static {
        b.a("e020e2390c3de92179b62c789420d7be");
    }

    private String localPath;
    private String remoteSmallURL;
    private String remoteLargeURL;

    private Bitmap image;

    /**
     * Both default to 0 until set; no scaling is applied here.
     */
    private float width;
    private float height;

    public String getRemoteSmallURL() {
        return remoteSmallURL;
    }

    public String getRemoteLargeURL() {
        return remoteLargeURL;
    }

    public String getLocalPath() {
        return localPath;
    }


    public Bitmap getImage() {
        return image;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public ImageMessage remoteSmallURL(String url) {
        this.remoteSmallURL = url;
        return this;
    }

    public ImageMessage remoteLargeURL(String url) {
        this.remoteLargeURL = url;
        return this;
    }

    public ImageMessage localPath(String path) {
        this.localPath = path;
        return this;
    }

    public ImageMessage image(Bitmap bitmap) {
        this.image = bitmap;
        return this;
    }

    public ImageMessage width(float width) {
        this.width = width;
        return this;
    }

    public ImageMessage height(float height) {
        this.height = height;
        return this;
    }

    /**
     * A static method, so it hides BaseMessage.build rather than overriding it; call it on
     * ImageMessage to get this subtype.
     */
    public static ImageMessage build() {
        return new ImageMessage();
    }

    /**
     * The covariant return type is what lets image-specific setters follow in the same chain;
     * without it the chain would compile only against BaseMessage.
     */
    @Override
    public ImageMessage messageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    @Override
    public ImageMessage selfId(String selfId) {
        this.selfId = selfId;
        return this;
    }

    @Override
    public ImageMessage selfName(String selfName) {
        this.selfName = selfName;
        return this;
    }

    @Override
    public ImageMessage selfAvatar(String selfAvatar) {
        this.selfAvatar = selfAvatar;
        return this;
    }

    @Override
    public ImageMessage peerId(String peerId) {
        this.peerId = peerId;
        return this;
    }

    @Override
    public ImageMessage peerName(String peerName) {
        this.peerName = peerName;
        return this;
    }

    @Override
    public ImageMessage peerAvatar(String peerAvatar) {
        this.peerAvatar = peerAvatar;
        return this;
    }

    @Override
    public ImageMessage dateTime(String dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    @Override
    public ImageMessage messageSummary(String messageSummary) {
        this.messageSummary = messageSummary;
        return this;
    }

    @Override
    public ImageMessage messageBody(String messageBody) {
        this.messageBody = messageBody;
        return this;
    }

    @Override
    public ImageMessage sendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
        return this;
    }

    @Override
    public ImageMessage messageType(IMsgType type) {
        this.messageType = type;
        return this;
    }

    @Override
    public ImageMessage isSender(boolean isSender) {
        this.isSender = isSender;
        return this;
    }

    /**
     * Index 2 selects the image translator, where BaseMessage uses index 0.
     */
    @Override
    public MessageTranslator getTranslate() {
        return BellKit.getInstance().getTranslate(2);
    }
}
