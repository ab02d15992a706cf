/*
 * Defines app flavors, each holding an appName string, and picks the flavor whose appName equals
 * "common": nova is checked first, then group, then common, and unknown is the fallback.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.paladin.PaladinResources;

public class FlavorUtil {
    static {
        PaladinResources.register("732223e7a7011df654aa42a88ffb01fb");
    }

    public enum Flavor {
        group("meituan"),
        nova("dianping"),
        common("common"),
        unknown("unknown");

        /**
         * Public and not final, so code elsewhere can reassign it and change what getFlavor
         * returns.
         */
        public String appName;

        Flavor(String appName) {
            this.appName = appName;
        }
    }

    /**
     * With the constructor values, nova ("dianping") and group ("meituan") fail the test, so
     * common is returned.
     */
    public static Flavor getFlavor() {
        if (Flavor.nova.appName.equals("common")) {
            return Flavor.nova;
        } else if (Flavor.group.appName.equals("common")) {
            return Flavor.group;
        } else if (Flavor.common.appName.equals("common")) {
            return Flavor.common;
        }
        return Flavor.unknown;
    }
}
