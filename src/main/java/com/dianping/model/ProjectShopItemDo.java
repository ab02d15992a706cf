/*
 * Holds a shop name and an array of CommonPairDo entries, decoded from an Unarchiver stream or
 * copied through an Android Parcel. decode builds the array element by element with
 * CommonPairDo.DECODER. In the Parcel form the array goes first as a typed array and the name
 * second, and the private constructor reads them in that same order using CommonPairDo.CREATOR.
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
描述: 套餐的团购餐券列表对象
 */
public class ProjectShopItemDo implements Parcelable, Decoding {

    static {
        b.a("bd64b9c31474f42decd7c8c7ccf4b508");
    }

    public static final DecodingFactory<ProjectShopItemDo> DECODER = new DecodingFactory<ProjectShopItemDo>() {
        public ProjectShopItemDo[] createArray(int size) {
            return (new ProjectShopItemDo[size]);
        }

        public ProjectShopItemDo createInstance(int type) {
            // Only type code 35912 yields an instance; any other code returns null.
            if (type == 35912) {
                return new ProjectShopItemDo();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PROJECTSHOPITEMDO
     */
    public static final Parcelable.Creator<ProjectShopItemDo> CREATOR = new Parcelable.Creator<ProjectShopItemDo>() {
        public ProjectShopItemDo[] newArray(int size) {
            return new ProjectShopItemDo[size];
        }

        public ProjectShopItemDo createFromParcel(Parcel in) {
            return new ProjectShopItemDo(in);
        }
    };
	
	/**
    描述: pairDoList
     */
     public CommonPairDo[] pairDoList;
     /**
     描述: shopName
      */
     public String shopName;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Loops over member hashes until one is zero or less. pairDoList and shopName stay null
          // when their hash is absent.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 14958:
            	  pairDoList = decoder.readArray(CommonPairDo.DECODER);
	              break;
              case 11651:
            	  shopName = decoder.readString();
	              break;
              // The value of a member this class does not know is skipped, which keeps the stream
              // aligned.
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
        out.writeTypedArray(pairDoList, flags);
        out.writeString(shopName);
    }
    
    /**
    描述: 构造函数
     */
    public ProjectShopItemDo() {

    }
    
    /**
    描述: 构造函数
     */
    private ProjectShopItemDo(Parcel in) {
    	// Must stay first, matching writeToParcel, because the Parcel holds no field names.
    	pairDoList = in.createTypedArray(CommonPairDo.CREATOR);
    	shopName = in.readString();
    }
}
