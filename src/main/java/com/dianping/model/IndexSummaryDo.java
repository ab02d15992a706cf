/*
 * Holds six display strings in three text/value pairs for the IndexDataDo summary. decode fills
 * them from an Unarchiver by member key. writeToParcel and the private Parcel constructor move
 * them through a Parcel in a fixed order. DECODER builds instances only for type code 5755 and is
 * the decoder IndexDataDo passes to readObject.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IndexSummaryDo implements Parcelable, Decoding {
    static {
        b.a("8c339cd7a9bed6f797defdd185369a0d");
    }

    public static final DecodingFactory<IndexSummaryDo> DECODER = new DecodingFactory<IndexSummaryDo>() {
        public IndexSummaryDo[] createArray(int size) {
            return new IndexSummaryDo[size];
        }

        public IndexSummaryDo createInstance(int type) {
            // Type code 5755 is the only one accepted; every other code returns null.
            if (type == 5755) {
                return new IndexSummaryDo();
            }
            return null;
        }
    };
    public static final Creator<IndexSummaryDo> CREATOR = new Creator<IndexSummaryDo>() {
        public IndexSummaryDo createFromParcel(Parcel in) {
            return new IndexSummaryDo(in);
        }

        public IndexSummaryDo[] newArray(int size) {
            return new IndexSummaryDo[size];
        }
    };
    /**
     * Six nullable strings; any pair whose keys are absent from the archive stays null.
     */
    public String value3;
    public String text3;
    public String value2;
    public String text2;
    public String value1;
    public String text1;

    public IndexSummaryDo() {

    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Reads keys until readMemberHash16 returns zero or less; later duplicates overwrite
        // earlier values.
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0)
                return;
            switch (i) {
                // The keys here are close together (4426, 4427, 4424 for value1, value2, value3,
                // and 29771, 29770, 29769 for text1, text2, text3), so a one-digit slip sends data
                // to a sibling field or into skipAnyObject without any error.
                case 4427: {
                    this.value2 = unarchiver.readString();
                    break;
                }
                case 4426: {
                    this.value1 = unarchiver.readString();
                    break;
                }
                case 4424: {
                    this.value3 = unarchiver.readString();
                    break;
                }
                case 29771: {
                    this.text1 = unarchiver.readString();
                    break;
                }
                case 29770: {
                    this.text2 = unarchiver.readString();
                    break;
                }
                case 29769: {
                    this.text3 = unarchiver.readString();
                    break;
                }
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
     * Written from value3/text3 down to value1/text1; the constructor must keep this order
     * exactly.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.value3);
        out.writeString(this.text3);
        out.writeString(this.value2);
        out.writeString(this.text2);
        out.writeString(this.value1);
        out.writeString(this.text1);
    }

    /**
     * Mirrors writeToParcel field for field; a swap here would exchange texts and values with no
     * error.
     */
    private IndexSummaryDo(Parcel in) {
        this.value3 = in.readString();
        this.text3 = in.readString();
        this.value2 = in.readString();
        this.text2 = in.readString();
        this.value1 = in.readString();
        this.text1 = in.readString();
    }
}
