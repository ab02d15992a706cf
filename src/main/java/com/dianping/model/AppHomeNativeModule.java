/*
 * Holds a list of module names as a string array. decode fills it from an archive stream, and
 * writeToParcel with the private Parcel constructor copies it through an Android Parcel.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class AppHomeNativeModule implements Parcelable, Decoding {

    static {
        b.a("a65fd865de92c1ee106885af231e636f");
    }

    public static final DecodingFactory<AppHomeNativeModule> DECODER = new DecodingFactory<AppHomeNativeModule>() {
        @Override
        public AppHomeNativeModule[] createArray(int size) {
            return new AppHomeNativeModule[size];
        }

        public AppHomeNativeModule createInstance(int type) {
            // Returns a new instance only for type code 61729; any other code gives null.
            return (type == 61729 ? new AppHomeNativeModule() : null);
        }

    };

    public static final Creator<AppHomeNativeModule> CREATOR = new Creator<AppHomeNativeModule>() {
        @Override
        public AppHomeNativeModule createFromParcel(Parcel source) {
            return new AppHomeNativeModule(source);
        }

        @Override
        public AppHomeNativeModule[] newArray(int size) {
            return new AppHomeNativeModule[size];
        }
    };

    /**
     * 模块列表
     */
    public String[] modules;

    @Override
    public void decode(final Unarchiver decoder) throws ArchiveException {
        // Each key is read before its value, and a key of zero or less ends the object.
        while (true) {
            final int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }

            switch (key) {
                case 4870:
                    // The whole array is replaced by the one read here. When key 4870 is absent it
                    // stays null, and writeStringArray and createStringArray carry that null
                    // through a Parcel.
                    modules = decoder.readStringArray();
                    break;
                default:
                    // Skipping the value of an unknown key keeps the stream position correct for
                    // the next key.
                    decoder.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeStringArray(modules);
    }

    public AppHomeNativeModule() {
    }

    private AppHomeNativeModule(final Parcel in) {
        modules = in.createStringArray();
    }
}
