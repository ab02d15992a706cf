/*
 * Holds one page of album pictures with a total count and a current value, decoded from an archive
 * stream and passed through Android Parcels. The picture array is decoded with
 * AlbumPicInfo.DECODER and parcelled with AlbumPicInfo.CREATOR, so each element goes through
 * AlbumPicInfo's own decode and Parcel code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AlbumPicInfoList implements Parcelable, Decoding {

    static {
        b.a("6faf5a4c09551654cedc46d3fbbfc283");
    }

    public static final DecodingFactory<AlbumPicInfoList> DECODER = new DecodingFactory<AlbumPicInfoList>() {
        public AlbumPicInfoList[] createArray(int size) {
            return new AlbumPicInfoList[size];
        }

        public AlbumPicInfoList createInstance(int type) {
            // Returns a new instance only for type code 56513; other codes yield null.
            return (type == 56513 ? new AlbumPicInfoList() : null);
        }

    };

    public static final Parcelable.Creator<AlbumPicInfoList> CREATOR = new Parcelable.Creator<AlbumPicInfoList>() {
        public AlbumPicInfoList createFromParcel(Parcel in) {
            return new AlbumPicInfoList(in);
        }

        public AlbumPicInfoList[] newArray(int size) {
            return new AlbumPicInfoList[size];
        }
    };

    /**
     * 相册图片列表
     */
    public AlbumPicInfo[] albumPics;

    public int current;

    /**
     * 相册图片总数量
     */
    public int total;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Loops until a key of zero or less. total and current stay 0, and albumPics stays null,
        // when their keys are absent.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 17750:
                // readArray is given AlbumPicInfo.DECODER, whose createInstance builds an element
                // only for type code 24454.
                albumPics = decoder.readArray(AlbumPicInfo.DECODER);
                break;
            case 61431:
                total = decoder.readInt();
                break;
            case 62269:
                current = decoder.readInt();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here is albumPics, total, current, and the Parcel constructor reads them back
        // in that same order.
        out.writeTypedArray(this.albumPics, flags);
        out.writeInt(this.total);
        out.writeInt(this.current);
    }

    public AlbumPicInfoList() {
    }

    private AlbumPicInfoList(Parcel in) {
        this.albumPics = in.createTypedArray(AlbumPicInfo.CREATOR);
        this.total = in.readInt();
        this.current = in.readInt();
    }
}
