/*
 * Maps each bindable property constant to the key string it stands for. Transform and scroll keys
 * carry a dotted prefix. Background color and alpha each have both an Android and an iOS spelling
 * as separate constants.
 */
package com.dianping.ppbind.internal;

public enum PropertyEnum {
    translate("transform.translate"),
    translateX("transform.translateX"),
    translateY("transform.translateY"),
    rotate("transform.rotate"),
    rotateZ("transform.rotateZ"),
    rotateX("transform.rotateX"),
    rotateY("transform.rotateY"),
    scale("transform.scale"),
    scaleX("transform.scaleX"),
    scaleY("transform.scaleY"),

    width("width"),
    height("height"),
    x("x"),
    y("y"),

    backgroundColor("backgroundColor"),//android style
    backgroundcolor("background-color"),//ios style
    color("color"),

    contentOffset("scroll.contentOffset"),
    contentOffsetX("scroll.contentOffsetX"),
    contentOffsetY("scroll.contentOffsetY"),

    text("text"),

    hidden("hidden"),

    borderColor("borderColor"),
    borderWidth("borderWidth"),

    alpha("alpha"),
    opacity("opacity"), //ios style

    top("top"),
    bottom("bottom"),
    right("right"),
    showkeyboard("showkeyboard"),
    left("left"),

    cornerRadius("cornerRadius"),
    corner4Radius("corner4Radius"),

    cursorIndex("cursorIndex"),

    imageUrl("imageUrl"),

    secureTextEntry("secureTextEntry"),

    ;

    /**
     * Holds the key string, which can differ from the constant's name(): translate maps to
     * transform.translate.
     */
    public String name;

    private PropertyEnum(String name) {
        this.name = name;
    }

}
