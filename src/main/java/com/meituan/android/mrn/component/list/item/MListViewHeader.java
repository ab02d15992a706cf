/*
 * A plain React view group used as the native view behind the list header component, adding no
 * behaviour of its own.
 */
package com.meituan.android.mrn.component.list.item;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.paladin.PaladinResources;

public class MListViewHeader extends ReactViewGroup {


    static {
        PaladinResources.register("0388c8d220482b59290ef130dbefca96");
    }

    public MListViewHeader(Context context) {
        super(context);
    }
}
