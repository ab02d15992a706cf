/*
 * Deprecated compatibility surface for emulator detection: getIsEmulator maps MTGuard.isEmu() to 1
 * or 0, getEmulatorInfo returns an empty string, and startDetection does nothing.
 */
package com.meituan.android.common.emulatordetection;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.paladin.PaladinResources;

@Deprecated
public class EmulatorDetectionProcessor {
    static {
        PaladinResources.register("75cc26a5add99be36a257041c53c57f6");
    }

    @Deprecated
    public static int getIsEmulator() {
        return MTGuard.isEmu() ? 1 : 0;
    }

    @Deprecated
    public static String getEmulatorInfo() {
        return "";
    }

    @Deprecated
    public static void startDetection() {}
}
