package dianping.com.nvlinker.stub;

import java.util.HashMap;

/**
 * A network answer as the linked modules see it.
 */
public interface IResponse {
    int statusCode();

    HashMap<String, String> headers();

    boolean isSuccess();

    byte[] result();

    Object error();
}
