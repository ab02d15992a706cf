/*
 * A single no-argument callback for a click on the WX icon.
 */
package com.meituan.epassport.libcore.modules.login;

public interface OnWXListener {

    void wxIconClick();
}
