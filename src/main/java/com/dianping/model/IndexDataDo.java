/*
 * Holds a payload made of a yellow bar flag and text, tip strings, a list of IndexItemDo rows and
 * one IndexSummaryDo, and moves it in two ways. decode fills the fields from an Unarchiver stream
 * and hands the rows and the summary to their own DECODERs. writeToParcel and the private Parcel
 * constructor copy the same five fields through an Android Parcel, so both must keep one field
 * order. DECODER builds instances for type code 38397, and CREATOR builds them when unparcelling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IndexDataDo implements Parcelable, Decoding {
    static {
        // Runs once when the class is initialized, before DECODER and CREATOR below are built.
        b.a("34e5a01968a5ccba229a4c7f0001aaed");
    }

    public static final DecodingFactory<IndexDataDo> DECODER = new DecodingFactory<IndexDataDo>() {
        public IndexDataDo[] createArray(int size) {
            return new IndexDataDo[size];
        }

        public IndexDataDo createInstance(int type) {
            // Only type code 38397 yields an instance; any other code gets null back instead of a
            // wrong object.
            if (type == 38397) {
                return new IndexDataDo();
            }
            return null;
        }
    };
    public static final Creator<IndexDataDo> CREATOR = new Creator<IndexDataDo>() {
        public IndexDataDo createFromParcel(Parcel in) {
            return new IndexDataDo(in);
        }

        public IndexDataDo[] newArray(int size) {
            return new IndexDataDo[size];
        }
    };
    public String yellowBarContent;
    public String[] tips;
    public IndexItemDo[] itemDoList;
    public IndexSummaryDo summaryDo;
    /**
     * Kept as a plain int on both paths (readInt from the archive, writeInt/readInt in the
     * parcel), so any value passes through, not just 0 and 1.
     */
    public int yellowBarShow;

    public IndexDataDo() {

    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads member keys until readMemberHash16 gives zero or a negative value, which ends this
        // object. Each known key overwrites its field, so a repeated key keeps the last value, and
        // fields whose key never appears keep their defaults (null or 0).
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0)
                return;
            switch (i) {
                case 62237: {
                    this.yellowBarContent = unarchiver.readString();
                    break;
                }
                case 51071: {
                    this.tips = unarchiver.readStringArray();
                    break;
                }
                case 44828: {
                    this.summaryDo = unarchiver.readObject(IndexSummaryDo.DECODER);
                    break;
                }
                case 35015: {
                    this.itemDoList = unarchiver.readArray(IndexItemDo.DECODER);
                    break;
                }
                case 29885: {
                    this.yellowBarShow = unarchiver.readInt();
                    break;
                }
                // Keys this class does not know are skipped whole, so reading stays aligned for
                // the members that follow.
                default: {
                    unarchiver.skipAnyObject();
                    break;
                }
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes yellowBarShow, yellowBarContent, tips, itemDoList, summaryDo in that order; Parcel
     * values carry no names, so the constructor below must read in exactly this order or every
     * later field is misread.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.yellowBarShow);
        out.writeString(this.yellowBarContent);
        out.writeStringArray(this.tips);
        out.writeTypedArray(this.itemDoList, flags);
        out.writeParcelable(this.summaryDo, flags);
    }

    private IndexDataDo(Parcel in) {
        this.yellowBarShow = in.readInt();
        this.yellowBarContent = in.readString();
        this.tips = in.createStringArray();
        this.itemDoList = in.createTypedArray(IndexItemDo.CREATOR);
        // readParcelable needs a loader that can resolve IndexSummaryDo to rebuild the nested
        // object; writeParcelable stores a null summaryDo as null, and it reads back as null.
        this.summaryDo = (IndexSummaryDo) in.readParcelable(new SingleClassLoader(IndexSummaryDo.class));
    }
}
