/*
 * Extends SimpleMsg with archive decoding and Parcel support for its status and message fields,
 * which are inherited rather than declared here. Its Parcel form describes itself: writeToParcel
 * emits each field as an int tag followed by the value and ends with -1, and CREATOR reads tag
 * after tag until it meets -1, so field order in the parcel does not matter. DECODER never returns
 * null: a matching type code gives an object marked present, and any other code gives one marked
 * absent.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveFactory;
import com.dianping.archive.ArchiveDecoder;
import com.meituan.android.paladin.PaladinResources;

public class CommonSimpleMsg extends SimpleMsg {

  static {
    PaladinResources.record("f020b1c19505325449f7471222b56f7a");
  }

  public static final ArchiveFactory<CommonSimpleMsg> DECODER = new ArchiveFactory<CommonSimpleMsg>() {
    @Override
    public CommonSimpleMsg[] createArray(int size) { return new CommonSimpleMsg[size]; }
    @Override
    public CommonSimpleMsg createInstance(int type) {
      // For example, createInstance(10538) gives isPresent true, while createInstance(0) gives
      // isPresent false with the same empty defaults.
      if (type == 10538) {
        return new CommonSimpleMsg();
      } else {
        return new CommonSimpleMsg(false);
      }
    }
  };

  public static final Parcelable.Creator<CommonSimpleMsg> CREATOR = new Parcelable.Creator<CommonSimpleMsg>() {
    @Override
    public CommonSimpleMsg createFromParcel(Parcel source) {
      CommonSimpleMsg simpleMsg = new CommonSimpleMsg();
      do {
        // Each tag selects both the field and the kind of read that follows it, so the reader
        // accepts fields in any order. The same numbers serve as keys in decode.
        switch(source.readInt()) {
          case -1: return simpleMsg;
          case 141: simpleMsg.statusCode = source.readInt(); break;
          // Booleans travel as ints: 1 means true and anything else means false, matching the
          // isPresent ? 1 : 0 written by writeToParcel.
          case 2633: simpleMsg.isPresent = source.readInt() == 1; break;
          case 14057: simpleMsg.title = source.readString(); break;
          case 17659: simpleMsg.errorCode = source.readInt(); break;
          case 22454: simpleMsg.content = source.readString(); break;
          case 25578: simpleMsg.data = source.readString(); break;
          case 29544: simpleMsg.errorMsg = source.readString(); break;
          case 29613: simpleMsg.flag = source.readInt(); break;
          case 45243: simpleMsg.icon = source.readInt(); break;
          case 61413: simpleMsg.returnID = source.readInt(); break;
        }
      } while(true);
    }
    @Override
    public CommonSimpleMsg[] newArray(int size) { return new CommonSimpleMsg[size]; }
  };

  /**
   * Starts from empty strings and zeros, so fields absent from the input stay empty or zero rather
   * than null.
   */
  public CommonSimpleMsg() {
    this.isPresent = true;
    this.errorCode = 0;
    this.errorMsg = "";
    this.returnID = 0;
    this.data = "";
    this.flag = 0;
    this.icon = 0;
    this.content = "";
    this.title = "";
    this.statusCode = 0;
  }

  public CommonSimpleMsg(boolean isPresent) {
    this.isPresent = isPresent;
    this.errorCode = 0;
    this.errorMsg = "";
    this.returnID = 0;
    this.data = "";
    this.flag = 0;
    this.icon = 0;
    this.content = "";
    this.title = "";
    this.statusCode = 0;
  }

  @Override
  public void decode(ArchiveDecoder filter) throws ArchiveException {
    // Uses readMemberHash16 rather than readMemberHash and stops on the first key that is not
    // positive. Unhandled keys go to skipAny.
    for (int attr = filter.readMemberHash16(); attr > 0; attr = filter.readMemberHash16()) {
      switch(attr) {
        case 141: this.statusCode = filter.readInt(); break;
        case 2633: this.isPresent = filter.readBoolean(); break;
        case 14057: this.title = filter.readString(); break;
        case 17659: this.errorCode = filter.readInt(); break;
        case 22454: this.content = filter.readString(); break;
        case 25578: this.data = filter.readString(); break;
        case 29544: this.errorMsg = filter.readString(); break;
        case 29613: this.flag = filter.readInt(); break;
        case 45243: this.icon = filter.readInt(); break;
        case 61413: this.returnID = filter.readInt(); break;
        default: filter.skipAny();
      }
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeInt(2633);
    parcel.writeInt(isPresent ? 1 : 0);
    parcel.writeInt(17659);
    parcel.writeInt(errorCode);
    parcel.writeInt(29544);
    parcel.writeString(errorMsg);
    parcel.writeInt(61413);
    parcel.writeInt(returnID);
    parcel.writeInt(25578);
    parcel.writeString(data);
    parcel.writeInt(29613);
    parcel.writeInt(flag);
    parcel.writeInt(45243);
    parcel.writeInt(icon);
    parcel.writeInt(22454);
    parcel.writeString(content);
    parcel.writeInt(14057);
    parcel.writeString(title);
    parcel.writeInt(141);
    parcel.writeInt(statusCode);
    // The -1 marker is what makes CREATOR return. Any new field needs both a tag here and a
    // matching case there that uses the same read type.
    parcel.writeInt(-1);
  }

}
