package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;

/**
 * The kit's own message types, each a send/receive pair with one type code: text 0, image 2,
 * sticker text 5.
 */
public enum DefaultMessageType implements IMsgType {
    SEND_TEXT("send_text", "0"),
    RECEIVE_TEXT("receive_text", "0"),
    SEND_IMAGE("send_image", "2"),
    RECEIVE_IMAGE("receive_image", "2"),
    SEND_STICKER_TEXT("send_sticker_text", "5"),
    RECEIVE_STICKER_TEXT("receive_sticker_text", "5");

    private final String name;
    private final String type;

    DefaultMessageType(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }
}
