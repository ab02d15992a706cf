/*
 * Checks the current device's Build.MODEL against short fixed lists, and each method answers
 * whether the model belongs to one list. hasHuaWeiGreenScreenCI and doNotCheckFrontCameraParameter
 * match by substring. The other methods require an exact, case-sensitive match. The lists are
 * rebuilt on every call.
 */
package com.dianping.video.util;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoCIUtils {
    static {
        b.a("dbf060f545d23083514b01b435af9887");
    }

    public static boolean hasHuaWeiGreenScreenCI() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("H60-L01", "H60-L11", "H60-L02", "H60-L12", "H60-L21",
                "H60-L03", "MT7-TL10", "MT7-TL00", "MT7-CL00", "MT7-UL00", "EVA-AL00", "EVA-AL10", "EVA-DL00",
                "EVA-TL00", "NXT-AL10", "NXT-TL00", "NXT-CL00", "NXT-DL00", "KNT-AL10", "KNT-AL20", "KNT-UL10",
                "KNT-TL10", "FRD-AL00", "FRD-DL00", "VIE-AL10","FRD-AL10"));
        String model = Build.MODEL;
        for (String subModel : list) {
            // A substring match, so longer model names that contain a listed code also match. A
            // null model returns false.
            if (null != model && model.contains(subModel)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasGreenSideCI() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("SM-C9000","DIG-AL00","1505-A02", "Vivo X9"));
        String model = Build.MODEL;
        // Exact equality is required, so model names with any variant suffix do not match.
        return list.contains(model);
    }

    public static boolean hasCameraReverse() {
        ArrayList<String> array = new ArrayList<>(Arrays.asList("Nexus 5X"));
        String model = Build.MODEL;
        return array.contains(model);
    }

    public static boolean hasFrontCameraReverse() {
        ArrayList<String> array = new ArrayList<>(Arrays.asList("Nexus 6P"));
        String model = Build.MODEL;
        return array.contains(model);
    }

    public static boolean hasDevicesCameraFlashUnusual() {
        ArrayList<String> array = new ArrayList<>(Arrays.asList("OD103"));
        String model = Build.MODEL;
        return array.contains(model);
    }

    public static boolean doNotCheckFrontCameraParameter() {
        ArrayList<String> array = new ArrayList<>(Arrays.asList("vivo NEX"));
        String model = Build.MODEL;
        for (String subModel : array) {
            // A substring match, so longer variant names that contain the listed text also return
            // true.
            if (null != model && model.contains(subModel)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPictureStreamUnchanged(){
        ArrayList<String> list = new ArrayList<>(Arrays.asList("SM-C9000"));
        return list.contains(Build.MODEL);
    }
}
