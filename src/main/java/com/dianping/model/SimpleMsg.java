/*
 * Carries a server message through two paths. decode reads it from an archive, matching each
 * member by a fixed 16-bit hash and skipping unknown ones. The Parcelable methods copy all ten
 * fields between components in one fixed order. isPresent starts true and becomes false only when
 * the archive or parcel says so, and toString and toJson give text forms of the message.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveDecodable;
import com.dianping.archive.ArchiveDecoder;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Decoding;
import com.dianping.archive.Unarchiver;

/**
 * The message a mapi server sends with an error (and sometimes with a success): a title and
 * content to show, a flag, the status code and extra data.
 */
public class SimpleMsg implements Parcelable, Decoding, ArchiveDecodable {

    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        @Override
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }

        @Override
        public SimpleMsg createInstance(int classHash) {
            // Only the one class hash this type answers to yields an instance; any other gives
            // null.
            return classHash == 37021 ? new SimpleMsg() : null;
        }
    };

    public static final Parcelable.Creator<SimpleMsg> CREATOR = new Parcelable.Creator<SimpleMsg>() {
        @Override
        public SimpleMsg createFromParcel(Parcel source) {
            return new SimpleMsg(source);
        }

        @Override
        public SimpleMsg[] newArray(int size) {
            return new SimpleMsg[size];
        }
    };

    public String title;
    public String content;
    public int flag;
    public int statusCode;
    public int icon;
    public int returnID;
    public String data;
    /** False for a message the server did not send. */
    public boolean isPresent = true;
    public int errorCode;
    public String errorMsg;

    public SimpleMsg() {
    }

    /**
     * Builds a message locally; statusCode, returnID, errorCode and the rest stay at their
     * defaults, and isPresent stays true.
     */
    public SimpleMsg(String title, String content, int icon, int flag) {
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.flag = flag;
    }

    private SimpleMsg(Parcel in) {
        title = in.readString();
        content = in.readString();
        flag = in.readInt();
        statusCode = in.readInt();
        icon = in.readInt();
        returnID = in.readInt();
        data = in.readString();
        // Read in writeToParcel's order; isPresent comes back true only for a written 1.
        isPresent = in.readInt() == 1;
        errorCode = in.readInt();
        errorMsg = in.readString();
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public int flag() {
        return flag;
    }

    public int statusCode() {
        return statusCode;
    }

    public int icon() {
        return icon;
    }

    public String data() {
        return data;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        // The cast requires the Unarchiver to be an ArchiveDecoder as well; both paths then share
        // the one member loop below.
        decode((ArchiveDecoder) unarchiver);
    }

    @Override
    public void decode(ArchiveDecoder unarchiver) throws ArchiveException {
        int hash;
        // A hash of 0 or less ends the object, and each case label is the fixed member hash of one
        // field.
        while ((hash = unarchiver.readMemberHash16()) > 0) {
            switch (hash) {
                case 14057:
                    title = unarchiver.readString();
                    break;
                case 22454:
                    content = unarchiver.readString();
                    break;
                case 29613:
                    flag = unarchiver.readInt();
                    break;
                case 141:
                    statusCode = unarchiver.readInt();
                    break;
                case 45243:
                    icon = unarchiver.readInt();
                    break;
                case 61413:
                    returnID = unarchiver.readInt();
                    break;
                case 25578:
                    data = unarchiver.readString();
                    break;
                case 2633:
                    // This is the only member that can clear isPresent.
                    isPresent = unarchiver.readBoolean();
                    break;
                case 17659:
                    errorCode = unarchiver.readInt();
                    break;
                case 29544:
                    errorMsg = unarchiver.readString();
                    break;
                default:
                    // skipAny passes over a member that has no field here, keeping the reader
                    // aligned on the next member hash.
                    unarchiver.skipAny();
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
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(flag);
        dest.writeInt(statusCode);
        dest.writeInt(icon);
        dest.writeInt(returnID);
        dest.writeString(data);
        // Booleans travel as 1 or 0 to match the reader's == 1 test.
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
    }

    @Override
    public String toString() {
        // A title of Error and content of Retry give Error: Retry; a null title gives the content
        // alone.
        return (title == null ? "" : title + ": ") + content;
    }

    /** The message as a JSON object of its fields. */
    public String toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            // JSONObject.put drops a key whose value is null, so a null title or content leaves
            // that key out; isPresent is not written.
            json.put("title", title).put("content", content).put("flag", flag).put("statusCode", statusCode)
                    .put("icon", icon).put("returnID", returnID).put("data", data)
                    .put("errorCode", errorCode).put("errorMsg", errorMsg);
        } catch (org.json.JSONException ignored) {
        }
        // If a put throws, the keys added before it are still returned.
        return json.toString();
    }
}
