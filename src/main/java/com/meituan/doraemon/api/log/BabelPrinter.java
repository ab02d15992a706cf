/*
 * Sends error and info messages to Babel, keeping only the text after the first '=' in each
 * message.
 */
package com.meituan.doraemon.api.log;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能: 使用Babel进行日志上报
 */
public class BabelPrinter implements IPrinterError, IPrinterInfo {
    /**
     * Babel上报的事件
     */
    public static final String BABEL_TAG = "MCThrowable";

    static {
        b.a("9c099b4104122b6ca1c0501314410cdf");
    }

    /**
     * Null messages are dropped. For "a=b=c" only "b=c" is sent. A message with no '=', or one
     * that starts with '=', is sent as a null message. The tag travels under MCTag in the extra
     * map, while the event name is always BABEL_TAG.
     */
    @Override
    public void printError(String mcTag, String msg) {
        if (msg != null) {
            int index = msg.indexOf("=");
            if (index > 0) {
                msg = msg.substring(index + 1);
            } else {
                msg = null;
            }
            Map<String, Object> tag = new HashMap<>(1);
            tag.put("MCTag", mcTag);
            Babel.logRT(BABEL_TAG, msg, tag);
        }
    }

    @Override
    public void printInfo(String tag, String msg, boolean isReal) {
        if (msg != null) {
            int index = msg.indexOf("=");
            if (index > 0) {
                msg = msg.substring(index + 1);
            } else {
                msg = null;
            }
            // isReal picks the real-time logRT path; otherwise log is called with no extra map.
            if (isReal) {
                Babel.logRT(tag, msg);
            } else {
                Babel.log(tag, msg, null);
            }
        }
    }
}
