/*
 * Device model checks that compare Build.MODEL for exact, case-sensitive equality with fixed model
 * strings. The camera code uses them to pick recording profiles and rotation angles.
 */
package com.dianping.video.util;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceModelUtils {
    static {
        com.meituan.android.paladin.b.a("dbf060f545d23083514b01b435af9887");
    }

    /**
     * True only when the model equals one of four listed strings; getCamcorderProfile gives these
     * models their own profile order.
     */
    static public boolean isSpecialDevice() {
        List<String> list = new ArrayList<>(Arrays.asList(new String[]{"SM-C9000", "DIG-AL00", "1505-A02", "Vivo X9"}));
        return list.contains(Build.MODEL);
    }

    static public boolean isNexus5X(){
        return new ArrayList<>(Arrays.asList("Nexus 5X")).contains(Build.MODEL);
    }

    static public boolean isNexus6P() {
        return new ArrayList<>(Arrays.asList(new String[]{"Nexus 6P"})).contains(Build.MODEL);
    }

    static public boolean isOD103() {
        return new ArrayList<>(Arrays.asList(new String[]{"OD103"})).contains(Build.MODEL);
    }

    static public boolean isSamsungC9000() {
        return new ArrayList<>(Arrays.asList(new String[]{"SM-C9000"})).contains(Build.MODEL);
    }
}
