package com.sankuai.meituan.mapsdk.maps.model;

/**
 * How a text label on the map is made: its words and where it stands.
 */
public final class TextOptions {
    private String text;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
