/*
 * Plain holder for a location's name, snapshot and coordinates.
 */
package com.sankuai.xm.im;

/***
 * 表示历史消息中的GPS类型
 */

public class IMGPSInfo {
    public String name;   // 地址名称
    public String imgUrl; //地址的截图
    public double longitude;
    public double latitude;
}
