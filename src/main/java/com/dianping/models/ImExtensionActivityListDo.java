/*
 * Holds one array of ImExtensionActivityDo and moves it between an archive stream read by decode,
 * an Android Parcel written by writeToParcel and read back through CREATOR and the private
 * constructor, and DPObject or Gson JSON output. The archive reader and the Parcel format both
 * mark the array with tag 0x00249A. The Parcel form ends with a -1 tag that stops the reading
 * loop. Per-element work goes to ImExtensionActivityDo's DECODER, CREATOR and toDPObjectArray.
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

public class ImExtensionActivityListDo implements Parcelable, ArchiveDecodable, Serializable
{
    /**
     * createInstance builds an empty instance only when its argument equals 0x00ABA0 and returns
     * null for any other value; createArray only allocates.
     */
    public static final ArchiveFactory<ImExtensionActivityListDo> DECODER = new ArchiveFactory<ImExtensionActivityListDo>()
    {
        @Override
        public ImExtensionActivityListDo createInstance(int i)
        {
            if(i == 0x00ABA0)
                return new ImExtensionActivityListDo();
            return null;
        }

        @Override
        public ImExtensionActivityListDo[] createArray(int i)
        {
            return new ImExtensionActivityListDo[i];
        }
    };

    static
    {
        PaladinResources.register("49766547d00983601bcb51c3623e8d1f");
    }

    @SerializedName("list")
    public ImExtensionActivityDo[] list;


    @Override
    public void decode(ArchiveDecoder archive) throws ArchiveException
    {
        // members are identified by their tag; unknown ones are skipped
        while (true)
        {
            int tag = archive.readMemberTag();
            // A tag of zero or less ends this object's members, so the loop stops without reading
            // further.
            if (tag <= 0)
            {
                break;
            }
            switch (tag)
            {
                case 0x00249A:
                {
                    list = archive.readArray(ImExtensionActivityDo.DECODER);
                    break;
                }
                default:
                {
                    // Skipping the whole value keeps the stream aligned so the next readMemberTag
                    // lands on a tag.
                    archive.skipAny();
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(0x00249A);
        dest.writeTypedArray(list, flags);
        // The -1 terminator is the only value that makes the Parcel constructor return; it reads
        // it as 0xFFFFFFFF, the same int.
        dest.writeInt(-1);
    }

    public static final Parcelable.Creator<ImExtensionActivityListDo> CREATOR = new Parcelable.Creator<ImExtensionActivityListDo>()
    {

        @Override
        public ImExtensionActivityListDo createFromParcel(Parcel source)
        {
            return new ImExtensionActivityListDo(source);
        }

        @Override
        public ImExtensionActivityListDo[] newArray(int size)
        {
            return new ImExtensionActivityListDo[size];
        }
    };

    public ImExtensionActivityListDo()
    {

    }

    private ImExtensionActivityListDo(Parcel source)
    {
        while (true)
        {
            int tag = source.readInt();
            // Tags are matched against the values writeToParcel wrote; a tag not listed is
            // consumed alone, and the next int is read as a tag.
            switch (tag)
            {
                default:
                    break;
                case 0x00249A:
                    list = source.createTypedArray(ImExtensionActivityDo.CREATOR);
                    break;
                case 0xFFFFFFFF:
                    return;
            }
        }
    }

    public static DPObject[] toDPObjectArray(ImExtensionActivityListDo[] models)
    {
        // A null or empty input gives null rather than an empty array, and null elements stay null
        // at the same index.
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
        // The array goes through ImExtensionActivityDo.toDPObjectArray, so a null or empty list is
        // stored as null under the key List.
        return new DPObject("ImExtensionActivityListDo").edit()
                .put("List", ImExtensionActivityDo.toDPObjectArray(this.list))
                .build();
    }

    public String toJson()
    {
        return new Gson().toJson(this);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
}
