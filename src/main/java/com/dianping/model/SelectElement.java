/*
 * Models one option with a display type, a selected flag kept as an int, a name and a code. decode
 * fills it from an archive, or CREATOR rebuilds it from a Parcel. DECODER produces blank instances
 * for its type code only, and decode then assigns the fields by key.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class SelectElement implements Parcelable, Decoding {
    static {
        b.a("0c0cc4d6d0a9be371f18af2083752a9e");
    }

    public static final DecodingFactory<SelectElement> DECODER = new DecodingFactory<SelectElement>() {
        @Override
        public SelectElement[] createArray(int size) {
            return new SelectElement[size];
        }

        @Override
        public SelectElement createInstance(int type) {
            if (type == 43489) {
                return new SelectElement();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<SelectElement> CREATOR = new Parcelable.Creator<SelectElement>() {
        @Override
        public SelectElement createFromParcel(Parcel source) {
            SelectElement object = new SelectElement();
            // Reads mirror writeToParcel: two ints, then name, then code. If the order drifts, the
            // two strings or the two ints swap silently.
            object.showType = source.readInt();
            object.selectedFlag = source.readInt();
            object.name = source.readString();
            object.code = source.readString();
            return object;
        }

        @Override
        public SelectElement[] newArray(int size) {
            return new SelectElement[size];
        }

    };

    public int showType;

    public int selectedFlag;

    public String name;

    public String code;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int key = decoder.readMemberHash16();
            // A key of zero or less ends decoding, and members absent from the stream leave
            // showType and selectedFlag at 0 and the strings null.
            if (key <= 0)
                break;
            switch (key) {
                case 37983:
                    showType = decoder.readInt();
                    break;
                case 22006:
                    selectedFlag = decoder.readInt();
                    break;
                case 61071:
                    name = decoder.readString();
                    break;
                // SendVerifyCodeRes reads this same key 8749 as an int, while this class reads it
                // as a string. The reader call in each class, not the key, decides the value's
                // type.
                case 8749:
                    code = decoder.readString();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showType);
        dest.writeInt(selectedFlag);
        dest.writeString(name);
        dest.writeString(code);

    }



}
