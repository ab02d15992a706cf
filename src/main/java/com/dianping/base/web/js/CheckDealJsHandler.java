package com.dianping.base.web.js;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dianping.base.app.NovaActivity;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class CheckDealJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.PaladinResources.load("03810f4b5f5af16a532f931450b5b50e");
    }

    @Override
    public void exec() {
        if (jsHost().getContext() instanceof NovaActivity) {
            ((NovaActivity) jsHost().getContext()).showProgressDialog("正在处理");
        }

        //模拟3秒的处理过程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep runs off the caller's thread, and the result is handed back
                    // through the handler, so the page launch and the event post run on the
                    // handler's thread.
                    Thread.sleep(3000);
                    //成功结束
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        EventBus.getDefault().register(this); //通过onEvent接收无人订阅的事件
        jsCallback();
    }

    public void onEvent(NoSubscriberEvent noSubscriberEvent) {
        if (noSubscriberEvent.originalEvent instanceof CheckDealResult) {
            // 处理结果无人订阅时交回EventBus (sticky, for a later subscriber); unregistered first so
            // the repost's own NoSubscriberEvent does not come back here
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().postSticky(noSubscriberEvent.originalEvent);
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (jsHost().getContext() instanceof NovaActivity) {
                    //打开dpmer://tuancheck页面
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuancheck"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((NovaActivity) jsHost().getContext()).startActivity(intent);
                }
                //通过EventBus发送处理结果
                boolean reject = jsBean().argsJson == null ? false : jsBean().argsJson.optBoolean("reject");
                // Without arguments the result carries false and empty strings.
                String groupId = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("dealGroupId");
                String beginDate = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("beginDate");
                EventBus.getDefault().post(new CheckDealResult(reject, groupId, beginDate));
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here covers the case where the result was received and onEvent never ran.
        EventBus.getDefault().unregister(this);
    }

    public static class CheckDealResult {
        public final boolean rejected;
        public final String dealGroupId;
        public final String beginDate;

        public CheckDealResult(boolean rejected, String dealGroupId, String beginDate) {
            this.rejected = rejected;
            this.dealGroupId = dealGroupId;
            this.beginDate = beginDate;
        }
    }
}
