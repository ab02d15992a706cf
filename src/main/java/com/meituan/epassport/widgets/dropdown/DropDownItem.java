/*
 * Contract for drop-down entries: the adapter displays only getText.
 */
package com.meituan.epassport.widgets.dropdown;

public interface DropDownItem {

    String getText();
}
