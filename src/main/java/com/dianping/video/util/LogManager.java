/*
 * A single process-wide log buffer plus a string map for configuration details such as codec
 * settings. getLogManager creates the instance lazily with double-checked locking on the volatile
 * field. addLog appends text or rendered stack traces, and clearLog drops both the text and the
 * map.
 */
package com.dianping.video.util;

import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class LogManager {

  private static volatile LogManager mLogManager;
  private static final int mCapacity = 4000;
  private StringBuffer mLog;
  private Map<String, String> mInfos;
  static {
    b.a("14b7f4531f59533f3802811f4a8b73e1");
  }

  public static final String DECODER_CONFIG_INFO = "decoderConfigInfo";
  public static final String ENCODER_CONFIG_INFO = "encoderConfigInfo";

  public static LogManager getLogManager() {
    if (mLogManager == null) {
      synchronized (LogManager.class) {
        if (mLogManager == null) {
          mLogManager = new LogManager();
        }
      }
    }
    return mLogManager;
  }

  private LogManager() {
    mLog = new StringBuffer();
    mInfos = new HashMap<String, String>();
  }

  public void addLog(String log) {
    // Once the text passes 4000 chars the whole history is dropped, not trimmed; this also
    // recreates the buffer after clearLog has nulled it.
    if (mLog == null || mLog.length() > mCapacity) {
      mLog = new StringBuffer();
    }
    mLog.append("\n");
    mLog.append(log);
  }

  public void addLog(Throwable t) {
    String log = getStackTraceAsString(t);
    addLog(log);
  }

  public String getLog() {
    // Returns null after clearLog until the next addLog.
    return mLog != null ? mLog.toString() : null;
  }

  public void clearLog() {
    mLog = null;
    mInfos.clear();
  }

  private String getStackTraceAsString(Throwable e) {
    String result = "";
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    // The trace is printed into an in-memory writer and its buffer read as text; closing it
    // afterwards leaves the content intact.
    e.printStackTrace(pw);
    StringBuffer error = sw.getBuffer();
    try {
      pw.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      sw.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    result = error.toString();
    return result;
  }

  public void putInfo(String key, String value) {
    mInfos.put(key, value);
  }

  public String getInfo(String key) {
    return mInfos.get(key);
  }
}
