package dianping.com.nvlinker.stub;

/**
 * Receives the pushed data of a command, or its error.
 */
public interface ISharkPushReceiver {
    void onReceive(String command, byte[] data);

    void onError(String command, int errorCode, String errorMsg);
}
