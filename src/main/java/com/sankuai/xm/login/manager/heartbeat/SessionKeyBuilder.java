/*
 * Builds a key by joining the platform's from and flag values with an underscore; for example,
 * from "a" and flag "b" give "a_b". It returns null when StringHelper judges either value empty.
 */
package com.sankuai.xm.login.manager.heartbeat;

import com.sankuai.xm.base.util.StringHelper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

public class SessionKeyBuilder {

    static {
        com.meituan.android.paladin.b.a("fa17c4e6c4f9193676411e615eebb3b6");
    }

    public static String build() {
        String from = PlatformHelperWrapper.getInstance().getFrom(true);
        String flag = PlatformHelperWrapper.getInstance().getFlag();
        if (StringHelper.isEmpty(from) || StringHelper.isEmpty(flag)) {
            return null;
        }
        return from + "_" + flag;
    }
}
