package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.kit.commons.style.CommonListStyle;

/**
 * A message row that takes the message list's style (sizes, colours, paddings).
 */
public interface IStyleMessage {
    void applyStyle(CommonListStyle style);
}
