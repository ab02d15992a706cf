/*
 * Carries an IPC answer across processes: writeToParcel writes code, msg and data in that order,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same order. Only
 * code and data have setters; msg is set only by the two-argument constructor or by unparcelling.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to an IPC message: a code (0 for success), a message and the result data.
 */
public class IPCResult implements Parcelable {

    private int code;

    private String msg;

    private Bundle data;

    /**
     * Leaves code at 0 and msg and data null.
     */
    public IPCResult() {
    }

    public IPCResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The reads must follow writeToParcel's order exactly; swapping two of them would misread
     * every later value.
     */
    protected IPCResult(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        // This class's loader lets custom Parcelables inside data be resolved in the receiving
        // process.
        data = in.readBundle(getClass().getClassLoader());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        // A null data is written as a null marker and reads back as null.
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "IPCResult{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }

    public static final Parcelable.Creator<IPCResult> CREATOR = new Parcelable.Creator<IPCResult>() {
        @Override
        public IPCResult createFromParcel(Parcel in) {
            return new IPCResult(in);
        }

        @Override
        public IPCResult[] newArray(int size) {
            return new IPCResult[size];
        }
    };
}
