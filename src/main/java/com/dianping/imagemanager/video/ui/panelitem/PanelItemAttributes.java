/*
 * Per-item state that every panel widget holds. It stores the widget's type code, the panel it
 * belongs to, and two flag tables, one for normal mode and one for fullscreen, each with one entry
 * per PanelStatus value. Flags come from XML attributes or from compact strings of '1' and '0'.
 * Any position the input does not cover defaults to visible.
 */
package com.dianping.imagemanager.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.imagemanager.R;
import com.dianping.imagemanager.video.ui.SimpleControlPanel;

public class PanelItemAttributes {
    public int itemType;
    public SimpleControlPanel controlPanelParent;
    public boolean[] visibilities;
    public boolean[] fullscreenVisibilities;

    public PanelItemAttributes() {
        // Both tables start all false. Until a load method runs, manageVisibility would hide the
        // item in every status.
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public PanelItemAttributes(int itemType) {
        this.itemType = itemType;
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public void loadVisibilitiesFromAttributeSet(Context context, AttributeSet attrs) {
        if (context != null) {
            TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.PanelItemAttributes);
            try {
                String compactVisibilities = attributeArray.getString(R.styleable.PanelItemAttributes_panelItemVisibility);
                // Fullscreen mode reuses the normal flags unless a separate fullscreen attribute
                // is present.
                String compactVisibilitiesFullscreen = compactVisibilities;
                if (attributeArray.hasValue(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen)) {
                    compactVisibilitiesFullscreen = attributeArray.getString(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen);
                }
                loadVisibilitiesFromString(compactVisibilities, compactVisibilitiesFullscreen);
            } finally {
                // Recycling in finally returns the TypedArray even if parsing throws.
                attributeArray.recycle();
            }
        }
    }

    public void loadVisibilitiesFromString(String strCompactVisibilities, String strCompactVisibilities_fullscreen) {
        wrapVisibility(strCompactVisibilities, visibilities);
        wrapVisibility(strCompactVisibilities_fullscreen, fullscreenVisibilities);
    }

    /**
     * Fills arrFlag position by position. '1' means visible and any other character means hidden.
     * Characters beyond the array length are ignored, and positions the string does not reach
     * become visible. Example: "01" gives false, then true, then true for every further status. A
     * null or empty string makes every status visible.
     */
    private static void wrapVisibility(String strCompactVisibility, boolean[] arrFlag) {
        int i = 0;
        while (strCompactVisibility != null && i < strCompactVisibility.length() && i < arrFlag.length) {
            arrFlag[i] = strCompactVisibility.charAt(i) == '1';
            i++;
        }

        // The bound is the PanelStatus count, which equals arrFlag's length for both arrays built
        // in the constructors.
        for (; i < SimpleControlPanel.PanelStatus.values().length; i++) {
            arrFlag[i] = true;
        }
    }

}
