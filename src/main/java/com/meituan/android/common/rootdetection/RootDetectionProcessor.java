package com.meituan.android.common.rootdetection;

import com.meituan.android.common.mtguard.MTGuard;

/**
 * The root and malware flags of the hardware data, as MTGuard finds them (1 yes, 0 no), like
 * EmulatorDetectionProcessor's emulator flag.
 */
@Deprecated
public class RootDetectionProcessor {

    @Deprecated
    public static int getIsRoot() {
        return MTGuard.isRoot() ? 1 : 0;
    }

    @Deprecated
    public static int getHasMalWare() {
        return MTGuard.hasMalware() ? 1 : 0;
    }
}
