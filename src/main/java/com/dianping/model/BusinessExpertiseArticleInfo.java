/*
 * Groups a module name, a link to more articles and an array of BusinessExpertiseArticle entries.
 * decode reads the scalar members directly and delegates each array element to
 * BusinessExpertiseArticle.DECODER. The parcel path writes the array as a typed array and rebuilds
 * it with BusinessExpertiseArticle.CREATOR, so the element class's parcel layout is part of this
 * one's.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class BusinessExpertiseArticleInfo implements Parcelable, Decoding {

    static {
        b.a("1330191fb580ef35decbc0022c846357");
    }

    public static final Parcelable.Creator<BusinessExpertiseArticleInfo> CREATOR = new Creator<BusinessExpertiseArticleInfo>() {
        public BusinessExpertiseArticleInfo[] newArray(final int size) {
            return new BusinessExpertiseArticleInfo[size];
        }

        public BusinessExpertiseArticleInfo createFromParcel(final Parcel parcel) {
            return new BusinessExpertiseArticleInfo(parcel);
        }
    };
    public static final DecodingFactory<BusinessExpertiseArticleInfo> DECODER = new DecodingFactory<BusinessExpertiseArticleInfo>() {
        public BusinessExpertiseArticleInfo[] createArray(final int size) {
            return new BusinessExpertiseArticleInfo[size];
        }

        public BusinessExpertiseArticleInfo createInstance(final int type) {
            // Only type 28892 yields an instance; other types return null.
            if (type == 28892) {
                return new BusinessExpertiseArticleInfo();
            }
            return null;
        }
    };

    public String moreArticlesUrl;
    public String moduleName;
    public BusinessExpertiseArticle[] businessExpertiseArticles;


    /**
     * Reads members by hash until a value of zero or less ends the object; fields not sent stay
     * null.
     */
    public void decode(final Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int memberHash = unarchiver.readMemberHash16();
            if (memberHash <= 0) {
                break;
            }
            switch (memberHash) {
                case 6598:
                    this.moduleName = unarchiver.readString();
                    continue;
                case 60136:
                    this.moreArticlesUrl = unarchiver.readString();
                    continue;
                case 3768:
                    // Each array element is created by BusinessExpertiseArticle.DECODER, whose
                    // createInstance accepts only type 44996.
                    this.businessExpertiseArticles = unarchiver.readArray(BusinessExpertiseArticle.DECODER);
                    continue;
                default:
                    // Skipping unknown members keeps later hashes readable.
                    unarchiver.skipAnyObject();
                    continue;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The strings go first, then the array; writeTypedArray writes the length followed by each
     * element, or -1 for a null array.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.moreArticlesUrl);
        parcel.writeString(this.moduleName);
        parcel.writeTypedArray(this.businessExpertiseArticles, flags);
    }

    public BusinessExpertiseArticleInfo() {
    }

    private BusinessExpertiseArticleInfo(final Parcel parcel) {
        this.moreArticlesUrl = parcel.readString();
        this.moduleName = parcel.readString();
        // createTypedArray rebuilds each element with BusinessExpertiseArticle.CREATOR and returns
        // null when -1 was written, so a null array round-trips as null.
        this.businessExpertiseArticles = parcel.createTypedArray(BusinessExpertiseArticle.CREATOR);
    }
}
