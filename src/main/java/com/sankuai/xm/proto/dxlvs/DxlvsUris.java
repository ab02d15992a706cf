/*
 * URI constants for the PLvs messages, each in the 0x0002xxxx range. Most requests pair with a
 * response one code higher, such as REG 0x07 and REG_RES 0x08.
 */
package com.sankuai.xm.proto.dxlvs;

public class DxlvsUris {
    public static final int URI_DXLVS_PLVS = 0x00020001;
    public static final int URI_DXLVS_PLVS_RES = 0x00020002;
    public static final int URI_DXLVS_PLVS_REG = 0x00020007;
    public static final int URI_DXLVS_PLVS_REG_RES = 0x00020008;
    public static final int URI_DXLVS_PLVS_PING = 0x00020009;
    public static final int URI_DXLVS_PLVS_PONG = 0x0002000A;
    public static final int URI_DXLVS_PLVS_CLUSTER_ADDR = 0x0002000B;
    public static final int URI_DXLVS_PLVS_CHECKER_REG = 0x0002000C;
    public static final int URI_DXLVS_PLVS_CHECKER_REG_RES = 0x0002000D;
    /**
     * PLvsCheckerPing refers to this constant by this exact spelling.
     */
    public static final int URI_DXLVS_PLVS_CHEKCER_PING = 0x0002000E;
    public static final int URI_DXLVS_PLVS_CHECKER_PONG = 0x0002000F;
    public static final int URI_DXLVS_PLVS_LOGIN_ADDR = 0x00020010;
}
