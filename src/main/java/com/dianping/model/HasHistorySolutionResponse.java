/*
 * Wraps one hasHistorySolution flag that arrives through the archive decoder or moves between
 * components inside an Android Parcel. The decode loop and the Parcel pair each touch only this
 * flag: decode sets it from its member hash, and the Parcel path stores it as an int. Any member
 * other than the flag's hash is skipped, so an empty stream yields false.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class HasHistorySolutionResponse implements Parcelable, Decoding {

    static {
        b.a("3b4b4f695805779fcd9cdfc211248c93");
    }

    public static final DecodingFactory<HasHistorySolutionResponse> DECODER = new DecodingFactory<HasHistorySolutionResponse>() {

        public HasHistorySolutionResponse[] createArray(int size) {
            return (new HasHistorySolutionResponse[size]);
        }


        // A type code other than the one listed returns null instead of an instance.
        public HasHistorySolutionResponse createInstance(int type) {
            switch (type) {
                case 0x83A3:
                    return new HasHistorySolutionResponse();
            }
            return null;
        }

    };
    public static final Creator<HasHistorySolutionResponse> CREATOR = new Creator<HasHistorySolutionResponse>() {

        public HasHistorySolutionResponse createFromParcel(Parcel source) {
            return new HasHistorySolutionResponse(source);
        }


        public HasHistorySolutionResponse[] newArray(int size) {
            return new HasHistorySolutionResponse[size];
        }

    };
    public boolean hasHistorySolution;

    /**
     * The loop ends at the first hash that is zero or below. If hash 23970 appears twice, the
     * later readBoolean wins, because each read overwrites the field.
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
                case 23970:
                    this.hasHistorySolution = unarchiver.readBoolean();
                    break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Stored as 1 for true and 0 for false.
        parcel.writeInt(hasHistorySolution ? 1 : 0);
    }

    public HasHistorySolutionResponse() {
    }

    private HasHistorySolutionResponse(Parcel parcel) {
        // Only the value 1 maps back to true.
        hasHistorySolution = parcel.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }
}
