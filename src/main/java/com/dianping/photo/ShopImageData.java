package com.dianping.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo picked for upload to a shop album, and its place in the upload queue: where it is on the
 * device (oriPath, rotated by direction degrees), the name and album it goes to, and once known its
 * url and picture id on the server.
 */
public class ShopImageData implements Parcelable {

    public String oriPath;
    public int direction;
    public int rotateDegree;
    /** Degrees the edit screen turned the photo (0, 90, 180, 270). */
    public int rotation;
    public String photoName;
    public String name;
    public String url;
    public int picId;
    public int shopId;
    public int albumType;
    public int albumId;
    public int selected;
    public int isSeleted;
    /** Upload state: WebViewUploadPhotoStore.UPLOADSUCCESS / UPLOADFAIL, or 0 while waiting. */
    public int status;

    public ShopImageData() {
    }

    protected ShopImageData(Parcel in) {
        oriPath = in.readString();
        direction = in.readInt();
        rotateDegree = in.readInt();
        rotation = in.readInt();
        photoName = in.readString();
        name = in.readString();
        url = in.readString();
        picId = in.readInt();
        shopId = in.readInt();
        albumType = in.readInt();
        albumId = in.readInt();
        selected = in.readInt();
        isSeleted = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oriPath);
        dest.writeInt(direction);
        dest.writeInt(rotateDegree);
        dest.writeInt(rotation);
        dest.writeString(photoName);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(picId);
        dest.writeInt(shopId);
        dest.writeInt(albumType);
        dest.writeInt(albumId);
        dest.writeInt(selected);
        dest.writeInt(isSeleted);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopImageData> CREATOR = new Creator<ShopImageData>() {
        @Override
        public ShopImageData createFromParcel(Parcel in) {
            return new ShopImageData(in);
        }

        @Override
        public ShopImageData[] newArray(int size) {
            return new ShopImageData[size];
        }
    };
}
