package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;

/**
 * A chat message of the kit, which names the translator between it and the wire messages.
 */
public interface IBaseMessage {
    MessageTranslator getTranslate();
}
