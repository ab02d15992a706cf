/*
 * Checks one named argument in a module argument map: that it is present when required, that it
 * has the expected type, that a string value is not empty, and finally a custom Checker run on its
 * value. Each test only runs while the earlier ones passed, so the first failure makes the result
 * false. The five-argument form is the same call with no custom checker.
 */
package com.meituan.doraemon.api.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;

public class DataFormatChecker {

    static {
        b.a("49bb5f50ff5eef174577396ed606fc95");
    }

    /**
     * Custom test run last. It gets the value as Boolean, Integer or String depending on the
     * stored type, and null for any other type.
     */
    public interface Checker<T> {
        boolean check(T data);
    }


    public static boolean checkParamsValid(IModuleMethodArgumentMap moduleMethodArgumentMap, String dataName, boolean isRequired, ModuleArgumentType moduleArgumentType, boolean nonEmptyCheck) {
        return checkParamsValid(moduleMethodArgumentMap, dataName, isRequired, moduleArgumentType, nonEmptyCheck, /*checker = */null);
    }

    public static <T> boolean checkParamsValid(IModuleMethodArgumentMap moduleMethodArgumentMap, String dataName, boolean isRequired, ModuleArgumentType moduleArgumentType, boolean nonEmptyCheck, Checker<T> checker) {
        // A null map or an empty name fails at once. A missing optional key passes, because every
        // later test needs hasKey.
        if (null == moduleMethodArgumentMap || TextUtils.isEmpty(dataName)) {
            return false;
        }

        boolean hasKey = moduleMethodArgumentMap.hasKey(dataName);
        boolean isStringType = hasKey && ModuleArgumentType.String == moduleMethodArgumentMap.getType(dataName);
        boolean legalFlag = true;
        if (isRequired) {
            legalFlag = legalFlag && hasKey;
        }

        // 如果非可选，那么需要key存在的情况下，检测type是否符合

        if (isRequired && legalFlag && null != moduleArgumentType) {
            legalFlag = legalFlag && moduleArgumentType == moduleMethodArgumentMap.getType(dataName);
        }

        //如果非可选key存在且类型为string 进行空字符串检测
        if (isRequired && legalFlag && nonEmptyCheck && isStringType) {
            legalFlag = legalFlag && ModuleArgumentType.String == moduleMethodArgumentMap.getType(dataName) && !TextUtils.isEmpty(moduleMethodArgumentMap.getString(dataName));
        }
        // The type and non-empty tests also run for an optional key that is present, so for
        // required keys they repeat the checks above with the same outcome.
        if (legalFlag && hasKey && null != moduleArgumentType) {
            legalFlag = moduleArgumentType == moduleMethodArgumentMap.getType(dataName);
        }
        if (legalFlag && hasKey && nonEmptyCheck && isStringType) {
            legalFlag = !TextUtils.isEmpty(moduleMethodArgumentMap.getString(dataName));
        }
        if (legalFlag && hasKey && null != checker) {
            ModuleArgumentType type = moduleMethodArgumentMap.getType(dataName);
            Object data = null;
            // A Number is read with getInt, so the checker sees an Integer. The cast to T is
            // unchecked, so a checker declared for another type fails with ClassCastException when
            // it is called.
            switch (type) {
                case Boolean:
                    data = moduleMethodArgumentMap.getBoolean(dataName);
                    break;
                case Number:
                    data = moduleMethodArgumentMap.getInt(dataName);
                    break;
                case String:
                    data = moduleMethodArgumentMap.getString(dataName);
                    break;

                default:
                    break;
            }
            legalFlag = checker.check((T) data);
        }

        return legalFlag;
    }
}
