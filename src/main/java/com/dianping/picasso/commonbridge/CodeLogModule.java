/*
 * Forwards log messages from the script side to NovaCodeLog at info or error level, tagged with
 * this class. Both methods drop null or empty messages and never call the callback.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.meituan.android.paladin.Paladin;

@PCSBModule(name = "codeLog")
@Keep
public class CodeLogModule {
    static {
        Paladin.record("bb24da73e95d995ccea52979473111b6");
    }

    @PCSBMethod(name = "i")
    @Keep
    public void i(PicassoHost host, CodeLoggerArgument args, PicassoCallback callback) {
        // Empty messages are skipped, so no blank entries are written.
        if(args == null || TextUtils.isEmpty(args.message)) {
            return;
        }
        // A copy of the message string is logged with CodeLogModule as the source class.
        NovaCodeLog.i(CodeLogModule.class, new String(args.message));
    }

    @PCSBMethod(name = "e")
    @Keep
    public void e(PicassoHost host, CodeLoggerArgument args, PicassoCallback callback) {
        if(args == null || TextUtils.isEmpty(args.message)) {
            return;
        }
        // Same as the info path, but logged at error level.
        NovaCodeLog.e(CodeLogModule.class, new String(args.message));
    }

    @PCSModel
    @Keep
    static public class CodeLoggerArgument {
        /**
         * Message text to log; it must be non-empty or the call does nothing.
         */
        public String message;
    }
}
