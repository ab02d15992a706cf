/*
 * Describes paging state for a result list: a record count, a start index, an end flag, the next
 * start index, an empty-page message and a query id. It extends ResultList and declares its own
 * DECODER and CREATOR for this type. decode reads the values from an Unarchiver stream by 16-bit
 * member hash. writeToParcel and the private constructor copy them through a Parcel in one fixed
 * order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.meituan.android.paladin.b;

/**
描述: 结果列表
 */
public class ProjectShopPageListDo extends ResultList {

    static {
        b.a("707dbeb29bbca8cd2805d4dae78a9677");
    }

    public static final DecodingFactory<ProjectShopPageListDo> DECODER = new DecodingFactory<ProjectShopPageListDo>() {
        public ProjectShopPageListDo[] createArray(int size) {
            return (new ProjectShopPageListDo[size]);
        }

        public ProjectShopPageListDo createInstance(int type) {
            // Only type code 51730 yields an instance; any other code returns null.
            if (type == 51730) {
                return new ProjectShopPageListDo();
            }
            return null;
        }
    };

    /**
    描述: CREATOR_OF_PROJECTSHOPPAGELISTDO
     */
    public static final Parcelable.Creator<ProjectShopPageListDo> CREATOR = new Parcelable.Creator<ProjectShopPageListDo>() {
        public ProjectShopPageListDo[] newArray(int size) {
            return new ProjectShopPageListDo[size];
        }

        public ProjectShopPageListDo createFromParcel(Parcel in) {
            return new ProjectShopPageListDo(in);
        }
    };
	
	/**
    描述: recordCount 总条数
     */
     public int recordCount;
     /**
     描述: startIndex 起始index
      */
     public int startIndex;
     /**
     描述: isEnd 是否末页
      */
     public boolean isEnd;
     /**
     描述: nextStartIndex
      */
     public int nextStartIndex;
     /**
     描述: emptyMsg 空页对应的文字
      */
     public String emptyMsg;
     /**
     描述: queryID
      */
     public String queryID;
    
    /**
    描述: decode
     */
     public void decode(Unarchiver decoder) throws ArchiveException {
          // Reads until a hash of zero or less. Fields absent from the stream keep their defaults:
          // 0 for the ints, false for isEnd and null for the strings.
          while (true) {
              int hash = decoder.readMemberHash16();
              if (hash <= 0)
                  break;
              switch (hash) {
              case 6013:
            	  recordCount = decoder.readInt();
	              break;
              case 43620:
            	  startIndex = decoder.readInt();
	              break;
              case 3851:
            	  isEnd = decoder.readBoolean();
	              break;
              case 22275:
            	  nextStartIndex = decoder.readInt();
	              break;
              case 42085:
            	  emptyMsg = decoder.readString();
	              break;
              case 11655:
            	  queryID = decoder.readString();
	              break;
              // Unknown members are skipped so the next readMemberHash16 starts at a member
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
        // Six positional values in a fixed order, with isEnd carried as 1 or 0. The Parcel
        // constructor must read them back in exactly this sequence.
        out.writeInt(recordCount);
        out.writeInt(startIndex);
        out.writeInt(isEnd ? 1 : 0);
        out.writeInt(nextStartIndex);
        out.writeString(emptyMsg);
        out.writeString(queryID);
    }
    
    /**
    描述: 构造函数
     */
    public ProjectShopPageListDo() {

    }
    
    /**
    描述: 构造函数
     */
    private ProjectShopPageListDo(Parcel in) {
    	recordCount = in.readInt();
    	startIndex = in.readInt();
    	// Only a stored 1 gives true; 0 or any other value gives false.
    	isEnd = in.readInt() == 1 ? true : false;
    	nextStartIndex = in.readInt();
    	emptyMsg = in.readString();
    	queryID = in.readString();
    }
}
