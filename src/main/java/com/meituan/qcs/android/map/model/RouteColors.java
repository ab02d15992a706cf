/*
 * Holds colours for drawing a route, split into passed and unpassed parts plus arrow and border,
 * along with alpha and z-index. Each setter overwrites one value and returns nothing, so calls
 * cannot be chained.
 */
package com.meituan.qcs.android.map.model;

public class RouteColors {
    /**
     * Colours are ARGB ints, and the 0xff prefix makes every default fully opaque.
     */
    private int passedColor = 0xff00a209;
    private int unpassedColor = 0xffff7508;
    private int arrowColor = 0xffea0312;
    private int borderColor = 0xff92000a;

    private float alpha = 0.8f;
    private int zIndex = -1;

    static {
        com.meituan.android.paladin.b.a("fdfc3aad7f66630ccd17fc9bcdab5ced");
    }

    public RouteColors() {
    }

    public void setPassedColor(int passedColor) {
        this.passedColor = passedColor;
    }

    public void setUnpassedColor(int unpassedColor) {
        this.unpassedColor = unpassedColor;
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
