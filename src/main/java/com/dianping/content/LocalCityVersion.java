package com.dianping.content;

public class LocalCityVersion {
    /**
     * Not final, so any code can replace this value at runtime.
     */
    public static String cityVersion = "3591-68543638926";
}
