/*
 * Holds two nested arrays, the tongbiDirection int and three strings. decode fills the arrays from
 * the archive stream through CommonPairDo.DECODER and CommonCurveNodeDo.DECODER, and fills the
 * scalar fields by member key. writeToParcel writes both arrays as typed arrays, then the int and
 * the strings. The private constructor recreates them in the same order, building each element
 * with its type's CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ViewShopDetailDo implements Parcelable, Decoding {

    static {
        b.a("133c8a86dfc4bb62979654a2016426fb");
    }

    public static final DecodingFactory<ViewShopDetailDo> DECODER = new DecodingFactory<ViewShopDetailDo>() {
        public ViewShopDetailDo[] createArray(int size) {
            return new ViewShopDetailDo[size];
        }

        public ViewShopDetailDo createInstance(int type) {
            // Type codes other than this one give null.
            if (type == 39398) {
                return new ViewShopDetailDo();
            }
            return null;
        }
    };
    public static final Creator<ViewShopDetailDo> CREATOR = new Creator<ViewShopDetailDo>() {
        public ViewShopDetailDo createFromParcel(Parcel in) {
            return new ViewShopDetailDo(in);
        }

        public ViewShopDetailDo[] newArray(int size) {
            return new ViewShopDetailDo[size];
        }
    };
    public CommonPairDo[] recentChannelSource;
    public CommonCurveNodeDo[] viewDiagram;
    public int tongbiDirection;
    public String tongbiValue;
    public String tongbiTitle;
    public String yesterdayView;

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            int member = decoder.readMemberHash16();
            // Reading stops at a non-positive key, and a key seen twice overwrites the earlier
            // value.
            if (member <= 0) {
                return;
            }
            switch (member) {
                case 28217:
                    this.tongbiTitle = decoder.readString();
                    break;
                case 31508:
                    this.yesterdayView = decoder.readString();
                    break;
                case 56650:
                    this.tongbiValue = decoder.readString();
                    break;
                case 59189:
                    this.viewDiagram = decoder.readArray(CommonCurveNodeDo.DECODER);
                    break;
                case 63305:
                    this.tongbiDirection = decoder.readInt();
                    break;
                case 63589:
                    this.recentChannelSource = decoder.readArray(CommonPairDo.DECODER);
                    break;
                // Skipping unknown values keeps the reader aligned on the next key.
                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Typed layout, matching createTypedArray on the read side
        dest.writeTypedArray(this.recentChannelSource, flags);
        dest.writeTypedArray(this.viewDiagram, flags);
        dest.writeInt(this.tongbiDirection);
        dest.writeString(this.tongbiValue);
        dest.writeString(this.tongbiTitle);
        dest.writeString(this.yesterdayView);
    }

    public ViewShopDetailDo() {}

    private ViewShopDetailDo(Parcel source) {
        // The arrays are read first, in the same order they were written. createTypedArray returns
        // null where a null array was written, and it builds each element with the element type's
        // CREATOR.
        this.recentChannelSource = source.createTypedArray(CommonPairDo.CREATOR);
        this.viewDiagram = source.createTypedArray(CommonCurveNodeDo.CREATOR);
        // The scalars follow the arrays as an int, then tongbiValue, tongbiTitle and
        // yesterdayView, matching writeToParcel.
        this.tongbiDirection = source.readInt();
        this.tongbiValue = source.readString();
        this.tongbiTitle = source.readString();
        this.yesterdayView = source.readString();
    }
}
