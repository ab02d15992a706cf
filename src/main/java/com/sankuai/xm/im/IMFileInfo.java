package com.sankuai.xm.im;

/**
 * File attachment. size is in bytes, and as an int it cannot exceed 2147483647, about 2 GB.
 */
public class IMFileInfo {
	// 文件名称
	public String name;
	// 文件路径
	public String path;
	// 文件大小 byte
	public int size;
	// 文件类型
	public String format;
	// url地址
	public String url;
	// token
	public String token;
}
