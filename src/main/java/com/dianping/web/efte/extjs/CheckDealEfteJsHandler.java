/*
 * Hands a deal check result from the page to native code and then returns to the check screen. The
 * constructor shows the progress dialog right away. exec starts a thread that sleeps three seconds
 * and then sends message 1 to a Handler, which dismisses the dialog and opens the check screen. At
 * the same time, exec posts a CheckDealResult on the default event bus. If nothing subscribes to
 * it, the NoSubscriberEvent callback reposts it as sticky, so a subscriber that registers later
 * still receives it.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dianping.efte.util.EfteLog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.NoSubscriberEvent;

public class CheckDealEfteJsHandler extends BaseEfteJsHandler {
	/**
	 * Built without a looper argument, so it handles messages on the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 关闭进度条
				dismissProgressDialog();
				// CLEAR_TOP together with NEW_TASK brings the check screen forward and removes any
				// activities stacked above it.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("dpmer://tuancheck")).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK));
				break;
			default:
				break;
			}
		};
	};

	public CheckDealEfteJsHandler(Context context) {
		super(context);
		showProgressDialog();

	}

	@Override
	public void exec() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Fixed 3000 ms delay. If the thread is interrupted, message 1 is never sent
					// and the dialog stays open.
					Thread.sleep(3000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Registration must come before the post, so that this object receives the
		// NoSubscriberEvent the post can produce.
		EventBus.getDefault().register(this);
		EventBus.getDefault().post(
				new CheckDealResult(getBooleanArgByName("reject"),
						getStringArgByName("dealGroupId"),
						getStringArgByName("beginDate")));
	}

	public void onEvent(NoSubscriberEvent obj) {
		if (obj.originalEvent instanceof CheckDealResult) {
			// unregistered first so the repost's own NoSubscriberEvent does not come back here
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().postSticky(obj.originalEvent);
			EfteLog.w("No subscribers registered for event "
					+ obj.originalEvent.getClass());
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		// Removes the registration made in exec, which is still in place if the post found a
		// subscriber.
		EventBus.getDefault().unregister(this);
	}

	public static class CheckDealResult {
		public final boolean isReject;
		public final String dealGroupId;
		public final String beginDate;

		public CheckDealResult(final boolean isReject,
				final String dealGroupId, final String beginDate) {
			this.isReject = isReject;
			this.dealGroupId = dealGroupId;
			this.beginDate = beginDate;
		}
	}
}
