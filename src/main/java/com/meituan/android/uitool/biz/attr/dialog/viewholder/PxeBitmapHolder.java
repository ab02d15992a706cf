/*
 * Holder for attribute rows whose key is a String and whose value is a Bitmap; the factory creates
 * it for view type 3 and passes a fresh LinearLayout as the parent.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;

public class PxeBitmapHolder extends PxeBaseViewHolder<String, Bitmap>{

    static {
        b.a("5d067bc9353746cceedad6e441631b3a");
    }

    public PxeBitmapHolder(ViewGroup parent) {
        super(null);
    }

    @Override
    public void bind(PxeBaseAttr<String, Bitmap> data) {

    }
}
