package com.sankuai.xm.proto.uauth;

/**
 * URIs of the user-auth packets, as the packets stamp them.
 */
public class UAuthUris {
    public final static int URI_UAUTH_USER_PASS_REQ = 6488065;
    public final static int URI_UAUTH_USER_PASS_RES = 6488066;
    public final static int URI_UAUTH_XSID_REQ = 6488067;
    public final static int URI_UAUTH_XSID_RES = 6488068;
}
