/*
 * Serializes one debug-panel report as JSON of the form {"mrnKey":..., "arguments":[{...}]}. The
 * single argument object carries the ui, js, cpu, memory and jsToNativeTime strings. When
 * available, it also carries one batch of per-function JS cost entries taken from a shared static
 * queue.
 */
package com.meituan.android.mrn.debug.websocket.model;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.JsonWriter;

import com.facebook.react.bridge.ReadableArray;
import com.meituan.android.paladin.PaladinResources;

import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WebsocketMessage {
    /**
     * Bounded to 100 batches and shared by every instance; each toString call removes at most one
     * batch.
     */
    public static BlockingQueue<ReadableArray> blockingQueue = new LinkedBlockingQueue<>(100);
    public String mrnKey;
    public Argument argument;

    static {
        PaladinResources.register("2c154af338325a5c04579ce350b5b568");
    }

    public static class Argument {
        public String ui;
        public String js;
        public String cpu;
        public String memory;
        public String jsToNativeTime;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public String toString() {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        try {
            writer.beginObject();
            writer.name("mrnKey").value(this.mrnKey);
            writer.name("arguments").beginArray();
            // With no argument, the "arguments" array is written empty and the queue is left
            // untouched.
            if (this.argument != null) {
                writer.beginObject().name("ui").value(this.argument.ui).name("js").value(this.argument.js)
                        .name("cpu").value(this.argument.cpu).name("memory").value(this.argument.memory)
                        .name("jsToNativeTime").value(this.argument.jsToNativeTime);
                // poll does not wait; when the queue is empty, the jsFunctionCost field is simply
                // omitted.
                ReadableArray array = blockingQueue.poll();
                if (array != null && array.size() > 0) {
                    writer.name("jsFunctionCost").beginArray();
                    for (int i = 0; i < array.size(); i++) {
                        writer.beginObject();
                        // Each map becomes one JSON object: numeric values are written as numbers
                        // and anything else as its String.valueOf text, so a null value becomes
                        // "null".
                        for (Map.Entry<String, Object> entry : array.getMap(i).toHashMap().entrySet()) {
                            if (entry.getValue() instanceof Number) {
                                writer.name(entry.getKey()).value((Number) entry.getValue());
                            } else if (entry.getValue() instanceof Integer) {
                                writer.name(entry.getKey()).value((Integer) entry.getValue());
                            } else {
                                writer.name(entry.getKey()).value(String.valueOf(entry.getValue()));
                            }
                        }
                        writer.endObject();
                    }
                    writer.endArray();
                }
                writer.endObject();
            }
            writer.endArray().endObject().close();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return out.toString();
    }

}
