/*
 * Serializable holder that pairs one contact's MessageWithAM.AMInfo with a PubChatList of chat
 * data, set through the constructor or the setters.
 */
package com.dianping.im.model;

import com.sankuai.xm.pub.PubChatList;

import java.io.Serializable;

/**
 * 封装联系人信息和最近聊天记录
 */
public class AMContactChatWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither field is checked for null here; callers get back exactly what was stored.
	 */
	private MessageWithAM.AMInfo contactInfo;
	private PubChatList chatInfo;

	public AMContactChatWrapper(MessageWithAM.AMInfo contactInfo, PubChatList chatInfo) {
		this.contactInfo = contactInfo;
		this.chatInfo = chatInfo;
	}

	public MessageWithAM.AMInfo getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(MessageWithAM.AMInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public PubChatList getChatInfo() {
		return chatInfo;
	}

	public void setChatInfo(PubChatList chatInfo) {
		this.chatInfo = chatInfo;
	}

}
