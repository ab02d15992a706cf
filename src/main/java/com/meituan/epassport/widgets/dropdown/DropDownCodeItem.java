/*
 * Drop-down entry that carries a code and an index besides its display text. The list shows only
 * the text; the other two values stay with the item that a click listener receives.
 */
package com.meituan.epassport.widgets.dropdown;

public class DropDownCodeItem implements DropDownItem {

    private String text;
    private String code;
    private int index;

    static {
        com.meituan.android.paladin.b.a("0e6e9e3f425b349b05c09a87b43c5545");
    }

    public DropDownCodeItem(String text, String code, int index) {
        this.text = text;
        this.code = code;
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getText() {
        return text;
    }
}
