package com.dianping.nvnetwork.utn;

/** What every UTN packet of a request carries: its id and the protocol version. */
public class BaseRequest {
    public int requestId;
    public int protocolVersion = 1;
}
