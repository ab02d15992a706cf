/*
 * Answers device-quirk questions by matching Build.MODEL against hard-coded model lists, one list
 * per quirk. Two matching styles are used. The green-screen check and
 * doNotCheckFrontCameraParameter test whether the model contains any listed entry, so variants
 * with extra text also match. The other checks need an exact, case-sensitive match. A null model
 * never matches in either style. CameraUtils uses hasGreenSideCI to steer its choice of video
 * profile.
 */
package com.meituan.doraemon.api.media.camera;

import android.os.Build;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Camera兼容工具类
 */
public class CameraCompatibilityUtils {
    static {
        b.a("4bb427a0d67a97eb21025a63770c111d");
    }

    /**
     * 存在绿屏问题的华为机型
     *
     * @return boolean
     */
    public static boolean hasHuaWeiGreenScreenCI() {
        // Entries are substrings: any model string that contains one of them, with or without
        // extra prefix or suffix, counts as affected.
        String[] greenScreens = {
                "H60-L01", "H60-L11", "H60-L02", "H60-L12", "H60-L21", "H60-L03",
                "MT7-TL10", "MT7-TL00", "MT7-CL00", "MT7-UL00",
                "EVA-AL00", "EVA-AL10", "EVA-DL00", "EVA-TL00",
                "NXT-AL10", "NXT-TL00", "NXT-CL00", "NXT-DL00",
                "KNT-AL10", "KNT-AL20", "KNT-UL10", "KNT-TL10",
                "FRD-AL00", "FRD-DL00",
                "VIE-AL10", "FRD-AL10"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(greenScreens));
        String modelName = Build.MODEL;
        for (String device : devicesList) {
            // The null check guards contains, and the loop returns true on the first listed entry
            // found in the model.
            if (modelName != null && modelName.contains(device)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasGreenSideCI() {
        String[] greenSides = {
                "SM-C9000",
                "DIG-AL00",
                "1505-A02",
                "Vivo X9"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(greenSides));
        String modelName = Build.MODEL;
        // Exact match only: ArrayList.contains uses String.equals, so a model with any extra text
        // or different case returns false.
        return devicesList.contains(modelName);
    }

    public static boolean hasCameraReverse() {
        String[] devicesArray = {
                "Nexus 5X"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(devicesArray));
        String modelName = Build.MODEL;
        return devicesList.contains(modelName);
    }

    public static boolean hasFrontCameraReverse() {
        String[] devicesArray = {
                "Nexus 6P"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(devicesArray));
        String modelName = Build.MODEL;
        return devicesList.contains(modelName);
    }

    /**
     * 设备对摄像头频繁操作闪光灯会有异常情况
     *
     * @return boolean
     */
    public static boolean hasDevicesCameraFlashUnusual() {
        String[] devicesArray = {
                "OD103"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(devicesArray));
        String modelName = Build.MODEL;
        return devicesList.contains(modelName);
    }

    public static boolean doNotCheckFrontCameraParameter() {
        String[] devicesArray = {
                "vivo NEX"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(devicesArray));
        String modelName = Build.MODEL;
        // Uses the same substring rule as the green-screen check, so any model name containing the
        // entry qualifies.
        for (String device : devicesList) {
            if (modelName != null && modelName.contains(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 拍照数据回传时，数据流不变化的机型
     *
     * @return 是否有问题
     */
    public static boolean hasPictureStreamUnchanged() {
        // Its single entry also appears in the green-side list, so that model answers true to both
        // checks.
        String[] devicesArray = {
                "SM-C9000"
        };
        ArrayList<String> devicesList = new ArrayList<>(Arrays.asList(devicesArray));
        String modelName = Build.MODEL;
        return devicesList.contains(modelName);
    }
}
