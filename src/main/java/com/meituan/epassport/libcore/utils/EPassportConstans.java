/*
 * Holds the dialling-code choices for a drop-down and the default code 86. The list is filled
 * once, when the class loads. Both fields are public and mutable.
 */
package com.meituan.epassport.libcore.utils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;

import java.util.ArrayList;
import java.util.List;

public class EPassportConstans {

    public static List<DropDownCodeItem> INTER_CODE_ARRAY = new ArrayList<>();
    public static int DEFAULT_INTER_CODE = 86;
    static {
        b.a("07a030a05755a896f6cfdc903913cccf");
        // Each item holds a display label, a prefix text and a numeric code. Code 86 is added
        // first and matches DEFAULT_INTER_CODE.
        INTER_CODE_ARRAY.add(new DropDownCodeItem("+86 中国","+86", 86));
        INTER_CODE_ARRAY.add(new DropDownCodeItem("+65 新加坡","+65", 65));
        INTER_CODE_ARRAY.add(new DropDownCodeItem("+852 中国香港","+852", 852));
        INTER_CODE_ARRAY.add(new DropDownCodeItem("+853 中国澳门","+853", 853));
    }
}
