/*
 * Adapts the three Tencent IUiListener callbacks for a QQ or QZONE share into local reporting.
 * Each callback first handles the user message cached in ShareMessageCache, then forwards a
 * ShareStatus to the optional OnShareListener. It then logs a statistics event through
 * reportStatistics and sends a Skyeye result through reportResult, always in that order. The four
 * fields are set once in the constructor and read by every callback. The share type selects the
 * tags and the Skyeye keys.
 */
package com.sankuai.android.share.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;
import com.sankuai.android.share.ShareMessageCache;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.util.ShareStatisticsUtil;
import com.sankuai.meituan.skyeye.library.core.SkyeyeReporter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QQShareListener implements IUiListener {

    private OnShareListener listener;
    private Context context;
    private IShareBase.ShareType shareType;
    private ShareBaseBean shareBean;

    static {
        b.a("104d9d1ab70c1c06badc6225c9f1a23c");
    }

    /**
     * Any argument may be null. Listener and context are checked before use, and shareBean is
     * checked before its fields are read. A shareType other than QQ or QZONE gives empty title
     * tags and no Skyeye event.
     */
    public QQShareListener(OnShareListener listener, Context context, IShareBase.ShareType shareType, ShareBaseBean shareBean) {
        this.listener = listener;
        this.context = context;
        this.shareType = shareType;
        this.shareBean = shareBean;
    }

    /**
     * On success this caches the share_success string resource when a context exists and reports
     * COMPLETE. It then logs result "success" with sort "-999" and sends a success event.
     */
    @Override
    public void onComplete(Object response) {
        if (context != null) {
            ShareMessageCache.putMessageRes(context, R.string.share_success);
        }
        if (listener != null) {
            listener.share(shareType, OnShareListener.ShareStatus.COMPLETE);
        }
        reportStatistics("success", "-999");
        reportResult(shareType, true);
    }

    /**
     * The SDK's error message is cached only when both error and context are non-null. The
     * statistics event carries the same sort "-999" as success, so only the result field tells
     * them apart.
     */
    @Override
    public void onError(UiError error) {
        if (error != null && context != null) {
            ShareMessageCache.putMessage(context, error.errorMessage);
        }
        if (listener != null) {
            listener.share(shareType, OnShareListener.ShareStatus.FAILED);
        }
        reportStatistics("fail", "-999");
        reportResult(shareType, false);
    }

    /**
     * No message is cached on cancel. The listener gets CANCEL, but statistics record result
     * "fail" with sort "2", which is what distinguishes a cancel from an error there. Skyeye
     * receives a failure.
     */
    @Override
    public void onCancel() {
        if (listener != null) {
            listener.share(shareType, OnShareListener.ShareStatus.CANCEL);
        }
        reportStatistics("fail", "2");
        reportResult(shareType, false);
    }

    /**
     * Sends at most one Skyeye event under category biz_share, keyed by share type and outcome.
     * Failure events also carry a Chinese description. For other share types the tag map is built
     * but nothing is sent. The belongPage tag is the current SharePage name.
     */
    private void reportResult(IShareBase.ShareType shareType, boolean shareResult) {
        Map<String, Object> hashMapTag = new HashMap<String, Object>();
        hashMapTag.put("belongPage", com.meituan.android.base.share.SharePage.getPageName());
        if (shareType == IShareBase.ShareType.QQ) {
            if (shareResult) {
                SkyeyeReporter.report("biz_share", "qq_friend_share", "qq_friend_share_success", hashMapTag);
            } else {
                SkyeyeReporter.report("biz_share", "qq_friend_share", "qq_friend_share_fail", "QQ好友分享失败", hashMapTag);
            }
        } else if (shareType == IShareBase.ShareType.QZONE) {
            if (shareResult) {
                SkyeyeReporter.report("biz_share", "qq_qzone_share", "qq_qzone_share_success", hashMapTag);
            } else {
                SkyeyeReporter.report("biz_share", "qq_qzone_share", "qq_qzone_share_fail", "QQ空间分享失败", hashMapTag);
            }
        }
    }


    /**
     * The event is dropped unless result is non-empty and Statistics is initialised. Otherwise the
     * tag map is built and passed with fixed string identifiers to ShareStatisticsUtil.logEvent.
     */
    private void reportStatistics(String result, String sort) {
        if (!TextUtils.isEmpty(result) && Statistics.isInitialized()) {
            Map<String, Object> hashMapTag = new HashMap<String, Object>();
            if (shareType == IShareBase.ShareType.QQ) {
                hashMapTag.put("title", "qq");
                hashMapTag.put("title_name", "QQ好友");
            } else if (shareType == IShareBase.ShareType.QZONE) {
                hashMapTag.put("title", "qqzone");
                hashMapTag.put("title_name", "QQ空间");
            } else {
                hashMapTag.put("title", "");
                hashMapTag.put("title_name", "");
            }
            hashMapTag.put("result", result);

            // With a bean present, bg_name and bu_name turn null or empty into "", while cid and
            // type are stored as returned. Without a bean, all four tags are "".
            if (shareBean != null) {
                hashMapTag.put("bg_name", TextUtils.isEmpty(shareBean.getBgName()) ? "" : shareBean.getBgName());
                hashMapTag.put("bu_name", TextUtils.isEmpty(shareBean.getBuName()) ? "" : shareBean.getBuName());
                hashMapTag.put("cid", shareBean.getCid());
                hashMapTag.put("type", getContentType());
            } else {
                hashMapTag.put("bg_name", "");
                hashMapTag.put("bu_name", "");
                hashMapTag.put("cid", "");
                hashMapTag.put("type", "");
            }
            // These tags repeat the null check inline and pass the bean's title, content and image
            // URL through as returned.
            hashMapTag.put("main_title", shareBean != null ? shareBean.getTitle() : "");
            hashMapTag.put("sub_title", shareBean != null ? shareBean.getContent() : "");
            hashMapTag.put("image_url", shareBean != null ? shareBean.getImageUrl() : "");
            hashMapTag.put("wxapp", "");
            hashMapTag.put("pagenm", com.meituan.android.base.share.SharePage.getPageName());
            hashMapTag.put("sort", sort);
            hashMapTag.put("appshare", shareBean != null ? shareBean.getAppShare() : "");

            ShareStatisticsUtil.logEvent(context, "b_e7rrs", "c_sxr976a", hashMapTag);
        }
    }

    /**
     * Dereferences shareBean without a check, so it is called only from the non-null branch above.
     * It returns "H5" when the bean has a URL or isH5Share is true. Otherwise it returns "图片" if
     * an image URL is set, and "" if not. Example: no URL, not H5, image URL set gives "图片".
     */
    private String getContentType() {
        if (TextUtils.isEmpty(shareBean.getUrl()) && !shareBean.isH5Share()) {
            if (!TextUtils.isEmpty(shareBean.getImageUrl())) {
                return "图片";
            }
            return "";
        } else {
            return "H5";
        }
    }
}
