/*
 * Holds an adaptive heartbeat interval in seconds. While probing, successful checks raise curHeart
 * by step from minHeart until it settles as stable at maxHeart, and failures fall back. detectType
 * 0 means stable, 1 means probing and 2 means fixed.
 */
package com.sankuai.xm.login.manager.heartbeat;

import java.io.Serializable;

public class HeartBeat implements Serializable {
    int minHeart = 270;     //最小探活时间
    int maxHeart = 600;     //最大探活时间
    int step = 60;          //步长
    int successHeart = minHeart;    //上次成功探活时间
    int curHeart = successHeart;        //当前探活时间
    int detectType = 1;      // 探活还是稳定维持心跳
    long markTime = 0;      // 时间戳

    static {
        com.meituan.android.paladin.b.a("bf6abdf08a9a1212e42412df4b8ead47");
    }

    public boolean isStable() {
        return detectType == 0;
    }

    public boolean isProbe() {
        return detectType == 1;
    }

    public boolean isFixed(){
        return detectType == 2;
    }

    public void setDetectType(int detectType) {
        this.detectType = detectType;
    }

    public void markDetectTimeStamp() {
        markTime = System.currentTimeMillis();
    }

    public boolean isValidDetect() {
        if (markTime == 0) {
            return false;
        }
        // This is false until markDetectTimeStamp has run; after that it is true once curHeart
        // seconds have passed since the mark.
        return (System.currentTimeMillis() - markTime) >= curHeart * 1000L;
    }

    /**
     * Tracing from 270 gives 330, 390, up to 570, then 630, which is not clamped yet; the next
     * call sees 630 >= 600, sets both values to 600 and switches to stable.
     */
    public void increaseStep() {
        if (curHeart >= maxHeart) {
            curHeart = maxHeart;
            successHeart = maxHeart;
            detectType = 0;
        } else {
            successHeart = curHeart;
            curHeart += step;
        }
    }

    /**
     * A failed probe returns to the last interval that worked and becomes stable unless that
     * interval is minHeart; a failure while stable restarts probing from minHeart; fixed mode is
     * left unchanged.
     */
    public void detectFailed() {
        if (isProbe()) {
            if (successHeart <= minHeart) {
                curHeart = minHeart;
                detectType = 1;
            } else {
                curHeart = successHeart;
                detectType = 0;
            }
        } else if (isStable()){
            curHeart = minHeart;
            successHeart = curHeart;
            detectType = 1;
        }
    }

}
