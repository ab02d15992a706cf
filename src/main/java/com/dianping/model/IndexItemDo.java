/*
 * Carries one row of the IndexDataDo item list: seven values, six strings and one int. decode
 * fills them from an Unarchiver by member key and skips unknown keys. writeToParcel and the
 * private Parcel constructor send the same seven fields through a Parcel in one fixed order.
 * DECODER makes empty instances only for type code 49207, and IndexDataDo.decode uses it through
 * readArray to build its itemDoList.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class IndexItemDo implements Parcelable, Decoding {
    static {
        b.a("8ecd3b2aeb6b902472716ada6960808c");
    }

    public static final DecodingFactory<IndexItemDo> DECODER = new DecodingFactory<IndexItemDo>() {
        public IndexItemDo[] createArray(int size) {
            return new IndexItemDo[size];
        }

        public IndexItemDo createInstance(int type) {
            // Any type code other than 49207 returns null, so the array reader gets no instance
            // for a mismatched element type.
            if (type == 49207) {
                return new IndexItemDo();
            }
            return null;
        }
    };
    public static final Creator<IndexItemDo> CREATOR = new Creator<IndexItemDo>() {
        public IndexItemDo createFromParcel(Parcel in) {
            return new IndexItemDo(in);
        }

        public IndexItemDo[] newArray(int size) {
            return new IndexItemDo[size];
        }
    };
    /**
     * The only non-string member; decode reads it with readInt and the parcel carries it as an
     * int, so its default is 0, not null.
     */
    public int tongbiDirection;
    public String tongbiValue;
    public String url;
    public String tongbiTitle;
    public String total;
    public String value;
    public String title; // 用来显示标题

    public IndexItemDo() {

    }

    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // Loops until readMemberHash16 returns zero or less. Keys may arrive in any order, a
        // repeated key overwrites the earlier value, and a missing key leaves its field null or 0.
        while (true) {
            int i = unarchiver.readMemberHash16();
            if (i <= 0)
                return;
            switch (i) {
                case 63305: {
                    this.tongbiDirection = unarchiver.readInt();
                    break;
                }
                case 61431: {
                    this.total = unarchiver.readString();
                    break;
                }
                case 56650: {
                    this.tongbiValue = unarchiver.readString();
                    break;
                }
                // Key 42424 is the same number IrisPair.decode uses for its value member.
                case 42424: {
                    this.value = unarchiver.readString();
                    break;
                }
                case 28217: {
                    this.tongbiTitle = unarchiver.readString();
                    break;
                }
                case 19790: {
                    this.url = unarchiver.readString();
                    break;
                }
                case 14057: {
                    this.title = unarchiver.readString();
                    break;
                }
                // Unknown members are consumed by skipAnyObject so the next key is read from the
                // right spot.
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
     * Parcel order is tongbiDirection, tongbiValue, url, tongbiTitle, total, value, title; it
     * differs from the decode key order, and only this method and the constructor below must match
     * each other.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.tongbiDirection);
        out.writeString(this.tongbiValue);
        out.writeString(this.url);
        out.writeString(this.tongbiTitle);
        out.writeString(this.total);
        out.writeString(this.value);
        out.writeString(this.title);
    }

    /**
     * Reads back in the same order writeToParcel wrote, starting with the int; adding a field
     * means adding it at the same position in both places.
     */
    private IndexItemDo(Parcel in) {
        this.tongbiDirection = in.readInt();
        this.tongbiValue = in.readString();
        this.url = in.readString();
        this.tongbiTitle = in.readString();
        this.total = in.readString();
        this.value = in.readString();
        this.title = in.readString();
    }
}
