/*
 * Carries the result of one album picture request: a message, a success flag, an order number, the
 * picture id, title and URL. decode fills the fields from an archive stream by matching integer
 * member keys in a switch. writeToParcel and the private Parcel constructor copy the same six
 * fields through an Android Parcel. AlbumPicInfoList decodes and parcels arrays of this type
 * through DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
 * 相册图片返回结果Model
 */

public class AlbumPicInfo implements Parcelable, Decoding {

    static {
        b.a("2460e3432b14e9fc349f86957756b99d");
    }

    public static final DecodingFactory<AlbumPicInfo> DECODER = new DecodingFactory<AlbumPicInfo>() {
        public AlbumPicInfo[] createArray(int size) {
            return new AlbumPicInfo[size];
        }

        public AlbumPicInfo createInstance(int type) {
            // Returns a new instance only for type code 24454 and null for any other code.
            return (type == 24454 ? new AlbumPicInfo() : null);
        }

    };

    public static final Parcelable.Creator<AlbumPicInfo> CREATOR = new Parcelable.Creator<AlbumPicInfo>() {
        public AlbumPicInfo createFromParcel(Parcel in) {
            return new AlbumPicInfo(in);
        }

        public AlbumPicInfo[] newArray(int size) {
            return new AlbumPicInfo[size];
        }
    };

    /**
     * 相册描述文字
     */
    public String message;

    /**
     * 相册图片请求结果，true为请求成功
     */
    public boolean status;

    public int orderNo;

    /**
     * 相册图片Id
     */
    public int picId;

    /**
     * 相册图片标题
     */
    public String title;

    /**
     * 相册图片Url
     */
    public String url;

    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        // Keys may arrive in any order because each one is matched separately. A repeated key
        // overwrites the earlier value, and a key of zero or less ends the object.
        while (true) {
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
            case 3012:
                message = decoder.readString();
                break;
            case 10272:
                status = decoder.readBoolean();
                break;
            case 14057:
                title = decoder.readString();
                break;
            case 19790:
                url = decoder.readString();
                break;
            case 38077:
                picId = decoder.readInt();
                break;
            case 38602:
                orderNo = decoder.readInt();
                break;
            default:
                // Values under unknown keys are skipped rather than rejected, so extra members in
                // the stream do not stop decoding.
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
        out.writeString(this.message);
        // The boolean is stored as 1 or 0 because the constructor reads an int and treats only 1
        // as true.
        out.writeInt(this.status ? 1 : 0);
        out.writeInt(this.orderNo);
        out.writeInt(this.picId);
        out.writeString(this.title);
        out.writeString(this.url);
    }

    public AlbumPicInfo() {
    }

    private AlbumPicInfo(Parcel in) {
        // Reads in exactly the order writeToParcel writes: message, status, orderNo, picId, title,
        // url. Changing one side without the other shifts every later field.
        this.message = in.readString();
        this.status = in.readInt() == 1;
        this.orderNo = in.readInt();
        this.picId = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
    }
}
