/*
 * Answers whether a check id is supported by this app and whether it is one of a few special ids,
 * both by scanning maps held in a private registry. The registry is created when its class is
 * first used. Its static block fills an id-to-name map from string resources plus four special
 * ids, so the first call triggers those resource lookups. Every special id also counts as
 * supported.
 */
package com.meituan.android.yoda.data;

import android.support.v4.util.ArrayMap;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.util.DisplayUtils;

import java.util.Map;

/**
 * 支持的验证类型
 */
public final class VerifyTypes {

    static {
        PaladinResources.register("1e3cd06817efb012ca3e476fba8a4f43");
    }

    public static boolean isVerifyTypeSupported(int type) {
        return VerifyTypeRegistry.getInstance().containsType(type);
    }

    public static boolean isSpecialType(int type) {
        return VerifyTypeRegistry.getInstance().containsSpecialType(type);
    }

    private static class VerifyTypeRegistry {

        /**
         * Names are resolved once, when the registry class is first used. containsType reads only
         * the keys.
         */
        private static ArrayMap<Integer, String> typeNames = new ArrayMap<>();
        private static Map<Integer, String> specialTypes = new ArrayMap<>();
        private static VerifyTypeRegistry INSTANCE;

        static {
            typeNames.put(1, DisplayUtils.getString(R.string.yoda_verify_type_enum_capcha));
            typeNames.put(4, DisplayUtils.getString(R.string.yoda_verify_type_enum_message));
            typeNames.put(18, DisplayUtils.getString(R.string.yoda_verify_type_enum_pay_pwd));
            typeNames.put(40, DisplayUtils.getString(R.string.yoda_verify_type_enum_voice));
            typeNames.put(71, DisplayUtils.getString(R.string.yoda_verify_type_enum_slide));
            typeNames.put(79, DisplayUtils.getString(R.string.yoda_verify_type_enum_history_location));
            typeNames.put(87, DisplayUtils.getString(R.string.yoda_verify_type_enum_phone_number));
            typeNames.put(89, DisplayUtils.getString(R.string.yoda_verify_type_enum_birthday));
            typeNames.put(97, DisplayUtils.getString(R.string.yoda_verify_type_enum_pay_code));
            typeNames.put(100, DisplayUtils.getString(R.string.yoda_verify_type_enum_name));
            typeNames.put(69, DisplayUtils.getString(R.string.yoda_verify_type_enum_history_bought));
            typeNames.put(103, DisplayUtils.getString(R.string.yoda_verify_type_enum_nine_diagram));
            typeNames.put(106, DisplayUtils.getString(R.string.yoda_verify_type_enum_voice_verify));
            typeNames.put(108, DisplayUtils.getString(R.string.yoda_verify_type_enum_face_verify));
            typeNames.put(109, DisplayUtils.getString(R.string.yoda_verify_type_enum_verify_liveness));
            typeNames.put(110,DisplayUtils.getString(R.string.yoda_verify_type_enum_verify_idcard));
            typeNames.put(111,DisplayUtils.getString(R.string.yoda_verify_type_enum_verify_bank_card));
            typeNames.put(122,DisplayUtils.getString(R.string.yoda_verify_type_enum_third_party_verify));
            specialTypes.put(Integer.MAX_VALUE, "");
            specialTypes.put(2147483646, "");
            specialTypes.put(2147483645, "");
            specialTypes.put(2147483643, "");

            // Copies the special ids into typeNames, which is why isVerifyTypeSupported also
            // returns true for them.
            typeNames.putAll(specialTypes);

            // Created last, after both maps are filled, so getInstance never hands out a registry
            // without its data.
            INSTANCE = new VerifyTypeRegistry();
        }

        public static VerifyTypeRegistry getInstance() {
            return INSTANCE;
        }

        boolean containsType(int key) {
            // A linear scan over the entries. The Integer key is unboxed, so values are compared.
            for (Map.Entry<Integer, String> entry : typeNames.entrySet()) {
                if (entry.getKey() == key) {
                    return true;
                }
            }
            return false;
        }

        boolean containsSpecialType(int key) {
            for (Map.Entry<Integer, String> entry : specialTypes.entrySet()) {
                if (entry.getKey() == key) {
                    return true;
                }
            }
            return false;
        }
    }
}
