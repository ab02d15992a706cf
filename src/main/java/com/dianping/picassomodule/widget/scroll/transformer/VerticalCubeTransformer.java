/*
 * Adds a cube turn to the vertical slide: each page rotates about a horizontal axis hinged on one
 * of its edges.
 */
package com.dianping.picassomodule.widget.scroll.transformer;

import android.view.View;

import com.meituan.android.paladin.PaladinResources;

public class VerticalCubeTransformer extends
        VerticalPagerTransformer {
    static {
        PaladinResources.record("dc0c4e92ab5c5ca0766d6f25081eb8db");
    }

    @Override
    protected void onTransform(View page, float position) {
        super.onTransform(page, position);

        page.setPivotX(pageWidth * 0.5f);
        // Pages above the centre (negative position) hinge on their bottom edge and the others on
        // their top edge. Position 1 gives -75 degrees and -1 gives 75.
        page.setPivotY(position < 0.f ? (float) page.getHeight() : 0.f);
        page.setRotationX(-75.f * position);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

}
