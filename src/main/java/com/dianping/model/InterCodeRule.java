/*
 * Pairs a region string with an inter code string, filled from an archive stream keyed by field id
 * or from an Android Parcel by position. DECODER accepts only archive id 22406. decode assigns
 * interCode from field 19870 and region from field 33465. writeToParcel and the private Parcel
 * constructor keep region first and interCode second.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class InterCodeRule implements Parcelable , ArchiveDecodable {

    public String region;
    public String interCode;
    static {
        com.meituan.android.paladin.Paladin.record("a35a5de7fc268362f1d519a1e2bf5540");
    }

    public static final ArchiveFactory<InterCodeRule> DECODER = new ArchiveFactory<InterCodeRule>() {
        @Override
        public InterCodeRule[] createArray (int size) {
            return new InterCodeRule[size];
        }
        @Override
        public InterCodeRule createInstance (int archiveId) {
            // Any other archive id gives null.
            if ( archiveId == 22406) {
                return new InterCodeRule();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // Stops at the first id of zero or less. The two ids may arrive in either order, since
        // each case assigns its own field.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 19870:
                interCode = reader.readString();
                break;
            case 33465:
                region = reader.readString();
                break;
            default:
                // Fields other than 19870 and 33465 are skipped.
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
        // Both values are strings. If this order and the constructor's drifted apart, the Parcel
        // would still read without error but region and interCode would be swapped.
        out.writeString(region);
        out.writeString(interCode);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<InterCodeRule> CREATOR = new Creator<InterCodeRule>() {
        @Override
        public InterCodeRule[] newArray(int size) {
            return new InterCodeRule[size];
        }
        @Override
        public InterCodeRule createFromParcel(Parcel source) {
            return new InterCodeRule(source);
        }
    };

    /**
    * Constructor.
    */
    public InterCodeRule() {

    }

    /**
    * Constructor.
    */
    private InterCodeRule(Parcel in) {
        // Reads in the order writeToParcel wrote, region then interCode. A null string written by
        // writeString reads back as null.
        region = in.readString();
        interCode = in.readString();

    }
}
