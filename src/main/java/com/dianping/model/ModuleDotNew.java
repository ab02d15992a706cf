/*
 * Describes one module entry with an id, a name, a type, a version, content and a list of
 * dependency names. decode or a Parcel fills these fields. decode matches each member key to one
 * field and reads it with the matching typed reader. writeToParcel and the private Parcel
 * constructor walk the same six fields in the same order: moduleId, moduleName, type, version,
 * content, depends.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class ModuleDotNew implements Parcelable, Decoding {

    static {
        b.a("08b834b710c7bde7ff9bbdf5f3700c06");
    }

    public static final DecodingFactory<ModuleDotNew> DECODER = new DecodingFactory<ModuleDotNew>() {
        public ModuleDotNew[] createArray(int size) {
            return (new ModuleDotNew[size]);
        }

        public ModuleDotNew createInstance(int type) {
            // Instances come only from tag 0x1afc; any other tag gives null.
            if (type == 0x1afc) {
                return new ModuleDotNew();
            }
            return null;
        }

    };
    public static final Parcelable.Creator<ModuleDotNew> CREATOR = new Parcelable.Creator<ModuleDotNew>() {

        public ModuleDotNew[] newArray(int size) {
            return (new ModuleDotNew[size]);
        }

        public ModuleDotNew createFromParcel(Parcel source) {
            return new ModuleDotNew(source);
        }

    };
    public String content;
    public String[] depends;
    public int moduleId;
    public String moduleName;
    public int type;
    public String version;

    public int describeContents() {
        return 0;
    }

    public void decode(Unarchiver decoder)
            throws ArchiveException
    {
        while (true) {
            int memType = decoder.readMemberHash16();
            // The loop stops at the first non-positive key. Members may arrive in any order, and a
            // repeated key overwrites its field, so the last value wins.
            if (memType <= 0) {
                return;
            }
            switch (memType) {
            case 0xf711:
                this.moduleId = decoder.readInt();
                break;
            case 0x19c6:
                this.moduleName = decoder.readString();
                break;
            case 0x372:
                // This type is an int member of the object, separate from the type tag that
                // createInstance checks.
                this.type = decoder.readInt();
                break;
            case 0xcc95:
                this.version = decoder.readString();
                break;
            case 0x57b6:
                this.content = decoder.readString();
                break;
            case 0xb0bc:
                this.depends = decoder.readStringArray();
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(moduleId);
        parcel.writeString(moduleName);
        parcel.writeInt(type);
        parcel.writeString(version);
        parcel.writeString(content);
        // writeStringArray and createStringArray pair up, so a null depends comes back as null
        // after the round trip.
        parcel.writeStringArray(depends);
    }

    public ModuleDotNew() {
    }

    private ModuleDotNew(Parcel in) {
        moduleId = in.readInt();
        moduleName = in.readString();
        type = in.readInt();
        version = in.readString();
        content = in.readString();
        depends = in.createStringArray();
    }
}
