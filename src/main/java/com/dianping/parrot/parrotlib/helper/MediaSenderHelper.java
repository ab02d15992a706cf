/*
 * Delivers media messages in two steps. It first uploads the message content, with its width and
 * height, through UploadUtil. On success it replaces the message content with the string the
 * upload returned and passes the message to the text sender, which reports to the same callback.
 * On upload failure it reports a fixed error message through the callback, but only when a
 * callback was given.
 */
package com.dianping.parrot.parrotlib.helper;

import android.util.Log;

import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.callback.UploadMediaListener;
import com.dianping.parrot.parrotlib.common.Sender;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;
import com.dianping.parrot.parrotlib.utils.UploadUtil;
import com.meituan.android.paladin.b;

public class MediaSenderHelper implements MessageDeliverer {
	static {
		b.a("ed765c0628b8b7b8b319ee4b36fe3473");
	}

	private static final String TAG = MediaSenderHelper.class.getSimpleName();
	@Override
	public void deliverMessage(final ParrotMessage message,final SendCallBack callBack) {
		Log.e(TAG, TAG+" Send");
		UploadUtil.uploadPhotoRequest(message.getMessage(),message.getWidth(),message.getHeight(),new UploadMediaListener() {
			@Override
			public void onSuccess(String msg) {
				Log.e(TAG,msg);
				// once uploaded, the returned content is sent as a text message
				Sender.TXT.createSender().transmitMessage(message.updateMessage(msg),callBack);
			}
			@Override
			public void onFailure() {
				if(callBack!=null)
					callBack.sendError("媒体发送失败");
			}
		});
	}
}
