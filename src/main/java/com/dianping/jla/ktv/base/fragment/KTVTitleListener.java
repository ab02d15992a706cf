/*
 * Tab fragments implement these callbacks to learn when the booking activity shows or hides them.
 */
package com.dianping.jla.ktv.base.fragment;

public interface KTVTitleListener {

    public void onFocus();

    public void onBlur();

}
