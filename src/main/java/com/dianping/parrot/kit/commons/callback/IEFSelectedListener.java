package com.dianping.parrot.kit.commons.callback;

/**
 * Told when an emoji or a sticker is picked in the emotion panel.
 */
public interface IEFSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
