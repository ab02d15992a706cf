/*
 * Holds per-element panel data: a type code, the parent panel and two boolean tables, normal and
 * fullscreen, with one entry per PanelStatus ordinal. Tables are filled from strings, either given
 * directly or read from the panelItemVisibility and panelItemVisibilityFullscreen XML attributes.
 * A '1' character shows the element for that status; any other character hides it, and positions
 * the string does not reach default to shown.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.meituan.android.paladin.b;

/**
 * 面板中，每个元素对应的属性信息，不同状态(停下的/已经播放的/等)下的可见性，
 * 父面板等信息。
 */
public class PanelItemAttributes {

    /**
     * Left at 0 by the no-argument constructor; callers then assign it, as PanelImageItem does
     * from XML.
     */
    public int itemType;
    public boolean[] visibilities;
    public boolean[] fullscreenVisibilities;
    public SimpleControlPanel controlPanelParent;

    static {
        b.a("712f6086549c70b2b77d96c43508a7fe");
    }

    public PanelItemAttributes() {
        // Both tables are sized to the PanelStatus count and start all false until a load fills
        // them.
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public PanelItemAttributes(int itemType) {
        this.itemType = itemType;
        visibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
        fullscreenVisibilities = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public void loadVisibilitiesFromAttributeSet(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                new int[]{
                        R.attr.panelItemVisibility,
                        R.attr.panelItemVisibilityFullscreen});

        try {
            // getString returns null when the attribute is absent, which later yields an all-shown
            // table.
            String defaultVisibilityStr = typedArray.getString(0);
            String fullVisibilityStr;
            // Without a fullscreen attribute, the fullscreen table copies the default string.
            if (typedArray.hasValue(1)) {
                fullVisibilityStr = typedArray.getString(1);
            } else {
                fullVisibilityStr = defaultVisibilityStr;
            }
            loadVisibilitiesFromString(defaultVisibilityStr, fullVisibilityStr);
        } finally {
            // Recycled in finally so the TypedArray is released even if loading throws.
            typedArray.recycle();
        }
    }

    public void loadVisibilitiesFromString(String defaultVisibilityStr, String fullVisibilityStr) {
        wrapVisibility(defaultVisibilityStr, visibilities);
        wrapVisibility(fullVisibilityStr, fullscreenVisibilities);
    }

    private static void wrapVisibility(String visibilityStr, boolean[] visibilities) {
        int i = 0;
        // Reads one character per status, ignoring extra characters: "10" with four statuses gives
        // [true, false, true, true], and "0x" gives two hidden entries.
        for (; visibilityStr != null && i < visibilityStr.length() && i < visibilities.length; i++) {
            visibilities[i] = visibilityStr.charAt(i) == '1';
        }
        // Fills positions the string did not reach with true, so a null or empty string shows the
        // element in every status.
        while (i < SimpleControlPanel.PanelStatus.values().length) {
            visibilities[i] = true;
            i++;
        }
    }
}
