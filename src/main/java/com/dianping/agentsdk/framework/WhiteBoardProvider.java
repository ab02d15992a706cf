package com.dianping.agentsdk.framework;

/**
 * What hands an agent its page's white board.
 */
public interface WhiteBoardProvider {
    WhiteBoard getWhiteBoard();
}
