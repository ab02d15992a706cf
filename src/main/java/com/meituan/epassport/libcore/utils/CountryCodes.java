/*
 * Static, publicly mutable table of four calling-code entries, built once at class load;
 * defaultCode 86 matches the first entry. Each entry is given a label, a "+"-prefixed string and
 * the same number as an int.
 */
package com.meituan.epassport.libcore.utils;

import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;

import java.util.ArrayList;
import java.util.List;

public class CountryCodes {
    public static List<DropDownCodeItem> countries;
    public static int defaultCode;

    static {
        com.meituan.android.paladin.b.a("07a030a05755a896f6cfdc903913cccf");
        countries = new ArrayList<>();
        defaultCode = 86;
        countries.add(new DropDownCodeItem("+86 中国", "+86", 86));
        countries.add(new DropDownCodeItem("+65 新加坡", "+65", 65));
        countries.add(new DropDownCodeItem("+852 中国香港", "+852", 852));
        countries.add(new DropDownCodeItem("+853 中国澳门", "+853", 853));
    }
}
