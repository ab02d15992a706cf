/*
 * Plain contact record of first name, last name and phone. Unlike the result models, it implements
 * Parcelable and ReadWriteJSON directly and has no status fields. CREATOR and JSON_CREATOR rebuild
 * it from a Parcel or a JSON object.
 */
package com.dianping.titansmodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TTContactInfo implements Parcelable, ReadWriteJSON {

    public String firstName;
    public String lastName;
    public String phone;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phone);
    }

    public int describeContents() {
        return 0;
    }

    public void readFromJSON(JSONObject obj) {
        // Null input leaves all three fields null; absent keys become empty strings.
        if (obj != null) {
            firstName = obj.optString("firstName");
            lastName = obj.optString("lastName");
            phone = obj.optString("phone");
        }
    }

    public void writeToJSON(JSONObject obj) {
        try {
            // Null fields drop their keys instead of writing JSON null.
            obj.put("firstName", firstName);
            obj.put("lastName", lastName);
            obj.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject writeToJSON() {
        JSONObject obj = new JSONObject();
        writeToJSON(obj);
        return obj;
    }

    public static final Parcelable.Creator<TTContactInfo> CREATOR = new Parcelable.Creator<TTContactInfo>() {
        public TTContactInfo createFromParcel(Parcel source) {
            return new TTContactInfo(source);
        }

        public TTContactInfo[] newArray(int size) {
            return new TTContactInfo[size];
        }
    };

    public TTContactInfo() {
    }

    private TTContactInfo(Parcel in) {
        // Same order as writeToParcel: firstName, lastName, phone.
        firstName = in.readString();
        lastName = in.readString();
        phone = in.readString();
    }

    public TTContactInfo(JSONObject obj) {
        readFromJSON(obj);
    }

    public static final TitansJSONUtil.JSONArrayCreator<TTContactInfo> JSON_CREATOR = new TitansJSONUtil.JSONArrayCreator<TTContactInfo>() {
        public TTContactInfo createFromJSON(JSONObject source) {
            return new TTContactInfo(source);
        }

        public TTContactInfo[] newArray(int size) {
            return new TTContactInfo[size];
        }
    };

}
