/*
 * Holds one tab's url and title strings. They are filled either by the archive decoder, through
 * DECODER and decode, or rebuilt from an Android Parcel through CREATOR. decode reads keyed fields
 * until the decoder returns a non-positive key, setting a field for each key it knows and skipping
 * the others. writeToParcel and the private Parcel constructor must handle url then title in the
 * same order, or the two values swap when read back.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

/**
 * Info for each tab.
 */
public class VerifiedTabDo implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.register("49baed0ea309b098d1743e2306d5e953");
    }
    public String url;

    public String title;

    public static final ArchiveFactory<VerifiedTabDo> DECODER = new ArchiveFactory<VerifiedTabDo>() {
        @Override
        public VerifiedTabDo[] createArray(int size) {
            return new VerifiedTabDo[size];
        }

        @Override
        public VerifiedTabDo createInstance(int typeKey) {
            // DECODER returns an instance only for type key 45312; any other type key gets null,
            // so callers must handle a null result.
            if (typeKey == 45312) {
                return new VerifiedTabDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<VerifiedTabDo> CREATOR = new Parcelable.Creator<VerifiedTabDo>() {

        @Override
        public VerifiedTabDo createFromParcel(Parcel parcel) {
            return new VerifiedTabDo(parcel);
        }

        @Override
        public VerifiedTabDo[] newArray(int size) {
            return new VerifiedTabDo[size];
        }

    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        // Fields may arrive in any order. A key sent twice overwrites the earlier value, and a
        // field that is never sent stays null.
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 19790:
                    url = filter.readString();
                    break;
                case 14057:
                    title = filter.readString();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the decoder positioned at the
                    // next key, so added fields don't break older readers.
                    filter.skipAny();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(title);
    }

    public VerifiedTabDo() {
    }

    private VerifiedTabDo(Parcel parcel) {
        url = parcel.readString();
        title = parcel.readString();
    }
}
