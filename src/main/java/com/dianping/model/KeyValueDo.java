/*
 * Pairs an int key with a string value, decoded from an archive by member key or carried through
 * an Android Parcel. The parcel layout writes value before key, and the private constructor reads
 * them in that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class KeyValueDo implements Parcelable, Decoding {

    static {
        b.a("ab4a5377df5faae9d44cc97468da8c7e");
    }

    public static final DecodingFactory<KeyValueDo> DECODER = new DecodingFactory<KeyValueDo>() {
        @Override
        public KeyValueDo[] createArray(int size) {
            return new KeyValueDo[size];
        }

        @Override
        public KeyValueDo createInstance(int type) {
            // Only type tag 9317 produces an instance; other tags yield null.
            if (type == 9317) {
                return new KeyValueDo();
            }
            return null;
        }
    };

    public static final Parcelable.Creator<KeyValueDo> CREATOR = new Parcelable.Creator<KeyValueDo>() {
        @Override
        public KeyValueDo createFromParcel(Parcel parcel) {
            return new KeyValueDo(parcel);
        }

        @Override
        public KeyValueDo[] newArray(int size) {
            return new KeyValueDo[size];
        }
    };

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // The loop variable key hides the field named key, so the assignment must go through
        // this.key. Member 9790 sets that int field, and member 42424 sets value.
        for (int key = unarchiver.readMemberHash16(); key > 0; key = unarchiver.readMemberHash16()) {
            switch(key) {
            case 9790:
                this.key = unarchiver.readInt();
                break;
            case 42424:
                this.value = unarchiver.readString();
                break;
            default:
                unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.value);
        parcel.writeInt(this.key);
    }

    public KeyValueDo() {
    }

    /**
     * Reads value and then key to match writeToParcel; reversing the two reads would misparse the
     * parcel.
     */
    private KeyValueDo(Parcel parcel) {
        this.value = parcel.readString();
        this.key = parcel.readInt();
    }

    /**
     * 属性值
     * 
     * <p>
     * Type: String
     */
    public String value;
    /**
     * 属性标签
     * 
     * <p>
     * Type: int
     */
    public int key;
}
