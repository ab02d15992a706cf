/*
 * Carries a record of sixteen string, string-array and boolean fields and converts it from the
 * archive format and to and from an Android Parcel. decode matches each integer key to one field
 * whatever the order and skips unknown keys, so the order of the stream is free. The Parcel form
 * has no keys: writeToParcel and the private constructor walk the sixteen fields in one fixed
 * order, with booleans stored as ints, so the two lists must be changed together.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class SalesContactsDo implements Parcelable, ArchiveDecodable {
    public String peerId;
    public String pubId;
    public boolean hasDX;
    public String phoneNo;
    public String title;
    public String name;
    public boolean hasPhone;
    public String[] managingShops;
    public String complaintUrl;
    public String workingTime;
    public String agentCompany;
    public String responsibility;
    public String dialNo;
    public String misId;
    public String shopIds;
    public boolean needCheckPhone;

    static {
        PaladinResources.record("fd39b4de7e2b1a08b9e66f073ac79be0");
    }

    public static final ArchiveFactory<SalesContactsDo> DECODER = new ArchiveFactory<SalesContactsDo>() {
        @Override
        public SalesContactsDo[] createArray(int length) {
            return new SalesContactsDo[length];
        }

        @Override
        public SalesContactsDo createInstance(int type) {
            // Only type 24356 builds an instance; any other type returns null.
            if (type == 24356) {
                return new SalesContactsDo();
            } else {
                return null;
            }
        }
    };

    public static final Parcelable.Creator<SalesContactsDo> CREATOR = new Parcelable.Creator<SalesContactsDo>() {
        @Override
        public SalesContactsDo createFromParcel(Parcel in) {
            return new SalesContactsDo(in);
        }

        @Override
        public SalesContactsDo[] newArray(int length) {
            return new SalesContactsDo[length];
        }
    };

    @Override
    public void decode(ArchiveDecoder filter) throws ArchiveException {
        // Loops until nextKey returns zero or less. A field whose key never appears keeps its Java
        // default (null or false), because the no-argument constructor sets nothing.
        while (true) {
            int key = filter.nextKey();
            if (key <= 0) {
                break;
            }
            switch (key) {
                case 26739:
                    // managingShops is the only array field, so it alone is read with
                    // readStringArray; all the others are single strings or booleans.
                    this.managingShops = filter.readStringArray();
                    break;
                case 61071:
                    this.name = filter.readString();
                    break;
                case 1094:
                    this.pubId = filter.readString();
                    break;
                case 40079:
                    this.dialNo = filter.readString();
                    break;
                case 62048:
                    this.workingTime = filter.readString();
                    break;
                case 45487:
                    this.shopIds = filter.readString();
                    break;
                case 50608:
                    this.agentCompany = filter.readString();
                    break;
                case 42098:
                    this.hasPhone = filter.readBoolean();
                    break;
                case 14057:
                    this.title = filter.readString();
                    break;
                case 44172:
                    this.responsibility = filter.readString();
                    break;
                case 60269:
                    this.complaintUrl = filter.readString();
                    break;
                case 33244:
                    this.misId = filter.readString();
                    break;
                case 26794:
                    this.hasDX = filter.readBoolean();
                    break;
                case 20057:
                    this.needCheckPhone = filter.readBoolean();
                    break;
                case 1045:
                    this.phoneNo = filter.readString();
                    break;
                case 6271:
                    this.peerId = filter.readString();
                    break;
                // skipValue consumes the value of a key it does not recognise, so the next key is
                // read from the right position.
                default:
                    filter.skipValue();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of these writes is the wire layout. Inserting or moving one without the same
        // change in the Parcel constructor makes every later read land on the wrong value.
        out.writeString(peerId);
        out.writeString(pubId);
        // Booleans go out as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(hasDX ? 1 : 0);
        out.writeString(phoneNo);
        out.writeString(title);
        out.writeString(name);
        out.writeInt(hasPhone ? 1 : 0);
        // writeStringArray stores the length first, so createStringArray on the reading side
        // restores the same number of entries, and a null array comes back as null.
        out.writeStringArray(managingShops);
        out.writeString(complaintUrl);
        out.writeString(workingTime);
        out.writeString(agentCompany);
        out.writeString(responsibility);
        out.writeString(dialNo);
        out.writeString(misId);
        out.writeString(shopIds);
        out.writeInt(needCheckPhone ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote. There are no keys and no terminator, so a
     * mismatch shifts every value that follows it.
     */
    private SalesContactsDo(Parcel in) {
        this.peerId = in.readString();
        this.pubId = in.readString();
        this.hasDX = in.readInt() == 1;
        this.phoneNo = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.hasPhone = in.readInt() == 1;
        this.managingShops = in.createStringArray();
        this.complaintUrl = in.readString();
        this.workingTime = in.readString();
        this.agentCompany = in.readString();
        this.responsibility = in.readString();
        this.dialNo = in.readString();
        this.misId = in.readString();
        this.shopIds = in.readString();
        this.needCheckPhone = in.readInt() == 1;
    }

    public SalesContactsDo() {
    }
}
