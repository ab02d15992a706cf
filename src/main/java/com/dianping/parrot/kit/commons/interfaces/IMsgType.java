package com.dianping.parrot.kit.commons.interfaces;

/**
 * A message type: its name (send or receive side of a kind) and the kind's type code.
 */
public interface IMsgType {
    String getName();

    String getType();
}
