/*
 * Carries one message between processes: the source and target process names, a mini-app id, a
 * Bundle of parameters and a long time value. It is Parcelable so ITransferService can marshal it.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (fromProcess,
 * toProcess, identifier, params, time), or every field after the first mismatch is read wrongly.
 * Every field is mutable and stays null or 0 until a constructor or setter assigns it.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.paladin.b;

public class IPCMsg implements Parcelable {

    static {
        b.a("9a64b0ba3482f86172695d68d9f6060b");
    }

    /**
     * 消息来源进程
     */
    private String fromProcess;

    /**
     * 消息目标进程
     */
    private String toProcess;

    /**
     * 目标MiniApp id
     */
    private String identifier;

    /**
     * 消息内容
     */
    private Bundle params;

    public IPCMsg() {

    }

    public IPCMsg(String fromProcess, String toProcess) {
        this.fromProcess = fromProcess;
        this.toProcess = toProcess;
    }

    public IPCMsg(String fromProcess, String toProcess,
                  String identifier) {
        this.fromProcess = fromProcess;
        this.toProcess = toProcess;
        this.identifier = identifier;
    }

    /**
     * Only the Parcel constructor and setTime assign it, so it stays 0 otherwise; toString leaves
     * it out.
     */
    private long time;

    /**
     * Reads the fields in the exact order writeToParcel wrote them; CREATOR calls it on the
     * receiving side.
     */
    public IPCMsg(Parcel in) {
        fromProcess = in.readString();
        toProcess = in.readString();
        identifier = in.readString();
        // Passing this class's loader lets the Bundle resolve app classes it holds when it is
        // unpacked later.
        params = in.readBundle(getClass().getClassLoader());
        time = in.readLong();
    }

    /**
     * 消息来源进程
     */
    public String getFromProcess() {
        return fromProcess;
    }

    /**
     * 消息来源进程
     */
    public void setFromProcess(String fromProcess) {
        this.fromProcess = fromProcess;
    }

    /**
     * 消息目标进程
     */
    public String getToProcess() {
        return toProcess;
    }

    /**
     * 消息目标进程
     */
    public void setToProcess(String toProcess) {
        this.toProcess = toProcess;
    }

    /**
     * 目标MiniApp id
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * 目标MiniApp id
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * 消息内容
     */
    public Bundle getParams() {
        return params;
    }

    /**
     * 消息内容
     */
    public void setParams(Bundle params) {
        this.params = params;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromProcess);
        dest.writeString(toProcess);
        dest.writeString(identifier);
        // A null params is written as a null Bundle and reads back as null.
        dest.writeBundle(params);
        dest.writeLong(time);
    }

    @Override
    public String toString() {
        return "IPCMsg{"
                + "fromProcess='" + fromProcess + '\''
                + ", toProcess='" + toProcess + '\''
                + ", miniAppId='" + identifier + '\''
                + ", params='" + params + '\''
                + '}';
    }

    @Override
    public int describeContents() {
        // 0 means the content holds no file descriptors.
        return 0;
    }

    /**
     * ITransferService.Stub uses it to rebuild each incoming IPCMsg from the data parcel.
     */
    public static final Parcelable.Creator<IPCMsg> CREATOR = new Parcelable.Creator<IPCMsg>() {
        @Override
        public IPCMsg createFromParcel(Parcel in) {
            return new IPCMsg(in);
        }

        @Override
        public IPCMsg[] newArray(int size) {
            return new IPCMsg[size];
        }
    };

}
