package dianping.com.nvtls.x;

/**
 * The codes of NV-TLS: the code byte the server (RP) puts in its tls-meta header (1 is success)
 * and the status code each failure is reported with.
 */
public class Const {

    public enum StatusCodeEnum {
        RP_BUSINESS_ERROR((byte) 2, -801, "rp business error"),
        RP_KEY_ERROR((byte) 3, -802, "rp key error"),
        RP_DECRYPT_ERROR((byte) 4, -803, "rp decrypt error"),
        RP_UNKNOWN_ERROR((byte) 0, -809, "rp unknown code"),
        RP_HEAD_PARSE_ERROR((byte) -1, -810, "tls-meta header parse error"),
        RP_AES_ENCRYPT_ERROR((byte) -2, -811, "aes decrypt error"),
        CLIENT_TOKEN_ERROR((byte) -3, -812, "client token error"),
        VERIFY_KEY_ERROR((byte) -4, -813, "server key signature error");

        private final byte code;
        private final int statusCode;
        private final String msg;

        StatusCodeEnum(byte code, int statusCode, String msg) {
            this.code = code;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public byte getCode() {
            return code;
        }

        public int statusCode() {
            return statusCode;
        }

        public String getMsg() {
            return msg;
        }

        /** The failure a server code stands for; an unknown code gives RP_UNKNOWN_ERROR. */
        public static StatusCodeEnum getByCode(byte code) {
            for (StatusCodeEnum e : values()) {
                if (e.code == code && code > 0) {
                    return e;
                }
            }
            return RP_UNKNOWN_ERROR;
        }
    }
}
