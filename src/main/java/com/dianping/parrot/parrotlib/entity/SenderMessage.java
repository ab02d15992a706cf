/*
 * Mutable message to send, built through a constructor or chained setters, that dispatches itself:
 * sendMessage asks its Sender kind for a transmitter and passes itself along. shopId serves as the
 * recipient id and userId as the sender id. During media delivery, updateMessage rewrites the body
 * in place with the uploaded URL.
 */
package com.dianping.parrot.parrotlib.entity;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;

public class SenderMessage implements ParrotMessage{
    private int appId;
    private Sender sender;
    private String message;
    /**
     * Stored as text but parsed as an integer by TextSendHelper, so it must be set to a numeric
     * string before a text send. Neither constructor sets it.
     */
    private String type;
    private String shopId;//toId
    private String userId;//fromId
    /**
     * Width and height are passed only to the image upload and stay 0 unless set.
     */
    private int width;
    private int height;
    private String extraData;

    /**
     * Leaves type, extraData, width and height unset.
     */
    public SenderMessage(int appId, Sender sender, String shopId, String userId, String message){
        this.appId = appId;
        this.sender = sender;
        this.shopId = shopId;
        this.userId = userId;
        this.message = message;
    }

    public SenderMessage(int appId, Sender sender, String shopId, String userId, String message, String extraData){
        this.appId = appId;
        this.sender = sender;
        this.shopId = shopId;
        this.userId = userId;
        this.message = message;
        this.extraData = extraData;
    }

    public SenderMessage(){

    }

    public static SenderMessage build(){
        return new SenderMessage();
    }

    public SenderMessage extraData(String extraData){
        this.extraData = extraData;
        return this;
    }

    public SenderMessage height(int height){
        this.height = height;
        return this;
    }

    public SenderMessage width(int width){
        this.width = width;
        return this;
    }

    public SenderMessage appId(int appId){
        this.appId = appId;
        return this;
    }

    public SenderMessage shopId(String shopId){
        this.shopId = shopId;
        return this;
    }

    public SenderMessage userId(String userId){
        this.userId = userId;
        return this;
    }

    public SenderMessage message(String message){
        this.message = message;
        return this;
    }

    public SenderMessage sender(Sender sender){
        this.sender = sender;
        return this;
    }

    public SenderMessage type(String type){
        this.type = type;
        return this;
    }


    public int getAppId(){
        return appId;
    }

    public Sender getSender(){
        return sender;
    }

    public String getToId(){
        return shopId;
    }

    public String getFromId(){
        return userId;
    }

    public String getMessage(){
        return message;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public String getType(){
        return type;
    }

    public String getExtraData(){
        return extraData;
    }

    /**
     * Replaces the body on this same object and returns it, so every existing reference sees the
     * new text.
     */
    public ParrotMessage updateMessage(String msg){
        this.message = msg;
        return this;
    }

    public ParrotMessage updateMessage(String msg, String extraData){
        this.message = msg;
        this.extraData = extraData;
        return this;
    }

    @Override
    public void sendMessage(SendCallBack sendCallBack){
        // sender must be set first; a null sender fails here before any callback runs.
        getSender().createSender().transmitMessage(this, sendCallBack);
    }
}
