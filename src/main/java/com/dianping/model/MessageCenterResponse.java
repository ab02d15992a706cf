/*
 * Wraps an array of ModuleData, built either from the archive stream or from a Parcel. decode
 * hands each element to ModuleData.DECODER through readArray, while the Parcel path relies on
 * ModuleData.CREATOR, so ModuleData must provide both for either route to work.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MessageCenterResponse implements Parcelable, Decoding {

    static {
        b.a("0819c901678b304d6c356c96bb0f615c");
    }

    public static final DecodingFactory<MessageCenterResponse> DECODER = new DecodingFactory<MessageCenterResponse>() {
        public MessageCenterResponse[] createArray(int size) {
            return (new MessageCenterResponse[size]);
        }

        public MessageCenterResponse createInstance(int type) {
            // Only type tag 0xd439 produces an instance; any other tag returns null.
            if (type == 0xd439) {
                return new MessageCenterResponse();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<MessageCenterResponse> CREATOR = new Parcelable.Creator<MessageCenterResponse>() {

        public MessageCenterResponse[] newArray(int size) {
            return (new MessageCenterResponse[size]);
        }

        public MessageCenterResponse createFromParcel(Parcel source) {
            return new MessageCenterResponse(source);
        }

    };
    public ModuleData[] moduleDataList;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            // Returning on a non-positive key ends this object's members; if key 0xbef0 never
            // arrives, moduleDataList stays null.
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 0xbef0:
                // ModuleData.DECODER builds the array elements, so element type tags are checked
                // there and not in this class.
                this.moduleDataList = decoder.readArray(ModuleData.DECODER);
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // written as a typed array so that createTypedArray can read it back
        parcel.writeTypedArray(moduleDataList, flags);
    }

    public MessageCenterResponse() {
    }

    private MessageCenterResponse(Parcel in) {
        // createTypedArray mirrors writeTypedArray, so a null list that was written out comes back
        // as null rather than as an empty array.
        moduleDataList = in.createTypedArray(ModuleData.CREATOR);
    }
}
