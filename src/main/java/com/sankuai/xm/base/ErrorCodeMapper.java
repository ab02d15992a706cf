/*
 * Translates one numeric error-code space into another through a single stateless static lookup.
 */
package com.sankuai.xm.base;

public class ErrorCodeMapper {

    static {
        com.meituan.android.paladin.b.a("8b9e85a00974aaea65ebeec3a0522904");
    }

    // Maps an LVS error code to the SDK error code; unknown codes map to 91.
    public static short mapErrorCode(short lvsErrorCode) {
        // The 0 here is never returned, because every path through the switch, default included,
        // assigns a value.
        short xmErrorCode = 0;
        // Several inputs share one output, so the mapping cannot be reversed: 1 and 2 both give
        // 41, and 24, 28 and 29 all give 76, while 17 and 18 map to themselves. For example, 28
        // returns 76.
        switch (lvsErrorCode) {
            case 7:
                xmErrorCode = 10;
                break;
            case 1:
            case 2:
                xmErrorCode = 41;
                break;
            case 3:
                xmErrorCode = 11;
                break;
            case 4:
                xmErrorCode = 15;
                break;

            case 21:
                xmErrorCode = 1;
                break;
            case 6:
                xmErrorCode = 22;
                break;
            case 5:
                xmErrorCode = 61;
                break;

            case 19:
                xmErrorCode = 28;
                break;

            case 14:
                xmErrorCode = 16;
                break;

            case 22:
                xmErrorCode = 59;
                break;
            case 8:
                xmErrorCode = 43;
                break;

            case 17:
                xmErrorCode = 17;
                break;
            case 18:
                xmErrorCode = 18;
                break;
            case 23:
                xmErrorCode = 64;
                break;
            case 24:
            case 28:
            case 29:
                xmErrorCode = 76;
                break;

            // Any code not listed lands here, including 0, negative values and any newly added
            // server code.
            default:
                xmErrorCode = 91;
                break;
        }
        return xmErrorCode;
    }
}
