/*
 * Integer URI constants for login packets; a packet class passes one to setUri in its marshall, as
 * PBatchDisconnect does with URI_LOGIN_PBATCH_DISCONNECT.
 */
package com.sankuai.xm.proto.login;

public class LoginUris {
    // 强踢命令
    public static final int URI_LOGIN_PLOGIN_KICKOFF    = 196708;

    public static final int URI_LOGIN_DISCONNECT = 196709;

    public static final int URI_PEXCHANGREQ = 196710;

    public static final int URI_PEXCHANGRES = 196711;

    //登出多人命令
    public static final int URI_LOGIN_PBATCH_DISCONNECT = 196713;
}
