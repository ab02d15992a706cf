/*
 * Shares content to Sina Weibo and reports the outcome back to the caller. onCreate takes the
 * pending share from the static SinaHelper.sWeiboShareHolder and launches the Weibo client. The
 * client's reply arrives through onNewIntent, which hands it to the Weibo API, which in turn calls
 * onResponse. Both the early-failure path and onResponse notify the static
 * SinaHelper.sShareResultListener and put "shareChannel" and "shareResult_new" extras into a
 * RESULT_OK intent. They then clear the listener so it fires at most once per share. The holder
 * must be set before this activity starts.
 */
package com.dianping.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dianping.app.DPActivity;
import com.dianping.dppos.R;
import com.dianping.share.thirdparty.sinaapi.SinaHelper;
import com.dianping.share.util.ShareUtil;
import com.meituan.android.paladin.b;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class WeiboSDKShareActivity extends DPActivity implements IWeiboHandler.Response {
    private String gaUserInfo;

    static {
        b.a("ba4704667a6878d5e2d1537720988ca4");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With nothing to share, the activity shows a toast and closes without setting a result.
        if (null == SinaHelper.sWeiboShareHolder) {
            ShareUtil.showToast(this, "分享内容为空");
            finish();
            return;
        } else if (!SinaHelper.isWeiboAppInstalled(this, true)
                || !SinaHelper.share(this, SinaHelper.sWeiboShareHolder.title,
                SinaHelper.sWeiboShareHolder.content, SinaHelper.sWeiboShareHolder.bitmap,
                SinaHelper.sWeiboShareHolder.webUrl)) {
            // 未安装微博客户端或调起分享失败时，直接回传失败结果
            Intent intent = new Intent();
            intent.putExtra("shareChannel", "新浪微博");
            if (SinaHelper.sShareResultListener != null) {
                SinaHelper.sShareResultListener.onResult("新浪微博", "fail");
            }
            intent.putExtra("shareResult_new", "fail");
            SinaHelper.sShareResultListener = null;

            // The result code is RESULT_OK even on failure, so callers must read the outcome from
            // the "shareResult_new" extra.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // finish() does not return, so this line also runs after the failure branch. The holder is
        // cleared either way, so a later launch cannot resend stale content.
        gaUserInfo = (SinaHelper.sWeiboShareHolder).gaUserInfo;
        SinaHelper.sWeiboShareHolder = null;
    }

    /**
     * @see {@link android.app.Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWeiboShareAPI weiboAPI = SinaHelper.getWeiboAPI(this);
        if (weiboAPI != null) {
            // Parses the Weibo client's reply from the intent and calls back onResponse, with this
            // activity as the handler.
            weiboAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * 接收微博客户端返回的分享结果，并回传给调用方。
     *
     * @param baseResp 微博返回的数据对象
     * @see {@link IWeiboShareAPI#handleWeiboResponse}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        Intent intent = new Intent();
        intent.putExtra("shareChannel", "新浪微博");
        // Codes map 0 to success, 1 to cancel and 2 to fail. Any other code leaves
        // "shareResult_new" unset, but the listener is still cleared and the activity still
        // finishes.
        switch (baseResp.errCode) {
            case 0:
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "success");
                }
                intent.putExtra("shareResult_new", "success");
                break;
            case 2:
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "fail");
                }
                intent.putExtra("shareResult_new", "fail");
                break;
            case 1:
                if (SinaHelper.sShareResultListener != null) {
                    SinaHelper.sShareResultListener.onResult("新浪微博", "cancel");
                }
                intent.putExtra("shareResult_new", "cancel");
                break;
            default:
                break;
        }
        SinaHelper.sShareResultListener = null;
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    protected int activityTheme() {
        return R.style.Theme_DianpingNoTitle;
    }
}
