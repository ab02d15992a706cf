/*
 * Carries four strings and a hasPrivilege flag between an Unarchiver stream and an Android Parcel.
 * decode assigns each value whose 16-bit member hash it recognises, in whatever order the stream
 * supplies them. The Parcel methods use one fixed order that writer and reader must share:
 * customerName, adminName, adminPhone, adminAccount, then hasPrivilege.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
描述: 获取账号权限返回结果
 */
public class PrivilegeResult implements Parcelable, Decoding {

    static {
        b.a("6c83179369bd9cbd56595927a6f9fad7");
    }

    public static final DecodingFactory<PrivilegeResult> DECODER = new DecodingFactory<PrivilegeResult>() {
        public PrivilegeResult[] createArray(int size) {
            return (new PrivilegeResult[size]);
        }

        public PrivilegeResult createInstance(int type) {
            // Only type code 16080 yields an instance; any other code returns null.
            if (type == 16080) {
                return new PrivilegeResult();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PRIVILEGERESULT
     */
    public static final Parcelable.Creator<PrivilegeResult> CREATOR = new Parcelable.Creator<PrivilegeResult>() {
        public PrivilegeResult[] newArray(int size) {
            return new PrivilegeResult[size];
        }

        public PrivilegeResult createFromParcel(Parcel in) {
            return new PrivilegeResult(in);
        }
    };
	
	/**
	描述: customerName
	 */
	 public String customerName;
	 /**
	 描述: adminName
	  */
	 public String adminName;
	 /**
	 描述: adminPhone
	  */
	 public String adminPhone;
	 /**
	 描述: adminAccount
	  */
	 public String adminAccount;
	 /**
	 描述: hasPrivilege
	  */
	 public boolean hasPrivilege;
	
	/**
	描述: decode
	 */
	 public void decode(Unarchiver decoder) throws ArchiveException {
	      // A hash of zero or less ends the loop. A member sent twice is simply overwritten by the
	      // later value.
	      while (true) {
	          int hash = decoder.readMemberHash16();
	          if (hash <= 0)
	              break;
	          switch (hash) {
	          case 40155:
	        	  customerName = decoder.readString();
	              break;
	          case 43750:
	        	  adminName = decoder.readString();
	              break;
	          case 16771:
	        	  adminPhone = decoder.readString();
	              break;
	          case 23402:
	        	  adminAccount = decoder.readString();
	              break;
	          case 20062:
	        	  hasPrivilege = decoder.readBoolean();
	              break;
	          // An unrecognised member is skipped whole so the next hash read is a real member
	          // header.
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
	    // The four strings and the flag are positional. Writing them in any order other than the
	    // one the constructor reads would put each value into the wrong field without raising an
	    // error.
	    out.writeString(customerName);
	    out.writeString(adminName);
	    out.writeString(adminPhone);
	    out.writeString(adminAccount);
	    out.writeInt(hasPrivilege ? 1 : 0);
	}
	
	/**
	构造函数
	 */
	public PrivilegeResult() {
		
	}
	
	/**
	构造函数
	 */
	private PrivilegeResult(Parcel in) {
	    customerName = in.readString();
	    adminName = in.readString();
	    adminPhone = in.readString();
	    adminAccount = in.readString();
	    // hasPrivilege was written as 1 or 0, so comparing with 1 restores it; any other value
	    // reads as false.
	    hasPrivilege = in.readInt() == 1 ? true : false;
	}
}
