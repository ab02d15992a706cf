/*
 * Holds two arrays of KeyValueDo entries that can be filled from an archive stream or restored
 * from an Android Parcel. decode reads member keys until a non-positive key ends the object. The
 * Parcel constructor reads back exactly what writeToParcel wrote, in the same order. DECODER
 * supplies instances and arrays to archive readers, and CREATOR does the same for Parcel
 * unpacking.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CouponGroupSettingResponse implements Parcelable, Decoding{
    public static final DecodingFactory<CouponGroupSettingResponse> DECODER = new DecodingFactory<CouponGroupSettingResponse>() {
        public CouponGroupSettingResponse[] createArray(int len) {
            return new CouponGroupSettingResponse[len]; }

        public CouponGroupSettingResponse createInstance(int what) {
            switch (what) {
                // Only type id 23495 yields an instance; any other id gives null.
                case 23495: return new CouponGroupSettingResponse();
                default: return null; }
        }
    };
    public static final Parcelable.Creator<CouponGroupSettingResponse> CREATOR = new Parcelable.Creator<CouponGroupSettingResponse>() {
        public CouponGroupSettingResponse createFromParcel(Parcel in) {
            return new CouponGroupSettingResponse(in); }

        public CouponGroupSettingResponse[] newArray(int size) {
            return new CouponGroupSettingResponse[size]; }
    };
    public KeyValueDo[] useLimitMap;
    public KeyValueDo[] effectiveTimeMap;

    static
    {
        b.a("01a34de4419c3c2947cbdff981ba1523");
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberId = unarchiver.readMemberHash16();
            // A key of zero or below ends the object. Any array whose key never appeared stays
            // null.
            if (memberId <= 0)
                return;
            switch (memberId) {
                case 43802:
                    useLimitMap = unarchiver.readArray(KeyValueDo.DECODER);
                    break;
                case 7745:
                    effectiveTimeMap = unarchiver.readArray(KeyValueDo.DECODER);
                    break;
                default:
                    // An unrecognised key has its value skipped, so the next key is read from the
                    // right position.
                    unarchiver.skipAnyObject();
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Android writes a null typed array as a marker that createTypedArray turns back into
        // null, so unset arrays survive the round trip.
        out.writeTypedArray(useLimitMap, flags);
        out.writeTypedArray(effectiveTimeMap, flags);
    }

    public CouponGroupSettingResponse() {}

    private CouponGroupSettingResponse(Parcel in) {
        // The read order must match writeToParcel, useLimitMap then effectiveTimeMap. Both arrays
        // have the same element type, so a swap would not fail; it would quietly exchange their
        // contents.
        useLimitMap = in.createTypedArray(KeyValueDo.CREATOR);
        effectiveTimeMap = in.createTypedArray(KeyValueDo.CREATOR);
    }
}
