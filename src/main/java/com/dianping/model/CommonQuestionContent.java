/*
 * Carries an array of strings, decoded from an archive stream or passed through a Parcel. DECODER
 * builds the empty instance that decode() fills. The Parcel form is that single string array,
 * written with writeStringArray and rebuilt with createStringArray. If the archive lacks the
 * member, the array stays null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class CommonQuestionContent implements Parcelable, Decoding {
    static {
        b.a("89f265962001b08f5817ecf638112700");
    }

    public static final DecodingFactory<CommonQuestionContent> DECODER = new DecodingFactory<CommonQuestionContent>() {
        public CommonQuestionContent[] createArray(int size) {
            return new CommonQuestionContent[size];
        }

        public CommonQuestionContent createInstance(int type) {
            // Creates an object only for type code 41663; any other code gives null.
            if (type == 41663) {
                return new CommonQuestionContent();
            }

            return null;
        }
    };
    public static final Parcelable.Creator<CommonQuestionContent> CREATOR = new Parcelable.Creator<CommonQuestionContent>() {
        public CommonQuestionContent createFromParcel(Parcel in) {
            return new CommonQuestionContent(in);
        }

        public CommonQuestionContent[] newArray(int size) {
            return new CommonQuestionContent[size];
        }
    };

    public String[] content;

    public CommonQuestionContent() {
    }

    /**
     * Ends at the first non-positive hash. Hash 22454 reads the string array, and every other
     * member is skipped so later reads stay aligned. A repeated member replaces the earlier array.
     */
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        while (true) {
            int hash16 = unarchiver.readMemberHash16();

            if (hash16 > 0) {
                switch (hash16) {
                    default:
                        unarchiver.skipAnyObject();
                        break;
                    case 22454:
                        this.content = unarchiver.readStringArray();
                        break;
                }
            } else {
                return;
            }
        }
    }

    private CommonQuestionContent(Parcel in) {
        // A null array written by writeStringArray comes back as null here rather than as an empty
        // array.
        this.content = in.createStringArray();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.content);
    }
}
