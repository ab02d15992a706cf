/*
 * Lets generated enums replace built-in message types by name. The constructor scans class names
 * from ClassUtils for ones ending in MessageTypeGenerate, reads each constant's getName by
 * reflection and maps that name to the constant; get then swaps a given IMsgType for the mapped
 * constant with the same name, if any. One shared instance is created lazily by getInstence with
 * double-checked locking.
 */
package com.dianping.parrot.kit.commons;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.utils.ClassUtils;
import com.meituan.android.paladin.b;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageTypeProxy {

    private static final String FLAG_TYPE = "MessageTypeGenerate";
    private static final String TAG;
    Map<String, IMsgType> extraEnums = new HashMap<>();

    static {
        b.a("e956f4ee620945458c181b1cbf913fe6");
        TAG = MessageTypeProxy.class.getSimpleName();
    }

    public MessageTypeProxy() {
        try {
            Set<String> enumClassNames = ClassUtils.getFileNameByPackageName();
            if (null == enumClassNames || enumClassNames.size() <= 0) {
                return;
            }
            for (String enumClassName : enumClassNames) {
                if (!TextUtils.isEmpty(enumClassName)) {
                    if (enumClassName.endsWith(FLAG_TYPE)) {
                        // Any failure here, including a class that is not an enum
                        // (getEnumConstants then gives null) or that lacks getName, ends the whole
                        // scan; entries already added stay.
                        Class enumClass = Class.forName(enumClassName);
                        Method getName = enumClass.getMethod("getName");
                        IMsgType[] enumConstants = (IMsgType[]) enumClass.getEnumConstants();

                        for (IMsgType iMsgType : enumConstants) {
                            String key = (String) getName.invoke(iMsgType);
                            // A later constant with the same name replaces an earlier one.
                            extraEnums.put(key, iMsgType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "has no generate Enum . Will " + " use default");
        }
    }

    static volatile MessageTypeProxy instance;

    public static MessageTypeProxy getInstence() {
        if (instance == null) {
            synchronized (MessageTypeProxy.class) {
                if (instance == null) {
                    instance = new MessageTypeProxy();
                }
            }
        }
        return instance;
    }

    public boolean isHasExtra() {
        return (extraEnums.size() > 0);
    }

    public IMsgType get(IMsgType iMsgType) {
        if (null == iMsgType) {
            return null;
        }
        // If a generated constant's getName equals the argument's, that constant comes back;
        // otherwise the argument itself does.
        if (isHasExtra()) {
            IMsgType iMsgType1 = extraEnums.get(iMsgType.getName());
            if (iMsgType1 != null) {
                return iMsgType1;
            } else {
                return iMsgType;
            }
        } else {
            return iMsgType;
        }

    }
}
