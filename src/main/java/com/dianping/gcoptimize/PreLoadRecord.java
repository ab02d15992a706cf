/*
 * Holds one preload entry: the callback waiting for it, its status, the result text and a sequence
 * number.
 */
package com.dianping.gcoptimize;

public class PreLoadRecord {

    static {
        com.meituan.android.paladin.b.a("a2247de30a224d55accaec788fdaea78");
    }

    private com.dianping.picassocontroller.bridge.PicassoCallback callback;
    private PreLoadMapiStatus status;
    private String result;
    private int sequence;

    /**
     * The defaults assigned first are overwritten right away by the arguments.
     */
    public PreLoadRecord(com.dianping.picassocontroller.bridge.PicassoCallback callback, PreLoadMapiStatus status, String result, int sequence) {
        this.callback = null;
        this.status = PreLoadMapiStatus.Default;
        this.result = "";
        this.sequence = -1;
        this.callback = callback;
        this.status = status;
        this.result = result;
        this.sequence = sequence;
    }
    public PreLoadRecord(com.dianping.picassocontroller.bridge.PicassoCallback callback) {
        // A new record has Default status, an empty result and sequence -1.
        this(callback, PreLoadMapiStatus.Default, "", -1);
    }
    public com.dianping.picassocontroller.bridge.PicassoCallback getCallback() {
        return callback;
    }

    public void setCallback(com.dianping.picassocontroller.bridge.PicassoCallback callback) { this.callback = callback; }

    public PreLoadMapiStatus getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

}
