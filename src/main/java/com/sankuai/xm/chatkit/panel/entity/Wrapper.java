/*
 * Immutable pair of an icon and a name, used as the map value in both smiley sources.
 */
package com.sankuai.xm.chatkit.panel.entity;

final class Wrapper<I, N> {

    final I icon;

    final N name;

    Wrapper(I icon, N name) {
        this.icon = icon;
        this.name = name;
    }
}
