package com.meituan.doraemon.share;

import android.app.Activity;

public interface IShareAdapter {

    /**
     * 调用分享的公共接口。
     *
     * @param activity  当前承载小程序的Activity
     * @param shareInfo 分享信息
     */
    void toShare(Activity activity, MCShareInfo shareInfo);

}
