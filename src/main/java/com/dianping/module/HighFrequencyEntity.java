/*
 * An entrance entry with two extra public fields, Number and TabText, that inherits serialisation
 * and cloning.
 */
package com.dianping.module;

import com.meituan.android.paladin.b;

public class HighFrequencyEntity extends CommonEntranceEntity{
    public int Number;
    public String TabText;
    static {
        b.a("64bb17599e5985c7caa34abd0c89212e");
    }
}
