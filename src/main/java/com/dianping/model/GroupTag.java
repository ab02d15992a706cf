/*
 * Holds a list of SelectElement entries and one separate SelectElement, filled either from an
 * archive stream by decode or from an Android Parcel by the private constructor. decode reads
 * member hashes until one is zero or negative and sends each known hash to a typed reader. DECODER
 * builds instances and arrays for the archive path, and CREATOR does the same for the Parcel path.
 * writeToParcel and the Parcel constructor must keep the same field order: propertyList first,
 * then peopleProperty.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class GroupTag implements Parcelable, Decoding {

    static {
        b.a("ba0ac91b979f4c74fd44c2bab8e82d28");
    }

    public static final DecodingFactory<GroupTag> DECODER = new DecodingFactory<GroupTag>() {

        public GroupTag[] createArray(int size) {
            return (new GroupTag[size]);
        }


        // Only the one type code shown yields an instance; any other code returns null, so callers
        // must handle a null result.
        public GroupTag createInstance(int type) {
            switch (type) {
                case 0x92B3:
                    return new GroupTag();
            }
            return null;
        }

    };
    public static final Creator<GroupTag> CREATOR = new Creator<GroupTag>() {

        public GroupTag createFromParcel(Parcel source) {
            return new GroupTag(source);
        }


        public GroupTag[] newArray(int size) {
            return new GroupTag[size];
        }

    };
    public SelectElement[] propertyList;
    public SelectElement peopleProperty;

    /**
     * A field whose hash never appears keeps its default, which is null for both fields here.
     * Unknown hashes are consumed with skipAnyObject, so data carrying extra members still
     * decodes.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                default:
                    unarchiver.skipAnyObject();
                    break;
                case 15901:
                    this.peopleProperty = unarchiver.readObject(SelectElement.DECODER);
                    break;
                case 45683:
                    this.propertyList = unarchiver.readArray(SelectElement.DECODER);
                    break;
            }
        }
    }

    /**
     * A null propertyList is written by writeTypedArray as a length of -1, and createTypedArray in
     * the constructor turns that back into null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedArray(propertyList, flags);
        parcel.writeParcelable(peopleProperty, flags);
    }

    public GroupTag() {
    }

    private GroupTag(Parcel parcel) {
        propertyList = parcel
                .createTypedArray(SelectElement.CREATOR);
        peopleProperty = (SelectElement) parcel.readParcelable(new SingleClassLoader(
                com.dianping.model.SelectElement.class));
    }

    public int describeContents() {
        return 0;
    }
}
