/*
 * Describes one article by a numeric id, a title, a cover image URL and a source file URL. It can
 * be built from archive data or carried through Android parcels. decode matches each member hash
 * to one field, while the parcel methods write and read the four fields positionally.
 * BusinessExpertiseArticleInfo builds arrays of it through DECODER when decoding and through
 * CREATOR when unparcelling.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessExpertiseArticle implements Parcelable, Decoding {

    static {
        b.a("8f747e2cc03383a8dbc1f9c874a52919");
    }

    public static final Parcelable.Creator<BusinessExpertiseArticle> CREATOR = new Creator<BusinessExpertiseArticle>() {
        public BusinessExpertiseArticle[] newArray(final int size) {
            return new BusinessExpertiseArticle[size];
        }

        public BusinessExpertiseArticle createFromParcel(final Parcel parcel) {
            return new BusinessExpertiseArticle(parcel);
        }
    };
    public static final DecodingFactory<BusinessExpertiseArticle> DECODER = new DecodingFactory<BusinessExpertiseArticle>() {
        public BusinessExpertiseArticle[] createArray(final int size) {
            return new BusinessExpertiseArticle[size];
        }

        public BusinessExpertiseArticle createInstance(final int type) {
            // Only type 44996 creates an article; any other type gets null.
            if (type == 44996) {
                return new BusinessExpertiseArticle();
            }
            return null;
        }
    };


    public int articleId;
    /**
     * 文章源文件地址
     */
    public String originTextUrl;
    /**
     * 文章封面图
     */
    public String coverImageUrl;
    public String title;

    /**
     * Reads members until readMemberHash16 returns zero or less. Any field absent from the stream
     * stays null, or 0 for articleId.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 2138:
                    this.articleId = unarchiver.readInt();
                    continue;
                case 14599:
                    this.coverImageUrl = unarchiver.readString();
                    continue;
                case 14057:
                    this.title = unarchiver.readString();
                    continue;
                case 55985:
                    this.originTextUrl = unarchiver.readString();
                    continue;
                default:
                    // Unknown members are skipped whole so the following hash is read from the
                    // right position.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes articleId, originTextUrl, coverImageUrl, title; the private constructor must read in
     * the same sequence.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.articleId);
        parcel.writeString(this.originTextUrl);
        parcel.writeString(this.coverImageUrl);
        parcel.writeString(this.title);
    }

    public BusinessExpertiseArticle() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; swapping two string reads would
     * silently exchange their values.
     */
    private BusinessExpertiseArticle(final Parcel parcel) {
        this.articleId = parcel.readInt();
        this.originTextUrl = parcel.readString();
        this.coverImageUrl = parcel.readString();
        this.title = parcel.readString();
    }
}
