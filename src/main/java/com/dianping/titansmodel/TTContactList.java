/*
 * Result model for a contact list request: an array of contact strings and an authorized flag on
 * top of the shared result fields. The array is converted with TitansJSONUtil on the JSON side and
 * with Parcel's string-array methods on the Parcel side. CREATOR and JSON_CREATOR are the
 * factories for each form.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTContactList extends TTResult {

    public String[] contactList;
    public boolean authorized;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeString(result);
        // writeStringArray handles a null array, and createStringArray in the Parcel constructor
        // reads it back as null.
        dest.writeStringArray(contactList);
        // The flag goes as 1 or 0, decoded by comparing with 1.
        dest.writeInt(authorized ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromJSON(JSONObject obj) {
        if (obj != null) {
            status = obj.optString("status");
            errorCode = obj.optInt("errorCode");
            errorMsg = obj.optString("errorMsg");
            result = obj.optString("result");
            // optJSONArray returns null when the key is missing or not an array, and that value is
            // passed on to optStringArray.
            contactList = TitansJSONUtil.optStringArray(obj.optJSONArray("contactList"));
            authorized = obj.optBoolean("authorized");
        }
    }

    @Override
    public void writeToJSON(JSONObject obj) {
        try {
            obj.put("status", status);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            obj.put("result", result);
            // The array is turned into a JSON array by TitansJSONUtil.putArray before being stored
            // under contactList.
            obj.put("contactList", TitansJSONUtil.putArray(contactList));
            obj.put("authorized", authorized);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public static final Parcelable.Creator<TTContactList> CREATOR = new Parcelable.Creator<TTContactList>() {
        public TTContactList createFromParcel(Parcel source) {
            return new TTContactList(source);
        }

        public TTContactList[] newArray(int size) {
            return new TTContactList[size];
        }
    };

    public TTContactList() {
    }

    private TTContactList(Parcel in) {
        status = in.readString();
        errorCode = in.readInt();
        errorMsg = in.readString();
        result = in.readString();
        // Read in the position writeToParcel used, after result and before authorized.
        contactList = in.createStringArray();
        authorized = in.readInt() == 1;
    }

    public TTContactList(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTContactList> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTContactList>() {
        public TTContactList createFromJSON(JSONObject source) {
            return new TTContactList(source);
        }

        public TTContactList[] newArray(int size) {
            return new TTContactList[size];
        }
    };

}
