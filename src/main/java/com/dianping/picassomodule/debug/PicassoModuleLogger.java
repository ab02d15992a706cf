package com.dianping.picassomodule.debug;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.meituan.android.paladin.b;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Socket print log
 */
public class PicassoModuleLogger {

    /**
     * A single-thread executor, so connecting and every send run off the caller's thread, one at a
     * time and in submission order.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private String serverIp; //server ip address
    private int port;  //port

    /**
     * volatile so that a socket assigned on a pool thread is seen by the log and close callers.
     */
    private volatile Socket socket;
    private volatile boolean isStarted = false;

    static {
        b.a("053313dbfa5e47374641254dc40c7603");
    }

    private PicassoModuleLogger() {

    }

    /**
     * get instance
     * @return instance
     */
    public static PicassoModuleLogger getInstance() {
        // Holder idiom: the instance is built on first call, and class initialization makes that
        // thread-safe.
        return Inner.sInstance;
    }

    /**
     * set the server ip address and port
     * @param ip server ip
     * @param port port which is listen
     */
    public void setArguments(final String ip, final int port) {
        this.serverIp = ip;
        this.port = port;
        // Connecting runs on the pool so a blocking connect never stalls the caller. Any socket
        // still open is closed before the new one is made.
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                        socket = null;
                    }
                    socket = new Socket(ip, port);
                    // Set only after a successful connect. If a later reconnect fails, the flag
                    // stays true but socket is null, so queued sends return early.
                    isStarted = true;
                } catch (IOException e) {
                    socket = null;
                    Log.d("PicassoModuleLogger", "socket 初始化失败 serverIp: " + ip + " port: " + port);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * the log should show in socket server
     * @param model the log
     */
    public void log(final PMDebugModel model) {
        // Before the first successful connect, or after close, the model is dropped and no task is
        // queued.
        if (!isStarted) {
            return;
        }
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (socket == null || socket.isClosed()) {
                    return;
                }
                //socket is not null so send data
                Gson gson = new Gson();
                String json = gson.toJson(model);
                // Frame is "<byte length>#<json>". Bytes are counted, not chars: {"a":1} is 7
                // bytes and goes out as 7#{"a":1}. Both getBytes calls use the same default
                // charset, so the prefix matches the payload.
                String datagram = json.getBytes().length + "#" + json; //define data protocol
                try {
                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    dos.write(datagram.getBytes());
                    dos.flush();
                } catch (IOException e) {
                    Log.d("PicassoModuleLogger", "数据传输失败 " + datagram);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 关闭连接
     */
    public void close() {
        // Cleared first so new log calls stop queuing. Tasks already queued then find the socket
        // closed and return.
        isStarted = false;
        if (socket == null || socket.isClosed()) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //单例
    private static class Inner {
        private static PicassoModuleLogger sInstance = new PicassoModuleLogger();
    }

    /**
     * Re-indents JSON text for display. The input must parse as JSON, or Gson throws.
     */
    public static String prettyJsonString(String string) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jsonParser = new JsonParser();
        JsonElement je = jsonParser.parse(string);
        string = gson.toJson(je);
        return string;
    }
}
