/*
 * Takes its text and position from a TextOptions when built; the text can be changed later but the
 * position cannot, and remove sets a flag that nothing clears and isRemoved reports.
 */
package com.sankuai.meituan.mapsdk.maps.model;

/**
 * A text label on the map, until removed.
 */
public final class Text {
    private String text;
    private LatLng position;
    private boolean removed;

    public Text(TextOptions options) {
        this.text = options.getText();
        this.position = options.getPosition();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
