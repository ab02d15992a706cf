/*
 * Navigation modes (unknown, vehicle, pedestrian, riding), each carrying a display label and an
 * integer code, with -1 for unknown.
 */
package com.meituan.android.common.locate.navipos;

public enum NaviTypeEnum {

    UNKNOW("未知", -1),
    VEHICLE("车辆模式",1),
    PEDESTRIAN("行人模式",2),
    RIDE("骑行模式",3);

    private String naviType;
    private int num;

    NaviTypeEnum(String naviType, int num){
        this.naviType = naviType;
        this.num = num;
    }
}
