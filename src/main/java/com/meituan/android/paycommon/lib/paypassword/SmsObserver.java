/*
 * Watches the SMS content provider and, on each change, reads the newest message body, pulls a
 * six-digit verification code out of it and posts that code to the given Handler.
 * startContentResolver must be called to begin watching. Once a code is delivered the observer
 * unregisters itself, so each start yields at most one message, with what set to HANDLEWHAT and
 * the code string as obj.
 */
package com.meituan.android.paycommon.lib.paypassword;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver {

  private Uri smsUri = Uri.parse("content://sms/");
  private Handler handler;
  public static final int HANDLEWHAT = 1;
  private ContentResolver contentResolver;
  /**
   * Tracks registration so repeated starts don't register twice and a stop without a start does
   * nothing.
   */
  private boolean contentResolverFlag = false;
  private String BANK = "中国银行";
  /**
   * Matches a run of exactly six digits that touches no other digit, so a seven-digit number gives
   * no match.
   */
  private String PATTERN = "(?<!\\d)\\d{6}(?!\\d)";

  public SmsObserver(Handler handler, Context context) {
    super(handler);
    this.handler = handler;
    contentResolver = context.getContentResolver();
  }

  //停止监听短信
  public void stopContentResolver() {
    if (contentResolverFlag) {
      contentResolver.unregisterContentObserver(this);
      contentResolverFlag = false;
    }
  }

  public void startContentResolver() {
    if (!contentResolverFlag) {
      contentResolver.registerContentObserver(getSmsUri(), true, this);
      contentResolverFlag = true;
    }
  }

  @Override
  public void onChange(final boolean selfChange) {
    super.onChange(selfChange);
    String SmsInfo = getSmsInfoBody();
    if (SmsInfo != null) {
      String verifyCode = createVerifyCode(SmsInfo);
      if (verifyCode != null && handler != null) {
        handler.obtainMessage(HANDLEWHAT, verifyCode).sendToTarget();
        stopContentResolver();
      }
    }
  }

  public Uri getSmsUri() {
    return smsUri;
  }

  private String getSmsInfoBody() {
    String body = null;
    final Uri uri = smsUri;
    if (contentResolver != null) {
      try {
        // Rows are ordered by date descending, so the first row is the most recent message; any
        // exception leaves body null.
        Cursor c =
            contentResolver.query(uri, new String[] { "_id", "address", "date", "type", "body" },
                null, null, " date desc ");
        if (c != null) {
          if (c.moveToFirst()) {
            body = c.getString(c.getColumnIndex("body"));
          }
          c.close();
        }
      } catch (Exception e) {
      }
    }
    return body;
  }

  /**
   * patternContent短信内容 patternCoder匹配规则
   */
  private Matcher patternCode(String patternContent, String patternCoder) {
    if (TextUtils.isEmpty(patternContent)) {
      return null;
    }
    Pattern p = Pattern.compile(patternCoder);
    Matcher matcher = p.matcher(patternContent);
    if (matcher.find()) {
      return matcher;
    }
    return null;
  }

  /**
   * 判断是否为中国银行
   */
  private boolean isBankChina(String patternContent, String bank) {
    Matcher matcher = patternCode(patternContent, bank);
    return matcher != null;
  }

  /**
   * 匹配验证码
   */
  private String createVerifyCode(String patternContent) {
    String reg = PATTERN;
    String smsCoder = null;
    Matcher matcher = patternCode(patternContent, reg);
    if (matcher != null) {
      // If the body contains BANK, the second six-digit run is taken, or null if there is only
      // one. Otherwise exactly one run is required, and a second run discards the code. For
      // example, a body with 123456 and later 654321 gives 654321 when BANK is present and null
      // when it is absent.
      if (isBankChina(patternContent, BANK)) {
        if (matcher.find()) {
          smsCoder = matcher.group();
        }
      } else {
        smsCoder = matcher.group();
        if (matcher.find()) {
          smsCoder = null;
        }
      }
    }
    return smsCoder;
  }
}
