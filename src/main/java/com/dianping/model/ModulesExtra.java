package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.PaladinResources;

/**
 * Holds a frame int and the isPresent flag inherited from BasicModel. Values can come from an
 * archive stream, from Gson JSON through the "frame" name, or from a Parcel. Unlike the plain
 * models beside it, the Parcel form is tagged: writeToParcel puts each field's hash before its
 * value and ends with -1, and CREATOR reads pairs until it meets that -1.
 */
public class ModulesExtra extends BasicModel {
    public static final ArchiveFactory<ModulesExtra> DECODER = new ArchiveFactory<ModulesExtra>() {
        public ModulesExtra[] createArray(int i) {
            return new ModulesExtra[i];
        }

        public ModulesExtra createInstance(int i) {
            // Other type hashes still get an object, built with isPresent set to false, instead of
            // null.
            if (i == 58700)
                return new ModulesExtra();
            else
                return new ModulesExtra(false);
        }
    };

    static {
        PaladinResources.record("78e0c211c4fa44a3ef8c9ce6f08dc84d");
    }

    @SerializedName("frame")
    public int frame;


    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                case 2633:
                    isPresent = urlfilter.readBoolean();
                    break;

                case 44223:
                    frame = urlfilter.readInt();
                    break;
            }
        }
    }



    public static final Parcelable.Creator<ModulesExtra> CREATOR = new Parcelable.Creator<ModulesExtra>() {
        public ModulesExtra createFromParcel(Parcel parcel) {
            // This starts from the default constructor, so a parcel without the 2633 tag leaves
            // isPresent true and frame at 0.
            ModulesExtra modulesextra = new ModulesExtra();

            // Each value is preceded by its field hash; -1 marks the end.
            while (true) {
                int i = parcel.readInt();
                if (i == -1) {
                    break;
                }
                switch (i) {
                    case 2633:
                        modulesextra.isPresent = parcel.readInt() == 1;
                        break;

                    case 44223:
                        modulesextra.frame = parcel.readInt();
                        break;
                }
            }

            return modulesextra;
        }

        public ModulesExtra[] newArray(int i) {
            return new ModulesExtra[i];
        }
    };

    public void writeToParcel(Parcel parcel, int i) {
        // The output is 2633, then 1 or 0, then 44223, the frame value, and finally -1. For
        // example, isPresent false with frame 3 writes 2633, 0, 44223, 3, -1.
        parcel.writeInt(2633);
        parcel.writeInt(isPresent ? 1 : 0);
        parcel.writeInt(44223);
        parcel.writeInt(frame);
        parcel.writeInt(-1);
    }

    public ModulesExtra() {
        isPresent = true;
        frame = 0;
    }

    /**
     * DECODER calls this with false for unmatched type hashes, and frame starts at 0 either way.
     */
    public ModulesExtra(boolean flag) {
        isPresent = flag;
        frame = 0;
    }

    public ModulesExtra(boolean flag, int i1) {
        isPresent = flag;
        frame = 0;
    }
}
