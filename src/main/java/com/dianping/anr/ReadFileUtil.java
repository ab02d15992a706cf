/*
 * Extracts, from Android trace text files, the part of a thread dump that belongs to one package,
 * for reporting. A caller can first use getLastModifiedFile to get the name of the newest trace
 * file in a directory. It then passes that file's path to getANRExceptionMessage, which scans the
 * file line by line and keeps only selected thread blocks. The only shared state is TAG; every
 * method opens and closes its own reader. getCrashLog separately turns a Throwable into
 * stack-trace text.
 */
package com.dianping.anr;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ReadFileUtil {
    /**
     * Log tag used for the trace-file deletion messages.
     */
    public static final String TAG = ReadFileUtil.class.getSimpleName();

    /**
     * 按行打印文件内容
     */
    public static void readFileByLines(String strPath) {
        File file = new File(strPath);
        BufferedReader reader = null;
        // Starts at 1 so the printed line numbers are 1-based.
        int nindex = 1;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // 显示行号
                System.out.println("line " + nindex + ": " + tempString);
                nindex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // reader is still null if the file could not be opened; errors from close are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * 提取ANR的全部异常信息
     */
    public static String getANRExceptionMessage(String strPath, String packageName) {
        // Returned empty when the file has another process's cmd line before this package's, or
        // never names the package.
        StringBuilder processAnrException = new StringBuilder("");//整个anr进程的信息
        // Holds the lines of the thread block being read; it is cleared at every blank line.
        StringBuilder threadAnrException = new StringBuilder("");//每一个线程的信息
        File file = new File(strPath);
        BufferedReader reader = null;
        boolean isEnd = false; //判断读取线程信息结束
        boolean isPackage = false; //判断需要获取的指定进程
        boolean isappend = false; //是否获取指定线程的信息

        String pidPackage = "";
        String packageCmdLine = "";
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString;

            while ((tempString = reader.readLine()) != null) {

                // Keeps the latest "----" line that has "pid" as the process header, which is
                // added at the end of the result.
                if (tempString.startsWith("----") && tempString.contains("pid")) {
                    pidPackage = tempString;
                }

                // A cmd line naming any other process stops the scan at once with an empty result,
                // and the file is not deleted.
                if (tempString.toLowerCase().contains(("cmd line: ")) && !tempString.toLowerCase().contains(("cmd line: " + packageName))) {//非本进程ANR
                    processAnrException = new StringBuilder("");
                    return processAnrException.toString();
                }

                //获取指定包名
                if (tempString.toLowerCase().contains(("cmd line: " + packageName))) {
                    // Stays true for the rest of the read once the package line is seen.
                    isPackage = true;
                    packageCmdLine = tempString;
                }

                if (isPackage) {
                    threadAnrException.append(tempString + "\n");

                    //获取线程信息块的某些有用的线程
                    if (tempString.contains("prio=") && tempString.contains("tid=")) {
                        isEnd = false;
                        if (tempString.contains("main")) {
                            isappend = true;
                        }
                    }
                    // A block is also kept if any of its lines shows the thread waiting for a
                    // lock.
                    if (tempString.contains("waiting to lock")) {
                        isappend = true;
                    }
                    if (tempString.trim().equals("")) {
                        isEnd = true;
                    }

                    //根据条件判断是否需要拼接
                    if (isEnd) {
                        if (isappend) {
                            processAnrException.append(threadAnrException + "\n");
                        }
                        isEnd = false;
                        isappend = false;
                        threadAnrException.delete(0, threadAnrException.length());
                    }

                    // A "----" line containing "end" closes the process section and stops reading.
                    if (tempString.startsWith("----") && tempString.contains("end")) {
                        break;
                    }
                }
            }
            //如果需要指定的包名，则上传指定包名ANR信息
            if (isPackage) {
                // The header and cmd line go after the thread blocks, with no newline between
                // them.
                processAnrException.append(pidPackage);
                processAnrException.append(packageCmdLine);
            }

            //删除目标缓存文件
            if (isPackage && file != null && file.exists()) {
                boolean success = file.delete();
                if (success) {
                    Log.i(TAG, "-------->删除成功,anr的目标文件: " + file.getName());
                } else {
                    Log.i(TAG, "-------->删除失败.anr的目标文件: " + file.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return processAnrException.toString();
    }

    /*
    *查找最近5分钟内修改的trace文件
     */
    public static String getLastModifiedFile(String pathName) {
        long timeTemp = 0;
        File fileM = null;
        File f = new File(pathName);
        // list() gives null if the path is not a readable directory; the fallback is the name
        // "traces.txt".
        String[] files = f.list();
        if (files == null) {
            return "traces.txt";
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].contains("trace")) {
                File file = new File(pathName + "/" + files[i]);
                if (file.isFile() && file.lastModified() > timeTemp) {
                    timeTemp = file.lastModified();
                    fileM = file;
                }
            }
        }
        if (fileM != null) {
            // The age is in whole minutes by integer division: 299 s gives 4, so the name is
            // returned, and 300 s gives 5, so it is not.
            long time = (System.currentTimeMillis() - fileM.lastModified()) / (1000 * 60);
            if (time < 5)
                return fileM.getName();
        }
        // Returns null if no regular file has "trace" in its name, or if the newest one is 5 or
        // more minutes old.
        return null;
    }

    /**
     * 读取Exception信息
     */
    public static String getCrashLog(Throwable ex) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Prints the stack trace, including any causes, into the StringWriter.
        ex.printStackTrace(pw);
        return sw.toString();
    }

}
