/*
 * Wraps a single array of PrivilegeInfoDo entries. decode fills it from an Unarchiver stream,
 * building each element with PrivilegeInfoDo.DECODER. The Parcel methods copy it as a typed array
 * whose elements are rebuilt with PrivilegeInfoDo.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PrivilegeInfoDoList implements Parcelable, Decoding {

    static {
        b.a("5424cbebf870d438e37099b0d2cb0eb0");
    }

    public static final DecodingFactory<PrivilegeInfoDoList> DECODER = new DecodingFactory<PrivilegeInfoDoList>() {
        public PrivilegeInfoDoList[] createArray(int size) {
            return (new PrivilegeInfoDoList[size]);
        }

        public PrivilegeInfoDoList createInstance(int type) {
            // Only type code 9673 yields an instance; any other code returns null.
            if (type == 9673) {
                return new PrivilegeInfoDoList();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PRIVILEGEINFODOLIST
     */
    public static final Parcelable.Creator<PrivilegeInfoDoList> CREATOR = new Parcelable.Creator<PrivilegeInfoDoList>() {
        public PrivilegeInfoDoList[] newArray(int size) {
            return new PrivilegeInfoDoList[size];
        }

        public PrivilegeInfoDoList createFromParcel(Parcel in) {
            return new PrivilegeInfoDoList(in);
        }
    };
	
	/**
    描述: list
     */
     public PrivilegeInfoDo[] list;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Stops at a hash of zero or less. If hash 9370 never appears, list stays null.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 9370:
            	  list = decoder.readArray(PrivilegeInfoDo.DECODER);
	              break;
              // Any other member's value is skipped so the loop stays aligned on member headers.
              default:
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
    public void writeToParcel(Parcel out, int flags) {
        // A typed array is written as a length followed by each element's own writeToParcel
        // output, with no class names, so reading it back must use PrivilegeInfoDo.CREATOR, as the
        // constructor does.
        out.writeTypedArray(list, flags);
    }
    
    /**
    描述: 构造函数
     */
    public PrivilegeInfoDoList() {

    }
    
    /**
    描述: 构造函数
     */
    private PrivilegeInfoDoList(Parcel in) {
    	list = in.createTypedArray(PrivilegeInfoDo.CREATOR);
    }
}
