package com.dianping.titans.shark;

/**
 * Keeps the Shark tunnel the host app hands the container; none until the app sets one.
 */
public class SharkManager {
    private static volatile ISharkModule sharkModule;

    public static ISharkModule getSharkModule() {
        return sharkModule;
    }

    public static void setSharkModule(ISharkModule module) {
        sharkModule = module;
    }
}
