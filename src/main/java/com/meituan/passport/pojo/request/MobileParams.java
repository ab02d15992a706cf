/*
 * Carries a mobile number with its country code, writes it into the request map under a key chosen
 * by the service type, and can be written to and rebuilt from a Parcel. writeToParcel first
 * resolves every holder through releaseAll. It then writes the header, extra and field lists, each
 * as a count followed by key/value string pairs, and writes the number and country code last. The
 * Parcel constructor reads them back in that same order, so any change to one side's order or
 * types must be mirrored on the other.
 */
package com.meituan.passport.pojo.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.encryption.EncryptionUtils;
import com.meituan.passport.pojo.KeyValue;
import com.meituan.passport.pojo.Mobile;
import com.meituan.passport.service.NetWorkServiceType;

import java.util.ArrayList;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MobileParams extends RequestParams implements Parcelable {
    static {
        PaladinResources.register("8a855544ff6c7ae7e31fac0267619b7c");
    }

    /**
     * Parcelable requires this creator; the framework uses it to rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Creator<MobileParams> CREATOR =
            new Creator<MobileParams>() {
                @Override
                public MobileParams createFromParcel(Parcel source) {
                    return new MobileParams(source);
                }

                @Override
                public MobileParams[] newArray(int size) {
                    return new MobileParams[size];
                }
            };

    /**
     * This decides whether fillMap sends the plain or the encrypted number. It is not written to
     * the Parcel, so a rebuilt instance has it null and takes the encrypted branch.
     */
    public NetWorkServiceType serviceType;
    public ParamHolder<Mobile> mobile;

    public MobileParams() {
        super();
    }

    /**
     * Reads must follow writeToParcel's order exactly: three counted lists of key/value strings,
     * then the number, then the country code.
     */
    protected MobileParams(Parcel in) {
        // The key/value lists are only read when the parcel carries more than the mobile strings
        if (in.dataSize() > 3) {
            int headerCount = in.readInt();
            // A count of zero leaves the list null, which matches the writing side, where a null
            // list is written as count 0.
            if (headerCount > 0) {
                this.headers = new ArrayList<>(headerCount);
                for (int i = 0; i < headerCount; i++) {
                    String key = in.readString();
                    String value = in.readString();
                    // Only strings cross the Parcel, so each value gets a fresh holder here rather
                    // than the original holder object.
                    this.headers.add(new KeyValue(key, ParamHolder.of(value)));
                }
            }

            int extraCount = in.readInt();
            if (extraCount > 0) {
                this.extras = new ArrayList<>(extraCount);
                for (int i = 0; i < extraCount; i++) {
                    String key = in.readString();
                    String value = in.readString();
                    this.extras.add(new KeyValue(key, ParamHolder.of(value)));
                }
            }

            int fieldCount = in.readInt();
            if (fieldCount > 0) {
                this.fields = new ArrayList<>(fieldCount);
                for (int i = 0; i < fieldCount; i++) {
                    String key = in.readString();
                    String value = in.readString();
                    this.fields.add(new KeyValue(key, ParamHolder.of(value)));
                }
            }
        }
        
        // The number and country code are read regardless of the size check above, and a new
        // Mobile is always built, so mobile holds a holder after unparcelling.
        Mobile mobile = new Mobile();
        mobile.number = in.readString();
        mobile.countryCode = in.readString();
        this.mobile = ParamHolder.of(mobile);
    }

    @Override
    public boolean isValid() {
        return this.mobile != null;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        // Only TYPE_BP_SEND_SMS_CODE sends the plain number under "mobile". Every other type,
        // including a null serviceType, sends the EncryptionUtils result under "encryptMobile",
        // and the country code is sent as is in both cases.
        if (serviceType == NetWorkServiceType.TYPE_BP_SEND_SMS_CODE) {
            putIfPresent(map, "mobile", mobile.getValue().number);
        } else {
            putIfPresent(map, "encryptMobile", EncryptionUtils.encryptMobile(mobile.getValue().number));
        }
        putIfPresent(map, "countryCode", mobile.getValue().countryCode);
    }

    @Override
    protected void releaseResources() {
        this.mobile.resolve();
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so there are no content flags
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // When isValid fails because mobile is null, nothing at all is written to the Parcel.
        if (isValid()) {
            // Every header, extra, field and mobile holder is resolved before any value is read,
            // so the written strings are what getValue returns after resolve.
            releaseAll();
            if (headers != null) {
                dest.writeInt(headers.size());
                for (KeyValue value : headers) {
                    dest.writeString(value.key);
                    dest.writeString(value.value.getValue());
                }
            } else {
                // A null list is written as a count of 0, which the constructor reads back as a
                // null list.
                dest.writeInt(0);
            }

            if (extras != null) {
                dest.writeInt(extras.size());
                for (KeyValue value : extras) {
                    dest.writeString(value.key);
                    dest.writeString(value.value.getValue());
                }
            } else {
                dest.writeInt(0);
            }

            if (fields != null) {
                dest.writeInt(fields.size());
                for (KeyValue value : fields) {
                    dest.writeString(value.key);
                    dest.writeString(value.value.getValue());
                }
            } else {
                dest.writeInt(0);
            }
            
            if (mobile.getValue() != null) {
                dest.writeString(mobile.getValue().number);
                dest.writeString(mobile.getValue().countryCode);
            } else {
                // A null Mobile still writes two strings, which keeps the layout the constructor
                // expects when it reads the number and country code.
                dest.writeString("");
                dest.writeString("");
            }
        }
    }
}
