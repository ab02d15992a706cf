/*
 * Holds one content item made up of six string fields: moduleCode, url, date, iconUrl, title and
 * content. decode fills it from a tagged archive stream once DECODER has returned an empty object
 * for token 37562. CREATOR and writeToParcel copy the same six strings through a Parcel in one
 * fixed order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ModuleData implements Parcelable, ArchiveDecodable {
    static {
        PaladinResources.register("1956daf0a723512fec1a0b4c4f0a2dbe");
    }

    public static final ArchiveFactory<ModuleData> DECODER = new ArchiveFactory<ModuleData>() {
        @Override
        public ModuleData[] createArray(int length) {
            return new ModuleData[length];
        }

        @Override
        public ModuleData createInstance(int token) {
            // Creates an instance only for token 37562; other tokens yield null.
            if (token == 37562) {
                return new ModuleData();
            } else {
                return null;
            }
        }
    };
    public static final Creator<ModuleData> CREATOR = new Creator<ModuleData>() {
        @Override
        public ModuleData createFromParcel(Parcel in) {
            return new ModuleData(in);
        }

        @Override
        public ModuleData[] newArray(int size) {
            return new ModuleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void decode(ArchiveDecoder in) throws ArchiveException {
        // Each of the six known tags sets one string, and a repeated tag keeps its last value.
        // Unknown tags are skipped so that the stream stays aligned, and the loop ends on a tag of
        // zero or less.
        while (true) {
            int tag = in.nextTag();
            if (tag <= 0) break;
            switch (tag) {
                case 52341:
                    this.moduleCode = in.readString();
                    break;
                case 19790:
                    this.url = in.readString();
                    break;
                case 25582:
                    this.date = in.readString();
                    break;
                case 61168:
                    this.iconUrl = in.readString();
                    break;
                case 14057:
                    this.title = in.readString();
                    break;
                case 22454:
                    this.content = in.readString();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
    }

    /**
     * All six values are strings, so a mismatch in order does not fail. If the order here differs
     * from writeToParcel, values silently land in the wrong fields; for example, swapping content
     * and date would put each one's text in the other.
     */
    private ModuleData(Parcel in) {
        this.content = in.readString();
        this.date = in.readString();

        this.moduleCode = in.readString();
        this.iconUrl = in.readString();

        this.url = in.readString();
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.content);
        out.writeString(this.date);

        out.writeString(this.moduleCode);
        out.writeString(this.iconUrl);

        out.writeString(this.url);
        out.writeString(this.title);
    }

    public ModuleData() {
    }

    /**
     * Every field is a String that stays null when decode never sees its tag.
     */
    public String date;

    public String moduleCode;
    public String iconUrl;

    public String url;
    public String title;

    public String content;

}
