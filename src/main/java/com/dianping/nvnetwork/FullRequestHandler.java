package com.dianping.nvnetwork;

/**
 * A RequestHandler that hears start and progress as well (all of them do).
 */
public interface FullRequestHandler extends RequestHandler {
}
