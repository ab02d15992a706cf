/*
 * Maps integer type codes to SQL column type keywords in two steps. getTypeCategory groups the
 * codes into a category, and getTypeName turns that category into a keyword padded with spaces, so
 * the result can be joined straight into SQL text.
 */
package com.sankuai.xm.tinyormapt.entity;

import com.meituan.android.paladin.b;

public class ColumnTypes {
    static {
        b.a("448ca6f2ca1c95a37edf984056c7c434");
    }

    public static String getTypeName(int javaType) {
        switch (getTypeCategory(javaType)) {
            case 0:
                return " INTEGER ";
            case 1:
                return " REAL ";
            case 2:
                return " TEXT ";
            default:
                return " BLOB ";
        }
    }

    // category: 0 integer, 1 real, 2 text, 3 blob
    public static int getTypeCategory(int type) {
        // For example, code 5 gives category 0, which getTypeName turns into " INTEGER ". Any code
        // not listed, negative ones included, falls to category 3 and so becomes BLOB.
        switch (type) {
            case 1:
            case 10:
                return 2;
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
                return 0;
            case 3:
            case 4:
                return 1;
            default:
                return 3;
        }
    }
}
