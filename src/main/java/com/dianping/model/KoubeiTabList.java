/*
 * Wraps an array of KoubeiTab for decoding from an archive stream or passing through an Android
 * Parcel. DECODER creates an instance only for archive id 37020, and decode then reads field 9370
 * as an array built with KoubeiTab.DECODER. The Parcel path writes and reads the same array as a
 * typed array, using KoubeiTab's own writeToParcel and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class KoubeiTabList implements Parcelable , ArchiveDecodable {

    /**
     * Null until field 9370 is decoded or the Parcel constructor runs.
     */
    public KoubeiTab[] list;
    static {
        com.meituan.android.paladin.Paladin.record("40849a3e63b9c6c734c2965f77ab8c48");
    }

    public static final ArchiveFactory<KoubeiTabList> DECODER = new ArchiveFactory<KoubeiTabList>() {
        @Override
        public KoubeiTabList[] createArray (int size) {
            return new KoubeiTabList[size];
        }
        @Override
        public KoubeiTabList createInstance (int archiveId) {
            // Other ids give null.
            if ( archiveId == 37020) {
                return new KoubeiTabList();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Ends at the first id of zero or less. Every id except 9370 goes to skipField.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 9370:
                list = reader.readArray(KoubeiTab.DECODER);
                break;
            default:
                reader.skipField();
                break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null list is written as a null marker and comes back null from createTypedArray.
        out.writeTypedArray(list, flags);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<KoubeiTabList> CREATOR = new Creator<KoubeiTabList>() {
        @Override
        public KoubeiTabList[] newArray(int size) {
            return new KoubeiTabList[size];
        }
        @Override
        public KoubeiTabList createFromParcel(Parcel source) {
            return new KoubeiTabList(source);
        }
    };

    /**
    * Constructor.
    */
    public KoubeiTabList() {

    }

    /**
    * Constructor.
    */
    private KoubeiTabList(Parcel in) {
        // Each element is rebuilt by KoubeiTab's private Parcel constructor in its fixed
        // seven-field order.
        list = in.createTypedArray(KoubeiTab.CREATOR);

    }
}
