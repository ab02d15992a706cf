/*
 * A process-wide singleton that streams debug messages to a debug server over one TCP socket.
 * connect and send queue their work on one single-thread executor, so a send queued after a
 * connect runs after that connection attempt. disconnect, by contrast, runs on the caller's
 * thread. Each message goes out as Gson JSON, framed as its byte length, then '#', then the JSON
 * text. send queues work only while connected is true, and connected becomes true only after a
 * connection task succeeds.
 */
package com.dianping.picassomodule.debug;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PicassoDebugClient {

    /**
     * One worker thread keeps connect and send tasks in submission order and off the caller's
     * thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private String serverIp;
    private int serverPort;
    /**
     * These are volatile because the worker thread writes them while disconnect and send read them
     * from other threads.
     */
    private volatile Socket socket;
    private volatile boolean connected = false;

    static {
        com.meituan.android.paladin.b.a("053313dbfa5e47374641254dc40c7603");
    }

    private static class SingletonHolder {
        /**
         * The JVM creates the instance when getInstance first touches this holder class.
         */
        private static PicassoDebugClient instance = new PicassoDebugClient();
    }

    private PicassoDebugClient() {

    }

    public static PicassoDebugClient getInstance() {
        return PicassoDebugClient.SingletonHolder.instance;
    }

    public void connect(String ip, int port){
        this.serverIp = ip;
        this.serverPort = port;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // On a reconnect, any previous open socket is closed before the new one is
                    // made.
                    if(socket != null && !socket.isClosed()){
                        socket.close();
                        socket = null;
                    }

                    // The task uses the ip and port captured from this call.
                    socket = new Socket(ip, port);
                    connected = true;
                } catch (IOException e) {
                    // A failure leaves connected as it was, so if an earlier connection had set it
                    // true, later sends are still queued but skipped because socket is null.
                    socket = null;
                    Log.d("PicassoModuleLogger","socket 初始化失败 serverIp: " + ip + " port: " + port);
                    e.printStackTrace();
                }
            }
        });
    }

    public void send(final DebugMessage message) {
        if(connected) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if(socket != null && !socket.isClosed()) {
                        String placeHolder = "#";
                        String data = new Gson().toJson(message);
                        // The prefix is the byte count in the default charset. For example,
                        // {"type":1} is 10 bytes and goes out as 10#{"type":1}.
                        String sendMessage = data.getBytes().length + placeHolder + data;
                        try {
                            // Each send wraps the same socket stream and leaves it open, so the
                            // connection survives between messages.
                            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
                            outputStream.write(sendMessage.getBytes());
                            outputStream.flush();
                        } catch (IOException e) {
                            Log.d("PicassoModuleLogger","数据传输失败 " + sendMessage);
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public void disconnect(){
        // connected is cleared first so no new sends are queued. Tasks already queued then find
        // the socket closed and skip.
        connected = false;
        if(socket != null &&  !socket.isClosed()){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-indents a JSON string with pretty printing. Gson's parser throws on malformed input.
     */
    public static String formatJson(String json) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jsonParser = new JsonParser();
        return gson.toJson(jsonParser.parse(json));
    }

}
