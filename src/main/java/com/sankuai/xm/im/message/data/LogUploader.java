/*
 * Collects the SDK log files whose filename timestamps fall in a requested time range, joins them
 * into logs.txt in the log directory, zips that into logs.zip and hands the archive to the file
 * transfer manager for upload. When the logger uses its log service, the local steps are skipped
 * and the upload is requested under an id built from uid and appId. Control runs uploadLogs, then
 * zipLogsInRange, then copyMatchingLogs, which picks files through filterLogFiles and
 * selectTimestamps and copies each one with copyLogFile. The fixed files logs.txt and logs.zip in
 * the shared log directory carry state between the steps, and clearLogs deletes them.
 */
package com.sankuai.xm.im.message.data;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.file.FileManager;
import com.sankuai.xm.log.LogParser;
import com.sankuai.xm.log.Logger;
import com.sankuai.xm.login.LoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class LogUploader {
    static {
        PaladinResources.record("3e419fc93cfc4a19c8add4a3bd665fc9");
    }

    /**
     * @param fromTimeStamp 起始时间戳
     * @param toTimeStamp   结束时间戳
     */
    @Deprecated
    public static void uploadLogsLegacy(final List<String> logTags, long fromTimeStamp, long toTimeStamp, final int type) {
        // Forwards to uploadLogs and drops the returned id or path, so callers cannot tell whether
        // anything was uploaded.
        uploadLogs(logTags, fromTimeStamp, toTimeStamp, type);
    }

    /**
     * Returns the upload id when the log service is used, the zip path after a local upload is
     * started, or an empty string when there was nothing to zip or an exception was caught.
     */
    public static String uploadLogs(final List<String> logTags, final long fromTimeStamp, final long toTimeStamp, final int type) {
        try {
            if (Logger.useLogService()) {
                // The id has the form uid + "_" + appId; the same string is passed to
                // Logger.upload and returned.
                String uuid = LoginManager.getInstance().getUid() + "_" + String.valueOf(LoginManager.getInstance().getAppId());
                Logger.upload(uuid);
                return uuid;
            }

            String zipFilePath = zipLogsInRange(logTags, fromTimeStamp, toTimeStamp);
            // An empty path means zipLogsInRange found no matching logs or failed, so nothing is
            // uploaded and the empty string is passed back.
            if (TextUtils.isEmpty(zipFilePath)) {
                return zipFilePath;
            }

            FileManager.getInstance().getTransferManager().uploadFile(zipFilePath, "logs.zip", type);
            return zipFilePath;
        } catch (Exception e) {
            Logger.e(LogUploader.class, "uploadLog::" + e.getMessage());
            return "";
        }

    }

    /**
     * Returns the path of logs.zip in the log directory, or an empty string when no log in the
     * range produced content or any step threw.
     */
    public static String zipLogsInRange(final List<String> logTags, final long fromTimeStamp, final long toTimeStamp) {
        String path = Logger.getLogDir();
        try {

            //删除日志文件
            FileUtils2.delete(new File(joinPath(path, "logs.txt")));

            //将合适的日志copy到压缩文件
            copyMatchingLogs(new File(path), "logs.txt", logTags, fromTimeStamp, toTimeStamp);

            //如果日志不存在不压缩
            File logFile = new File(joinPath(path, "logs.txt"));
            // copyMatchingLogs returns without creating logs.txt when the directory is missing or
            // empty or no file matches, so this check also covers those cases.
            if (!logFile.exists() || logFile.length() <= 0) {
                Logger.e("LogUtils", "uploadLog !logFile.exists() || logFile.length() <= 0");
                return "";
            }

            //删除压缩文件
            FileUtils2.delete(new File(joinPath(path, "logs.zip")));

            //压缩
            FileUtils2.zip(joinPath(path, "logs.zip"), new String[]{joinPath(path, "logs.txt")});

            //如果压缩文件不存在返回空
            File zipFile = new File(joinPath(path, "logs.zip"));
            if (!zipFile.exists() || zipFile.length() <= 0) {
                Logger.e("LogUtils", "uploadLog !zipFile.exists() || zipFile.length() <= 0");
                return "";
            }
            return joinPath(path, "logs.zip");
        } catch (Exception e) {
            Logger.e(LogUploader.class, "uploadLog::" + e.getMessage());
            return "";
        }
    }

    /**
     * Deletes both intermediate files; failures are only logged.
     */
    public static void clearLogs() {
        String path = Logger.getLogDir();
        try {
            FileUtils2.delete(new File(joinPath(path, "logs.txt")));
            FileUtils2.delete(new File(joinPath(path, "logs.zip")));
        } catch (Exception e) {
            Logger.e(LogUploader.class, "uploadLog::" + e.getMessage());
        }
    }

    /**
     * Adds a separator only when dir lacks a trailing one, so "/a/" and "/a" both give
     * "/a/logs.txt".
     */
    private static String joinPath(String dir, String fileName) {
        return dir.endsWith(File.separator) ? dir + fileName : dir + File.separator + fileName;
    }

    /**
     * 复制合适的日志文件到目标文件
     *
     * @param dir 日志目录
     * @param out 目标文件名
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    private static void copyMatchingLogs(File dir, String out, List<String> logTags, long startTime, long endTime) {
        if (dir == null || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        // A reversed range is swapped, so (500, 100) is treated as 100 to 500.
        if (startTime > endTime) {
            long tmp = startTime;
            startTime = endTime;
            endTime = tmp;
        }

        // Files come back in ascending filename-timestamp order, so the output holds logs in
        // chronological file order.
        List<File> matchingFiles = filterLogFiles(files, startTime, endTime);
        if (matchingFiles.isEmpty()) {
            return;
        }

        File outFile = new File(dir, out);
        // Every copy below opens outFile in append mode, so the output is cleared first to keep
        // earlier contents out of the result.
        FileUtils2.delete(outFile);
        for (int i = 0; i < matchingFiles.size(); i++) {
            copyLogFile(matchingFiles.get(i), outFile);
        }
    }

    /**
     * Encrypted logs must be decoded record by record; otherwise the bytes are appended unchanged.
     */
    private static void copyLogFile(File inFile, File outFile) {
        if (Logger.isEncrypted()) {
            copyAndParseLog(inFile, outFile);
        } else {
            copyLogPlain(inFile, outFile);
        }
    }

    /**
     * Appends the whole of inFile to outFile through a channel transfer; exceptions are logged and
     * both files are closed in the finally block.
     */
    private static void copyLogPlain(File inFile, File outFile) {
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(inFile);
            outStream = new FileOutputStream(outFile, true);
            in = inStream.getChannel();
            out = outStream.getChannel();
            in.transferTo(0, in.size(), out);
        } catch (FileNotFoundException e) {
            Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
        } catch (Exception e) {
            Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    /**
     * Expects one header byte and then repeated records, each a length prefix of
     * LogParser.getLengthSize() bytes followed by that many bytes of data. Each record is decoded
     * with LogParser and appended as text, and a marker line is written in place of any part that
     * cannot be read or decoded.
     */
    private static void copyAndParseLog(File inFile, File outFile) {
        FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(inFile);
            outStream = new FileOutputStream(outFile, true);
            in = inStream.getChannel();
            out = outStream.getChannel();

            LogParser helper = LogParser.getInstance();

            // read header;
            ByteBuffer headerBuffer = ByteBuffer.allocate(1);
            if (in.read(headerBuffer) > 0) {
                headerBuffer.flip();
                byte[] headerByte = new byte[headerBuffer.remaining()];
                headerBuffer.get(headerByte);
                String header = new String(headerByte);
                // Header byte "1" marks a compressed file; any other value is treated as
                // uncompressed, which needs the device id key to decode.
                boolean compress = header.equalsIgnoreCase("1");
                if (!compress && TextUtils.isEmpty(LogParser.getDeviceIdKey())) {
                    out.write(ByteBuffer.wrap(new String("copyToFile::log file can not get device id key \n").getBytes()));
                } else {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(LogParser.getLengthSize());
                    while (in.read(byteBuffer) > 0) {
                        // The length is read before the buffer is cleared so the next loop
                        // iteration can refill it with the following prefix.
                        int dataLength = LogParser.readLength(byteBuffer);
                        byteBuffer.clear();
                        // Lengths of zero or below, or above LogParser.getMaxLength(), are not
                        // allocated; a length error line is written and the scan resumes at the
                        // next marker.
                        if (dataLength > 0 && dataLength <= LogParser.getMaxLength()) {
                            ByteBuffer bufferData = ByteBuffer.allocate(dataLength);
                            if (in.read(bufferData) > 0) {
                                String content = LogParser.readContent(bufferData);
                                bufferData.clear();

                                // An empty content skips decoding: the scan moves to the next
                                // marker and continues, so the marker search at the end of the
                                // loop is not run twice.
                                if (TextUtils.isEmpty(content)) {
                                    hasMagicHeader(in);
                                    continue;
                                }

                                String logStr = helper.decode(content, compress);
                                if (!TextUtils.isEmpty(logStr)) {
                                    out.write(ByteBuffer.wrap(logStr.getBytes()));
                                } else {
                                    out.write(ByteBuffer.wrap(new String("copyToFile::log file parse data error \n").getBytes()));
                                }
                            }
                        } else {
                            out.write(ByteBuffer.wrap(new String("copyToFile::log file parse data length error \n").getBytes()));
                        }

                        // go head find next data
                        hasMagicHeader(in);
                    }
                }
            } else {
                out.write(ByteBuffer.wrap(new String("copyToFile::log file read header error \n").getBytes()));
            }
        } catch (FileNotFoundException e) {
            Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
        } catch (Exception e) {
            Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                Logger.e(LogUploader.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    // find next "x-={" string, return true, find other return false
    private static boolean hasMagicHeader(FileChannel inChannel) {
        if (inChannel == null) {
            return false;
        }

        String magic = "x-={";
        try {
            int magicLength = magic.length();
            // The first read takes four bytes; every later read takes one byte because the limit
            // is set to 1 below.
            ByteBuffer lineBuffer = ByteBuffer.allocate(magicLength);
            String lastFSP = "";
            String currentFSP;
            byte[] bytes = new byte[magicLength];
            while (inChannel.read(lineBuffer) > 0) {
                lineBuffer.flip();
                int size = lineBuffer.remaining();
                lineBuffer.get(bytes, 0, size);
                currentFSP = new String(bytes, 0, size);
                lineBuffer.clear();
                lineBuffer.limit(1);

                // A sliding window: the last three characters of the previous window plus the new
                // byte make a four-character window. For example "ab-x" fails, keeps "b-x", and
                // reading "-" gives "b-x-".
                currentFSP = lastFSP + currentFSP;
                if (currentFSP.equals(magic)) {
                    return true;
                } else {
                    // Dropping the first character keeps the window at three characters before the
                    // next single byte is added.
                    lastFSP = currentFSP.substring(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * 遍历所有的日志，找出最合适的日志文件
     */
    private static List<File> filterLogFiles(File[] files, long startTime, long endTime) {
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }

        HashMap<Long, File> fileMap = new HashMap<>();
        List<Long> tmpList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (TextUtils.isEmpty(fileName) || !fileName.endsWith("-sdk-v2.txt")) {
                continue;
            }

            String[] splits = fileName.substring(0, fileName.indexOf('.')).split("-");
            if (splits.length < 6) {
                continue;
            }

            int year = strToInt(splits[0]);
            // Calendar months are zero-based, so a "03" in the name becomes index 2.
            int month = strToInt(splits[1]) - 1;
            int day = strToInt(splits[2]);
            int hour = strToInt(splits[3]);
            int minute = strToInt(splits[4]);
            int second = strToInt(splits[5]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, hour, minute, second);
            // The same millis value is the map key and the list entry, so each selected timestamp
            // can be looked up to its file.
            fileMap.put(calendar.getTimeInMillis(), files[i]);
            tmpList.add(calendar.getTimeInMillis());
        }

        Long[] timeArray = tmpList.toArray(new Long[tmpList.size()]);
        Arrays.sort(timeArray);
        List<Long> selectedTimeList = selectTimestamps(timeArray, startTime, endTime);
        for (Long timestamp : selectedTimeList) {
            result.add(fileMap.get(timestamp.longValue()));
        }

        return result;
    }

    /**
     * A field that cannot be parsed becomes -1 and the file is still kept with that value in its
     * date.
     */
    private static int strToInt(String str) {
        int result = -1;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            Logger.e(LogUploader.class, "s2d::" + e.getMessage());
        }

        return result;
    }

    /**
     * Picks the sorted timestamps whose files may hold logs between start and end: the last file
     * starting at or before start, through the last file starting at or before end. For example,
     * with times [10,20,30], start 15 and end 25, the first loop gives startIndex 0 and the second
     * gives endIndex 1, so [10,20] is returned.
     */
    private static List<Long> selectTimestamps(Long[] times, long start, long end) {
        List<Long> result = new ArrayList<>();
        if (start > times[times.length - 1]) {
            // 如果开始时间大于最大的时间，返回空集合
            return result;
        }

        if (end < times[0]) {
            // 如果结束时间小于最小时间，返回空集合
            return result;
        }

        // If the range covers every file, all timestamps are returned without searching.
        if (start < times[0] && end > times[times.length - 1]) {
            // 时间包含在取到的日志范围之内，选取全部就可以了
            Collections.addAll(result, times);
            return result;
        }

        int startIndex = -1;
        int endIndex = -1;
        // startIndex becomes the exact match or the element before the first time greater than
        // start. It is -1 when start is below times[0], or when no element exceeds start without
        // an exact match.
        for (int i = 0; i < times.length; i++) {
            if (times[i] <= start) {
                if (times[i] == start) {
                    startIndex = i;
                    break;
                }
                continue;
            } else {
                startIndex = i - 1;
                break;
            }
        }

        // endIndex is found the same way for end and stays -1 when every time is at or below end
        // without an exact match.
        for (int i = 0; i < times.length; i++) {
            if (times[i] <= end) {
                if (times[i] == end) {
                    endIndex = i;
                    break;
                }
                continue;
            } else {
                endIndex = i - 1;
                break;
            }
        }

        // If only one index is still -1, it is widened to the array edge: a start below every time
        // begins at index 0, and an end past every time runs to the last index.
        if (startIndex != -1 || endIndex != -1) {
            if (startIndex == -1) {
                startIndex = 0;
            } else if (endIndex == -1) {
                endIndex = times.length - 1;
            }
        }

        if (startIndex != -1 && endIndex != -1) {
            List<Long> timeList = Arrays.asList(times);
            // subList takes an exclusive upper bound, so endIndex + 1 keeps the end element.
            result.addAll(timeList.subList(startIndex, endIndex + 1));
        }

        return result;
    }
}
