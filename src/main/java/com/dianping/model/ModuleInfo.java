/*
 * Carries one module's data: group fields (groupOrder, groupID, groupName), tab fields (tabText,
 * tabType, number), some display strings and URLs, and the module's id and name. An archive reader
 * gets a blank instance from DECODER and then calls decode, which fills the fields by member hash.
 * writeToParcel and the private Parcel constructor copy all thirteen fields to and from a Parcel
 * in one shared order. Fields that are not decoded and not unparcelled stay at 0 or null.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class ModuleInfo implements Parcelable, ArchiveDecodable {
    public static final ArchiveFactory<ModuleInfo> DECODER = new ArchiveFactory<ModuleInfo>() {
        public ModuleInfo[] createArray(int i) {
            return new ModuleInfo[i];
        }

        public ModuleInfo createInstance(int i) {
            // Any type hash other than 1973 gives null instead of an instance.
            if (i == 1973)
                return new ModuleInfo();
            else
                return null;
        }
    };

    static {
        PaladinResources.record("6175c69dea0030d616f7316a4908211b");
    }


    public int groupOrder;

    public String groupName;

    public int groupID;

    public String content;

    public int number;

    public String tabText;

    public String elementId;

    public int tabType;

    public String summary;

    public String actionUrl;

    public String iconUrl;

    public int moduleId;

    public String moduleName;


    public void decode(ArchiveDecoder urlfilter) throws ArchiveException {
        // Members may come in any order, and each positive hash selects one field. The loop stops
        // at the first hash of zero or less. Any member that never arrives leaves its field at 0
        // for ints or null for Strings.
        while (true) {
            int i = urlfilter.readMemberHash();
            if (i <= 0) {
                break;
            }
            switch (i) {
                default:
                    urlfilter.skipAny();
                    break;

                case 4382:
                    // String members may be absent, so elementId and the other String fields can
                    // be null. writeString and readString carry that null through a Parcel
                    // unchanged.
                    elementId = urlfilter.readString();
                    break;

                case 6598:
                    moduleName = urlfilter.readString();
                    break;

                case 14458:
                    actionUrl = urlfilter.readString();
                    break;

                case 14556:
                    tabText = urlfilter.readString();
                    break;

                // number, tabType and moduleId use the same hashes as in ModuleDot (19668, 36561
                // and 63249), so both types read these members alike.
                case 19668:
                    number = urlfilter.readInt();
                    break;

                case 22454:
                    content = urlfilter.readString();
                    break;

                case 30287:
                    groupOrder = urlfilter.readInt();
                    break;

                case 34575:
                    groupID = urlfilter.readInt();
                    break;

                case 36561:
                    tabType = urlfilter.readInt();
                    break;

                case 45696:
                    groupName = urlfilter.readString();
                    break;

                case 52217:
                    summary = urlfilter.readString();
                    break;

                case 61168:
                    iconUrl = urlfilter.readString();
                    break;


                case 63249:
                    moduleId = urlfilter.readInt();
                    break;
            }
        }
    }


    public static final Parcelable.Creator<ModuleInfo> CREATOR = new Parcelable.Creator<ModuleInfo>() {
        public ModuleInfo createFromParcel(Parcel parcel) {
            return new ModuleInfo(parcel);
        }

        public ModuleInfo[] newArray(int i) {
            return new ModuleInfo[i];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel has no schema besides this order, which interleaves int and String slots. It must
     * match the order in which the private constructor reads. Moving, say, groupName after groupID
     * would make readInt and readString consume each other's slots.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupOrder);
        parcel.writeString(groupName);
        parcel.writeInt(groupID);
        parcel.writeString(content);
        parcel.writeInt(number);
        parcel.writeString(tabText);
        parcel.writeString(elementId);
        parcel.writeInt(tabType);
        parcel.writeString(summary);
        parcel.writeString(actionUrl);
        parcel.writeString(iconUrl);
        parcel.writeInt(moduleId);
        parcel.writeString(moduleName);
    }

    public ModuleInfo() {
    }

    private ModuleInfo(Parcel parcel) {
        groupOrder = parcel.readInt();
        groupName = parcel.readString();
        groupID = parcel.readInt();
        content = parcel.readString();
        number = parcel.readInt();
        tabText = parcel.readString();
        elementId = parcel.readString();
        tabType = parcel.readInt();
        summary = parcel.readString();
        actionUrl = parcel.readString();
        iconUrl = parcel.readString();
        moduleId = parcel.readInt();
        moduleName = parcel.readString();
    }

}
