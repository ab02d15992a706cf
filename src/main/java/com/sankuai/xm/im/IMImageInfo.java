package com.sankuai.xm.im;

/**
 * Image attachment with thumbnail, normal and original variants. originSize is in bytes.
 */
public class IMImageInfo {
	// 上传成功的token
	public String token;

	// 缩略图的url
	public String thumbnailUrl;

	// 缩略图的真实宽度
	public int thumbnailWidth;

	// 缩略图的真实高度
	public int thumbnailHeight;

	// 缩略图的路径
	public String thumbnailPath;

	// 本地图片路径
	public String localPath;

	// 原图的尺寸大小（单位字节）
	public int originSize;

	// 普通图的url
	public String normalUrl;

	// 原图的url
	public String originUrl;

	// 是否发送原图
	public boolean uploadOrigin = false;

	// 图片的后缀类型
	public String type;
}
