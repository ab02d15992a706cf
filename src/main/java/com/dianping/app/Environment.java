package com.dianping.app;

/**
 * The run environment under the name the network and web code use; it is
 * {@link com.dianping.utils.Environment}.
 */
public class Environment extends com.dianping.utils.Environment {

    /** The source the app was installed from, as read from its assets. */
    public static String localSource() {
        return DeviceInfo.getLocalSource();
    }
}
