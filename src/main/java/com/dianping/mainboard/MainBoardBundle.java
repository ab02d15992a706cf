/*
 * Stores key-value data in one Android Bundle and pushes changes to per-key RxJava
 * PublishSubjects. Each put or remove writes mData first, then notifyDataChanged emits the value
 * now stored under that key, but only if getObservable has already created a subject for it.
 * putLong and putString skip unchanged values; every other put emits on each call. The single
 * instance comes from double-checked locking on a volatile field. The class takes no lock around
 * mData or subjectMap, leaving concurrent access to its callers.
 */
package com.dianping.mainboard;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.meituan.android.paladin.b;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class MainBoardBundle {

    /**
     * volatile, so the unlocked first check in getInstance cannot see a partly built instance.
     */
    private static volatile MainBoardBundle instance;

    /**
     * One subject per key, created lazily and never removed.
     */
    protected HashMap<String, Subject> subjectMap;

    protected Bundle mData;

    static {
        b.a("eef035c1bda3ff1403cf771c98c8ebe7");
    }

    private MainBoardBundle() {
        this.mData = new Bundle();
        this.subjectMap = new HashMap<>();
    }

    protected static MainBoardBundle getInstance() {
        if (instance == null) {
            synchronized (MainBoardBundle.class) {
                if (instance == null) {
                    instance = new MainBoardBundle();
                }
            }
        }
        return instance;
    }

    /**
     * Repeated calls for a key return the same subject. A PublishSubject does not replay, so a new
     * subscriber gets nothing until the next emitting put.
     */
    protected Observable getObservable(String key) {
        Subject subject;
        if (this.subjectMap.containsKey(key)) {
            subject = this.subjectMap.get(key);
        } else {
            subject = PublishSubject.create();
            this.subjectMap.put(key, subject);
        }
        return subject;
    }

    protected void notifyDataChanged(String key) {
        if (this.subjectMap.containsKey(key)) {
            // Emits whatever mData holds now, which is null after removeData, so subscribers
            // receive null for a removed key.
            this.subjectMap.get(key).onNext(this.mData.get(key));
        }
    }

    /**
     * Removing an absent key still emits null if a subject exists.
     */
    protected void removeData(String key) {
        this.mData.remove(key);
        notifyDataChanged(key);
    }

    protected Object getData(String key) {
        return this.mData.get(key);
    }

    /**
     * Also true for a key that was stored with a null value.
     */
    protected boolean containsKey(String key) {
        return this.mData.containsKey(key);
    }

    /**
     * Overwrites any earlier value of any type and emits on every call, even when the value is
     * equal. The same holds for every put below except putLong and putString.
     */
    protected void putBoolean(@Nullable String key, boolean value) {
        this.mData.putBoolean(key, value);
        notifyDataChanged(key);
    }

    protected void putInt(@Nullable String key, int value) {
        this.mData.putInt(key, value);
        notifyDataChanged(key);
    }

    // 仅在值发生变化时才通知订阅者
    protected void putLong(@Nullable String key, long value) {
        // A new key always stores and emits. An existing key is replaced only if it holds a Long
        // with a different value; if it holds another type or null, the call is ignored. Example:
        // after putInt("k", 1), putLong("k", 2) leaves 1 in place and emits nothing.
        if (!this.mData.containsKey(key)) {
            this.mData.putLong(key, value);
            notifyDataChanged(key);
        } else if ((this.mData.get(key) instanceof Long) && value != this.mData.getLong(key)) {
            this.mData.putLong(key, value);
            notifyDataChanged(key);
        }
    }

    protected void putDouble(@Nullable String key, double value) {
        this.mData.putDouble(key, value);
        notifyDataChanged(key);
    }

    // 仅在值发生变化时才通知订阅者
    protected void putString(@Nullable String key, @Nullable String value) {
        // An absent key is stored and emitted even when value is null.
        if (!this.mData.containsKey(key)) {
            this.mData.putString(key, value);
            notifyDataChanged(key);
        } else if (this.mData.get(key) instanceof String) {
            String oldValue = this.mData.getString(key);
            // True exactly when the two strings differ, with two nulls counted as equal. Example:
            // old "a" and new "a" emit nothing; old "a" and new null pass the second test and emit
            // null.
            if ((value != null && !value.equals(oldValue)) || (oldValue != null && !oldValue.equals(value))) {
                this.mData.putString(key, value);
                notifyDataChanged(key);
            }
        } else if (this.mData.get(key) == null) {
            String oldValue = this.mData.getString(key);
            if ((value != null && !value.equals(oldValue)) || (oldValue != null && !oldValue.equals(value))) {
                this.mData.putString(key, value);
                notifyDataChanged(key);
            }
        }
    }

    protected void putBooleanArray(@Nullable String key, @Nullable boolean[] value) {
        this.mData.putBooleanArray(key, value);
        notifyDataChanged(key);
    }

    protected void putIntArray(@Nullable String key, @Nullable int[] value) {
        this.mData.putIntArray(key, value);
        notifyDataChanged(key);
    }

    protected void putLongArray(@Nullable String key, @Nullable long[] value) {
        this.mData.putLongArray(key, value);
        notifyDataChanged(key);
    }

    protected void putDoubleArray(@Nullable String key, @Nullable double[] value) {
        this.mData.putDoubleArray(key, value);
        notifyDataChanged(key);
    }

    protected void putStringArray(@Nullable String key, @Nullable String[] value) {
        this.mData.putStringArray(key, value);
        notifyDataChanged(key);
    }

    protected void putByte(@Nullable String key, byte value) {
        this.mData.putByte(key, value);
        notifyDataChanged(key);
    }

    protected void putChar(@Nullable String key, char value) {
        this.mData.putChar(key, value);
        notifyDataChanged(key);
    }

    protected void putShort(@Nullable String key, short value) {
        this.mData.putShort(key, value);
        notifyDataChanged(key);
    }

    protected void putFloat(@Nullable String key, float value) {
        this.mData.putFloat(key, value);
        notifyDataChanged(key);
    }

    protected void putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        this.mData.putCharSequence(key, value);
        notifyDataChanged(key);
    }

    protected void putParcelable(@Nullable String key, @Nullable Parcelable value) {
        this.mData.putParcelable(key, value);
        notifyDataChanged(key);
    }

    protected void putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        this.mData.putParcelableArray(key, value);
        notifyDataChanged(key);
    }

    protected void putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends Parcelable> value) {
        this.mData.putParcelableArrayList(key, value);
        notifyDataChanged(key);
    }

    protected void putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends Parcelable> value) {
        this.mData.putSparseParcelableArray(key, value);
        notifyDataChanged(key);
    }

    protected void putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        this.mData.putIntegerArrayList(key, value);
        notifyDataChanged(key);
    }

    protected void putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        this.mData.putStringArrayList(key, value);
        notifyDataChanged(key);
    }

    protected void putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        this.mData.putCharSequenceArrayList(key, value);
        notifyDataChanged(key);
    }

    protected void putSerializable(@Nullable String key, @Nullable Serializable value) {
        this.mData.putSerializable(key, value);
        notifyDataChanged(key);
    }

    protected void putByteArray(@Nullable String key, @Nullable byte[] value) {
        this.mData.putByteArray(key, value);
        notifyDataChanged(key);
    }

    protected void putShortArray(@Nullable String key, @Nullable short[] value) {
        this.mData.putShortArray(key, value);
        notifyDataChanged(key);
    }

    protected void putCharArray(@Nullable String key, @Nullable char[] value) {
        this.mData.putCharArray(key, value);
        notifyDataChanged(key);
    }

    protected void putFloatArray(@Nullable String key, @Nullable float[] value) {
        this.mData.putFloatArray(key, value);
        notifyDataChanged(key);
    }

    protected void putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        this.mData.putCharSequenceArray(key, value);
        notifyDataChanged(key);
    }

    /**
     * Like the other unconditional puts, emits on every call with the value read back from mData.
     */
    protected void putBundle(@Nullable String key, @Nullable Bundle value) {
        this.mData.putBundle(key, value);
        notifyDataChanged(key);
    }
}
