/*
 * Tunable limits with defaults; StoreManager copies the three file limits when it is built, so
 * later changes here do not reach an existing StoreManager.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

public class StoreUploadConfigs {
    //移动网络流量上传上限，1M
    public long MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT = (1 * 1024 * 1024);
    //数据上传的阈值
    public int MAX_UPLOAD_NUMBER = 100;
    //上传全部数据的时间间隔，5分钟
    public long UPLOAD_ALL_DATA_TIME_GAP_LIMIT= (5 * 60 * 1000);

    public int MAX_LOCAL_RESULT_FILE_COUNT = 30; //最多存储30个文件
    public long SINGLE_FILE_MAX_SIZE = (50 * 1024);//50kb
    public int MAX_ITEM_NUM_IN_ONE_FILE = 100; //最多一块最多100item
}
