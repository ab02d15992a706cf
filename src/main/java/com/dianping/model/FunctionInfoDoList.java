/*
 * Holds an array of FunctionInfoDo and fills it either from an archive stream through DECODER and
 * decode, or from an Android Parcel through CREATOR and the private Parcel constructor. DECODER
 * builds an instance only for archive id 23275, and decode then reads field 23275 as the array.
 * writeToParcel and the Parcel constructor carry the same single typed array, so one object
 * survives a round trip through a Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class FunctionInfoDoList implements Parcelable , ArchiveDecodable {

    /**
     * Stays null until decode or the Parcel constructor assigns it. A null array is written by
     * writeTypedArray as a null marker and read back as null.
     */
    public FunctionInfoDo[] functionInfoDoList;
    static {
        com.meituan.android.paladin.Paladin.record("c361cb2a6a96b4413150981d00245caf");
    }

    public static final ArchiveFactory<FunctionInfoDoList> DECODER = new ArchiveFactory<FunctionInfoDoList>() {
        @Override
        public FunctionInfoDoList[] createArray (int size) {
            return new FunctionInfoDoList[size];
        }
        @Override
        public FunctionInfoDoList createInstance (int archiveId) {
            // Any other archive id yields null rather than an object.
            if ( archiveId == 23275) {
                return new FunctionInfoDoList();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // The loop runs until nextFieldId returns zero or a negative value. Field ids may arrive
        // in any order, and only 23275 is stored.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 23275:
                functionInfoDoList = reader.readArray(FunctionInfoDo.DECODER);
                break;
            default:
                // Unrecognized fields are passed to skipField before the next id is read.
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
        // Must stay in step with the Parcel constructor, which reads the same typed array back
        // with FunctionInfoDo.CREATOR.
        out.writeTypedArray(functionInfoDoList, flags);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<FunctionInfoDoList> CREATOR = new Creator<FunctionInfoDoList>() {
        @Override
        public FunctionInfoDoList[] newArray(int size) {
            return new FunctionInfoDoList[size];
        }
        @Override
        public FunctionInfoDoList createFromParcel(Parcel source) {
            return new FunctionInfoDoList(source);
        }
    };

    /**
    * Constructor.
    */
    public FunctionInfoDoList() {

    }

    /**
    * Constructor.
    */
    private FunctionInfoDoList(Parcel in) {
        functionInfoDoList = in.createTypedArray(FunctionInfoDo.CREATOR);

    }
}
