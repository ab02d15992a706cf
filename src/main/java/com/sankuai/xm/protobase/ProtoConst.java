/*
 * Groups protocol constants: packet, buffer and pool sizes at the top level, then nested classes
 * of codes for kick-off reasons, regions, login transports, message direction, account types,
 * ciphers, sort order, ISPs, network types, gender and operating systems. The nested classes hold
 * only compile-time constants and are read as, for example, ProtoConst.KickOff.KICK_MULTI.
 */
package com.sankuai.xm.protobase;

public class ProtoConst {
    /**
     * 65536 bytes is 64 KiB; the TCP buffer of 262144 bytes holds four such packets, and the UDP
     * buffer of 131072 bytes holds two.
     */
    public static final int PROTO_PACKET_SIZE = 65536;
    public static final int PROTO_TCP_BUFFER_SIZE = 256 * 1024;
    public static final int PROTO_UDP_BUFFER_SIZE = 128 * 1024;
    public static final int PROTO_POOL_SIZE = 1024;

    public class KickOff {
        /**
         * These are bit flags with one bit each, so reasons can be combined and tested with a
         * mask: KICK_MULTI | KICK_WITH_SAME_DEVICE is 1 | 8 = 9, and 9 & KICK_HACK is 0. The int
         * shift results fit in short because they are constants below 32768.
         */
        public static final short KICK_MULTI = (1 << 0);
        public static final short KICK_HACK = (1 << 1);
        public static final short KICK_MULTI_IN_SAME_ROUTE = (1 << 2);
        public static final short KICK_WITH_SAME_DEVICE = (1 << 3);        //同一设备下被踢
    }

    public class CityID {
        /**
         * Each value is a multiple of 10000 and no two entries share one, including CITYID_SHANXI
         * at 140000 and CITYID_SHANXI2 at 610000.
         */
        public static final int CITYID_ANHUI          = 340000;
        public static final int CITYID_BEIJING        = 110000;
        public static final int CITYID_CHONGQING      = 500000;
        public static final int CITYID_FUJIAN         = 350000;
        public static final int CITYID_GANSU          = 620000;
        public static final int CITYID_GUANGDONG      = 440000;
        public static final int CITYID_GUANGXI        = 450000;
        public static final int CITYID_GUIZHOU        = 520000;
        public static final int CITYID_HAINAN         = 460000;
        public static final int CITYID_HEBEI          = 130000;
        public static final int CITYID_HEILONGJIANG   = 230000;
        public static final int CITYID_HENAN          = 410000;
        public static final int CITYID_HUBEI          = 420000;
        public static final int CITYID_HUNAN          = 430000;
        public static final int CITYID_JIANGSU        = 320000;
        public static final int CITYID_JIANGXI        = 360000;
        public static final int CITYID_JILIN          = 220000;
        public static final int CITYID_LIAONING       = 210000;
        public static final int CITYID_NEIMENGGU      = 150000;
        public static final int CITYID_NINGXIA        = 640000;
        public static final int CITYID_QINGHAI        = 630000;
        public static final int CITYID_SHANDONG       = 370000;
        public static final int CITYID_SHANGHAI       = 310000;
        public static final int CITYID_SHANXI         = 140000;
        public static final int CITYID_SHANXI2         = 610000;
        public static final int CITYID_SICHUAN        = 510000;
        public static final int CITYID_TIANJIN        = 120000;
        public static final int CITYID_XINJIANG       = 650000;
        public static final int CITYID_XIZANG         = 540000;
        public static final int CITYID_YUNNAN         = 530000;
        public static final int CITYID_ZHEJIANG       = 330000;
        public static final int CITYID_TAIWAN         = 710000;
        public static final int CITYID_XIANGGANG      = 810000;
        public static final int CITYID_AOMEN          = 820000;
    }

    public class LoginType {
        /**
         * Values start at 1, so 0 is not a defined login type.
         */
        public static final short TCP_LOGIN = 1;
        public static final short WS_LOGIN  = 2;
        public static final short WSS_LOGIN = 3;
    }

    public class MsgDirection {
        public static final byte UP = 1;
        public static final byte DOWN = 2;
    }

    public class PubAccountType {
        public static final int SYS = 1;
        public static final int SUB = 2;
        public static final int KF = 3;
    }

    public class CipherType {
        /**
         * NO_CIPHER is 0, the default value of an unset short field.
         */
        public static final short NO_CIPHER = 0;
        public static final short AES = 1;
        public static final short RSA = 2;
        public static final short RC4 = 3;
        public static final short BASE64 = 4;
    }

    public class OrderType {
        /**
         * DESC is 0, so an int left at its default value selects DESC.
         */
        public static final int DESC = 0;
        public static final int AESC = 1;
    }

    public class IspType {
        public static final int ISP_UNKNOWN = 0;
        public static final int ISP_CTL    = 1; //中国电信
        public static final int ISP_CNC    = 2; //中国网通
        public static final int ISP_MOBILE = 3; //中国移动
        public static final int ISP_EDU    = 4; //教育网
    }

    public class NetType {
        public static final int NET_NONE    = 0;
        public static final int NET_WIFI    = 1;
        public static final int NET_2G      = 2;
        public static final int NET_3G      = 3;
        public static final int NET_4G      = 4;
        /**
         * NET_UNKNOWN is -1, kept apart from NET_NONE at 0.
         */
        public static final int NET_UNKNOWN = -1;
    }

    public class Gender{
        /**
         * No gender constant is 0, so an unset int field matches neither.
         */
        public static final int GENDER_MALE = 1;
        public static final int GENDER_FEMALE = 2;
    }

    public class OS{
        /**
         * These are ints, while the packets' os fields are shorts; assigning one of these
         * constants needs no cast because each value fits in a short.
         */
        public static final int ANDROID = 1;
        public static final int IOS = 2;
        public static final int WEB = 3;
        public static final int WINDOWS = 4;
        public static final int MAC = 5;
    }
}
