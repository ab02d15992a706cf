/*
 * Uploads the image file whose local path is in the cloned message's content with a single HTTP
 * PUT, then reports the outcome to the ImageMsgHandler. A successful JSON reply fills the clone
 * with the thumbnail url, the big url, the origin url in one case, and a token, then passes it to
 * onUploadRes with 4. Logout or kick, result codes 1000 and 20, and exhausted retries log an event
 * and report 3. Any other failure reposts this same instance through AsyncExecutor, so the retry
 * count and progress fields carry across attempts. Progress callbacks from the request are thinned
 * to roughly five-percent steps before they reach the IM manager.
 */
package com.sankuai.xm.im.http.task;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.im.IMMgr;
import com.sankuai.xm.im.data.MsgInfo;
import com.sankuai.xm.im.handler.ImageMsgHandler;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.logrep.LogRecordUtils;
import com.sankuai.xm.protobase.utils.AsyncExecutor;
import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.protobase.utils.SDKBaseUtils;

import java.io.File;

/**
 * 
 * 上传图片
 * @hide
 */
public class UploadImageTask implements Runnable {

    private ImageMsgHandler mHandler = null;
	private short mAppid = 0;
	private long mUid = 0;
	private String mCookie = null;
	private String mFileType = null;
    private MsgInfo mMsgInfo = null;
    private int mRetries = 0;
    /**
     * Next progress threshold in units of five percent; it only grows, by one step per
     * notification.
     */
    private int mod = 1;
    private IMMgr mIMMgr;
    
    /**
     * Delays passed to postDelay for retries 0, 1 and 2; the existing comment reads the last one
     * as 30s.
     */
    private int[] retry_times = {10000, 20000, 30000 };
    /**
     * Highest byte count seen in a progress callback. It is not reset between retries, so a later
     * attempt reports progress only once it passes the furthest point reached earlier.
     */
    private long mLastUploadLen;

	/**
	 * 
	 * 上传图片
	 * @param mgr image msg handler
	 * @param msg MsgInfo
	 * @param appId appId
	 * @param myUid uid
	 * @param cookie cookie
	 * @param fileType 文件类型
	 */
	public UploadImageTask(ImageMsgHandler mgr, MsgInfo msg, short appId, long myUid, String cookie, String fileType)
	{
		super();
		
		mHandler = mgr;
		mAppid = appId;
		mUid = myUid;
		mCookie = cookie;
        mFileType = fileType;
        // Result fields are written into this clone, not into msg, and the clone is what
        // onUploadRes receives.
        mMsgInfo = msg.clone();
        
        if (mHandler != null) {
            mIMMgr = mHandler.getIMMgr();
        }
	}
	
	public void run() {
		postFile();
	}
	
	private void postFile() {
        // Checked on every attempt, including reposted ones, so a retry after logout fails at once
        // without a request.
        if (mIMMgr.isKickedOrLogOff()) {
            uploadFailEvent();
            mHandler.onUploadRes(3, mMsgInfo);
            return;
        }
		String uploadUrl = HttpConst.getUrl(mHandler.getIMMgr().getSDK().getLoginSDK().getUseTestEnv(), 11);
        String contentType = "image/";
        // Only png, bmp and gif get their own subtype; every other value, for example "jpg", is
        // sent as image/jpeg.
        if (mFileType.equals("png")) {
            contentType += "png";
        } else if (mFileType.equals("bmp")) {
            contentType += "bmp";
        } else if (mFileType.equals("gif")) {
            contentType += "gif";
        } else {
            contentType += "jpeg";
        }
		try {
			File file = new File(mMsgInfo.content);
			long len = file.length();
			int timeOut = SDKBaseUtils.getUploadTimeOut(len);
			
			String name;
			// With no separator, lastIndexOf gives -1 and the whole path becomes the name.
			int index = mMsgInfo.content.lastIndexOf(File.separator);
			name = mMsgInfo.content.substring(index + 1);
			
			String originAsBig;
            // reserve32_4 == 1 sends origin-as-big false and is also the only case that stores the
            // origin url in content_reserve3 on success.
            if (mMsgInfo.reserve32_4 == 1) {
                originAsBig  = "false";
            } else {
                originAsBig  = "true";
            }
            
            IMLog.log("UploadImageTask.postFile, timeOut=" + timeOut + ", len=" + len +", name=" + name + ",msgUuid = " + mMsgInfo.msgUuid);
            HttpRequest.keepAlive(true);
			String result = HttpRequest.put(uploadUrl)
				.readTimeout(timeOut)
				.connectTimeout(5*1000)
				.header("Content-Type", contentType)
				.header("u", mUid)
				.header("ck", mCookie)
				.header("ai", Short.toString(mAppid))
				.header("dt", (byte) 1)
				.header("version", LoginMyInfo.getInstance().getAppVersion())
				.header("name",name)
                .header("thumbnail", "true")
                .header("big", "true")
				.header("origin-as-big", originAsBig)
				.header("secure", "false")
                .progress(new HttpRequest.UploadProgress() {
                    @Override
                    public void onUpload(long current, long total) {
                        onUploadProgress(total, current);

                    }
                })
				.send(file).body();

			// A null body, a rescode 0 without a data object, or any other rescode falls through
			// to the retry logic below.
			if (result != null) {
				IMLog.log("UploadImageTask.postFile, result=" + result);
				
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				int rescode = obj.getInt("rescode");
				if (rescode == 0) { // success
					JSONObjectWrapper dataObj = obj.getJsonObjectWrapper("data");
					if (dataObj != null) {
						String originurl = dataObj.getString("url");
                        String thumbnailurl = dataObj.getString("thumb_url");
                        String bigUrl = dataObj.getString("big_url");
						String token = dataObj.getString("token");
						
						mMsgInfo.content_reserve1 = thumbnailurl;
                        mMsgInfo.content_reserve2 = bigUrl;
						if (mMsgInfo.reserve32_4 == 1) {
						    mMsgInfo.content_reserve3 = originurl;
						}
						mMsgInfo.reserve_string3 = token;
						
						mHandler.onUploadRes(4, mMsgInfo);
						IMLog.log("UploadImageTask.postFile, url=" + originurl);
						return;
					}
				} else if (rescode == 1000 || rescode == 20) { // fails without retry
					uploadFailEvent();
					mHandler.onUploadRes(3, mMsgInfo);
					return;
				}
			}
		} catch (HttpRequest.HttpRequestException he) {
            IMLog.error("UploadImageTask.postFile, http request exception=" + he.getMessage()+ ", msgUuid = " + mMsgInfo.msgUuid);
		} catch (Exception ex) {
             IMLog.error("UploadImageTask.postFile, exception=" + ex.getMessage() + ", msgUuid = " + mMsgInfo.msgUuid);
		}
		
		// Trace: the first failure posts 10000 and sets mRetries to 1, the second posts 20000, and
		// the third posts 30000 and sets it to 3. The fourth failure reports 3, so at most four
		// attempts run.
		if (mRetries <= 2) {
			AsyncExecutor.getInstance().postDelay(this, getRetryDelay(mRetries));
			mRetries++;
		} else {
		    uploadFailEvent();
			mHandler.onUploadRes(3, mMsgInfo);
		}
	}

	/**
	 * 如果超过重试2次还没成功，则使用30s的重试间隔
	 * @param retry
	 * @return
	 */
	private int getRetryDelay(int retry) {
		// Indices 0 and 1 map directly; anything from 2 up uses the last entry.
		return retry < 2 ? retry_times[retry] : retry_times[2];
	}

    private void onUploadProgress(long total, long current) {
        if (mIMMgr == null) {
            return;
        }
        if (current > mLastUploadLen) {
            mLastUploadLen = current;
            // Example: current 120 of total 1000 gives 12, which passes step 5, so 12 is sent and
            // the threshold becomes 10. Current 130 then gives 13 and is sent too, because only
            // one step is added per notification.
            int sent = (int) (current * 100 / total);
            int step = mod * 5;
            if (sent >= step) {
                mIMMgr.notifyUploadProgress(mMsgInfo.msgUuid, sent);
                mod++;
            }
        }
    }

    private void uploadFailEvent() {
        if (mMsgInfo != null) {
            // Records the message uuid under a fixed event name each time a failure is reported.
            LogRecordUtils.logEvent("uplder", "cmid", mMsgInfo.msgUuid);
        }
    }
}
