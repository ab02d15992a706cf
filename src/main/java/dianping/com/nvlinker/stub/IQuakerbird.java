package dianping.com.nvlinker.stub;

/**
 * Takes finished log files for upload.
 */
public interface IQuakerbird {
    void writeLog(String taskName, boolean success, long lastTime, String filePath, long startPos, long endPos,
                  int logan, String[] tags);
}
