package com.dianping.parrot.kit.commons.model;

import java.util.List;

/**
 * One sticker set of the emotion panel: its name (the assets folder under sticker/), the picture
 * shown on its tab and the stickers' file names.
 */
public class StickerCategory {

    private final String name;
    private final List<String> stickers;

    public StickerCategory(String name, List<String> stickers) {
        this.name = name;
        this.stickers = stickers;
    }

    public String getName() {
        return name;
    }

    /** Asset path of the set's first sticker, shown on its tab. */
    public String getCoverImgPath() {
        return stickers.isEmpty() ? null : getStickerPath(0);
    }

    public String getStickerPath(int index) {
        return "sticker/" + name + "/" + stickers.get(index);
    }

    public List<String> getStickers() {
        return stickers;
    }
}
