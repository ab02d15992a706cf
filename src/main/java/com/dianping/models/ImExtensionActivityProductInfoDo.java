/*
 * Carries a product name and two ints and converts them between an archive stream, an Android
 * Parcel, and DPObject or Gson JSON forms. decode and the private Parcel constructor each loop
 * over int tags and assign the field a tag selects, so members may arrive in any order.
 * writeToParcel writes three tag/value pairs and then a -1 tag, which is the only way the Parcel
 * loop ends. The tags are the same in both readers and the writer; for example, 0x008D25 is
 * written before productCode and read back as 0x8D25, the same int.
 */
package com.dianping.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.DPObject;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

import java.io.Serializable;

public class ImExtensionActivityProductInfoDo implements Parcelable, ArchiveDecodable, Serializable
{
    /**
     * createInstance yields a new instance only for the argument 0x003F45; any other value returns
     * null.
     */
    public static final ArchiveFactory<ImExtensionActivityProductInfoDo> DECODER = new ArchiveFactory<ImExtensionActivityProductInfoDo>()
    {
        @Override
        public ImExtensionActivityProductInfoDo createInstance(int i)
        {
            if(i == 0x003F45)
                return new ImExtensionActivityProductInfoDo();
            return null;
        }

        @Override
        public ImExtensionActivityProductInfoDo[] createArray(int i)
        {
            return new ImExtensionActivityProductInfoDo[i];
        }
    };

    static
    {
        PaladinResources.register("bc2bce0a8d57e3ac359619559c4680f8");
    }

    @SerializedName("productName")
    public String productName;

    @SerializedName("productCode")
    public int productCode;

    @SerializedName("imSendUnitType")
    public int imSendUnitType;

    @Override
    public void decode(ArchiveDecoder archive) throws ArchiveException
    {
        // members are identified by their tag; unknown ones are skipped
        while (true)
        {
            int tag = archive.readMemberTag();
            // Zero or a negative tag marks the end of the member list.
            if (tag <= 0)
            {
                break;
            }
            switch (tag)
            {
                case 0x005984:
                    productName = archive.readString();
                    break;
                case 0x008D25:
                    productCode = archive.readInt();
                    break;
                // 0x003A64 is also the tag ImExtensionCouponActivityDo uses for its own
                // imSendUnitType.
                case 0x003A64:
                    imSendUnitType = archive.readInt();
                    break;
                default:
                    // Unknown members are skipped as whole values, so decoding continues at the
                    // next tag.
                    archive.skipAny();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each value follows its tag so the constructor can route it; Parcel.writeString accepts a
        // null productName, and readString returns it as null.
        dest.writeInt(0x005984);
        dest.writeString(this.productName);
        dest.writeInt(0x008D25);
        dest.writeInt(this.productCode);
        dest.writeInt(0x003A64);
        dest.writeInt(this.imSendUnitType);
        // This terminator must stay last, because the reading loop returns only when it sees -1.
        dest.writeInt(-1);
    }

    public static final Parcelable.Creator<ImExtensionActivityProductInfoDo> CREATOR = new Parcelable.Creator<ImExtensionActivityProductInfoDo>()
    {

        @Override
        public ImExtensionActivityProductInfoDo createFromParcel(Parcel source)
        {
            return new ImExtensionActivityProductInfoDo(source);
        }

        @Override
        public ImExtensionActivityProductInfoDo[] newArray(int size)
        {
            return new ImExtensionActivityProductInfoDo[size];
        }
    };

    public ImExtensionActivityProductInfoDo()
    {

    }

    private ImExtensionActivityProductInfoDo(Parcel source)
    {
        while (true)
        {
            // Each tag picks which field the next value fills, and whether it is read with readInt
            // or readString.
            int tag = source.readInt();
            switch (tag)
            {
                // A tag not listed here is consumed alone, and the loop reads the next int as a
                // tag.
                default:
                    break;
                case 0x8D25:
                    productCode = source.readInt();
                    break;
                case 0x003A64:
                    imSendUnitType = source.readInt();
                    break;
                case 0x5984:
                    productName = source.readString();
                    break;
                case 0xFFFFFFFF:
                    return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImExtensionActivityProductInfoDo[] models)
    {
        // Returns null for a null or zero-length input; null entries map to null at the same
        // index.
        if (models != null && models.length > 0)
        {
            DPObject[] dpObjectArray = new DPObject[models.length];
            int length = models.length;
            for (int i = 0; i < length; i++)
            {
                if (models[i] != null)
                    dpObjectArray[i] = models[i].toDPObject();
                else
                    dpObjectArray[i] = null;
            }
            return dpObjectArray;
        }
        return null;
    }

    public DPObject toDPObject()
    {
        // Keys are capitalized forms of the field names, and the two ints are put as ints.
        return new DPObject("ImExtensionActivityProductInfoDo").edit()
                .put("ProductName", this.productName)
                .put("ProductCode", this.productCode)
                .put("ImSendUnitType", this.imSendUnitType)
                .build();
    }

    public String toJson()
    {
        // Gson takes key names from SerializedName, so the JSON uses productName, productCode and
        // imSendUnitType.
        return new Gson().toJson(this);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
}
