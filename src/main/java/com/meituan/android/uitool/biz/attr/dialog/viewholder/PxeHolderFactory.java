/*
 * Single shared factory that maps an attribute-dialog view type to a new holder of the matching
 * kind.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meituan.android.paladin.b;

public class PxeHolderFactory{

    static {
        b.a("a8ec59d00bdab392a937838c6c1f201f");
    }

    private PxeHolderFactory(){}

    /**
     * The instance is built when this nested class is first loaded, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static PxeHolderFactory instance = new PxeHolderFactory();
    }

    public static PxeHolderFactory getInstance(){
        return PxeHolderFactory.SingletonHolder.instance;
    }

    /**
     * Type 1 and any unknown type give a normal row, type 2 a title row and type 3 a bitmap row.
     */
    public PxeBaseViewHolder createViewHolder(ViewGroup parent, int type){
        switch (type){
            case 1:
                return new PxeNormalHolder(parent);
            case 2:
                return new PxeTitleHolder(parent);
            case 3:
                return new PxeBitmapHolder(new LinearLayout(parent.getContext()));
            default:
                return new PxeNormalHolder(parent);
        }
    }
}
