/*
 * Plain drop-down entry holding only the display text, which may be null; the adapter then shows
 * an empty row.
 */
package com.meituan.epassport.widgets.dropdown;

public class DropDownTextItem implements DropDownItem {
    private String text;

    static {
        com.meituan.android.paladin.b.a("b192448ff03b6d6ee9ae2260c84de59f");
    }

    public DropDownTextItem(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
