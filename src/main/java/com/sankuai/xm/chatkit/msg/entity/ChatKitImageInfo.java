package com.sankuai.xm.chatkit.msg.entity;

/**
 * A plain holder. Unset sizes read as zero and unset strings as null.
 */
public class ChatKitImageInfo {

	// 缩略图宽
	public int thumbnailWidth;
	// 缩略图高
	public int thumbnailHeight;
	// 本地图片地址
	public String picPath;
	// 图片类型 (gif)
	public String type;
}
