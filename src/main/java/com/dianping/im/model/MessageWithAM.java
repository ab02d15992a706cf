/*
 * Serializable model with two lists, message categories and AMInfo contact records, reached
 * through plain getters and setters that do no checks. AMInfo holds one contact's two ids, name,
 * mobile, hasDX flag, introduction and an attached DPObject.
 */
package com.dianping.im.model;

import com.dianping.archive.DPObject;

import java.io.Serializable;
import java.util.List;

public class MessageWithAM implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Both lists stay null until their setters are called.
	 */
	private List<MessageCategory> msgs;
	private List<AMInfo> ams;
	
	/**
	 * Returns the serial version constant, 1, which Java serialization compares between the writer
	 * and the reader.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	public List<MessageCategory> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<MessageCategory> msgs) {
		this.msgs = msgs;
	}
	public List<AMInfo> getAms() {
		return ams;
	}
	public void setAms(List<AMInfo> ams) {
		this.ams = ams;
	}

	public static class AMInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * With the no-argument constructor pubid stays -1 while peerid stays 0.
		 */
		private long pubid = -1;
		private long peerid;
		private String name;
		private String mobile;
		private boolean hasDX;
		private String introduction;
		/**
		 * Each AMInfo starts with its own empty DPObject, so getDpObject returns non-null unless
		 * setDpObject was given null.
		 */
		private DPObject dpObject = new DPObject();
		
		public AMInfo(){
		}

		
		/**
		 * 构造函数
		 * @param pubid
		 * @param peerid
		 * @param name
		 * @param mobile
		 * @param hasDX
		 * @param introduction
		 */
		public AMInfo(long pubid, long peerid, String name, String mobile,
				boolean hasDX, String introduction) {
			// The six-argument constructor leaves dpObject at its empty default.
			super();
			this.pubid = pubid;
			this.peerid = peerid;
			this.name = name;
			this.mobile = mobile;
			this.hasDX = hasDX;
			this.introduction = introduction;
		}

		public void setDpObject(DPObject dpObject){
			this.dpObject = dpObject;
		}

		
		/**
		 * @return the dpObject
		 */
		public DPObject getDpObject() {
			return dpObject;
		}


		public String getIntroduction() {
			return introduction;
		}

		public void setIntroduction(String introduction) {
			this.introduction = introduction;
		}

		public void setHasDX(boolean hasDX) {
			this.hasDX = hasDX;
		}

		public boolean isHasDX() {
			return hasDX;
		}

		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public long getPeerid() {
			return peerid;
		}

		public void setPeerid(long peerid) {
			this.peerid = peerid;
		}

		public long getPubid() {
			return pubid;
		}

		public void setPubid(long pubid) {
			this.pubid = pubid;
		}
		
		
	}

	
}
