/*
 * Pairs a module name with a nested FunctionInfoDoList object and converts both to and from two
 * formats. decode reads the nested object through FunctionInfoDoList.DECODER and the name as a
 * string, each keyed by its member hash. The Parcel form writes the nested object with
 * writeParcelable and the name after it, and the private constructor reads them back in that
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

public class PrivilegeInfoDo implements Parcelable, Decoding {

    static {
        b.a("b0c7ba13a04231c6eb744ea2d5fd33db");
    }

    public static final DecodingFactory<PrivilegeInfoDo> DECODER = new DecodingFactory<PrivilegeInfoDo>() {
        public PrivilegeInfoDo[] createArray(int size) {
            return (new PrivilegeInfoDo[size]);
        }

        public PrivilegeInfoDo createInstance(int type) {
            // Only type code 56886 yields an instance; any other code returns null.
            if (type == 56886) {
                return new PrivilegeInfoDo();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PRIVILEGEINFODO
     */
    public static final Parcelable.Creator<PrivilegeInfoDo> CREATOR = new Parcelable.Creator<PrivilegeInfoDo>() {
        public PrivilegeInfoDo[] newArray(int size) {
            return new PrivilegeInfoDo[size];
        }

        public PrivilegeInfoDo createFromParcel(Parcel in) {
            return new PrivilegeInfoDo(in);
        }
    };
	
	/**
    描述: functionInfoDoList
     */
     public FunctionInfoDoList functionInfoDoList;
     /**
     描述: moduleName
      */
     public String moduleName;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Ends at the first hash of zero or less. Unknown hashes are skipped so decoding resumes
          // at the next member.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 23275:
            	  functionInfoDoList = decoder.readObject(FunctionInfoDoList.DECODER);
	              break;
              case 6598:
            	  moduleName = decoder.readString();
	              break;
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
        // writeParcelable stores the object's class name ahead of its data, which is why the
        // constructor must supply a class loader to read it back.
        out.writeParcelable(functionInfoDoList, flags);
        out.writeString(moduleName);
    }
    
    /**
    描述: 构造函数
     */
    public PrivilegeInfoDo() {

    }
    
    /**
    描述: 构造函数
     */
    private PrivilegeInfoDo(Parcel in) {
    	// readParcelable needs a class loader to resolve the class name stored by writeParcelable;
    	// here it is a SingleClassLoader built from FunctionInfoDoList.class.
    	functionInfoDoList = in.readParcelable(new SingleClassLoader(FunctionInfoDoList.class));
    	moduleName = in.readString();
    }
}
