/*
 * Holds one module list item: text, link and tracking strings, two int ids and a nested MyRedDot,
 * and moves it between two formats. decode fills the fields from an Unarchiver stream keyed by
 * 16-bit member hashes. writeToParcel and the private Parcel constructor carry the same ten fields
 * through an Android Parcel for CREATOR. Both Parcel methods share one field order, bidTap first
 * and iconUrl last, and must be kept in step.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class MyModuleItem implements Parcelable, Decoding {
    /**
     * DECODER builds an instance only for type hash 26109 and returns null for any other hash, so
     * a mismatched type yields no object. createArray only sizes an array.
     */
    public static final DecodingFactory<MyModuleItem> DECODER = new DecodingFactory<MyModuleItem>() {
        @Override
        public final MyModuleItem[] createArray(int i) {
            return new MyModuleItem[i];
        }

        @Override
        public final MyModuleItem createInstance(int i) {
            if (i == 26109) {
                return new MyModuleItem();
            }
            return null;
        }
    };
    /**
     * Assigned in the static block below rather than inline; createFromParcel hands the Parcel to
     * the private constructor.
     */
    public static final Parcelable.Creator<MyModuleItem> CREATOR;
    public String actionUrl;
    public String bidTap;
    public String gaLabel;
    public int groupId;
    public String iconUrl;
    public int itemId;
    public String moduleName;
    public MyRedDot redDot;
    public String subTitle;
    public String title;

    static {
        b.a("149554294f154662c09d00a9849d606e");
        CREATOR = new Creator<MyModuleItem>() {
            @Override
            public final MyModuleItem createFromParcel(Parcel parcel) {
                return new MyModuleItem(parcel);
            }

            @Override
            public final MyModuleItem[] newArray(int i) {
                return new MyModuleItem[i];
            }
        };
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member hash and value pairs until readMemberHash16 returns zero or less, which
        // ends the object. A field whose hash never appears keeps its earlier value, null or 0 on
        // a fresh instance. An unknown hash has its value skipped with skipAnyObject so the next
        // hash is read at the right place; without that call the next read would land inside the
        // skipped value.
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    case 6598:
                        this.moduleName = unarchiver.readString();
                        break;
                    case 14057:
                        this.title = unarchiver.readString();
                        break;
                    case 14458:
                        this.actionUrl = unarchiver.readString();
                        break;
                    case 18270:
                        this.subTitle = unarchiver.readString();
                        break;
                    case 18343:
                        this.gaLabel = unarchiver.readString();
                        break;
                    case 20240:
                        this.bidTap = unarchiver.readString();
                        break;
                    case 29837:
                        this.itemId = unarchiver.readInt();
                        break;
                    case 34671:
                        this.groupId = unarchiver.readInt();
                        break;
                    case 47795:
                        // The nested red dot goes through MyRedDot.DECODER, which consumes its own
                        // members before this loop reads the next hash.
                        this.redDot = unarchiver.readObject(MyRedDot.DECODER);
                        break;
                    case 61168:
                        this.iconUrl = unarchiver.readString();
                        break;
                    default:
                        unarchiver.skipAnyObject();
                        break;
                }
            } else {
                return;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the Parcel layout. The private constructor reads in exactly this sequence,
        // so a field added, removed or moved here must change there too, or later values land in
        // the wrong members.
        parcel.writeString(this.bidTap);
        parcel.writeString(this.moduleName);
        // A null redDot is written as a null marker and read back as null.
        parcel.writeParcelable(this.redDot, i);
        parcel.writeInt(this.groupId);
        parcel.writeString(this.gaLabel);
        parcel.writeString(this.actionUrl);
        parcel.writeInt(this.itemId);
        parcel.writeString(this.subTitle);
        parcel.writeString(this.title);
        parcel.writeString(this.iconUrl);
    }

    /**
     * No-arg constructor used by DECODER.createInstance; fields stay null or 0 until decode fills
     * them.
     */
    public MyModuleItem() {
    }

    private MyModuleItem(Parcel parcel) {
        this.bidTap = parcel.readString();
        this.moduleName = parcel.readString();
        // readParcelable is given a SingleClassLoader built for MyRedDot.class to resolve the
        // nested object's class.
        this.redDot = (MyRedDot) parcel.readParcelable(new SingleClassLoader(MyRedDot.class));
        this.groupId = parcel.readInt();
        this.gaLabel = parcel.readString();
        this.actionUrl = parcel.readString();
        this.itemId = parcel.readInt();
        this.subTitle = parcel.readString();
        this.title = parcel.readString();
        this.iconUrl = parcel.readString();
    }
}
