/*
 * A checked exception that carries, in its public errorCode field, the NV-TLS status code a
 * failure is reported with, together with a message and, in one constructor, a cause.
 */
package dianping.com.nvtls.x;

/**
 * An NV-TLS failure with its status code (Const.StatusCodeEnum).
 */
public class NVTLSException extends Exception {
    public final int errorCode;

    public NVTLSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public NVTLSException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
