/*
 * Wraps an array of InterCodeRule so it can travel as one object, decoded from an archive stream
 * or copied through an Android Parcel. DECODER creates an instance only for archive id 59056.
 * decode then reads field 28802 as an array with InterCodeRule.DECODER, so each element is filled
 * by that class's own decode. writeToParcel and the private Parcel constructor pass the array as a
 * typed array in both directions.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class InterCodeRuleList implements Parcelable , ArchiveDecodable {

    /**
     * Null until decoded, and left null if field 28802 never appears.
     */
    public InterCodeRule[] ruleList;
    static {
        com.meituan.android.paladin.Paladin.record("08abe1c85e3f5c083cc60da3eb6b2225");
    }

    public static final ArchiveFactory<InterCodeRuleList> DECODER = new ArchiveFactory<InterCodeRuleList>() {
        @Override
        public InterCodeRuleList[] createArray (int size) {
            return new InterCodeRuleList[size];
        }
        @Override
        public InterCodeRuleList createInstance (int archiveId) {
            // Other ids yield null.
            if ( archiveId == 59056) {
                return new InterCodeRuleList();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // The loop ends when nextFieldId returns zero or less.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 28802:
                ruleList = reader.readArray(InterCodeRule.DECODER);
                break;
            default:
                // Every field other than 28802 goes to skipField.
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
        // Each element is written through InterCodeRule.writeToParcel, region then interCode. A
        // null array becomes a null marker.
        out.writeTypedArray(ruleList, flags);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<InterCodeRuleList> CREATOR = new Creator<InterCodeRuleList>() {
        @Override
        public InterCodeRuleList[] newArray(int size) {
            return new InterCodeRuleList[size];
        }
        @Override
        public InterCodeRuleList createFromParcel(Parcel source) {
            return new InterCodeRuleList(source);
        }
    };

    /**
    * Constructor.
    */
    public InterCodeRuleList() {

    }

    /**
    * Constructor.
    */
    private InterCodeRuleList(Parcel in) {
        // Reads the array back with InterCodeRule.CREATOR, so elements are rebuilt by
        // InterCodeRule's private Parcel constructor.
        ruleList = in.createTypedArray(InterCodeRule.CREATOR);

    }
}
