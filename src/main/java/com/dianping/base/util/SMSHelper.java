/*
 * Watches the SMS content provider and pulls a six-digit verification code out of the newest inbox
 * message when that message contains the fixed bracketed tag. registerSMSHelper attaches the
 * SmsContent observer, asking for READ_SMS first if it is not yet granted, and unregisterSMSHelper
 * detaches it. On each change notification, the observer queries the inbox newest-first and passes
 * the top body through getDynamicPassword. Any non-empty result goes to the listener set by
 * setOnVerCodeComeListener.
 */
package com.dianping.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;

import com.dianping.util.Log;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSHelper {
    private static final int VERCODE_LENGHT = 6;
    private static final String DIANPING_WORD = "【大众点评】";
    private Activity mContext = null;
    private verCodeComeListener mListener = null;
    private SmsContent content = null;

    static {
        b.a("23ddf258ff9ab16b929fbc9d57d9280e");
    }

    public SMSHelper(Activity context) {
        mContext = context;
        // new Handler() binds to the constructing thread's Looper, so change callbacks run on that
        // thread, which must have a Looper.
        content = new SmsContent(new Handler());
    }

    private static boolean isDianpingSMS(String body) {
        if (TextUtils.isEmpty(body))
            return false;

        return body.contains(DIANPING_WORD);
    }

    /**
     * 获取短信中动态密码
     *
     * @param body 短信内容
     */
    public static String getDynamicPassword(String body) {
        if (!isDianpingSMS(body))
            return "";

        // Digit-and-dot runs are scanned left to right; for "【大众点评】验证码123456，5分钟内有效" the runs are
        // "123456" and "5", so "123456" is returned.
        Pattern p = Pattern.compile("[0-9\\.]+");
        Matcher mr = p.matcher(body);
        String temp = "";

        // 取最后一个长度符合的数字串
        while (mr.find()) {
            // The code keeps overwriting temp, so the last run of exactly six characters wins;
            // longer runs are skipped rather than truncated, and "" is returned when none match.
            if (mr.group().length() == VERCODE_LENGHT)
                temp = mr.group();
        }
        return temp;
    }

    /**
     * 取消短信注册
     */
    public void unregisterSMSHelper() {
        // Unregisters only when READ_SMS is granted, matching registration, which attaches the
        // observer only once permission exists.
        if (PermissionCheckHelper.instance().
                isPermissionGranted(mContext, "android.permission.READ_SMS")) {
            mContext.getContentResolver().unregisterContentObserver(content);
        }
    }

    /**
     * 注册短信监听
     */
    public void registerSMSHelper() {
        if (PermissionCheckHelper.instance().
                isPermissionGranted(mContext, "android.permission.READ_SMS")) {
            // notifyForDescendants is true, so a change under any child URI such as the inbox
            // triggers onChange.
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        } else {
            PermissionCheckHelper.instance().requestPermissions(mContext,
                    212, new String[]{"android.permission.READ_SMS"},
                    new String[]{"我们将读取您的短信, 以帮助您快速填写短信验证码"},
                    new PermissionCheckHelper.PermissionCallbackListener() {
                        @Override
                        public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                            // Registers only when the request code matches the 212 passed above
                            // and the first result equals PERMISSION_GRANTED (0).
                            if (requestCode == 212 && grantResults.length > 0 && grantResults[0] == 0) {
                                mContext.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
                            }
                        }
                    });
        }
    }

    /**
     * 添加短信的监听
     */
    public void setOnVerCodeComeListener(verCodeComeListener listener) {
        mListener = listener;
    }

    /**
     * 短信监听接口类
     */
    public interface verCodeComeListener {
        public abstract void onVerCodeCome(String vercode);
    }

    class SmsContent extends ContentObserver {
        /**
         * Kept as a field so the finally block can release it even when reading fails partway.
         */
        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @TargetApi(19)
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                // Both branches select only the body column, sorted newest first; KitKat and later
                // use the Telephony inbox constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    cursor = mContext.managedQuery(
                            Telephony.Sms.Inbox.CONTENT_URI,
                            new String[]{"body"},
                            null,
                            null,
                            "date desc");
                } else {
                    //查询收件箱里的内容
                    cursor = mContext.managedQuery(Uri.parse("content://sms/inbox"), new String[]{"body"},
                            null, null, "date desc");
                }
                // 读取最新的一条短信
                if (null != cursor && cursor.getCount() > 0) {
                    // The cursor starts before the first row, so one step lands on the newest
                    // message because of the "date desc" order.
                    cursor.moveToNext();
                    int smsBodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsBodyColumn);
                    String verCode = SMSHelper.getDynamicPassword(smsBody);
                    if (!TextUtils.isEmpty(verCode))
                        mListener.onVerCodeCome(verCode);
                }
            } catch (Exception e) {
                // Failures are logged and swallowed so they do not escape the observer callback.
                Log.e(e.toString());
            } finally {
                if (cursor != null) {
                    // The Activity stops managing the cursor before it is closed, and the field is
                    // reset so the next change starts clean.
                    mContext.stopManagingCursor(cursor);
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }
}
