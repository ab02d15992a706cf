/*
 * Describes one item of a module list: title, icon, action URL, ids, status and tracking strings,
 * plus an optional MyRedDot and an array of MyModuleSubItem. In decode, the nested red dot and
 * sub-items are built through those classes' own DECODERs, so each nested class reads its own
 * members. writeToParcel and the private Parcel constructor move the same thirteen fields in one
 * shared order. They hand the nested values to the Parcelable code of those classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class MyModuleItemNew implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<MyModuleItemNew> DECODER = new ArchiveFactory<MyModuleItemNew>() {
        public MyModuleItemNew[] createArray(int i) {
            return new MyModuleItemNew[i];
        }

        public MyModuleItemNew createInstance(int i) {
            if (i == 7727)
                return new MyModuleItemNew();
            else
                return null;
        }
    };

    static {
        PaladinResources.record("9076ea854032d1e1aa9fa87619e2bc8c");
    }



    public MyModuleSubItem subItem[];

    public String iconUrl;

    public String title;

    public int itemId;

    public String actionUrl;

    public String gaLabel;

    public int groupId;

    public MyRedDot redDot;

    public String moduleName;

    public String bidTap;

    public String subBidTap;

    public int itemStatus;

    public String itemExtend;

    /** Not from the server: the blank row the "my" page puts above the modules. */
    public boolean isEmptyView;


    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                case 6598:
                    moduleName = urlfilter.readString();
                    break;

                case 9588:
                    subBidTap = urlfilter.readString();
                    break;

                case 14057:
                    title = urlfilter.readString();
                    break;

                case 14458:
                    actionUrl = urlfilter.readString();
                    break;

                case 18343:
                    gaLabel = urlfilter.readString();
                    break;

                case 20240:
                    bidTap = urlfilter.readString();
                    break;

                case 29837:
                    itemId = urlfilter.readInt();
                    break;

                case 34671:
                    groupId = urlfilter.readInt();
                    break;

                case 47795:
                    // MyRedDot.DECODER supplies the instance, and the red dot's own decode reads
                    // its content and type. If this member never arrives, redDot stays null.
                    redDot = urlfilter.readObject(MyRedDot.DECODER);
                    break;

                case 54919:
                    // Each element comes from MyModuleSubItem.DECODER. If the member is absent,
                    // subItem stays null rather than becoming an empty array.
                    subItem = urlfilter.readArray(MyModuleSubItem.DECODER);
                    break;

                case 55041:
                    itemStatus = urlfilter.readInt();
                    break;

                case 61168:
                    iconUrl = urlfilter.readString();
                    break;

                case 65100:
                    itemExtend = urlfilter.readString();
                    break;
            }
        }
    }


    public static final Parcelable.Creator<MyModuleItemNew> CREATOR = new Parcelable.Creator<MyModuleItemNew>() {
        public MyModuleItemNew createFromParcel(Parcel parcel) {
            return new MyModuleItemNew(parcel);
        }

        public MyModuleItemNew[] newArray(int i) {
            return new MyModuleItemNew[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the private constructor. isEmptyView is not written here and not
     * read there, so an unparcelled copy always has it false.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(subItem, i);
        parcel.writeString(iconUrl);
        parcel.writeString(title);
        parcel.writeInt(itemId);
        parcel.writeString(actionUrl);
        parcel.writeString(gaLabel);
        parcel.writeInt(groupId);
        parcel.writeParcelable(redDot, i);
        parcel.writeString(moduleName);
        parcel.writeString(bidTap);
        parcel.writeString(subBidTap);
        parcel.writeInt(itemStatus);
        parcel.writeString(itemExtend);
    }

    public MyModuleItemNew() {
    }

    private MyModuleItemNew(Parcel parcel) {
        // createTypedArray builds each element with MyModuleSubItem.CREATOR, matching
        // writeTypedArray above. A null array written there comes back as null.
        subItem = parcel.<MyModuleSubItem>createTypedArray(MyModuleSubItem.CREATOR);
        iconUrl = parcel.readString();
        title = parcel.readString();
        itemId = parcel.readInt();
        actionUrl = parcel.readString();
        gaLabel = parcel.readString();
        groupId = parcel.readInt();
        // readParcelable needs a ClassLoader to find the nested type, and here it gets a
        // SingleClassLoader built around MyRedDot.class. A null redDot written by writeParcelable
        // reads back as null.
        redDot = (MyRedDot) parcel.readParcelable(new SingleClassLoader(MyRedDot.class));
        moduleName = parcel.readString();
        bidTap = parcel.readString();
        subBidTap = parcel.readString();
        itemStatus = parcel.readInt();
        itemExtend = parcel.readString();
    }

}
