/*
 * Serves A/B values by handing each lookup to the custom provider currently held by MCEnviroment,
 * returning null when none is set; the single shared instance is built lazily, on the first
 * instance() call, by the holder class.
 */
package com.meituan.doraemon.sdk.ab;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.sdk.MCEnviroment;

public class CustomABProvider implements IMCCustomAB {
    static {
        b.a("14d716a6469d8d2cef5cb384b1526033");
    }

    private static class SingletonInstance {
        private static final CustomABProvider instance = new CustomABProvider();
    }

    public static CustomABProvider instance() {
        return CustomABProvider.SingletonInstance.instance;
    }

    @Override
    public String getAB(String key) {
        return null != MCEnviroment.getCustomABProvider() ? MCEnviroment.getCustomABProvider().getAB(key) : null;
    }
}
