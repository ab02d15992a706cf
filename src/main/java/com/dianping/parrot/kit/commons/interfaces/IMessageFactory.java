package com.dianping.parrot.kit.commons.interfaces;

/**
 * Builds outgoing kit messages of one kind (text, sticker, image) from what the user entered.
 */
public interface IMessageFactory {
}
