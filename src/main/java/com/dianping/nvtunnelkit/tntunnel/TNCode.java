/*
 * Holds negative integer result codes for tunnel outcomes, grouped in the -140s, -150s and -160s.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.meituan.android.paladin.b;

public class TNCode {

    static {
        // Runs once when the class is initialized; reading the constants below does not trigger
        // it, because static final int literals are compile-time constants copied into the calling
        // code.
        b.a("a25a8eb4a756ea316cb5863c298facb3");
    }
    public static final int TUNNEL_CODE_TIMEOUT = -151;
    public static final int TUNNEL_CODE_EXIT = -150;
    /**
     * Shares -150 with TUNNEL_CODE_EXIT, so a check on the value alone cannot tell these two
     * outcomes apart.
     */
    public static final int TUNNEL_CODE_NO_CONNECTED = -150;
    public static final int TUNNEL_CODE_BREAK = -152;
    public static final int TUNNEL_CODE_WAIT_TIME = -157;
    public static final int TUNNEL_CODE_SEND_FULL = -155;
    public static final int TUNNEL_CODE_SEND_FAIL = -154;
    public static final int TUNNEL_CODE_NO_SECURE = -146;
    public static final int TUNNEL_CODE_ERROR_B2EXPIRED = -140;
    public static final int TUNNEL_CODE_ERROR_TIDNOEXIST = -141;
    public static final int TUNNEL_CODE_ERROR_B2NOEXIST = -142;
    public static final int TUNNEL_CODE_ERROR_TIMEOUT = -143;
    public static final int TUNNEL_CODE_ERROR_EXCEPTION = -144;
    public static final int TUNNEL_CODE_ERROR_CREATEKEY = -145;
    public static final int TUNNEL_CODE_ERROR_SIGNKEY = -147;
    public static final int TUNNEL_CODE_ERROR_DECODING = -148;
    public static final int TUNNEL_CODE_SERVER_SEND_ERROR = -162;
    public static final int TUNNEL_CODE_SERVER_ERROR = -160;

    public static final int TUNNEL_CODE_SERVER_FULL = -167;


}
