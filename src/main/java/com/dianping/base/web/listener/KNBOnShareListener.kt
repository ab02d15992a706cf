/*
 * Turns share callbacks into two hooks. A COMPLETE status calls onSucceed with the share type's
 * ordinal. Any other status, null included, calls onFailed with -300 and "unshare".
 */
package com.dianping.base.web.listener

import com.dianping.utils.MerLogger
import com.sankuai.android.share.interfaces.IShareBase
import com.sankuai.android.share.interfaces.OnShareListener

abstract class KNBOnShareListener : OnShareListener{
    override fun share(type: IShareBase.ShareType, status: OnShareListener.ShareStatus?) {
        // Channel numbers follow ShareType declaration order, so reordering that enum changes
        // them.
        val channel: Int = type.ordinal
        if (status === OnShareListener.ShareStatus.COMPLETE) {
            MerLogger.i("Share","channel: $status channle: $channel")
            onSucceed(channel)
        } else {
            MerLogger.i("zh_share", "channel: $status unshare: $channel")
            onFailed(-300, "unshare")
        }
    }

    abstract fun onFailed(code:Int, reason: String)
    abstract fun onSucceed(channel: Int)
}
