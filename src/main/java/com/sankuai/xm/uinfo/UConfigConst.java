/*
 * Holds string keys and values for user configuration as constants in nested inner classes, read
 * as UConfigConst.ConfigKey.DX_NOTIFY and so on.
 */
package com.sankuai.xm.uinfo;

/**
 * uconfig中使用到的key
 */
public class UConfigConst {
    /**
     * constant value
     */
    public class ConfigValue {

        /**
         * Boolean settings are stored as text, so values compare against these strings.
         */
        public static final String TRUE = "true";
        public static final String FALSE = "false";
  }



    public class ConfigKey {
        public static final String DX_NOTIFY = "notify";
        /**
         * Shares the value "notify" with DX_NOTIFY, so both names address the same config entry.
         */
        public static final String DX_PUB_NOTIFY = "notify";
        public static final String DX_CIPHER_TYPE = "Cipher_type";
        public static final String DX_TOP_DIALOG = "TopDialog";
    }

    public class CommonKey {
        public static final String ULIST_VERSION = "ulist_version";
        public static final String UCONF_VERSION = "uconf_version";
        public static final String STAR_VERSION = "star_version";
    }
}
