package com.dianping.web.zeus.jshandler;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dianping.base.activity.DPActivity;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class CheckDealJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        if (jsHost().getContext() instanceof DPActivity) {
            ((DPActivity) jsHost().getContext()).showProgressDialog("正在处理");
        }

        // The background thread only waits and then hands off to handler, so the navigation and
        // the post run on the handler's thread rather than this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupted sleep sends no message, so neither navigation nor the result
                    // post happens.
                    e.printStackTrace();
                }
            }
        }).start();

        // Registration comes well before the delayed post, so the NoSubscriberEvent from an
        // unclaimed result reaches onEvent.
        EventBus.getDefault().register(this);

        jsCallback();
    }


    /**
     * Created with no Looper argument, so it is bound to the thread that constructs this handler
     * object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (jsHost().getContext() instanceof DPActivity) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuancheck"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((DPActivity) jsHost().getContext()).startActivity(intent);
                    }
                    // Each argument is guarded against a null argsJson and falls back to false or
                    // an empty string.
                    boolean reject = jsBean().argsJson == null ? false : jsBean().argsJson.optBoolean("reject");
                    String dealGroupId = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("dealGroupId");
                    String beginDate = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("beginDate");
                    EventBus.getDefault().post(new CheckDealResult(reject, dealGroupId, beginDate));
                    break;
            }
        }
    };

    /**
     * Only a CheckDealResult that found no subscriber is kept (sticky) for a later subscriber;
     * other unmatched events are ignored.
     */
    public void onEvent(NoSubscriberEvent obj) {
        if (obj.originalEvent instanceof CheckDealResult) {
            // unregistered first so the repost's own NoSubscriberEvent does not come back here
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(obj.originalEvent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onEvent unregisters only when the result went unclaimed, so this also covers the case
        // where it was delivered or never posted.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Immutable payload carrying the reject flag, deal group id and begin date taken from the page
     * arguments.
     */
    public static class CheckDealResult {
        public final boolean isReject;
        public final String dealGroupId;
        public final String beginDate;

        public CheckDealResult(boolean isReject, String dealGroupId, String beginDate) {
            this.isReject = isReject;
            this.dealGroupId = dealGroupId;
            this.beginDate = beginDate;
        }
    }
}
