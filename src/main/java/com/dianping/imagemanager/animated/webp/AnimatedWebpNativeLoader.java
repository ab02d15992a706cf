/*
 * Loads the animated-webp native library at most once; the flag is read and set under the class
 * lock, so repeated calls do nothing.
 */
package com.dianping.imagemanager.animated.webp;

public class AnimatedWebpNativeLoader {

    private static boolean sInitialized = false;

    public static synchronized void ensure()
    {
        if (!sInitialized) {
            System.loadLibrary("animated-webp");
            sInitialized = true;
        }
    }
}
