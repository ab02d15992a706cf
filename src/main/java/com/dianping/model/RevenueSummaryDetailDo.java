/*
 * Pairs two nested objects, a SummaryRevenuePrimaryDoList and a BusinessRevenueSummaryDo, and
 * fills them either from an Unarchiver stream or through a Parcel. Unlike the array holders, each
 * child is a single object decoded by its own DECODER or written whole as a Parcelable. This class
 * only routes data to the two child types.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class RevenueSummaryDetailDo implements Parcelable, Decoding {
    public static final DecodingFactory<RevenueSummaryDetailDo> DECODER = new DecodingFactory<RevenueSummaryDetailDo>() {
        public RevenueSummaryDetailDo[] createArray(int size) {
            return new RevenueSummaryDetailDo[size];
        }

        // Only type id 16198 yields an instance; other ids give null.
        public RevenueSummaryDetailDo createInstance(int type) {
            if (type == 16198) {
                return new RevenueSummaryDetailDo();
            }
            return null;
        }
    };
    public static final Creator<RevenueSummaryDetailDo> CREATOR = new Creator<RevenueSummaryDetailDo>() {
        public RevenueSummaryDetailDo createFromParcel(Parcel in) {
            return new RevenueSummaryDetailDo(in);
        }

        public RevenueSummaryDetailDo[] newArray(int size) {
            return new RevenueSummaryDetailDo[size];
        }
    };
    public BusinessRevenueSummaryDo businessRevenueSummaryDo;
    public SummaryRevenuePrimaryDoList summaryRevenuePrimaryDoList;

    static {
        b.a("9af54a78e5246767c75ccf6df36a23c4");
    }

    public RevenueSummaryDetailDo() {}

    /**
     * writeParcelable stores each child's class name before its contents, and readParcelable uses
     * the supplied class loader to resolve that name and find the child's CREATOR. Reads follow
     * the write order, summary list first. A null child is written as a null marker and reads back
     * as null.
     */
    private RevenueSummaryDetailDo(Parcel in) {
        this.summaryRevenuePrimaryDoList = (SummaryRevenuePrimaryDoList) in.readParcelable(new SingleClassLoader(SummaryRevenuePrimaryDoList.class));
        this.businessRevenueSummaryDo = (BusinessRevenueSummaryDo) in.readParcelable(new SingleClassLoader(BusinessRevenueSummaryDo.class));
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.summaryRevenuePrimaryDoList, flags);
        out.writeParcelable(this.businessRevenueSummaryDo, flags);
    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int readMemberHash16 = unarchiver.readMemberHash16();
            if (readMemberHash16 > 0) {
                switch (readMemberHash16) {
                    // Each of the two hashes decodes one nested object; a child missing from the
                    // stream stays null, so readers must check both.
                    case 740:
                        this.summaryRevenuePrimaryDoList = unarchiver.readObject(SummaryRevenuePrimaryDoList.DECODER);
                        break;
                    case 58662:
                        this.businessRevenueSummaryDo = unarchiver.readObject(BusinessRevenueSummaryDo.DECODER);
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

    /**
     * Returns 0, since only nested Parcelables and no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }
}
