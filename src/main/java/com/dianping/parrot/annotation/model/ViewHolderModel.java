/*
 * Mutable record of an extra name, send and receive layout ids as ints, and a view-holder class
 * name, built via the static factory or the constructor and exposed as public fields and through
 * getters and setters.
 */
package com.dianping.parrot.annotation.model;

import com.meituan.android.paladin.PaladinResources;

public class ViewHolderModel {
    public String extraName;
    /**
     * Held as int, unlike the string layout ids in DataInfo.
     */
    public int sendLayoutId;
    public int receiveLayoutId;
    public String viewHolderClass;

    public ViewHolderModel(String extraName, int sendLayoutId, int receiveLayoutId, String viewHolderClass) {
        this.extraName = extraName;
        this.sendLayoutId = sendLayoutId;
        this.receiveLayoutId = receiveLayoutId;
        this.viewHolderClass = viewHolderClass;
    }

    static {
        PaladinResources.register("1c7b237d922517b071c2fd0d23617f40");
    }

    /**
     * Arguments pass straight through in constructor order, so the send id precedes the receive
     * id.
     */
    public static ViewHolderModel build(String name, int sendId, int receiveId, String viewHolderClass) {
        return new ViewHolderModel(name, sendId, receiveId, viewHolderClass);
    }

    public String getExtraName() {
        return extraName;
    }

    public int getSendLayoutId() {
        return sendLayoutId;
    }

    public int getReceiveLayoutId() {
        return receiveLayoutId;
    }

    public String getViewHolderClass() {
        return viewHolderClass;
    }

    public void setExtraName(String name) {
        this.extraName = name;
    }

    public void setSendLayoutId(int sendLayoutId) {
        this.sendLayoutId = sendLayoutId;
    }

    public void setReceiveLayoutId(int receiveLayoytId) {
        this.receiveLayoutId = receiveLayoytId;
    }

    public void setViewHolderClass(String viewHolderClass) {
        this.viewHolderClass = viewHolderClass;
    }

    @Override
    public String toString() {
        // Layout ids print as plain numbers; extraName is the only quoted field.
        return "ViewHolderModel{" +
                "extraName='" + extraName + '\'' +
                ", sendLayoutId=" + sendLayoutId +
                ", receiveLayoutId=" + receiveLayoutId +
                ", viewHolderClass=" + viewHolderClass +
                '}';
    }
}
