/*
 * Describes one scene entry with a name, an id, type and tag codes, a score, a picture URL, a shop
 * count and two text fields, fillable from an archive stream or a Parcel. decode sets members by
 * key in whatever order the stream gives them, while the parcel path is positional. The two paths
 * list fields in different orders: decode's switch starts with scenesName, but writeToParcel and
 * createFromParcel both start with scenesType, and only those two methods need to agree.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class Scenes implements Parcelable, Decoding {
    static {
        b.a("cd80003c4373b234e706c1f00032178d");
    }

    public static final DecodingFactory<Scenes> DECODER = new DecodingFactory<Scenes>() {
        @Override
        public Scenes[] createArray(int size) {
            return new Scenes[size];
        }

        @Override
        public Scenes createInstance(int type) {
            // Only this type code gives a new Scenes; any other code gives null.
            if (type == 30403) {
                return new Scenes();
            }
            return null;
        }

    };

    public static final Parcelable.Creator<Scenes> CREATOR = new Parcelable.Creator<Scenes>() {
        @Override
        public Scenes createFromParcel(Parcel source) {
            Scenes object = new Scenes();
            // Read order here must track writeToParcel: int, string, string, int, string, int,
            // int, string, int. Adding a field to only one of the two methods misreads every field
            // after it.
            object.scenesType = source.readInt();
            object.marketShape = source.readString();
            object.suitableShopDesc = source.readString();
            object.scenesTag = source.readInt();
            object.picUrl = source.readString();
            object.joinShopCount = source.readInt();
            object.score = source.readInt();
            object.scenesName = source.readString();
            object.scenesId = source.readInt();
            return object;
        }

        @Override
        public Scenes[] newArray(int size) {
            return new Scenes[size];
        }

    };

    public int scenesType;

    public String marketShape;

    public String suitableShopDesc;

    public int scenesTag;

    public String picUrl;

    public int joinShopCount;

    public int score;

    public String scenesName;

    public int scenesId;


    @Override
    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Each pass reads one key and consumes exactly one value, either into a field or
            // through skipAnyObject, which keeps the stream aligned for the next key. A key of
            // zero or less ends the loop.
            int key = decoder.readMemberHash16();
            if (key <= 0)
                break;
            switch (key) {
                case 19311:
                    scenesName = decoder.readString();
                    break;
                case 31907:
                    scenesId = decoder.readInt();
                    break;
                case 16001:
                    scenesType = decoder.readInt();
                    break;
                case 32256:
                    scenesTag = decoder.readInt();
                    break;
                case 19122:
                    // Members missing from the stream keep 0 or null, so a score of 0 cannot be
                    // told apart from an absent score.
                    score = decoder.readInt();
                    break;
                case 11740:
                    picUrl = decoder.readString();
                    break;
                case 21553:
                    suitableShopDesc = decoder.readString();
                    break;
                case 51995:
                    marketShape = decoder.readString();
                    break;
                case 55372:
                    joinShopCount = decoder.readInt();
                    break;

                default:
                    decoder.skipAnyObject();
                    break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scenesType);
        dest.writeString(marketShape);
        dest.writeString(suitableShopDesc);
        dest.writeInt(scenesTag);
        dest.writeString(picUrl);
        dest.writeInt(joinShopCount);
        dest.writeInt(score);
        dest.writeString(scenesName);
        dest.writeInt(scenesId);

    }



}
