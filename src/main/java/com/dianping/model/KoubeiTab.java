/*
 * Describes one tab: its name, element id, action URL, whether it is an H5 page, two icon URLs and
 * an integer page type. decode fills these from an archive stream by field id in any order.
 * writeToParcel and the private Parcel constructor move them positionally in one fixed sequence
 * that both must keep. DECODER builds an instance only for archive id 5891 and returns null
 * otherwise.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;

public class KoubeiTab implements Parcelable , ArchiveDecodable {

    public String tabName;
    public String elementId;
    public String actionUrl;
    public boolean isH5Page;
    public String clickIconUrl;
    public String defaultIconUrl;
    /**
     * Left at 0 if field 46419 is missing. Likewise the strings stay null and isH5Page stays
     * false.
     */
    public int pageType;
    static {
        com.meituan.android.paladin.Paladin.record("70099966214517b7ccc1b73c6cfe35c9");
    }

    public static final ArchiveFactory<KoubeiTab> DECODER = new ArchiveFactory<KoubeiTab>() {
        @Override
        public KoubeiTab[] createArray (int size) {
            return new KoubeiTab[size];
        }
        @Override
        public KoubeiTab createInstance (int archiveId) {
            if ( archiveId == 5891) {
                return new KoubeiTab();
            } 
            return null;
        }
    };

    /**
    * Archive decoder.
    */
    @Override
    public void decode(ArchiveDecoder reader) throws ArchiveException {
        // The loop reads ids until one is zero or less. The switch lists ids in an order unrelated
        // to the Parcel order.
        for (int type; (type=reader.nextFieldId()) > 0;) {
            switch(type) {
            case 25405:
                clickIconUrl = reader.readString();
                break;
            case 60022:
                isH5Page = reader.readBoolean();
                break;
            case 4382:
                elementId = reader.readString();
                break;
            case 22973:
                defaultIconUrl = reader.readString();
                break;
            case 46419:
                pageType = reader.readInt();
                break;
            case 30011:
                tabName = reader.readString();
                break;
            case 14458:
                actionUrl = reader.readString();
                break;
            default:
                // Ids other than the seven handled ones are skipped.
                reader.skipField();
                break;
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The sequence is tabName, elementId, actionUrl, isH5Page as 1 or 0, clickIconUrl,
        // defaultIconUrl, pageType. Adding or moving a field here needs the same change in the
        // Parcel constructor.
        out.writeString(tabName);
        out.writeString(elementId);
        out.writeString(actionUrl);
        out.writeInt(isH5Page ? 1 : 0);
        out.writeString(clickIconUrl);
        out.writeString(defaultIconUrl);
        out.writeInt(pageType);

    }

    /**
    * Parcelable creator.
    */
    public static final Creator<KoubeiTab> CREATOR = new Creator<KoubeiTab>() {
        @Override
        public KoubeiTab[] newArray(int size) {
            return new KoubeiTab[size];
        }
        @Override
        public KoubeiTab createFromParcel(Parcel source) {
            return new KoubeiTab(source);
        }
    };

    /**
    * Constructor.
    */
    public KoubeiTab() {

    }

    /**
    * Constructor.
    */
    private KoubeiTab(Parcel in) {
        // Five of the seven values are strings, so a misordered read would not fail but could, for
        // example, put the action URL into elementId.
        tabName = in.readString();
        elementId = in.readString();
        actionUrl = in.readString();
        // Only 1 maps to true. Any other int, including 0, gives false.
        isH5Page = (in.readInt() == 1 ? true : false);
        clickIconUrl = in.readString();
        defaultIconUrl = in.readString();
        // pageType is the final int, read after both icon URLs.
        pageType = in.readInt();

    }
}
