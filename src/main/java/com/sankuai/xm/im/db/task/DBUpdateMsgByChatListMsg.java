/*
 * Stores messages from a received chat list that are missing from the local message tables, so
 * that every chat list entry has a matching stored message. Category 1 messages are checked
 * against the private table and category 2 against the group table, by uuid. Missing ones are
 * rewritten by processMsg and then inserted in one batch per table. Null entries and other
 * categories are ignored.
 */
package com.sankuai.xm.im.db.task;

import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于：当接收到的ChatList中的消息insert fail的情况
 */
public class DBUpdateMsgByChatListMsg implements Runnable {

	private IMMgr mIMMgr = null;
	/**
	 * The caller's message objects; processMsg changes them in place.
	 */
	private List<MsgInfo> mMsgList = null;
	
	public DBUpdateMsgByChatListMsg(IMMgr iMmgr, List<MsgInfo> msgList) {
		mIMMgr = iMmgr;
		mMsgList = msgList;
	}
	
	@Override
	public void run() {
		if(mMsgList==null || mMsgList.size()==0)
			return ;
		
		DBService.MsgTable table = DBService.getInstance().getMsgTable();
		DBService.GrpMsgTable grpTable = DBService.getInstance().getGrpMsgTable();
		List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();
		List<MsgInfo> grpMsgInfoList = new ArrayList<MsgInfo>();

		// Checks each message against the table for its category; only messages not already stored
		// are collected.
		for(MsgInfo t:mMsgList) {
			if(t==null) continue;
			/*将未接受到的消息insert，保证chatlist中的消息均在msg表中存在
			 * !!!但是文件相关类型的消息只能提供一些基本的信息，并不能保证文件消息一定能正常下载或者重发
			 * */
			if(t.category == 1) {
				// 单聊消息
				if(table!=null && table.getMsg(t.msgUuid)==null) {
					msgInfoList.add(processMsg(t));
				}
			} else if(t.category == 2) {
				// 群聊消息
				if(grpTable!=null && grpTable.getGrpMsg(t.msgUuid)==null) {
					grpMsgInfoList.add(processMsg(t));
				}
			}
		}
		if(msgInfoList.size()>0) {
			// The table is non-null here, because messages are only collected when their table
			// exists.
			table.addMsgs(msgInfoList);
		}
		if(grpMsgInfoList.size()>0) {
			grpTable.addGrpMsgs(grpMsgInfoList);
		}
	}
	
	/**
	 * Sets fileStatus 11 and flag -1, then points the content at a local path chosen by message
	 * type. Type 4 uses the image folder, adding thumbnail and normal path variants. Type 8 uses
	 * the file folder. Type 2 uses the voice folder with an .amr name. Other types keep their
	 * content.
	 */
	private MsgInfo processMsg(MsgInfo info) {
		info.fileStatus = 11;
		info.flag = -1;
		
    	String name = info.msgUuid;
    	switch(info.msgtype) {
    		case 4:
    			name = name + "." + ImageUtils.imageTypeInt2String(info.reserve32_1);
    			info.content = mIMMgr.getImgFolder() + name;
    			info.reserve_string1 = mIMMgr.getImgFolder() + info.msgUuid + "_thumbnail" + ".jpg";
    			info.reserve_string2 = mIMMgr.getImgFolder() + info.msgUuid + "_normal" + ".jpg";
    			break;
    		case 8:
    			// The file name is the send stamp, a dash and the last path part of
    			// content_reserve1; for example stamp 1700 with a/b/doc.pdf gives 1700-doc.pdf
    			// under the file folder.
    			info.content = mIMMgr.getFileFolder() + Long.toString(info.sstamp) + "-" + baseName(info.content_reserve1);
    			break;
    		case 2:
    	    	name =  name + ".amr";
    	    	info.content = mIMMgr.getVmFolder() + name;
    			break;
    	}
    	
    	return info;
	}

	/**
	 * Keeps only the last part of a path, and returns null for null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		return new File(name).getName();
	}
}
