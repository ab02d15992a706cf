/*
 * Wraps one array of CommonPairDo for decoding from an archive stream and for passing through a
 * Parcel. DECODER makes the empty object that decode() fills. The Parcel form is that one typed
 * array, written and read with the same element creator.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommonPairDoList implements Parcelable, Decoding {
    static {
        b.a("a1dd0feac92506e6ec291f420688b362");
    }

    public static final DecodingFactory<CommonPairDoList> DECODER = new DecodingFactory<CommonPairDoList>() {
        public CommonPairDoList[] createArray(int size) {
            return new CommonPairDoList[size];
        }

        public CommonPairDoList createInstance(int type) {
            // Type code 26191 is the only one that produces an object; other codes get null.
            if (type == 26191) {
                return new CommonPairDoList();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommonPairDoList> CREATOR = new Parcelable.Creator<CommonPairDoList>() {
        public CommonPairDoList createFromParcel(Parcel in) {
            return new CommonPairDoList(in);
        }

        public CommonPairDoList[] newArray(int size) {
            return new CommonPairDoList[size];
        }
    };

    public CommonPairDo[] pairDoList;

    public CommonPairDoList() {
    }

    /**
     * Reads hashes until a non-positive one ends the object. Only 14958 is stored, into
     * pairDoList, and other members are skipped. A missing member leaves the field null.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 14958:
                        this.pairDoList = unarchiver.readArray(CommonPairDo.DECODER);
                        break;
                }
            } else {
                return;
            }
        }
    }

    private CommonPairDoList(Parcel in) {
        // Reads back exactly what writeToParcel wrote, one typed array built through
        // CommonPairDo.CREATOR.
        this.pairDoList = in.createTypedArray(CommonPairDo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.pairDoList, flags);
    }
}
